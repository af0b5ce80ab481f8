/*
 * Runs an editing overlay for one selected view. start hides that view for most types and shows a
 * semi-transparent bitmap copy inside a guide frame, with move, rotate and eight scale handles,
 * plus a floating menu of delete, align and crop buttons. The touch handlers move, rotate
 * (snapping near right angles) and resize the frame. On release, updateGuideRectFs recomputes the
 * rotated bounding box, realigns it to the original view for most types and places the menu above
 * or below it. Each gesture end and menu click reaches registered listeners as a GuideEvent built
 * from mSelectable and mGuideRectF, so start must run before any of these paths; end shows the
 * view again and re-enables scrollers.
 */
package com.lge.qmemoplus.ui.editor.guide;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the touch listener for the guide's handle views and the click listener for its menu
 * buttons, and also ends the guide when a touch reaches this layout itself.
 */
@RemoteViews.RemoteView
public class QGuideLayout extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = QGuideLayout.class.getSimpleName();

    /**
     * Drives auto-scroll while dragging: inside the 200 px band at the scroll view's top or
     * bottom, each move scrolls in proportion to depth. For example, 100 px into the band gives
     * 100 * 100 / 200 = 50 px per event.
     */
    protected static final int MAX_SCROLL_SPEED = 100;
    protected static final int SCROLL_THRESHOLD_SIZE = 200;

    /**
     * Angles in degrees, used by the snapping and right-angle checks during rotation.
     */
    private static final int ROTATE_0 = 0;
    private static final int ROTATE_90 = 90;
    private static final int ROTATE_180 = 180;
    private static final int ROTATE_270 = 270;
    private static final int ROTATE_360 = 360;

    /**
     * Degrees on either side of 0, 90, 180 or 270 within which getMagneticRotation snaps to that
     * angle.
     */
    private static final int MAGNET_RANGE = 3;

    /**
     * Durations in milliseconds for the view property animations; a duration of 0 makes animateXY
     * and animateAlpha set the value at once.
     */
    protected static final int XY_ANIMATION_DURATION = 150;
    protected static final int APHA_ANIMATION_DURATION = 150;

    /**
     * Marker for an edge that checkImageBoundary left unclamped; it equals the -1 that method
     * writes.
     */
    protected static final float NOT_SET = -1.0f;

    /**
     * Set by start and cleared by end. A null mSelectable means no guide is active, and
     * obtainGuideEvent and end depend on it.
     */
    protected int mSelectableType;
    protected Selectable mSelectable;

    /**
     * Guide rect with the margin removed, rotated by the guide's rotation and then taken as an
     * axis-aligned box, in this layout's coordinates.
     */
    protected RectF mBoundingRectF;
    /**
     * Gap between the guide frame and the bitmap, taken from the bitmap view's top margin. The
     * guide rect is the selectable rect grown by this amount on every side.
     */
    protected float mMargin;
    /**
     * Horizontal Gravity value (LEFT, CENTER or RIGHT) used to place the box inside mViewRectF.
     */
    protected int mAlignment;
    /**
     * Reference finger angle in degrees for the current rotation gesture.
     */
    protected float mRotation;
    /**
     * Zoom factor set from outside. It divides drag deltas and scales the visible bounds used for
     * menu placement.
     */
    protected float mScale = 1.0f;

    /**
     * Inflated lazily on the first start, so setAlignment and configGuideMenu must not run before
     * that.
     */
    LinearLayout mGuideMenu;
    ImageButton mDeleteButton;
    ImageButton mAlignLeftButton;
    ImageButton mAlignCenterButton;
    ImageButton mAlignRightButton;
    Button mCropshotButton;

    protected FrameLayout mGuideView;
    protected ImageView mBitmapView;
    protected ImageView mTranslationView;
    protected ImageView mRotationView;
    protected FrameLayout mScaleLayout;
    protected LassoDrawView mLassoDrawView;

    /**
     * mGuideRectF is the unrotated guide frame including the margin; mViewRectF is the selected
     * view's bounds in its parent at start, the box that alignment places into.
     */
    protected RectF mGuideRectF;
    protected RectF mMenuRectF;
    protected RectF mViewRectF;
    private ScrollView mVScrollView;
    /**
     * Scroll offset at the previous translate event and the screen y limits that trigger
     * auto-scroll, both refreshed on each touch-down.
     */
    private int mScrollY;
    private int mScrollTopThresh;
    private int mScrollBottomThresh;
    private ArrayList<IScroller> mScrollerList = new ArrayList<IScroller>();

    /**
     * Raw screen position of the previous translate event, so each move applies only the delta
     * since the last one.
     */
    protected float mX;
    protected float mY;

    private boolean mIsSkipTouch = false;

    /**
     * Scratch matrix reused for the rotate and scale calculations; each use resets it with a set
     * call.
     */
    private Matrix mMatrix = new Matrix();

    protected Rect mCaptureWrapperGlobalRect = new Rect();

    protected Paint mPaint;

    /**
     * Screen-to-layout offset subtracted from clamped edges in checkImageBoundary. It must be set
     * before boundary checks run.
     */
    private int[] mOffset;
    /**
     * Minimum fling velocity in pixels per second, the threshold for a fast enough rotation drag.
     */
    protected int mFlingVelocity;
    protected VelocityTracker mVelocityTracker = null;

    /**
     * When mBlockBoundary is on, the listener's view defines the area that the guide is clamped to
     * during scaling and at start.
     */
    private BoundaryListener mBoundaryListener = null;
    protected boolean mBlockBoundary = false;

    /**
     * Read once at construction; checkImageBoundary recomputes mStatusBarHeight on every call.
     */
    private int mStatusBarHeight = DeviceInfoUtils.getIndicatorSize(getContext());
    private int mNaviHeight = DeviceInfoUtils.getRawNavigationHeight(getContext());
    private WindowManager mWindowManager = (WindowManager) getContext().getSystemService(
            Context.WINDOW_SERVICE);

    /**
     * Orientation when the guide started, compared in checkImageBoundary to decide the status bar
     * height.
     */
    int mStartOrientation;

    /**
     * Listeners are notified in insertion order; addOnGuideEventListener keeps entries unique.
     */
    private List<OnGuideEventListener> mOnGuideEventListenerList = new ArrayList<OnGuideEventListener>();

    /**
     * Every constructor calls initialize, so the layout starts hidden with no selection.
     */
    public QGuideLayout(Context context) {
        super(context);
        initialize(context);
    }

    public QGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public QGuideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Leaves children uninflated; start inflates them on first use.
     */
    protected void initialize(Context context) {
        Log.d(TAG, "initialize()");

        mSelectableType = Selectable.NONE_SELECTABLE;
        setVisibility(View.INVISIBLE);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);

        // Scaled to the display density, so the rotation speed threshold is the same on every
        // screen.
        mFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * While skip is true, dispatchTouchEvent returns false, so neither this layout nor its
     * children see events.
     */
    public void setSkipTouch(boolean skip) {
        mIsSkipTouch = skip;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mIsSkipTouch) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Attaches the guide view to this layout. Every child of the scale layout gets this as its
     * touch listener, so onTouch's default branch treats any such child as a scale handle.
     */
    private void inflateGuideView(Context context) {
        View.inflate(context, R.layout.guideview, this);
        mGuideView = (FrameLayout) findViewById(R.id.guideview);
        mBitmapView = (ImageView) mGuideView.findViewById(R.id.bitmap_view);
        mTranslationView = (ImageView) mGuideView.findViewById(R.id.translate_view);
        mRotationView = (ImageView) mGuideView.findViewById(R.id.rotate_cue_view);
        mScaleLayout = (FrameLayout) mGuideView.findViewById(R.id.scale_layout);
        mLassoDrawView = (LassoDrawView) mGuideView.findViewById(R.id.lasso_draw_view);

        mTranslationView.setOnTouchListener(this);
        mRotationView.setOnTouchListener(this);
        for (int i = 0; i < mScaleLayout.getChildCount(); i++) {
            View child = mScaleLayout.getChildAt(i);
            child.setOnTouchListener(this);
        }
    }

    /**
     * Only children at odd indexes, from 1 to the second-to-last, get click handling;
     * configGuideMenu uses the same indexing for its bit mask.
     */
    protected void inflateGuideMenu(Context context) {
        View.inflate(context, R.layout.guidemenu, this);
        mGuideMenu = (LinearLayout) findViewById(R.id.guidemenu);
        mDeleteButton = (ImageButton) mGuideMenu.findViewById(R.id.guide_delete);
        mAlignLeftButton = (ImageButton) mGuideMenu.findViewById(R.id.align01);
        mAlignCenterButton = (ImageButton) mGuideMenu.findViewById(R.id.align02);
        mAlignRightButton = (ImageButton) mGuideMenu.findViewById(R.id.align03);
        mCropshotButton = (Button) mGuideMenu.findViewById(R.id.cropshot);

        for (int i = 1; i < mGuideMenu.getChildCount() - 1; i += 2) {
            View child = mGuideMenu.getChildAt(i);
            child.setOnClickListener(this);
        }

        // Consuming every menu touch keeps it from falling through to onTouchEvent, which would
        // end the guide.
        mGuideMenu.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns null for a null source; start then gives up before showing anything.
     */
    private Bitmap getBitmapCopy(Bitmap bitmap) {
        if (bitmap != null) {
            return Bitmap.createBitmap(bitmap);
        }
        return null;
    }

    /**
     * Builds a rect the size of the boundary view's visible area, placed where checkImageBoundary
     * clamps the guide for zero movement. Needs mBoundaryListener, mOffset and the inflated guide
     * view.
     */
    private RectF getFitCropBound() {
        View targetView = mBoundaryListener.getBoundaryView();
        Rect boundRect = new Rect();
        targetView.getLocalVisibleRect(boundRect);

        RectF startBound = checkImageBoundary(0, 0, 0, 0);
        float startX = startBound.left;
        float startY = startBound.top;
        int boundW = boundRect.right - boundRect.left;
        int boundH = boundRect.bottom - boundRect.top;

        return new RectF(startX, startY, startX + boundW, startY + boundH);
    }

    /**
     * Order matters here: children are inflated before setGuideType touches the menu, the margin
     * is applied before the rects are computed, and the layout becomes visible before listeners
     * hear STARTED.
     */
    public void start(View selectable) {
        Log.d(TAG, "start QGuideView");

        mStartOrientation = getContext().getResources().getConfiguration().orientation;
        // End the guide that is already active, if any.
        if (mSelectable != null) {
            end();
        }

        Log.d(TAG, "start from inflate..");
        inflateChildren();
        mSelectable = (Selectable) selectable;
        setGuideType(mSelectable.getSelectableType());
        mViewRectF = new RectF(selectable.getLeft(), selectable.getTop(), selectable.getRight(),
                selectable.getBottom());
        mGuideRectF = new RectF(mSelectable.getSelectableRectF());
        // mMargin is zeroed first because checkImageBoundary reads it, and it may still hold the
        // previous guide's value.
        if (mBlockBoundary) {
            mMargin = 0f;
            mGuideRectF = getFitCropBound();
        }
        mLassoDrawView.setPath(mSelectable.getSelectedPath());

        // Every type but slice needs a bitmap. With none, mSelectable is cleared and start returns
        // before the layout is made visible.
        if (mSelectable.getSelectableType() != Selectable.SLICE_SELECTABLE) {
            Bitmap bitmap = getBitmapCopy(mSelectable.getSelectableBitmap());
            if (bitmap == null) {
                mSelectable = null;
                return;
            }
            mBitmapView.setImageBitmap(bitmap);
        }
        // Draw and slice views stay visible under the guide; other types are hidden so only the
        // bitmap copy shows.
        if (mSelectableType != Selectable.DRAW_SELECTABLE && mSelectableType != Selectable.SLICE_SELECTABLE) {
            selectable.setVisibility(View.INVISIBLE);
        }

        mGuideView.setRotation(mSelectable.getSelectableRotation());
        setAlignment(mSelectable.getSelectableAlignment());
        // Grows the rect by the margin on every side. For example, (100, 200, 300, 260) with a 20
        // px margin becomes (80, 180, 320, 280), so the bitmap inside the margin covers the
        // original area.
        mMargin = ((FrameLayout.LayoutParams) mBitmapView.getLayoutParams()).topMargin;
        mGuideRectF.inset(-mMargin, -mMargin);
        updateGuideRectFs();

        // Rotation and scale pivots start at the frame's centre.
        mPX = mGuideRectF.centerX();
        mPY = mGuideRectF.centerY();
        mRX = mGuideRectF.centerX();
        mRY = mGuideRectF.centerY();
        {
            // Sizes and places the guide view to match the rect, with its pivot at the centre so
            // setRotation turns it in place.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGuideView.getLayoutParams();
            params.height = (int) mGuideRectF.height();
            params.width = (int) mGuideRectF.width();
            mGuideView.setLayoutParams(params);

            mGuideView.setX(mGuideRectF.left);
            mGuideView.setY(mGuideRectF.top);
            mGuideView.setPivotX(mRX - mGuideRectF.left);
            mGuideView.setPivotY(mRY - mGuideRectF.top);
        }
        mBitmapView.setAlpha(0.7f);
        mGuideMenu.setX(mMenuRectF.left);
        mGuideMenu.setY(mMenuRectF.top);
        setVisibility(View.VISIBLE);
        // Disables the registered scrollers so drags on the guide don't also scroll the content.
        setScrollEnabled(false);

        sendOnGuideEvent(((View) mSelectable), obtainGuideEvent(GuideEvent.ACTION_GUIDE_STARTED));

        requestFocus();

        invalidate();
    }

    /**
     * On reuse, the guide view is moved back to the origin before start places it again.
     */
    private void inflateChildren() {
        if (mGuideView == null) {
            inflateGuideView(getContext());
        } else {
            Log.d(TAG, "[inflateChildren] guide view loc");
            mGuideView.setX(0);
            mGuideView.setY(0);
        }

        if (mGuideMenu == null) {
            inflateGuideMenu(getContext());
        }
    }

    /**
     * Return values from listeners are ignored.
     */
    protected void sendOnGuideEvent(View view, GuideEvent event) {
        for (OnGuideEventListener l : mOnGuideEventListenerList) {
            l.onGuideEvent(view, event);
        }
    }

    /**
     * Lets a touch that arrives elsewhere drag the guide. It reports the touch-down to listeners
     * and then runs the same path as the translate handle.
     */
    public boolean move(View v, MotionEvent event) {
        if (mSelectable != null
                && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sendOnGuideEvent((View) mSelectable,
                    obtainGuideEvent(GuideEvent.ACTION_TOUCH_DOWN));
        }
        return onTouchTranslate(v, event);
    }

    /**
     * Selects the button that matches the value. A value other than the three gravities leaves all
     * three unselected.
     */
    protected void setAlignment(int a) {
        mAlignment = a;
        mAlignLeftButton.setSelected(mAlignment == Gravity.LEFT);
        mAlignCenterButton.setSelected(mAlignment == Gravity.CENTER);
        mAlignRightButton.setSelected(mAlignment == Gravity.RIGHT);
    }

    /**
     * Needs mSelectable to be set already, because the menu flags come from it.
     */
    protected void setGuideType(int type) {
        mSelectableType = type;
        configGuideMenu(mSelectable.getSelectableMenu());
        configGuideView(mSelectableType);
    }

    /**
     * Bit j of menuFlag shows the button at index 2j+1. For 0b101, child 1 and child 5 are
     * visible, and child 3 is GONE together with child 2 before it. A zero flag hides the whole
     * menu.
     */
    private void configGuideMenu(int menuFlag) {
        if (menuFlag == 0) {
            mGuideMenu.setVisibility(View.INVISIBLE);
            return;
        } else {
            mGuideMenu.setVisibility(View.VISIBLE);
        }

        for (int i = 1, j = 0; i < mGuideMenu.getChildCount() - 1; i += 2, j++) {
            if ((menuFlag & (1 << j)) > 0) {
                mGuideMenu.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                mGuideMenu.getChildAt(i).setVisibility(View.GONE);
                // The child before a hidden button is hidden too, except for the first button at
                // index 1.
                if (i != 1) {
                    mGuideMenu.getChildAt(i - 1).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Resets the rotation cue and the translate view's margins and background first, so a previous
     * guide's state doesn't carry over before the type-specific changes.
     */
    private void configGuideView(int type) {
        mRotationView.setPressed(false);
        mRotationView.setActivated(false);

        int marginValue = (int) getContext().getResources()
                .getDimension(R.dimen.guide_layout_translation_view_margin);
        int padding = DimenUtils.getQViewLayoutPadding(getContext());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTranslationView.getLayoutParams();
        params.setMargins(marginValue, marginValue, marginValue, marginValue);
        mTranslationView.setLayoutParams(params);
        mTranslationView.setBackgroundResource(R.drawable.qmemo_edit_focused);

        // Text falls through to the media cases, hiding both rotation and scaling. It also gets
        // its own margins: negative horizontal ones equal to the padding, and half the vertical
        // margin. Slice allows scaling only; every other type allows both.
        switch (type) {
            case Selectable.TEXT_SELECTABLE:
                params.setMargins(-padding, marginValue / 2, -padding, marginValue / 2);
                mTranslationView.setLayoutParams(params);
                mTranslationView.setBackgroundResource(R.drawable.qmemo_list_movable_tint);
                // falls through
            case Selectable.AUDIO_SELECTABLE:
            case Selectable.VIDEO_SELECTABLE:
            case Selectable.RECORD_SELECTABLE:
            case Selectable.UNSUPPORT_SELECTABLE:
            case Selectable.LONGIMAGE_SELECTABLE:
                mRotationView.setVisibility(View.INVISIBLE);
                mScaleLayout.setVisibility(View.INVISIBLE);
                break;
            case Selectable.SLICE_SELECTABLE:
                mRotationView.setVisibility(View.INVISIBLE);
                mScaleLayout.setVisibility(View.VISIBLE);
                mTranslationView.setBackgroundResource(R.drawable.quick_edit_focused);
                break;
            default:
                mRotationView.setVisibility(View.VISIBLE);
                mScaleLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Does nothing before the guide children exist. In both branches it redraws the lasso path
     * from the current selection.
     */
    public void setVisibilityGuideRect(boolean visibility) {
        if (mScaleLayout == null || mTranslationView == null || mCropshotButton == null) {
            return;
        }
        if (visibility == true) {
            mScaleLayout.setVisibility(View.VISIBLE);
            mTranslationView.setBackgroundResource(R.drawable.quick_edit_focused);
            mCropshotButton.setVisibility(View.VISIBLE);

        } else {
            mTranslationView.setBackground(null);
            mScaleLayout.setVisibility(View.INVISIBLE);
            mCropshotButton.setVisibility(View.GONE);
        }

        if (mLassoDrawView != null && mSelectable != null) {
            mLassoDrawView.setPath(mSelectable.getSelectedPath());
            mLassoDrawView.invalidate();
        }
    }

    public boolean isVisibleScaleLayout() {
        if (mScaleLayout == null) {
            return false;
        }

        return mScaleLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    public boolean isVisibleRotationView() {
        if (mRotationView == null) {
            return false;
        }

        return mRotationView.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Does nothing when no guide is active. Listeners get ENDED before mSelectable is cleared,
     * because obtainGuideEvent reads it.
     */
    public void end() {
        if (mSelectable == null) {
            return;
        }
        setVisibility(View.INVISIBLE);
        if (mSelectable != null) {
            sendOnGuideEvent((View) mSelectable, obtainGuideEvent(GuideEvent.ACTION_GUIDE_ENDED));
        }

        // Removes the parent's layout transition while the view is shown again, so it reappears
        // without a transition; a new default LayoutTransition is installed afterwards.
        ViewGroup parent = (ViewGroup) ((View) mSelectable).getParent();
        parent.setLayoutTransition(null);
        ((View) mSelectable).setVisibility(View.VISIBLE);
        mBitmapView.setImageDrawable(null);
        mSelectableType = Selectable.NONE_SELECTABLE;
        mSelectable = null;
        mLassoDrawView.setPath(null);
        setVisibility(View.INVISIBLE);
        parent.setLayoutTransition(new LayoutTransition());
        setScrollEnabled(true);
    }

    private void setScrollEnabled(boolean enable) {
        for (IScroller scroller : mScrollerList) {
            scroller.setTouchEnable(enable);
        }
    }

    /**
     * Ids with no matching case send ACTION_NONE. The align buttons move the guide and menu before
     * listeners hear about it.
     */
    @Override
    public void onClick(View v) {
        int focusEventType = GuideEvent.ACTION_NONE;
        switch (v.getId()) {
            case R.id.guide_delete:
                focusEventType = GuideEvent.ACTION_DELETE;
                break;
            case R.id.align01:
                focusEventType = GuideEvent.ACTION_ALIGN_LEFT;
                updateAlignment(Gravity.LEFT);
                break;
            case R.id.align02:
                focusEventType = GuideEvent.ACTION_ALIGN_CENTER;
                updateAlignment(Gravity.CENTER);
                break;
            case R.id.align03:
                focusEventType = GuideEvent.ACTION_ALIGN_RIGHT;
                updateAlignment(Gravity.RIGHT);
                break;
            case R.id.cropshot:
                focusEventType = GuideEvent.ACTION_CROPSHOT;
                // The crop action hides the guide view and menu and clears the lasso path, but
                // leaves the guide active.
                cropShotVisibility(View.INVISIBLE);
                break;
        }
        if (mSelectable != null) {
            sendOnGuideEvent((View) mSelectable, obtainGuideEvent(focusEventType));
        }
    }

    /**
     * INVISIBLE clears the lasso path; any other value draws it again from the current selection.
     */
    public void cropShotVisibility(int visibility) {
        if (mGuideView != null) {
            mGuideView.setVisibility(visibility);
        }

        if (mGuideMenu != null) {
            mGuideMenu.setVisibility(visibility);
        }

        if (visibility == View.INVISIBLE) {
            if (mLassoDrawView != null) {
                mLassoDrawView.setPath(null);
            }
        } else {
            if (mLassoDrawView != null && mSelectable != null) {
                mLassoDrawView.setPath(mSelectable.getSelectedPath());
                mLassoDrawView.invalidate();
            }
        }
    }

    private void updateAlignment(int align) {
        setAlignment(align);
        updateGuideRectFs();
        animateXY(mGuideView, mGuideRectF.left, mGuideRectF.top, XY_ANIMATION_DURATION);
        animateXY(mGuideMenu, mMenuRectF.left, mMenuRectF.top, XY_ANIMATION_DURATION);
    }

    /**
     * Removes the margin and rotates the rect about its centre through a Path; its bounds become
     * the bounding box. A 100x50 rect rotated by 90 degrees gives a 50x100 box with the same
     * centre. Then it aligns the guide and lays out the menu.
     */
    protected void updateGuideRectFs() {
        if (mBoundingRectF == null) {
            mBoundingRectF = new RectF(mGuideRectF);
        } else {
            mBoundingRectF.set(mGuideRectF);
        }
        mBoundingRectF.inset(mMargin, mMargin);

        Path path = new Path();
        path.addRect(mBoundingRectF, Path.Direction.CW);
        mMatrix.setRotate(mGuideView.getRotation(), mBoundingRectF.centerX(), mBoundingRectF.centerY());
        path.transform(mMatrix);
        path.computeBounds(mBoundingRectF, true);

        // Outside draw and slice, Gravity.apply places a box of the bounding size in mViewRectF at
        // the alignment and top, and both rects move by the difference. With LEFT, a view left of
        // 40 and a box left of 130 give dx = -90.
        if (mSelectableType != Selectable.DRAW_SELECTABLE && mSelectableType != Selectable.SLICE_SELECTABLE) {
            Rect toRect = new Rect();
            mViewRectF.round(toRect);
            Gravity.apply(mAlignment | Gravity.TOP, (int) mBoundingRectF.width(),
                    (int) mBoundingRectF.height(), toRect, toRect);
            float dx = toRect.left - mBoundingRectF.left;
            float dy = toRect.top - mBoundingRectF.top;

            mGuideRectF.offset(dx, dy);
            mBoundingRectF.offset(dx, dy);
        }

        // A MeasureSpec of 0 is UNSPECIFIED, so the menu reports its natural size.
        mGuideMenu.measure(0, 0);
        if (mMenuRectF == null) {
            mMenuRectF = new RectF(0, 0, mGuideMenu.getMeasuredWidth(),
                    mGuideMenu.getMeasuredHeight());
        } else {
            mMenuRectF.set(0, 0, mGuideMenu.getMeasuredWidth(), mGuideMenu.getMeasuredHeight());
        }

        setMenuRectOffset();
        adjustMenuRect();
    }

    /**
     * Centres the menu over the bounding box with its bottom 30 px above the box. For a box
     * centred at x 500 with top 300, a 200x80 menu lands at (400, 190, 600, 270).
     */
    protected void setMenuRectOffset() {
        mMenuRectF.offset(mBoundingRectF.centerX() - mMenuRectF.centerX(), mBoundingRectF.top
                - mMenuRectF.bottom - 30);
    }

    /**
     * Keeps the menu inside this layout's visible area, divided by the zoom. It clamps
     * horizontally. If the menu sticks out above, it moves to 30 px below the bounding box
     * instead; the second pass then pins whatever still sticks out.
     */
    protected void adjustMenuRect() {
        Rect bound = new Rect();
        getLocalVisibleRect(bound);
        bound.scale(1 / mScale);

        float dx = 0, dy = 0;

        if (mMenuRectF.left < bound.left) {
            dx = bound.left - mMenuRectF.left;
        } else if (mMenuRectF.right > bound.right) {
            dx = bound.right - mMenuRectF.right;
        }

        if (mMenuRectF.top < bound.top) {
            // Moves the menu's top to the box's bottom plus 30 px. For a box bottom of 400, the
            // menu top becomes 430.
            dy = (mBoundingRectF.bottom - mMenuRectF.top) + 30;
        } else if (mMenuRectF.bottom > bound.bottom) {
            dy = bound.bottom - mMenuRectF.bottom;
        }

        mMenuRectF.offset(dx, dy);

        if (mMenuRectF.top < bound.top) {
            mMenuRectF.offset(0, bound.top - mMenuRectF.top);
        } else if (mMenuRectF.bottom > bound.bottom) {
            float h = mMenuRectF.height();
            mMenuRectF.top = bound.top;
            mMenuRectF.bottom = mMenuRectF.top + h;
        }
    }

    /**
     * Cancels any running animation first, so an older target can't override the new one.
     */
    protected static void animateXY(View v, float x, float y, int duration) {
        v.animate().cancel();
        if (duration > 0) {
            v.animate().setDuration(duration).x(x).y(y);
        } else {
            v.setX(x);
            v.setY(y);
        }
    }

    protected static void animateAlpha(View v, float alpha, int duration) {
        v.animate().cancel();
        if (duration > 0) {
            v.animate().setDuration(duration).alpha(alpha);
        } else {
            v.setAlpha(alpha);
        }
    }

    /**
     * Must be set before any translate gesture, because onTouchTranslate reads the scroll view on
     * every event.
     */
    public void setQVerticalScrollView(ScrollView scrollView) {
        mVScrollView = scrollView;
    }

    /**
     * mPX and mPY are the fixed scale pivot opposite the touched handle. mCX and mCY are -1, 0 or
     * 1 to give the sign of the handle's side. mOX and mOY are the frame centre at scale start;
     * mRX and mRY are the rotation centre.
     */
    protected float mPX, mPY, mCX, mCY, mOX, mOY, mRX, mRY;
    /**
     * Raw position and signed pivot distance from the previous scale event, the basis for
     * incremental scale factors.
     */
    private float mPrevX, mPrevY, mPrevScaleDx, mPrevScaleDy;

    /**
     * Reports every touch-down to listeners, which needs an active guide. It then routes by view
     * id: the rotation cue only marks itself pressed and returns false; the translate view rotates
     * while the cue is pressed or activated and moves otherwise; every other view is a scale
     * handle.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sendOnGuideEvent((View) mSelectable,
                    obtainGuideEvent(GuideEvent.ACTION_TOUCH_DOWN));
        }
        switch (v.getId()) {
            case R.id.rotate_cue_view:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRotationView.setPressed(true);
                }
                break;
            case R.id.translate_view:
                if (mRotationView.isPressed() || mRotationView.isActivated()) {
                    return onTouchRotate(v, event);
                } else {
                    return onTouchTranslate(v, event);
                }
            default:
                // While the rotation cue is visible and pressed, scale handles ignore touches so
                // the two gestures don't mix.
                if (isVisibleRotationView() && mRotationView.isPressed()) {
                    return false;
                } else {
                    return onTouchScale(v, event);
                }
        }

        return false;
    }

    /**
     * Uses raw screen coordinates, so moving the guide doesn't change the deltas. The scroll
     * view's change since the previous event is added to dy, so the frame follows content that
     * auto-scrolls under the finger.
     */
    protected boolean onTouchTranslate(View v, MotionEvent event) {
        float cx = event.getRawX();
        float cy = event.getRawY();
        float dx, dy;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mGuideView.animate().cancel();
                // Fades the menu out for the drag; it is moved on release and faded back in.
                animateAlpha(mGuideMenu, 0f, APHA_ANIMATION_DURATION);

                mScrollY = mVScrollView.getScrollY();
                int[] location = new int[2];
                mVScrollView.getLocationOnScreen(location);

                mScrollTopThresh = location[1] + SCROLL_THRESHOLD_SIZE;
                mScrollBottomThresh = location[1] + mVScrollView.getMeasuredHeight()
                        - SCROLL_THRESHOLD_SIZE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (cy > mScrollBottomThresh) {
                    float distance = cy - mScrollBottomThresh;
                    int scrollRate = (int) (MAX_SCROLL_SPEED * distance / SCROLL_THRESHOLD_SIZE);
                    mVScrollView.smoothScrollBy(0, scrollRate);
                } else if (cy < mScrollTopThresh) {
                    // Here the distance is negative, so the scroll rate is negative and the
                    // content scrolls up.
                    float distance = cy - mScrollTopThresh;
                    int scrollRate = (int) (MAX_SCROLL_SPEED * distance / SCROLL_THRESHOLD_SIZE);
                    mVScrollView.smoothScrollBy(0, scrollRate);
                }
                dx = cx - mX;
                // Text guides move only vertically.
                if (mSelectableType == Selectable.TEXT_SELECTABLE) {
                    dx = 0;
                }
                dy = cy - mY + mVScrollView.getScrollY() - mScrollY;
                // Under zoom, the finger delta is divided by the scale, but the scroll change is
                // not, because it is already in content units.
                if (mScale != 1.0f && mScale > 0.0f) {
                    dx = dx / mScale;
                    dy = (cy - mY) / mScale + mVScrollView.getScrollY() - mScrollY;
                }
                mGuideView.setX(mGuideView.getX() + dx);
                mGuideView.setY(mGuideView.getY() + dy);
                // Only draw guides keep mGuideRectF in step during the drag. For other types,
                // updateGuideRectFs on release realigns the box to mViewRectF.
                if (mSelectableType == Selectable.DRAW_SELECTABLE) {
                    mGuideRectF.offset(dx, dy);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Sent before the realignment, so obtainGuideEvent still sees how far the view
                // moved from mGuideRectF.
                if (mSelectable != null) {
                    sendOnGuideEvent((View) (mSelectable),
                            obtainGuideEvent(GuideEvent.ACTION_TRANSLATE));
                }
                updateGuideRectFs();
                animateXY(mGuideView, mGuideRectF.left, mGuideRectF.top, XY_ANIMATION_DURATION);
                animateXY(mGuideMenu, mMenuRectF.left, mMenuRectF.top, 0);
                animateAlpha(mGuideMenu, 1f, APHA_ANIMATION_DURATION);
                break;
        }

        mX = cx;
        mY = cy;
        mScrollY = mVScrollView.getScrollY();

        invalidate();
        return true;
    }

    /**
     * Returns the clockwise angle from straight up, in (0, 2π], when called with an
     * upward-positive y. Right gives π/2, down gives π, left gives 3π/2, and straight up gives 2π,
     * because -0.0 < 0 is false.
     */
    private double getRads(float x, float y) {
        double rads = -Math.atan2(x, y);
        if (rads < 0) {
            rads = Math.abs(rads);
        } else {
            rads = 2 * Math.PI - rads;
        }
        return rads;
    }

    /**
     * Works with the touch position relative to the guide's pivot. Because the event coordinates
     * are local to the rotated guide, the current angle minus the touch-down angle is the rotation
     * still to apply, so mRotation is not advanced after each step.
     */
    protected boolean onTouchRotate(View v, MotionEvent event) {
        float cx = event.getX();
        float cy = event.getY();

        int RotateViewRadius = 10;
        cx = cx - mGuideView.getPivotX();
        cy = cy - mGuideView.getPivotY();
        boolean isVelocityVar = isVelocityForRotation(event);
        float radians = (float) Math.toDegrees(getRads(cx, -cy));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Moves the pivot back to the frame's centre, so scaling cannot leave the rotation
                // centre off-centre.
                mRX = mGuideRectF.centerX();
                mRY = mGuideRectF.centerY();
                mGuideView.setPivotX(mRX - mGuideRectF.left);
                mGuideView.setPivotY(mRY - mGuideRectF.top);
                mRotation = radians;

                if (mRotationView.isActivated()) {
                    animateAlpha(mGuideMenu, 0f, APHA_ANIMATION_DURATION);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                double mag = Math.sqrt(cx * cx + cy * cy);

                float r = mRotationView.getHeight() / 2f + RotateViewRadius;
                // Within half the rotation cue's height plus 10 px of the pivot, angles jump
                // sharply, so only the reference angle is updated there.
                if (mag < r) {
                    mRotation = radians;
                    break;
                } else if (isVelocityVar) {
                    radians = getMagneticRotation(mGuideView.getRotation() + radians - mRotation);
                    mGuideView.setRotation(radians);
                    if (!mRotationView.isActivated()) {
                        animateAlpha(mGuideMenu, 0f, APHA_ANIMATION_DURATION);
                    }
                    mRotationView.setActivated(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Flips activated: a gesture that rotated ends with it cleared, and one that
                // didn't ends with it set. In that case the next touch on the translate view also
                // rotates.
                mRotationView.setActivated(!mRotationView.isActivated());
                mRotationView.setPressed(false);
                updateGuideRectFs();
                animateXY(mGuideView, mGuideRectF.left, mGuideRectF.top, XY_ANIMATION_DURATION);
                animateXY(mGuideMenu, mMenuRectF.left, mMenuRectF.top, 0);
                animateAlpha(mGuideMenu, 1f, APHA_ANIMATION_DURATION);

                if (mSelectable != null) {
                    sendOnGuideEvent((View) (mSelectable),
                            obtainGuideEvent(GuideEvent.ACTION_ROTATE));
                }
                break;
        }
        invalidate();
        return true;
    }

    // At a right angle the rotation only moves on with a fast enough drag.
    private boolean isVelocityForRotation(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        boolean isVelocityVar = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is cleared on down and recycled on up or cancel, so each gesture
                // measures its own velocity.
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the same as the fling threshold.
                mVelocityTracker.computeCurrentVelocity(1000);
                if (Math.abs(mVelocityTracker.getXVelocity(id)) > mFlingVelocity
                        || Math.abs(mVelocityTracker.getYVelocity(id)) > mFlingVelocity) {
                    isVelocityVar = true;
                } else {
                    isVelocityVar = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = null;
                break;
        }

        // Maps the rotation into 0 to 360 after truncating to an int, so 90.4 counts as 90. For
        // -30, abs 30 % 360 = 30 becomes 330; -360 becomes 360, which is why 360 is also in the
        // check.
        int degree = (int) Math.abs(mGuideView.getRotation()) % ROTATE_360;

        if (mGuideView.getRotation() < 0) {
            degree = ROTATE_360 - degree;
        }

        if (!(degree == ROTATE_360 || degree == ROTATE_0 || degree == ROTATE_90
                || degree == ROTATE_180 || degree == ROTATE_270)) {
            isVelocityVar = true;
        }

        return isVelocityVar;
    }

    /**
     * Normalises into 0 to 360, snaps within MAGNET_RANGE, and shifts the original value by the
     * same amount, so whole turns are kept. For 452, r is 92 and the target 90, giving 450. For
     * -268, r is 92, giving -270.
     */
    private static float getMagneticRotation(float rotation) {
        float r = Math.abs(rotation) % ROTATE_360;
        if (rotation < 0) {
            r = ROTATE_360 - r;
        }

        float target = r;

        if (r >= ROTATE_360 - MAGNET_RANGE || r <= MAGNET_RANGE) {
            target = ROTATE_0;
        } else if (r >= ROTATE_90 - MAGNET_RANGE && r <= ROTATE_90 + MAGNET_RANGE) {
            target = ROTATE_90;
        } else if (r >= ROTATE_180 - MAGNET_RANGE && r <= ROTATE_180 + MAGNET_RANGE) {
            target = ROTATE_180;
        } else if (r >= ROTATE_270 - MAGNET_RANGE && r <= ROTATE_270 + MAGNET_RANGE) {
            target = ROTATE_270;
        }

        rotation -= r - target;

        return rotation;
    }

    public void setBoundaryListener(BoundaryListener boundaryListener) {
        Logd.d(TAG, "[setBoundaryListener] listener : " + boundaryListener);
        mBoundaryListener = boundaryListener;
    }

    /**
     * The touch point in layout coordinates is the handle-local point plus the handle's offset
     * plus the frame's origin. dx and dy are the distances from the pivot, signed so that growing
     * the frame is positive.
     */
    protected boolean onTouchScale(View v, MotionEvent event) {
        float x = event.getX() + v.getLeft() + mGuideRectF.left;
        float y = event.getY() + v.getTop() + mGuideRectF.top;
        float cx, cy, dx, dy;

        cx = x - mPX;
        cy = y - mPY;

        dx = cx * mCX;
        dy = cy * mCY;

        float rawX = event.getRawX();
        float rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pivot and signs change here, so the distances are recomputed to seed
                // mPrevScaleDx and mPrevScaleDy for the first move.
                updateScalePivotXY(v);

                x = event.getX() + v.getLeft() + mGuideRectF.left;
                y = event.getY() + v.getTop() + mGuideRectF.top;
                cx = x - mPX;
                cy = y - mPY;
                dx = cx * mCX;
                dy = cy * mCY;

                mOX = mGuideRectF.centerX();
                mOY = mGuideRectF.centerY();

                animateAlpha(mGuideMenu, 0f, APHA_ANIMATION_DURATION);
                break;
            case MotionEvent.ACTION_MOVE:
                // The scale factor is the current pivot distance over the previous one. Pivot 500,
                // left handle (mCX -1) moving from x 300 to 250: dx 250 over 200 gives 1.25, and
                // the left edge goes from 300 to 250.
                float sx = dx / mPrevScaleDx;
                float sy = dy / mPrevScaleDy;
                // Edge-midpoint handles have a zero sign on one axis, which stays unscaled.
                if (Float.compare(mCX, 0f) == 0) {
                    sx = 1;
                }

                if (Float.compare(mCY, 0f) == 0) {
                    sy = 1;
                }

                mMatrix.setScale(sx, sy, mPX, mPY);
                mMatrix.mapRect(mGuideRectF);

                // Clamped edges replace the scaled ones; edges left as NOT_SET keep the scaled
                // value.
                if (mBlockBoundary == true) {
                    RectF boundingBox = checkImageBoundary(rawX, rawY, mPrevX, mPrevY);
                    if (Float.compare(boundingBox.left, NOT_SET) != 0) {
                        mGuideRectF.left = boundingBox.left;
                    }
                    if (Float.compare(boundingBox.top, NOT_SET) != 0) {
                        mGuideRectF.top = boundingBox.top;
                    }
                    if (Float.compare(boundingBox.right, NOT_SET) != 0) {
                        mGuideRectF.right = boundingBox.right;
                    }
                    if (Float.compare(boundingBox.bottom, NOT_SET) != 0) {
                        mGuideRectF.bottom = boundingBox.bottom;
                    }
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGuideView
                        .getLayoutParams();
                params.width = (int) mGuideRectF.width();
                params.height = (int) mGuideRectF.height();
                mGuideView.setLayoutParams(params);

                mGuideView.setX(mGuideRectF.left);
                mGuideView.setY(mGuideRectF.top);

                mGuideView.setPivotX(mGuideRectF.centerX() - mGuideRectF.left);
                mGuideView.setPivotY(mGuideRectF.centerY() - mGuideRectF.top);

                // mGuideRectF stays unrotated. The view is shifted by the offset between the new
                // centre and that centre rotated about the touch-down centre by the guide's
                // rotation; at rotation 0 the shift is zero.
                mMatrix.setRotate(mGuideView.getRotation(), mOX, mOY);
                float[] point = new float[] {
                        mGuideRectF.centerX(), mGuideRectF.centerY()
                };
                mMatrix.mapPoints(point);

                mGuideView.setX(mGuideView.getX() + point[0] - mGuideRectF.centerX());
                mGuideView.setY(mGuideView.getY() + point[1] - mGuideRectF.centerY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                updateGuideRectFs();
                animateXY(mGuideView, mGuideRectF.left, mGuideRectF.top, XY_ANIMATION_DURATION);
                animateXY(mGuideMenu, mMenuRectF.left, mMenuRectF.top, 0);

                animateAlpha(mGuideMenu, 1f, APHA_ANIMATION_DURATION);
                // Redraws the lasso 100 ms later, on the current thread's looper, after the frame
                // has settled.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        mLassoDrawView.invalidate();
                    }
                }.sendEmptyMessageDelayed(0, 100);
                if (mSelectable != null) {
                    sendOnGuideEvent((View) (mSelectable),
                            obtainGuideEvent(GuideEvent.ACTION_SCALE));
                }
                break;
        }

        // Stored after every action, including down, so the first move compares against the
        // touch-down.
        mPrevX = rawX;
        mPrevY = rawY;

        mPrevScaleDx = dx;
        mPrevScaleDy = dy;

        invalidate();
        return true;
    }

    /**
     * The pivot is the corner or edge midpoint opposite the handle. Each sign is -1 when the pivot
     * is past the centre, 1 when before it, and 0 when on it. For scale_left_top both are -1; for
     * scale_center_top the x sign is 0. An unknown id keeps the previous pivot.
     */
    private void updateScalePivotXY(View v) {
        switch (v.getId()) {
            case R.id.scale_left_top:
                mPX = mGuideRectF.right;
                mPY = mGuideRectF.bottom;
                break;
            case R.id.scale_center_top:
                mPX = mGuideRectF.centerX();
                mPY = mGuideRectF.bottom;
                break;
            case R.id.scale_right_top:
                mPX = mGuideRectF.left;
                mPY = mGuideRectF.bottom;
                break;
            case R.id.scale_left_center:
                mPX = mGuideRectF.right;
                mPY = mGuideRectF.centerY();
                break;
            case R.id.scale_right_center:
                mPX = mGuideRectF.left;
                mPY = mGuideRectF.centerY();
                break;
            case R.id.scale_left_bottom:
                mPX = mGuideRectF.right;
                mPY = mGuideRectF.top;
                break;
            case R.id.scale_center_bottom:
                mPX = mGuideRectF.centerX();
                mPY = mGuideRectF.top;
                break;
            case R.id.scale_right_bottom:
                mPX = mGuideRectF.left;
                mPY = mGuideRectF.top;
                break;
        }

        if (mPX > mGuideRectF.centerX()) {
            mCX = -1;
        } else if (mPX < mGuideRectF.centerX()) {
            mCX = 1;
        } else {
            mCX = 0;
        }

        if (mPY > mGuideRectF.centerY()) {
            mCY = -1;
        } else if (mPY < mGuideRectF.centerY()) {
            mCY = 1;
        } else {
            mCY = 0;
        }
    }

    /**
     * Only touches that no handle or the menu consumed get here, and they close the guide.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        end();
        return true;
    }

    /**
     * Uses contains, so adding a listener that is already registered has no effect.
     */
    public void addOnGuideEventListener(OnGuideEventListener l) {
        if (!mOnGuideEventListenerList.contains(l)) {
            mOnGuideEventListenerList.add(l);
        }
    }

    /**
     * Adds to the list rather than replacing earlier listeners.
     */
    public void setOnGuideEventListener(OnGuideEventListener l) {
        addOnGuideEventListener(l);
    }

    /**
     * Needs an active guide. It removes the margin, moves the rects into the selected view's own
     * coordinates, and derives translation, per-axis scale, rotation and alignment. Scale is the
     * inner width over the selectable width: 300 over 200 gives 1.5. The float division gives
     * infinity or NaN for a zero size instead of throwing.
     */
    protected GuideEvent obtainGuideEvent(int action) {
        GuideEvent event = new GuideEvent();
        event.mSelectableType = mSelectableType;
        event.mAction = action;
        RectF selectableRectF = new RectF(mSelectable.getSelectableRectF());
        RectF guideRectF = new RectF(mGuideRectF);
        RectF boundingRectF = new RectF(mBoundingRectF);
        guideRectF.inset(mMargin, mMargin);
        guideRectF.offset(-((View) mSelectable).getLeft(), -((View) mSelectable).getTop());
        boundingRectF.offset(-((View) mSelectable).getLeft(), -((View) mSelectable).getTop());
        switch (action) {
            // A drag moves only the guide view, so its offset from mGuideRectF is added to get the
            // position where the drag ended.
            case GuideEvent.ACTION_TRANSLATE:
                float tx = mGuideView.getX() - mGuideRectF.left;
                float ty = mGuideView.getY() - mGuideRectF.top;
                guideRectF.offset(tx, ty);
                boundingRectF.offset(tx, ty);
                Log.e("", "ACTION_TRANSLATE");
                break;
        }

        event.mGuideRectF = guideRectF;
        event.mBoundingRectF = boundingRectF;
        event.mTranslationX = guideRectF.left - selectableRectF.left;
        event.mTranslationY = guideRectF.top - selectableRectF.top;
        event.mRotation = mGuideView.getRotation();
        event.mScaleX = guideRectF.width() / selectableRectF.width();
        event.mScaleY = guideRectF.height() / selectableRectF.height();
        event.mAlignment = mAlignment;

        // Maps the selectable rect onto the guide rect, filling each axis separately, then rotates
        // about the guide's centre.
        Matrix matrix = new Matrix();
        matrix.setRectToRect(selectableRectF, guideRectF, Matrix.ScaleToFit.FILL);
        matrix.postRotate(event.mRotation, guideRectF.centerX(), guideRectF.centerY());
        event.mMatrix = matrix;

        return event;
    }

    public View getSelectedView() {
        return (View) mSelectable;
    }

    /**
     * Stops D-pad focus at the ends of the menu: left at the delete button, right at right-align,
     * and right at delete when left-align is GONE.
     */
    public boolean isFocusMovable(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mDeleteButton.hasFocus()) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mAlignRightButton.hasFocus()) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && mDeleteButton.hasFocus()
                && mAlignLeftButton.getVisibility() == View.GONE) {
            return false;
        }

        return true;
    }

    public void setScaleValue(float scale) {
        mScale = scale;
    }

    /**
     * Scrollers are not checked for duplicates; setScrollEnabled toggles each entry in turn.
     */
    public void addScroller(IScroller scrollListener) {
        mScrollerList.add(scrollListener);
    }

    /**
     * Only the scroller list is cleared; listeners and the guide state stay as they are.
     */
    public void dispose() {
        mScrollerList.clear();
    }

    /**
     * Returns the live field, which is null until updateGuideRectFs first runs.
     */
    public RectF getBoundingRectF() {
        return mBoundingRectF;
    }

    public void setCaptureWrapperGlobalRect(Rect rect) {
        mCaptureWrapperGlobalRect.set(rect);
    }

    public void useBlockBoundary(boolean flag) {
        mBlockBoundary = flag;
    }

    /**
     * Keeps the array itself, so later changes the caller makes to it show up in
     * checkImageBoundary.
     */
    public void setOffset(int[] offset) {
        mOffset = offset;
    }

    public interface OnGuideEventListener {
        public boolean onGuideEvent(View v, GuideEvent event);
    }

    public interface BoundaryListener {
        public View getBoundaryView();
    }

    /**
     * Projects the guide's screen edges after moving by the finger delta (cx - px, cy - py) and
     * compares them with limits from the boundary view's screen position and visible size, grown
     * by the margin. Each edge that crosses a limit gets that limit minus mOffset; the others stay
     * -1. Needs mOffset and mBoundaryListener.
     */
    protected RectF checkImageBoundary(float cx, float cy, float px, float py) {
        RectF changeBox = new RectF();
        changeBox.left = -1;
        changeBox.top = -1;
        changeBox.right = -1;
        changeBox.bottom = -1;

        float dx = cx - px;
        float dy = cy - py;

        int[] mGuideViewloc = new int[2];
        mGuideView.getLocationOnScreen(mGuideViewloc);
        int[] canvasScreenLocation = new int[2];

        View targetView = mBoundaryListener.getBoundaryView();
        targetView.getLocationOnScreen(canvasScreenLocation);
        Rect boundRect = new Rect();
        targetView.getLocalVisibleRect(boundRect);
        int mCanvasWidth = boundRect.right;
        int mCanvasHeight = boundRect.bottom;
        int mGuideWidth = mGuideView.getWidth();
        int mGuideHeight = mGuideView.getHeight();

        // With the boundary view at screen x 100, width 600 and a 20 px margin, minLeft is 80 and
        // maxRight is 720. A guide moving to screen left 70 then gets left = 80 - mOffset[0].
        float minLeft = canvasScreenLocation[0] - mMargin;
        float maxTop = -mMargin;
        float mLeft = mGuideViewloc[0] + dx;
        float maxRight = canvasScreenLocation[0] + mCanvasWidth + mMargin;
        float maxBottom = -mMargin;
        float mTop = canvasScreenLocation[1] - mMargin;
        float mRight = mGuideViewloc[0] + mGuideWidth + dx;
        float mBottom = canvasScreenLocation[1] + mCanvasHeight + mMargin;
        float mIndicatorTop = mGuideViewloc[1] + dy;
        float mCanvasLeft = mGuideViewloc[1] + mGuideHeight + dy;

        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        int navigationMode = DeviceInfoUtils.getNavigationMode(getContext());
        int orientation = getContext().getResources().getConfiguration().orientation;
        // On the display with id 4, while the orientation is unchanged since start, the status bar
        // height is taken as zero.
        if (getContext().getDisplay().getDisplayId() == 4
                && mStartOrientation == orientation) {
            mStatusBarHeight = 0;
        } else {
            mStatusBarHeight = DeviceInfoUtils.getIndicatorSize(getContext());
        }

        // The display rotation chooses which extra limits apply: rotation 0 raises the top limit
        // by the status bar height, while 90 and, in navigation mode 0, 270 give the first left
        // check a limit of the status bar or navigation bar height.
        if (rotation == Surface.ROTATION_0) {
            maxTop = -mMargin + mStatusBarHeight;
        }
        if (rotation == Surface.ROTATION_90) {
            maxBottom = -mMargin + mStatusBarHeight;
        }
        if (navigationMode == 0) {
            if (rotation == Surface.ROTATION_270) {
                maxBottom = -mMargin + mNaviHeight;
            }
        }
        if (mLeft < maxBottom) {
            changeBox.left = maxBottom - mOffset[0];
            Logd.d(TAG, "[checkImageBoundary][out of bound] left. set to : " + changeBox.left);
        }

        if (mIndicatorTop < maxTop) {
            changeBox.top = maxTop - mOffset[1];
            Logd.d(TAG, "[checkImageBoundary][out of bound] top. set to : " + changeBox.top);
        }

        // Runs after the first left and top checks, so where both limits are crossed, minLeft and
        // mTop decide the result.
        if (mLeft < minLeft) {
            changeBox.left = minLeft - mOffset[0];
            Logd.d(TAG, "[checkImageBoundary] left. set to : " + changeBox.left);
        }

        if (mRight > maxRight) {
            changeBox.right = maxRight - mOffset[0];
            Logd.d(TAG, "[checkImageBoundary] right. set to : " + changeBox.right);
        }

        if (mIndicatorTop < mTop) {
            changeBox.top = mTop - mOffset[1];
            Logd.d(TAG, "[checkImageBoundary] top. set to : " + changeBox.top);
        }

        if (mCanvasLeft > mBottom) {
            changeBox.bottom = mBottom - mOffset[1];
            Logd.d(TAG, "[checkImageBoundary] bottom. set to : " + changeBox.bottom);
        }
        return changeBox;
    }
}
