package com.lge.qmemoplus.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host fix: on a device every AppWidgetManager talks to the one widget service, whatever context
 * it was had from; Robolectric keeps the placed widgets per instance, one instance per context.
 * Here every context gets the application's instance, so a screen or receiver reaches the widgets
 * the home screen placed.
 */
@Implements(AppWidgetManager.class)
public class HostAppWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected static AppWidgetManager getInstance(Context context) {
        return (AppWidgetManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.APPWIDGET_SERVICE);
    }
}
