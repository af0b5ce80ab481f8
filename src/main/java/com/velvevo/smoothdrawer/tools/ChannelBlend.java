/*
 * Per-channel blend formulas for 8-bit colour components, plus helpers that flatten a translucent
 * ARGB pixel into an opaque one. Channel arguments are expected in 0..255: any call that goes
 * through normalize or ALPHA_TABLE indexes a 256-entry array and throws outside that range. Two
 * lookup tables are built once in the static block. NORMALIZE_TABLE maps a channel to 0..1, and
 * ALPHA_TABLE holds every alpha/channel pair already composited over white. The vivid, linear and
 * pin light modes split the top channel at 128 and reuse the burn, dodge, darken and lighten
 * methods on a doubled value.
 */
package com.velvevo.smoothdrawer.tools;

import android.graphics.Color;

public final class ChannelBlend {

    private static final float[] NORMALIZE_TABLE;
    private static final int[][] ALPHA_TABLE;

    static {
        NORMALIZE_TABLE = new float[256];
        // Index 0 keeps the array default of 0 and index 255 is set to exactly 1 below, so both
        // ends of the range are exact rather than computed.
        for (int i0 = 1; i0 < 255; i0 += 1) {
            NORMALIZE_TABLE[i0] = i0 / 255f;
        }
        NORMALIZE_TABLE[255] = 1;

        ALPHA_TABLE = new int[256][256];
        int alpha, white;
        float normalizedAlpha;
        for (alpha = 0; alpha < 256; alpha += 1) {
            normalizedAlpha = NORMALIZE_TABLE[alpha];
            for (white = 0; white < 256; white += 1) {
                // Over-white compositing per channel: alpha 128 with channel 0 gives 0 * 0.502 +
                // 255 * 0.498, which rounds to 127, so half-transparent black becomes mid grey.
                ALPHA_TABLE[alpha][white] = Math.round(
                        white * normalizedAlpha + 255 * (1 - normalizedAlpha));
            }
        }
    }

    public static float normalize(final int pxChannel) {
        return ChannelBlend.NORMALIZE_TABLE[pxChannel];
    }

    /**
     * alpha is the share given to A and only the upper end is clamped to 255; for example, alpha
     * 0.5, A 10 and B 21 give round(15.5) = 16.
     */
    public static int mix2(final float alpha, final int pxChannelA, final int pxChannelB) {
        return Math.min(
                Math.round(pxChannelA * alpha + pxChannelB * (1 - alpha)),
                255);
    }

    /**
     * Integer division truncates, so 3 and 4 average to 3, unlike mix2, which rounds.
     */
    public static int mix(final int pxChannelA, final int pxChannelB) {
        return (pxChannelA + pxChannelB) / 2;
    }

    /**
     * Multiply 1
     * top * bottom / 255
     */
    public static int multiply2(final int pxChannelA, final int pxChannelB) {
        // Truncating integer math: 128 * 128 / 255 is 16384 / 255, which gives 64, and the largest
        // product, 65025, fits easily in an int.
        return pxChannelA * pxChannelB / 255;
    }

    /**
     * Multiply 2
     * (top * bottom) / 255
     */
    public static int multiply(final int pxChannelA, final int pxChannelB) {
        // Same product through the normalize table, truncated by the int cast: 255 and 255 give
        // 255, and 128 and 128 give 64.
        float nTop = ChannelBlend.normalize(pxChannelA);
        float nBottom = ChannelBlend.normalize(pxChannelB);

        return (int) (nTop * nBottom * 255);
    }

    /**
     * HTML Color Burn
     * top, bottom = [0, 1]
     * top == 0 ?
     * 0:
     * max(0, 1 - ((1 - bottom) / top))
     */
    public static int channelColorBurn(final int pxChannelA, final int pxChannelB) {
        // A zero top would divide by zero below, so it goes straight to 0.
        if (pxChannelA == 0) {
            return 0;
        }

        float nTop = ChannelBlend.normalize(pxChannelA);
        float nBottom = ChannelBlend.normalize(pxChannelB);

        // Example: top 128 and bottom 128 give (1 - 0.498 / 0.502) * 255, about 1.99, which
        // truncates to 1; negative results are floored to 0 on the next line.
        int result = (int) ((1 - ((1 - nBottom) / nTop)) * 255);

        return result >= 0 ? result : 0;
    }

    /**
     * Screen
     * top, bottom = [0, 1]
     * 1 - (1 - bottom) * (1 - top)
     */
    public static int screen(final int pxChannelA, final int pxChannelB) {
        float nA = ChannelBlend.normalize(pxChannelA);
        float nB = ChannelBlend.normalize(pxChannelB);

        float nC = 1 - (1 - nB) * (1 - nA);

        // Rounded, not truncated: 128 and 128 give (1 - 0.498 * 0.498) * 255 = 191.75, which
        // becomes 192.
        return Math.round(nC * 255);
    }

    /**
     * Color Burn (integer)
     * bottom == 0 ?
     * 0:
     * max(0, 255 - ((255 - top) << 8) / bottom)
     */
    public static int colorBurn(final int pxChannelA, final int pxChannelB) {
        // Guards the division by B; the value returned is that zero.
        if (pxChannelB == 0) {
            return pxChannelB;
        }
        // (255 - A) << 8 is (255 - A) * 256, so A 128 and B 200 give 255 - 32512 / 200 = 255 - 162
        // = 93; deeper burns are floored at 0.
        return Math.max(0, 255 - ((255 - pxChannelA) << 8) / pxChannelB);
    }

    /**
     * HTML Color Dodge
     * top, bottom = [0, 1]
     * top == 1 ?
     * 1:
     * min(1, bottom / (1 - top))
     */
    public static int colorDodge(final int pxChannelA, final int pxChannelB) {
        // A top of 255 would make the divisor 1 - 1 zero, so full intensity is returned directly.
        if (pxChannelA == 255) {
            return 255;
        }
        // nTop holds B and nBottom holds A, so the result is B / (1 - A): A 128 and B 64 give
        // 0.251 / 0.498 * 255 ≈ 128.5, which rounds to 129, and anything above 255 is capped.
        float nTop = ChannelBlend.normalize(pxChannelB);
        float nBottom = ChannelBlend.normalize(pxChannelA);

        int result = Math.round(nTop / (1 - nBottom) * 255);

        return result <= 255 ? result : 255;
    }

    /**
     * Linear Dodge
     * top + bottom
     */
    public static int linearDodge(final int pxChannelA, final int pxChannelB) {
        return add(pxChannelA, pxChannelB);
    }

    /**
     * Overlay
     */
    public static int overlay(final int pxChannelA, final int pxChannelB) {
        // The branch depends on B. Below 128 it is a doubled integer multiply, so A 200 and B 100
        // give 40000 / 255 = 156; from 128 up it uses a screen-like float formula truncated by the
        // cast.
        return pxChannelB < 128 ?
                (2 * pxChannelA * pxChannelB / 255) :
                (int) ((1 - 2 * (1 - ChannelBlend.normalize(pxChannelA)) * (1 - ChannelBlend.normalize(pxChannelB))) * 255);
    }

    /**
     * Soft Light
     * (top, bottom = [0, 1])
     * value = top * (1 - (1 - top) * (1 - bottom)) + (1 - top) * top * bottom
     */
    public static int channelSoftLight(final int pxChannelA, final int pxChannelB) {
        double top = ChannelBlend.normalize(pxChannelA);
        double bottom = ChannelBlend.normalize(pxChannelB);
        double d = 1 - top;
        // Same as the formula above with d = 1 - top factored out, computed in double from the
        // float table values and then rounded.
        double value = d * top * bottom + top * (1 - d * (1 - bottom));

        return (int) Math.round(value * 255);
    }

    /**
     * Hard Light
     * top, bottom = [0, 1]
     * bottom < 0.5 ?
     * (Multiply: (2 * top) * bottom):
     * (screen: 1-2 * (1-top) * (1-bottom))
     */
    public static int hardLight(final int pxChannelA, final int pxChannelB) {
        double nA = ChannelBlend.normalize(pxChannelA);
        double nB = ChannelBlend.normalize(pxChannelB);

        // nB < 0.5 holds for B up to 127 (127 / 255 ≈ 0.498) and fails from 128; 510 is 2 * 255,
        // folding the doubling and the scaling into one factor.
        return (int) (nB < 0.5 ? Math.round(nA * 510 * nB) :
                Math.round((1 - 2 * (1 - nA) * (1 - nB)) * 255));
    }

    /**
     * HTML Vivid Light
     */
    public static int vividLight(final int pxChannelA, final int pxChannelB) {
        // A below 128 burns with 2A, which is at most 254; otherwise it dodges with (A - 128) * 2,
        // which also tops out at 254.
        return pxChannelA < 128 ?
                colorBurn(pxChannelA * 2, pxChannelB) :
                colorDodge((pxChannelA - 128) * 2, pxChannelB);
    }

    /**
     * HTML Linear Light
     */
    public static int linearLight(final int pxChannelA, final int pxChannelB) {
        // Same split as vividLight; both linearBurn and add keep their result within 0..255.
        return pxChannelA < 128 ?
                linearBurn(pxChannelA * 2, pxChannelB) :
                linearDodge((pxChannelA - 128) * 2, pxChannelB);
    }

    /**
     * HTML Pin Light
     */
    public static int pinLight(final int pxChannelA, final int pxChannelB) {
        // Same split again: darken with the doubled low half, lighten with the doubled high half.
        return pxChannelA < 128 ?
                darken(pxChannelA * 2, pxChannelB) :
                lighten((pxChannelA - 128) * 2, pxChannelB);
    }

    /**
     * Difference
     * abs (top - bottom)
     */
    public static int difference(final int pxChannelA, final int pxChannelB) {
        return Math.abs(pxChannelA - pxChannelB);
    }

    /**
     * Exclusion
     */
    public static int exclusion(final int pxChannelA, final int pxChannelB) {
        // A + B - 2AB / 255 is computed in double and rounded: A 255 and B 255 give 510 - 510 = 0,
        // and A 255 with B 0 gives 255.
        return (int) Math.round(pxChannelA + pxChannelB - (double) (2 * pxChannelA * pxChannelB) / 255d);
    }

    /**
     * Normal
     */
    public static int normal(final int pxChannelA, final int pxChannelB) {
        return pxChannelA;
    }

    /**
     * Add
     * top + bottom
     */
    public static int add(final int pxChannelA, final int pxChannelB) {
        // The sum can reach 510, so it is capped at 255.
        int result = pxChannelA + pxChannelB;
        return result > 255 ? 255 : result;
    }

    /**
     * Lighten
     * top > bottom ? top : bottom
     */
    public static int lighten(final int pxChannelA, final int pxChannelB) {
        // Ties return B, which equals A anyway.
        return pxChannelA <= pxChannelB ? pxChannelB : pxChannelA;
    }

    /**
     * Darken
     * top > bottom ? bottom : top
     */
    public static int darken(final int pxChannelA, final int pxChannelB) {
        return pxChannelA > pxChannelB ? pxChannelB : pxChannelA;
    }

    /**
     * Linear Burn
     * top + bottom - 255
     */
    public static int linearBurn(final int pxChannelA, final int pxChannelB) {
        int result = pxChannelA + pxChannelB;
        // Sums below 255 floor to 0: A 100 and B 100 give 0, while A 200 and B 100 give 45.
        return result < 255 ? 0 : result - 255;
    }

    /**
     * Hard Mix
     */
    public static int hardMix(final int pxChannelA, final int pxChannelB) {
        // Thresholds on A + B: 255 or more gives 255, anything less gives 0, so A 127 with B 128
        // gives 255.
        return pxChannelA < 255 - pxChannelB ? 0 : 255;
    }

    public static int alphaRGB(final int px) {
        // Alpha comes from the pixel's top byte and the result is fully opaque, with each channel
        // flattened over white through ALPHA_TABLE: 0x80000000 becomes 0xFF7F7F7F.
        int a = (px >> 24) & 0xFF;

        return Color.argb(255,
                ALPHA_TABLE[a][(px >> 16) & 0xFF],
                ALPHA_TABLE[a][(px >> 8) & 0xFF],
                ALPHA_TABLE[a][px & 0xFF]
        );
    }

    public static int alphaRGB(final int px, final int aKoef) {
        // Uses the caller's alpha instead of the pixel's; aKoef must be within 0..255 because it
        // indexes ALPHA_TABLE directly.
        int a = aKoef;

        return Color.argb(255,
                ALPHA_TABLE[a][(px >> 16) & 0xFF],
                ALPHA_TABLE[a][(px >> 8) & 0xFF],
                ALPHA_TABLE[a][px & 0xFF]
        );
    }

    public static int alphaRGBWhite(final int px) {
        // Each channel is scaled by alpha with truncation, so transparency fades toward black:
        // alpha 0 gives opaque black, and alpha 255 keeps the channels unchanged.
        double a = ChannelBlend.normalize(px >> 24 & 0xFF);

        return Color.argb(255,
                (int) ((px >> 16 & 0xFF) * a),
                (int) ((px >> 8 & 0xFF) * a),
                (int) ((px & 0xFF) * a)
        );
    }

}
