/*
 * Turns a stored memo into wearable payloads: a list of DataMaps for its text and checkbox
 * objects, and one PNG Asset used as its background picture. Both entry points load the memo
 * through MemoFacade. They return an empty list or null when the memo is missing or locked, so
 * locked content is not exported. The picture comes from the memo's drawing if that yields one,
 * otherwise from the first image, audio or video object that does. Each source is turned into a
 * bitmap and compressed by createAssetFromBitmap.
 */
package com.lge.qmemoplus.reminder.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class DataMapBuilder {
	private static final String LOG_TAG = DataMapBuilder.class.getSimpleName();

	private static final String MAP_KEY_TYPE_TEXT = "type_text";
	private static final String MAP_KEY_TYPE_CHECKED_BOX = "type_checked_box";
	private static final String MAP_KEY_TYPE_UNCHECKED_BOX = "type_unchecked_box";
	private static final String MAP_KEY_OBJECT_ID = "object_id";

	private Context mContext;
	private MemoFacade mMemoFacade;

	public DataMapBuilder(Context context) {
		mContext = context;
		mMemoFacade = new MemoFacade(context);
	}

	/*
	 * Builds the list of DataMaps for the text and checkbox objects of the memo.
	 */
	public ArrayList<DataMap> createMemoDataMap(long memoId) {
		Log.d(LOG_TAG, "createMemoDataMap");

		ArrayList<DataMap> dataMapList = new ArrayList<DataMap>();
		// A missing memo falls through to the empty list, the same result as a locked one.
		Memo memo = mMemoFacade.loadMemo(memoId);
		if (memo != null) {
			if (memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
				return dataMapList;
			}

			for (MemoObject memoObj : mMemoFacade.loadMemoObjects(memoId)) {
				int type = memoObj.getType();

				// Object types other than text and checkbox are skipped.
				switch (type) {
				case DataConstant.MemoObject.OBJECT_TYPE_TEXT: // text
					// Blankness is judged on the raw description but the sent text comes from
					// getDesc, so a raw value of only spaces adds nothing.
					if(!TextUtils.isEmpty(memoObj.getDescRaw())&&!TextUtils.isEmpty(memoObj.getDescRaw().trim())){
						DataMap dataMap = new DataMap();
						dataMap.putString(MAP_KEY_TYPE_TEXT, memoObj.getDesc());
						dataMapList.add(dataMap);
					}
					break;
				case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX: // checkbox
					// Each checkbox map carries the object id plus its text under exactly one of
					// the checked or unchecked keys, so the state is given by which key is
					// present.
					DataMap dataMap = new DataMap();
					dataMap.putLong(MAP_KEY_OBJECT_ID, memoObj.getId());
					if (memoObj.getIsChecked() == DataConstant.MemoObject.CHECKBOX_CHECKED) {
						dataMap.putString(MAP_KEY_TYPE_CHECKED_BOX, memoObj.getDesc());
					} else {
						dataMap.putString(MAP_KEY_TYPE_UNCHECKED_BOX, memoObj.getDesc());
					}
					dataMapList.add(dataMap);
					break;
				}
			}
		}

		return dataMapList;
	}

	public Asset createImageAsset(long memoId) {
		Log.d(LOG_TAG, "createImageAsset");

		Asset asset = null;
		Memo memo = mMemoFacade.loadMemo(memoId);
		if (memo != null) {
			if (memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
				return asset;
			}

			// The memo's drawing takes priority, and a drawing that yields no asset falls back to
			// the objects.
			if(memo.getDrawImage()!=null){
                asset = extractBackgroundAsset(
                        FileUtils.getAbsolutePath(mContext, memoId, "images", memo.getDrawImage(), memo.getIsLocked()), 
                        DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
                if(asset!=null){
                    return asset;
                }
            }
			// Objects are tried in load order, and the first media object that yields an asset
			// wins; images, audio and video rank equally.
			for (MemoObject memoObj : mMemoFacade.loadMemoObjects(memoId)) {
				int type = memoObj.getType();
				if (asset == null) {
					switch (type) {
					case DataConstant.MemoObject.OBJECT_TYPE_IMAGE: // image
					case DataConstant.MemoObject.OBJECT_TYPE_AUDIO: // audio
					case DataConstant.MemoObject.OBJECT_TYPE_VIDEO: // video
						asset = extractBackgroundAsset(
								FileUtils.getObjectFilePath(mContext, memoObj, memo.getIsLocked()), type);
						if (asset != null) {
							return asset;
						}
						break;
					}
				}
			}
		}

		return asset;
	}

	/**
	 * Any type other than image, audio or video gives null.
	 */
	private Asset extractBackgroundAsset(String absolutePath, int type) {
		Log.d(LOG_TAG, "extractBackgroundImage");

		Asset asset = null;
		switch (type) {
		case DataConstant.MemoObject.OBJECT_TYPE_IMAGE: // image
			asset = extractAssetFromImage(absolutePath);
			break;
		case DataConstant.MemoObject.OBJECT_TYPE_AUDIO: // audio
			asset = extractAssetFromAudio(absolutePath);
			break;
		case DataConstant.MemoObject.OBJECT_TYPE_VIDEO: // video
			asset = extractAssetFromVideo(absolutePath);
			break;
		default:
			return null;
		}

		return asset;
	}

	private Asset extractAssetFromImage(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		Bitmap bitmap = null;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// A sample size of 2 decodes at half width and half height, which cuts memory use before
		// thumbnailing.
		bmOptions.inSampleSize = 2;

		bitmap = BitmapFactory.decodeFile(path, bmOptions);

		// Each side is capped at 320. A decoded 1000x600 image gives a 320x320 center-cropped
		// thumbnail, while a 200x150 image stays 200x150.
		int thumbSize = 320;
		int width = (bmOptions.outWidth < thumbSize) ? bmOptions.outWidth
				: thumbSize;
		int height = (bmOptions.outHeight < thumbSize) ? bmOptions.outHeight
				: thumbSize;
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);

		return createAssetFromBitmap(bitmap);
	}

	private Asset extractAssetFromAudio(String path) {
		Bitmap bitmap = null;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Unreadable or unsupported files throw here; the retriever is then released and
			// skipped, which leaves a null asset.
			retriever.setDataSource(path);
		} catch (RuntimeException ex) {
			// If the file contains an unsupported thumbnail we won't get any
			// thumbnail
			MediaUtils.releaseRetriever(retriever);
			retriever = null;
		}

		// Get the embedded thumbnail
		byte[] thumbData = null;
		if (retriever != null) {
			try {
				// Only artwork embedded in the audio file is used, so a file without it gives no
				// asset.
				thumbData = retriever.getEmbeddedPicture();
			} finally {
				MediaUtils.releaseRetriever(retriever);
			}
		}
		if (thumbData != null)
			bitmap = BitmapFactory.decodeByteArray(thumbData, 0,
					thumbData.length);

		return createAssetFromBitmap(bitmap);
	}

	private Asset extractAssetFromVideo(String path) {
		Bitmap bitmap = null;

		// Returns null when no frame can be extracted, and that null passes through as a null
		// asset.
		bitmap = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Images.Thumbnails.MINI_KIND);

		return createAssetFromBitmap(bitmap);
	}

	private Asset createAssetFromBitmap(Bitmap bitmap) {
		Log.d(LOG_TAG, "createAssetFromBitmap");

		if (bitmap == null) {
			return null;
		}

		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect; the bitmap is recycled once
		// its bytes are in the stream because it is not used again.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		bitmap.recycle();

		return Asset.createFromBytes(byteStream.toByteArray());
	}

}
