/*
 * Builds a dialog for naming a category and picking its icon from one inflated view that holds a
 * name field and a CategoryIconSelectView. The field and the chosen icon index are exposed to the
 * caller. showCategoryListDialog highlights the preset icon, shows the dialog with the keyboard
 * up, then wires D-pad focus between the field, the icons and the buttons. Save stays disabled
 * while the name is blank. One listener receives both the Save and Cancel clicks, told apart by
 * the button argument.
 */
package com.lge.qmemoplus.ui.category;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;

public class CategoryListDialog {

	private View mView;
	private EditText mNameEditor;
	private Context mContext;
	private CategoryIconSelectView mCategoryIconSelect;

	public CategoryListDialog(Context context) {
		mContext = context;
		LayoutInflater vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = vi.inflate(R.layout.category_add_diag_view, null);
		mNameEditor = (EditText) mView.findViewById(R.id.category_name_editor);
		mCategoryIconSelect = (CategoryIconSelectView) mView
				.findViewById(R.id.icon_select_view);
	}

	public EditText getNameEditor() {
		return mNameEditor;
	}

	public int getSelectedIcon() {
		return mCategoryIconSelect.getSelectedIcon();
	}

	public void setSelectedIcon(int selectedIcon) {
		mCategoryIconSelect.setSelectedIcon(selectedIcon);
		return;
	}

	public void changeSelectedIcon() {
		mCategoryIconSelect.changeSelectedIcon();
		return;
	}

	public void setCategoryIconVisibility(int visibility) {
		mCategoryIconSelect.setVisibility(visibility);
	}

	public AlertDialog showCategoryListDialog(int title,
			DialogInterface.OnClickListener listener) {
		// Same as the three-argument form, with no cancel listener.
		return showCategoryListDialog(title, listener, null);
	}

	public AlertDialog showCategoryListDialog(int title,
			DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setTitle(title);
		dialogBuilder.setView(mView);
		dialogBuilder.setNegativeButton(R.string.cancel, listener);
		dialogBuilder.setPositiveButton(R.string.save, listener);
		dialogBuilder.setOnCancelListener(cancelListener);
		// Highlights whatever index setSelectedIcon stored, or 0 if none was set.
		changeSelectedIcon();
		AlertDialog alertDiag = dialogBuilder.create();
		mNameEditor.requestFocus();
		// ALWAYS_VISIBLE raises the keyboard when the dialog opens, and ADJUST_PAN pans the window
		// instead of resizing it.
		alertDiag.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		alertDiag.show();
		// Runs after show because AlertDialog creates its buttons only then; getButton would
		// return null earlier.
		setFocusMoveAndTextChangeListener(alertDiag, mView);
		return alertDiag;
	}

	private void setFocusMoveAndTextChangeListener(AlertDialog dialog,
			View view) {
		if (mNameEditor == null || mCategoryIconSelect == null) {
			return;
		}
		final Button positiveButton = dialog
				.getButton(DialogInterface.BUTTON_POSITIVE);
		final Button negativeButton = dialog
				.getButton(DialogInterface.BUTTON_NEGATIVE);
		// With the icons visible, D-pad down from the name and up from either button lead to the
		// currently selected icon; otherwise they link the name directly to Save.
		if (mCategoryIconSelect.isShown()) {
			mNameEditor.setNextFocusDownId(CategoryConstant.ICON_SELECT_VIEW_ID_SET[mCategoryIconSelect.getSelectedIcon()]);
			positiveButton.setNextFocusUpId(CategoryConstant.ICON_SELECT_VIEW_ID_SET[mCategoryIconSelect.getSelectedIcon()]);
			negativeButton.setNextFocusUpId(CategoryConstant.ICON_SELECT_VIEW_ID_SET[mCategoryIconSelect.getSelectedIcon()]);
		} else {
			mNameEditor.setNextFocusDownId(positiveButton.getId());
			positiveButton.setNextFocusUpId(R.id.category_name_editor);
			negativeButton.setNextFocusUpId(R.id.category_name_editor);
		}
		// The children of the third child of the selector's first row each send down-focus to
		// Save; the casts expect LinearLayouts at both levels.
		final LinearLayout row = (LinearLayout) mCategoryIconSelect.getChildAt(0);
		if (row != null && row.getChildCount() > 0) {
			final LinearLayout column = (LinearLayout) row.getChildAt(2);
			if (column != null && column.getChildCount() > 0) {
				for (int i = 0; i < column.getChildCount(); i++) {
					column.getChildAt(i).setNextFocusDownId(positiveButton.getId());
				}
			}
		}
		// The initial check uses the raw length, while edits are trimmed, so typing only spaces
		// keeps Save disabled.
		if (mNameEditor.getText().length() == 0) {
			positiveButton.setEnabled(false);
		}
		mNameEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().length() == 0) {
					positiveButton.setEnabled(false);
				} else {
					positiveButton.setEnabled(true);
				}
			}
		});
	}
}
