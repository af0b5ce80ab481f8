// Stand-in for LG's optional device features (com.lge.config.Features2). This host declares none of them.
package com.lge.config;

import java.util.Optional;

public final class Features2 {
    private Features2() {
    }

    public static Optional<Boolean> emoji() {
        return Optional.empty();
    }

    public static Optional<String> lge_display_shape() {
        return Optional.empty();
    }
}
