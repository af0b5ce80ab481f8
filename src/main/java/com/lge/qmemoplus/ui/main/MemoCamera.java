/*
 * Turns a cropped camera image into a memo and opens it in the editor. saveCameraMemo inserts a
 * memo row first to get an id and a storage directory. An AsyncTask then writes the image into
 * that directory, deletes the crop source and saves three memo objects: empty text, image, empty
 * text. Back on the main thread, onPostExecute updates and broadcasts the memo, or deletes it
 * again if no image file resulted. A progress dialog spans the background work, and its show and
 * dismiss methods are synchronized on this instance.
 */
package com.lge.qmemoplus.ui.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class MemoCamera {
	private Activity mActivity;
	/**
	 * The progress dialog currently shown, or null; only the two synchronized methods read or
	 * write it.
	 */
	private ProgressDialog mProgDiag;

	public MemoCamera(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Long.MIN_VALUE as categoryId means no category was given; a null Uri shows a toast and
	 * creates nothing.
	 */
	public void saveCameraMemo(Uri cropImage, long categoryId) {

		if (cropImage == null) {
			Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.cannot_insert_file), Toast.LENGTH_SHORT).show();
			return;
		}

		// insert new memo
		final Memo memo = MemoConstruct.getDefaultMemo(mActivity);
		final MemoFacade memoFacade = new MemoFacade(mActivity);

		setCategoryInfo(memo, categoryId);

		memo.setColor(MemoColorManager.instance(mActivity).getMemoDefaultColor());
		memo.setDesc(""); // setting memo's description
		memo.setPreviewImage("");
		memo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(mActivity));
		// The insert runs on the calling thread, and its id is needed before the task because the
		// directory and the attachment name are keyed by it; the uid and id are set on the
		// in-memory memo afterwards.
		final long memoId = memoFacade.saveMemo(memo);
		memo.setUid(UUID.randomUUID().toString());
		memo.setId(memoId);

		FileUtils.makeQMemoPlusDir(mActivity, memoId, memo.getIsLocked());

		new AsyncTask<Void, Void, File>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showAttachingDialog();
			}

			@Override
			protected File doInBackground(Void... params) {
				// The extension comes from a JPEG validity check, with PNG otherwise, and is
				// appended to the generated base name.
				String fileType = MediaUtils.isValidJPG(mActivity, cropImage)
						? ".jpg" : ".png";
				String orgPath = FileUtils.getNewAttachAbsoluteName(mActivity,
						memoId, "images", fileType, memo.getIsLocked());
				File imageFile = new File(orgPath + fileType);
				Bitmap bm = BitmapUtils.saveRRImageToFile(mActivity,
						imageFile, cropImage);

				// delete cropImage
				if ("file".equals(cropImage.getScheme())) {
					FileUtils.deleteFileAvoidEBUSY(new File(cropImage.getPath()));
				} else if ("content".equals(cropImage.getScheme())) {
					mActivity.getContentResolver().delete(cropImage, null, null);
				}
				// A null bitmap ends the task before any memo object is saved, and onPostExecute
				// then deletes the memo.
				if (bm == null) {
					return null;
				}
				// empty text, image, empty text
				ArrayList<MemoObject> memoObjects = new ArrayList<MemoObject>();
				memoObjects.add(MemoFacade.getEmptyTextObject(memoId, 0));

				// The relative path serves both as the image object's file name and as the memo's
				// preview image.
				String filePath = FileUtils.getRelativePath(mActivity, imageFile.getAbsolutePath());
				MemoObject imageObject = new MemoObject();
				imageObject.setMemoId(memoId);
				imageObject.setOrder(1);
				imageObject.setType(DataConstant.MemoObject.OBJECT_TYPE_IMAGE);
				imageObject.setFileName(filePath);
				// Keeps the aspect ratio at full layout width; for example, an 800x600 bitmap
				// gives a delta of 0.75, and a minimum size of 1080 with padding 40 gives a width
				// of 1000 and a height of 750.
				float delta = (float) bm.getHeight()
						/ (float) bm.getWidth();
				int realLayoutWidth = DeviceInfoUtils.getRealDeviceMinSize(mActivity)
						- DimenUtils.getQViewLayoutPadding(mActivity) * 2;
				imageObject.setWidth(realLayoutWidth);
				imageObject.setHeight((int) (realLayoutWidth * delta));
				imageObject.setAlignment(Gravity.CENTER);
				imageObject.setAngle(0);
				memoObjects.add(imageObject);
				memoObjects.add(MemoFacade.getEmptyTextObject(memoId, 2));

				memoFacade.saveMemoObjects(memoObjects);

				// These fields change on the shared memo from the background thread and are
				// written only by updateMemo in onPostExecute.
				memo.setDesc("");
				memo.setPreviewImage(filePath);

				return imageFile;
			}

			@Override
			protected void onPostExecute(File newFile) {
				dismissAttachingDialog();
				// The file is checked as well, so a file that does not exist counts as a failure
				// even when a result came back.
				if (newFile == null || !newFile.exists()) {
					MemoDeleteManager mmng = new MemoDeleteManager(
							mActivity.getApplicationContext(), false);
					// Deletes the memo that was inserted before the task started.
					mmng.deleteMemo(memo.getId(), false);
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
							R.string.cannot_insert_file), Toast.LENGTH_SHORT).show();
					return;
				}
				// Persists the preview path set in the background, then broadcasts the memo before
				// the editor opens.
				memoFacade.updateMemo(memo);
				MemoChangeBroadcast.sendNewMemo(mActivity, memo);
				CommonUtils.addMLTLog(
						mActivity.getApplicationContext(),
						"Qmemo_Camera");

				// open the editor for the new memo
				mActivity.startActivityForResult(getIntent(memoId),
						CommonUiConstant.REQ_CODE_MEMO_CAMERA_OPEN_EDITOR);
			}

		}.execute();
	}

	/**
	 * Without a caller category, the account's original memo camera category is looked up, and
	 * when the lookup returns -1L that category is created with its default icon.
	 */
	private void setCategoryInfo(Memo memo, long category) {
		long categoryId;
		if (category != Long.MIN_VALUE) {
			categoryId = category;
		} else {
			CategoryFacade categoryFacade = new CategoryFacade(mActivity);
			categoryId = categoryFacade.getOriginalCategoryId(
					AccountManager.getAccount(),
					"Memo camera");
			if (categoryId == -1L) {
				int iconId = CategoryUtils.instance().getDefaultCategoryInfo(mActivity, "Memo camera").getIconId();
				categoryId = categoryFacade.addDefaultCategory("Memo camera", AccountManager.getAccount(), iconId);
			}
		}
		memo.setCategoryId(categoryId);
	}

	/**
	 * Overridable; it uses the same OPEN_EDITOR action and memo_id extra as MainUtils.
	 */
	protected Intent getIntent(long memoId) {
		Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
		intent.putExtra("memo_id", memoId);
		return intent;
	}

	private synchronized void showAttachingDialog() {
		// Dismisses any earlier dialog first, so mProgDiag never holds more than one; a model
		// check chooses between the message that includes the app name and the plain one.
		dismissAttachingDialog();

		mProgDiag = ProgressDialog.show(mActivity, null,
				SystemPropertyInfoUtils.isSoftBankModel() ? mActivity.getString(R.string.attaching_for, mActivity.getString(R.string.app_name)) : mActivity.getString(R.string.attaching));
	}

	private synchronized void dismissAttachingDialog() {
		if (mProgDiag != null) {
			mProgDiag.dismiss();
			mProgDiag = null;
		}
	}
}
