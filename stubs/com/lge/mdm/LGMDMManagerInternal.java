// Stand-in for LG's internal device-management client (com.lge.mdm.LGMDMManagerInternal). No policy on the host.
package com.lge.mdm;

public class LGMDMManagerInternal {
    private static final LGMDMManagerInternal sInstance = new LGMDMManagerInternal();

    public static LGMDMManagerInternal getInstance() {
        return sInstance;
    }

    public boolean checkMicPackageInWhitelist(String packageName) {
        return false;
    }

    public void orderMDMToast() {
    }
}
