// Stand-in for LG's power-hint service (com.lge.powerhint.LGPowerHintInterface): the host has no CPU
// boost to ask for.
package com.lge.powerhint;

public final class LGPowerHintInterface {
    private LGPowerHintInterface() {
    }

    public static void setPowerHint(String hint, boolean enable) {
    }
}
