/*
 * Takes up a slot among memo objects without showing anything: a full-width, one-pixel-high view
 * that cannot take focus. It reports the empty-view object type, while loading, binding, widget
 * loading and touch control do nothing, so no statement values are written for it.
 */
package com.lge.qmemoplus.ui.editor.views;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoObject;

public class QEmptyView extends View implements QView {

    public QEmptyView(Context context) {
        super(context);
        initialize(context);
    }

    public QEmptyView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public QEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        setFocusable(false);
        setFocusableInTouchMode(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);

        // A height of one pixel keeps the view in the layout while leaving it practically
        // invisible.
        params.height = 1;

        setLayoutParams(params);
    }

    @Override
    public int getQViewType() {
        return DataConstant.MemoObject.OBJECT_TYPE_EMPTY_VIEW;
    }

    @Override
    public void setTouchable(boolean enable) {

    }

    @Override
    public void onLoad(MemoObject memo) {

    }

    @Override
    public void onBind(SQLiteStatement diff) {

    }

    @Override
    public void loadContentForWidget(MemoEditorSubContent content, int offset) {

    }
}
