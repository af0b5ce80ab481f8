// Stand-in for LG's smart cover service (com.lge.systemservice.core.SmartCoverManager). The host has no
// cover, so no state change is ever reported.
package com.lge.systemservice.core;

public class SmartCoverManager {
    public abstract static class CoverCallback {
        public abstract void onStateChanged(int coverState);
    }

    public void registerCallback(CoverCallback callback) {
    }

    public void unRegisterCallback(CoverCallback callback) {
    }
}
