// Stand-in for LG's OS service client (com.lge.systemservice.core.OsManager). The host's screen is always on.
package com.lge.systemservice.core;

public class OsManager {
    public void wakeUpWithForce(long time) {
    }
}
