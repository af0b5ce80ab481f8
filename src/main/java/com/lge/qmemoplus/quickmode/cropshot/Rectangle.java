package com.lge.qmemoplus.quickmode.cropshot;

/**
 * Position and size of the floating crop-shot window, as left, top, right and bottom edges.
 * setLeft and setTop move the window: its width and height stay the same.
 */
public class Rectangle {

    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    public Rectangle(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public int getLeft() {
        return mLeft;
    }

    public int getTop() {
        return mTop;
    }

    public int getRight() {
        return mRight;
    }

    public int getBottom() {
        return mBottom;
    }

    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    public void setLeft(int left) {
        int width = getWidth();
        mLeft = left;
        mRight = left + width;
    }

    public void setTop(int top) {
        int height = getHeight();
        mTop = top;
        mBottom = top + height;
    }
}
