/*
 * Shows a one-time dialog that explains the trash, with a do-not-show-again checkbox, and lets the
 * caller open the trash category from it. show() skips the dialog while the editor help guide is
 * enabled or after the user has opted out, and it creates the trash category first if none exists.
 * Both buttons store the checkbox state, so the guide keeps coming back only while the box is left
 * unchecked. The static helpers read and write the trash flags in their own preference file, so
 * other code can use them without an instance.
 */
package com.lge.qmemoplus.ui.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.ui.editor.HelpGuidePopup;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class TrashGuidePopup {
	private static final String TAG = TrashGuidePopup.class.getSimpleName();

	protected Context mContext;
	protected AlertDialog mInitialGuide;
	protected PreferenceManager mPreferenceManager;
	/**
	 * Mirrors the checkbox. It starts true, so pressing either button without touching the box
	 * stops future guides.
	 */
	private boolean mIsDoNotShowGuide = true;
	private OnTrashGuidePopupListener mOnTrashGuidePopup;

	public static final String PREFERENCE_TRASH_GUIDE = "TRASH_GUIDE";
	public static final String SHAREDPREF_TRASH_KEY_INIT_GUIDE = "INIT_TRASH_GUIDE_CHECK_BOX";
	public static final String SHAREDPREF_AUTODELETE_ENABLE = "TRASH_ENABLE";


	/**
	 * Called after the View button has dismissed the dialog.
	 */
	public interface OnTrashGuidePopupListener {
		void showTrashCategory();
	}

	public void setOnTrashGuidePopupListener(OnTrashGuidePopupListener listener) {
		mOnTrashGuidePopup = listener;
	}

	public TrashGuidePopup(Context context) {
		mContext = context;
		// The field is still null at this point, so the constructor always builds the trash guide
		// preferences.
		if (mPreferenceManager == null) {
			mPreferenceManager = getTrashGuidePref(context);
		}

		// AT&T models start with "do not show again" unchecked
		if(SystemPropertyInfoUtils.isATTmodels()) {
			mIsDoNotShowGuide = false;
		}
	}

    /**
     * Passes the application context rather than the given context, and builds a new manager on
     * each call.
     */
    public synchronized static PreferenceManager getTrashGuidePref(Context context) {
		return new PreferenceManager(context.getApplicationContext(), PREFERENCE_TRASH_GUIDE);
	}

	/**
	 * Reads false when the flag has never been written. setEnableTrash only ever writes true.
	 */
	public synchronized static boolean isEnabledTrash(PreferenceManager pref) {
		return pref.getData(SHAREDPREF_AUTODELETE_ENABLE, false);
	}

	public synchronized static void setEnableTrash(PreferenceManager pref) {
		pref.commitData(SHAREDPREF_AUTODELETE_ENABLE, true);
	}

	/**
	 * Returns true only when the dialog is actually shown.
	 */
	public boolean show() {
		// Don't show while the editor help guide is enabled
		if (HelpGuidePopup.isEnabledEditorHelpGuide(HelpGuidePopup.getHelpGuidePref(mContext))) {
			Log.d(TAG,  "[show] Editor help guide enable");
			return false;
		}

		if (!isEnabledTrashGuide(mPreferenceManager)) {
			Log.d(TAG,  "[show] Trash help guide is disable");
			return false;
		}

		// A result of -1 means no default trash category exists yet, so one is created before the
		// guide points the user to it.
		long defaultTrashId = CategoryUtils.getDefaultCategoryId(mContext, "Trash");
		if (defaultTrashId == -1) {
			CategoryUtils.createTrashCategory(mContext);
		}

		createGuidePopup();
		return true;
	}

	/**
	 * The stored key means the user opted out, so the guide stays enabled until a button press
	 * writes true. An unset key counts as enabled.
	 */
	public boolean isEnabledTrashGuide(PreferenceManager pref) {
		return !(pref.getData(SHAREDPREF_TRASH_KEY_INIT_GUIDE, false));
	}

	private void createGuidePopup() {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Layouts from the platform resource package
		View contentView = inflater.inflate(33751061, null);
		LinearLayout content = (LinearLayout) contentView.findViewById(android.R.id.content);
		// The body and checkbox rows are inflated against the content container without attaching,
		// then added in this order.
		View bodyLayout = inflater.inflate(33751045, content, false);
		View checkbox = inflater.inflate(33751052, content, false);
		content.addView(bodyLayout);
		content.addView(checkbox);

		String guideMessage = mContext.getString(R.string.trash_memo_guide)
		+"\n"+ mContext.getString(R.string.view_the_trash_now);
		TextView guide = (TextView) bodyLayout.findViewById(android.R.id.text1);
		guide.setText(guideMessage);

		CheckBox doNotShowCheckBox = (CheckBox) checkbox.findViewById(android.R.id.checkbox);
		doNotShowCheckBox.setText(R.string.do_not_show_this_again);
		// The box starts from mIsDoNotShowGuide, and the listener keeps the field in step with
		// later toggles.
		doNotShowCheckBox.setChecked(mIsDoNotShowGuide);
		doNotShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsDoNotShowGuide = isChecked;
			}
		});

		alertDialogBuilder.setView(contentView);
		alertDialogBuilder.setTitle(R.string.move_to_trash);
		alertDialogBuilder.setNegativeButton( R.string.later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					// Saves the current choice. Closing the dialog with back or an outside touch
					// skips both buttons and saves nothing.
					writeDoNotShowHistory(mPreferenceManager, mIsDoNotShowGuide);
					dialog.dismiss();
					}
				});

		alertDialogBuilder.setPositiveButton(R.string.view,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					writeDoNotShowHistory(mPreferenceManager, mIsDoNotShowGuide);
					dialog.dismiss();

					if (mOnTrashGuidePopup != null) {
						mOnTrashGuidePopup.showTrashCategory();
					}
					}
				});

		doNotShowCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mInitialGuide = alertDialogBuilder.create();

		mInitialGuide.show();
	}

	/**
	 * Writing true stops future guides, and writing false keeps them showing.
	 */
	public static synchronized void writeDoNotShowHistory(PreferenceManager pref, boolean checked) {
		pref.commitData(SHAREDPREF_TRASH_KEY_INIT_GUIDE, checked);
	}

	/**
	 * Does nothing when no dialog is held, and clears the reference so a second call also does
	 * nothing.
	 */
	public void dismiss() {
		if(mInitialGuide != null) {
		mInitialGuide.dismiss();
		mInitialGuide = null;
		}
	}
}
