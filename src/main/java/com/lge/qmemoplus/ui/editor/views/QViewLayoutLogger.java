/*
 * Writes debug log lines under a tag chosen by the caller, with overloads that format a numeric
 * value or embed a short label for a view's memo object type. Each d overload returns the logger
 * so that calls can be chained.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.util.Log;
import android.view.View;
import com.lge.qmemoplus.database.DataConstant;

public class QViewLayoutLogger {
    protected String mLogTag = "QViewLayoutLogger";

    public QViewLayoutLogger(String logTag) {
        mLogTag = logTag;
    }

    public QViewLayoutLogger d(String msg) {
        Log.d(mLogTag, msg);
        return this;
    }

    /**
     * The message is passed to String.format with a single long argument, so it must contain a
     * conversion that accepts a long, such as %d.
     */
    public QViewLayoutLogger d(String msg, long val) {
        d(String.format(msg, val));
        return this;
    }

    public QViewLayoutLogger d(String msg, View v, String msg2) {
        d(msg + getViewString(v) + msg2);
        return this;
    }

    protected String getViewString(View v) {
        String viewString = "";
        if(v == null) {
            viewString += "NULL ";
            return viewString;
        }

        // Any non-null view passed in must implement QView, or this cast throws
        // ClassCastException.
        int viewType = ((QView) v).getQViewType();

        if (viewType == DataConstant.MemoObject.OBJECT_TYPE_TEXT) {
            viewString += "TEXT ";
        } else if (viewType == DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX) {
            viewString += "CHECK ";
        } else if (viewType == DataConstant.MemoObject.OBJECT_TYPE_IMAGE) {
            viewString += "IMAGE ";
        } else if (viewType == DataConstant.MemoObject.OBJECT_TYPE_VIDEO) {
            viewString += "VIDEO ";
        } else if (viewType == DataConstant.MemoObject.OBJECT_TYPE_AUDIO) {
            viewString += "AUDIO ";
        } else {
            viewString += "UNKNOWN ";
        }

        return viewString;
    }

    /**
     * Logs a single space to act as a visual separator between groups of entries.
     */
    public void emptyLine() {
        d(" ");
    }
}
