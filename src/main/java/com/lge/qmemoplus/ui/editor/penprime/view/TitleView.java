/*
 * Acts as the title bar of the floating memo window. After inflation it wires the save, pen,
 * eraser, share, close and translucent buttons to an ITitleOperation and an IPopupOperation, which
 * must be registered through setOnTitleOperation before any click. It keeps the current draw mode,
 * pen or eraser: a first tap on the other tool switches mode, and a repeat tap opens that tool's
 * settings popup. Toolbar settings come from initDrawMode, which needs setPenManager called first,
 * and are saved to preferences when the view leaves its window. Touch can be switched off
 * entirely, and outside translucent mode the bar consumes stray touches itself.
 */
package com.lge.qmemoplus.ui.editor.penprime.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.FloatingWindowConstant;
import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;
import com.lge.qmemoplus.ui.editor.penprime.popup.IPopupOperation;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.PenprimeEditorToolbarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarButton;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.utils.CommonUtils;

/**
 * QMemo+ Floating window title view
 */
public class TitleView extends RelativeLayout implements IFloatingWindow {

    private static final int TOUCHMODE_IDLE = 0;
    private static final int TOUCHMODE_MOVE = 1;
    private int mTouchMode = TOUCHMODE_IDLE;
    private int mTouchSlop;
    /**
     * When false, dispatchTouchEvent consumes every event before any child button sees it.
     */
    private boolean mIsTouchable = true;
    private ITitleOperation mOperation;
    private IPopupOperation mSaveOperation;
    private ImageView mBtnSave;
    private ToolBarButton mBtnPen;
    private ImageView mBtnEraser;
    private ImageView mBtnShare;
    private ImageView mBtnClose;
    private ImageView mBtnTranslucent;
    /**
     * Created by initDrawMode and null before that, so drawModeChange and the tool popups rely on
     * initDrawMode having run.
     */
    private EditorToolBarSettings mEditorToolbarSettings;
    // 0: pen mode, 1: eraser mode
    private int mDrawMode = FloatingWindowConstant.DRAWMODE_PEN;
    private PenManager mPenManager;
    private boolean mIsAddedWindow;
    /**
     * Decides both what the translucent button does and whether onTouchEvent consumes touches; it
     * changes only through setTranslucentMode.
     */
    private boolean mIsTranslucentMode;

    /**
     * TitleView constructor
     * @param context Context
     */
    public TitleView(Context context) {
        super(context);
    }

    /**
     * TitleView constructor
     * @param context Context
     * @param attrs AttributeSet
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TitleView constructor
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle defStyle
     */
    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initLayout();
    }

    private void initLayout() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() / 2;

        mBtnSave = findViewById(R.id.btn_save);
        mBtnSave.setOnClickListener(view -> {
            mSaveOperation.saveToQMemoplus();});

        mBtnPen = findViewById(R.id.btn_pen);
        mBtnPen.setPenPreviewColor(R.color.widget_white_title_color);
        mBtnPen.setOnClickListener(v -> {
            if (mDrawMode == FloatingWindowConstant.DRAWMODE_PEN) {
                // The button stays disabled for 500 ms after opening the popup, so a quick second
                // tap cannot open it twice. A posted runnable then re-enables it.
                v.setEnabled(false);
                // The pen button itself is passed as the PenStatusChangeListener, so pen changes
                // made in the popup come back to this button.
                mOperation.showPenToolPopup(mEditorToolbarSettings, mBtnPen);
                v.postDelayed(() -> v.setEnabled(true), 500L);
            } else {
                drawModeChange(FloatingWindowConstant.DRAWMODE_PEN);
            }
        });

        mBtnEraser = findViewById(R.id.btn_eraser);
        mBtnEraser.setOnClickListener(v -> {
            // A repeat tap while erasing opens the eraser popup. A tap from pen mode logs the
            // action and switches to eraser.
            if (mDrawMode == FloatingWindowConstant.DRAWMODE_ERASER) {
                mOperation.showEraserToolPopup(mEditorToolbarSettings);
            } else {
                CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_PenMemoAction", "erase");
                drawModeChange(FloatingWindowConstant.DRAWMODE_ERASER);
            }
        });

        mBtnShare = findViewById(R.id.btn_share);
        mBtnShare.setOnClickListener(v -> {
            CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_PenMemoAction", "share");
            mOperation.share();});

        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(v -> {
            CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_PenMemoAction", "close");
            // Touch is turned off first so no more taps reach the bar. Then stopFloating is asked
            // to remove the title but not the floating window. Finally the service is stopped
            // through an explicit component name.
            mOperation.setTouchEnable(false);
            mOperation.stopFloating(true, false);

            // stop the floating window service
            ComponentName cn = new ComponentName("com.lge.qmemoplus",
                    "com.lge.qmemoplus.ui.editor.penprime.FloatingWindowService");
            Intent service = new Intent();
            service.setComponent(cn);
            getContext().stopService(service);
        });
        mBtnTranslucent = findViewById(R.id.btn_transl);
        mBtnTranslucent.setOnClickListener(v -> {
            // Only entering translucent mode is logged. The mode flag is not flipped here.
            if (mIsTranslucentMode) {
                mOperation.exitTranslucentMode();
            } else {
                CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_PenMemoAction", "trans");
                mOperation.enterTranslucentMode();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside translucent mode, touches that no button handled are consumed here. In
        // translucent mode the default RelativeLayout handling applies.
        if (mIsTranslucentMode) {
            return super.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Set translucent mode
     * @param value isTranslucent
     */
    public void setTranslucentMode(boolean value) {
        mIsTranslucentMode = value;
    }

    /**
     * Set {@link ITitleOperation} listener
     * @param listener {@link ITitleOperation}
     * @param saveOperation save operation
     */
    public void setOnTitleOperation(ITitleOperation listener, IPopupOperation saveOperation) {
        mOperation = listener;
        mSaveOperation = saveOperation;
    }

    /**
     * Init the drawing mode
     */
    public void initDrawMode() {
        // Each call builds a fresh settings object from preferences and marks pen as selected.
        // mDrawMode itself is left unchanged.
        mEditorToolbarSettings = new PenprimeEditorToolbarSettings(getContext());
        mEditorToolbarSettings.setPenManager(mPenManager);
        mEditorToolbarSettings.loadAllFromPref(false);

        mBtnPen.setSelected(true);
        mBtnEraser.setSelected(false);
    }

    /**
     * Change the drawing mode
     * @param value Drawing mode
     */
    public void drawModeChange(int value) {
        // For pen, the tool type is looked up from the settings using the eraser button's
        // visibility, and the pen preview is redrawn with the current pen colour. For eraser, the
        // type is fixed to ToolBarConfig.ERASER. In both cases the highlights are swapped so
        // exactly one of the two buttons is selected.
        mDrawMode = value;
        if (mDrawMode == FloatingWindowConstant.DRAWMODE_PEN) {
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mBtnEraser.getVisibility()));
            mBtnPen.setPenButtonPreview(mEditorToolbarSettings.getType(mBtnEraser.getVisibility()), mPenManager.getPenSetting().getColor());
            mBtnPen.setSelected(true);
            mBtnEraser.setSelected(false);
        } else {
            mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
            mBtnPen.setSelected(false);
            mBtnEraser.setSelected(true);
        }
    }

    @Override
    public boolean isAddedWindow() {
        return mIsAddedWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAddedWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers a view that is removed before initDrawMode has run. Otherwise tool
        // choices are saved each time the window is removed.
        if (mEditorToolbarSettings != null) {
            mEditorToolbarSettings.saveAllToPref();
        }
        mIsAddedWindow = false;
    }

    /**
     * Set touchability
     * @param touchable touchability
     */
    public void setTouchEnable(boolean touchable) {
        mIsTouchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so no child reacts while touch is disabled.
        if (!mIsTouchable) return true;
        return super.dispatchTouchEvent(ev);
    }

    public void setPenManager(PenManager penManager) {
        mPenManager = penManager;
    }

    // use a custom pointer icon for stylus input
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        if (event.isFromSource(16386)) {
            return PointerIcon.getSystemIcon(getContext(), 3000);
        }
        // Input from other sources gets the default pointer icon.
        return super.onResolvePointerIcon(event, pointerIndex);
    }
}
