package com.lge.qmemoplus.appwidget;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.widget.RemoteViews;

import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.MemoStoreTest;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Memos put in the store for the widget tests. */
final class WidgetTestData {
    private WidgetTestData() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh store on mounted storage, as a device has it. */
    static void freshStore() {
        StoreReset.reset();
        StoreReset.mountStorage();
    }

    /** A one-line text memo in "My memos", created (and last changed) at the given time. */
    static long memo(String text, long time) {
        Context context = context();
        Memo memo = MemoConstruct.getDefaultMemo(context);
        memo.setCategoryId(CategoryUtils.makeDefaultCategory(context, "My memos"));
        memo.setObjectOrder("T");
        memo.setCreatedTime(time);
        memo.setModifiedTime(time);
        return MemoStoreTest.save(context, memo, text);
    }

    /**
     * The widgets' host: on a device the home screen inflates a widget's views in a context of its
     * display (the application's has none); here a display context of the application stands for
     * the home screen, and the widget manager draws in it. It reaches the same widget manager.
     */
    static ShadowAppWidgetManager homeScreen() {
        Context app = context();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        Context display = app.createDisplayContext(
                app.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY));
        Context home = new ContextWrapper(display) {
            @Override
            public Object getSystemService(String name) {
                return Context.APPWIDGET_SERVICE.equals(name) ? manager : super.getSystemService(name);
            }
        };
        ShadowAppWidgetManager widgets = shadowOf(manager);
        ReflectionHelpers.setField(widgets, "context", home);
        return widgets;
    }

    /**
     * The widget's last views as a launcher shows them: applied inside an AppWidgetHostView of the
     * home screen, which is what lets a collection (setRemoteAdapter) bind its RemoteViewsService.
     */
    static AppWidgetHostView hostView(ShadowAppWidgetManager widgets, int widgetId) {
        Map<Integer, ?> infos = ReflectionHelpers.getField(widgets, "widgetInfos");
        RemoteViews views = ReflectionHelpers.getField(infos.get(widgetId), "lastRemoteViews");
        Context home = ReflectionHelpers.getField(widgets, "context");
        AppWidgetHostView host = new AppWidgetHostView(home);
        host.setAppWidget(widgetId, AppWidgetManager.getInstance(context()).getAppWidgetInfo(widgetId));
        host.updateAppWidget(views);
        // the host's shadow applies the views before they sit in the host: apply them once more
        // in place, as the platform's host view does
        views.reapply(home, host.getChildAt(0));
        ShadowLooper.idleMainLooper();
        return host;
    }

    /**
     * The widget on the home screen's window, as a user sees it before tapping it: the launcher's
     * window is stood in for by a window of the home screen's display holding the widget's views.
     */
    static <T extends android.view.View> T onHome(T widget) {
        android.view.View root = widget.getRootView();
        if (root == widget) {
            // the launcher's cell holding the widget
            root = new android.widget.FrameLayout(widget.getContext());
            ((android.widget.FrameLayout) root).addView(widget);
        }
        context().getSystemService(android.view.WindowManager.class).addView(root,
                new android.view.WindowManager.LayoutParams(
                        android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0,
                        android.graphics.PixelFormat.TRANSLUCENT));
        ShadowLooper.idleMainLooper();
        org.junit.Assert.assertTrue(widget.isShown());
        return widget;
    }

    static long trash() {
        return CategoryUtils.makeDefaultCategory(context(), "Trash");
    }
}
