/*
 * Paints memo paper behind the editor and routes each touch gesture to a guide overlay, a drawing
 * view or an editor object container. The paper is a background color or a tiled texture,
 * optionally ruled with lines spaced at the editor's text line height. On ACTION_DOWN,
 * dispatchTouchEvent picks a target from guide visibility and the TouchManager mode and stores it
 * in mMotionTarget. Later events of the gesture go to that target until UP or CANCEL. In draw mode
 * the editor is also lent the events while movement stays under mTouchSlop, measured by
 * EventHistorian and getDistance, and gets a cancel once it exceeds it. Ruled lines rely on the
 * paint and paddings that onFinishInflate sets up.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.IWindowManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.quickmode.PrestoMemoActivity;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;

@RemoteViews.RemoteView
public class TouchLayout extends FrameLayout {
    private static final String TAG = TouchLayout.class.getSimpleName();

    /**
     * mMotionTarget holds one of these from ACTION_DOWN until UP or CANCEL; TARGET_NONE sends the
     * rest of the gesture to this view's own onTouchEvent.
     */
    private static final int TARGET_NONE = 0;
    private static final int TARGET_GUIDE = 1; // Motion started on Guide View
    private static final int TARGET_VIEWS = 2; // Motion started on Views
    private static final int TARGET_DRAW = 3; // Motion started on DrawingBoard

    /**
     * Set in loadEditorDeco by integer division, so a scaled system slop of 15 px gives 7 px.
     */
    private int mTouchSlop;

    private int mPaperStyle;
    private Paint mLinePaint;
    /**
     * Line height of the editor's EditText, measured in refreshLineSpaceing; ruled lines are drawn
     * this far apart.
     */
    private float mLineSpacing;
    private float mLineSidePadding;
    private float mLineTopPadding;
    /**
     * Baseline for onConfigurationChanged, so spacing is rebuilt only when the font scale really
     * changes.
     */
    private float mFontScale = 1.0f;
    private int mMemoFontSize = 0;
    /**
     * A width of 0 makes refreshLineSpaceing use the QTextView constructor that takes no width.
     */
    private int mMemoWidth = 0;

    private int mMotionTarget;

    private TouchManager mTouchManager;
    private FrameLayout mDrawView;
    private FrameLayout mGuide;
    private LinearLayout mEditor;

    /**
     * Passed to DeviceInfoUtils.isFingerTouchOnPenMode on a draw-mode ACTION_DOWN.
     */
    private boolean mIsDrawingOnlyPen = false;
    /**
     * Set on every ACTION_DOWN outside search mode. It is cleared only on UP or CANCEL of a
     * gesture whose target is not TARGET_NONE. isTouchDowned reports it.
     */
    private boolean mIsPenDraw = false;
    private PreferenceManager mPreferenceManager;

    public TouchLayout(Context context) {
        this(context, null, 0);
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchLayout(Context context, AttributeSet attrs,
        int defStyle) {
        super(context, attrs, defStyle);
        mFontScale = getResources().getConfiguration().fontScale;

        boolean isInEditorActivity = context instanceof EditorActivity;
        // No setter has run yet, so this compares the field's default style value.
        if (isInEditorActivity && mPaperStyle != DataConstant.Memo.MEMO_STYLE_TEXTURE) {
            setPaperColor(MemoColorManager.instance(context).getMemoDefaultColor());
        }

        // The preference is read once here; later changes take effect only if getDrawingMode is
        // called again.
        getDrawingMode();
    }

    public void setPaperColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Texture style, or a background that is not a ColorDrawable, falls back to memo color 0 from
     * MemoColorManager.
     */
    public int getPaperColor() {
        if (mPaperStyle == DataConstant.Memo.MEMO_STYLE_TEXTURE) {
            return MemoColorManager.instance(getContext()).getMemoColor(getContext(), 0);
        } else {
            if (getBackground() instanceof ColorDrawable) {
                return ((ColorDrawable) getBackground()).getColor();
            }
        }
        return MemoColorManager.instance(getContext()).getMemoColor(getContext(), 0);
    }

    public void setTouchManager(TouchManager manager) {
        mTouchManager = manager;
    }

    /**
     * Stores the pen-only preference in mIsDrawingOnlyPen, defaulting to the device's default pen
     * mode; each call creates a new PreferenceManager.
     */
    public void getDrawingMode() {
        mPreferenceManager = new PreferenceManager(getContext());
        mIsDrawingOnlyPen = mPreferenceManager.getData(
                "pref_draw_with_pen_only_key", DeviceInfoUtils.getDefaultPenMode(getContext()));
        Log.d(TAG, "PREF_DRAW_WITH_PEN_ONLY_KEY " + mIsDrawingOnlyPen);
    }

    private void loadEditorDeco(Context context) {
        // Resetting the style already recomputes the line spacing from the current font size and
        // width, and redraws.
        setPaperStyle(DataConstant.Memo.MEMO_STYLE_NONE);
        mLinePaint = new Paint();
        mLinePaint.setStrokeWidth(
                (int) getResources().getDimension(R.dimen.editor_paperstyle_line_stroke_width));
        mLinePaint.setColor(getContext().getResources().getColor(R.color.paper_style_line_color));
        mLinePaint.setAntiAlias(true);

        refreshLineSpaceing();

        mLineTopPadding = DimenUtils.getQViewLayoutPadding(context);
        mLineSidePadding = DimenUtils.getPaperStyleLineSidePadding(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2; // half of the system touch slop
    }

    /**
     * Copies the current configuration with densityDpi replaced by the base density of display 0,
     * so text measurement uses that density. If the window manager call throws, the current
     * density is kept.
     */
    private Context getFixedDensityContext() {
        Configuration configuration = new Configuration(getContext().getResources().getConfiguration());
        IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        try {
            configuration.densityDpi = wm.getBaseDisplayDensity(0);
        } catch (Exception e) { e.printStackTrace(); }
        return getContext().createConfigurationContext(configuration);
    }

    /**
     * Builds a throwaway QTextView for the current font size and memo width, and takes its
     * EditText line height as the line spacing.
     */
    private void refreshLineSpaceing() {
        Context fixedDensityContext = getFixedDensityContext();
        QTextView qTextView = null;
        if (0 == mMemoWidth) {
            qTextView = new QTextView(fixedDensityContext, mMemoFontSize);
        } else {
            qTextView = new QTextView(fixedDensityContext, mMemoFontSize, mMemoWidth, null, null);
        }

        EditText editText = qTextView.getQEditText();
        Log.d(TAG, " fontSize " + mMemoFontSize);
        mLineSpacing = editText.getLineHeight();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mDrawView = (FrameLayout) findViewById(R.id.drawView);
        mGuide = (FrameLayout) findViewById(R.id.q_guideline);
        mEditor = (LinearLayout) findViewById(R.id.q_object_manager);
        // FrameLayout skips onDraw by default, and the ruled lines need it.
        setWillNotDraw(false);

        // Load the paper decoration here on the UI thread, before any caller sets a paper style.
        loadEditorDeco(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In search mode every event is intercepted, so children receive none and this view's
        // onTouchEvent handles them.
        if (mTouchManager != null) {
            if (mTouchManager.getMode() == TouchManager.Mode.SEARCH_MODE) {
                // Deliver other touch event to search
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (mTouchManager != null) {
            if (mTouchManager.getMode() == TouchManager.Mode.SEARCH_MODE) {
                // Deliver other touch event to search
                return super.dispatchTouchEvent(event);
            }
        }

        // get target on ACTION_DOWN
        if (action == MotionEvent.ACTION_DOWN) {
            mIsPenDraw = true;
            mMotionTarget = TARGET_NONE;
            // A visible or still-animating guide gets the down first. If it declines, the down
            // goes through normal dispatch and the target stays NONE, so later events reach
            // onTouchEvent.
            if (mGuide != null
                && (mGuide.getVisibility() == View.VISIBLE || mGuide.getAnimation() != null)) {
                if (mGuide.dispatchTouchEvent(event)) {
                    mMotionTarget = TARGET_GUIDE;
                    return true;
                }
                return super.dispatchTouchEvent(event);
            }

            if (mTouchManager == null) {
                return super.dispatchTouchEvent(event);
            }

            switch (mTouchManager.getMode()) {
                case DRAW:
                    // Records where the gesture started, for the distance check in
                    // lendTouchEventOnEditor.
                    mEventHistorian.mark(event);

                    // The draw view still sees the down, but returning false for it means the
                    // parent delivers no further events of this gesture here. PrestoMemoActivity
                    // is excluded from this path.
                    if (DeviceInfoUtils.isFingerTouchOnPenMode(getContext(),event,mIsDrawingOnlyPen) && !(getContext() instanceof PrestoMemoActivity)) {
                        mMotionTarget = TARGET_NONE;
                        mDrawView.dispatchTouchEvent(event);
                        return false;
                    } else {
                        // Lends the down to the editor so a tap on a field can still reach it
                        // while drawing.
                        lendTouchEventOnEditor(event);
                    }
                    mMotionTarget = TARGET_DRAW;
                    if (mDrawView.dispatchTouchEvent(event)) {
                        return true;
                    }
                    break;
                case EDITOR:
                    // Without an editor, the draw view owns the whole gesture.
                    if (mEditor == null) {
                        mMotionTarget = TARGET_DRAW;
                        return mDrawView.dispatchTouchEvent(event);
                    } else if (lendTouchEventOnEditor(event)) {
                        mMotionTarget = TARGET_VIEWS;
                        return true;
                    }
                    break;
                // Widget mode leaves the target NONE, so the gesture is handled by onTouchEvent.
                case WIDGET:
                    break;
                default:
                    return super.dispatchTouchEvent(event);
            }
        }

        // The target is copied before the reset below, so the UP or CANCEL still reaches the
        // gesture's target.
        int target = mMotionTarget;
        if (target == TARGET_NONE) {
            return onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsPenDraw = false;
            mMotionTarget = TARGET_NONE;
        }

        switch (target) {
            case TARGET_GUIDE:
                if (mGuide != null) {
                    return mGuide.dispatchTouchEvent(event);
                }
                break;
            case TARGET_DRAW:
                mEventHistorian.mark(event);
                // getDistance gives the path length covered within this one event. Together with
                // the distance from the first point, it decides whether the editor sees this event
                // or a cancel.
                lendTouchEventOnEditor(event, getDistance(event.getX(), event.getY(), event));
                return mDrawView.dispatchTouchEvent(event);
            case TARGET_VIEWS:
                if (mEditor != null) {
                    return mEditor.dispatchTouchEvent(event);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * For touching field views in drawing mode:
     * while the movement stays within the touch slop, the event is passed to the field view,
     * otherwise the field view receives a cancel event.
     * @param event is dispatched event
     * @param distance is the distance moved within this event
     */
    private void lendTouchEventOnEditor(MotionEvent event, float distance) {
        // With a slop of 7, a move of 3 px that is 10 px from the down point sends the editor a
        // cancel. Before the first move the historian holds -1, which passes the check. On UP,
        // mark has already reset it to -1, so only this event's own path decides.
        if (distance < mTouchSlop && mEventHistorian.getDistanceFromFirst() < mTouchSlop) {
            lendTouchEventOnEditor(event);
        } else {
            // A copy is changed to cancel, so the original event still reaches the draw view
            // unchanged.
            MotionEvent newEvent = MotionEvent.obtain(event);
            newEvent.setAction(MotionEvent.ACTION_CANCEL);
            lendTouchEventOnEditor(newEvent);
        }
    }

    private boolean lendTouchEventOnEditor(MotionEvent event) {
        if (mEditor != null) {
            return mEditor.dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Sums the segment lengths of pointer 0, from startX/startY through each historical sample to
     * the current position. With no history and the current point passed as start, as
     * dispatchTouchEvent does, the result is 0.
     */
    private float getDistance(float startX, float startY, MotionEvent event) {
        float x = startX;
        float y = startY;
        float distance = 0;
        final int historySize = event.getHistorySize();
        for (int i = 0; i < historySize; i++) {
            final float nx = event.getHistoricalX(0, i);
            final float ny = event.getHistoricalY(0, i);
            final float dx = (nx - x);
            final float dy = (ny - y);
            distance += Math.sqrt(dx * dx + dy * dy);
            x = nx;
            y = ny;
        }
        final float dx = event.getX(0) - x;
        final float dy = event.getY(0) - y;
        distance += Math.sqrt(dx * dx + dy * dy);
        return distance;
    }

    /**
     * Tracks the straight-line distance from the down point to the latest move; -1 means no
     * gesture is being tracked.
     */
    class EventHistorian {
        private float mFirstX = -1;
        private float mFirstY = -1;
        private double mDistanceFromFirst = -1;

        public void mark(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mFirstX = event.getX();
                mFirstY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves arriving without a recorded down are ignored.
                if (mFirstX < 0 || mFirstY < 0) {
                    return;
                }
                float dx = event.getX() - mFirstX;
                float dy = event.getY() - mFirstY;
                mDistanceFromFirst = Math.sqrt(dx * dx + dy * dy);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
                mFirstX = -1;
                mFirstY = -1;
                mDistanceFromFirst = -1;
            }
        }

        public double getDistanceFromFirst() {
            return mDistanceFromFirst;
        }
    }
    /**
     * One instance is shared across gestures and reset on every UP or CANCEL it is given.
     */
    EventHistorian mEventHistorian = new EventHistorian();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void initScreenInfo(int width, int height) {
        // Fixes the width, while the height follows the content.
        setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    public void setPaperStyle(int style) {
        setPaperStyle(style, mMemoFontSize, mMemoWidth);
    }

    /**
     * All three values are stored before refreshLineSpaceing runs, because it reads them to build
     * its measuring QTextView.
     */
    public void setPaperStyle(int style, int fontSize, int memoWidth) {
        mPaperStyle = style;
        mMemoFontSize = fontSize;
        mMemoWidth = memoWidth;
        refreshLineSpaceing();
        invalidate();
    }

    public int getPaperStyle() {
        return mPaperStyle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPaperStyle == DataConstant.Memo.MEMO_STYLE_LINE) {
            int canvasWidth = getMeasuredWidth();
            // With a height of 1000 and spacing of 60, this gives 16 + 2 = 18 lines. The last
            // lines fall past the bottom edge, so the top padding offset never leaves the lower
            // area blank.
            int count = (int) (getMeasuredHeight() / mLineSpacing) + 2;
            for (int i = 0; i < count; i++) {
                canvas.drawLine(this.mLineSidePadding, mLineTopPadding + mLineSpacing * i,
                    canvasWidth - this.mLineSidePadding, mLineTopPadding + mLineSpacing * i,
                    mLinePaint);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "[onConfigurationChanged]");
        // An exact comparison, so any change in font scale triggers a new measurement and redraw.
        if (Float.compare(newConfig.fontScale, mFontScale) != 0) {
            Log.d(TAG, "[onConfigurationChanged] fontScale " + newConfig.fontScale);
            mFontScale = newConfig.fontScale;
            refreshLineSpaceing();
            invalidate();
        }
    }

    public boolean isTouchDowned() {
        return mIsPenDraw;
    }

    public void setPaperTextureBackground() {
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.qmemo_paper_texture_bg);
        BitmapDrawable bd = new BitmapDrawable(getResources(), b);
        // The texture is mirrored across and repeated down; mPaperStyle is left unchanged.
        bd.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);
        setBackground(bd);
    }
}
