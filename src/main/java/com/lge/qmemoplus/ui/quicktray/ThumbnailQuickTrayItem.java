/*
 * Shows a grid of media thumbnails in the quick tray and lets the user pick items from it to
 * attach. resume() starts a background query of the subclass's content URI and also builds a map
 * from image id to thumbnail file path. The resulting cursor is installed in, or swapped into, a
 * ThumbnailAdapter, and the empty view is updated. For each cell, bindView tags the views with the
 * URI, name and MIME type and starts a ThumbnailLoader, which asks the subclass for a bitmap,
 * falls back to an error drawable and caches the result. A content observer registered in resume()
 * and removed in pause()/unbind() re-runs the query when the collection changes. Clicks go through
 * toggleItem, which reads those tags and updates the shared pending/checked collections under
 * mSyncLock.
 */
package com.lge.qmemoplus.ui.quicktray;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.Toast;

import com.lge.lgdrm.Drm;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.AttachManager;

import java.util.HashMap;

public abstract class ThumbnailQuickTrayItem extends QuickTrayItem implements
        View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    protected static final boolean DEBUG = false;
    /**
     * Delay in milliseconds before notifyDataSetChanged runs after a cursor swap or a resize.
     */
    private static final int REFRESH_DELAY_TIME = 300;
    private static final String TAG = ThumbnailQuickTrayItem.class.getSimpleName();
    /**
     * Keys for View.setTag(int, Object). They are resource ids, so they are unique keys as
     * setTag(int, Object) expects, and they never collide with the untagged slot that holds the
     * loader.
     */
    private static final int sKEY_URI = R.string.image_id;
    private static final int sKEY_MIME_TYPE = R.string.image_mimetype;
    private static final int sKEY_NAME = R.string.image_name;
    private static final int sKEY_ORIENTATION = R.string.image_orientation;

    public int mMaxCnt = 0;
    /**
     * Static and mutable; the constructor copies the value into mMaxMediaCount, so a later change
     * only affects items built afterwards.
     */
    public static int MAX_IMAGE_ATTACHABLE_NUMBER = 10;
    public static int MAX_VIDEO_ATTACHABLE_NUMBER = 10;

    public static final boolean LGDRM = Drm.LGDRM;
    private final boolean mIsMultiWindowModes;
    private final boolean mIsFloatingModes;
    private GridView mThumbnailGridView;
    private ImageButton mExtendButton;
    private ThumbnailAdapter mThumbnailAdapter;
    private AsyncTask<Void, Void, Cursor> mUpdateViewTask;
    private String contentType;
    /**
     * Holds image id (cast to int) mapped to thumbnail file path. Each query replaces it as a
     * whole, and volatile lets loader threads see the newest map reference.
     */
    protected volatile HashMap<Integer, String> mThumbnailStoreData;

    /**
     * The Handler binds to the looper of the constructing thread, so onChange and the query it
     * starts are dispatched there.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            doUpdateViewTask();
        }
    };

    /**
     * Per-cell background task: decodes one thumbnail, stores it in the adapter's cache and posts
     * it to the ImageView it was created for.
     */
    private class ThumbnailLoader extends AsyncTask<Uri, Void, Bitmap> {
        private Context mContext;
        private ImageView mImageView;
        private Uri mUri;
        private ThumbnailCacheManager mCacheManager;
        public ThumbnailLoader(Context context, ThumbnailCacheManager manager, ImageView iv) {
            mContext = context;
            mCacheManager = manager;
            mImageView = iv;
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            // Kept so onPostExecute can check that the view still shows this URI.
            mUri = params[0];
            ContentResolver contentResolver = mContext.getContentResolver();
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Passed to the subclass decoder; RGB_565 uses 2 bytes per pixel instead of 4.
            option.inPreferredConfig = Bitmap.Config.RGB_565;

            // get thumbnail.
            // if it is null, load the default picture.
            Bitmap thumbnail = getThumbnail(contentResolver, mUri, option);
            // Tells the cache whether the bitmap came from getThumbnail (true) or is the error
            // placeholder (false).
            boolean isOriginal = false;
            if (thumbnail == null) {
                BitmapDrawable defaultImage = null;
                switch (mAttachmentType) {
                    case TYPE_IMAGE:
                        defaultImage = (BitmapDrawable) mContext.getResources()
                        .getDrawable(R.drawable.msg_attached_image_error,
                                mContext.getTheme());
                        break;
                    case TYPE_VIDEO:
                        defaultImage = (BitmapDrawable) mContext.getResources()
                                .getDrawable(R.drawable.msg_attached_video_error,
                                        mContext.getTheme());
                        break;
                    default:
                        // Other attachment types have no placeholder; returning null leaves the
                        // cell invisible.
                        return null;
                }
                if (defaultImage != null) {
                    thumbnail = defaultImage.getBitmap();
                } else {
                    isOriginal = true;
                }
            } else {
                isOriginal = true;
            }

            if (thumbnail != null) {
                // Keyed by the row id parsed from the URI's last segment, the same key bindView
                // passes to getBitmap.
                mCacheManager.putBitmap(ContentUris.parseId(mUri), thumbnail, isOriginal);
            }
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                // Grid views are recycled, so while this task ran the ImageView may have been
                // rebound to another row; the bitmap is applied only if the URI tag still matches.
                Uri tag = (Uri) mImageView.getTag(sKEY_URI);
                if (mUri.equals(tag)) {
                    mImageView.setImageBitmap(result);
                    Integer orientation = (Integer) mImageView.getTag(sKEY_ORIENTATION);
                    if (orientation != null) {
                        mImageView.setRotation(orientation);
                    }
                }
                mImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The fourth constructor argument (false) turns off automatic requery; refreshes come from the
     * content observer instead. As RecyclerListener it cancels loaders when cells are scrapped.
     */
    private class ThumbnailAdapter extends ResourceCursorAdapter implements AbsListView.RecyclerListener {

        private ThumbnailCacheManager mCacheManager;
        private boolean mIsMultiSelectionMode;

        public ThumbnailAdapter(Context context, Cursor c, boolean isMultiSelectionMode) {
            super(context, R.layout.quicktray_thumbnail_item, c, false);
            mCacheManager = new ThumbnailCacheManager();
            mIsMultiSelectionMode = isMultiSelectionMode;
        }

        /**
         * The loader sits in the view's untagged slot (set in bindView), separate from the keyed
         * tags, so clearing it leaves URI, name and type intact.
         */
        private void unbindView(View view) {
            Object tag = view.getTag();
            if (tag instanceof ThumbnailLoader) {
                ThumbnailLoader currentTask = (ThumbnailLoader) tag;
                if (currentTask != null) {
                    if ((currentTask != null) && !currentTask.isCancelled()) {
                        currentTask.cancel(true);
                    }
                }
                view.setTag(null);
            }
        }

        /**
         * Dropping the cache forces every cell to decode again on the next bind.
         */
        public void clear() {
            if (mCacheManager != null) {
                mCacheManager.clear();
            }
        }

        @Override
        public void bindView(View view, final Context context, Cursor c) {
            if (view == null) {
                view = View.inflate(mContext, R.layout.quicktray_thumbnail_item, null);
            }
            view.setOnClickListener(ThumbnailQuickTrayItem.this);
            final long id = getId(c);
            String name = getName(c);
            final String mimeType = getMimeType(c);
            // Item URI is the base collection URI plus the row id, e.g. id 42 gives ".../42".
            final Uri uri = ContentUris.withAppendedId(getUri(), id);

            if (mCheckedUriMap.containsKey(uri)
                    || mPendingUris.contains(uri)) {

            }

            ImageView gifOverlay = (ImageView) view.findViewById(R.id.gif_image);
            ImageView drmOverlay = (ImageView)view.findViewById(R.id.drm_image);
            // The DRM overlay appears only when the platform flag is set and the MIME type is one
            // of the OMA DRM types.
            final boolean isDrmObject = (LGDRM && isDrmType(mimeType));
            drmOverlay.setVisibility(isDrmObject ?View.VISIBLE : View.GONE);
            gifOverlay.setVisibility(isGif(isDrmObject, mimeType, uri) ?View.VISIBLE : View.GONE);

            final ImageView iv = (ImageView) view.findViewById(R.id.thumbnail);
            // These tags on the ImageView are read by ThumbnailLoader.onPostExecute to match the
            // URI and apply the rotation.
            iv.setTag(sKEY_URI, uri);
            iv.setTag(sKEY_ORIENTATION, Integer.valueOf(0));  // set default rotation
            Bitmap thumbnail = mCacheManager.getBitmap(id);
            if (thumbnail != null) {
                iv.setImageBitmap(thumbnail);
                iv.setVisibility(View.VISIBLE);
                iv.setRotation(0);
            } else {
                // INVISIBLE rather than GONE keeps the cell's size while the loader runs.
                iv.setVisibility(View.INVISIBLE);
                iv.setRotation(0);
            }
            ThumbnailLoader task = new ThumbnailLoader(context, mCacheManager, iv);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            // These tags on the cell are read by toggleItem and setThumbnailCheckStatus when it is
            // clicked.
            view.setTag(sKEY_URI, uri);
            view.setTag(sKEY_NAME, name);
            view.setTag(sKEY_MIME_TYPE, mimeType);
            view.setTag(task);
            view.setContentDescription(name);
        }

        /**
         * Case-insensitive match against three OMA DRM types; a null type gives false.
         */
        public boolean isDrmType(String mimeType) {
            return mimeType != null
                    && (mimeType.equalsIgnoreCase("application/vnd.oma.drm.content")
                        || mimeType.equalsIgnoreCase("application/vnd.oma.drm.message")
                        || mimeType.equalsIgnoreCase("application/vnd.oma.drm.dcf"));
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup parent) {
            return super.newView(context, c, parent);
        }

        /**
         * Called by AbsListView when a cell goes to the recycler, so its pending loader is
         * cancelled before the view is reused.
         */
        @Override
        public void onMovedToScrapHeap(View view) {
            if (view != null) {
                unbindView(view);
            }
        }

        /**
         * Only the image adapter shows the GIF badge; any MIME type containing "gif" in any case
         * matches, e.g. "image/GIF".
         */
        private boolean isGif(boolean isDrmObject, String mimeType, Uri uri) {
            if (mAttachmentAdapterIndex != AttachManager.ATTACH_IMAGE) {
                return false;
            }
            return mimeType != null && mimeType.toLowerCase().contains("gif");
        }
    }

    /**
     * Only the image and video indexes set mAttachmentType and mMaxMediaCount; for any other index
     * both keep the values left by the superclass.
     */
    public ThumbnailQuickTrayItem(int attachmentAdapterIndex, IQuickTrayHolder holder,
            boolean isMultiWindowMode, boolean isFloatingMode) {
        super(holder, attachmentAdapterIndex);
        mQuickTrayLayout = mQuickTrayHolder.getQuickTrayLayout();

        mLayout = (ViewGroup) View.inflate(mContext, R.layout.quick_tray_thumbnail_layout, null);
        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);
        mAttachmentAdapterIndex = attachmentAdapterIndex;
        if (mAttachmentAdapterIndex == AttachManager.ATTACH_IMAGE) {
            mAttachmentType = TYPE_IMAGE;
            mMaxMediaCount = MAX_IMAGE_ATTACHABLE_NUMBER;
        } else if (mAttachmentAdapterIndex == AttachManager.ATTACH_VIDEO) {
            mAttachmentType = TYPE_VIDEO;
            mMaxMediaCount = MAX_VIDEO_ATTACHABLE_NUMBER;
        }

        mThumbnailGridView = (GridView) mLayout.findViewById(R.id.quicktray_thumbnail_gridview);
        mThumbnailGridView.setOnItemClickListener(this);
        mThumbnailGridView.setOnFocusChangeListener(this);
        mThumbnailGridView.setOnItemSelectedListener(this);
        setGridView(mThumbnailGridView, isMultiWindowMode, isFloatingMode);
        mIsMultiWindowModes = isMultiWindowMode;
        mIsFloatingModes = isFloatingMode;
        mExtendButton = (ImageButton) mLayout.findViewById(R.id.extend);
        mExtendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The extend button hands this adapter index to the holder to open an external
                // app.
                mQuickTrayHolder.startExternalApps(mAttachmentAdapterIndex);
            }
        });
    }

    /**
     * Uses 5 columns only in landscape, outside floating mode and outside multi-window; every
     * other case gets 3. For example, landscape in multi-window gives 3.
     */
    private void setGridView(GridView gridView, boolean isMultiWindowMode, boolean isFloatingMode) {
        boolean isLandScapeMode = (!isFloatingMode)
                && (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        Context context = mQuickTrayHolder.getContext();
        boolean inMultiWindow = false;
        // An Activity context reports its live multi-window state; otherwise the flag passed in is
        // used.
        if (context instanceof Activity) {
            inMultiWindow = ((Activity) context).isInMultiWindowMode();
        } else {
            inMultiWindow = isMultiWindowMode;
        }
        gridView.setNumColumns((inMultiWindow || !isLandScapeMode) ? 3 : 5);
    }

    @Override
    public void bind() {
        super.bind();
        // Clears the previous selection before resume() reloads the cursor and re-registers the
        // observer.
        mCheckedUriMap.clear();
        setGridView(mThumbnailGridView, mIsMultiWindowModes, mIsFloatingModes);
        resume();
    }

    private void doUpdateViewTask() {
        // Each call builds a new task and overwrites the field, so unbind() can cancel only the
        // most recent one.
        mUpdateViewTask = new AsyncTask<Void, Void, Cursor>() {
            @Override
            protected Cursor doInBackground(Void... params) {
                Cursor c = null;
                Cursor thumbnails = null;
                try {
                    ContentResolver resolver = mContext.getContentResolver();
                    // Sorted by _id descending, so rows with the largest ids come first.
                    c = resolver.query(getUri(), getProjection(), null, null, "_id desc");
                    if (c == null) {
                        // A null cursor reaches updateView as null, which shows the empty view.
                        return null;
                    }
                    // The map is filled locally and published only when complete, so loaders never
                    // read a half-built map.
                    HashMap<Integer, String> thumbnailStoreData = new HashMap<Integer, String>();
                    thumbnails = resolver
                            .query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                   new String[] {
                                           MediaStore.Images.Thumbnails.IMAGE_ID,
                                           MediaStore.Images.Thumbnails.DATA
                                   }, null, null,
                                   "_id desc");
                    if (thumbnails != null && thumbnails.moveToFirst()) {
                        int colId = thumbnails
                                .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                        int colData = thumbnails
                                .getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                        do {
                            long imgId = thumbnails.getLong(colId);
                            String path = thumbnails.getString(colData);
                            // Keys are the id truncated to int, which matches the int lookup in
                            // the subclass.
                            thumbnailStoreData.put((int) imgId, path);
                        } while (thumbnails.moveToNext());
                    }
                    mThumbnailStoreData = thumbnailStoreData;
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    if (c != null) {
                        c.close();
                    }
                    c = null;
                } finally {
                    if (thumbnails != null) {
                        thumbnails.close();
                    }
                }
                return c;
            }

            @Override
            protected void onPostExecute(Cursor result) {
                super.onPostExecute(result);
                updateView(result);
            }

            @Override
            protected void onCancelled(Cursor result) {
                if (result != null) {
                    result.close();
                }
            }

            // The first result creates the adapter and registers it as recycler listener. Later
            // results go through changeCursor, which closes the previous cursor.
            private void updateView(Cursor cursor) {
                if (mThumbnailGridView.getAdapter() == null) {
                    mThumbnailAdapter = new ThumbnailAdapter(mContext, cursor,
                            isMultiSelectionMode());
                    mThumbnailGridView.setAdapter(mThumbnailAdapter);
                    mThumbnailGridView.setRecyclerListener(mThumbnailAdapter);
                } else {
                    mThumbnailAdapter.changeCursor(cursor);
                }
                View emptyView = mLayout.findViewById(R.id.empty);
                if (emptyView != null) {
                    // Shown when the query failed or returned zero rows.
                    emptyView.setVisibility((cursor == null || cursor.getCount() == 0) ? View.VISIBLE:
                                                                                        View.GONE);
                }
                // A delayed refresh redraws the cells after the cursor swap has settled.
                mThumbnailGridView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mThumbnailAdapter != null) {
                            mThumbnailAdapter.notifyDataSetChanged();
                        }
                    }
                }, REFRESH_DELAY_TIME);
            }
        };
        mUpdateViewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{
                null, null
        });
    }

    @Override
    public void resize(boolean isMultiWindowMode, boolean isFloatingMode) {
        super.resize(isMultiWindowMode, isFloatingMode);
        // The column count is recomputed for the new window mode, then the delayed refresh redraws
        // the cells at the new size.
        setGridView(mThumbnailGridView, isMultiWindowMode, isFloatingMode);
        mThumbnailGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mThumbnailAdapter != null) {
                    mThumbnailAdapter.notifyDataSetChanged();
                }
            }
        }, REFRESH_DELAY_TIME);
    }

    @Override
    public void resume() {
        super.resume();
        // The query runs asynchronously, so the observer is registered before results arrive.
        // notifyForDescendants is false, so the observer hears changes to the collection URI
        // itself.
        doUpdateViewTask();
        setGridView(mThumbnailGridView, mIsMultiWindowModes, mIsFloatingModes);
        if (mContext.getContentResolver() != null) {
            mContext.getContentResolver().registerContentObserver(getUri(), false,
                    mContentObserver);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mContext.getContentResolver() != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        if (mThumbnailGridView != null) {
            if (mThumbnailGridView.getAdapter() != null) {
                ThumbnailAdapter adapter = ((ThumbnailAdapter) mThumbnailGridView
                        .getAdapter());
                adapter.clear();
                adapter.changeCursor(null);
            }
            mThumbnailGridView.setAdapter(null);
        }
         if (mUpdateViewTask != null && !mUpdateViewTask.isCancelled()) {
            mUpdateViewTask.cancel(true);
        }
        if (mContext.getContentResolver() != null) {
            mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (mThumbnailAdapter != null) {
            mThumbnailAdapter.changeCursor(null);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // Cells carry their own click listener from bindView, so taps reach onClick; this grid
        // item-click path marks the action as keyboard-driven, and removeItem uses that flag to
        // restore focus.
        mIsByKeyboard = true;
        toggleItem(view);
    }

    @Override
    public void onClick(View v) {
        mIsByKeyboard = false;
        toggleItem(v);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // When the selection reaches the last cell, moving right goes to the extend button.
        if (mThumbnailGridView != null && position == (mThumbnailGridView.getCount() - 1)) {
            mThumbnailGridView.setNextFocusRightId(R.id.extend);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void toggleItem(View v) {
        // Reads and changes the shared pending, processing and checked collections under
        // mSyncLock. A URI already pending is taken out and counts as checked; otherwise addItem
        // decides from the cell's MIME tag. A missing type never adds.
        synchronized (mSyncLock) {
            if (v == null) {
                v = View.inflate(mContext, R.layout.quicktray_thumbnail_item, null);
            }
            final Uri uri = (Uri) v.getTag(sKEY_URI);

            boolean toBeChecked = mPendingUris.contains(uri);
            boolean removed = mProcessingUris.contains(uri);
            boolean checked = mCheckedUriMap.containsKey(uri);

            if (toBeChecked) {
                mPendingUris.remove(uri);
            } else {
                contentType = (String) v.getTag(sKEY_MIME_TYPE);
                toBeChecked = contentType != null && addItem(uri, contentType);
            }
            setThumbnailCheckStatus(v, contentType, toBeChecked);
        }
    }

    /**
     * Checks the attach limit for the type's prefix; at or above the limit it shows a toast and
     * returns before touching the view. Types with neither prefix skip the check.
     */
    private void setThumbnailCheckStatus(View v, String contentType, boolean checked) {
        if (v == null) {
            return;
        }

        ImageView iv;
        if (contentType != null && contentType.startsWith("image")) {
            if (AttachManager.getAttachCount() >= AttachManager.ATTACH_LIMIT_COUNT_IMAGE) {
                Toast.makeText(mContext, R.string.limit_exceeded_file_count, Toast.LENGTH_SHORT)
                     .show();
                return;
            }

        } else if (contentType != null && contentType.startsWith("video")) {
            if (AttachManager.getAttachCount() >= AttachManager.ATTACH_LIMIT_COUNT_VIDEO) {
                Toast.makeText(mContext, R.string.limit_exceeded_file_count, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }

        iv = (ImageView) v.findViewById(R.id.thumbnail);

        if (iv != null) {
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        String name = (String) v.getTag(sKEY_NAME);
        if (name != null) {
            v.setContentDescription(name);
        }
    }

    /**
     * A null URI is ignored. For keyboard-driven actions, focus is posted back to the grid so it
     * runs after the current UI work.
     */
    private void removeItem(Uri uri, boolean scrollToFirst) {
        if (uri == null) {
            return;
        }
        Uri removedUri = mCheckedUriMap.remove(uri);

        if (mIsByKeyboard) {
            if (mThumbnailGridView != null) {
                mThumbnailGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        mThumbnailGridView.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Base collection URI; it is queried, observed, and combined with row ids to form each item
     * URI.
     */
    protected abstract Uri getUri();

    /**
     * Columns returned here must be the ones the getId/getName/getMimeType readers expect.
     */
    protected abstract String[] getProjection();

    protected abstract long getId(Cursor c);

    protected abstract long getSize(Cursor c);

    protected abstract String getName(Cursor c);

    protected abstract String getMimeType(Cursor c);

    /**
     * May return null, in which case the loader shows the type's error image.
     */
    protected abstract Bitmap getThumbnail(ContentResolver resolver, Uri uri,
                                    BitmapFactory.Options options);

    /**
     * Written under mSyncLock, the lock that toggleItem holds.
     */
    public void setMediaAlreadyAttachedInSlide(boolean isAttached) {
        synchronized (mSyncLock) {
            mIsMediaAlreadyAttachedInSlide = isAttached;
        }
    }
}
