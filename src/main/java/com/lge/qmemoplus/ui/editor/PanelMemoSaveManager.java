/*
 * Saves memos from the panel. Thumbnails are tagged with the home panel channel, and when the
 * empty flag is set the memo is stored as empty and needing no sync. Before the save the panel
 * memo id is recorded. The save itself is wrapped by a saving-channel entry with a 10 s expiry
 * that is always removed afterwards, and a failed save sends MEMO_UPDATE to the full widget
 * provider.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.Intent;
import android.util.Log;

import com.lge.qmemoplus.appwidget.QMemoPlusFullAppWidgetProvider;
import com.lge.qmemoplus.compatible.image.MemoThumbnailFactory;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Memo;

public class PanelMemoSaveManager extends MemoSaveManager {
    private boolean isEmpty = false;
    /**
     * Stays the normal channel until setEditorChannel is called; doSaveMemo publishes it as the
     * saving channel.
     */
    private int mEditorChannel = EditorConstant.CHANNEL_EDITOR_NORMAL;

    @Override
    protected MemoThumbnailFactory createMemoThumbnailFactory() {
        MemoThumbnailFactory factory = super.createMemoThumbnailFactory();
        factory.setChannel(EditorConstant.CHANNEL_EDITOR_HOMEPANEL);
        return factory;
    }

    @Override
    protected void updateMemoDB(Memo memo) {
        Log.d("PanelMemoSaveManager", "updateMemoDB:" + isEmpty);
        // Set through setEmpty before the save; the memo is marked empty with no sync needed
        // before the superclass writes it.
        if (isEmpty) {
            memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
            memo.setIsEmpty(DataConstant.Memo.MEMO_EMPTY);
        }
        super.updateMemoDB(memo);
    }


    @Override
    public void preSaveMemo() {
        super.preSaveMemo();
        // Stores mMemoId as the panel memo after the superclass pre-save step.
        PanelUtils.putPanelId(mContext, mMemoId);
    }

    @Override
    public boolean doSaveMemo(int operationToDo, boolean closeEditorActivity,
            boolean fromOnPause, int iseEmptyMemo) {
        Log.d("PanelEditor", "doSaveMemo:" + getEditorChannel());
        // Records the channel with an expiry of now plus 10 s; the finally block removes both
        // entries even if the save throws.
        PanelUtils.setPanelSavingChannel(mContext, getEditorChannel(), System.currentTimeMillis());
        boolean result;
        try {
            result = super.doSaveMemo(operationToDo, closeEditorActivity, fromOnPause,
                    iseEmptyMemo);
        } finally {
            PanelUtils.removeSavingChannel(mContext);
        }
        if (result) {
            return true;
        } else {
            // On failure the full widget is asked to refresh the memo stored as the panel id. That
            // value is read after the save and may be the no-id default if the panel record was
            // cleared.
            Intent intent = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE");
            intent.setClassName(mContext, QMemoPlusFullAppWidgetProvider.class.getName());
            intent.putExtra("memo_id", PanelUtils.getPanelId(mContext));
            mContext.sendBroadcast(intent);
            return false;
        }
    }

    private int getEditorChannel() {
        return mEditorChannel;
    }

    public void setEditorChannel(int channel) {
        mEditorChannel = channel;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
}
