/*
 * A floating frame with a resize handle whose touch stream is forwarded to an IResizeOperation:
 * DOWN starts a resize, MOVE continues it, and UP or CANCEL ends it. The handle's listener returns
 * true for every event, so it claims the whole gesture and keeps receiving it.
 * setOnResizeOperation must be called before the handle is touched, since the listener calls
 * mOperation without a null check. Attach state is reported through isAddedWindow, as in the other
 * floating windows.
 */
package com.lge.qmemoplus.ui.editor.penprime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;

public class ResizeView extends FrameLayout implements IFloatingWindow {

	private ImageView mResizeHandle;
	private IResizeOperation mOperation;

	public ResizeView(Context context) {
		super(context);
	}

	public ResizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ResizeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLayout();
	}

	private void initLayout() {
		mResizeHandle = (ImageView) findViewById(R.id.resizeHandler);
		// The listener sits on the handle only, so touches elsewhere in the frame never reach the
		// operation.
		mResizeHandle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mOperation.startResizeWindow(event);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					mOperation.resizingWindow(event);
					break;
				}
				// CANCEL is treated like UP, so an interrupted gesture still ends the resize.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					mOperation.endResizeWindow();
					break;
				}
				default:
					break;
				}

				// Returning true even for unhandled actions keeps the rest of the gesture coming
				// to this handle.
				return true;
			}
		});
	}

	public void setOnResizeOperation(IResizeOperation op) {
		mOperation = op;
	}
	
	/**
	 * Set on attach and cleared on detach.
	 */
	private boolean mIsAddedWindow;
	
	@Override
	public boolean isAddedWindow() {
		return mIsAddedWindow;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mIsAddedWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mIsAddedWindow = false;
	}
}
