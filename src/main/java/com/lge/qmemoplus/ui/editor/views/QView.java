package com.lge.qmemoplus.ui.editor.views;

import android.database.sqlite.SQLiteStatement;

import com.lge.qmemoplus.database.entity.MemoEditorSubContent;
import com.lge.qmemoplus.database.entity.MemoObject;

/**
 * Contract for editor components that load from and save to the memo object table. The *_BIND_IDX
 * values are 1-based SQLiteStatement parameter positions.
 */
public interface QView {
    /**
     * These indexes must match the placeholder order of the statement passed to onBind, because
     * each value is bound by position.
     */
    int MEMO_ID_BIND_IDX = 1;
    int ORDER_BIND_IDX = 2;
    int TYPE_BIND_IDX = 3;
    int DRIVE_ID_BIND_IDX = 4;
    int IS_CHECKED_BIND_IDX = 5;
    int FILE_NAME_BIND_IDX = 6;
    int X_BIND_IDX = 7;
    int Y_BIND_IDX = 8;
    int WIDTH_BIND_IDX = 9;
    int HEIGHT_BIND_IDX = 10;
    int ALIGNMENT_BIND_IDX = 11;
    int ANGLE_BIND_IDX = 12;
    int DESC_BIND_IDX = 13;
    int DESC_RAW_BIND_IDX = 14;
    int VIEW_ID_BIND_IDX = 15;

    /**
     * @return QView Type
     */
    int getQViewType();

    /**
     * Called when loading memo information of component.
     *
     * @param emo {@link MemoObject} the memo info
     */
    void onLoad(MemoObject emo);

    /**
     * Called when saving memo information of component.
     *
     * @param statement the statement used for save
     */
    void onBind(SQLiteStatement statement);

    /**
     * @param emosubs  {@link MemoEditorSubContent} the sub content
     * @param position the position of QView
     */
    void loadContentForWidget(MemoEditorSubContent emosubs, int position);

    void setTouchable(boolean touchable);
}
