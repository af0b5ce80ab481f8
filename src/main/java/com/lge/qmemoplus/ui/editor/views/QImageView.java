/*
 * Shows one image inside a memo as a FrameLayout wrapping a single inner image view, which starts
 * as a simple view and is replaced by a long-image or GIF view once the file's size and content
 * are known. Content arrives through onLoad in the editor or loadContentForWidget in widgets, and
 * both pass through setImageRelativePath, which picks the inner view type. Outside widgets that
 * method also registers a pre-draw listener that loads or unloads the bitmap as the view enters or
 * leaves the screen, with bitmaps shared through an ImageLoader cache keyed by absolute path.
 * Guide events rotate, scale, realign or delete the image, and each gesture becomes one undo step
 * through snapshot stacks registered with the UndoRedoManager. onBind writes the geometry back
 * through the same compatible scale used when loading, and dispose detaches the listener and
 * releases the inner view.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.RoundImageView;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.guide.GuideEvent;
import com.lge.qmemoplus.ui.editor.guide.Selectable;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.undo.OnUndoRedoListener;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.cache.ImageLoader;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Stack;
import java.util.UUID;

/**
 * Image work is delegated to mQImageView, and checkImageType can replace that object, so it
 * re-applies listeners, callback and cache to the new instance, each branch a different subset.
 */
public class QImageView extends FrameLayout implements QView, Selectable,
		OnUndoRedoListener, DynamicLoadable, TemporaryUnlockTask.OnUnlockTaskListener,
		QSimpleImageView.ImageLoadedCallback {

	private static final String LOG_TAG = QImageView.class.getSimpleName();

	private View.OnLongClickListener mListener;
	private UndoRedoManager mUndoRedoManager;
	private TouchManager mTouchManager;
	private ImageLoader mImageLoader;
	private Uri mUri;
	private MemoObject mMemoObject;

	private long mMemoId;
	private int mObjectWidth;
	private int mObjectHeight;
	private int mAlignment;
	private float mRotation;
	/**
	 * Counts rotate, scale and align events since the last guide start; at guide end a nonzero
	 * count turns the pushed snapshot into an undo action, and zero pops it.
	 */
	private int mChangeCount = 0;

	/**
	 * Snapshot of the inner view's width, height, rotation and alignment, as read by getState and
	 * restored by setState.
	 */
	private class State {
		int mWidth;
		int mHeight;
		float mRotation;
		int mAlignment;
	}
	/**
	 * A guide gesture adds an entry here only if it changed something; onUndo and onRedo move
	 * entries between the two stacks, pushing the current state onto the opposite stack first.
	 */
	private Stack<State> mUndoStack = new Stack<State>();
	private Stack<State> mRedoStack = new Stack<State>();

	private int mMemoWidth;
	/**
	 * Factor between stored object sizes and screen pixels: onLoad and loadContentForWidget
	 * multiply by it, onBind divides by it, so the database keeps sizes independent of mMemoWidth.
	 */
	private float mCompatibleScale;

	private QInnerImageView mQImageView;
	private String mImageRelativePath;
	private String mImageAbsolutePath;
	private boolean mIsWidget = false;
	private String mDataAbsolutePathForWidget;
	private boolean mIsWidgetThumbnail = false;
	/**
	 * Created lazily and then reused, so a bitmap set while no absolute path exists still gets one
	 * stable cache entry per view.
	 */
	private String mImageNotFoundKey = null;
	/**
	 * Non-null only while registered; addOnPreDrawListener sets it once and dispose clears it.
	 */
	private ViewTreeObserver.OnPreDrawListener mPreDrawListener;

	// CHECKSTYLE:OFF
	@SuppressWarnings("unused")
	@Deprecated
	public QImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing 0 makes initialize fall back to the device's smallest real dimension; no undo or
		// touch manager is attached.
		initialize(0, null, null);
	}

	@SuppressWarnings("unused")
	@Deprecated
	public QImageView(Context context) {
		this(context, null);
	}

	@SuppressWarnings("unused")
	@Deprecated
	public QImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QImageView(Context context, int memoWidth) {
		super(context, null, 0);
		initialize(memoWidth, null, null);
	}

	public QImageView(Context context, int memoWidth,
			UndoRedoManager undoRedoManger, TouchManager touchManager) {
		super(context, null, 0);
		initialize(memoWidth, undoRedoManger, touchManager);
	}

	// CHECKSTYLE:ON

	private void initialize(int memoWidth, UndoRedoManager undoRedoManger, TouchManager touchManager) {
		mUndoRedoManager = undoRedoManger;
		mTouchManager = touchManager;

		mMemoWidth = memoWidth;
		// Zero means no memo width was given, so the device's smallest real dimension is used to
		// keep the compatible scale defined.
		if (memoWidth == 0) {
			mMemoWidth = DeviceInfoUtils.getRealDeviceMinSize(getContext());
		}
		mCompatibleScale = DimenUtils.getCompatibleScale(getContext(), mMemoWidth);
		Log.d(LOG_TAG, "initialize:CompatibleScale: " + mCompatibleScale);

		// Default type
		mQImageView = new QSimpleImageView(getContext());
		// The simple view is attached here as the default, which is why checkImageType only
		// attaches non-simple replacements.
		mQImageView.addViewOn(this);
		// Redraws on focus change because draw paints the focus frame only while the inner view is
		// focused.
		mQImageView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				invalidate();
			}
		});
		mQImageView.setOnImageLoadedCallback(this);
		// Left is only the starting value; onLoad and loadContentForWidget later apply the stored
		// alignment.
		setAlignment(Gravity.LEFT);
		// ViewGroups skip their own draw pass by default; clearing the flag lets the overridden
		// draw run so the focus frame appears.
		setWillNotDraw(false);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Each time this view becomes visible the inner view's click handler is re-armed as
		// clickable, whatever the touch mode.
		if (visibility == View.VISIBLE) {
			setOnClickListener(true);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only Enter and D-pad center are dispatched to the inner view; all other keys return
		// false without reaching it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			return super.dispatchKeyEvent(event);
		}
		return false;
	}

	private void addOnPreDrawListener() {
		// Widgets are skipped because loadContentForWidget loads eagerly; the null check keeps a
		// single listener even when the path is set repeatedly.
		if (!mIsWidget && mPreDrawListener == null) {
			mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Runs before every frame, so loading follows scrolling; returning true lets
					// the frame proceed.
					dynamicImageLoading();
					return true;
				}
			};
			getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
		}
	}

	public void setBitmapCache(ImageLoader loader) {
		mImageLoader = loader;
		mQImageView.setBitmapCache(loader);
	}

	/**
	 * When the file is missing, the object size already stored is kept if both sides are positive,
	 * otherwise -1 and -1; when the file exists both stay -1, so setImageDimensions derives the
	 * size from the image itself.
	 */
	public void setImageRelativePath(String filename, long memoId) {
		mMemoId = memoId;
		mImageRelativePath = filename;

		String absolutePath = getImageAbsolutePath();
		File file = null;
		if (!TextUtils.isEmpty(absolutePath)) {
			file = new File(absolutePath);
		}
		int width = -1;
		int height = -1;

		if (file == null || !file.exists()) {
			width = mObjectWidth;
			height = mObjectHeight;
			if (!(width > 0 && height > 0)) {
				width = -1;
				height = -1;
			}
		}

		// Only the decoded width and height are used here, to let checkImageType decide whether a
		// long-image view replaces the current one.
		int[] size = BitmapUtils.retrieveImageSize(getImageAbsolutePath());
		checkImageType(size[0], size[1], file);

		setImageDimensions(width, height);
		// Clickable only in editor mode; with no touch manager the click handler is disabled.
		setOnClickListener(mTouchManager != null && mTouchManager.getMode() == TouchManager.Mode.EDITOR);
		invalidate();

		// Registered after checkImageType has run, so the first pre-draw loads through the final
		// inner view.
		addOnPreDrawListener();

	}

	private void setOnClickListener(boolean clickable) {
		if (mQImageView == null) {
			return;
		}

		// This view is passed as the TemporaryUnlockTask listener, so onComplete and onError
		// receive the result of that task.
		mQImageView.setOnClickListener(clickable, this, getImageAbsolutePath(), getLockTempPath());
	}

	/**
	 * Cache key rule: the absolute path, or for an empty path this view's random key, so two
	 * pathless views never share a cached bitmap.
	 */
	private String getImageAbsolutePathForCache() {
		String absPath = getImageAbsolutePath();
		if (TextUtils.isEmpty(absPath)) {
			if (TextUtils.isEmpty(mImageNotFoundKey)) {
				mImageNotFoundKey = UUID.randomUUID().toString();
			}
			return mImageNotFoundKey;
		} else {
			return absPath;
		}
	}

	/**
	 * Recomputed on every call because memo id, relative path, widget data path and lock status
	 * can all change; viewer mode overrides it, e.g. temp dir /t and a.jpg give /t/images/a.jpg.
	 */
	public String getImageAbsolutePath() {
		mImageAbsolutePath = FileUtils.getAbsolutePath(
				getContext(), mMemoId,
				"images",
				mImageRelativePath,
				mDataAbsolutePathForWidget,
				StatusManager.getLockMode().getLockStatus());
		if (StatusManager.isViewerMode()) {
			mImageAbsolutePath = StatusManager.getViewerTempDirectory() + File.separator + "images"
					+ File.separator + mImageRelativePath;
		}

		return mImageAbsolutePath;
	}

	private String getLockTempPath() {
		// Same relative path under the lock temp directory, e.g. /x and a.png give /x/a.png.
		return StatusManager.getLockTempDir(getContext()) + File.separator + mImageRelativePath;
	}

	/**
	 * Caching under the path key first means later getBitmap and load calls hit the cache instead
	 * of decoding the file.
	 */
	public void setBitmap(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		if (mImageLoader != null) {
			mImageLoader.addBitmapToCache(getImageAbsolutePathForCache(), drawable);
		}
		loadBitmapTransition(drawable);
	}

	@Override
	public void onImageLoaded(BitmapDrawable drawable) {
		loadBitmapTransition(drawable);
	}

	/**
	 * Prefers the cached bitmap; on a miss it decodes from disk at the current scale and object
	 * size, and that result is not put into the cache.
	 */
	public Bitmap getBitmap() {
		BitmapDrawable bitmapDrawable = null;
		if (mImageLoader != null) {
			bitmapDrawable = mImageLoader.getImageFromCache(getImageAbsolutePathForCache());
		}

		if (bitmapDrawable == null) {
			return loadBitmap(getImageAbsolutePath());
		}

		return bitmapDrawable.getBitmap();
	}

	/**
	 * On a cache hit the drawable is shown at once; on a miss the inner view loads from the path
	 * or mUri and reports through onImageLoaded, while layout is refreshed now from the current
	 * bounds.
	 */
	private void load() {
		BitmapDrawable bitmapDrawable = null;
		if (mImageLoader != null) {
			bitmapDrawable = mImageLoader.getImageFromCache(getImageAbsolutePathForCache());
		}

		if (bitmapDrawable == null) {
			mQImageView.load(getImageAbsolutePath(), mUri, mCompatibleScale, mObjectWidth, mObjectHeight);
			invalidateDimensions(null, getLayoutMargin());
		} else {
			loadBitmapTransition(bitmapDrawable);
		}
	}

	private void unload() {
		mQImageView.unload();
	}

	private Bitmap loadBitmap(String absolutePath) {
		return QImageViewUtils.loadBitmapByPath(getContext(), absolutePath,
				mCompatibleScale, mObjectWidth, mObjectHeight);
	}

	/**
	 * Every drawable shown resizes this layout to the inner view's rotated bounds.
	 */
	private void loadBitmapTransition(BitmapDrawable drawable) {
		mQImageView.setImageDrawable(drawable);
		invalidateDimensions(null, getLayoutMargin());
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		// Kept in mListener so checkImageType can hand it to a replacement inner view.
		mListener = listener;
		mQImageView.setOnLongClickListener(mListener);
	}

	@Override
	public Bitmap getSelectableBitmap() {
		return getBitmap();
	}

	@Override
	public int getSelectableType() {
		return mQImageView.getSelectableType();
	}

	@Override
	public int getSelectableMenu() {
		return mQImageView.getSelectableMenu();
	}

	@Override
	public RectF getSelectableRectF() {
		return mQImageView.getSelectableRectF();
	}

	@Override
	public float getSelectableRotation() {
		return getImageRotation();
	}

	@Override
	public int getSelectableAlignment() {
		return getAlignment();
	}

	@Override
	public boolean onGuideEvent(GuideEvent event) {
		switch (event.getAction()) {
		case GuideEvent.ACTION_GUIDE_STARTED:
			mUndoStack.push(getState());
			return false;
		case GuideEvent.ACTION_GUIDE_ENDED:
			if (mChangeCount > 0) {
				mChangeCount = 0;
				// A new edit makes the redo history invalid.
				mRedoStack.clear();
				mUndoRedoManager.registerAction(this);
				return true;
			} else {
				// Nothing changed, so the snapshot pushed at start is dropped to keep the undo
				// stack in step with registered actions.
				mUndoStack.pop();
				return false;
			}
		case GuideEvent.ACTION_ROTATE:
			setImageRotation(event.getRotation());
			break;
		case GuideEvent.ACTION_SCALE:
			// The guide rectangle's size is truncated to ints and applied as is, with no aspect
			// ratio enforced.
			setImageDimensions((int) event.getGuideRectF().width(), (int) event.getGuideRectF().height());
			break;
		case GuideEvent.ACTION_DELETE:
			// Delete only releases the bitmap; returning false skips the change count and relayout
			// below.
			unload();
			return false;
		case GuideEvent.ACTION_ALIGN_LEFT:
		case GuideEvent.ACTION_ALIGN_CENTER:
		case GuideEvent.ACTION_ALIGN_RIGHT:
			setAlignment(event.getAlignment());
			break;
		default:
			return false;
		}

		mChangeCount++;
		// The guide supplies an already rotated bounding rectangle, so it is used directly instead
		// of recomputing bounds.
		invalidateDimensions(event.getBoundingRectF(), getLayoutMargin());
		invalidate();
		return true;
	}

	public void setImageRotation(float rotation) {
		mQImageView.setRotation(rotation);
		// Also kept in mRotation because checkImageType and onBind read the field, not the inner
		// view.
		mRotation = rotation;
	}

	public float getImageRotation() {
		return mQImageView.getRotation();
	}

	/**
	 * Sets the image view's dimensions, deriving the height from the given
	 * width and the image's aspect ratio.
	 *
	 * @param width
	 *            width of the image view
	 * @param height
	 *            unused
	 */
	public void setScaledImageDimensions(int width, int height) {
		// Only the decoded bounds are used, e.g. a 400x300 image at width 200 gives ratio 0.75 and
		// height 150. Unlike setImageDimensions, mObjectWidth and mObjectHeight are left
		// unchanged.
		BitmapFactory.Options options = buildBitMapOptionForDimensions();

		float ratio = (float) options.outHeight / (float) options.outWidth;
		int scaledHeight = (int) (width * ratio);
		mQImageView.setLayout(width, scaledHeight);
	}

	/**
	 * Sets the image view's dimensions. When both are -1, the width fills the
	 * screen minus padding and the height follows the image's aspect ratio.
	 *
	 * @param width
	 *            width of the image view
	 * @param height
	 *            height of the image view
	 */
	public void setImageDimensions(int width, int height) {
		// Both -1 means no stored size: width becomes the device's smallest dimension minus
		// padding on both sides and height follows the aspect ratio, e.g. 1080 minus 2x24 gives
		// 1032, and an 800x600 image gets 774.
		if (width == -1 && height == -1) {
			BitmapFactory.Options options = buildBitMapOptionForDimensions();
			width = DeviceInfoUtils.getRealDeviceMinSize(getContext());
			width -= DimenUtils.getQViewLayoutPadding(getContext()) * 2;
			height = (int) (width * ((float) options.outHeight / options.outWidth));
		}
		Log.d(LOG_TAG, "setImageDimensions: " + width + " " + height);
		// These fields are what onBind persists and what load passes to the inner view.
		mObjectWidth = width;
		mObjectHeight = height;

		mQImageView.setLayout(width, height);
	}

	/**
	 * Bounds-only decode fills outWidth and outHeight without allocating pixels; when mUri is set
	 * it is read through the content resolver instead of the file path.
	 */
	private BitmapFactory.Options buildBitMapOptionForDimensions() {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		options.inDither = false; /* No dithering */
		options.inPurgeable = true;
		options.inJustDecodeBounds = true;

		if (mUri == null) {
			BitmapFactory.decodeFile(getImageAbsolutePath(), options);
		} else {
			ParcelFileDescriptor parcelFileDescriptor = null;
			try {
				parcelFileDescriptor = getContext().getContentResolver().openFileDescriptor(mUri, "r");
			} catch (FileNotFoundException e) {
				Log.d(LOG_TAG, "FileNotFoundException = " + e.getMessage());
			} catch (SecurityException e) {
				Log.d(LOG_TAG, "SecurityException = " + e.getMessage());
			}

			// If the descriptor could not be opened the options are returned without decoded
			// bounds.
			if (parcelFileDescriptor != null) {
				BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
				FileUtils.closeStream(parcelFileDescriptor);
			}
		}

		return options;
	}

	public int getImageWidth() {
		return mQImageView.getWidth();
	}

	public int getImageHeight() {
		return mQImageView.getHeight();
	}

	public void setAlignment(int alignment) {
		// Anything other than LEFT, CENTER or RIGHT falls back to LEFT.
		switch (alignment) {
		case Gravity.LEFT:
		case Gravity.CENTER:
		case Gravity.RIGHT:
			break;
		default:
			alignment = Gravity.LEFT;
			break;
		}
		mQImageView.setGravity(alignment);

		// Read back through getAlignment so mAlignment holds the normalized value that onBind
		// stores.
		mAlignment = getAlignment();
	}

	public int getAlignment() {
		int alignment = mQImageView.getGravity();
		// -1 is treated as unset and replaced by LEFT.
		if (alignment == -1) {
			mQImageView.setGravity(Gravity.LEFT);
			alignment = mQImageView.getGravity();
		}

		// CENTER keeps its vertical bits; other values keep only horizontal bits, e.g. LEFT
		// combined with TOP becomes LEFT.
		if (alignment != Gravity.CENTER) {
			alignment &= Gravity.HORIZONTAL_GRAVITY_MASK;
		}

		return alignment;
	}

	private int getLayoutMargin() {
		int layoutMargin = 0;
		// Widget thumbnails get no side margin; other cases use the standard layout padding.
		if (!mIsWidgetThumbnail) {
			layoutMargin = DimenUtils.getQViewLayoutPadding(getContext());
		}
		return layoutMargin;
	}

	private void invalidateDimensions(RectF bound, int margin) {
		// With no bound given, the inner rectangle is rotated about its center and its
		// axis-aligned bounds taken, e.g. 100x50 at 90 degrees becomes 50x100; the height sizes
		// this view and the width goes to calculateMargin.
		if (bound == null) {
			bound = mQImageView.getBoundRectF();
			Path path = new Path();
			Matrix matrix = new Matrix();

			path.addRect(bound, Path.Direction.CW);
			matrix.setRotate(getImageRotation(), bound.centerX(), bound.centerY());
			path.transform(matrix);
			path.computeBounds(bound, true);
		}

		// The parent must supply LinearLayout params, since the cast here has no fallback.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		params.height = (int) bound.height();
		params.setMargins(margin, 0, margin, 0);
		setLayoutParams(params);
		mQImageView.calculateMargin(bound.width());
	}

	private State getState() {
		State state = new State();
		// Reads live values from the inner view rather than the cached fields.
		state.mWidth = getImageWidth();
		state.mHeight = getImageHeight();
		state.mRotation = getImageRotation();
		state.mAlignment = getAlignment();

		return state;
	}
	private void setState(State state) {
		setImageRotation(state.mRotation);
		// setImageDimensions also refreshes mObjectWidth and mObjectHeight, so a restored size is
		// what onBind stores next.
		setImageDimensions(state.mWidth, state.mHeight);
		setAlignment(state.mAlignment);
	}

	@Override
	public void onUndo() {
		if (mUndoStack.empty()) {
			Log.w(LOG_TAG, "Undo Stack is empty");
		} else {
			// The current state goes onto the redo stack first, so a later redo can return to it.
			mRedoStack.push(getState());
			setState(mUndoStack.pop());
			// setState does not relayout, so bounds are recomputed from the rotated inner
			// rectangle here.
			invalidateDimensions(null, getLayoutMargin());
		}
	}

	@Override
	public void onRedo() {
		if (mRedoStack.empty()) {
			Log.w(LOG_TAG, "Redo Stack is empty");
		} else {
			// Mirror of onUndo: the current state is saved for undo before the redo entry is
			// applied.
			mUndoStack.push(getState());
			setState(mRedoStack.pop());
			invalidateDimensions(null, getLayoutMargin());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// A focused inner view gets an accent-tinted nine-patch frame over its selectable
		// rectangle, rotated about that rectangle's center to match the image.
		if (mQImageView != null && mQImageView.isFocused()) {
			final NinePatchDrawable background =
					(NinePatchDrawable) getContext().getDrawable(R.drawable.cab_top_focused_holo_light_tint);
			final Rect imageRect = new Rect();

			getSelectableRectF().round(imageRect);
			background.setBounds(imageRect);
			background.setColorFilter(new PorterDuffColorFilter(
					ThemeUtils.getColor(getContext(), android.R.attr.colorAccent), PorterDuff.Mode.SRC_ATOP));

			canvas.rotate(mQImageView.getRotation(), imageRect.centerX(), imageRect.centerY());
			background.draw(canvas);
		}
	}

	@Override
	public void onLoad(MemoObject memoObject) {
		mMemoObject = memoObject;

		long memoId = memoObject.getMemoId();
		String fileName = memoObject.getFileName();
		int width = memoObject.getWidth();
		int height = memoObject.getHeight();
		int rotation = memoObject.getAngle();
		int alignment = memoObject.getAlignment();

		// Compound assignment truncates to int, e.g. 301 stored at scale 1.5 gives 451.
		width *= mCompatibleScale;
		height *= mCompatibleScale;

		// A non-positive result on either side resets both to -1 so the size is derived from the
		// image.
		if (!(width > 0 && height > 0)) {
			width = -1;
			height = -1;
		}

		mObjectWidth = width;
		mObjectHeight = height;
		// Rotation must be set before the path, because checkImageType picks the long-image view
		// only while mRotation is 0.
		setImageRotation(rotation);
		setImageRelativePath(fileName, memoId);
		// Reapplies the stored size, overriding the size setImageRelativePath derived when the
		// file exists.
		setImageDimensions(width, height);
		setAlignment(alignment);
	}

	void checkImageType(float width, int height, File file) {
		// Long images with no rotation get a long view, in its widget or editor form; otherwise,
		// outside widgets, an existing file that is a valid GIF gets a GIF view; all other cases
		// keep the current view.
		if (BitmapUtils.isLongImage(width, height) &&
				Float.compare(mRotation, 0) == 0) {
			// Detached before replacement so the old and new inner views are not both attached.
			mQImageView.removeOn(this);
			if (mIsWidget) {
				mQImageView = new QWidgetLongImageView(getContext());
				mQImageView.setOnImageLoadedCallback(this);
			} else {
				mQImageView = new QLongImageView(getContext());
				mQImageView.setOnLongClickListener(mListener);
				mQImageView.setBitmapCache(mImageLoader);
			}
			Log.d(LOG_TAG, "onLoad: long image view loaded");
		} else if (!mIsWidget && file != null && file.exists()) {
			if (!MediaUtils.isValidGIF(getContext(), Uri.fromFile(file))) {
				// A file that is not a valid GIF keeps the current inner view unchanged.
				return;
			}
			mQImageView.removeOn(this);
			mQImageView = new QGifImageView(getContext());
			((QGifImageView) mQImageView).setGifPath(file.getAbsolutePath());
			mQImageView.setRotation(mRotation);
			mQImageView.setOnLongClickListener(mListener);
			mQImageView.setOnImageLoadedCallback(this);

			Log.d(LOG_TAG, "onLoad: gif image view loaded");
		}
		// The default simple view (type 0) is already attached
		if (mQImageView.getType() != QInnerImageView.IMAGE_TYPE_SIMPLE) {
			// Only a non-simple view needs attaching here, since initialize already attached the
			// simple one.
			mQImageView.addViewOn(this);
			mQImageView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					invalidate();
				}
			});
		}
	}

	@Override
	public void onBind(SQLiteStatement stmt) {
		// Position comes from the current layout; size is divided by mCompatibleScale to undo
		// onLoad's scaling, e.g. 450 at scale 1.5 stores 300, and rotation is truncated to an int.
		QViewUtils.bindObject(stmt, mMemoObject);
		stmt.bindLong(QView.TYPE_BIND_IDX, getQViewType());

		if (mImageRelativePath == null) {
			stmt.bindNull(QView.FILE_NAME_BIND_IDX);
		} else {
			stmt.bindString(QView.FILE_NAME_BIND_IDX, mImageRelativePath);
		}

		stmt.bindLong(QView.X_BIND_IDX, getLeft());
		stmt.bindLong(QView.Y_BIND_IDX, getTop());
		stmt.bindLong(QView.WIDTH_BIND_IDX, Math.round(mObjectWidth / mCompatibleScale));
		stmt.bindLong(QView.HEIGHT_BIND_IDX, Math.round(mObjectHeight / mCompatibleScale));
		stmt.bindLong(QView.ALIGNMENT_BIND_IDX, mAlignment);
		stmt.bindLong(QView.ANGLE_BIND_IDX, (int) mRotation);
	}

	@Override
	public Path getSelectedPath() {
		return null;
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	@Override
	public void dynamicImageLoading() {
		// After dispose the inner view is null, so pre-draws that still arrive do nothing.
		if (mQImageView == null) {
			return;
		}

		boolean preloadDrawable = mQImageView.isPreloadDrawable();
		boolean visible = false;
		Rect localRect = new Rect();
		// Counted as on screen when the local visible rectangle is non-empty or contains the point
		// at half width and top; it loads only while isPreloadDrawable is true and unloads only
		// while it is false.
		if (getLocalVisibleRect(localRect) ||
				localRect.contains(getWidth() / 2, getTop())) {
			visible = true; // It is on screen
			if (preloadDrawable) {
				load();
			}
		} else { // It is out of screen
			if (!preloadDrawable) {
				unload();
			}
		}

		// Type 2 is the GIF view
		if (mQImageView.getType() == QInnerImageView.IMAGE_TYPE_GIF) {
			((QGifImageView) mQImageView).setIsLocalVisible(visible);
		}
	}

	@Override
	public int getQViewType() {
		return DataConstant.MemoObject.OBJECT_TYPE_IMAGE;
	}

	@Override
	public void loadContentForWidget(MemoEditorSubContent content, int realDeviceMinSize) {
		// Widget mode is flagged before setImageRelativePath, so no pre-draw listener is added,
		// long images get the widget long view, and no GIF view is chosen.
		mIsWidget = true;
		mDataAbsolutePathForWidget = content.getDataAbsolutePath();
		mMemoWidth = realDeviceMinSize;
		if (realDeviceMinSize == 0) {
			mMemoWidth = DeviceInfoUtils.getRealDeviceMinSize(getContext());
		}
		mCompatibleScale = DimenUtils.getCompatibleScale(getContext(), mMemoWidth);
		final int scaledWidth = (int) (content.getWidth() * mCompatibleScale);
		final int scaledHeight = (int) (content.getHeight() * mCompatibleScale);
		// Either side non-positive after scaling sends both as -1, so the size is derived from the
		// image.
		final int width = scaledWidth > 0 && scaledHeight > 0 ? scaledWidth : -1;
		final int height = scaledWidth > 0 && scaledHeight > 0 ? scaledHeight : -1;
		mObjectWidth = width;
		mObjectHeight = height;

		setImageRotation(content.getRotation());
		setImageRelativePath(content.getFileName(), content.getMemoId());
		setAlignment(content.getAlignment());

		// mMemoId was set by setImageRelativePath just above.
		mQImageView.setMemoId(mMemoId);
		// mUri is set after the type check, so that check used the file path while the sizing and
		// load below use the Uri when present.
		mUri = content.getUri();
		// Type 6 is a widget thumbnail
		if (content.getType() == DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL) {
			// In widget mode the inner view is either long or simple, so the cast is reached only
			// for the simple view.
			if (mQImageView.getType() != QInnerImageView.IMAGE_TYPE_LONG) {
				((QSimpleImageView)mQImageView).setRoundType(RoundImageView.CORNER_NONE);
				((QSimpleImageView)mQImageView).setRoundStroke(0.0f);
			}
			// Set before sizing so getLayoutMargin returns 0 for the thumbnail's relayouts.
			mIsWidgetThumbnail = true;
			// The thumbnail uses the unscaled content width, with height from the image's aspect
			// ratio.
			setScaledImageDimensions(content.getWidth(), content.getHeight());
		} else {
			setImageDimensions(width, height);
		}

		// Widgets load here directly rather than waiting for pre-draw visibility checks.
		load();
	}

	@Override
	public void setTouchable(boolean touchable) {
		setOnClickListener(touchable);
	}

	@Override
	public void onComplete(String originalFile) {
		//open temp file
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the given file in an external viewer through the app's FileProvider with read
		// permission, after switching lock mode to TEMP_UNLOCK.
		Uri data = FileProvider.getUriForFile(getContext().getApplicationContext(),
				"com.lge.files.qmemoplus.fileprovider", new File(originalFile));
		intent.setDataAndType(data, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		StatusManager.setLockMode(StatusManager.LockMode.TEMP_UNLOCK);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app handles the intent, so the click handler is re-armed.
			setOnClickListener(true);
			Log.d(LOG_TAG, e.getMessage());
		}
	}

	@Override
	public void onError() {
		Log.d(LOG_TAG, "[onError]");
	}

	protected void dispose() {
		Log.d(LOG_TAG, "[dispose]");
		// The listener is removed only while the observer is still alive; the field is cleared
		// either way.
		if (mPreDrawListener != null) {
			ViewTreeObserver observer = getViewTreeObserver();
			if (observer.isAlive()) {
				observer.removeOnPreDrawListener(mPreDrawListener);
			}
			mPreDrawListener = null;
		}
		if (mQImageView != null) {
			// Final size, rotation and alignment are copied into fields before the inner view is
			// dropped, so onBind still has values afterwards.
			mObjectWidth = getImageWidth();
			mObjectHeight = getImageHeight();
			mRotation = getImageRotation();
			mAlignment = getAlignment();
			mQImageView.setImageDrawable(null);
			mQImageView.dispose();
			mQImageView = null;
		}
	}
}
