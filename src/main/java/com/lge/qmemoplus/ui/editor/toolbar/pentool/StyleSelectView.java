/*
 * Popup panel for choosing one of six pen sizes and a transparency level, with results reported
 * through IStyleSelectView and written to the toolbar settings. initValues runs on construction
 * and again on every show. It builds each size button from the pen-type image scaled by PEN_SIZE
 * and marks the button whose width matches the current thickness. It also loads the transparency
 * seekbar without firing its listener. When the panel is attached, the seekbar animates up from 0,
 * and while that runs the listener ignores the changes it causes.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.CustomView.PenSizeView;

public class StyleSelectView extends BasePentoolView {
    // Pen size button id -> image scale in percent
    private static final SparseIntArray PEN_SIZE = new SparseIntArray();

    static {
        // SparseIntArray orders entries by ascending key rather than by insertion. Because the
        // loop index in initValues and indexOfKey in onPenSizeSelected select pen widths, width
        // indices follow the order of the id values.
        PEN_SIZE.put(R.id.penSize1, 28);
        PEN_SIZE.put(R.id.penSize2, 40);
        PEN_SIZE.put(R.id.penSize3, 54);
        PEN_SIZE.put(R.id.penSize4, 70);
        PEN_SIZE.put(R.id.penSize5, 80);
        PEN_SIZE.put(R.id.penSize6, 100);
    }

    private IStyleSelectView mCallback;
    private View mPenSizeLayout;
    private SeekBar mTransparencySeekbar;
    /**
     * The size button currently shown as selected. initValues does not clear it, so when no width
     * matches, the previous selection is kept.
     */
    private PenSizeView mSelectedSizeView;

    View.OnClickListener mStyleSelectorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.penSize1:
                case R.id.penSize2:
                case R.id.penSize3:
                case R.id.penSize4:
                case R.id.penSize5:
                case R.id.penSize6:
                    onPenSizeSelected((PenSizeView) v);
                    break;
                default:
                    break;
            }
        }
    };

    SeekBar.OnSeekBarChangeListener mTransparencyChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Ignores progress set by the entry animation, which would otherwise be saved as a
            // user change.
            if(anim != null && anim.isRunning()) return;

            // For type 4, which getPenSizeImage pairs with the marker image, the saved value is
            // capped at the pen's maximum while the thumb stays where it is. With a maximum of 60
            // and progress 80, the value 60 is used and 40 is stored.
            if (mCallback.getToolbarSetting().getType() == 4
                    && progress > mCallback.getToolbarSetting().getPenManager().getPenSetting().getMaxTransparency()) {
                progress = mCallback.getToolbarSetting().getPenManager().getPenSetting().getMaxTransparency();
            }
            EditorToolBarSettings setting = mCallback.getToolbarSetting();
            // The seekbar runs opposite to the stored value. Progress 70 saves 30, and initValues
            // maps a stored 30 back to progress 70.
            setting.setTransparencyProgress(100 - progress);
            mCallback.onTransparencyChanged(100 - progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    public StyleSelectView(Context context, IStyleSelectView callback) {
        super(context);
        mCallback = callback;
        inflate(context, R.layout.layout_pentool_style_selector, this);
        init();
        initValues();
    }

    public void reloadPenSetting() {
        initValues();
    }

    private void init() {
        mWidth = (int) getResources().getDimension(R.dimen.layout_styleselector_width);
        mHeight = (int) getResources().getDimension(R.dimen.layout_styleselector_height);
        mPenSizeLayout = findViewById(R.id.penSizeLayout);
        mTransparencySeekbar = (SeekBar) findViewById(R.id.penTransparency);
        mTransparencySeekbar.setOnSeekBarChangeListener(mTransparencyChangeListener);
    }

    @Override
    public void setPosition(Rect toolbarItem) {
        mX = toolbarItem.left;
        mY = toolbarItem.bottom;
        if (mY + mHeight > getScreenHeight()) {
            mY = toolbarItem.top - mHeight;
        }
    }

    /**
     * Every button is first deselected without animation, and then only the matching or fallback
     * button is selected with animation.
     */
    private void initValues() {
        for (int i = 0; i < PEN_SIZE.size(); i++) {
            int key = PEN_SIZE.keyAt(i);
            int size = PEN_SIZE.get(key);
            PenSizeView v = (PenSizeView) mPenSizeLayout.findViewById(key);
            // The image size is the base size in pixels scaled by the percentage, using integer
            // division. A 40 px base at 54% gives 2160 / 100 = 21 px.
            int imageSize = getResources().getDimensionPixelSize(R.dimen.pensize_btn_image_size) * size / 100;
            v.setImageDrawable(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(getPenSizeImage(), imageSize, imageSize, true)));
            v.setSelected(false, false, 0);
            v.setOnClickListener(mStyleSelectorClickListener);
            if (mCallback.getToolbarSetting().getPenManager().getPenSetting().getWidth(i) == mCallback.getToolbarSetting().getThickness()) {
                mSelectedSizeView = v;
            }
        }
        // If no width matched and no button was selected before, the pen's default index chooses
        // the button and the default thickness is written back to the settings.
        if (mSelectedSizeView == null) {
            int thickness = mCallback.getToolbarSetting().getPenManager().getPenSetting().getDefaultThickness();
            int defaultIndex = mCallback.getToolbarSetting().getPenManager().getPenSetting().getDefaultIndex();
            mSelectedSizeView = (PenSizeView) mPenSizeLayout.findViewById(PEN_SIZE.keyAt(defaultIndex));
            mCallback.getToolbarSetting().setThickness(thickness);
        }
        mSelectedSizeView.setSelected(true, true, 350);
        mTransparencySeekbar.setProgressDrawable(getSeekbarProgressDrawable());
        // Listener detached so these setMax and setProgress calls are not saved as user changes.
        mTransparencySeekbar.setOnSeekBarChangeListener(null);
        mTransparencySeekbar.setMax(mCallback.getToolbarSetting().getMaxTransparency());
        mTransparencySeekbar.setProgress(100 - mCallback.getToolbarSetting().getTransparencyProgress());
        mTransparencySeekbar.setOnSeekBarChangeListener(mTransparencyChangeListener);
    }

    /**
     * Types 1 and 6 share the ball pen image, and 7 (the brush pen) shares type 3's. Any other type
     * returns null. Each drawable is cast to BitmapDrawable.
     */
    private Bitmap getPenSizeImage() {
        Drawable drawable = null;
        switch (mCallback.getToolbarSetting().getType()) {
            case 1:// Ballpen
            case 6:
                drawable = getResources().getDrawable(R.drawable.qmemo_pen_stork_ball_pen);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.qmemo_pen_stork_fountain_pen);
                break;
            case 3:
            case 7:
                drawable = getResources().getDrawable(R.drawable.qmemo_pen_stork_brush);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.qmemo_pen_stork_marker);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.qmemo_pen_stork_creyon);
                break;
            default:
                return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Builds a two-layer progress drawable with the opacity bar below and the gradient bar above,
     * tinted with the current colour. mutate stops the tint from reaching other users of the same
     * drawable resource.
     */
    private Drawable getSeekbarProgressDrawable() {
        Drawable opacityBarDrawable = mContext.getDrawable(R.drawable.qmemo_pen_opacity_bar);
        Drawable progressDrawable = mContext.getDrawable(R.drawable.qmemo_pen_gradtion_bar);
        progressDrawable.mutate();
        progressDrawable.setTint(mCallback.getToolbarSetting().getColor());

        Drawable[] drawableLayers = new Drawable[2];
        drawableLayers[0] = opacityBarDrawable;
        drawableLayers[1] = progressDrawable;
        return new LayerDrawable(drawableLayers);
    }

    /**
     * Maps the button to its position in PEN_SIZE and then to that pen's width. The old button is
     * deselected before the new one is selected and the thickness is stored before the callback is
     * notified.
     */
    private void onPenSizeSelected(PenSizeView v) {
        int key = v.getId();
        int index = PEN_SIZE.indexOfKey(key);
        int size = mCallback.getToolbarSetting().getPenManager()
                .getPenSetting().getWidth(index);
        mSelectedSizeView.setSelected(false, true, 0);
        v.setSelected(true, true, 0);
        mSelectedSizeView = v;
        mCallback.getToolbarSetting().setThickness(size);
        mCallback.onPenSizeChanged(size);
    }

    @Override
    protected WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams lp = super.getParams();
        lp.windowAnimations = R.style.AnimationPopupSlide;
        return lp;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs once before the first draw after attaching, then removes itself. Returning false
        // skips that frame so the seekbar is not drawn at its final position first.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                // After 150 ms, animates the seekbar from 0 up to the progress that was set, over
                // 400 ms. The change listener ignores these steps while the animation is running.
                anim = ValueAnimator.ofInt(0, mTransparencySeekbar.getProgress());
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(400);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        mTransparencySeekbar.setProgress(value);
                    }
                });
                anim.setStartDelay(150);
                anim.start();
                return false;
            }
        });
    }

    /**
     * Entry animation of the seekbar, shared with the change listener so that listener can ignore
     * animated progress.
     */
    ValueAnimator anim = null;

    @Override
    protected void show() {
        super.show();
        initValues();
    }

    /**
     * onPenSizeChanged receives the pen width of the chosen index. onTransparencyChanged receives
     * the stored value, which is 100 minus seekbar progress after any cap.
     */
    interface IStyleSelectView extends IBasePenToolView {
        void onPenSizeChanged(int size);

        void onTransparencyChanged(int size);
    }
}
