/*
 * Describes one guide interaction for a selectable item: an action code plus the alignment, add
 * index, translation, rotation, scale, rectangles and matrix that go with it. The fields are
 * protected, so code in this package or in subclasses fills them. Within this class only the
 * action, through the constructor, and the add index can be set. The getters hand back the stored
 * RectF and Matrix references themselves rather than copies.
 */
package com.lge.qmemoplus.ui.editor.guide;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class GuideEvent {

    /**
     * An event made with the no-argument constructor reports this action, because mAction defaults
     * to 0.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_TOUCH_DOWN = 1;
    public static final int ACTION_GUIDE_STARTED = 2;
    public static final int ACTION_GUIDE_ENDED = 3;
    public static final int ACTION_TRANSLATE = 4;
    public static final int ACTION_ROTATE = 5;
    public static final int ACTION_SCALE = 6;
    public static final int ACTION_DELETE = 7;
    public static final int ACTION_ALIGN_LEFT = 12;
    public static final int ACTION_ALIGN_CENTER = 13;
    public static final int ACTION_ALIGN_RIGHT = 14;
    public static final int ACTION_ADD = 15;
    public static final int ACTION_CROPSHOT = 16;

    protected int mAction;
    protected int mSelectableType;
    protected int mAlignment;
    protected int mAddIndex;

    protected float mTranslationX, mTranslationY;
    protected float mRotation;
    protected float mScaleX, mScaleY;
    /**
     * Not assigned in this class, so it stays null unless other code sets it.
     */
    protected RectF mGuideRectF;
    protected Matrix mMatrix;
    protected RectF mBoundingRectF;

    /**
     * Leaves every field at its default: action 0 (ACTION_NONE), zero numbers, and null rectangles
     * and matrix.
     */
    public GuideEvent() {

    }

    public GuideEvent(final int action) {
        mAction = action;
    }

    /**
     * Set index having added selectable item.
     * @param index index having added selectable item.
     */
    public void setAddIndex(final int index) {
        mAddIndex = index;
    }

    /**
     * Get index having added selectable item.
     * @return index having added selectable item
     */
    public int getAddIndex() {
        return mAddIndex;
    }

    public int getSelectableType() {
        return mSelectableType;
    }

    /**
     * Get action type.
     * @return action type
     */
    public int getAction() {
        return mAction;
    }

    public RectF getGuideRectF() {
        return mGuideRectF;
    }

    public RectF getBoundingRectF() {
        return mBoundingRectF;
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    public float getTranslationX() {
        return mTranslationX;
    }

    public float getTranslationY() {
        return mTranslationY;
    }

    public float getRotation() {
        return mRotation;
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public int getAlignment() {
        return mAlignment;
    }
}
