/*
 * An image view that can be used inside RemoteViews, which fills the width it is given and takes
 * its height from the drawable's proportions.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

// keeps the drawable's aspect ratio at the measured width
@RemoteViews.RemoteView
public class ResizableImageView extends ImageView {
    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the drawable's ratio, rounded up: a 200x100 drawable in a width of
            // 301 gives 30100/200 = 150.5, so 151. Without a drawable, the normal ImageView
            // measuring applies.
            int height = (int) Math.ceil((double) (drawable.getIntrinsicHeight() * width)
                    / drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() { // clear bitmap
        // Dropping the bitmap before detaching means the view holds no image once it leaves the
        // window.
        setImageBitmap(null);
        super.onDetachedFromWindow();
    }
}
