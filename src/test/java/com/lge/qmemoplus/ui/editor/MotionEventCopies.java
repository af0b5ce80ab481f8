package com.lge.qmemoplus.ui.editor;

import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMotionEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Host shadow for the zoom tests: on Android a copy of a MotionEvent (MotionEvent.obtain(event)) has its
 * own pointer coordinates; Robolectric's copy shares them with the original, so transforming the copy
 * (as ZoomLayout and ViewGroup do for a zoomed page) moves the original too. Here each copy gets its own.
 */
@Implements(MotionEvent.class)
public class MotionEventCopies extends ShadowMotionEvent {

    @Implementation
    protected static long nativeCopy(long destNativePtr, long sourceNativePtr, boolean keepHistory) {
        long ptr = ShadowMotionEvent.nativeCopy(destNativePtr, sourceNativePtr, keepHistory);
        try {
            Method get = ShadowMotionEvent.class.getDeclaredMethod("getNativeMotionEvent", long.class);
            get.setAccessible(true);
            Object event = get.invoke(null, ptr);
            Field samples = event.getClass().getDeclaredField("mSamplePointerCoords");
            samples.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<Object> coords = (List<Object>) samples.get(event);
            for (int i = 0; i < coords.size(); i++) {
                Object shared = coords.get(i);
                Constructor<?> make = shared.getClass().getDeclaredConstructor();
                make.setAccessible(true);
                Object own = make.newInstance();
                Method copyFrom = shared.getClass().getDeclaredMethod("copyFrom", shared.getClass());
                copyFrom.setAccessible(true);
                copyFrom.invoke(own, shared);
                coords.set(i, own);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return ptr;
    }
}
