// Stand-in for LG's touch HAL service (com.lge.systemservice.core.halinterface.TouchHalManager).
// The host has no stylus digitizer.
package com.lge.systemservice.core.halinterface;

import android.os.RemoteException;

public class TouchHalManager {
    public boolean getPenSupport() throws RemoteException {
        return false;
    }
}
