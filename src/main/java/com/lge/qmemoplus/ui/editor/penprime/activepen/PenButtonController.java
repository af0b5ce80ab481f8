/*
 * Turns stylus button press and release actions into tool switches on an IPenButtonListener,
 * either at once through startEraser or after an 800 ms delay through checkForLongPress. When not
 * drawing, a press saves the current tool and selects the eraser, and a release restores the saved
 * tool. While isDrawing reports true, no switch is made here; a release only asks for
 * needToChangeTool when the saved tool differs from a per-activity constant. One Handler holds the
 * delayed actions until they run or cancelLongPress drops them.
 */
package com.lge.qmemoplus.ui.editor.penprime.activepen;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.lge.qmemoplus.ui.editor.coloring.ScratchActivity;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;

public class PenButtonController {

    private Handler mHandler;
    /**
     * Delay in milliseconds before an action posted by checkForLongPress runs.
     */
    public static final int LONG_PRESS_TIMEOUT = 800;
    private static final String TAG = PenButtonController.class.getSimpleName();

    private IPenButtonListener mListener;

    public PenButtonController(IPenButtonListener listener){
        mListener = listener;
        // A Handler made this way binds to the Looper of the thread running the constructor, so
        // the controller must be built on a thread that has one.
        mHandler = new Handler();
    }

    public void startEraser(final int action) {

        if(mListener == null){
            Log.e(TAG, "mListener is null");
            return;
        }

        // While a stroke is in progress the eraser is never selected here; a press only records
        // the tool.
        if (mListener.isDrawing()) {
            if (action == MotionEvent.ACTION_BUTTON_PRESS) {
                mListener.setLastSelectedTool();
            } else if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
                // tool 1 in the scratch activity, tool 10 elsewhere
                if (mListener instanceof ScratchActivity) {
                    if (mListener.getLastSelectedTool() != ToolBarConfig.NORMAL_PEN) {
                        mListener.needToChangeTool();
                    }
                } else {
                    if (mListener.getLastSelectedTool() != ToolBarConfig.ERASER) {
                        mListener.needToChangeTool();
                    }
                }
            }
            return;
        }

        // Recording the tool before switching is what lets the later release restore it; actions
        // other than press and release are ignored.
        if (action == MotionEvent.ACTION_BUTTON_PRESS) {
            mListener.setLastSelectedTool();
            mListener.clearSelectors();
            mListener.changeToEraserTool();
        } else if (action == MotionEvent.ACTION_BUTTON_RELEASE) {
            mListener.returnToLastSelectedTool();
        }
    }

    public void checkForLongPress(final int action) {
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The action is captured and replayed later, so a press and a release posted in turn both
        // run after the delay, in posting order, unless cancelled first.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                startEraser(action);
            }
        }, LONG_PRESS_TIMEOUT);
    }

    public void cancelLongPress() {
        if(mHandler != null){
            // A null token removes every pending runnable and message on this handler, so all
            // queued press and release actions are dropped, not only the latest.
            mHandler.removeCallbacksAndMessages(null);
            Log.d(TAG, "Cancel long press event");
        }
    }

}
