// Stand-in for the LG backup-and-restore (BNR) framework's callback interface, which the device's
// backup app hands to an app's backup agent: the agent reports progress and completion through it.
package com.lge.bnr.framework;

import com.lge.bnr.model.BNRFailItem;

public interface IBNRFrameworkAPI {
    void setBackupProgress(String packageName, int percent);

    void setRestoreProgress(String packageName, int percent);

    /** Ends a backup or a restore: the item tells the outcome (fail code NO_ERROR on success). */
    void setBackupComplete(String packageName, BNRFailItem item);
}
