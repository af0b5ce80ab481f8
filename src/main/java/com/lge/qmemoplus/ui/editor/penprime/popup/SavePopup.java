/*
 * A popup that offers two save targets: a gallery entry shown with the gallery app's own icon and
 * label, and an entry for this app. It also has a checkbox that remembers the choice as the
 * default. Tapping a target first stores the choice if the box is checked (mode 1 for gallery, 0
 * for this app) and broadcasts a settings-changed action. It then calls the matching
 * IPopupOperation method and dismisses. Views are wired in onFinishInflate, and
 * setOnPopupOperation must be called before any target is tapped, because the click handlers use
 * mOperation without a null check.
 */
package com.lge.qmemoplus.ui.editor.penprime.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.database.SavePreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class SavePopup extends BasePopup {

	private LinearLayout mGallerySaveView;
	private LinearLayout mQMemoplusSaveView;
	private LinearLayout mDefaultSaveView;
	private CheckBox mSaveCheckBox;
	/**
	 * Kept here as well as in BasePopup so the click handlers can call the save methods; null
	 * until setOnPopupOperation runs.
	 */
	private IPopupOperation mOperation;

	public SavePopup(Context context) {
		super(context);
	}

	public SavePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SavePopup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SavePopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Views are looked up only after inflation completes, so every field stays null if the
		// popup is built without inflating its layout.
		initLayout();
	}

	private void initLayout() {
		mGallerySaveView = (LinearLayout) findViewById(R.id.save_to_gallery);
		Drawable galleryIcon = RelatedPackages.getGalleryIcon(getContext());
		String galleryLabel = RelatedPackages.getGalleryLabel(getContext());
		((ImageView) mGallerySaveView.findViewById(R.id.gallery_image_view)).setImageDrawable(galleryIcon);
		((TextView) mGallerySaveView.findViewById(R.id.gallery_text)).setText(galleryLabel);
		mGallerySaveView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mode 1 marks the gallery as the default, but it is stored only when the checkbox
				// is checked.
				saveDefaultSavePref(1);
				mOperation.saveToGallery();
				dismiss();
			}
		});

		mQMemoplusSaveView = (LinearLayout) findViewById(R.id.save_to_qmemoplus);
		Drawable appIcon = DeviceInfoUtils.getAppIcon(getContext(), getContext().getPackageName());
		// When the app icon lookup returns null, the layout's own image is kept.
		if (appIcon != null) {
			((ImageView) mQMemoplusSaveView.findViewById(R.id.qmemo_image_view)).setImageDrawable(appIcon);
		}
		mQMemoplusSaveView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveDefaultSavePref(0);
				mOperation.saveToQMemoplus();
				dismiss();
			}
		});

		mDefaultSaveView = (LinearLayout) findViewById(R.id.default_save_layout);
		// A tap anywhere in the default row toggles the checkbox, so the whole row works as its
		// hit target.
		mDefaultSaveView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mSaveCheckBox is assigned further down, but this listener only runs on a later
				// click, by which time initLayout has finished and the field is set.
				mSaveCheckBox.setChecked(!mSaveCheckBox.isChecked());
			}
		});

		mSaveCheckBox = (CheckBox) findViewById(R.id.default_checkbox);

		// When isVZWmodels() is true, the box starts checked, so the chosen target is remembered
		// unless the user clears it.
		if (SystemPropertyInfoUtils.isVZWmodels()) {
			mSaveCheckBox.setChecked(true);
		}
	}

	@Override
	public void setOnPopupOperation(IPopupOperation op) {
		super.setOnPopupOperation(op);
		mOperation = op;
	}

	/**
	 * Writes mode under "pop_memo_save" and sends "action_setting_changed" only when the checkbox
	 * is checked; with it unchecked, nothing is stored or broadcast and the saved default is left
	 * as it was.
	 */
	private void saveDefaultSavePref(int mode) {
		if (mSaveCheckBox.isChecked()) {
			SavePreferenceManager prefm = new SavePreferenceManager(getContext());
			prefm.setSaveMode("pop_memo_save", mode);
			Intent intent = new Intent("action_setting_changed");
			getContext().sendBroadcast(intent);
		}
	}
}
