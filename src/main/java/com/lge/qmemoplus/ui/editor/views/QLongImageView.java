/*
 * Adapts a LongImageView to the QInnerImageView contract, mostly by delegating view calls to it.
 * Loading passes only the path to the wrapped view. Unload, drawable, memo id and callback setters
 * are no-ops. Gravity, bounds and margin methods read and write the view's layout params as
 * FrameLayout.LayoutParams, so the view must already have such params before they are called.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lge.qmemoplus.common.view.LongImageView;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.utils.cache.ImageLoader;

public class QLongImageView implements QInnerImageView {
    private LongImageView mImageView;
    private final Context mContext;
    /**
     * Set by the first load and never cleared, since unload does nothing.
     */
    private boolean mLoaded = false;

    QLongImageView(Context context) {
        mContext = context;
        mImageView = new LongImageView(mContext);
        // Rounded corners are enabled once at construction for every long image.
        mImageView.setUseRound(true);
    }

    @Override
    public void addViewOn(ViewGroup viewGroup) {
        viewGroup.addView(mImageView);
    }

    @Override
    public void removeOn(ViewGroup viewGroup) {
        viewGroup.removeView(mImageView);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        mImageView.setOnFocusChangeListener(onFocusChangeListener);
    }

    @Override
    public void setOnClickListener(boolean enable, TemporaryUnlockTask.OnUnlockTaskListener onUnlockTaskListener,
                                   String orgImagePath, String lockImagePath) {
        // Clickability follows the flag. When disabled, the listener is also cleared so no stale
        // handler remains.
        mImageView.setClickable(enable);
        if (!enable) {
            mImageView.setOnClickListener(null);
            return;
        }
        mImageView.setOnClickListener(QImageViewUtils.makeOnClickListener(mContext,
                onUnlockTaskListener, orgImagePath, lockImagePath));
    }

    @Override
    public void load(String path, Uri uri, float scale, int reqWidth, int reqHeight) {
        // Marks the view loaded before loading starts. The Uri, scale and requested size are
        // ignored.
        mLoaded = true;
        mImageView.loadImage(path);
    }

    @Override
    public void unload() {
        // do nothing
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        mImageView.setOnLongClickListener(onLongClickListener);
    }

    @Override
    public int getSelectableMenu() {
        return Selectable.DELETE_BUTTON;
    }

    @Override
    public int getSelectableType() {
        return Selectable.LONGIMAGE_SELECTABLE;
    }

    @Override
    public RectF getSelectableRectF() {
        return new RectF(mImageView.getLeft(), mImageView.getTop(),
                mImageView.getRight(), mImageView.getBottom());
    }

    @Override
    public void setRotation(float rotation) {
        mImageView.setRotation(rotation);
    }

    @Override
    public float getRotation() {
        return mImageView.getRotation();
    }

    @Override
    public void setLayout(int width, int height) {
        mImageView.setLayout(width, height);
    }

    @Override
    public int getWidth() {
        return mImageView.getWidth();
    }

    @Override
    public int getHeight() {
        return mImageView.getHeight();
    }

    @Override
    public void setGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // Vertical centring is always ORed in, so callers control only the horizontal part, e.g.
        // START becomes START|CENTER_VERTICAL.
        params.gravity = gravity | Gravity.CENTER_VERTICAL;
        mImageView.setLayoutParams(params);
    }

    @Override
    public int getGravity() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        return params.gravity;
    }

    @Override
    public RectF getBoundRectF() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // Built from the requested layout size rather than the measured size, so it is valid
        // before a layout pass.
        return new RectF(0, 0, params.width, params.height);
    }

    @Override
    public void calculateMargin(float parentsWidth) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // Centres the view horizontally: a parent of 1080 and a width of 800 give margins of 140
        // on each side.
        params.leftMargin = params.rightMargin = (int) ((parentsWidth - params.width) / 2f);
        mImageView.setLayoutParams(params);
    }

    @Override
    public boolean isFocused() {
        return mImageView.isFocused();
    }

    @Override
    public boolean isPreloadDrawable() {
        // True only until the first load call.
        return !mLoaded;
    }

    @Override
    public void setImageDrawable(Drawable preloadThumbnailDrawable) {
        // do nothing
    }

    @Override
    public int getType() {
        return IMAGE_TYPE_LONG;
    }

    @Override
    public void setBitmapCache(ImageLoader bitmapCache) {
        mImageView.setBitmapCache(bitmapCache);
    }

    @Override
    public void setMemoId(long memoId) {
        // do nothing
    }

    @Override
    public void setOnImageLoadedCallback(QSimpleImageView.ImageLoadedCallback callback) {
        // do nothing
    }

    @Override
    public void dispose() {
        mImageView.dispose();
    }
}
