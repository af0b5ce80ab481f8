/*
 * A minimized floating icon that restores the full window when tapped and moves when dragged.
 * onInterceptTouchEvent sees every touch in raw screen coordinates: DOWN starts a move and UP or
 * CANCEL ends it. MOVE is passed on only after the finger travels past half the system touch slop.
 * At that point a cancel is sent to the icon so its click cannot fire. The stored orientation
 * makes sure the IMinimizeOperation hears of each real orientation change once, and attach state
 * is exposed through isAddedWindow.
 */
package com.lge.qmemoplus.ui.editor.penprime.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.penprime.IFloatingWindow;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DimenUtils;

public class MinimizeView extends LinearLayout implements IFloatingWindow {

	/**
	 * Reset to IDLE on each DOWN and set to MOVE once the drag threshold is crossed; it stays MOVE
	 * until the next DOWN.
	 */
	private int mTouchMode = TOUCHMODE_IDLE;

	private static final int TOUCHMODE_IDLE = 0;
	private static final int TOUCHMODE_MOVE = 1;

	/**
	 * Latest raw screen position, updated on every intercepted event before the action is
	 * examined.
	 */
	private float mX;
	private float mY;
	private float mTouchStartX;
	private float mTouchStartY;
	private int mTouchSlop;

	private ImageView mMiniIcon;
	private IMinimizeOperation mOperation;

	private int mOrientation;

	public MinimizeView(Context context) {
		super(context);
	}

	public MinimizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MinimizeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public MinimizeView(Context context, AttributeSet attrs, int defStyleAttr,
						int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Half the system slop starts a drag sooner; for example, a scaled slop of 16 px gives a
		// threshold of 8 px.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop() / 2;
		mMiniIcon = (ImageView) findViewById(R.id.minimizeIcon);
		mMiniIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logs the restore tap before asking the operation to leave minimize mode.
				CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_PenMemoMinimize", "max");
				mOperation.exitMinimizeMode();
			}
		});
		// The icon's existing layout params are changed in place so that width and height both
		// equal penprime_minimize_size in pixels.
		ViewGroup.LayoutParams lp = mMiniIcon.getLayoutParams();
		lp.width = DimenUtils.getResToPixel(getContext(), R.dimen.penprime_minimize_size);
		lp.height = DimenUtils.getResToPixel(getContext(), R.dimen.penprime_minimize_size);
		// Records the starting orientation so that onConfigurationChanged reports only real
		// changes.
		mOrientation = getResources().getConfiguration().orientation;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Raw screen coordinates are used because the view itself moves while dragging, so
		// positions relative to the view would shift under the finger.
		mX = ev.getRawX();
		mY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mTouchMode = TOUCHMODE_IDLE;
			mTouchStartX = ev.getRawX();
			mTouchStartY = ev.getRawY();
			mOperation.startMoveMinView(ev);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			onTouchEventMove(ev);
			break;
		}
		// CANCEL falls through to UP, so either one ends the move.
		case MotionEvent.ACTION_CANCEL: {
		}
		case MotionEvent.ACTION_UP: {
			mOperation.endMoveMinView();
			break;
		}
		// Any other action, such as a second pointer, returns false without reaching the
		// superclass.
		default:
			return false;
		}
		// Handled actions defer to the default, which normally does not intercept, so the icon
		// still gets the events and a plain tap still clicks.
		return super.onInterceptTouchEvent(ev);
	}

	private void onTouchEventMove(MotionEvent event) {
		// Deltas are measured from the DOWN point; with an 8 px threshold, a finger 10 px away
		// gives |deltaX| = 10 > 8 and the drag begins.
		float deltaX = mTouchStartX - mX;
		float deltaY = mTouchStartY - mY;
		// Once moving, each MOVE goes straight to the operation.
		if (mTouchMode == TOUCHMODE_MOVE) {
			mOperation.movingMinView(event);
			return;
		}
		if (mTouchMode == TOUCHMODE_MOVE || Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
			// A copy of the event, marked CANCEL, is sent to the icon so it drops its pressed
			// state and no click fires on release; the MOVE that crosses the threshold is not
			// itself forwarded to movingMinView.
			MotionEvent e = MotionEvent.obtain(event);
			e.setAction(MotionEvent.ACTION_CANCEL);
			mMiniIcon.dispatchTouchEvent(e);
			mTouchMode = TOUCHMODE_MOVE;
		}
	}

	public void setOnMinimizeOperation(IMinimizeOperation op) {
		mOperation = op;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Comparing first means configuration changes that keep the same orientation do not call
		// orientationChanged; the new value is stored after reporting.
		if (mOrientation != newConfig.orientation) {
			mOperation.orientationChanged(this);
			mOrientation = newConfig.orientation;
		}
	}

	/**
	 * Resyncs the stored orientation with the current configuration, so the next change is
	 * compared against the present value.
	 */
	public void refreshOrientation() {
		mOrientation = getResources().getConfiguration().orientation;
	}
	
	/**
	 * True only between attach and detach; isAddedWindow reports it.
	 */
	private boolean mIsAddedWindow;
	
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

	@Override
	public boolean isAddedWindow() {
		return mIsAddedWindow;
	}
}
