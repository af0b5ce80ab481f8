/*
 * Popup that hosts the eraser selector, whose clear-all button logs an event and asks the popup
 * operation to clear everything. setPenManager must run before initLayout, since the selector
 * layout is built from the toolbar settings it stores. setOnPopupOperation must run before the
 * clear-all button is pressed, or the click throws.
 */
package com.lge.qmemoplus.ui.editor.penprime.popup;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.PenprimeEraserSelectorLayout;
import com.lge.qmemoplus.utils.CommonUtils;

public class EraserToolPopup extends BasePopup {

	private PenprimeEraserSelectorLayout mSelectorLayout;
	
	private EditorToolBarSettings mEditorToolbarSettings; 
	
	/**
	 * Own copy of the operation, kept alongside the base class's private one so the clear-all
	 * handler can reach clearAll.
	 */
	private IPopupOperation mOperation;

	public EraserToolPopup(Context context) {
		super(context);
	}

	public EraserToolPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EraserToolPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initLayout() {
		// Clears the root view background so only the selector's own drawing shows.
		getRootView().setBackgroundColor(Color.TRANSPARENT);

		mSelectorLayout = new PenprimeEraserSelectorLayout(getContext(), mEditorToolbarSettings);
		addView(mSelectorLayout);

		mSelectorLayout.setOnClearAllBtnClickListener(view -> {
			// Throws rather than ignoring a clear-all press made before an operation was set.
			if (mOperation == null) {
				throw new NullPointerException("Did you set PopupOperation?");
			} else {
				CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_PenMemoAction", "clearall");
				mOperation.clearAll(EraserToolPopup.this);
			}
		});
	}

	@Override
	public void setOnPopupOperation(IPopupOperation operation) {
		super.setOnPopupOperation(operation);

		mOperation = operation;
	}

	public void setPenManager(PenManager penManager, EditorToolBarSettings toolBarSettings) {
		mEditorToolbarSettings = toolBarSettings;
		// The pen manager is handed to the settings object rather than kept here; a null settings
		// argument throws.
		mEditorToolbarSettings.setPenManager(penManager);
	}
}
