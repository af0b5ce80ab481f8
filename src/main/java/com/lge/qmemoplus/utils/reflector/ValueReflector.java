/*
 * Reads a static int constant from a class named at run time through reflection. When the class or
 * field is missing or the field cannot be read, the caller's default is returned. The predefined
 * names point at ActivityManager's START_SUCCESS. Failures are logged at debug level rather than
 * thrown.
 */
package com.lge.qmemoplus.utils.reflector;

import android.util.Log;

import java.lang.reflect.Field;

public class ValueReflector {
    public final static String CLASS_ACTIVITY_MANAGER = "android.app.ActivityManager";

    public final static String VALUE_START_SUCCESS = "START_SUCCESS" ;

    private static final String TAG = ValueReflector.class.getSimpleName();

    public static int getIntValue(final String className, final String idString, final int defaultValue) {
        int value = defaultValue;

        try {
            Class<?> cls = Class.forName(className);
            Field field = cls.getDeclaredField(idString);
            // The receiver argument is ignored because only static fields are read this way.
            value = field.getInt(field);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "[getIntValue] ClassNotFoundException");
            Log.d(TAG, "[getIntValue] " + e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            Log.d(TAG, "[getIntValue] NoSuchFieldException");
            Log.d(TAG, "[getIntValue] " + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.d(TAG, "[getIntValue] IllegalAccessException");
            Log.d(TAG, "[getIntValue] " + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "[getIntValue] IllegalArgumentException");
            Log.d(TAG, "[getIntValue] " + e.getLocalizedMessage());
        }

        return value;
    }
}
