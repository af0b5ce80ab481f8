// Stand-in for LG's device-management policy client (com.lge.mdm.LGMDMManager). No policy is installed
// on the host: the microphone is allowed.
package com.lge.mdm;

import android.content.ComponentName;

public class LGMDMManager {
    private static final LGMDMManager sInstance = new LGMDMManager();

    public static LGMDMManager getInstance() {
        return sInstance;
    }

    public boolean getAllowMicrophone(ComponentName admin) {
        return true;
    }
}
