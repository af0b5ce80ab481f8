/*
 * Touch listener on the editor's view layout. In EDITOR mode, it turns a tap below the last text
 * or checkbox entry into focusing that entry, with the caret at the end of its text, switching the
 * bottom layout to text editing and showing the soft keyboard. Every other case returns false on
 * the up.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;

final class QViewLayoutTouchListener implements View.OnTouchListener {
    private Activity mEditorActivity;
    private ViewGroup mQViewLayout;
    private EditorBottomLayout mBottomLayout;
    private TouchManager mTouchManager;

    QViewLayoutTouchListener(Activity activity, ViewGroup qViewLayout, EditorBottomLayout bottomLayout, TouchManager touchManager) {
        mEditorActivity = activity;
        mQViewLayout = qViewLayout;
        mBottomLayout = bottomLayout;
        mTouchManager = touchManager;
    }

    @Override
    public boolean onTouch(View ignored, MotionEvent event) {
        if (null == mTouchManager) {
            return false;
        }
        if (mTouchManager.getMode() != TouchManager.Mode.EDITOR) {
            return false;
        }
        // Returning true for down and move keeps the rest of the gesture, including the up, coming
        // to this listener.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // For an empty layout the index is -1 and getChildAt yields null, handled below.
        View lastView = mQViewLayout.getChildAt(mQViewLayout.getChildCount() - 1);
        if (null == lastView) {
            return false;
        }

        // Every child is cast to QView; another view type would throw here.
        int qviewType = ((QView) lastView).getQViewType();
        // a trailing view of type 7 is skipped in favour of the one before it
        if (DataConstant.MemoObject.OBJECT_TYPE_EMPTY_VIEW == qviewType) {
            int cntBeforeBlank = mQViewLayout.getChildCount() - 2;
            // With a single child the index is -1, so lastView stays the empty view and fails the
            // type test below.
            if (0 <= cntBeforeBlank) {
                lastView = mQViewLayout.getChildAt(cntBeforeBlank);
                qviewType = ((QView) lastView).getQViewType();
            }
        }

        if ((DataConstant.MemoObject.OBJECT_TYPE_TEXT == qviewType) || (DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX == qviewType)) {
            Rect viewRect = new Rect();
            mQViewLayout.getLocalVisibleRect(viewRect);
            // Adding the visible top converts the tap into layout coordinates. Scrolled by 300 px,
            // a tap at y 100 becomes 400; against a last-view bottom of 450, the tap lands on the
            // view and is left to it.
            if ((event.getY() + viewRect.top) < lastView.getBottom()) {
                return false;
            }
            lastView.requestFocus();
            // Both accepted types are handled as QTextView.
            QTextView textview = ((QTextView) lastView);
            EditText edittext = (textview.getQEditText());

            if ((edittext != null) && (edittext.getText() != null)) {
                // Places the caret after the last character.
                edittext.setSelection(edittext.getText().length());
            }
            mBottomLayout.setTextEditMode();
            mBottomLayout.refreshTextToolbar(textview.getQViewType());
            ((QViewLayout) mQViewLayout).showSoftInput();
            return true;
        } else {
            return false;
        }
    }
}
