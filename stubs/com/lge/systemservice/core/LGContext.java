// Stand-in for LG's system-service context (com.lge.systemservice.core.LGContext): hands out the LG
// device managers by their service names. This host has no LG services, so each manager is a local one
// that reports the service as absent or idle.
package com.lge.systemservice.core;

import android.content.Context;

import com.lge.systemservice.core.halinterface.TouchHalManager;

public class LGContext {
    private final Context mContext;

    public LGContext(Context context) {
        mContext = context;
    }

    public Object getLGSystemService(String name) {
        switch (name) {
            case "cliptray":
                return new CliptrayManager(mContext);
            case "osservice":
                return new OsManager();
            case "smartcover":
                return new SmartCoverManager();
            case "TouchHalInterfaceService":
                return new TouchHalManager();
            default:
                return null;
        }
    }
}
