// Stand-in for LG's addition to Android, android.app.LGActivityTrigger: a callback the device's activity
// manager calls on activity changes.
package android.app;

import android.os.Bundle;

public abstract class LGActivityTrigger {
    public abstract void activityChanged(int activityMode, Bundle data);
}
