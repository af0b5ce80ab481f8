// Stand-in for LG's enterprise policy client (com.lge.cappuccino.Mdm). The host has no enterprise
// policy service, so there is no instance.
package com.lge.cappuccino;

public class Mdm {
    public static Mdm getInstance() {
        return null;
    }

    public boolean hasScreenCapturePolicy(String packageName) {
        return false;
    }
}
