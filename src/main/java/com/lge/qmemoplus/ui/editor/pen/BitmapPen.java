/*
 * Holds one drawing page as an ARGB bitmap backed by a PNG file in a drawings folder, and paints
 * it onto a caller's canvas shifted by left, top and a vertical offset. A page built as new gets a
 * fresh bitmap, and a background task writes a blank file for it. A page opened from an existing
 * file starts with no bitmap and gets one either from the image loader's cache or from the
 * loader's asynchronous load, which calls back setImageDrawable. Strokes are replayed onto the
 * page's own canvas; if pixels aren't ready yet, the latest pen waits until the drawable arrives.
 * The new, saved, dirty and cleared flags decide whether pixels come from memory, cache or file,
 * and save, clearBitmap, dispose and the background writer share one lock.
 */
package com.lge.qmemoplus.ui.editor.pen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TimingLogger;

import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.Random;

public class BitmapPen implements IPage {

	private static final String TAG = BitmapPen.class.getSimpleName();

	private int mPageNo;

	private boolean mDirtyBit;

	private File mFile;
	private String mFileName;
	private String mCurrentDrawingsPath;

	private Matrix mMatrix;

	private float mOffsetY;

	private ChangeDrawableListener mChangeDrawableListener;

	private Drawable mBitmapDrawable;

	private IPen mLastPen;
	private ImageLoader mImageLoader;

	private BitmapFactory.Options mOptions;

	private boolean mIsCleard;

	/**
	 * Guards writing the bitmap to the file, creating the blank file in the background, and
	 * dropping the bitmap in dispose.
	 */
	private Object mBitmapLock = new Object();

	/**
	 * Set true only by the constructor that creates a fresh bitmap; save, clearBitmap and
	 * setDirtyBit(false) reset it.
	 */
	private boolean mIsNew = false;
	public boolean mIsSaved = false;
	private boolean mDisposed = false;
	/**
	 * Set whenever mFile is assigned; isEmpty uses it with mDisposed to answer without decoding.
	 */
	private boolean mFileCreated = false;

	private Bitmap mBitmap;
	private int mWidth;
	private int mHeight;
	private float mLeft;
	private float mTop;

	protected Context mContext;
	private Canvas mCanvas;
	public boolean mIsEdited;

	private boolean mInsertFlag;

	private boolean mDeleteFlag;

	private long mId;

	/**
	 * While true, load starts from a blank bitmap instead of decoding the file; save and
	 * clearBitmap reset it.
	 */
	boolean mIsMultiPageCleared;

	public static final boolean DEBUG_DRAW_MESSAGE = false;

	/**
	 * Used only by clone; it creates no bitmap, file name or load options, so those must be set
	 * afterwards.
	 */
	private BitmapPen(Context context, int width, int height, float offsetY, float left, float top) {
		mContext = context;
		mMatrix = new Matrix();

		mInsertFlag = false;
		mDeleteFlag = false;

		mId = -1;

		mOffsetY = offsetY;
		mLeft = left;
		mTop = top;

		mWidth = width;
		mHeight = height;
	}

	/**
	 * Creates a brand-new page. The path must be set before initDiscCache, because the file is
	 * resolved against it.
	 */
	public BitmapPen(Context context, int width, int height, float offsetY, float left, float top,
			String currentDrawingPath) {
		mIsNew = true;
		mMatrix = new Matrix();

		mInsertFlag = false;
		mDeleteFlag = false;

		mWidth = width;
		mHeight = height;
		setCurrentDrawingsPath(currentDrawingPath);
		initDiscCache();
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);

		// Writes a blank transparent PNG of page size if none exists, so later loads find a file;
		// mFile, mWidth and mHeight are already set at this point.
		new FileSystemSaveTask().execute();

		setOffsetY(offsetY);
		mLeft = left;
		mTop = top;
		initBitmapLoadOption();
		mId = -1;

		mContext = context;
	}

	/**
	 * Opens an existing page file. No bitmap is created here; pixels arrive later through
	 * getCached or the image loader.
	 */
	public BitmapPen(Context context, int width, int height, float offsetY, float left, float top,
			String currentDrawingsPath, String fileName) {
		mMatrix = new Matrix();

		mInsertFlag = false;
		mDeleteFlag = false;

		mWidth = width;
		mHeight = height;
		mIsSaved = true;
		setCurrentDrawingsPath(currentDrawingsPath);
		setFileName(fileName);

		mId = -1;

		setOffsetY(offsetY);
		mLeft = left;
		mTop = top;

		initBitmapLoadOption();

		mContext = context;
	}

	@Override
	public void draw(Canvas canvas) {

		// The matrix is rebuilt on every call; for example mLeft 10, mTop 100 and offsetY 50 put
		// the bitmap's top-left at (10, 150).
		mMatrix.reset();
		mMatrix.postTranslate(mLeft, mTop + getOffsetY());
		if (mBitmap == null) {
			return;
		}
		// A new, unsaved page draws straight from memory. Otherwise a cache hit swaps in the
		// cached bitmap, and a miss only starts an async load, so nothing is drawn this frame.
		if (mIsNew && !mIsSaved) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
			//for debugging
			drawDebugMessage(canvas, "draw(canvas) : mBitmap");
		} else {
			if (getCached()) {
				canvas.drawBitmap(mBitmap, mMatrix, null);
				//for debugging
				drawDebugMessage(canvas, "draw(canvas) : mBitmap");
			} else {
				if (mImageLoader != null) {
					mImageLoader.loadImage(mFile.getPath(), this);
				}
			}
		}
	}

	@Override
	public RectF getDirtyRect() {
		// Only the top-left is meaningful; right and bottom are always 0.
		return new RectF(mLeft, mTop, 0, 0);
	}

	@Override
	public void setOffsetY(float offsetY) {
		mOffsetY = offsetY;
	}

	@Override
	public float getOffsetY() {
		return mOffsetY;
	}

	@Override
	public void setPageNo(int pageNo) {
		mPageNo = pageNo;
	}

	@Override
	public int getPageNo() {
		return mPageNo;
	}

	@Override
	public void dispose() {
		// mDisposed is set so that isEmpty later reports false for a page that has a file. The
		// bitmap is dropped, not recycled.
		mDisposed = true;
		mChangeDrawableListener = null;

		mDirtyBit = false;
		mFile = null;
		if (mBitmap == null) {
			return;
		}

		synchronized (mBitmapLock) {
			mBitmap = null;

			if (mCanvas != null) {
				mCanvas.release();
				mCanvas = null;
			}
			mBitmapDrawable = null;
		}

	}

	@Override
	public void setBaseImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mCanvas = new Canvas(mBitmap);
	}

	@Override
	public void setInsertFlag(boolean insertFlag) {
		mInsertFlag = insertFlag;
	}

	@Override
	public boolean getInsertFlag() {
		return mInsertFlag;
	}

	@Override
	public void setDeleteFlag(boolean deleteFlag) {
		mDeleteFlag = deleteFlag;
	}

	@Override
	public boolean getDeleteFlag() {
		return mDeleteFlag;
	}

	@Override
	public void setId(long id) {
		mId = id;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public void setFileName(String fileName) {
		mFileName = fileName;
		// Resolved against mCurrentDrawingsPath, so the path has to be set first.
		mFile = new File(mCurrentDrawingsPath, mFileName);
		mFileCreated = true;
	}

	@Override
	public String getFileName() {
		return mFileName;
	}

	@Override
	public void setCurrentDrawingsPath(String path) {
		mCurrentDrawingsPath = path;
		File file = new File(mCurrentDrawingsPath);
		FileUtils.makeDir(file);
	}

	private void initBitmapLoadOption() {
		mOptions = new BitmapFactory.Options();
		mOptions.inDither = false;
		mOptions.inJustDecodeBounds = false;
		// A mutable decode lets the loaded bitmap back a Canvas for further strokes.
		mOptions.inMutable = true;
	}

	@Override
	public void add(IPen lastPen) {
		mIsEdited = true;
		// New pages draw at once. A cached page draws after getCached has swapped in the cached
		// bitmap. Otherwise only the latest pen is kept; a pen already waiting is overwritten, and
		// the kept one is replayed in setImageDrawable.
		if (mIsNew) {
			draw(mCanvas, lastPen);

		} else {
			if (getCached()) {
				draw(mCanvas, lastPen);
			} else {
				mLastPen = lastPen;

				if (mImageLoader != null) {
					mImageLoader.loadImage(mFile.getPath(), this);
				}
			}
		}
	}

	private void initDiscCache() {
		// nextInt() % 100000 ranges from -99999 to 99999, so a name can hold a minus sign, e.g.
		// millis 1000 and ran -42 give "1000_-42.png".
		int ran = new Random().nextInt() % 100000;
		mFileName = String.valueOf(System.currentTimeMillis()) + "_" + ran + ".png";
		mFile = new File(mCurrentDrawingsPath, mFileName);
		mFileCreated = true;
	}

	@Override
	public void save() {
		synchronized (mBitmapLock) {
			// Only dirty pages are written, and the flag is cleared before the write.
			if (mDirtyBit) {
				mDirtyBit = false;
				TimingLogger logger = new TimingLogger(TAG, "save time");
				// A cleared page has its bitmap wiped, or recreated at page size, and the canvas
				// rebound, so the file is written fully transparent.
				if (mIsCleard) {
					if (mBitmap != null) {
						mBitmap.eraseColor(Color.TRANSPARENT);
					} else {
						mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
					}
					if (mCanvas != null) {
						mCanvas.setBitmap(mBitmap);
					} else {
						mCanvas = new Canvas(mBitmap);
					}
					mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				}
				BitmapUtils.saveBitmapToFile(mFile, mBitmap);
				logger.addSplit("save end");
				logger.dumpToLog();
				mIsSaved = true;
				mIsNew = false;
				mIsMultiPageCleared = false;
			}
		}
	}

	@Override
	public void load() {
		// New or multi-page-cleared pages get a blank bitmap, allocated only if no canvas exists
		// yet. Others decode the file; if that fails, a fallback bitmap takes its width from the
		// device's minimum size and its height from the page.
		if (mIsNew || mIsMultiPageCleared) {
			if (mCanvas == null) {
				mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
			}
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		} else {
			mOptions.inMutable = true;
			mBitmap = BitmapFactory.decodeFile(mFile.getPath(), mOptions);

			if (mBitmap != null) {
				mCanvas = new Canvas(mBitmap);
			} else {
				Log.e(TAG, "load() : mBitmap is null, create new bitmap");
				mBitmap = Bitmap.createBitmap(DeviceInfoUtils.getRealDeviceMinSize(mContext), mHeight,
						Bitmap.Config.ARGB_8888);
				mCanvas = new Canvas(mBitmap);
			}
		}
	}

	@Override
	public void setDirtyBit(boolean newState) {
		mDirtyBit = newState;
		// Clearing the dirty flag on a new page also ends its new state, so later draws go through
		// the cache or the file.
		if (mIsNew && !newState) {
			mIsNew = false;
		}
	}

	@Override
	public boolean getDirtyBit() {
		return mDirtyBit;
	}

	@Override
	public void clear(boolean isMultiPage) {
		// The visible canvas is cleared now; save later writes a transparent file because
		// mIsCleard stays set.
		mIsCleard = true;
		mIsEdited = true;
		mIsMultiPageCleared = isMultiPage;
		if (mCanvas != null) {
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}

	/*
	 * return true, if the page has nothing drawn on it
	 */
	@Override
	public boolean isEmpty() {
		Logd.d(TAG, "!!!!![isEmpty] , mIsCleard  :"+mIsCleard+", mBitmap  :"+mBitmap+", mFile  :"+mFile+
				", mDisposed  :"+mDisposed+", mFileCreated  :"+mFileCreated);
		// Checks run in order: cleared means empty; disposed with a file means not empty; with no
		// bitmap, the file is decoded, tested and recycled; with no file, the page counts as
		// empty.
		if (mIsCleard) {
			return true;
		}

		if (mDisposed && mFileCreated) {
			return false;
		}

		if (mBitmap == null) {
			if (mFile != null) {
				mBitmap = BitmapFactory.decodeFile(mFile.getPath(), mOptions);
			} else {

				return true;
			}

			boolean ret = BitmapUtils.isCleanTransparentBitmap(mBitmap);

			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}

			return ret;
		}

		return BitmapUtils.isCleanTransparentBitmap(mBitmap);
	}

	@Override
	public void setImageLoader(ImageLoader imageLoader) {
		if (imageLoader == null) {
			// do nothing
		} else {
			mImageLoader = imageLoader;
			// A new page with pixels is put into the loader's cache on its own thread, keyed by
			// file path, so that getCached finds it.
			if (mIsNew) {
				if (mBitmap != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mImageLoader.addBitmapToCache(mFile.getPath(), mBitmap, BitmapPen.this);
						}
					}).start();
				}
			}
		}
	}

	@Override
	public void loadAndDraw(Canvas canvas) {
		if (mIsNew) {
			draw(canvas);
		} else {
			if (getCached()) {
				draw(canvas);
			} else {
				if (mImageLoader != null) {
					mImageLoader.loadImage(mFile.getPath(), this); // unlike a
																	// load
																	// method,
																	// this is
																	// async
																	// task
				}
			}
		}

	}

	@Override
	public void draw(Canvas canvas, IPen pen) {
		if (canvas == null) {
			Log.e(TAG, "draw() : canvas is null, pen = " + (pen != null ? pen.toString() : null));
		} else {
			canvas.save();
			// Shifts by -offsetY so stroke coordinates map onto bitmap rows; a point at y 1250 on
			// a page with offsetY 1000 lands at row 250. pen must be non-null whenever canvas is
			// non-null.
			canvas.translate(0, -getOffsetY());
			pen.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void setOnChangeDrawableListener(ChangeDrawableListener listener) {
		mChangeDrawableListener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setImageDrawable(Drawable drawable) {
		mBitmapDrawable = drawable;

		// The drawable must be a BitmapDrawable, or the cast throws.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap != null) {
			mBitmap = bitmap;
			mCanvas = new Canvas(mBitmap);

			// Replays the stroke that add held back while the bitmap was loading.
			if (mLastPen != null) {
				Log.d(TAG, "draw(mCanvas, mLastPen)");
				draw(mCanvas, mLastPen);
				//for debugging
				drawDebugMessage(mCanvas, "loadAndDraw : draw(mCanvas, mLastPen)");
				mLastPen = null;
			}

			if (mChangeDrawableListener != null) {
				// Tells the listener the pixels changed so the view can redraw.
				mChangeDrawableListener.onChanged(this);
			}
		}
	}

	@Override
	public Drawable getDrawable() {
		return mBitmapDrawable;
	}

	@Override
	public void clearBitmap(Bitmap bitmap) {
		Log.d(TAG, "clearBitmap() : " + mPageNo);
		synchronized (mBitmapLock) {
			// Writes the bitmap passed in, not mBitmap, and only when the page is dirty and that
			// bitmap is non-null.
			if (mDirtyBit) {
				if (bitmap != null) {
					mDirtyBit = false;

					BitmapUtils.saveBitmapToFile(mFile, bitmap);
				}
			}
		}

		// Whether or not anything was written, the page is then marked saved, the listener is
		// told, and the canvas and bitmap references are released without recycling.
		mIsNew = false;
		mIsSaved = true;
		mDirtyBit = false;
		mIsMultiPageCleared = false;
		if (mChangeDrawableListener != null) {
			mChangeDrawableListener.onPageSaved(this);
		}

		if (mCanvas != null) {
			mCanvas.release();
			mCanvas = null;
		}

		mBitmap = null;
		mBitmapDrawable = null;
	}

	@Override
	public boolean getCached() {
		BitmapDrawable cache = null;
		// Looks the page up by file path; a different cached drawable with pixels replaces mBitmap
		// and gets a new canvas.
		if (mImageLoader != null && mFile != null) {
			cache = mImageLoader.getImageFromCache(mFile.getPath());
		}

		if (cache != null) {
			if (mBitmapDrawable != cache) {
				if (cache.getBitmap() != null) {
					mBitmapDrawable = cache;
					mBitmap = cache.getBitmap();
					mCanvas = new Canvas(mBitmap);
				}
			}
		}

		// Returns true whenever a cache entry exists, even if its bitmap was null.
		return cache != null;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		// getCached here can swap mBitmap as a side effect of logging.
		sb.append("Page { pageNo=").append(mPageNo).append(", mIsNew=").append(mIsNew).append(", mIsSaved=")
				.append(mIsSaved).append(", getCached=").append(getCached()).append(", dirtyBit=").append(getDirtyBit())
				.append(", mIsCleard=").append(mIsCleard).append(" }");

		return sb.toString();
	}

	@Override
	public boolean isNew() {
		return mIsNew;
	}

	@Override
	public boolean isSaved() {
		return mIsSaved;
	}

	@Override
	public void refreshCache() {
		// Requires a non-null image loader and file.
		mImageLoader.addBitmapToCache(mFile.getPath(), mBitmap, this);
	}

	@Override
	public boolean isEdited() {
		return mIsEdited;
	}

	@Override
	public boolean getUpdateFlag() {
		// do nothing
		return false;
	}

	@Override
	public void setUpdateFlag(boolean updateFlag) {
		// do nothing
	}

	@Override
	public void setCleared(boolean isCleard) {
		mIsCleard = isCleard;
	}

	@Override
	public boolean isCleared() {
		return mIsCleard;
	}

	/**
	 * Runs off the main thread under mBitmapLock; it skips the write when mFile is null or the
	 * file already exists.
	 */
	private class FileSystemSaveTask extends AsyncTask<Void, Void, Void> {
		TimingLogger mLogger;

		@Override
		protected void onPreExecute() {
			mLogger = new TimingLogger(TAG, "save time");
		}

		@Override
		protected Void doInBackground(Void... params) {
			synchronized (mBitmapLock) {
				if (mFile != null && !mFile.exists()) {

					Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

					if (bitmap != null) {
						try {
							BitmapUtils.saveBitmapToFile(mFile, bitmap);
						} catch (IllegalArgumentException e) {
							Log.e(TAG, "doInBackground() : save error " + e.getMessage());
						} finally {
							if (bitmap != null) {
								// The temporary bitmap only served the write and is recycled right
								// after it.
								bitmap.recycle();
							}
						}
					}

				} else {
					Log.d(TAG, "doInBackground() : File exist " + mPageNo);
				}

				return null;
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			mLogger.addSplit("save end");
			mLogger.dumpToLog();
		}
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	/**
	 * The copy keeps geometry and path and gets a new file name. No pixels, flags, id, page number
	 * or loader are copied, and mIsNew stays false, so it behaves as an existing page whose file
	 * isn't written yet.
	 */
	@Override
	public IPage clone() {
		// mBitmap can be NULL
		
		BitmapPen clonePen = new BitmapPen(mContext, mWidth, mHeight, mOffsetY, mLeft, mTop);
		clonePen.mCurrentDrawingsPath = mCurrentDrawingsPath;
		clonePen.initBitmapLoadOption();

		clonePen.initDiscCache();
		
		return clonePen;
	}

	private void drawDebugMessage(Canvas canvas, String message){
		// Overlays the message in red at x 100, 50 below the page offset, only when the constant
		// is true.
		if(DEBUG_DRAW_MESSAGE){
			Paint textPaint = new Paint();
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(50);
			canvas.drawText(message, 100, mOffsetY+50, textPaint);
		}
	}
}
