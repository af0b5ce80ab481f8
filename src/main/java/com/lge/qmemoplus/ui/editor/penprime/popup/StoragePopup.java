/*
 * Popup inflated from a layout whose OK button dismisses it and then asks the popup operation to
 * finish the window. It consumes every touch itself, so unlike BasePopup an outside tap does not
 * close it; Back still does.
 */
package com.lge.qmemoplus.ui.editor.penprime.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lge.qmemoplus.R;

public class StoragePopup extends BasePopup {

	private Button mOkButton;
	
	private IPopupOperation mOperation;
	
	public StoragePopup(Context context) {
		super(context);
	}

	public StoragePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoragePopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public StoragePopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initLayout();
	}

	private void initLayout() {
		// The inflated layout must contain a Button with id btn_ok, which exists only after
		// inflation completes.
		mOkButton = (Button) findViewById(R.id.btn_ok);
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOperation == null) {
					throw new NullPointerException("Did you set PopupOperation?");
				} else {
					// Dismissal runs before finishWindow, and both go through the same operation.
					dismiss();
					mOperation.finishWindow();
				}
			}
		});
	}

	@Override
	public void setOnPopupOperation(IPopupOperation operation) {
		super.setOnPopupOperation(operation);
		
		mOperation = operation;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event bypasses the base outside-touch dismissal, so only the OK
		// button or Back closes this popup.
		return true;
	}
}
