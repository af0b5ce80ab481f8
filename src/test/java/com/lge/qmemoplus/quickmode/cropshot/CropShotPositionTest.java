package com.lge.qmemoplus.quickmode.cropshot;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Where a pinned crop settles after a drag: a window pushed off an edge keeps a third of its width
 * or half of its height on screen; one that stays on screen keeps its place.
 */
@RunWith(RobolectricTestRunner.class)
public class CropShotPositionTest {

    /** A 1080 x 2160 screen with a 100 px status bar and 120 px navigation bar. */
    private static class Screen implements CropShotContract.View {
        int[] mEnd;

        @Override public void setPresenter(CropShotContract.Presenter presenter) { }
        @Override public void show(int width, int height) { }
        @Override public void dismiss(boolean destroy) { }
        @Override public void movingWindow(int x, int y) { }
        @Override public void endMoveWindow(int left, int top, int right, int bottom) {
            mEnd = new int[] {left, top, right, bottom};
        }
        @Override public int getStatusBarHeight() { return 100; }
        @Override public int getNavigationBarHeight() { return 120; }
        @Override public int getMaxRealDeviceSize() { return 2160; }
        @Override public int getMinRealDeviceSize() { return 1080; }
        @Override public boolean isPortrait() { return true; }
    }

    private static class NoCrop implements ICropShotManager {
        @Override public void setUri(Uri uri) { }
        @Override public Uri getUri() { return null; }
        @Override public void setFilePath(String filePath) { }
        @Override public String getFilePath() { return null; }
        @Override public void setIsRectBitmap(boolean isRect) { }
        @Override public boolean isRectBitmap() { return true; }
        @Override public void createBitmap() { }
        @Override public Bitmap getBitmap() { return null; }
    }

    private static int[] dragTo(int left, int top, boolean portrait) {
        Screen screen = new Screen();
        CropShotPresenter presenter = new CropShotPresenter(screen, new NoCrop(),
                new com.lge.qmemoplus.utils.log.Log());
        presenter.endMove(new Rectangle(left, top, left + 300, top + 200), portrait);
        return screen.mEnd;
    }

    @Test
    public void windowPushedOffAnEdgeKeepsAPartOnScreen() {
        // Inside the screen: stays.
        assertArrayEquals(new int[] {40, 300, 340, 500}, dragTo(40, 300, true));
        // Off the left: a third of the 300 px width stays visible.
        assertArrayEquals(new int[] {-200, 300, 100, 500}, dragTo(-250, 300, true));
        // Off the top: half of the 200 px height stays visible.
        assertArrayEquals(new int[] {40, -100, 340, 100}, dragTo(40, -150, true));
        // Off the right in portrait: the window's left edge stops a third of its width inside.
        assertArrayEquals(new int[] {980, 300, 1280, 500}, dragTo(1050, 300, true));
        // Off the right in landscape: the navigation bar on that side counts as off screen.
        assertArrayEquals(new int[] {1940, 300, 2240, 500}, dragTo(2100, 300, false));
        // Off the bottom: half of the height stays above the screen's bottom edge.
        assertArrayEquals(new int[] {40, 2060, 340, 2260}, dragTo(40, 2100, true));
    }
}
