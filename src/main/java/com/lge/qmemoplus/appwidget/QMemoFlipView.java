/*
 * Shows one memo in a widget and turns vertical flings or mouse-wheel scrolls into flip broadcasts
 * to the widget provider. The provider drives it through remotable setters. initiate starts a new
 * memo, the padding, id, width and addSubContent calls fill mMemoContent, and setInfoFinished
 * renders the memo either in place or by switching views with a directional animation. Every
 * render goes through loadContents, which sizes a QMemoContentView from the parent and loads
 * mMemoContent into it. A one-shot layout listener performs the first load once the parent has a
 * size.
 */
package com.lge.qmemoplus.appwidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RemoteViews;
import android.widget.ViewSwitcher;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.entity.MemoEditorContent;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.ui.editor.status.TouchManager;

@RemoteViews.RemoteView
public class QMemoFlipView extends ViewSwitcher implements GestureDetector.OnGestureListener {

    private static final String TAG = QMemoFlipView.class.getSimpleName();
    /**
     * Direction codes sent in the flip broadcast and used to pick the animation pair. FLIP_NODIR
     * makes setInfoFinished render in place.
     */
    protected static final int FLIP_NODIR = 0;
    protected static final int FLIP_UP = 1;
    protected static final int FLIP_DOWN = 2;

    private GestureDetector mGestureDetector;
    private int mFlipDirection;
    private int mAppwidgetId;
    /**
     * Set when a fling is accepted; onFling then ignores further flings until the next onDown
     * clears it.
     */
    private boolean mIsFlipActing = false;
    private Animation mTopInAnimation;
    private Animation mTopOutAnimation;
    private Animation mBottomInAnimation;
    private Animation mBottomOutAnimation;
    /**
     * The single inflated content view, which makeNextView hands out again instead of inflating
     * another.
     */
    private View mPreparedView;
    /**
     * Filled by the remotable setters and replaced by initiate; loadContents renders whatever it
     * holds at the time.
     */
    private MemoEditorContent mMemoContent = new MemoEditorContent();
    private int mViewWidth;
    private int mViewHeight;
    private Context mContext;
    private int mPaperColor;
    private float mPaperAlpha;
    /**
     * Stays true until setInfoFinished reports a non-empty memo, and while it is true
     * setInfoFinished renders nothing.
     */
    private boolean mIsEmpty = true;
    private TouchManager mTouchManager;

    /**
     * Becomes true after the layout listener's load. onSizeChanged tracks the parent size only
     * while it is true, and loading an empty memo clears it.
     */
    private boolean mIsFirstLoadCompleted = false;

    public QMemoFlipView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public QMemoFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    /**
     * XML resource contents : appwidget_editor_contents.xml prepared view.
     * mPreparedView contents : QMemoContentView.
     */
    private void initView() {
        // A touch manager in widget mode, shared by every content view this switcher loads.
        mTouchManager = new TouchManager();
        mTouchManager.setMode(TouchManager.Mode.WIDGET);
        mGestureDetector = new GestureDetector(mContext, this);
        addViewTreeObserver();
        // The factory removes the current child before returning mPreparedView, so the same single
        // view is reused rather than a second one being inflated.
        setFactory(new ViewFactory() {
            @Override
            public View makeView() {
                return makeNextView();
            }
        });
        setAnimationResources();
    }

    private View makeNextView() {
        removeView(getCurrentView());
        if (mPreparedView == null) {
            Log.i(TAG, "new child view created.");
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPreparedView = inflater.inflate(R.layout.appwidget_editor_contents, null, false);
        }
        return mPreparedView;
    }

    /**
     * The listener removes itself on its first callback, so each registration loads once, after
     * layout has given the parent a size.
     */
    private void addViewTreeObserver() {
        final ViewTreeObserver viewObserver = getViewTreeObserver();
        if (viewObserver.isAlive()) {
            viewObserver
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            loadContents(getCurrentView());
                            mIsFirstLoadCompleted = true;
                        }
                    });
        }
    }

    /**
     * Intercept gesture events of the top view to detect a fling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector returns true only when a listener method below returns true, and onFling is
        // the only one that can. A vertical fling therefore broadcasts its direction and the event
        // is kept from the children.
        if (mGestureDetector.onTouchEvent(ev)) {
            onFlip(mFlipDirection);
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A positive vertical scroll value flips up; zero or a negative value flips down. Every
        // generic motion event is consumed, including ones that are not scrolls.
        if (event.getActionMasked() == MotionEvent.ACTION_SCROLL) {
            mFlipDirection = FLIP_DOWN;
            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0) {
                mFlipDirection = FLIP_UP;
            }
            onFlip(mFlipDirection);
        }
        return true;
    }

    /**
     * Send FLIP event to AppWidgetProvider.
     */
    private void onFlip(int direction) {
        // An explicit broadcast to the provider. The memo id is read from the current view, which
        // must be a QMemoContentView, and travels under the literal key memo_id.
        if (mContext != null) {
            Intent intent = new Intent(mContext, QMemoPlusAppWidgetProvider.class);
            intent.setAction(QMemoAppWidgetIntent.ACTION_APPWIDGET_FLIP);
            intent.putExtra(QMemoAppWidgetIntent.EXTRA_FLIP_DIRECTION, direction);
            intent.putExtra(QMemoAppWidgetIntent.EXTRA_APPWIDGET_ID, mAppwidgetId);
            intent.putExtra("memo_id", ((QMemoContentView) getCurrentView()).getCurrentMemoId());
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            onFlip(mFlipDirection);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * The size comes from the parent, not from this view. When the context's display has id 1, the
     * height is extended by the cover_temp_notch_height dimension.
     */
    private void loadContents(View nextView) {
        mViewWidth = ((View) getParent()).getWidth();
        mViewHeight = ((View) getParent()).getHeight();
        if (mContext.getDisplay().getDisplayId() == 1) {
            mViewHeight += mContext.getResources().getDimension(R.dimen.cover_temp_notch_height);
        }

        QMemoContentView contentView = (QMemoContentView) nextView;
        // Order matters here. The touch manager must be set before resetView passes it to the
        // touch layout, resetView must compute the target size before loadMemo runs, and the color
        // must be set before the alpha, which reuses the color's red, green and blue.
        contentView.setTouchManager(mTouchManager);
        contentView.resetView(mViewWidth, mViewHeight);
        contentView.setBackgroundColor(mPaperColor);
        contentView.setBackgroundAlpha(mPaperAlpha);
        contentView.loadMemo(mMemoContent);
        // An empty memo clears the first-load flag, so onSizeChanged stops tracking. A non-empty
        // memo whose view has not been laid out yet (height 0) gets another layout listener, which
        // reloads it once layout has happened.
        if (mIsEmpty) {
            mIsFirstLoadCompleted = false;
        }
        if (mIsEmpty == false && contentView.getHeight() == 0) {
            addViewTreeObserver();
        }
    }

    @RemotableViewMethod
    public void setPaperColor(int color) {
        // Only stored here; it takes effect on the next loadContents, whereas setPaperAlpha also
        // applies to the current view at once.
        mPaperColor = color;
    }

    @RemotableViewMethod
    public void setPaperAlpha(float alpha) {
        mPaperAlpha = alpha;
        ((QMemoContentView) getCurrentView()).setBackgroundAlpha(mPaperAlpha);
    }

    /**
     * Missing keys fall back to Bundle defaults: 0 for numbers and null for strings and objects.
     * Sub-contents are appended in call order, which is the order loadMemo walks them.
     */
    @RemotableViewMethod
    public void addSubContent(Bundle contentInfo) {
        MemoEditorSubContent subContent = new MemoEditorSubContent();
        subContent.setType(contentInfo.getInt(KEY_TYPE));
        subContent.setMemoId(contentInfo.getLong(KEY_MEMOID));
        subContent.setOrder(contentInfo.getInt(KEY_ORDER));
        subContent.setY(contentInfo.getInt(KEY_Y));
        subContent.setDesc(contentInfo.getString(KEY_DESC));
        subContent.setHtmlDesc(contentInfo.getCharSequence(KEY_HTML));
        subContent.setChecked(contentInfo.getInt(KEY_CHECKED));
        subContent.setFileName(contentInfo.getString(KEY_FILENAME));
        subContent.setWidth(contentInfo.getInt(KEY_WIDTH));
        subContent.setHeight(contentInfo.getInt(KEY_HEIGHT));
        subContent.setRotation(contentInfo.getInt(KEY_ROTATION));
        subContent.setAlignment(contentInfo.getInt(KEY_ALIGNMENT));
        subContent.setDataAbsolutePath(contentInfo.getString(KEY_DATAPATH));
        subContent.setDescRaw(contentInfo.getString(KEY_DESCRAW));
        subContent.setUri((Uri) contentInfo.getParcelable(KEY_URI));
        mMemoContent.addSubContent(subContent);
    }

    @RemotableViewMethod
    public void initiate(boolean clear) {
        // Discards the padding, id, device width and all sub-contents, so it must come before the
        // setters for a new memo.
        mMemoContent = new MemoEditorContent();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before the first load, the parent size is read only in loadContents.
        if (mIsFirstLoadCompleted) {
            mViewWidth = ((View) getParent()).getWidth();
            mViewHeight = ((View) getParent()).getHeight();
        }
    }

    @RemotableViewMethod
    public void setInfoFinished(boolean isEmpty) {
        // Nothing is rendered until the prepared view exists and the memo is non-empty. A pending
        // flip direction switches views only when the current view already shows a memo (id not
        // 0); otherwise the memo is reloaded into the current view.
        mIsEmpty = isEmpty;

        if (mPreparedView != null && mIsEmpty != true) {
            if (mFlipDirection != FLIP_NODIR && ((QMemoContentView) getCurrentView()).getMemoId() != 0) {
                showNextViewByDirection(mFlipDirection);
            } else {
                loadContents(getCurrentView());
            }
        }
    }

    @RemotableViewMethod
    public void setAppwidgetId(int appwidgetId) {
        mAppwidgetId = appwidgetId;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
        // do nothing
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // do nothing
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
        // do nothing
    }

    /**
     * Process FLING event of Top view.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mIsFlipActing == true) {
            return false;
        }
        // Vertical travel must exceed horizontal travel, which is truncated to an int first.
        // Example: a fling from (100, 500) to (150, 300) has horizontal travel 50 and upward
        // travel 200, so it gives FLIP_UP. A zero vertical velocity rejects both directions.
        float horizontal = Math.abs((int) (e1.getX() - e2.getX()));
        if (e1.getY() - e2.getY() > horizontal && Math.abs(velocityY) > 0) {
            mFlipDirection = FLIP_UP;
            mIsFlipActing = true;
            return true;
        } else if (e2.getY() - e1.getY() > horizontal && Math.abs(velocityY) > 0) {
            mFlipDirection = FLIP_DOWN;
            mIsFlipActing = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Each new gesture starts unlocked; returning false leaves the down event unhandled by the
        // detector.
        mIsFlipActing = false;
        return false;
    }

    private void setAnimationResources() {
        // All four animations are reloaded if any one of them is missing.
        if (mBottomInAnimation == null || mBottomOutAnimation == null || mTopInAnimation == null
                || mTopOutAnimation == null) {
            mBottomInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.switcher_bottom_in);
            mBottomOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.switcher_bottom_out);
            mTopInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.switcher_top_in);
            mTopOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.switcher_top_out);
        }
    }

    /**
     * Other directions keep whichever animations were set last. A null next view reloads the
     * current view in place.
     */
    public void showNextViewByDirection(int flipDirection) {
        if (flipDirection == FLIP_UP) {
            setFlipUpAnimation();
        } else if (flipDirection == FLIP_DOWN) {
            setFlipDownAnimation();
        }
        // The next view is loaded before showNext, so it already shows the memo when its
        // in-animation starts.
        View nextView = getNextView();
        if (nextView == null) {
            Log.i(TAG, "Next View is null...");
            loadContents(getCurrentView());
            return;
        }
        loadContents(nextView);
        showNext();
    }

    /**
     * Flipping down pairs the top-in animation with bottom-out, and flipping up uses the opposite
     * pair.
     */
    private void setFlipDownAnimation() {
        setInAnimation(mTopInAnimation);
        setOutAnimation(mBottomOutAnimation);
    }

    private void setFlipUpAnimation() {
        setInAnimation(mBottomInAnimation);
        setOutAnimation(mTopOutAnimation);
    }

    @RemotableViewMethod
    public void setFlipDirection(int direction) {
        mFlipDirection = direction;
    }

    @RemotableViewMethod
    public void setMemoPaddingTop(int padding) {
        mMemoContent.setPaddingTop(padding);
    }

    @RemotableViewMethod
    public void setMemoPaddingStart(int padding) {
        mMemoContent.setPaddingStart(padding);
    }

    @RemotableViewMethod
    public void setMemoPaddingEnd(int padding) {
        mMemoContent.setPaddingEnd(padding);
    }

    @RemotableViewMethod
    public void setMemoId(long memoId) {
        mMemoContent.setMemoId(memoId);
    }

    @RemotableViewMethod
    public void setDeviceWidth(int deviceWidth) {
        mMemoContent.setDeviceWidth(deviceWidth);
    }

    /**
     * Bundle keys read by addSubContent; the code that builds the bundle must use the same
     * strings.
     */
    protected static final String KEY_TYPE = "TYPE";
    protected static final String KEY_MEMOID = "MEMOID";
    protected static final String KEY_ORDER = "ORDER";
    protected static final String KEY_Y = "Y_COOR";
    protected static final String KEY_DESC = "DESC";
    protected static final String KEY_HTML = "HTML";
    protected static final String KEY_CHECKED = "CHECKED";
    protected static final String KEY_FILENAME = "FILENAME";
    protected static final String KEY_WIDTH = "WIDTH";
    protected static final String KEY_HEIGHT = "HEIGHT";
    protected static final String KEY_ROTATION = "ROTATION";
    protected static final String KEY_ALIGNMENT = "ALIGNMENT";
    protected static final String KEY_DATAPATH = "DATAPATH";
    protected static final String KEY_DESCRAW = "DESCRAW";
    protected static final String KEY_URI = "URI";
    
    /**
     * Method names RemoteViews uses to call the remotable methods, so each must exactly match the
     * name of its method.
     */
    protected static final String METHOD_SET_MEMO_PADDING_TOP = "setMemoPaddingTop";
    protected static final String METHOD_SET_MEMO_PADDING_START = "setMemoPaddingStart";
    protected static final String METHOD_SET_MEMO_PADDING_END = "setMemoPaddingEnd";
    protected static final String METHOD_SET_DEVICE_WIDTH= "setDeviceWidth";
    protected static final String METHOD_INITIATE = "initiate";
    protected static final String METHOD_ADD_SUB_CONTENT = "addSubContent";
    protected static final String METHOD_SET_INFO_FINISHED = "setInfoFinished";
    protected static final String METHOD_SET_MEMO_ID = "setMemoId";
    protected static final String METHOD_SET_APPWIDGET_ID = "setAppwidgetId";
    protected static final String METHOD_SET_FLIP_DIRECTION = "setFlipDirection";
    protected static final String METHOD_SET_PAPER_COLOR = "setPaperColor";
    protected static final String METHOD_SET_PAPER_ALPHA = "setPaperAlpha";
}
