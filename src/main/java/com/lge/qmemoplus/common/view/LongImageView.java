/*
 * Shows a very tall image as a vertical stack of page-sized image views, decoding at full
 * resolution only the pages near the visible range with a region decoder. Callers set the size
 * with setLayout, optionally call setUseRound and setBitmapCache, then call loadImage with a path
 * or uri. That builds the page views, starts a low-resolution whole-image background decode, and
 * registers for scroll updates when the Activity implements the notifier. Each scroll update maps
 * the visible range to page indices, and loadRelatedPages loads those pages, preloads one
 * neighbour and unloads pages further away.
 */
package com.lge.qmemoplus.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.cache.AsyncTask;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.media.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class LongImageView extends LinearLayout implements LongImageScrollChangeObserver {

	private static final String TAG = "LongImageView";

	/**
	 * Sampling factor for the whole-image background decode.
	 */
	private static final int BACKGROUND_SAMPLING_SIZE = 8;

	private Context mContext;

	/**
	 * First and last page indices of the current visible window; both are -1 while the view is
	 * scrolled out of its parent.
	 */
	private int mPage = -1;
	private int mBottomPage = -1;
	/**
	 * Height in view pixels of every page except the last.
	 */
	private int mHeightLimit;
	private int mImageWidth;
	private int mImageHeight;
	private int mPageSize;
	private int mLastPageHeight;
	/**
	 * Image pixels per view pixel horizontally, also used to map view rows to image rows.
	 */
	private float mRatio;
	private Uri mImageUri;
	/**
	 * When both this and mImageUri are set, the path wins in every decode and cache key.
	 */
	private String mImageAbsolutePath;
	private LongImageScrollChangeNotifier mLongImageScrollChangeNotifier;
	private ImageLoader mImageLoader;

	/**
	 * Must be set before loadImage, because page views are created with their round settings at
	 * that point.
	 */
	private boolean mUseRound = false;

	public LongImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LongImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * The context must be an Activity; the view is forced to left-to-right vertical stacking so
	 * pages map top to bottom.
	 */
	void init() {
		if(!(mContext instanceof Activity)) {
			throw new IllegalStateException("Context is not Activity!");
		}

		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		setLayoutDirection(LAYOUT_DIRECTION_LTR);
		setOrientation(LinearLayout.VERTICAL);

		mHeightLimit = BitmapUtils.getLongImageSplitHeight();
	}

	public void setLayout(int width, int height) {
		Log.d(TAG, "setLayout: " + width + " " + height);

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;

		setLayoutParams(layoutParams);

		//To show images, list will split large image into several child views.
		//A remainder of 100px or less is merged into the last page
		mPageSize = (int) (height / mHeightLimit);
		mLastPageHeight = height % mHeightLimit;

		//a larger remainder becomes its own page
		if (mLastPageHeight > 100) {
			mPageSize++;
		} else {
			mLastPageHeight += mHeightLimit;
		}
	}

	public void loadImage(Uri uri) {
		// Starting the window at pages 0 to 1 makes the first load show the top two pages.
		mImageUri = uri;

		int[] size = BitmapUtils.retrieveImageSize(mContext, uri);

		mImageWidth = size[0];
		mImageHeight = size[1];
		Log.d(TAG, "loadImage:uri: " + mImageWidth + " " + mImageHeight);

		mPage = 0;
		mBottomPage = 1;
		loadImage();
	}

	public void loadImage(String path) {
		mImageAbsolutePath = path;

		int[] size = BitmapUtils.retrieveImageSize(path);

		mImageWidth = size[0];
		mImageHeight = size[1];

		Log.d(TAG, "loadImage:path: " + mImageWidth + " " + mImageHeight);

		mPage = 0;
		mBottomPage = 1;
		loadImage();
	}

	/**
	 * Requires setLayout first: the page count, last page height and layout width used here all
	 * come from it.
	 */
	private void loadImage() {
		BackgroundBitmapLoaderTask backgroundTask = new BackgroundBitmapLoaderTask();
		backgroundTask.execute();

		// Example: a 2000-pixel-wide image in a 1000-wide view gives 2.0, so view row 1000 maps to
		// image row 2000.
		mRatio = (float) mImageWidth / getLayoutParams().width;
		Log.d(TAG, "loadImage: " + mRatio + " " + getLayoutParams().width);

		for (int i = 0; i < mPageSize; i++) {
			View imageView = getImageView(i);
			addView(imageView, i);

			ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
			layoutParams.width = getLayoutParams().width;
			layoutParams.height = mHeightLimit;

			// After setLayout, mLastPageHeight is always positive, so the last page always takes
			// that height.
			if (i == mPageSize - 1 && mLastPageHeight > 0) {
				layoutParams.height = mLastPageHeight;
			}
		}
		Log.d(TAG, "loadImage: remain:" + mLastPageHeight + " size:" + mPageSize);

		if (mContext instanceof LongImageScrollChangeNotifier) {
			mLongImageScrollChangeNotifier = (LongImageScrollChangeNotifier) mContext;
			mLongImageScrollChangeNotifier.registerScrollChangeObserver(this);
		}

		// Passing -1 as both previous indices makes this count as a downward scroll, so the page
		// below the window is also preloaded.
		loadRelatedPages(mPage, -1, mBottomPage, -1);
	}

	private View getImageView(int index) {
		if (!mUseRound) {
			return new ImageView(mContext);
		} else {
			RoundImageView imageView = new RoundImageView(mContext);
			imageView.setScaleEnable(true);
			imageView.setIsLongImage(true);
			imageView.setRoundStroke(getResources().getDimension(R.dimen.object_background_margin));

			// round type: 3 = top corners, 12 = bottom corners, 0 = none
			if (0 == index) {
				imageView.setRoundType(RoundImageView.LEFT_TOP | RoundImageView.RIGHT_TOP);
			} else if (index == mPageSize - 1) {
				imageView.setRoundType(RoundImageView.RIGHT_BOTTOM | RoundImageView.LEFT_BOTTOM);
			} else {
				imageView.setRoundType(RoundImageView.CORNER_NONE);
			}
			return imageView;
		}
	}

	public void setUseRound(boolean useRound) {
		mUseRound = useRound;
	}

	@Override
	public void notifyScrollChanged(int top, int bottom) {
		// The top and bottom arguments are compared with the parent's bounds, so they share its
		// coordinate space.
		View parentView = (View) getParent();

		if (top > parentView.getBottom() || bottom < parentView.getTop()) {
			unloadAll();
			mPage = -1;
			mBottomPage = -1;
		} else {
			// Converting to offsets from the parent's top; a negative offset such as -500 still
			// maps to page 0 because integer division truncates toward zero.
			top -= parentView.getTop();
			bottom -= parentView.getTop();

			// Example with split height 1000 and parent top 300: a range of 1800 to 3200 becomes
			// offsets 1500 to 2900, pages 1 to 2. An index past the last page is harmless, because
			// getChildAt returns null and loadPage and unloadPage skip null views.
			int page = top / mHeightLimit;
			int bottomPage = bottom / mHeightLimit;

			if (mPage != page || mBottomPage != bottomPage) {
				loadRelatedPages(page, mPage, bottomPage, mBottomPage);
			}
		}
	}

	@Override
	public void reduceResources() {
		if (mImageLoader != null) {
			mImageLoader.clearCache();
		}
		for (int i = 0; i < mPageSize; i++) {
			if (i < mPage || i > mBottomPage) {
				unloadPage((ImageView) getChildAt(i));
			}
		}
	}

	/**
	 * Unregistering first stops scroll updates from reaching the view while its children are being
	 * removed.
	 */
	public void dispose() {
		if (mLongImageScrollChangeNotifier != null) {
			mLongImageScrollChangeNotifier.unregisterScrollChangeObserver(this);
			mLongImageScrollChangeNotifier = null;
		}
		setBackground(null);
		unloadAll();
		removeAllViews();
		mImageLoader = null;
	}

	public void setBitmapCache(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	/**
	 * Rebuilds only when there are no children, such as after unloadImage or dispose; it reuses
	 * the last window indices.
	 */
	public void reloadImage() {
		if (getChildCount() == 0) {
			loadImage();
		}
	}

	public void unloadImage() {
		removeAllViews();
	}

	private Bitmap getImageBitmap(int page) {
		// Page rows in view pixels are scaled by mRatio to image rows over the full image width.
		// Example with split height 1000 and ratio 2: page 1 decodes rows 2000 to 4000.
		int top = page * mHeightLimit;
		int bottom = calculateBottom(page, top);
		InputStream inputStream = null;

		Rect rect = new Rect(0, Math.round(top * mRatio), mImageWidth, Math.round(bottom * mRatio));
		Log.d(TAG, "getImageBitmap: " + page + " " + rect.toString());

		Bitmap bitmap = null;
		BitmapRegionDecoder decoder = null;
		if (mImageAbsolutePath != null) {
			try {
				decoder = BitmapRegionDecoder.newInstance(mImageAbsolutePath, false);
			} catch (IOException e) {
				Log.w(TAG, "getImageBitmap: " + e.getMessage());
			}
		} else if (mImageUri != null) {
			try {
				inputStream = mContext.getContentResolver().openInputStream(mImageUri);
			} catch (IOException e) {
				Log.w(TAG, "getImageBitmap: " + e.getMessage());
				return null;
			}

			if (inputStream == null) {
				return null;
			}

			try {
				decoder = BitmapRegionDecoder.newInstance(inputStream, false);
			} catch (IOException e) {
				Log.w(TAG, "getImageBitmap: " + e.getMessage());
			}
		}

		// Returns null on any open or decode failure, closing the stream first if it was opened.
		if (decoder == null) {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.w(TAG, "getImageBitmap:close: " + e.getMessage());
				}
			}
			return null;
		}

		// An out-of-memory error during decoding is caught and gives a null bitmap rather than
		// crashing the task.
		if (correctRect(rect, decoder.getWidth(), decoder.getHeight())) {
			BitmapFactory.Options options = buildDecoderOptions(rect);

			try {
				bitmap = decoder.decodeRegion(rect, options);
			} catch (OutOfMemoryError e) {
				Log.w(TAG, "getImageBitmap: OOM: " + e.getMessage());
			}
		}
		decoder.recycle();

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.w(TAG, "getImageBitmap:close: " + e.getMessage());
			}
		}
		return bitmap;
	}

	private int calculateBottom(int page, int top) {
		int bottom;
		if (page == mPageSize - 1 && mLastPageHeight > 0) {
			bottom = top + mLastPageHeight;
		} else {
			bottom = (page + 1) * mHeightLimit;
		}
		return bottom;
	}

	private boolean correctRect(Rect rect, int maxWidth, int maxHeight) {
		// Rejects an empty image or a region starting below the image, and clamps the right and
		// bottom edges; the scaled last page can exceed the real height through rounding.
		if (maxWidth == 0 || maxHeight == 0 || rect.top > maxHeight) {
			return false;
		}

		if (rect.right > maxWidth) {
			rect.right = maxWidth;
		}

		if (rect.bottom > maxHeight) {
			rect.bottom = maxHeight;
		}
		return true;
	}

	private BitmapFactory.Options buildDecoderOptions(Rect rect) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// The estimate counts 4 bytes per pixel over the full image width. Example: width 2000 and
		// 2000 rows need 16,000,000 bytes; with 10,000,000 free the sample size is 2, and with
		// less than 8,000,000 free it becomes 3.
		long requiredMemorySize = mImageWidth * (rect.bottom - rect.top) * 4;
		long freeMemory = Runtime.getRuntime().freeMemory();

		if (requiredMemorySize > freeMemory) {
			Log.d(TAG, "getImageBitmap: OOM predicted");

			options.inSampleSize = 2;
			if (requiredMemorySize / 2 > freeMemory) {
				Log.d(TAG, "getImageBitmap: OOM predicted: sampled");
				options.inSampleSize++;
			}
		}
		return options;
	}

	/**
	 * Clears bitmaps and cancels tasks but keeps the child views, so pages can be loaded again
	 * later.
	 */
	private void unloadAll() {
		int childSize = getChildCount();
		for (int i = 0; i < childSize; i++) {
			unloadPage((ImageView) getChildAt(i));
		}
	}

	/**
	 * The tag holds the page's running task; clearing it lets loadPage start a new one later.
	 */
	void unloadPage(ImageView imageView) {
		if (imageView != null) {
			Object tag = imageView.getTag();
			if (tag != null) {
				AsyncTask task = (AsyncTask) tag;
				task.cancel(true);
				imageView.setTag(null);
			}
			imageView.setImageDrawable(null);
		}
	}

	void loadPage(int page) {
		ImageView imageView = (ImageView) getChildAt(page);

		// A page is decoded only when it shows no bitmap and has no task in flight, so repeated
		// scroll updates don't start duplicate decodes.
		if (hasNotBitmap(imageView) && imageView.getTag() == null) {
			Log.d(TAG, "loadPage: " + page);
			BitmapLoaderTask bitmapLoaderTask = new BitmapLoaderTask(imageView);

			bitmapLoaderTask.execute(page);
			imageView.setTag(bitmapLoaderTask);
		}
	}

	private boolean hasNotBitmap(ImageView imageView) {
		if (imageView == null) {
			return false;
		}

		Drawable drawable = imageView.getDrawable();

		return drawable == null || !(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null;
	}

	/**
	 * Example with 5 pages: moving from 1-2 to 2-3 loads pages 2 and 3, preloads page 4 and
	 * unloads page 0, keeping page 1 as a buffer above. If the window grows in both directions,
	 * both branches run.
	 */
	void loadRelatedPages(int page, int prevPage, int bottomPage, int prevBottomPage) {
		mPage = page;
		mBottomPage = bottomPage;
		int i;

		//primary
		for (i = page; i < bottomPage + 1; i++) {
			loadPage(i);
		}

		if (prevPage < page || prevBottomPage < bottomPage) {
			//scroll down
			if (bottomPage >= 0 && bottomPage < mPageSize - 1) {
				//1 page preload
				loadPage(bottomPage + 1);
			}
			//1 page unload
			if (page > 1) {
				unloadPage((ImageView) getChildAt(page - 2));
			}
		}

		if (prevPage > page || prevBottomPage > bottomPage) {
			//scroll up
			if (page > 0) {
				//1 page preload
				loadPage(page - 1);
			}
			//1 page unload
			if (bottomPage < mPageSize - 2) {
				unloadPage((ImageView) getChildAt(bottomPage + 2));
			}
		}
	}

	class BitmapLoaderTask extends AsyncTask<Integer, Void, BitmapDrawable> {

		/**
		 * Weakly held, so a pending task does not keep a removed page view alive.
		 */
		private final WeakReference<ImageView> imageViewReference;

		BitmapLoaderTask(ImageView imageView) {
			imageViewReference =  new WeakReference<>(imageView);
		}

		@Override
		protected BitmapDrawable doInBackground(Integer... params) {
			if (params == null || params.length == 0) {
				return null;
			}

			int page = params[0];
			BitmapDrawable drawable;

			String key = makeKeyBy(page);
			// Read once into a local so that dispose nulling the field does not break the
			// check-then-use below.
			ImageLoader imageLoader = mImageLoader;

			if (imageLoader != null) {
				drawable = imageLoader.getImageFromCache(key);

				if (drawable != null) {
					Log.d(TAG, "doInBackground: in cache:" + page);
					return drawable;
				}
			}
			Bitmap bm = getImageBitmap(page);
			drawable = new BitmapDrawable(mContext.getResources(), bm);

			if (imageLoader != null) {
				imageLoader.addBitmapToCache(key, drawable);
				Log.d(TAG, "doInBackground: not in cache:" + page);
			}

			return drawable;
		}

		/**
		 * Keys combine the source with the page index, for example "photo.jpg_3", so pages of one
		 * image never share an entry.
		 */
		private String makeKeyBy(int page) {
			String key;
			if (mImageAbsolutePath != null) {
				key = mImageAbsolutePath + "_" + page;
			} else if (mImageUri != null) {
				key = mImageUri.getPath() + "_" + page;
			} else {
				key = Integer.toString(page);
			}
			return key;
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmapDrawable) {
			// A cancelled result is discarded, but the tag is still cleared below so the page can
			// be requested again.
			if (isCancelled()) {
				bitmapDrawable = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();

				if (imageView == null) {
					return;
				}

				if (bitmapDrawable == null) {
					imageView.setTag(null);
					return;
				}

				Bitmap attachedBitmap = bitmapDrawable.getBitmap();

				imageView.setImageBitmap(attachedBitmap);
				imageView.setTag(null);
			}
		}
	}

	/**
	 * The decoded low-resolution copy of the whole image becomes the layout background, showing
	 * through any page whose bitmap is not loaded.
	 */
	class BackgroundBitmapLoaderTask extends AsyncTask<Integer, Void, BitmapDrawable> {
		@Override
		protected BitmapDrawable doInBackground(Integer... params) {
			Bitmap bitmap = null;
			if (mImageAbsolutePath != null) {
				File imageFile = new File(mImageAbsolutePath);
				Uri fileUri = Uri.fromFile(imageFile);

				bitmap = BitmapUtils.decodeSampledBitmap(mContext, fileUri, BACKGROUND_SAMPLING_SIZE);
			} else if (mImageUri != null) {
				bitmap = BitmapUtils.decodeSampledBitmap(mContext, mImageUri, BACKGROUND_SAMPLING_SIZE);
			}

			if (bitmap != null) {
				if (mUseRound) {
					bitmap = getRoundedBitmap(bitmap);
				}
				return new BitmapDrawable(mContext.getResources(), bitmap);
			}
			return null;
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmapDrawable) {
			// A cancelled result sets a null background, clearing any earlier one.
			if (isCancelled()) {
				bitmapDrawable = null;
			}

			setBackground(bitmapDrawable);
		}

		/**
		 * Scale is bitmap pixels per view pixel, so dimensions in view pixels are converted to
		 * bitmap pixels. Example: a 250-wide bitmap in a 1000-wide view gives 0.25, so an 8-pixel
		 * margin becomes an inset of 4. The new ARGB bitmap starts transparent, leaving everything
		 * outside the clip transparent.
		 */
		private Bitmap getRoundedBitmap(Bitmap bitmap) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(target);

			float scale = (float) bitmap.getWidth() / getWidth();
			float roundStroke = getContext().getResources().getDimension(R.dimen.object_background_margin) * scale * 2;
			RectF rect = new RectF(roundStroke, roundStroke, width - roundStroke, height - roundStroke);

			Path path = new Path();
			float diameter = scale * getContext().getResources().getDimension(R.dimen.item_round_inner) * 2;
			path.addRoundRect(rect, diameter, diameter, Path.Direction.CW);
			canvas.clipPath(path);

			canvas.drawBitmap(bitmap, 0, 0, new Paint());

			return target;
		}
	}
}
