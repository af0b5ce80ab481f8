/*
 * Provides the base for frame windows that are added straight to a WindowManager. It builds two
 * paints that draw an accent line over a wider shadow line, tracks whether the view is attached,
 * and shifts the window's y for the status bar before each add or update. After inflation, and
 * after each updateTo while attached, it registers a one-shot layout listener that calls the
 * subclass's onLayoutChanged once sizes are known. Subclasses share mHandlerArea and mOperation,
 * and grow or shrink the area evenly with frameViewRectScaleUp and frameViewRectScaleDown.
 */
package com.lge.qmemoplus.popani;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.view.WindowManagerHelper;

public abstract class PopAniFrameView extends LinearLayout implements PopAniFrame {
    private static final String TAG = "[PopAniFrameView] ";

    /**
     * Holds the layout params last passed to addTo or updateTo; it is the caller's own object, and
     * its y is changed in place.
     */
    private WindowManager.LayoutParams mParams;

    @SuppressWarnings("PMD.BooleanGetMethodName")
    private boolean mIsAttached = false;
    /**
     * Set by setRectArea as a reference, so the edits subclasses make here change the caller's
     * RectF as well.
     */
    protected RectF mHandlerArea;
    protected IPopAniOperation mOperation;
    protected Context mContext;
    protected Paint mPaint;
    protected Paint mStrokePaint;
    protected float mLimitMinHeight;
    protected float mLimitMinWidth;

    /**
     * Removes itself before calling onLayoutChanged, so each notifyUpdate yields exactly one
     * callback instead of one per later layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            onLayoutChanged();
        }
    };

    public PopAniFrameView(Context context) {
        this(context, null);
    }

    public PopAniFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopAniFrameView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public PopAniFrameView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.mContext = context;
    }

    abstract protected void onLayoutChanged();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // init runs before notifyUpdate so the paints and minimum sizes exist before the first
        // onLayoutChanged. setWillNotDraw(false) is needed because a LinearLayout otherwise skips
        // onDraw.
        init();
        setWillNotDraw(false);
        notifyUpdate();
    }

    void init() {
        mPaint = new Paint();
        mPaint.setColor(mContext.getResources().getColor(R.color.app_accent_color));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setAntiAlias(true);
        mStrokePaint = new Paint();
        mStrokePaint.setColor(mContext.getColor(R.color.popani_line_shadow_color));
        mStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mStrokePaint.setStrokeWidth(4);
        mStrokePaint.setAntiAlias(true);
        mLimitMinWidth = PopAniConstant.getPopAniMinWidth(mContext);
        mLimitMinHeight = PopAniConstant.getPopAniMinHeight(mContext);
    }

    void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY) {
        // The shadow paint (width 4) is drawn first and the accent paint (width 2) over it, so the
        // line shows a 1 px shadow edge on each side.
        canvas.drawLine(startX, startY, stopX, stopY, mStrokePaint);
        canvas.drawLine(startX, startY, stopX, stopY, mPaint);
    }

    @Override
    public final void setOperation(IPopAniOperation ipAniOperation) {
        this.mOperation = ipAniOperation;
    }

    @Override
    public final void setRectArea(RectF rect) {
        this.mHandlerArea = rect;
    }

    @Override
    protected void onAttachedToWindow() {
        mIsAttached = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;
        super.onDetachedFromWindow();
    }

    @Override
    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    @Override
    public void addTo(WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        mParams = layoutParams;
        mParams.y -= needToRemoveStatusbarHeight();
        windowManager.addView(this, mParams);
    }

    /**
     * Returns the pixels to subtract from y. It is 0 in portrait. In landscape it is the indicator
     * size on a notch display when the bar state is 1 or 3, the negative indicator size on other
     * displays when the state is 2, and otherwise 0. With an 80 px indicator, a notch display in
     * state 1 lowers y by 80 and a plain display in state 2 raises it by 80.
     */
    private int needToRemoveStatusbarHeight() {
        int diff = 0;
        final Configuration configuration = getContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int barState = WindowManagerHelper.getSystemBarShownState();
            Log.d(TAG, "[needToRemoveStatusbarHeight] systemBarShownState : " + barState
                + ", isNotchDisplay : " + DeviceInfoUtils.isNotchDisplay());
            if (DeviceInfoUtils.isNotchDisplay()) {
                if (barState == 1 || barState == 3) {
                    diff = DeviceInfoUtils.getIndicatorSize(mContext);
                }
            } else {
                if (barState == 2) {
                    diff = -DeviceInfoUtils.getIndicatorSize(mContext);
                }
            }
        } else {
            diff = 0;
        }
        Log.d(TAG, "[needToRemoveStatusbarHeight] diff : " + diff);

        return diff;
    }

    @Override
    public void removeFrom(WindowManager windowManager) {
        // Skipped when the view is not attached, so calling removeFrom twice does nothing the
        // second time.
        if (mIsAttached) {
            windowManager.removeViewImmediate(this);
        }
    }

    @Override
    public void updateTo(WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
        // The params are stored even while detached, but the status-bar shift and the relayout
        // happen only when attached.
        mParams = layoutParams;
        if (mIsAttached) {
            mParams.y -= needToRemoveStatusbarHeight();
            windowManager.updateViewLayout(this, mParams);
            // Re-arms the one-shot listener so the subclass repositions its children after the
            // window relayouts.
            notifyUpdate();
        }
    }

    private void notifyUpdate() {
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    /**
     * Moves every edge outward by scale: with scale 10, (100,100,300,400) becomes (90,90,310,410).
     * frameViewRectScaleDown is the exact inverse.
     */
    protected void frameViewRectScaleUp(float scale) {
        mHandlerArea.left -= scale;
        mHandlerArea.top -= scale;
        mHandlerArea.right += scale;
        mHandlerArea.bottom += scale;
    }

    protected void frameViewRectScaleDown(float scale) {
        mHandlerArea.left += scale;
        mHandlerArea.top += scale;
        mHandlerArea.right -= scale;
        mHandlerArea.bottom -= scale;
    }
}
