/*
 * Exponential easing interpolators that map an animation fraction through a power-of-two curve.
 * All three read the same start, change and duration values, so with the defaults (start 0, change
 * 1, duration 1) each returns values from 0 to 1.
 */
package com.lge.qmemoplus.utils;

import android.view.animation.Interpolator;

public class AnimationUtils {
    public static class Expo {
        /**
         * These statics are shared by every nested interpolator, so changing one reshapes all
         * three curves at once.
         */
        static float sChange = 1.0F;
        static float sDuration = 1.0F;
        static float sStart = 0.0F;

        public static class EaseIn implements Interpolator {
            public float getInterpolation(float input) {
                // Input 0 returns start exactly because the formula alone would give 2^-10, about
                // 0.001. For example, input 0.5 gives 2^-5 = 0.03125.
                return input == 0.0F ? Expo.sStart : (Expo.sChange * (float) Math.pow(2.0D, 10.0F * (input / Expo.sDuration - 1.0F))) + Expo.sStart;
            }
        }

        public static class EaseOut implements Interpolator {
            public float getInterpolation(float input) {
                // An input equal to duration returns start plus change exactly, where the formula
                // would stop short at 1 - 2^-10.
                return input == Expo.sDuration ? Expo.sStart + Expo.sChange : (Expo.sChange * (-(float) Math.pow(2.0D, -10.0F * input / Expo.sDuration) + 1.0F)) + Expo.sStart;
            }
        }

        public static class EaseInOut implements Interpolator {
            public float getInterpolation(float input) {
                if (input == 0.0F) {
                    return Expo.sStart;
                }
                if (input == Expo.sDuration) {
                    return Expo.sStart + Expo.sChange;
                }
                // Rescales input so that half the duration becomes 1. Below that, it runs ease-in
                // over half the change; otherwise it runs the mirrored ease-out. For example, 0.5
                // becomes 1 and takes the second branch: 0.5 * (-1 + 2) = 0.5.
                input /= Expo.sDuration / 2.0F;
                if (input < 1.0F) {
                    return ((Expo.sChange / 2.0F) * ((float) Math.pow(2.0D, 10.0F * (input - 1.0F)))) + Expo.sStart;
                }
                return ((Expo.sChange / 2.0F) * (-(float) Math.pow(2.0D, -10.0F * (input - 1.0F)) + 2.0F)) + Expo.sStart;
            }
        }
    }
}
