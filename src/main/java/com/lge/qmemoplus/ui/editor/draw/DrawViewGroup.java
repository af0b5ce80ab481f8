/*
 * Hosts a pen canvas made of two child views: a background view that holds committed strokes and
 * pages, and a working view that shows the stroke in progress. A touch down builds a fresh pen
 * from the PenManager settings. Eraser strokes go to the background view and all other strokes to
 * the working view. On touch up the pen is usually recorded as an undoable operation on the shared
 * drawing list and drawn into the background. Lasso selections are handed to a QGuideLayout, whose
 * events become stamp pens. Handwriting can be converted to text through MyScriptSolution. Pages
 * are saved and loaded through SaveManager. onFinishInflate must run before setPenManager, and
 * setPenManager before the first touch, since both dereference views and managers set there.
 */
package com.lge.qmemoplus.ui.editor.draw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.lge.powerhint.LGPowerHintInterface;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.myscript.MyScriptSolution;
import com.lge.qmemoplus.ui.editor.QHorizontalScrollView;
import com.lge.qmemoplus.ui.editor.QVerticalScrollView;
import com.lge.qmemoplus.ui.editor.coloring.ScratchActivity;
import com.lge.qmemoplus.ui.editor.draw.operation.AddOperation;
import com.lge.qmemoplus.ui.editor.draw.operation.DrawOperationManager;
import com.lge.qmemoplus.ui.editor.draw.operation.IQuickModeSupport;
import com.lge.qmemoplus.ui.editor.draw.operation.LassoOperation;
import com.lge.qmemoplus.ui.editor.draw.operation.RemoveOperation;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.pen.CalligraphyFontPen;
import com.lge.qmemoplus.ui.editor.pen.IPage;
import com.lge.qmemoplus.ui.editor.pen.IPen;
import com.lge.qmemoplus.ui.editor.pen.LassoPen;
import com.lge.qmemoplus.ui.editor.pen.PathBasePen;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.pen.StampPen;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.ui.editor.pen.settings.NormalPenSetting;
import com.lge.qmemoplus.ui.editor.undo.DrawUndoRedoListener;
import com.lge.qmemoplus.ui.editor.undo.IHistoryOperationManager;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.cache.ImageCache;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.device.WindowManagerWrapper;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.PenSoundGenerator;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.myscript.im.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RemoteViews.RemoteView
public class DrawViewGroup extends FrameLayout implements DrawUndoRedoListener, Observer, Selectable,
        QGuideLayout.OnGuideEventListener, View.OnLayoutChangeListener, IQuickModeSupport, OnScrollChangedListener,
        MyScriptSolution.ResultListener {
    private static final String TAG = DrawViewGroup.class.getSimpleName();
    /**
     * Priority of the thread that last built an instance; it is restored after a stylus stroke has
     * raised the priority. Being static, the last constructor call decides the value for all
     * instances.
     */
    private static int mThreadPriority = 0;

    private QGuideLayout mQGuideLayout;
    private Context mContext;
    private PreferenceManager mPreferenceManager;
    private SaveManager mSaveManager;
    protected BackgroundView mBackgroundView;
    private WorkingView mWorkView;
    /**
     * The one list of committed pens, shared with the background view and handed to every Add,
     * Remove and Lasso operation, which mutate it for undo and redo. It is wrapped as synchronized
     * because several holders touch it.
     */
    private List<IPen> mDrawingList = Collections.synchronizedList(new LinkedList<IPen>());
    /**
     * Pages produced by load; the end-of-load handler passes them to the background view and then
     * empties this list.
     */
    private List<IPage> mPageList = Collections.synchronizedList(new LinkedList<IPage>());
    /**
     * Pens removed by a registered clear; this list goes to RemoveOperation and later to
     * SaveManager.saveDraw.
     */
    private List<IPen> mDeletePenList = Collections.synchronizedList(new ArrayList<IPen>());
    private ImageLoader mImageLoader;
    /**
     * Device-sized base image given to every new pen through setBaseImage. setOrientation rotates
     * it, dispose recycles and nulls it, and after that processTouchDown refuses new strokes.
     */
    private Bitmap mBitmap;

    private PenManager mPenManager;
    private UndoRedoManager mUndoRedoManager;
    private IHistoryOperationManager mDrawOperationManager;
    private IPen mSelectedPen;
    private PointerIcon mEraserIcon;
    /**
     * Folder named DrawingCache under the app's external files dir, set in setCurrentDrawingsPath
     * and deleted in dispose.
     */
    private String mCurrentDrawingsTempPath;
    /**
     * Short side of the real device size, passed as the width argument whenever a pen is created.
     */
    private int mDeviceWidth;
    /**
     * Read from the first styleable attribute, default true. In quick mode the layout never grows
     * after strokes, and a lasso pen gets calcMaximumX at touch down.
     */
    private boolean mQuickMode;
    /**
     * Current vertical scroll offset, updated by update and onScrollChanged and copied into each
     * new pen so strokes land at page coordinates.
     */
    private float mOffsetY = 0.0f;
    private boolean mIsPenSupported;

    private MyScriptSolution mMyScriptSolution;
    /**
     * Exists only when MyScript is set up; in convert mode it collects the down point of each
     * stroke and is emptied when recognition is cleared.
     */
    private ArrayList<Point> mDrawPoint;
    /**
     * True once the recognition overlay has been cleared. A convert-mode touch down resets it, and
     * while it is true onCommit and onRecognitionEnd do nothing.
     */
    private boolean mIsClearRecognition = false;
    private boolean mIsDrawToTextConvertMode;
    /**
     * Latest non-empty recognition text. A result with no items leaves the earlier text in place,
     * so onCommit may use it.
     */
    private String mResultString;
    private boolean mIsColoringMode = false;
    /**
     * Set when an eraser gesture is cancelled in coloring mode, so the next touch up clears the
     * eraser instead of applying it.
     */
    private boolean mIsFromCancelEvent = false;

    private float mScale = 1.0f;

    private boolean mIsDrawingOnlyPen = false;

    private boolean mIsSkipTouch = false;
    /**
     * When set, the next touch up goes down the eraser path to the background view and then is
     * committed as an AddOperation. It is reset only when processTouchUp reaches its end.
     */
    private boolean mChangeTool = false;

    private boolean mIsSupportPenOnlyMode = true;
    /**
     * True between an accepted touch down and the matching up, cancel or second pointer.
     */
    public boolean mIsPenDraw = false;

    private PenSoundGenerator mPenSoundGen;
    /**
     * Last touch point seen by penSoundEffect; the distance from it sets the sound of the next
     * move.
     */
    private final PointF mPtPrev = new PointF();
    private float mDistance;
    private boolean mIsEnablePenSound;
    private AudioManager mAudioManager;

    /**
     * Height of one handwriting page, and the step by which extendLayout grows the view. load
     * replaces it with the height saved for the memo.
     */
    private int mHandwritingPageHeight;

    public DrawViewGroup(Context context) {
        this(context, null);
    }

    public DrawViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Page height starts as the long side of the device. For example, 2400 becomes 3600 in a
        // popup window, since the compound assignment multiplies by 1.5 and truncates back to int.
        // On the display with id 4 the application context's size is used instead.
        mHandwritingPageHeight = DeviceInfoUtils.getRealDeviceMaxSize(context);
        if (context.getDisplay().getDisplayId() == 4) {
            mHandwritingPageHeight = DeviceInfoUtils.getRealDeviceMaxSize(context.getApplicationContext());
        } else if (DeviceInfoUtils.isPopupWindows(context)) {
            mHandwritingPageHeight *= 1.5f;
        }

        // Attributes are read first so mQuickMode is known before anything depends on it. mContext
        // must be set before initErpBaseImage and the pen setup, which both read it.
        initAttribute(context, attrs);
        mContext = context;
        mPreferenceManager = new PreferenceManager(mContext);
        mDrawOperationManager = new DrawOperationManager();
        mSaveManager = new SaveManager(context);
        initErpBaseImage();
        mDeletePenList.clear();
        mDeviceWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        // Checked before initPenSetting and initMyScriptSolution, both of which do nothing without
        // pen support.
        mIsPenSupported = SystemPropertyInfoUtils.isPenSupported(mContext);

        initPenSetting();
        initMyScriptSolution();

        // The priority is captured here, before any stroke has raised it, so dispatchTouchEvent
        // has a normal value to restore.
        mThreadPriority = Process.getThreadPriority(Process.myTid());
    }

    /**
     * Loads the pen-sound and pen-only preferences, but only on pen-capable devices; otherwise the
     * sound generator stays null and the pen-only flag keeps false.
     */
    private void initPenSetting() {
        if (!mIsPenSupported) {
            return;
        }
        Log.d(TAG, "[initPenSound] " + mIsEnablePenSound);
        refreshPenSound();
        getDrawingMode();
    }

    /**
     * Recognition is set up only when both pen support and the calligraphy dictionary are present;
     * elsewhere mMyScriptSolution and mDrawPoint stay null, and every use checks for that.
     */
    private void initMyScriptSolution() {
        if (mIsPenSupported && DeviceInfoUtils.isSupportCalligraphyDictionary(mContext)) {
            mMyScriptSolution = new MyScriptSolution(mContext);
            mMyScriptSolution.setResultListener(this);
            mDrawPoint = new ArrayList<Point>();
        }
    }

    /**
     * Reloads the pen-only preference into mIsDrawingOnlyPen and returns nothing; it runs at setup
     * and every time the view becomes visible.
     */
    public void getDrawingMode() {
        mIsDrawingOnlyPen = mPreferenceManager.getData("pref_draw_with_pen_only_key",
                DeviceInfoUtils.getDefaultPenMode(mContext));
        Log.d(TAG, "PREF_DRAW_WITH_PEN_ONLY_KEY " + mIsDrawingOnlyPen);
    }

    /**
     * Needs onFinishInflate to have run, since the undo manager is also passed on to the
     * background view.
     */
    public void setPenManager(PenManager penManager, UndoRedoManager undoRedoManager) {
        mPenManager = penManager;
        mUndoRedoManager = undoRedoManager;
        mBackgroundView.setUndoRedoManager(undoRedoManager);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Preferences may have changed while the view was hidden, so sound and pen-only mode are
        // read again when it is shown.
        if (visibility == View.VISIBLE) {
            refreshPenSound();
            getDrawingMode();
        }
    }

    /**
     * With sound enabled on a pen device, the generator is made once and after that only re-reads
     * its sound index. With sound disabled, any running sound is stopped and the generator
     * released, so penSoundEffect sees null and stays quiet.
     */
    public void refreshPenSound() {
        mIsEnablePenSound = mPreferenceManager.getData("pref_pen_sound", true);
        Log.d(TAG, "[refreshPenSound] PREF_PEN_SOUND " + mIsEnablePenSound);
        if (mIsPenSupported && mIsEnablePenSound) {
            if (mPenSoundGen == null) {
                mPenSoundGen = new PenSoundGenerator(mContext);
            } else {
                mPenSoundGen.refreshSoundIndex();
            }
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        } else {
            if (mPenSoundGen != null) {
                mPenSoundGen.touchUp();
                mPenSoundGen.release();
                mPenSoundGen = null;
                mAudioManager = null;
            }
        }
    }

    /**
     * Builds the blank base image in portrait by default, short side by long side. For example,
     * 1080x2400 stays so on a phone, becomes 2400x1080 on a desktop display, and becomes 1080x3600
     * in a popup window.
     */
    private void initErpBaseImage() {
        int width = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        int height = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        if (DeviceInfoUtils.isDesktopMode() && DeviceInfoUtils.isRunningOnDesktopDisplay(mContext)) {
            // desktop display: swap the dimensions
            width = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
            height = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        } else if (mContext.getDisplay().getDisplayId() == 4) {
            height = DeviceInfoUtils.getRealDeviceMaxSize(mContext.getApplicationContext());
        } else if (DeviceInfoUtils.isPopupWindows(mContext)) {
            height *= 1.5f;
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist in the inflated layout under these ids; the background view
        // gets the shared drawing list so it can redraw from it.
        mBackgroundView = (BackgroundView) findViewById(R.id.backgroundView);
        mWorkView = (WorkingView) findViewById(R.id.workView);
        mBackgroundView.setQuickMode(mQuickMode);
        mBackgroundView.setDrawingList(mDrawingList);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // All touch handling for the canvas runs here rather than in onTouchEvent. Each action is
        // sent straight to the right child view, or to the recognizer, without normal child
        // dispatch.
        Logd.d(TAG, "[dispatchTouchEvent] action : " + event.getActionMasked() + ", mIsSupportPenOnlyMode : "
                + mIsSupportPenOnlyMode + ", mIsDrawingOnlyPen : " + mIsDrawingOnlyPen + ", mIsSkipTouch : "
                + mIsSkipTouch + ", pen type : " + event.getToolType(0));
        // Sound runs before routing, so a touch that is turned away below still passes through
        // penSoundEffect, which has its own filters.
        penSoundEffect(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A stylus stroke raises this thread to urgent-display priority. A stylus ACTION_UP,
                // a cancel, a second pointer or a skipped touch puts back the priority saved in the
                // constructor.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                   WindowManagerWrapper.setVsyncPhaseOffset();
                   LGPowerHintInterface.setPowerHint("drawing.sys.ev", true);
                   Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
                }
                // Any open soft keyboard is hidden at the start of a stroke.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
                // A finger in pen-only mode, or any touch while skipping, is refused. The scroll
                // views are enabled again so the finger scrolls the page. Returning false on
                // ACTION_DOWN means this gesture's later events are not sent here.
                if ((DeviceInfoUtils.isFingerTouchOnPenMode(getContext(), event, mIsDrawingOnlyPen)
                        && mIsSupportPenOnlyMode) || mIsSkipTouch) {
                    QVerticalScrollView.enable();
                    QHorizontalScrollView.enable();
                    Process.setThreadPriority(Process.myTid(), mThreadPriority);
                    return false;
                }
                mIsPenDraw = true;
                mIsFromCancelEvent = false;
                return processTouchDown(event);
            case MotionEvent.ACTION_UP:
                mIsPenDraw = false;
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                    Process.setThreadPriority(Process.myTid(), mThreadPriority);
                }
                return processTouchUp(event);
            case MotionEvent.ACTION_CANCEL:
            // A cancel or a second finger aborts the stroke. An eraser in coloring mode is dropped
            // and flagged for the coming up. Otherwise the cancel reaches the background view,
            // which undoes the partial erase. A drawing pen's preview is thrown away, unless the
            // recognizer is active and gets the event instead.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mPenManager.getType() == IPenSetting.PenType.ERASER) {
                    if (mIsColoringMode) {
                        clearBackgroundView();
                        mIsFromCancelEvent = true;
                    } else {
                        mBackgroundView.dispatchTouchEvent(event);
                        mBackgroundView.cancelErase();
                    }
                } else {
                    if (mIsDrawToTextConvertMode) {
                        if (mMyScriptSolution != null) {
                            mMyScriptSolution.processTouchEvent(event);
                        } else {
                            clearWorkingView();
                        }
                    } else {
                        clearWorkingView();
                    }
                }
                mIsPenDraw = false;
                Process.setThreadPriority(Process.myTid(), mThreadPriority);
                return false;
            case MotionEvent.ACTION_MOVE:
                return processTouchMove(event);
            default:
                // Hover and other actions get normal FrameLayout dispatch.
                return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Hover enter applies the same vsync offset and power hint as a stylus down, so they are
        // in place before the pen touches.
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            WindowManagerWrapper.setVsyncPhaseOffset();
            LGPowerHintInterface.setPowerHint("drawing.sys.ev", true);
        }
        return super.onGenericMotionEvent(event);
    }

    /**
     * Feeds touch movement to the pen sound generator. It stays silent for pen types without
     * sound, a muted system stream, or skipped touches. The sound level follows the distance moved
     * between events.
     */
    private void penSoundEffect(MotionEvent event) {
        if (mPenSoundGen != null && mIsEnablePenSound) {
            if (!mPenSoundGen.isSoundPen(mPenManager.getType().getTypeCode())) {
                Log.d(TAG, "[penSoundEffect] not penSound ");
                return;
            }
            if (mAudioManager != null && mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0) {
                return;
            }
            if (mIsSkipTouch) {
                return;
            }
            float x = event.getX();
            float y = event.getY();
            // Distance from the previous event, e.g. a move from (10,10) to (13,14) gives 5. Only
            // the first pointer's coordinates are used.
            mDistance = (float) Math.hypot(Math.abs(mPtPrev.x - x), Math.abs(mPtPrev.y - y));
            // Remember this point for the next distance
            mPtPrev.x = x;
            mPtPrev.y = y;

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Mirrors the rejection test in dispatchTouchEvent, so a finger refused in
                    // pen-only mode makes no sound. touchUp comes first so a sound left from an
                    // earlier stroke stops before the new one starts.
                    if (!DeviceInfoUtils.isFingerTouchOnPenMode(getContext(), event, mIsDrawingOnlyPen)
                            || !mIsSupportPenOnlyMode) {
                        mPenSoundGen.touchUp();
                        mPenSoundGen.touchDown(mPenManager.getType().getTypeCode());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    mPenSoundGen.touchMove(mDistance);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mPenSoundGen.touchUp();
                    break;
                default:
                    break;
            }
        } else {
            Log.d(TAG, "[penSoundEffect] return "
                    + (mPenSoundGen == null ? false : true)
                    + " "
                    + mIsEnablePenSound);
        }
    }

    public boolean isTouchDowned() {
        return mIsPenDraw;
    }

    /**
     * Lowest point (largest y) reached by moves in the current stroke, reset at each touch down
     * and read by extendLayout.
     */
    private float mDrawedMaxY = 0;

    /**
     * Tracks the stroke's lowest point, then forwards the move to the same place the down went:
     * the background view for the eraser, else the working view, with the recognizer also fed in
     * convert mode.
     */
    private boolean processTouchMove(MotionEvent event) {
        float y = event.getY();
        if (y > mDrawedMaxY) {
            mDrawedMaxY = y;
        }
        if (mPenManager.getType() == IPenSetting.PenType.ERASER) {
            return mBackgroundView.dispatchTouchEvent(event);
        } else {
            if (mIsDrawToTextConvertMode) {
                if (mMyScriptSolution != null) {
                    mMyScriptSolution.processTouchEvent(event);
                }
            }
            return mWorkView.dispatchTouchEvent(event);
        }
    }

    /**
     * Creates a new pen for each stroke at scale 1.0 from the current type and setting. The pen
     * gets the temp path, base image and scroll offset before it receives the down event.
     */
    private boolean processTouchDown(MotionEvent event) {
        mDrawedMaxY = 0;
        // mBitmap is null only after dispose, so strokes that begin after disposal are refused.
        if (mBitmap == null) {
            return false;
        }
        if (mDrawingEventListener != null) {
            mDrawingEventListener.onDrawingStart(mPenManager.getPenSetting().getColor());
        }
        mSelectedPen = PenManager.createPen(getContext(), mPenManager.getType(), mPenManager.getPenSetting(),
                mDeviceWidth, 1.0f);
        mSelectedPen.setCurrentDrawingsPath(mCurrentDrawingsTempPath);
        mSelectedPen.setBaseImage(mBitmap);
        mSelectedPen.setOffsetY(mOffsetY);
        if (mPenManager.getType() == IPenSetting.PenType.ERASER) {
            // The eraser is given the live setting again and installed in the background view,
            // which erases its bitmap directly instead of previewing in the working view.
            mSelectedPen.setSetting(mPenManager.getPenSetting());
            mBackgroundView.setEraser(mSelectedPen);
            return mBackgroundView.dispatchTouchEvent(event);
        } else {
            mWorkView.setPen(mSelectedPen);
            if (mIsDrawToTextConvertMode) {
                if (mMyScriptSolution != null) {
                    // Each new convert-mode stroke reopens recognition and records its start
                    // point.
                    mIsClearRecognition = false;
                    mMyScriptSolution.processTouchEvent(event);
                    mDrawPoint.add(new Point((int) event.getX(), (int) event.getY()));
                }
            }
            if (mPenManager.getType() == IPenSetting.PenType.LASSO && mQuickMode) {
                ((LassoPen) mSelectedPen).calcMaximumX();
            }
            return mWorkView.dispatchTouchEvent(event);
        }
    }

    /**
     * Drops the preview pen so the working view draws nothing on its next redraw.
     */
    public void clearWorkingView() {
        mWorkView.setPen(null);
        mWorkView.invalidate();
    }

    /**
     * Removes the eraser, rolls back any erase in progress and redraws the background.
     */
    public void clearBackgroundView() {
        mBackgroundView.setEraser(null);
        mBackgroundView.cancelErase();
        mBackgroundView.invalidate();
    }

    /**
     * Ends a stroke in two phases. First the up is sent to the view that handled the stroke, and
     * false is returned if that view refuses it. Then the result is committed by pen type: an
     * empty-page eraser commits nothing, a lasso starts a selection, and any other pen, or any
     * stroke when a tool change is pending, becomes an undoable AddOperation unless convert mode
     * holds it for recognition.
     */
    private boolean processTouchUp(MotionEvent event) {
        if (mPenManager.getType() == IPenSetting.PenType.ERASER || mChangeTool) {
            if (mIsColoringMode && mIsFromCancelEvent) {
                clearBackgroundView();
                mIsFromCancelEvent = false;
            } else {
                mBackgroundView.setEraser(mSelectedPen);
            }
            if (!mBackgroundView.dispatchTouchEvent(event)) {
                return false;
            }
        } else {
            // The layout grows before the up is sent, so a stroke near the bottom already has a
            // new page below it. Lasso and convert-font strokes never grow the page.
            if (!mQuickMode && mPenManager.getType() != IPenSetting.PenType.LASSO
                    && mPenManager.getType() != IPenSetting.PenType.CONVERT_FONT_PEN) {
                extendLayout();
            }
            if (!mWorkView.dispatchTouchEvent(event)) {
                return false;
            }
            if (mIsDrawToTextConvertMode) {
                if (mMyScriptSolution != null) {
                    mMyScriptSolution.processTouchEvent(event);
                }
            }
        }

        if (mSelectedPen == null) {
            return true;
        } else if (mPenManager.getType() == IPenSetting.PenType.ERASER && !mChangeTool && !mQuickMode && isEmpty()) {
            // Nothing is drawn, so the eraser changed nothing and leaves no undo step. Quick mode
            // keeps no pages (isEmpty is always true there) and erases the bitmap itself, as the
            // scratch card does.
            clearBackgroundView();
        } else if (mPenManager.getType() == IPenSetting.PenType.LASSO && !mChangeTool) {
            processLasso();
        } else {
            // In convert mode an ordinary stroke stays in the working view until recognition
            // commits or cancels it. A pending tool change forces it to be committed here anyway.
            if (!mIsDrawToTextConvertMode || mChangeTool) {
                mDrawOperationManager.registerOperation(new AddOperation(mDrawingList, mSelectedPen));
                mUndoRedoManager.registerAction(this);
                clearWorkingView();
                mBackgroundView.drawPen(mSelectedPen);
            }
        }
        mChangeTool = false;
        return true;
    }

    /**
     * Selection state from the last lasso: the clipped image, its outline and its bounds.
     * QGuideLayout reads it through the Selectable getters.
     */
    private Bitmap mLassoBitmap;
    private RectF mLassoRect;
    private Path mLassoPath;

    /**
     * Clears the lasso preview, then clips the background image with the lasso pen. It keeps the
     * outline and its bounds, and starts the guide with this view as the Selectable, so
     * onGuideEvent receives the later transform events.
     */
    private void processLasso() {
        clearWorkingView();
        if (!(mSelectedPen instanceof LassoPen)) {
            return;
        }
        LassoPen lassoPen = (LassoPen) mSelectedPen;
        mLassoBitmap = lassoPen.clipBitmap(mBackgroundView.getBitmap());
        mLassoPath = lassoPen.getPath();
        if (mLassoRect == null) {
            mLassoRect = new RectF();
        }
        lassoPen.getPath().computeBounds(mLassoRect, true);
        if (mQGuideLayout != null) {
            mQGuideLayout.start(this);
        }
    }

    @Override
    public void onUndo() {
        // The operation manager changes mDrawingList in place, and the background view then
        // redraws from the updated list.
        mDrawOperationManager.undo();
        mBackgroundView.drawUndo(mDrawingList);
    }

    @Override
    public void onRedo() {
        mDrawOperationManager.redo();
        mBackgroundView.drawUndo(mDrawingList);
    }

    /**
     * With register true the clear is undoable: a RemoveOperation moves pens out and the redraw
     * follows. With false the list and the whole undo history are wiped, and the background bitmap
     * too when clearBitmap is true.
     */
    public void clear(boolean register) {
        clear(register, false);
    }

    public void clear(boolean register, boolean clearBitmap) {
        if (register) {
            mDrawOperationManager.registerOperation(new RemoveOperation(mDrawingList, mDeletePenList, mUndoRedoManager));
            mUndoRedoManager.registerAction(this);
            mBackgroundView.drawUndo(mDrawingList);
        } else {
            Log.d(TAG, "clear");
            mDrawingList.clear();
            mUndoRedoManager.clear();
            mBackgroundView.clear(clearBitmap);
        }
    }

    /**
     * Covers the canvas with one filled rectangle drawn by a normal pen at the current scale,
     * recorded as an undoable add. The rectangle is the short device side wide. Its height is the
     * long side, or 1.5 times that in a popup window; e.g. 1080 by 2400, or 1080 by 3600.
     */
    public void clearOnScratch() {
        IPen pen =PenManager.createPen(getContext(), IPenSetting.PenType.NORMAL,
                        new NormalPenSetting(), mDeviceWidth, mScale);
        int width = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        int height = width;
        if (DeviceInfoUtils.isPopupWindows(getContext())) {
            height *= 1.5f;
        }
        pen.setOffsetY(mOffsetY);
        Path path = new Path();
        path.addRect(0, 0, mDeviceWidth, height, Path.Direction.CW);
        pen.setPath(path);
        ((PathBasePen) pen).setPaintStyle(Paint.Style.FILL);
        mDrawOperationManager.registerOperation(new AddOperation(mDrawingList, pen));
        mUndoRedoManager.registerAction(this);
        mBackgroundView.drawPen(pen);
    }

    /**
     * Saves in this order: sort pages by page number, write the background image, then store pages
     * and deleted pens through SaveManager along with the view's measured height. Returns true if
     * either the file save or the database save worked.
     */
    public boolean save(long memoId, int purpose) {
        List<IPage> pageList = mBackgroundView.getPageList();
        if (pageList == null) {
            return false;
        }
        // Orders pages by ascending page number before they are stored.
        Collections.sort(pageList, new Comparator<IPage>() {
            @Override
            public int compare(IPage lhs, IPage rhs) {
                if (lhs.getPageNo() < rhs.getPageNo()) {
                    return -1;
                }
                return 1;
            }
        });
        // Background to Bitmap;
        boolean fileSaved = mBackgroundView.save();
        Log.d(TAG, "[save] fileSaved : " + fileSaved);
        boolean dbSaved = mSaveManager.saveDraw(pageList, mDeletePenList, memoId, getMeasuredHeight(), purpose);
        // The height SaveManager worked out during saveDraw is kept so callers can read it through
        // getSavedDrawHeight.
        mSavedDrawHeight = mSaveManager.getDrawLayoutHeight();
        Log.d(TAG, "[save] mSavedDrawHeight " + mSavedDrawHeight);
        // Empty flags are written only for pages edited in this session, and only when the image
        // file was saved.
        if (fileSaved && !pageList.isEmpty()) {
            for (IPage page : pageList) {
                if (page.isEdited()) {
                    mSaveManager.updateEmptyInfo(memoId, page.getPageNo(), page.isEmpty());
                }
            }
        }

        if (dbSaved) {
            Log.d(TAG, "[save] DB 저장 완료" + memoId);
        } else {
            Log.d(TAG, "[save] DB 저장 실패" + memoId);
        }
        return dbSaved || fileSaved;
    }

    private int mSavedDrawHeight;

    public int getSavedDrawHeight() {
        return mSavedDrawHeight;
    }

    /**
     * Returns null before inflation, when there is no background view yet.
     */
    public List<IPage> getDrawingPageList() {
        if (mBackgroundView == null) {
            return null;
        }
        return mBackgroundView.getPageList();
    }

    /**
     * Target height from the last load: last page plus two pages' worth of height, or -1 when
     * nothing loaded.
     */
    private int mLoadedHeight = 0;
    /**
     * Completes a load on the looper of the thread that built this view. It grows the layout if
     * the loaded height is at least the current height, hands the pages to the background view,
     * triggers a full redraw as after scrolling, and empties mPageList.
     */
    private Handler mLoadEndHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "DB load 완료" + mPageList.size());
            if (!mPageList.isEmpty()) {
                if (mLoadedHeight != 0 && mLoadedHeight >= getMeasuredHeight()) {
                    Log.d(TAG, "[load] mLoadEndHandler h : " + mLoadedHeight);
                    setLayout(0, mLoadedHeight);
                }
                mBackgroundView.setPageList(mPageList);
                mBackgroundView.scrollFinished();
                mPageList.clear();
            }
        }
    };
    
    /**
     * Replaces the page list with the saved pages of memoId, adopts the page height saved with
     * them, and connects each page to the background view and the image loader. It then posts the
     * rest of the work to mLoadEndHandler. For example, a last page number of 3 with a page height
     * of 2400 gives (3 + 2) × 2400 = 12000. Always returns 0.
     */
    public int load(long memoId, boolean calledFromViewMode) {
        Log.d(TAG, "[load] memoId : " + memoId + ", isViewMode : " + calledFromViewMode);
        mPageList.clear();
        mPageList = mSaveManager.loadDraw(memoId, calledFromViewMode);
        mHandwritingPageHeight = mSaveManager.getHandwritingPageHeight();
        mBackgroundView.setHandwritingPageHeight(mHandwritingPageHeight);
        if (!mPageList.isEmpty()) {
            int lastPage = 0;
            for (IPage page : mPageList) {
                page.setOnChangeDrawableListener(mBackgroundView);
                // mImageLoader is set in setCurrentDrawingsPath, so that call should come before
                // load for pages to get a loader.
                page.setImageLoader(mImageLoader);
                if (lastPage < page.getPageNo()) {
                    lastPage = page.getPageNo();
                }
            }
            lastPage += 2;
            mLoadedHeight = mHandwritingPageHeight * lastPage;
        } else {
            mLoadedHeight = -1;
        }
        mLoadEndHandler.sendEmptyMessage(0);
        return 0;
    }

    @Override
    public void update(Observable observable, Object data) {
        PositionInfo positionInfo = (PositionInfo) observable;
        mOffsetY = positionInfo.getScrollPosY();
        mBackgroundView.setOffsetY(mOffsetY);
        mBackgroundView.scroll();
    }

    /**
     * Frees the recognizer, background view, image cache, base image, temp drawing folder and
     * sound generator. The current pen loses its reference to the base image before that image is
     * recycled.
     */
    public void dispose() {
        if (mMyScriptSolution != null) {
            mMyScriptSolution.destroy();
            mMyScriptSolution = null;
        }
        mBackgroundView.dispose();
        if (mImageLoader != null) {
            mImageLoader.clearCache();
            mImageLoader = null;
        }
        if (mSelectedPen != null) {
            mSelectedPen.setBaseImage(null);
        }

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mCurrentDrawingsTempPath != null) {
            FileUtils.deleteFiles(new File(mCurrentDrawingsTempPath));
        }

        if (mPenSoundGen != null) {
            mPenSoundGen.release();
            mPenSoundGen = null;
        }
        Log.d(TAG, "dispose");
    }

    /**
     * Listens for guide start through the View-based onGuideEvent. Lasso selections also need this
     * layout, since processLasso starts it.
     */
    public void setQGuideLine(QGuideLayout layout) {
        mQGuideLayout = layout;
        mQGuideLayout.addOnGuideEventListener(this);
    }

    /**
     * This and the getters below describe the lasso selection to QGuideLayout: no alignment or
     * rotation, a delete button, and the clipped image, outline and bounds kept by processLasso.
     */
    @Override
    public int getSelectableAlignment() {
        return 0;
    }

    @Override
    public int getSelectableMenu() {
        return DELETE_BUTTON;
    }

    @Override
    public float getSelectableRotation() {
        return 0;
    }

    @Override
    public int getSelectableType() {
        return DRAW_SELECTABLE;
    }

    @Override
    public Path getSelectedPath() {
        return mLassoPath;
    }

    @Override
    public Bitmap getSelectableBitmap() {
        if (mLassoBitmap == null) {
            return null;
        }
        return mLassoBitmap;
    }

    @Override
    public RectF getSelectableRectF() {
        return mLassoRect;
    }

    /**
     * Counts of guide actions in the current selection session. processLassoEnd reads them to
     * decide whether a LassoOperation is needed, and resets them on every path after its
     * null-bitmap check.
     */
    private int mTranslatedCount = 0;
    private int mRotatedCount = 0;
    private int mScaledCount = 0;
    private int mDeleteCount = 0;
    /**
     * True once the lasso pen has been drawn into the background at guide touch down or delete, so
     * the guide end does the finishing work only once.
     */
    private boolean mIsLassoPenDrawn = false;

    /**
     * Handles events from the guide during a lasso session. Touch down and delete draw the lasso
     * pen into the background, and transforms are only counted. At guide end, true is returned
     * when anything was moved, rotated or scaled, and the session is finished if the lasso pen was
     * drawn.
     */
    @Override
    public boolean onGuideEvent(GuideEvent e) {
        final IPen pen = mSelectedPen;
        boolean ret = false;
        switch (e.getAction()) {
            case GuideEvent.ACTION_TOUCH_DOWN: // lasso start
                mBackgroundView.drawPen(pen);
                mIsLassoPenDrawn = true;
                break;

            case GuideEvent.ACTION_TRANSLATE: // translate
                mTranslatedCount++;
                break;

            case GuideEvent.ACTION_ROTATE: // rotate
                mRotatedCount++;
                break;

            case GuideEvent.ACTION_SCALE: // scale
                mScaledCount++;
                break;

            case GuideEvent.ACTION_DELETE: // delete
                mDeleteCount++;
                mBackgroundView.drawPen(pen);
                mIsLassoPenDrawn = true;
                // A delete ends the guide at once, which sends GUIDE_ENDED back here.
                mQGuideLayout.end();
                Log.d(TAG, "delete");
                break;

            case GuideEvent.ACTION_GUIDE_ENDED: // lasso end
                ret = (mTranslatedCount + mRotatedCount + mScaledCount > 0);
                if (mIsLassoPenDrawn) {
                    processLassoEnd(e);
                    mIsLassoPenDrawn = false;
                }
                break;

            default:
                break;
        }
        return ret;
    }
    /**
     * Finishes a lasso session. A delete becomes a LassoOperation with no stamp. Otherwise the
     * clipped image is placed again as a StampPen using the guide's matrix and bounds, and an
     * undoable LassoOperation is recorded only when something was transformed.
     */
    private void processLassoEnd(GuideEvent e) {
        Log.d(TAG, "rotate: " + e.getRotation());
        Log.d(TAG, "e.getMatrix() " + e.getMatrix());
        if (mDeleteCount > 0) {
            mDrawOperationManager.registerOperation(new LassoOperation(
                    mDrawingList, (LassoPen) mSelectedPen, null));
            mUndoRedoManager.registerAction(this);
            mTranslatedCount = 0;
            mRotatedCount = 0;
            mScaledCount = 0;
            mDeleteCount = 0;
        } else {
            if (mLassoBitmap == null) {
                Log.d(TAG, "[processLassoEnd] mLassoBitmap is null");
                return;
            }
            // When scaled, the factors come from the scale entries of the guide matrix, or from
            // the skew entries when a scale entry is zero.
            if (mScaledCount > 0) {
                float xScale;
                float yScale;
                float[] array = new float[9];
                e.getMatrix().getValues(array);
                if (array[Matrix.MSCALE_X] != 0) {
                    xScale = array[Matrix.MSCALE_X];
                } else {
                    xScale = array[Matrix.MSKEW_X];
                }
                if (array[Matrix.MSCALE_Y] != 0) {
                    yScale = array[Matrix.MSCALE_Y];
                } else {
                    yScale = array[Matrix.MSKEW_Y];
                }
                Log.d(TAG, "xScale : " + xScale + ", yScale: " + yScale);
                int lassoWidth = Math.round(mLassoBitmap.getWidth() * xScale);
                int lassoHeight = Math.round(mLassoBitmap.getHeight() * yScale);
                // scaled down to nothing: drop the selection
                if (lassoWidth == 0 || lassoHeight == 0) {
                    mDrawingList.remove(mSelectedPen);
                    mBackgroundView.drawUndo(mDrawingList);
                    mTranslatedCount = 0;
                    mRotatedCount = 0;
                    mScaledCount = 0;
                    return;
                }
            }
            // If the stamp cannot be built, the lasso pen is taken out of the list and the
            // background is redrawn from what remains.
            StampPen pen = new StampPen(mContext, mLassoBitmap, e.getMatrix(), e.getBoundingRectF());
            if (!pen.isSuccessful()) {
                mDrawingList.remove(mSelectedPen);
                mBackgroundView.drawUndo(mDrawingList);
                mTranslatedCount = 0;
                mRotatedCount = 0;
                mScaledCount = 0;
                return;
            }
            pen.setOffsetY(mOffsetY);
            mBackgroundView.drawPen(pen);
            // A guide that ended without any transform still draws the stamp, but records no undo
            // step.
            if (mTranslatedCount + mRotatedCount + mScaledCount > 0) {
                mDrawOperationManager.registerOperation(new LassoOperation(
                        mDrawingList, (LassoPen) mSelectedPen, pen));
                mUndoRedoManager.registerAction(this);
                mTranslatedCount = 0;
                mRotatedCount = 0;
                mScaledCount = 0;
            }
        }
    }

    /**
     * Only bottom matters: it becomes the new height, while width keeps matching the parent.
     */
    public void setLayout(int top, int bottom) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, bottom);
        setLayoutParams(layoutParams);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Follows a taller size reported by the observed view, but never shrinks.
        int h = bottom - top;
        if (h > getMeasuredHeight()) {
            setLayout(0, h);
        }
    }

    /**
     * Adds one page when the stroke reached into the last page. For example, with a height of 4800
     * and a page height of 2400, a stroke down to y 2500 passes 2400, and the height becomes 7200.
     */
    private void extendLayout() {
        if (mDrawedMaxY > (getMeasuredHeight() - mHandwritingPageHeight)) {
            Log.d(TAG, "onLayoutChange h : " + getMeasuredHeight() + " " + mHandwritingPageHeight);
            setLayout(0, getMeasuredHeight() + mHandwritingPageHeight);
        }
    }

    /**
     * True when there is no page list or every page reports empty.
     */
    public boolean isEmpty() {
        List<IPage> pageList = mBackgroundView.getPageList();
        if (pageList != null) {
            for (IPage page : pageList) {
                if (!page.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setCurrentDrawingsPath(String path) {
        mBackgroundView.setCurrentDrawingsPath(path);
        mCurrentDrawingsTempPath = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator
                + "DrawingCache";
        if (FileUtils.makeDir(new File(mCurrentDrawingsTempPath))) {
            Log.d(TAG, "Temp directory created.");
        }
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getContext(), path);
        cacheParams.memCacheSize = 4;
        cacheParams.compressFormat = Bitmap.CompressFormat.PNG;
        mImageLoader = new ImageLoader(getContext());
        mImageLoader.addImageCache(cacheParams);
        mBackgroundView.setImageLoader(mImageLoader);
    }

    public void initDrawingsCache(long memoId, int drawingCategory) {
        setCurrentDrawingsPath(FileUtils.getCurrentDrawingsPath(mContext, memoId, drawingCategory));
    }

    private int mRotation = 0;

    /**
     * Rotates the background and the base image by the change from the previous orientation, e.g.
     * going from 0 to 90 gives -90, which swaps the base image's width and height. If the
     * orientation is the same, nothing is rotated.
     */
    public void setOrientation(int orientation) {
        Log.d(TAG, "[setOrientation] before mRotation : " + mRotation);
        int rotation = mRotation - orientation;
        mRotation = orientation;
        if (rotation != 0) {
            mBackgroundView.setOrientation(rotation);
            mBackgroundView.invalidate();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            mBitmap = Bitmap
                    .createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
        }
        Log.d(TAG, "[setOrientation] rotation : " + rotation);
        Log.d(TAG, "[setOrientation] after mRotation : " + mRotation);
        Log.d(TAG, "[setOrientation] bitmap width : " + mBitmap.getWidth());
        Log.d(TAG, "[setOrientation] bitmap height : " + mBitmap.getHeight());
    }

    /**
     * Writes the background image to file. With no usable image any existing file is deleted. With
     * isRotate and a stored rotation, a rotated copy is written instead.
     */
    public void saveBitmap(File file, boolean isRotate) {
        Bitmap bitmap = mBackgroundView.getBitmap();

        if (bitmap == null || bitmap.isRecycled()) {
            if (file.exists()) {
                FileUtils.deleteFileAvoidEBUSY(file);
            }
        } else {
            if (isRotate && mRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(mRotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
            BitmapUtils.saveBitmapToFileUsingByte(file, bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Loads a background image from file as a mutable bitmap and fits it to a target size. When
     * decoding fails, a blank image is used, filled with the given color unless the color is
     * transparent. A non-zero orientation is then undone by rotating the background the opposite
     * way.
     */
    public void setBitmap(File file, int orientation, int colorResId) {
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        bmp = BitmapFactory.decodeFile(file.getPath(), options);
        int width = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        int height = DeviceInfoUtils.getRealDeviceMaxSize(mContext);
        if (mContext instanceof ScratchActivity) {
            // For ScratchActivity both sides are scaled so the width becomes half the long side.
            // For example, 1080x2400 gives a ratio of about 1.111 and a 1200x2666 target.
            float ratio = 0.5f * height / width;
            width = (int) (width * ratio);
            height = (int) (height * ratio);
        } else if (mContext.getDisplay().getDisplayId() == 4) {
            height = DeviceInfoUtils.getRealDeviceMaxSize(mContext.getApplicationContext());
        } else if (DeviceInfoUtils.isPopupWindows(mContext)) {
            height *= 1.5f;
        }
        if (bmp == null) {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (colorResId != android.R.color.transparent) {
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(getResources().getColor(colorResId));
            }
        } else {
            bmp = createScaledBitmapByResolution(bmp, width, height);
        }
        mBackgroundView.setBitmap(bmp);
        if (orientation != 0) {
            mBackgroundView.setOrientation(-orientation);
        }
        mBackgroundView.invalidate();
    }

    /**
     * Keeps a bitmap whose short and long sides already match the target. Otherwise it scales the
     * bitmap to the target, swapping the target sides for a landscape bitmap. For example, a
     * 2000x1000 image with a 1080x2400 target becomes 2400x1080.
     */
    private Bitmap createScaledBitmapByResolution(Bitmap bitmap, int width, int height) {
        int bitmapShortHeight = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int bitmapLongHeight = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (bitmapShortHeight != width || bitmapLongHeight != height) {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                int temp = width;
                width = height;
                height = temp;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /**
     * Same as setBitmap, but the coloring canvas is a square whose side is the device's short
     * side, and no orientation is applied.
     */
    public void setBitmapForColoring(File file, int colorResId) {
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        bmp = BitmapFactory.decodeFile(file.getPath(), options);
        int width = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        int height = width;
        if (bmp == null) {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (colorResId != android.R.color.transparent) {
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(getResources().getColor(colorResId));
            }
        } else {
            bmp = createScaledBitmapByResolution(bmp, width, height);
        }
        mBackgroundView.setBitmap(bmp);
        mBackgroundView.invalidate();
    }

    public void setBitmap(File file, int colorResId) {
        setBitmap(file, 0, colorResId);
    }

    public Bitmap getBitmap() {
        return mBackgroundView.getBitmap();
    }

    /**
     * An empty rectangle returns the whole background image; otherwise the image is cropped to the
     * rectangle.
     */
    public Bitmap getBitmap(RectF rectF) {
        Bitmap bitmap = mBackgroundView.getBitmap();
        if (rectF.isEmpty()) {
            return bitmap;
        } else {
            return BitmapUtils.cropBitmap(bitmap, rectF);
        }
    }

    /**
     * A null path returns the whole background image; otherwise the image is cropped to the path.
     */
    public Bitmap getBitmap(Path path) {
        Bitmap bitmap = mBackgroundView.getBitmap();
        if (path == null) {
            return bitmap;
        } else {
            return BitmapUtils.cropBitmap(bitmap, path);
        }
    }

    /**
     * Reads quick mode from the first attribute of the styleable, default true; the TypedArray is
     * recycled in finally even if reading fails.
     */
    private void initAttribute(Context context, AttributeSet attrs) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BackgrounView, 0, 0);
        try {
            mQuickMode = ta.getBoolean(0, true);
        } finally {
            ta.recycle();
        }
    }

    public void initUndoImage() {
        mBackgroundView.readyUndo();
    }

    @Override
    public IHistoryOperationManager getDrawOperationManager() {
        return mDrawOperationManager;
    }

    /**
     * When a guide session starts, the lasso outline still in the working view is cleared. Always
     * returns true.
     */
    @Override
    public boolean onGuideEvent(View v, GuideEvent e) {
        if (e.getAction() == GuideEvent.ACTION_GUIDE_STARTED) {
            clearWorkingView();
        }
        return true;
    }

    public int getHandwritingPageHeight() {
        return mHandwritingPageHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Passes scratch mode to the sound generator and to both child views, whichever of them
     * already exist.
     */
    public void setScratchMode(boolean isScratch) {
        if (mPenSoundGen != null) {
            mPenSoundGen.setScratchMode(isScratch);
        }
        if (mBackgroundView != null) {
            mBackgroundView.setScratchMode(isScratch);
        }
        if (mWorkView != null) {
            mWorkView.setScratchMode(isScratch);
        }
    }

    public void setColoringMode(boolean mode) {
        mIsColoringMode = mode;
    }

    public void setScale(float scale) {
        mScale = scale;
        mBackgroundView.setScale(scale);
    }

    /**
     * Keeps the pen offset in step with scrolling. The background does a light redraw while
     * scrolling and a full one once scrolling is idle.
     */
    @Override
    public void onScrollChanged(OnScrollStateChangeListener.State state, int pos) {
        mOffsetY = pos;
        mBackgroundView.setOffsetY(mOffsetY);
        if (state == OnScrollStateChangeListener.State.IDLE) {
            mBackgroundView.scrollFinished();
        } else {
            mBackgroundView.scroll();
        }
    }

    /**
     * Clears the recognition preview and the stored points once; later calls do nothing until a
     * new convert-mode touch down resets the flag.
     */
    public void clearRecognitionWorkingView() {
        if (!mIsClearRecognition) {
            clearWorkingView();
            if (mDrawPoint != null) {
                mDrawPoint.clear();
            }
        }
        mIsClearRecognition = true;
    }

    /**
     * Called when recognition commits. With the convert-font pen, the last text becomes a
     * CalligraphyFontPen placed in rect and recorded as an undoable add; with any other pen, only
     * the preview is cleared. The layout check then runs later through mRecognitionFinishHandler.
     */
    @Override
    public void onCommit(RectF rect) {
        if (mIsClearRecognition) {
            return;
        }
        if (mPenManager.getType() != IPenSetting.PenType.CONVERT_FONT_PEN) {
            clearRecognitionWorkingView();
            return;
        }
        Log.d(TAG, "mResultString : " + mResultString);
        CalligraphyFontPen calligraphyFontPen = new CalligraphyFontPen(mContext, rect, mSelectedPen);
        calligraphyFontPen.setCalligraphyText(mResultString);
        mDrawOperationManager.registerOperation(new AddOperation(mDrawingList, calligraphyFontPen));
        mUndoRedoManager.registerAction(this);
        mBackgroundView.drawPen(calligraphyFontPen);
        clearRecognitionWorkingView();
        mRecognitionFinishHandler.sendEmptyMessage(0);
    }

    /**
     * Stores the text of a non-empty result for the convert-font pen, unless recognition was
     * already cleared.
     */
    @Override
    public void onRecognitionEnd(Result result) {
        if (mIsClearRecognition) {
            return;
        }
        if (mPenManager.getType() != IPenSetting.PenType.CONVERT_FONT_PEN) {
            return;
        }
        if (result.getItemCount() != 0) {
            mResultString = result.toString();
        }
    }

    /**
     * Grows the layout after a committed recognition, the same way a normal touch up does, except
     * in quick mode or with the lasso.
     */
    private Handler mRecognitionFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mQuickMode && mPenManager.getType() != IPenSetting.PenType.LASSO) {
                extendLayout();
            }
        }
    };

    @Override
    public void onCancel() {
        clearRecognitionWorkingView();
    }

    /**
     * Leaving convert mode discards any recognition preview still on screen.
     */
    public void setDrawToTextConvertMode(boolean mode) {
        mIsDrawToTextConvertMode = mode;
        mWorkView.setDrawToTextConvertMode(mIsDrawToTextConvertMode);
        if (!mIsDrawToTextConvertMode) {
            clearRecognitionWorkingView();
        }
    }

    /**
     * Told the current pen color at each accepted touch down, before the pen is created.
     */
    public static interface OnDrawingEventListener {
        void onDrawingStart(int drawColor);
    }

    private OnDrawingEventListener mDrawingEventListener;

    public void setOnDrawingEventListener(OnDrawingEventListener listener) {
        mDrawingEventListener = listener;
    }

    public void setSkipTouch(boolean isSkip) {
        mIsSkipTouch = isSkip;
    }

    public void setChangeTool(boolean isChanged) {
        mChangeTool = isChanged;
    }

    public void setSupportPenOnlyMode(boolean supportPenOnlyMode) {
        mIsSupportPenOnlyMode = supportPenOnlyMode;
    }

    /**
     * Shows the eraser icon while a stylus hovers with the eraser, or with the normal pen in
     * ScratchActivity. Any other case, or a failed icon decode, gets the default icon. The icon is
     * made once, with its hotspot at a third of the image's width and height.
     */
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        if (!event.isFromSource(InputDevice.SOURCE_STYLUS)) {
            return super.onResolvePointerIcon(event, pointerIndex);
        }

        if (mContext instanceof ScratchActivity) {
            if (mPenManager.getType() != IPenSetting.PenType.NORMAL) {
                return super.onResolvePointerIcon(event, pointerIndex);
            }
        } else if (mPenManager.getType() != IPenSetting.PenType.ERASER) {
            return super.onResolvePointerIcon(event, pointerIndex);
        }

        if (event.getAction() != MotionEvent.ACTION_HOVER_MOVE) {
            return super.onResolvePointerIcon(event, pointerIndex);
        }

        if (mEraserIcon == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pointer_eraser_white);
            if (bitmap == null) {
                return super.onResolvePointerIcon(event, pointerIndex);
            }
            mEraserIcon = PointerIcon.create(bitmap, bitmap.getWidth() / 3, bitmap.getHeight() / 3);
        }
        return mEraserIcon;
    }
}
