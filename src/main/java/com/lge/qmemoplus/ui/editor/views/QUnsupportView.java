/*
 * Stands in for a memo object that the editor cannot render. It inflates a fixed placeholder
 * layout, sizes itself from the stored height, and answers the selection guide as a deletable item
 * with a tinted focus frame. Sizes cross the database boundary in unscaled units: setSize
 * multiplies by mCompatibleScale on the way in, and onBind divides on the way out. onLoad must run
 * before onBind, because onBind writes back the MemoObject that onLoad captured.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class QUnsupportView extends LinearLayout implements QView, Selectable, OnUndoRedoListener {
    private static final String LOG_TAG = QUnsupportView.class.getSimpleName();
    private Context mContext;
    /**
     * Ratio from DimenUtils between this device and mMemoWidth. It is set by initialize and again
     * by loadContentForWidget, and it is used both to grow stored heights and to shrink measured
     * sizes.
     */
    private float mCompatibleScale;
    private int mMemoWidth;
    private MemoObject mMemoObject;

    /**
     * The only constructor that runs initialize, so it is the one that sets mContext and the scale
     * that the other methods read.
     */
    public QUnsupportView(Context context, int memoWidth) {
        this(context, null);
        initialize(context, memoWidth);
    }

    @Deprecated
    public QUnsupportView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Deprecated
    public QUnsupportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A memoWidth of 0 is replaced by the device's smaller real screen side before the scale is
     * derived. The focus listener only forces a redraw, so draw can add or drop the focus frame.
     */
    private void initialize(Context context, int memoWidth) {
        mContext = context;
        mMemoWidth = memoWidth;
        if (mMemoWidth == 0) {
            mMemoWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        }
        mCompatibleScale = DimenUtils.getCompatibleScale(mContext, mMemoWidth);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.object_unsupport, this, true);

        setFocusable(true);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                invalidate();
            }
        });
    }

    /**
     * Example: a stored height of 200 with a scale of 1.5 gives a 300-pixel layout height, while 0
     * or a negative height lets the layout wrap its inflated content. Width always fills the
     * parent, inset by the layout padding on both sides. setWillNotDraw(false) keeps draw running
     * so the frame can appear.
     */
    private void setSize(int width, int height) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int qViewLayoutPadding = DimenUtils.getQViewLayoutPadding(mContext);
        params.setMargins(qViewLayoutPadding, 0, qViewLayoutPadding, 0);
        setWillNotDraw(false);
        if (height <= 0) {
            params.height = LayoutParams.WRAP_CONTENT;
        } else {
            params.height = (int) (height * mCompatibleScale);
        }
        setLayoutParams(params);
        setContentDescription(getResources().getString(R.string.unsupported_format));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only Enter and D-pad center reach the children; any other key is reported as unhandled,
        // so it travels on to the parent.
        if (event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getKeyCode() != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getQViewType() {
        return DataConstant.MemoObject.OBJECT_TYPE_UNSUPPORTVIEW;
    }

    @Override
    public void draw(Canvas canvas) {
        // The frame is painted after super.draw so it lies over the inflated children. SRC_ATOP
        // tints only the nine-patch's opaque pixels with the theme accent, and the bounds come
        // from the same rectangle the guide uses.
        super.draw(canvas);
        if (isFocused()) {
            NinePatchDrawable overlay = (NinePatchDrawable) getContext().getDrawable(
                    R.drawable.cab_top_focused_holo_light_tint);
            Rect bound = new Rect();
            getSelectableRectF().round(bound);
            overlay.setBounds(bound);
            overlay.setColorFilter(new PorterDuffColorFilter(ThemeUtils.getColor(mContext,
                    android.R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP));
            overlay.draw(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public int getSelectableType() {
        return Selectable.UNSUPPORT_SELECTABLE;
    }

    @Override
    public int getSelectableMenu() {
        return Selectable.DELETE_BUTTON;
    }

    @Override
    public int getSelectableAlignment() {
        return Gravity.CENTER;
    }

    @Override
    public Path getSelectedPath() {
        return null;
    }

    @Override
    public RectF getSelectableRectF() {
        // getDrawingRect gives the view's own width and height, offset by its current scroll
        // position.
        Rect rect = new Rect();
        getDrawingRect(rect);
        return new RectF(rect);
    }

    @Override
    public float getSelectableRotation() {
        return getRotation();
    }

    @Override
    public boolean onGuideEvent(GuideEvent event) {
        // Any guide event is accepted and only triggers a redraw of the focus frame.
        Log.d(LOG_TAG, "onGuideEvent()");
        invalidate();
        return true;
    }

    @Override
    public void onUndo() {
        Log.d(LOG_TAG, "onUndo()");
    }

    @Override
    public void onRedo() {
        Log.d(LOG_TAG, "onRedo()");
    }

    @Override
    public Bitmap getSelectableBitmap() {
        // The drawing cache is turned on just long enough to copy it into a new Bitmap, then
        // turned off again.
        setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onLoad(MemoObject memoObject) {
        // The stored height is in unscaled units; setSize turns it into pixels with the current
        // scale.
        mMemoObject = memoObject;
        setSize(mMemoObject.getWidth(), mMemoObject.getHeight());
    }

    @Override
    public void onBind(SQLiteStatement statement) {
        QViewUtils.bindObject(statement, mMemoObject);
        // Columns 7 to 10 take the laid-out position in pixels and the size divided by the
        // compatible scale (onLoad multiplies it back), all 0 before the first layout pass.
        statement.bindLong(QView.X_BIND_IDX, this.getLeft());
        statement.bindLong(QView.Y_BIND_IDX, this.getTop());
        statement.bindLong(QView.WIDTH_BIND_IDX, Math.round(this.getWidth() / mCompatibleScale));
        statement.bindLong(QView.HEIGHT_BIND_IDX, Math.round(this.getHeight() / mCompatibleScale));
    }

    @Override
    public void loadContentForWidget(MemoEditorSubContent subContent, int memoWidth) {
        // Uses the same zero-width fallback and scale rule as initialize, but driven by the
        // widget's memo width, so the widget height follows the widget's scale.
        mMemoWidth = memoWidth;
        if (mMemoWidth == 0) {
            mMemoWidth = DeviceInfoUtils.getRealDeviceMinSize(mContext);
        }
        mCompatibleScale = DimenUtils.getCompatibleScale(mContext, mMemoWidth);
        setSize(subContent.getWidth(), subContent.getHeight());
    }

    @Override
    public void setTouchable(boolean touchable) {
        // Whatever the flag, the view is left with no click listener.
        setOnClickListener(null);
    }
}
