/*
 * Creates, updates, deletes and loads drawing-art memos of the scratch and coloring kinds, handing
 * every database call to a MemoFacade it owns. Creation saves the memo row first and stores the
 * returned id on the DrawingArt. It then saves the background and thumbnail objects and the
 * drawing path, plus an outline object for coloring only. Loading reverses this: it reads the
 * memo, sorts its objects by type into background, outline and thumbnail, takes the first path as
 * the drawing, and builds a Scratch or a Coloring according to the memo type. The sample builders
 * call createDrawingArt before the file helpers, because those helpers place files in directories
 * derived from the memo id. They finish with updateDrawingArt so the objects the helpers changed
 * are written back.
 */
package com.lge.qmemoplus.database;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.entity.Coloring;
import com.lge.qmemoplus.database.entity.DrawingArt;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.database.entity.Scratch;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DrawingArtFacade {
	private static final String TAG = DrawingArtFacade.class.getSimpleName();

	private Context mContext;
	/**
	 * Created in the constructor. All reads and writes in this class go through this instance.
	 */
	private MemoFacade mMemoFacade;

	public DrawingArtFacade(Context context) {
		mContext = context;
		mMemoFacade = new MemoFacade(context);
	}

	/**
	 * Returns -1 and saves nothing when there is no memo; otherwise returns the new memo id.
	 */
	public long createDrawingArt(DrawingArt drawingArt) {
		if (drawingArt.getMemo() == null) {
			return -1;
		}
		
		// The memo must be saved first. Its id is set on the DrawingArt, and the file helpers
		// below read it back to choose directories.
		long memoId = mMemoFacade.saveMemo(drawingArt.getMemo());
		drawingArt.setId(memoId);
		
		long id = mMemoFacade.saveMemoObject(drawingArt.getBackgroundImageObject());
		drawingArt.getBackgroundImageObject().setId(id);
		
		id = mMemoFacade.saveMemoObject(drawingArt.getThumbnailImageObject());
		drawingArt.getThumbnailImageObject().setId(id);
		
		id = mMemoFacade.saveMemoPath(drawingArt.getDrawingImageObject());
		drawingArt.getDrawingImageObject().setId(id);
		
		// Only coloring memos carry an outline object, so for other types the outline getter is
		// never touched here.
		if (drawingArt.getMemo().getType() == DataConstant.Memo.TYPE_COLORING) {
			id = mMemoFacade.saveMemoObject(drawingArt.getOutlineImageObject());
			drawingArt.getOutlineImageObject().setId(id);
		}
		return memoId;
	}

	/**
	 * Objects and paths are updated before the memo row. The memo is then stamped with the current
	 * time, marked as needing sync, and marked non-empty. The returned value reflects only the
	 * memo update, not the object or path updates.
	 */
	public boolean updateDrawingArt(DrawingArt drawingArt) {
		boolean result = false;
		List<MemoObject> memoObjects = new ArrayList<MemoObject>();
		memoObjects.add(drawingArt.getBackgroundImageObject());
		memoObjects.add(drawingArt.getThumbnailImageObject());
		if (drawingArt.getMemo().getType() == DataConstant.Memo.TYPE_COLORING) {
			memoObjects.add(drawingArt.getOutlineImageObject());
		}
		mMemoFacade.updateMemoObjects(memoObjects);
		
		List<MemoPath> memoPaths = new ArrayList<MemoPath>();
		memoPaths.add(drawingArt.getDrawingImageObject());
		mMemoFacade.updateMemoPaths(memoPaths);
		
		drawingArt.getMemo().setModifiedTime(System.currentTimeMillis());
            drawingArt.getMemo().setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
            drawingArt.getMemo().setIsEmpty(0);
		result = mMemoFacade.updateMemo(drawingArt.getMemo());
		
		return result;
	}

	/**
	 * Deletion is handed to MemoDeleteManager with the application context. Whether the delete is
	 * logical is decided by SyncManager at call time.
	 */
	public void deleteDrawingArt(DrawingArt drawingArt) {
	    MemoDeleteManager deleteManager = new MemoDeleteManager(mContext.getApplicationContext(), false);
		boolean is_logical_delete = SyncManager.isLogicalDelete();
		deleteManager.deleteMemo(drawingArt.getId(), is_logical_delete);
	}

	/**
	 * Returns null when no memo row exists. Throws UnsupportedOperationException for a memo that
	 * is neither scratch nor coloring.
	 */
	public DrawingArt loadDrawingArt(long memoId) {
		Memo memo = mMemoFacade.loadMemo(memoId);
		if (memo == null) {
			return null;
		}
		
		List<MemoObject> memoObjects = mMemoFacade.loadMemoObjects(memoId);
		MemoObject backgroundMemoObject = null;
		MemoObject outlineMemoObject = null;
		MemoObject thumbnailMemoObject = null;
		for (MemoObject memoObject : memoObjects) {
		    // An OBJECT_TYPE_IMAGE row is the outline for a coloring memo; for any other memo type
		    // it falls through and becomes the background. If several rows share a type, the last
		    // one read wins.
		    switch (memoObject.getType()) {
		    case DataConstant.MemoObject.OBJECT_TYPE_IMAGE:
                if (memo.getType() == DataConstant.Memo.TYPE_COLORING) {
                    outlineMemoObject = memoObject;
                    break;
                }
                // otherwise the image is the background
            case DataConstant.MemoObject.OBJECT_TYPE_COLORING_BACKGROUND_IMAGE:
                backgroundMemoObject = memoObject;
		        break;
		    case DataConstant.MemoObject.OBJECT_TYPE_THUMBNAIL:
		        thumbnailMemoObject = memoObject;
		        break;
	        default:
	            break;
		    }
		}
		
		MemoPath drawingMemoPath = null;
		List<MemoPath> memoPaths = mMemoFacade.loadMemoPaths(memoId);
		// Only the first stored path is used. With no paths, the drawing stays null.
		if (memoPaths.size() > 0) {
			drawingMemoPath = memoPaths.get(0);
		}
		
		if (memo.getType() == DataConstant.Memo.TYPE_SCRATCH) {
			return new Scratch(memo, backgroundMemoObject,
			        thumbnailMemoObject, drawingMemoPath);
		} else if (memo.getType() == DataConstant.Memo.TYPE_COLORING) {
			return new Coloring(memo, backgroundMemoObject, outlineMemoObject,
			        thumbnailMemoObject, drawingMemoPath);
		} else {
			// Wrong type
			throw new UnsupportedOperationException("DrawingArtFacade only supported DrawingArt type");
		}
	}
	
	/**
	 * The order matters. createDrawingArt supplies the id, the helpers copy files into id-based
	 * directories and set names and sizes, and updateDrawingArt persists them. Passing true makes
	 * the coloring background also serve as the outline.
	 */
	public void createColoringSample() {
		Coloring coloring = new Coloring(
				CategoryUtils.getDefaultCategoryId(mContext, "Coloring book"));
		createDrawingArt(coloring);
		createDrawingArtBackground(coloring, R.raw.coloring_01, true);
		createDrawingArtDrawing(coloring, R.raw.coloring_sample);
		createDrawingArtThumbnail(coloring, R.raw.coloring_sample_thumbnail);
		updateDrawingArt(coloring);
	}
	
	public void createScratchSample() {
		Scratch scratch = new Scratch(
				CategoryUtils.getDefaultCategoryId(mContext, "Scratch art"));
		createDrawingArt(scratch);
		createDrawingArtBackground(scratch, R.raw.scratch_bg_05, false);
		createDrawingArtDrawing(scratch, R.raw.scratch_sample);
		createDrawingArtThumbnail(scratch, R.raw.scratch_sample_thumbnail);
		updateDrawingArt(scratch);
	}
	
	/**
	 * inJustDecodeBounds reads width, height and MIME type without loading the pixels. The
	 * extension becomes .jpg only when the MIME type contains "jpeg". Otherwise, including a null
	 * MIME type, it is .png; for example, image/jpeg gives .jpg and image/png gives .png.
	 */
	private void createDrawingArtBackground(DrawingArt drawingArt, int resId, boolean copyToOutlineImage) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), resId, options);
		int width = options.outWidth;
		int height = options.outHeight;
		String mimeType = options.outMimeType;
		
		String extension = ".png";
		if (mimeType != null && mimeType.contains("jpeg")) {
			extension = ".jpg";
		}
		
		String objectsPath = FileUtils.getCurrentObjectsPath(mContext, 
				drawingArt.getId(), drawingArt.getMemo().getIsLocked(), "images");
		FileUtils.makeDir(new File(objectsPath));
		String filename = FileUtils.createRandomUUIDFileNameWithExtention(extension);
		FileUtils.copyResourceToFile(mContext, 
				new File(FileUtils.makeFilePath(objectsPath, filename)), resId);
		
		drawingArt.setBackgroundImageFile(filename);
		drawingArt.getBackgroundImageObject().setWidth(width);
		drawingArt.getBackgroundImageObject().setHeight(height);
		// When this flag is set, the background and the outline share one file name and the same
		// dimensions.
		if (copyToOutlineImage) {
			drawingArt.setOutlineImageFile(filename);
			drawingArt.getOutlineImageObject().setWidth(width);
			drawingArt.getOutlineImageObject().setHeight(height);
		}
	}
	
	private void createDrawingArtDrawing(DrawingArt drawingArt, int resId) {
		String drawingsPath = FileUtils.getCurrentDrawingsPath(mContext,
				drawingArt.getId(), drawingArt.getMemo().getIsLocked());
		FileUtils.makeDir(new File(drawingsPath));
		// An existing drawing file name is reused, so the file is overwritten in place. Otherwise
		// a random UUID plus ".png" is used.
		String drawingFileName = TextUtils.isEmpty(drawingArt.getDrawingFileName()) ?
				UUID.randomUUID().toString() + ".png" : drawingArt.getDrawingFileName();
		FileUtils.copyResourceToFile(mContext, 
				new File(drawingsPath + File.separator + drawingFileName), resId);
		drawingArt.setDrawingFile(drawingFileName);
	}
	
	private void createDrawingArtThumbnail(DrawingArt drawingArt, int resId) {
		String objectsPath = FileUtils.getCurrentObjectsPath(mContext, 
				drawingArt.getId(), drawingArt.getMemo().getIsLocked(), "images");
		FileUtils.makeDir(new File(objectsPath));
		// A fresh random name is always used. Any previously named thumbnail file is deleted
		// first, so it is not left behind.
		String filename = UUID.randomUUID().toString() + ".png";
		
		if (!TextUtils.isEmpty(drawingArt.getThumbnailFileName())) {
			FileUtils.deleteFileAvoidEBUSY(new File(objectsPath + File.separator +
					drawingArt.getThumbnailFileName()));
		}
		FileUtils.copyResourceToFile(mContext, 
				new File(objectsPath + File.separator + filename), resId);
		
		drawingArt.setThumbnail(filename);
	}

	
}
