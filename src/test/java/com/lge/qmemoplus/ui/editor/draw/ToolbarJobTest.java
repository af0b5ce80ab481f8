package com.lge.qmemoplus.ui.editor.draw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.lge.qmemoplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The toolbars of the capture editors open their pen, eraser and lasso selectors: the first tap
 * on a tool selects it, the second opens its selector.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ToolbarJobTest {

    static Activity start(String cls) throws Exception {
        Intent i = new Intent();
        i.setClassName(RuntimeEnvironment.getApplication(), cls);
        return start(i);
    }

    static Activity start(Intent i) throws Exception {
        // The capture editors start only with their permissions granted and storage present.
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] wanted = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        Shadows.shadowOf(app).grantPermissions(wanted);
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        // Android binds the saving service for them; here its binder is handed over the same way.
        Intent bind = new Intent(app, com.lge.qmemoplus.quickmode.save.SavingService.class);
        android.os.IBinder binder = Robolectric.buildService(com.lge.qmemoplus.quickmode.save.SavingService.class, bind)
                .create().get().onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.lge.qmemoplus.quickmode.save.SavingService.class), binder);
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
                .setup().get();
        EditorRun.idle(5);
        return a;
    }

    /** Taps the tool until its selector opens; returns what the selector shows. */
    static View openSelector(Activity a, int buttonId) {
        View button = a.findViewById(buttonId);
        assertNotNull(button);
        PopupWindow before = Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
        for (int tap = 0; tap < 2; tap++) {
            button.performClick();
            EditorRun.idle(3);
            PopupWindow now = Shadows.shadowOf(a.getApplication()).getLatestPopupWindow();
            if (now != null && now != before && now.isShowing()) {
                View content = now.getContentView();
                now.dismiss();
                EditorRun.idle(2);
                return content;
            }
        }
        return null;
    }

    /** As openSelector, for a button the screen shows. */
    static View openShownSelector(Activity a, int buttonId) {
        assertTrue(a.findViewById(buttonId).isShown());
        return openSelector(a, buttonId);
    }

    static String describe(View v) {
        return v == null ? "nothing" : v.getClass().getSimpleName();
    }

    @Test
    public void quickModeToolbarOpensPenEraserAndSliceSelectors() throws Exception {
        Activity a = start("com.lge.qmemoplus.quickmode.QuickModeActivity");
        View pen = openSelector(a, R.id.penButton);
        assertTrue(describe(pen), pen instanceof com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout);
        View eraser = openSelector(a, R.id.eraserButton);
        assertTrue(describe(eraser), eraser instanceof com.lge.qmemoplus.ui.editor.toolbar.EraserSelectorLayout);
        // The phone's quick-mode toolbar keeps its slice button GONE (EditorToolbar.findViews), so no
        // tap reaches it: this runs the button's click handler.
        View lasso = openSelector(a, R.id.lassoButton);
        assertTrue(describe(lasso), lasso instanceof com.lge.qmemoplus.ui.editor.toolbar.LassoSelectorLayout);
    }

    @Test
    public void captureToolbarOpensPenEraserAndLassoSelectors() throws Exception {
        Activity a = start("com.lge.qmemoplus.quickmode.SystemCaptureActivity");
        View pen = openSelector(a, R.id.penButton);
        assertTrue(describe(pen), pen instanceof com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout);
        View eraser = openSelector(a, R.id.eraserButton);
        assertTrue(describe(eraser), eraser instanceof com.lge.qmemoplus.ui.editor.toolbar.EraserSelectorLayout);
        View lasso = openSelector(a, R.id.lassoButton);
        assertTrue(describe(lasso), lasso instanceof com.lge.qmemoplus.ui.editor.toolbar.LassoSelectorLayout);
    }

    @Test
    public void screenOffPadAndEmoticonToolbarsOpenTheirSelectors() throws Exception {
        // The screen-off pad, as PrestoModeLaunchingService starts it: pen and eraser.
        Intent presto = new Intent(com.lge.qmemoplus.quickmode.QuickModeActions.ACTION_PRESTO_LAUNCH)
                .setClassName(RuntimeEnvironment.getApplication(), "com.lge.qmemoplus.quickmode.PrestoMemoActivity")
                .putExtra("com.lge.qmemoplus.action.PRESTO_PATH", 5);
        Activity a = start(presto);
        View pen = openShownSelector(a, R.id.prestoPenButton);
        assertTrue(describe(pen), pen instanceof com.lge.qmemoplus.ui.editor.toolbar.PrestoModePenSelectorLayout);
        View eraser = openShownSelector(a, R.id.prestoEraserButton);
        assertTrue(describe(eraser), eraser instanceof com.lge.qmemoplus.ui.editor.toolbar.QuickModeEraserSelectorLayout);

        // My emoticon, once the sticker is cropped out of the image it was given: pen and eraser; back
        // at the crop step, the slice shapes.
        java.io.File image = com.lge.qmemoplus.quickmode.OtherModuleCaptureTest.writeImage("photo.png", 400, 300);
        Intent emoticon = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.lge.qmemoplus.emoji.MyEmoticonActivity")
                .putExtra(com.lge.qmemoplus.emoji.MyEmoticonActivity.EXTRA_SCREENSHOT_IMAGE_PATH,
                        com.lge.qmemoplus.utils.media.MediaUtils.getFileUriFromFileProvider(a, image).toString());
        Activity e = start(emoticon);
        for (int i = 0; i < 100 && e.findViewById(R.id.quickmodeBG).getWidth() == 0; i++) {
            EditorRun.idle(1);
        }
        // A slice drawn round the middle of the picture brings up the crop bar; its button crops.
        View slice = e.findViewById(R.id.sliceView);
        float w = slice.getWidth();
        float h = slice.getHeight();
        float[][] corners = {{w / 4, h / 3}, {3 * w / 4, h / 3}, {3 * w / 4, 2 * h / 3}, {w / 4, 2 * h / 3}, {w / 4, h / 3}};
        long t = android.os.SystemClock.uptimeMillis();
        int n = 0;
        for (int c = 0; c + 1 < corners.length; c++) {
            for (int i = 0; i < 10; i++, n++) {
                android.view.MotionEvent m = android.view.MotionEvent.obtain(t, t + 16L * n,
                        n == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE,
                        corners[c][0] + (corners[c + 1][0] - corners[c][0]) * i / 10,
                        corners[c][1] + (corners[c + 1][1] - corners[c][1]) * i / 10, 0);
                slice.dispatchTouchEvent(m);
                m.recycle();
            }
        }
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 16L * n,
                android.view.MotionEvent.ACTION_UP, corners[0][0], corners[0][1], 0);
        slice.dispatchTouchEvent(up);
        up.recycle();
        EditorRun.idle(3);
        assertTrue(e.findViewById(R.id.btn_ok).isShown());
        e.findViewById(R.id.btn_ok).performClick();
        EditorRun.idle(3);
        pen = openShownSelector(e, R.id.penButton);
        assertTrue(describe(pen), pen instanceof com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout);
        eraser = openShownSelector(e, R.id.eraserButton);
        assertTrue(describe(eraser), eraser instanceof com.lge.qmemoplus.ui.editor.toolbar.EraserSelectorLayout);
        // Back (nothing drawn yet) returns to the crop step, where the toolbar shows the slice tool.
        e.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
                android.view.KeyEvent.KEYCODE_BACK));
        EditorRun.idle(3);
        View lasso = openShownSelector(e, R.id.lassoButton);
        assertTrue(describe(lasso), lasso instanceof com.lge.qmemoplus.ui.editor.toolbar.LassoSelectorLayout);
    }
}
