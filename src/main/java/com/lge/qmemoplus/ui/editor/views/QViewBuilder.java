/*
 * Creates the editor component view for a memo object type, handing each one the context, memo
 * width, font size, touch manager, undo manager and image cache captured at construction. getQView
 * first sends any type that the data constants mark as visible but unsupported to a placeholder
 * view, then switches on the known types. Text and checkbox types both get a text view, and image
 * and video views also receive the image loader before they are returned.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.view.View;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.cache.ImageLoader;

public class QViewBuilder {
    private Context mContext;
    private int mMemoFontSize;
    private int mMemoWidth;
    private TouchManager mTouchManager;
    private UndoRedoManager mUndoRedoManager;
    private ImageLoader mImageLoader;

    public QViewBuilder(Context context, int memoFontSize, int memoWidth, ImageLoader imageLoader, UndoRedoManager undoRedoManager, TouchManager touchManager) {
        mContext = context;
        mMemoWidth = memoWidth;
        mMemoFontSize = memoFontSize;
        mImageLoader = imageLoader;
        mTouchManager = touchManager;
        mUndoRedoManager = undoRedoManager;
    }

    /**
     * To Create QView component
     *
     * @param type the memo object type
     * @return specific component, or null for an unknown type
     */
    public View getQView(int type) {
        View ret = null;
        // This check runs before the switch, so a type flagged here never reaches the specific
        // cases below, even if it matches one of them.
        if(DataConstant.MemoObject.isVisibleUnsupportView(type)) {
            ret = new QUnsupportView(mContext,mMemoWidth);
            return ret;
        }

        switch (type) {
            case DataConstant.MemoObject.OBJECT_TYPE_TEXT: // text
                ret = new QTextView(mContext, mMemoFontSize, mMemoWidth, mTouchManager, mUndoRedoManager);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_IMAGE: // image
                ret = new QImageView(mContext, mMemoWidth, mUndoRedoManager, mTouchManager);
                ((QImageView)ret).setBitmapCache(mImageLoader);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_AUDIO: // audio
                ret = new QAudioView(mContext, false, mTouchManager);
                break;
            case DataConstant.MemoObject.OBJECT_TYPE_VIDEO: // video
                ret = new QVideoView(mContext, mTouchManager);
                ((QVideoView)ret).setBitmapCache(mImageLoader);
                break;
            // A checkbox object is built with the same text view class and the same arguments as
            // plain text.
            case DataConstant.MemoObject.OBJECT_TYPE_CHECKBOX: // check
                ret = new QTextView(mContext, mMemoFontSize, mMemoWidth, mTouchManager, mUndoRedoManager);
                break;
            // An unrecognized type leaves ret null, so callers must handle a null view.
            default :
                break;
        }

        return ret;
    }
}
