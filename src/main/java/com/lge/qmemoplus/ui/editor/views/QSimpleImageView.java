/*
 * Shows one image object through a RoundImageView that it owns; it is not a View itself. Layout,
 * rotation, focus and listener calls all go to the RoundImageView, which addViewOn puts into a
 * parent. load() starts at most one BitmapLoaderTask, which decodes by path or by URI through
 * QImageViewUtils off the UI thread. When it finishes, the task fills the ImageLoader cache if one
 * is set. It then either hands the drawable to the loaded callback or cross-fades it in from
 * DEFAULT_DRAWABLE over 300 ms and swaps in the bare bitmap. unload() and dispose() cancel the
 * task and clear its field; only then does load() start a new one.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.RoundImageView;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.ui.editor.EditorConstant;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.utils.cache.ImageLoader;

public class QSimpleImageView implements QInnerImageView {

    /**
     * -1 marks no memo. requestReloadCurrentWidget acts only on positive ids, so -1 and 0 both
     * skip the broadcast.
     */
    private long mMemoId = -1;
    /**
     * {@link Context}
     */
    protected final Context mContext;
    /**
     * Image view {@link RoundImageView}
     */
    protected RoundImageView mImageView;
    /**
     * {@link ImageLoader}
     */
    private ImageLoader mImageLoader;
    /**
     * Bitmap loader {@link BitmapLoaderTask}
     */
    private BitmapLoaderTask mBitmapLoaderTask;

    /**
     * When set, the loader task passes the finished drawable here and does not display it itself.
     */
    private ImageLoadedCallback mOnImageLoadedCallback;

    /**
     * On image loaded callback.
     */
    public interface ImageLoadedCallback {
        void onImageLoaded(BitmapDrawable drawable);
    }

    /**
     * Constructor
     * @param context {@link Context}
     */
    QSimpleImageView(Context context) {
        mContext = context;
        mImageView = new RoundImageView(mContext);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageDrawable(DEFAULT_DRAWABLE);
        mImageView.setContentDescription(mContext.getResources().getString(R.string.image));
        mImageView.setFocusable(true);
        mImageView.setScaleEnable(true);

        mImageView.setRoundStroke(context.getResources().getDimension(R.dimen.object_background_margin));
    }

    public void setRoundType(int type) {
        mImageView.setRoundType(type);
    }

    public void setRoundStroke(float stroke) {
        mImageView.setRoundStroke(stroke);
    }

    @Override
    public void setMemoId(long memoId) {
       mMemoId = memoId;
    }

    @Override
    public int getSelectableMenu() {
        return 15;
    }

    @Override
    public int getSelectableType() {
        return Selectable.IMAGE_SELECTABLE;
    }

    /**
     * The layout-param methods below (setLayout, setGravity, getGravity, getBoundRectF,
     * calculateMargin) cast to FrameLayout.LayoutParams. They need the view added first, to a
     * parent that supplies that type.
     */
    public void addViewOn(ViewGroup parent) {
        parent.addView(mImageView);
    }

    @Override
    public void removeOn(ViewGroup parent) {
        parent.removeView(mImageView);
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mImageView.setOnFocusChangeListener(listener);
    }

    /**
     * When isMemoPad is false the listener is cleared and the view made unclickable, so taps do
     * nothing.
     */
    public void setOnClickListener(boolean isMemoPad, TemporaryUnlockTask.OnUnlockTaskListener listener, String filePath, String tag) {
        mImageView.setClickable(isMemoPad);
        if (!isMemoPad) {
            mImageView.setOnClickListener(null);
        } else {
            mImageView.setOnClickListener(
                    QImageViewUtils.makeOnClickListener(mContext, listener, filePath, tag));
        }
    }

    /**
     * Load bitmap from file which is either Content uri (content://***) or
     * Absolute path (file://***).
     *
     * @param path
     *            Whether Content uri (content://***) or Absolute path (file://***)
     * @param uri
     *            The {@link Uri}
     * @param compatibleScale
     *            Compatible scale value.
     */
    @Override
    public void load(String path, Uri uri, float compatibleScale, int objectWidth, int objectHeight) {
        // The field is cleared only by unload() or dispose(), not when the task finishes. Once a
        // load has run, later calls return here until one of those is called.
        if (mBitmapLoaderTask != null) {
            // already running
            return;
        }
        mBitmapLoaderTask = new BitmapLoaderTask(path, uri, compatibleScale, objectWidth, objectHeight);
        mBitmapLoaderTask.execute();
    }

    @Override
    public void unload() {
        // The placeholder goes back first so the old bitmap is not left on screen. A cancelled
        // AsyncTask does not run onPostExecute, so a late result cannot replace it.
        mImageView.setImageDrawable(DEFAULT_DRAWABLE);
        if (mBitmapLoaderTask != null) {
            mBitmapLoaderTask.cancel(true);
            mBitmapLoaderTask = null;
        }
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        // A null drawable clears the image right away, with no transition and no follow-up
        // message.
        if (drawable == null) {
            mImageView.setImageDrawable(null);
            return;
        }

        // The cross-fade fades the placeholder out instead of leaving it under the new image. The
        // 300 ms message delay matches the transition, so the plain bitmap is set once the fade
        // has ended.
        TransitionDrawable transition = new TransitionDrawable(
                new Drawable[]{ DEFAULT_DRAWABLE, drawable });
        mImageView.setImageDrawable(transition);
        transition.setCrossFadeEnabled(true);
        transition.startTransition(300);

        // Created on the calling thread's Looper. The expected caller is onPostExecute on the UI
        // thread, so the delayed swap also runs there.
        Handler aniHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (mImageView != null) {
                    runAfterTransitionEnd(drawable);
                }
            }

        };

        aniHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * Only BitmapDrawables are swapped for their bitmap; any other drawable stays inside the
     * TransitionDrawable. Subclasses can override this step.
     */
    protected void runAfterTransitionEnd(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mImageView.setOnLongClickListener(listener);
    }

    /**
     * Uses the last layout pass, so the rect is in parent coordinates. getBoundRectF instead
     * starts at 0,0 and uses the requested layout-param size.
     */
    @Override
    public RectF getSelectableRectF() {
        return new RectF(mImageView.getLeft(), mImageView.getTop(),
                mImageView.getRight(), mImageView.getBottom());
    }

    @Override
    public void setRotation(float degree) {
        mImageView.setRotation(degree);
    }

    @Override
    public float getRotation() {
        return mImageView.getRotation();
    }

    @Override
    public void setLayout(int width, int height) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        params.width = width;
        params.height = height;
        mImageView.setLayoutParams(params);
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
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // Vertical centering is always added. Passing Gravity.LEFT stores LEFT|CENTER_VERTICAL,
        // and getGravity returns that combined value.
        gravity |= Gravity.CENTER_VERTICAL;
        layoutParam.gravity = gravity;
        mImageView.setLayoutParams(layoutParam);
    }

    @Override
    public int getGravity() {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        return layoutParam.gravity;
    }

    @Override
    public RectF getBoundRectF() {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        return new RectF(0, 0, layoutParam.width, layoutParam.height);
    }

    @Override
    public void calculateMargin(float totalWidth) {
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        // Centers the view horizontally by splitting the spare width evenly. totalWidth 1000 with
        // width 600 gives 200 per side; width 601 gives 199.5, stored as 199.
        float margin = (totalWidth - layoutParam.width) / 2;
        layoutParam.leftMargin = (int) margin;
        layoutParam.rightMargin = (int) margin;
        mImageView.setLayoutParams(layoutParam);
    }

    @Override
    public boolean isFocused() {
        return mImageView.isFocused();
    }

    @Override
    public boolean isPreloadDrawable() {
        // True while a ColorDrawable is shown; a loaded bitmap or the cross-fade
        // TransitionDrawable reports false.
        return mImageView.getDrawable() instanceof ColorDrawable;
    }

    @Override
    public void setBitmapCache(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    @Override
    public void dispose() {
        if (mBitmapLoaderTask != null) {
            mBitmapLoaderTask.cancel(true);
            mBitmapLoaderTask = null;
        }
        mImageView.dispose();
    }

    public int getType() {
        return IMAGE_TYPE_SIMPLE;
    }

    @Override
    public void setOnImageLoadedCallback(ImageLoadedCallback callback) {
        mOnImageLoadedCallback = callback;
    }

    /**
     * Load bitmap from file which is either Content uri (content://***) or
     * Absolute path (file://***).
     *
     * @param uri
     *            The {@link Uri}
     * @param path
     *            Whether Content uri (content://***) or Absolute path (file://***)
     * @param compatibleScale
     *            Compatible scale value.
     * @return Bitmap of file
     */
    protected Bitmap loadBitmap(Uri uri, String path, float compatibleScale, int objectWidth, int objectHeight) {
        // Runs on the background thread. A null URI means the path is used. A SecurityException on
        // a URI load returns null after the widget broadcast, and onPostExecute then shows
        // nothing.
        Bitmap bitmap = null;
        if (uri == null) {
            bitmap = QImageViewUtils.loadBitmapByPath(mContext, path, compatibleScale, objectWidth, objectHeight);

        } else try {
            bitmap = QImageViewUtils.loadBitmapByUri(mContext, uri, compatibleScale, objectWidth, objectHeight);
        } catch (SecurityException e) {
            requestReloadCurrentWidget();
        }
        return bitmap;
    }

    void requestReloadCurrentWidget() {
        // The intent carries the memo id and goes out through MemoChangeBroadcast to the memo
        // widgets.
        if (mMemoId > 0) {
            Intent intent = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE");
            intent.putExtra("CHANNEL", EditorConstant.CHANNEL_EDITOR_OUTSIDE);
            intent.putExtra("memo_id", mMemoId);
            intent.putExtra("category_id", Long.MIN_VALUE);
            MemoChangeBroadcast.sendIntentToWidgets(mContext, intent);
        }
    }

    /**
     * Task for loading bitmap.
     */
    private class BitmapLoaderTask extends AsyncTask<Integer, Void, Bitmap> {

        private final String mPath;
        private final Uri mUri;
        private final float mCompatibleScale;
        private final int mObjectWidth;
        private final int mObjectHeight;

        public BitmapLoaderTask(String path, Uri uri, float compatibleScale, int objectWidth, int objectHeight) {
            mPath = path;
            mUri = uri;
            mCompatibleScale = compatibleScale;
            mObjectWidth = objectWidth;
            mObjectHeight = objectHeight;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return loadBitmap(mUri, mPath, mCompatibleScale, mObjectWidth, mObjectHeight);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A cancelled task or failed decode leaves whatever drawable is showing, normally the
            // placeholder.
            if (isCancelled() || result == null) {
                return;
            }
            BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), result);
            // This fills the cache. The loaded callback displays the bitmap; without one it is
            // faded in here.
            setBitmap(bitmapDrawable);

            if (mOnImageLoadedCallback != null) {
                mOnImageLoadedCallback.onImageLoaded(bitmapDrawable);
            } else {
                setImageDrawable(bitmapDrawable);
            }
        }

        /**
         * Cached under mPath even when the bitmap was decoded from a URI.
         */
        private void setBitmap(BitmapDrawable bitmapDrawable) {
            if (mImageLoader != null) {
                mImageLoader.addBitmapToCache(mPath, bitmapDrawable);
            }
        }

    }

}
