/*
 * Adapts EditorToolbar for the coloring editor. It uses ColoringEditorToolBarSettings, adds a
 * coloring guide button inflated from a ViewStub, hides the text, lasso, menu, calligraphy and
 * instant-capture buttons, and reorders the remaining buttons with RelativeLayout rules. The pen
 * tool is selected at startup. Tapping the already-selected eraser opens a
 * ColoringEraserSelectorPopup whose clear-all action closes the popup, switches back to the pen
 * and notifies the toolbar listener.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;

public class ColoringEditorToolbar extends EditorToolbar {

	/**
	 * Stays null until findViews inflates the stub.
	 */
	protected ImageView mColoringGuideImageButton;

	public ColoringEditorToolbar(Context context, Context applicationContext) {
		super(context, applicationContext);
	}

	public ColoringEditorToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColoringEditorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initialize(Context applicationContext) {
		// The settings are created before init(), so everything init triggers, including the pen
		// click in layoutButtons, works with the coloring keys.
		mEditorToolbarSettings = new ColoringEditorToolBarSettings(applicationContext);
		init();
	}

	@Override
	protected void init() {
		super.init();
		layoutButtons();
	}

	@Override
	protected void findViews() {
		super.findViews();
		ViewStub penButtonStub = (ViewStub) this.findViewById(R.id.coloringGuideButton);
		// inflate() swaps the stub for its layout and works only once. layoutButtons refers to the
		// inflated view by R.id.coloringGuideButtonId.
		mColoringGuideImageButton = (ImageView) penButtonStub.inflate();
		mColoringGuideImageButton.setVisibility(View.VISIBLE);
	}

	private void layoutButtons() {
		// A simulated click selects the pen tool before the unused buttons are hidden.
		getPenButton().performClick();
		getTextButton().setVisibility(View.GONE);
		getLassoButton().setVisibility(View.GONE);
		getMenuButton().setVisibility(View.GONE);
		getCalliButton().setVisibility(View.GONE);
		getInstantCaptureButton().setVisibility(View.GONE);
		RelativeLayout.LayoutParams eraserBtnLayout = (RelativeLayout.LayoutParams) getEraserButton().getLayoutParams();
		RelativeLayout.LayoutParams penBtnLayout = (RelativeLayout.LayoutParams) getPenButton().getLayoutParams();
		RelativeLayout.LayoutParams redoBtnLayout = (RelativeLayout.LayoutParams) getRedoButton().getLayoutParams();
		RelativeLayout.LayoutParams coloringBtnLayout = (RelativeLayout.LayoutParams) getColoringGuideButton().getLayoutParams();
		RelativeLayout.LayoutParams favoriteBtnLayout = (RelativeLayout.LayoutParams) getFavoriteButton().getLayoutParams();

		// The eraser's START_OF rule is removed so it can pin to the parent end. The order from
		// the end becomes eraser, pen, favorite, coloring guide, redo.
		eraserBtnLayout.removeRule(RelativeLayout.START_OF);
		eraserBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_END);

		penBtnLayout.addRule(RelativeLayout.START_OF, R.id.eraserButton);
		redoBtnLayout.addRule(RelativeLayout.START_OF, R.id.coloringGuideButtonId);
		coloringBtnLayout.addRule(RelativeLayout.START_OF, R.id.favoritePenButton);
		favoriteBtnLayout.addRule(RelativeLayout.START_OF, R.id.penButton);

		// The edited params are set back on each view so the new rules take effect on the next
		// layout pass.
		getPenButton().setLayoutParams(penBtnLayout);
		getEraserButton().setLayoutParams(eraserBtnLayout);
		getRedoButton().setLayoutParams(redoBtnLayout);
		getColoringGuideButton().setLayoutParams(coloringBtnLayout);
		getFavoriteButton().setLayoutParams(favoriteBtnLayout);
	}

	@Override
	protected void onPenButtonClick(Context applicationContext, View v) {
		super.onPenButtonClick(applicationContext, v);
		// After the base handling, pen type 6 is hidden through the pen tool manager, when a
		// manager exists.
		if (mPentoolManager != null) {
			mPentoolManager.hidePenType(6);
		}
	}

	@Override
	protected boolean isInstantCaptureAvailable() {
		return false;
	}

	public View getColoringGuideButton() {
		return mColoringGuideImageButton;
	}

	@Override
	protected void onEraserButtonClick(Context applicationContext, View v) {
		// A tap on an already-selected eraser opens the selector popup; otherwise the tap only
		// switches the tool to the eraser.
		if (v.isSelected()) {

			// The popup is reused while the field holds it, and the clear-all listener is attached
			// only when it is created. The dismiss listener clears the field, so the next open
			// builds a new popup.
			if (mEraserSelectorPopup == null) {
				mEraserSelectorPopup = new ColoringEraserSelectorPopup(getContext(), mToolBar, mEditorToolbarSettings);
				mEraserSelectorPopup.setOnClearAllBtnClickListener(mClearAllListener);
			}
			mEraserSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (mEraserSelectorPopup != null) {
						mEraserSelectorPopup = null;
					}
				}
			});
			showEraserSelector();
		} else {
			mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
			setButtonSelected(ToolBarConfig.ERASER);
		}
	}

	/**
	 * Closes the popup, reselects the pen through the same handler as the pen button, and then
	 * tells the listener about the pen selection and the clear-all, in that order.
	 */
	protected View.OnClickListener mClearAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mEraserSelectorPopup != null) {
				mEraserSelectorPopup.dismiss();
			}
			onPenButtonClick(getContext(), mPenButton);
			mOnEditorToolbarListener.onPenButtonSelect();
			mOnEditorToolbarListener.onClearAllSelect();
		}
	};

	@Override
	public View getRedoButton() {
		return super.getRedoButton();
	}

	@Override
	public View getUndoButton() {
		return super.getUndoButton();
	}
}
