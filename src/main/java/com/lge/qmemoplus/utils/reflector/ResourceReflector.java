/*
 * Reads a static int field of a class named at run time through reflection. The constants name
 * Android's internal R$dimen class and its status bar and navigation bar size fields. getResId
 * returns -1 when the class or field is missing or the field cannot be read, and it logs the
 * reason at debug level instead of throwing. A -1 result therefore has to be checked before it is
 * used as a resource id.
 */
package com.lge.qmemoplus.utils.reflector;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class ResourceReflector {
    public final static String CLASS_ANDROID_INTERNAL_DIMEN = "com.android.internal.R$dimen";

    public final static String ID_ANDROID_INTERNAL_STATUSBAR_HEIGHT = "status_bar_height" ;
    public final static String ID_ANDROID_INTERNAL_NAVIBAR_WIDTH = "navigation_bar_width" ;
    public final static String ID_ANDROID_INTERNAL_NAVIBAR_HEIGHT = "navigation_bar_height" ;

    private static final String TAG = ResourceReflector.class.getSimpleName();

    public static int getResId(final String className, final String idString, final Context context) {
        int id = -1;

        try {
            Class<?> cls = Class.forName(className);
            Field field = cls.getDeclaredField(idString);
            // The Field object itself is passed as the receiver. A receiver is ignored for static
            // fields, so this works only for static int fields.
            id = field.getInt(field);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "[getResId] ClassNotFoundException");
            Log.d(TAG, "[getResId] " + e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            Log.d(TAG, "[getResId] NoSuchFieldException");
            Log.d(TAG, "[getResId] " + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.d(TAG, "[getResId] IllegalAccessException");
            Log.d(TAG, "[getResId] " + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "[getResId] IllegalArgumentException");
            Log.d(TAG, "[getResId] " + e.getLocalizedMessage());
        }

        return id;
    }
}
