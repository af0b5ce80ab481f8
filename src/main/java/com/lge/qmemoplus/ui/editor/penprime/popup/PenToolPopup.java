/*
 * Popup that builds a pen selector once inflated and relays its pen-type and color changes to a
 * PenStatusChangeListener. setPenManager relies on onFinishInflate having already created the
 * selector, and must run before the user picks a pen, since pen changes read the color from the
 * settings it stores.
 */
package com.lge.qmemoplus.ui.editor.penprime.popup;

import android.content.Context;
import android.util.AttributeSet;

import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.PenprimePenSelectorLayout;

public class PenToolPopup extends BasePopup {

	private PenprimePenSelectorLayout mSelectorLayout;

	private EditorToolBarSettings mEditorToolbarSettings;
	private PenManager mPenManager;

	private PenStatusChangeListener mPenStatusListener;

	public PenToolPopup(Context context) {
		super(context);
	}

	public PenToolPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PenToolPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Building the selector here means it exists only for instances inflated from XML.
		initLayout();
	}

	private void initLayout() {
		mSelectorLayout = new PenprimePenSelectorLayout(getContext());
		addView(mSelectorLayout);

		mSelectorLayout.setOnPenChangedListener(penType -> {
			if (mPenStatusListener != null) {
				// The color comes from the toolbar settings, not the selector, so a pen change
				// carries the color last stored there.
				mPenStatusListener.onPenChanged(penType, mEditorToolbarSettings.getColor());
			}
		});

		mSelectorLayout.setOnPenColorChangedListener(color -> {
			if (mPenStatusListener != null) {
				mPenStatusListener.onColorChanged(color);
			}
		});
	}

	public void setOnPenStatusChangeListener(PenStatusChangeListener listener) {
		mPenStatusListener = listener;
	}

	public void setPenManager(PenManager penManager, EditorToolBarSettings toolBarSettings) {
		mPenManager = penManager;
		mEditorToolbarSettings = toolBarSettings;

		// Both pieces are forwarded to the selector, which holds its own references.
		mSelectorLayout.setPenManager(penManager);
		mSelectorLayout.setSettings(mEditorToolbarSettings);
	}

}
