/*
 * Drives EditorActivity for the drawing tests. open builds the activity from an action and
 * optional memo id, and waits until a saved drawing shows on the background. stroke and
 * strokeThrough feed interpolated touch sequences to the draw view, tap clicks only shown views,
 * and save polls the database for the newest memo with drawing paths. stroke, strokeThrough and
 * tap run due main-looper work after acting, while open and save also sleep between idle rounds so
 * work posted from other threads can arrive. drawn counts painted pixels of the background bitmap
 * through count, which works on any bitmap and can narrow by colour family through near.
 */
package com.lge.qmemoplus.ui.editor.draw;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.helper.DatabaseHelper;
import com.lge.qmemoplus.ui.editor.EditorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** What a user does in the editor, for the drawing tests: open it, stroke, tap, save, look. */
public final class EditorRun {
    public final EditorActivity activity;
    /**
     * Receives every synthetic touch that stroke and strokeThrough send.
     */
    final DrawViewGroup draw;
    /**
     * The bitmap counted by drawn; open checks it for null before waiting on it.
     */
    final BackgroundView background;

    private EditorRun(EditorActivity activity) {
        this.activity = activity;
        draw = activity.findViewById(R.id.drawView);
        background = activity.findViewById(R.id.backgroundView);
    }

    public static EditorRun open(String action, long memoId) {
        Environment.getExternalStorageDirectory().mkdirs();
        Intent intent = new Intent(action);
        intent.setClassName(RuntimeEnvironment.getApplication(), EditorActivity.class.getName());
        // A negative id opens a new memo without the memo_id extra; zero or more is passed
        // through.
        if (memoId >= 0) {
            intent.putExtra("memo_id", memoId);
        }
        EditorActivity a = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        idle(10);
        EditorRun run = new EditorRun(a);
        // A saved drawing is loaded and drawn on a thread of its own (longer on a dense screen).
        if (memoId >= 0 && run.background != null && !paths(memoId).isEmpty()) {
            // Up to 300 rounds of an idle plus a 10 ms sleep, ending early once any sampled pixel
            // is visible.
            for (int i = 0; i < 300 && !anyDrawn(run.background.getBitmap()); i++) {
                idle(1);
            }
        }
        return run;
    }

    private static boolean anyDrawn(Bitmap b) {
        if (b == null) {
            return false;
        }
        // Samples every other pixel in both directions; one pixel with nonzero alpha is enough.
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                if (Color.alpha(b.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            ShadowLooper.idleMainLooper();
            // Real time passes between rounds, so work from background threads can post results
            // for the next idle.
            SystemClock.sleep(10);
        }
    }

    void stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        int n = 30;
        for (int i = 0; i < n; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 16L * i, action,
                    x0 + (x1 - x0) * i / (n - 1), y0 + (y1 - y0) * i / (n - 1), 0);
            draw.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** One stroke through the given corners, in steps of a few pixels. */
    void strokeThrough(float[][] corners) {
        java.util.ArrayList<float[]> pts = new java.util.ArrayList<>();
        for (int c = 0; c + 1 < corners.length; c++) {
            // Each segment adds 10 points from its start corner up to, but not including, the next
            // corner.
            for (int i = 0; i < 10; i++) {
                pts.add(new float[]{corners[c][0] + (corners[c + 1][0] - corners[c][0]) * i / 10,
                        corners[c][1] + (corners[c + 1][1] - corners[c][1]) * i / 10});
            }
        }
        // The last corner is added once here: five corners give 4×10+1 = 41 events.
        pts.add(corners[corners.length - 1]);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < pts.size(); i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pts.size() - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 16L * i, action, pts.get(i)[0], pts.get(i)[1], 0);
            draw.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps a view the user can reach: it must be on screen. */
    public void tap(int id) {
        View v = activity.findViewById(id);
        // isShown fails if the view or any ancestor is hidden, so a test cannot click a control
        // the user could not reach; the message names the view's resource.
        assertTrue(activity.getResources().getResourceEntryName(id) + " shown", v.isShown());
        // performClick calls the click listener directly, without touch events.
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The views the editor put in their own windows (the pen tool's views). */
    @SuppressWarnings("unchecked")
    <T extends View> T window(Class<T> type) {
        // Returns the first view of the requested type among the views the shadow window manager
        // holds, or null if there is none.
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(WindowManager.class));
        for (View v : wm.getViews()) {
            if (type.isInstance(v)) {
                return (T) v;
            }
        }
        return null;
    }

    /** Pixels drawn (every other pixel in both directions) in rows y0..y1 of the background. */
    int drawn(int y0, int y1) {
        // Colour 0 means any colour: every sampled pixel with nonzero alpha counts.
        return count(background.getBitmap(), y0, y1, 0);
    }

    static int count(Bitmap b, int y0, int y1, int color) {
        int n = 0;
        // Rows are clamped to the bitmap and y1 is exclusive, so a band past the edge just counts
        // fewer rows.
        for (int y = Math.max(0, y0); y < Math.min(b.getHeight(), y1); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int c = b.getPixel(x, y);
                // Because 0 selects any colour, transparent black cannot be asked for as a target
                // colour.
                if (Color.alpha(c) > 0 && (color == 0 || near(c, color))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Same colour family: the hue within 20 degrees (greys: the brightness), as pens tint and blend. */
    static boolean near(int c, int color) {
        float[] a = new float[3];
        float[] b = new float[3];
        Color.colorToHSV(c, a);
        Color.colorToHSV(color, b);
        // A target with saturation under 0.1 is a grey: only low-saturation pixels whose value
        // lies within 0.25 of it match.
        if (b[1] < 0.1f) {
            return a[1] < 0.2f && Math.abs(a[2] - b[2]) < 0.25f;
        }
        float dh = Math.abs(a[0] - b[0]);
        // Hue distance wraps around 360: hues 355 and 5 give dh 350, and min(350, 10) = 10
        // matches; the pixel's saturation must also exceed 0.15.
        return Math.min(dh, 360 - dh) < 20 && a[1] > 0.15f;
    }

    /** Saves with the toolbar's save button and waits for the memo and its drawing pages. */
    long save() {
        tap(R.id.saveButton);
        SQLiteDatabase db = DatabaseHelper.getInstance(activity).getReadableDatabase();
        // Up to 1000 rounds, 20 ms apart; each round takes the memo with the highest id and
        // accepts it once it has stored drawing paths.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            try (Cursor cur = db.rawQuery("SELECT _id FROM memo ORDER BY _id DESC LIMIT 1", null)) {
                if (cur.moveToFirst() && !new MemoFacade(activity).loadMemoPaths(cur.getLong(0)).isEmpty()) {
                    long id = cur.getLong(0);
                    // Runs 20 more idle rounds before returning, so work still posted after the
                    // paths are stored runs before the caller continues.
                    idle(20);
                    return id;
                }
            }
            SystemClock.sleep(20);
        }
        // -1 when no memo with paths appeared in time; callers assert that the id is positive.
        return -1;
    }

    static List<?> paths(long memoId) {
        // A fresh MemoFacade on the application, so it works without an activity; an empty list
        // means that id has no drawing pages.
        return new MemoFacade(RuntimeEnvironment.getApplication()).loadMemoPaths(memoId);
    }
}
