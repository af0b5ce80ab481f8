/*
 * Provides a base activity that starts the system camera, captures a photo into a temporary file
 * and, when the capture returns with RESULT_OK, hands that file to MemoCamera to be saved as a
 * memo in the current category. startMemoCamera checks camera support and storage, builds a
 * timestamped .jpg path, keeps its file Uri in mTempCameraUri, and gives the capture intent a
 * FileProvider content Uri for the same file. onActivityResult uses and then clears that Uri. The
 * save/restore pair keeps the Uri when the activity is recreated while the camera is in front.
 */
package com.lge.qmemoplus.ui.main;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;

public abstract class MemoCameraActivity extends FragmentActivity {
	protected CategoryManager mCategoryManager;

	/**
	 * Path of the pending capture. It is non-null only between a launched capture and its result,
	 * and it also stops a second capture from starting.
	 */
	protected Uri mTempCameraUri = null;
	/**
	 * Passed to the storage-full dialog so a subclass can react when the dialog closes. It stays
	 * null unless a subclass sets it.
	 */
	protected DialogInterface.OnDismissListener mOnDisminssListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategoryManager = new CategoryManager(this.getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonUiConstant.REQ_CODE_MEMO_CAMERA) {
			// A cancelled capture or a lost temp Uri saves nothing. The Uri is still cleared
			// below, so the next startMemoCamera call starts a new capture.
			if (mTempCameraUri != null && resultCode == RESULT_OK) {
				getMemoCamera().saveCameraMemo(mTempCameraUri, mCategoryManager.getCurrentCatId());
			}
			mTempCameraUri = null;
		}
	}

	/**
	 * Returns a new helper on each call. Subclasses can override this to supply their own.
	 */
	protected MemoCamera getMemoCamera() {
		return new MemoCamera(this);
	}

    /**
     * Returns true when a capture is launched or one is already pending. Returns false when any
     * check fails or no camera app handles the intent.
     */
    protected boolean startMemoCamera() {

		if (!DeviceInfoUtils.isSupportedCamera(getApplicationContext())) {
			Toast.makeText(this, getString(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!StorageUtils.isAvailableStorage()) {
			Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
			// When storage is missing, the activity also closes itself, unlike on the other
			// failure paths.
			finish();
			return false;
		}

		if (StorageUtils.isStorageFullAndShowDialog(StorageUtils.STORAGE_FULL_SIZE_KB, this, mOnDisminssListener)) {
			return false;
		}

		// A capture is already in flight, for example after a repeated tap, so this reports
		// success without starting another.
		if (mTempCameraUri != null) {
			return true;
		}

		boolean ret;
		String cameraTmpImgPath = FileUtils.getQMemoPlusImageTempDir(this.getApplicationContext());

		// The current time in milliseconds names the file, so captures started at different times
		// get distinct names in the temp directory.
		String cameraTmpImgFilePath = cameraTmpImgPath + File.separator
				+ String.valueOf(System.currentTimeMillis()) + ".jpg";
		File fileUri = new File(cameraTmpImgFilePath);
		mTempCameraUri = Uri.fromFile(fileUri);

		// The camera app receives a content Uri through the FileProvider, with the read and write
		// grants below. The plain file Uri is kept for saving once the result comes back.
		Uri contentUri = FileProvider.getUriForFile(
				getApplicationContext(),
				"com.lge.files.qmemoplus.fileprovider",
				fileUri);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		try {
			startActivityForResult(intent, CommonUiConstant.REQ_CODE_MEMO_CAMERA);
			ret = true;
		} catch ( ActivityNotFoundException e ) {
			Toast.makeText(this, getString(R.string.feature_not_allowed), Toast.LENGTH_SHORT).show();
			// Clears the pending Uri so the guard above does not short-circuit the next attempt.
			mTempCameraUri = null;
			ret = false;
		}

		return ret;
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mTempCameraUri != null) {
			// Only the path is kept. Restore rebuilds a file Uri from it, so the result can still
			// be saved if the activity is recreated while the camera runs.
			outState.putString("TEMP_URI", mTempCameraUri.getPath());
		}
		super.onSaveInstanceState(outState);
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String uir = savedInstanceState.getString("TEMP_URI");
			if (uir != null) {
				mTempCameraUri = Uri.fromFile(new File(uir));
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so every item gets a condensed title built from its
		// current title.
		for (int i = 0; i < menu.size(); i++) {
			setMenuTitleCondensed(menu.getItem(i));
		}

		return super.onPrepareOptionsMenu(menu);
	}

    private void setMenuTitleCondensed(MenuItem menuItem) {
		// Append "button" so accessibility reads the menu item as a button
		menuItem.setTitleCondensed(menuItem.getTitle()+" "+this.getString(R.string.button));
	}

	protected abstract boolean isActionItemVisible();
	protected abstract boolean isSelectedCategory(String category);

}
