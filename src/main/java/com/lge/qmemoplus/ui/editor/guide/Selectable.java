package com.lge.qmemoplus.ui.editor.guide;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

public interface Selectable {

    public static final int NO_BUTTON = 0;
    /**
     * Buttons are distinct bits, so a set fits in one int. Example: DELETE_BUTTON |
     * CROPSHOT_BUTTON is 17.
     */
    public static final int DELETE_BUTTON = 1 << 0;
    public static final int ALIGN_LEFT_BUTTON = 1 << 1;
    public static final int ALIGN_CENTER_BUTTON = 1 << 2;
    public static final int ALIGN_RIGHT_BUTTON = 1 << 3;
    public static final int CROPSHOT_BUTTON = 1 << 4;

    /**
     * NONE_SELECTABLE (-1) is a separate value from UNDEFINED_SELECTABLE (0).
     */
    public static final int NONE_SELECTABLE = -1;
    public static final int UNDEFINED_SELECTABLE = 0;
    public static final int IMAGE_SELECTABLE = 1;
    public static final int AUDIO_SELECTABLE = 2;
    public static final int VIDEO_SELECTABLE = 3;
    public static final int LOCATION_SELECTABLE = 4;
    public static final int DRAW_SELECTABLE = 5;
    public static final int TEXT_SELECTABLE = 6;
    public static final int RECORD_SELECTABLE = 7;
    public static final int UNSUPPORT_SELECTABLE = 8;
    public static final int SLICE_SELECTABLE = 9;
    public static final int LONGIMAGE_SELECTABLE = 10;

    /**
     * Get RectF of selectable item.
     * @return Rect of selectable item.
     */
    public RectF getSelectableRectF();

    /**
     * Get rotation of selectable item.
     * @return rotation of selectable item.
     */
    public float getSelectableRotation();

    /**
     * Get alignment of selectable item.
     * @return alignment of selectable item.
     */
    public int getSelectableAlignment();

    /**
     * Get bitmap of selectable item.
     * @return bitmap of selectable item.
     */
    public Bitmap getSelectableBitmap();

    public boolean onGuideEvent(GuideEvent event);

    public int getSelectableType();

    public int getSelectableMenu();

    public Path getSelectedPath();
}
