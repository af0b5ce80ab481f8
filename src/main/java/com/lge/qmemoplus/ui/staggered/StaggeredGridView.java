/*
 * A RecyclerView subclass that works out equal column widths from its measured width and an item
 * margin, keeps separate portrait and landscape column counts, and lets a D-pad or keyboard move a
 * drawn focus highlight across items. The column count is the span count of the layout manager,
 * which setLayoutManager casts to MemoListLayoutManager. changeColumnCount clamps a requested
 * count, and the new width and count go to OnColumnChangeListener. Focus lives in
 * mFocusedPosition, mFocusedLastPosition and mFocusedChild; the key handlers update them and
 * scroll through startFlingRunnable, and draw() paints a tinted nine-patch over mFocusedChildRect.
 * Clicks, long presses and child-move resets go to OnChildChangeListener.
 */
package com.lge.qmemoplus.ui.staggered;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static android.content.res.Configuration.ORIENTATION_UNDEFINED;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class StaggeredGridView extends RecyclerView {
    private static final String TAG = StaggeredGridView.class.getSimpleName();

    /**
     * Upper clamp for changeColumnCount; onSizeChanged picks the portrait or landscape maximum
     * whenever the orientation changes.
     */
    private static final int DEFAULT_COLUMNS_PORTRAIT_MAX = 3;
    private static final int DEFAULT_COLUMNS_LANDSCAPE_MAX = 4;

    /**
     * Used when the styled attributes give no value, and by getColumnCount when there is no layout
     * manager.
     */
    public static final int DEFAULT_COLUMNS_PORTRAIT = 2;
    public static final int DEFAULT_COLUMNS_LANDSCAPE = 3;

    public static final String PREFERENCE_MAIN_COLUMN_COUNT = "MAIN_COLUMN_COUNT";

    private MemoListLayoutManager mLayoutManager;

    /**
     * Bounds that changeColumnCount clamps a requested count into; the maximum starts at the
     * portrait value until an orientation change is seen.
     */
    private int mMinColumnCount = 1;
    private int mMaxColumnCount = DEFAULT_COLUMNS_PORTRAIT_MAX;

    private int mColumnCountPortrait = DEFAULT_COLUMNS_PORTRAIT;
    private int mColumnCountLandscape = DEFAULT_COLUMNS_LANDSCAPE;

    /**
     * Last width computed for a column; onMeasure compares against it so the listener only hears
     * about real width changes.
     */
    private int mColumnWidth;

    private OnColumnChangeListener mColumnChangeListener;

    /**
     * Both start at 0, which is Configuration.ORIENTATION_UNDEFINED; setOrientation sets the new
     * value and onSizeChanged copies it into the old one once it has acted on the change.
     */
    private int mOldOrientation;
    private int mNewOrientation;

    private int mItemMargin;

    private OnChildChangeListener mChildChangeListener;
    /**
     * Read as the starting focus position by onKeyUp and setViewStatus when no item holds focus.
     */
    protected int mFirstPosition;
    /**
     * -1 means no item is focused; mFocusedLastPosition keeps the previous position so focus can
     * be restored later.
     */
    protected int mFocusedPosition = -1;
    protected int mFocusedLastPosition = -1;
    protected View mFocusedChild;
    private int mViewStatus;
    /**
     * Set by setViewStatus so the next draw shows the highlight even without view focus; draw
     * clears it after painting once.
     */
    private boolean mIsChangeViewStatus;
    boolean mIsScrollEnabled = true;

    protected Rect mFocusedChildRect;

    /**
     * Receives a message 100 ms after a full-page scroll, once the target item should be laid out;
     * msg.what carries the key code that picks the scroll direction.
     */
    private Handler mFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mFocusedChild = getChildAtPosition(mFocusedPosition);

            if (mFocusedChild != null) {
                mFocusedChild.requestAccessibilityFocus();
                setFocusedChildRect();

                if (msg.what == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // Positive when the child's bottom lies below the visible bottom, e.g. child
                    // bottom 1200, scrollY 0, getBottom() 1000 gives a 200 px scroll down.
                    int bottomDiff = mFocusedChildRect.bottom - (getScrollY() + getBottom());
                    if (bottomDiff > 0) {
                        startFlingRunnable(bottomDiff, 0);
                    }
                } else {
                    // Positive when the child's top lies above the current scroll offset, so the
                    // list scrolls up by exactly that gap.
                    int topDiff = getScrollY() - mFocusedChildRect.top;
                    if (topDiff > 0) {
                        startFlingRunnable(-topDiff, 0);
                    }
                }
                playSoundEffect(SoundEffectConstants.CLICK);
            }
            // Runs even when no child was found, so a stale highlight is redrawn or cleared.
            invalidate();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            // Attribute indices 1, 0 and 6 feed the portrait count, the landscape count and the
            // item margin.
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.StaggeredGridView, defStyleAttr, 0);

            mColumnCountPortrait =
                    a.getInteger(1,
                            DEFAULT_COLUMNS_PORTRAIT);

            mColumnCountLandscape =
                    a.getInteger(0,
                            DEFAULT_COLUMNS_LANDSCAPE);

            mItemMargin =
                    a.getDimensionPixelSize(6, 0);

            a.recycle();

            // Half the item margin on every side, rounded, e.g. a margin of 15 gives
            // Math.round(7.5f) = 8 px of padding.
            int padding = Math.round((float) mItemMargin / 2);
            setPadding(padding, padding, padding, padding);
        }

        Log.d(TAG, "StaggeredGridView: " + mItemMargin);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Throws ClassCastException for any layout manager that is not a MemoListLayoutManager.
        mLayoutManager = (MemoListLayoutManager) layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Cancels any in-progress child move before the layout is measured again.
        resetChildMove(false);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes directly, so the grid fills its spec whatever size super.onMeasure
        // chose.
        setMeasuredDimension(widthSize, heightSize);

        int columnCount = getColumnCount();

        // A fallback count is only needed when the layout manager has no span count yet; the
        // orientation decides, or the aspect ratio when the orientation is still undefined.
        if (columnCount <= 0) {
            if (mNewOrientation == ORIENTATION_UNDEFINED ||
                    mNewOrientation != mOldOrientation) {

                boolean isLandscape;
                if (mNewOrientation == ORIENTATION_UNDEFINED) {
                    isLandscape = getMeasuredWidth() > getMeasuredHeight();
                } else {
                    isLandscape = mNewOrientation == ORIENTATION_LANDSCAPE;
                }

                if (columnCount <= 0) {
                    columnCount = isLandscape ? mColumnCountLandscape : mColumnCountPortrait;
                }
            }
        }


        int oldColumnWidth = mColumnWidth;
        // Example: width 1080, margin 16, 3 columns gives (1080 - 16*4) / 3 = 338 with integer
        // division.
        mColumnWidth = calculateColumnWidth(getMeasuredWidth());

        // onColumnChange
        if (mColumnWidth != oldColumnWidth && mColumnChangeListener != null) {
            // Passes the measured height as the third argument and false for immediate animation.
            mColumnChangeListener.onColumnChange(mColumnWidth, columnCount, getMeasuredHeight(),
                    false);
        }
    }

    public void resetToTop() {
        scrollToPosition(0);
        // Clearing the last position lets changeFocusToFirstItem focus the first item again on the
        // next draw.
        mFocusedLastPosition = -1;
    }

    /**
     * Leaves columnCount + 1 margins, one before each column and one after the last, and divides
     * the rest evenly.
     */
    public int calculateColumnWidth(int parentWidth) {
        int columnCount = getColumnCount();
        return (parentWidth - mItemMargin * (columnCount + 1)) / columnCount;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        resetChildMove(false);

        super.onSizeChanged(w, h, oldw, oldh);
        int columnCount = getColumnCount();
        // Runs once per orientation change: loads the saved count and maximum for the new
        // orientation, then records the orientation as handled.
        if (mNewOrientation != mOldOrientation) {
            columnCount = mColumnCountPortrait;
            mMaxColumnCount = DEFAULT_COLUMNS_PORTRAIT_MAX;
            if (mNewOrientation == ORIENTATION_LANDSCAPE) {
                columnCount = mColumnCountLandscape;
                mMaxColumnCount = DEFAULT_COLUMNS_LANDSCAPE_MAX;
            }
            mOldOrientation = mNewOrientation;
        }


        // The span count is only written when the layout manager has none; an existing span count
        // is left as it is.
        if (mLayoutManager != null && mLayoutManager.getSpanCount() <= 0) {
            mLayoutManager.setSpanCount(columnCount);
        }
        requestLayout();
    }

    public int getColumnCount() {
        if (mLayoutManager == null) {
            return getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT ?
                    DEFAULT_COLUMNS_PORTRAIT : DEFAULT_COLUMNS_LANDSCAPE;
        }
        return mLayoutManager.getSpanCount();
    }

    /**
     * Anything other than landscape maps to portrait, so after a call mNewOrientation is never
     * undefined.
     */
    public void setOrientation(int orientation) {
        mNewOrientation = orientation == ORIENTATION_LANDSCAPE ? ORIENTATION_LANDSCAPE
                : ORIENTATION_PORTRAIT;
    }

    public void resetChildMove(boolean isForce) {
        if (mChildChangeListener != null) {
            mChildChangeListener.resetChildMove(isForce);
        }
    }

    public void changeColumnCount(int columnCount, boolean needImmediateAnimation, boolean force) {

        resetChildMove(false);

        // Clamps into [mMinColumnCount, mMaxColumnCount], e.g. with a maximum of 3 a request of 5
        // becomes 3 and a request of 0 becomes 1.
        columnCount = columnCount > mMaxColumnCount
                ? mMaxColumnCount : ((columnCount < mMinColumnCount)
                ? mMinColumnCount : columnCount);

        // An unchanged count is ignored unless needImmediateAnimation asks for the listener to run
        // anyway.
        if (getColumnCount() == columnCount && !needImmediateAnimation) {
            return;
        } else {
            // The width uses the new count before the span count changes; the listener receives it
            // together with the count and the force flag.
            mColumnWidth = (getMeasuredWidth() - mItemMargin * (columnCount + 1)) / columnCount;
            mColumnChangeListener.onColumnChange(mColumnWidth, columnCount,
                    getMeasuredHeight(), force);
            // Reads the count back from the layout manager, so it stores the new value only if the
            // listener has already applied it.
            setColumnCountForOrientation();

            requestLayout();
        }

    }

    /**
     * Saves the current count as the portrait or landscape preference, so onSizeChanged restores
     * it after rotating back.
     */
    private void setColumnCountForOrientation() {
        boolean isLandscape;
        if (mNewOrientation == ORIENTATION_UNDEFINED) {
            isLandscape = getMeasuredWidth() > getMeasuredHeight();
        } else {
            isLandscape = mNewOrientation == ORIENTATION_LANDSCAPE;
        }

        if (isLandscape) {
            mColumnCountLandscape = getColumnCount();
        } else {
            mColumnCountPortrait = getColumnCount();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing down on the last item, or in an empty grid, moves focus out to the OK button
        // or, failing that, the add-memo button, but only when one is shown and a real event was
        // passed.
        if (((mFocusedPosition != -1 && isFocusLowerBound())
                || getChildCount() == 0) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View view = getRootView().findViewById(R.id.btn_ok);
            if (view == null || !view.isShown()) {
                view = getRootView().findViewById(R.id.add_memo_fab);
            }
            if (view != null && view.isShown() && event != null) {
                playSoundEffect(SoundEffectConstants.CLICK);
                mFocusedChild = null;
                mFocusedLastPosition = mFocusedPosition;
                mFocusedPosition = -1;
                view.requestFocus();
                invalidate();
                return true;
            }
        }

        // Without a focused item the grid does not handle the key and drops any leftover focus
        // state.
        if (mFocusedPosition == -1 || mFocusedChild == null) {
            removeFocusChild();
            return false;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right leave the grid: the root view's focus search gets FOCUS_UP or
                // FOCUS_DOWN.
                return keyLeftRight(View.FOCUS_UP);
            case KeyEvent.KEYCODE_DPAD_UP:
                return keyUpFocus();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return keyLeftRight(View.FOCUS_DOWN);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return keyDownFocus();
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A long press of enter or center opens the item's long-click action; a short
                // press is consumed here and the click fires on key up.
                if (event != null && event.isLongPress()) {
                    return longPress();
                } else {
                    return true;
                }
            default:
                removeFocusChild();
                break;
        }
        return false;
    }

    private int findTopVisibleViewPositionAndSet() {

        // positions[0] is the first entry of the per-span array; on success this also sets the
        // focus fields as a side effect.
        int[] positions = mLayoutManager.findFirstVisibleItemPositions(null);
        if (positions != null && positions[0] >= 0) {
            View view;
            ViewHolder holder = findViewHolderForLayoutPosition(positions[0]);
            if (holder != null) {
                view = holder.itemView;
                mFocusedChild = view;
                mFocusedPosition = positions[0];
                return positions[0];
            }

        }
        return -1;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {


        // With no focus, down, center and enter start focus at mFirstPosition, or at the
        // remembered position when called with a null event.
        if (mFocusedPosition == -1 || mFocusedChild == null) {

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                int newFocusPosition = mFirstPosition;
                if (event == null) {
                    newFocusPosition = mFocusedLastPosition;
                }
                mFocusedChild = getChildAtPosition(newFocusPosition);
                // If that item is not laid out, fall back to the top visible item.
                if (mFocusedChild == null) {
                    int topPosition = findTopVisibleViewPositionAndSet();
                    if (topPosition != -1) {
                        newFocusPosition = topPosition;
                    }
                }

                return moveFocusForKeyUp(newFocusPosition);
            }
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // A click only fires on a short press; a long press was already handled in onKeyDown.
            if (event == null || !event.isLongPress()) {
                return keyEnter();
            }
        }

        return false;
    }

    private boolean moveFocusForKeyUp(int newFocusPosition) {
        if (mFocusedChild != null) {
            mFocusedChild.requestAccessibilityFocus();
            setFocusedChildRect();
            // The position is only updated when a child was found; otherwise focus stays unset.
            mFocusedPosition = newFocusPosition;
            // Scrolls up only when the child's top is above the current scroll offset; a child
            // lower down is not scrolled into view.
            if (getScrollY() > mFocusedChildRect.top) {
                startFlingRunnable(-(getScrollY() - mFocusedChildRect.top), 0);
            }
            playSoundEffect(SoundEffectConstants.CLICK);
            invalidate();
            return true;
        } else {
            invalidate();
        }
        return false;
    }

    public boolean longPress() {

        if (mFocusedChild != null && getChildCount() > 0 && mFocusedPosition >= 0) {
            if (mChildChangeListener != null) {
                mChildChangeListener.onItemLongClick(mFocusedChild, mFocusedPosition,
                        mFocusedChild.getX(), mFocusedChild.getY());
            }
        }

        // Returns false even after notifying the listener.
        return false;
    }

    public void removeFocusChild() {
        if (mFocusedChild != null) {
            mFocusedChild = null;
            // The position is kept so changeFocusAfterRemoveFocusChild or onKeyUp can restore it.
            mFocusedLastPosition = mFocusedPosition;
            mFocusedPosition = -1;
            invalidate();
        }
    }

    public void changeFocusAfterRemoveFocusChild() {

        if (mFocusedChild == null) {

            // Wraps to the first item if the remembered position is now past the end, e.g. 5 items
            // and a remembered 7 gives 0.
            if (mFocusedLastPosition > getAdapter().getItemCount() - 1) {
                mFocusedLastPosition = 0;
            }

            mFocusedPosition = mFocusedLastPosition;
            mFocusedChild = getChildAtPosition(mFocusedPosition);
            invalidate();
        }
    }

    private View getChildAtPosition(int position) {
        ViewHolder holder = findViewHolderForLayoutPosition(position);
        // Null when the position has no bound view, e.g. when it is scrolled off screen.
        return holder == null ? null : holder.itemView;
    }

    private boolean keyLeftRight(int direction) {
        mFocusedChild = null;
        View view = getRootView().focusSearch(direction);
        if (view != null) {
            view.requestFocus();
        }
        invalidate();
        // Returns false so the key is not treated as consumed here.
        return false;
    }

    private boolean keyEnter() {

        if (mFocusedChild != null && getChildCount() > 0 && mFocusedPosition >= 0) {
            if (mChildChangeListener != null) {
                mChildChangeListener.onItemClick(mFocusedChild, mFocusedPosition);
                return true;
            }
        }

        return false;
    }

    private boolean keyUpFocus() {

        // Moving up from a position above 0 keeps focus in the grid; from position 0 focus leaves
        // the grid, the position becomes -1 and 0 is remembered.
        if (mFocusedPosition - 1 >= 0) {
            mFocusedPosition--;
            mFocusedLastPosition = mFocusedPosition;
            View child = getChildAtPosition(mFocusedPosition);

            if (child != null) {
                mFocusedChild = child;
                mFocusedChild.requestAccessibilityFocus();
                setFocusedChildRect();
                int topDiff = getScrollY() - mFocusedChildRect.top;
                if (topDiff > 0) {
                    startFlingRunnable(-topDiff, 0);
                }
                playSoundEffect(SoundEffectConstants.CLICK);
            } else {
                // The target is not laid out, so scroll up a full page and let mFocusHandler look
                // for the child after 100 ms.
                startFlingRunnable(-this.getHeight(), 100);
                mFocusHandler.sendEmptyMessageDelayed(KeyEvent.KEYCODE_DPAD_UP, 100);
            }
            invalidate();
            return true;
        } else {
            mFocusedLastPosition = mFocusedPosition;
            mFocusedPosition--;
            clearFocus();
            mFocusedChild = null;
            invalidate();
        }
        return false;
    }

    private boolean keyDownFocus() {

        // At the last item this returns false; onKeyDown has already tried to move focus outside
        // the grid.
        if (mFocusedPosition + 1 < getAdapter().getItemCount()) {
            mFocusedPosition++;
            mFocusedLastPosition = mFocusedPosition;
            mFocusedChild = getChildAtPosition(mFocusedPosition);

            if (mFocusedChild != null) {
                mFocusedChild.requestAccessibilityFocus();
                setFocusedChildRect();
                int bottomDiff =
                        mFocusedChildRect.bottom - (getScrollY() + getHeight());

                if (bottomDiff > 0) {
                    startFlingRunnable(bottomDiff, 0);
                }
                playSoundEffect(SoundEffectConstants.CLICK);
            } else {
                // Same deferred lookup as keyUpFocus, scrolling down a full page.
                startFlingRunnable(this.getHeight(), 100);
                mFocusHandler.sendEmptyMessageDelayed(KeyEvent.KEYCODE_DPAD_DOWN, 100);
            }
            invalidate();
            return true;
        }
        return false;
    }

    // Scrolls immediately; the duration is not used.
    public void startFlingRunnable(int y, int duration) {
        scrollBy(0, y);
    }

    public boolean isFocusLowerBound() {
        return mFocusedPosition == getAdapter().getItemCount() - 1;
    }

    private void changeFocusToFirstItem() {
        // Runs on every draw on folder phones: with nothing focused before and the normal view
        // status, the first attached child takes focus.
        if (DeviceInfoUtils.isFolderSmartPhone(getContext()) && mFocusedLastPosition == -1
                && mFocusedChild == null && getChildCount() > 0 && getViewStatus() == ViewStatus.VIEW_NORMAL) {
            requestFocus();
            mFocusedPosition = 0;
            mFocusedLastPosition = 0;
            // getChildAt(0) is the first attached child, which is the item at position 0 only
            // while the list is at the top.
            mFocusedChild = getChildAt(0);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The highlight is painted after the normal draw so it sits on top of the items.
        super.draw(canvas);

        changeFocusToFirstItem();

        if (mFocusedChild == null) {
            return;
        } else {
            // After the view loses focus, the position is saved and cleared but the child is kept,
            // so no highlight is painted until focus returns.
            if (!hasFocus() && !mIsChangeViewStatus) {
                if (mFocusedPosition != -1) {
                    mFocusedLastPosition = mFocusedPosition;
                }
                mFocusedPosition = -1;
            } else {
                setFocusedChildRect();

                NinePatchDrawable indicatoreDrawable = (NinePatchDrawable) getResources()
                        .getDrawable(R.drawable.cab_top_focused_holo_light_tint,
                                getContext().getTheme());
                indicatoreDrawable.setBounds(new Rect(mFocusedChildRect));
                // Tints the nine-patch with the theme's accent color through SRC_ATOP.
                indicatoreDrawable.setColorFilter(new PorterDuffColorFilter(
                        ThemeUtils.getColor(getContext(), android.R.attr.colorAccent),
                        PorterDuff.Mode.SRC_ATOP));
                indicatoreDrawable.draw(canvas);

                mIsChangeViewStatus = false;
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Any touch drops the keyboard highlight.
        if (mFocusedChild != null) {
            mFocusedChild = null;
            invalidate();
        }
        // In search-select status, a down or move hides the soft keyboard and pulls focus into the
        // grid.
        if (getViewStatus() == ViewStatus.VIEW_SEARCH_SELECT
                && (e.getAction() == MotionEvent.ACTION_MOVE
                || e.getAction() == MotionEvent.ACTION_DOWN)) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), 0);

            requestFocus();
        }

        return super.onTouchEvent(e);
    }

    public void setViewStatus(int status) {
        mViewStatus = status;
        // Only folder phones start keyboard focus on a status change; other devices just store the
        // status.
        if (!DeviceInfoUtils.isFolderSmartPhone(getContext())) {
            return;
        }
        // Statuses other than normal and search-select put focus at mFirstPosition and flag the
        // next draw to show it.
        if (getViewStatus() != ViewStatus.VIEW_NORMAL
                && getViewStatus() != ViewStatus.VIEW_SEARCH_SELECT) {
            requestFocus();
            mIsChangeViewStatus = true;
            mFocusedPosition = mFirstPosition;
            mFocusedLastPosition = mFocusedPosition;
            mFocusedChild = getChildAtPosition(mFocusedPosition);
            invalidate();
        }
    }

    public void setOnColumnChangeListener(OnColumnChangeListener listener) {
        mColumnChangeListener = listener;
    }

    public int getViewStatus() {
        return mViewStatus;
    }

    public interface OnColumnChangeListener {
        void onColumnChange(int columnWidth, int columnSize, int parentWidthSize,
                            boolean needImmediateAnimation);
    }

    public interface OnChildChangeListener {
        void onItemLongClick(View view, int position, float x, float y);

        void onItemClick(View view, int position);

        void resetChildMove(boolean move);
    }

    protected void setFocusedChildRect() {
        if (mFocusedChild != null) {
            if (mFocusedChildRect == null) {
                mFocusedChildRect = new Rect();
            }
            // Left comes from getX, which includes translation, while top comes from getTop, which
            // does not; both are in this view's coordinates.
            mFocusedChildRect.left = (int) mFocusedChild.getX();
            mFocusedChildRect.right = mFocusedChildRect.left + mFocusedChild.getWidth();
            mFocusedChildRect.top = mFocusedChild.getTop();
            mFocusedChildRect.bottom = mFocusedChildRect.top + mFocusedChild.getHeight();
        }
    }

    public void setOnChildChangeListener(OnChildChangeListener listener) {
        mChildChangeListener = listener;
    }

    public int getItemMargin() {
        return mItemMargin;
    }

    public void enableScroll(boolean isEnabled) {
        mIsScrollEnabled = isEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, the grid never takes a gesture away from its children.
        return mIsScrollEnabled ? super.onInterceptTouchEvent(event) : false;
    }

}
