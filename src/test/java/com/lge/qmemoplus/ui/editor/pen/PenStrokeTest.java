/*
 * Tests the pens that PenManager builds by feeding them synthetic touch strokes and counting the
 * pixels they paint on bitmaps. setUp must finish PenManager's background tool setup before any
 * test asks it for a setting or a pen. stroke and line turn a straight segment into a DOWN, MOVE…,
 * UP event sequence for a pen. count and maxAlpha read the painted bitmap, and each test compares
 * those counts across pen types, setting values or repeated draws rather than checking exact
 * pixels.
 */
package com.lge.qmemoplus.ui.editor.pen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting.PenType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Strokes of the pens that PenManager builds: each is drawn in the pen's colour where the finger
 * went, and a finished stroke is drawn again the same way (as a page does on reopen and undo).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenStrokeTest {
    /**
     * Size of the base image each pen draws into; pages in the first test are 100 pixels taller to
     * hold the offset stroke.
     */
    private static final int W = 400;
    private static final int H = 400;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Tool setup runs on a separate thread, so a pen setting read before it ends may be
        // incomplete.
        PenManager.initPenTool(mContext);
        // The tools are built on the thread initPenTool starts; wait for it to finish.
        java.lang.reflect.Field thread = PenManager.class.getDeclaredField("sInitPenThread");
        // The static field is private, so it is opened by reflection; join waits at most ten
        // seconds and returns quietly if the thread is still running.
        thread.setAccessible(true);
        ((Thread) thread.get(null)).join(10000);
    }

    /**
     * Sends pts as one gesture: the first point is ACTION_DOWN, the last ACTION_UP and the rest
     * ACTION_MOVE, spaced 16 ms apart, with offsetY added to every y.
     */
    static void stroke(IPen pen, float offsetY, float[][] pts) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < pts.length; i++) {
            // With a single point the index is both first and last, and DOWN wins because it is
            // tested first.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == pts.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event is recycled right after the pen handles it, so a pen must copy any
            // coordinates it wants to keep.
            MotionEvent e = MotionEvent.obtain(down, down + i * 16L, action, pts[i][0], pts[i][1] + offsetY, 0);
            pen.onTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Gives n evenly spaced points including both ends; n must be at least 2, since n = 1 divides
     * 0 by 0 and yields NaN.
     */
    static float[][] line(float x0, float y0, float x1, float y1, int n) {
        float[][] p = new float[n][2];
        for (int i = 0; i < n; i++) {
            // For line(40, 200, 360, 220, 40), x steps by 320/39 ≈ 8.2 and y by 20/39 ≈ 0.51 per
            // point.
            p[i][0] = x0 + (x1 - x0) * i / (n - 1);
            p[i][1] = y0 + (y1 - y0) * i / (n - 1);
        }
        return p;
    }

    /** Pixels drawn, and how many of them are reddish, inside the rect. */
    static int[] count(Bitmap b, Rect r) {
        int drawn = 0, red = 0;
        // The rect is clipped to the bitmap, so a rect larger than the page is allowed.
        for (int y = Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++) {
            for (int x = Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++) {
                int c = b.getPixel(x, y);
                if (Color.alpha(c) > 0) {
                    drawn++;
                    // Reddish means red beats both blue and green by more than 40; pure Color.RED
                    // (255, 0, 0) qualifies, while a grey or black anti-aliased edge does not.
                    if (Color.red(c) > Color.blue(c) + 40 && Color.red(c) > Color.green(c) + 40) {
                        red++;
                    }
                }
            }
        }
        return new int[]{drawn, red};
    }

    @Test
    public void eachPenDrawsItsStrokeInItsColourAndAgainWhenFinished() {
        PenManager manager = new PenManager();
        // NORMAL is listed last, and it is the only type expected not to be an ERPBasePen.
        PenType[] types = {PenType.BALL_PEN, PenType.BRUSH_PEN, PenType.CALLIGRAPHIC_PEN,
                PenType.CHARCOAL, PenType.HIGHLIGHT, PenType.NORMAL};
        for (PenType type : types) {
            IPenSetting setting = manager.getPenSetting(type);
            setting.setColor(Color.RED);
            IPen pen = PenManager.createPen(mContext, type, setting, ToolTypesWidth.of(mContext), 1.0f);
            assertEquals(type.name(), type == PenType.NORMAL, !(pen instanceof ERPBasePen));
            pen.setBaseImage(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
            // Touch y values are shifted by the same 100, so the points land at y 300 to 320 in
            // touch coordinates.
            pen.setOffsetY(100);
            stroke(pen, 100, line(40, 200, 360, 220, 40));

            Rect region = pen.getUpdatedRegion();
            assertNotNull(type.name(), region);
            // The updated region must span the stroke: it starts left of x 60, ends right of x 340
            // and lies below y 100.
            assertTrue(type.name() + " " + region, region.top > 100 && region.left < 60 && region.right > 340);

            // Drawn on a page canvas the way BitmapPen does: moved up by the page offset.
            Bitmap page = Bitmap.createBitmap(W, H + 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            pen.draw(canvas);
            // The window from y 280 to 340 holds the stroke (y 300 to 320) with 20 pixels to spare
            // on each side.
            Rect where = new Rect(30, 280, 370, 340);
            int[] first = count(page, where);
            assertTrue(type.name() + " drew " + first[0], first[0] > 200);
            // More than half of the painted pixels must be reddish, so soft or blended edges may
            // not dominate.
            assertTrue(type.name() + " red " + first[1] + "/" + first[0], first[1] * 2 > first[0]);
            // Nothing may be painted in the top 250 rows, which would show the stroke drawn at the
            // wrong height.
            int[] elsewhere = count(page, new Rect(0, 0, W, 250));
            assertEquals(type.name(), 0, elsewhere[0]);

            if (pen instanceof ERPBasePen) {
                Bitmap again = Bitmap.createBitmap(W, H + 100, Bitmap.Config.ARGB_8888);
                pen.draw(new Canvas(again));
                // Redrawing the finished stroke onto a fresh page must land in the same window;
                // with 900 pixels first, 600 to 1200 pass.
                int[] second = count(again, where);
                // The brush and charcoal place each stamp with a random jitter.
                assertTrue(type.name() + " redraw " + second[0] + " vs " + first[0],
                        Math.abs(second[0] - first[0]) <= first[0] / 3);
            }
        }
    }

    static int maxAlpha(Bitmap b) {
        int max = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                max = Math.max(max, Color.alpha(b.getPixel(x, y)));
            }
        }
        return max;
    }

    @Test
    public void widthAndOpacityOfTheSettingReachTheStroke() {
        PenManager manager = new PenManager();
        IPenSetting setting = manager.getPenSetting(PenType.HIGHLIGHT);
        setting.setColor(Color.RED);
        int[] drawn = new int[2];
        int[] alpha = new int[2];
        // Each pair is {width, alpha}: the narrow stroke is more opaque and the wide one fainter,
        // so each assertion can only pass if that setting value reached the pen.
        int[][] values = {{30, 200}, {90, 60}};
        for (int i = 0; i < 2; i++) {
            setting.setWidth(values[i][0]);
            setting.setAlpha(values[i][1]);
            // The same setting object is mutated and a new pen is built from it each round.
            Bitmap page = highlightStroke(setting);
            drawn[i] = count(page, new Rect(0, 0, W, H))[0];
            alpha[i] = maxAlpha(page);
        }
        assertTrue(drawn[0] + " < " + drawn[1], drawn[0] < drawn[1]);
        assertTrue(alpha[0] + " > " + alpha[1], alpha[0] > alpha[1]);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void highlightSizeDrawsTheSameOnTheToolsFirstStroke() {
        // On a 720-pixel-wide phone size 45 is the fresh highlight tool's width scaled to the
        // device: the first stroke at 45 must be as wide as one at 45 after another size.
        PenManager manager = new PenManager();
        IPenSetting setting = manager.getPenSetting(PenType.HIGHLIGHT);
        setting.setColor(Color.RED);
        int[] drawn = new int[3];
        // Size 45 is drawn before and after size 90, so the last round runs on a tool that has
        // already been used.
        int[] sizes = {45, 90, 45};
        for (int i = 0; i < sizes.length; i++) {
            setting.setWidth(sizes[i]);
            Bitmap page = highlightStroke(setting);
            drawn[i] = count(page, new Rect(0, 0, W, H))[0];
        }
        // The 90 stroke must cover more pixels than the later 45 one.
        assertTrue(java.util.Arrays.toString(drawn), drawn[0] > 0 && drawn[2] < drawn[1]);
        // The two size-45 strokes may differ by at most a twentieth; with 2000 pixels, by at most
        // 100.
        assertTrue(java.util.Arrays.toString(drawn), Math.abs(drawn[0] - drawn[2]) <= drawn[2] / 20);
    }

    /** A page with one highlight stroke across it, drawn by a pen made from the setting. */
    private Bitmap highlightStroke(IPenSetting setting) {
        IPen pen = PenManager.createPen(mContext, PenType.HIGHLIGHT, setting, ToolTypesWidth.of(mContext), 1.0f);
        pen.setBaseImage(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        // A horizontal line at y 200 with no offset, so the stroke stays inside the 400 by 400
        // page.
        stroke(pen, 0, line(40, 200, 360, 200, 40));
        Bitmap page = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(page));
        return page;
    }

    /** The device width that PenManager compares to know its tools are current. */
    static class ToolTypesWidth {
        /**
         * Returns the shorter side in pixels, so portrait and landscape give the same value; 720
         * by 1280 gives 720.
         */
        static int of(Context context) {
            return Math.min(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }
    }

    @Test
    public void recognisedTextIsDrawnInThePenColourInsideTheWrittenArea() {
        PenManager manager = new PenManager();
        IPenSetting setting = manager.getPenSetting(PenType.CONVERT_FONT_PEN);
        setting.setColor(Color.RED);
        IPen written = PenManager.createPen(mContext, PenType.CONVERT_FONT_PEN, setting, ToolTypesWidth.of(mContext), 1.0f);
        written.setOffsetY(50);
        // The text pen wraps the written pen and is given the area that was written in.
        CalligraphyFontPen text = new CalligraphyFontPen(mContext, new android.graphics.RectF(40, 150, 360, 230), written);
        text.setCalligraphyText("hello");
        // The updated region is the given area as it stands, with no padding.
        assertEquals(new Rect(40, 150, 360, 230), text.getUpdatedRegion());
        // The offset is taken from the wrapped pen, not set separately.
        assertEquals(50f, text.getOffsetY(), 0f);

        Bitmap page = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(page));
        // The bottom is 231 because a Rect's bottom edge is exclusive, so row 230 is counted too.
        int[] inside = count(page, new Rect(40, 150, 360, 231));
        assertTrue("drew " + inside[0], inside[0] > 100);
        assertTrue(inside[1] * 2 > inside[0]);
        // The whole page must hold the same count as the area, proving nothing was drawn outside
        // it.
        assertEquals(inside[0], count(page, new Rect(0, 0, W, H))[0]);

        // Null text must draw nothing at all.
        text.setCalligraphyText(null);
        Bitmap empty = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(empty));
        assertEquals(0, count(empty, new Rect(0, 0, W, H))[0]);
    }
}
