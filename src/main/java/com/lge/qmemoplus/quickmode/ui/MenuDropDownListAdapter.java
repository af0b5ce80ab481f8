/*
 * Supplies the menu rows and enables undo and redo rows only while the UndoRedoManager has history
 * for them.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonListAdapter;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;

import java.util.List;

public class MenuDropDownListAdapter extends CommonListAdapter {
    private UndoRedoManager mUndoRedoManager;

    public MenuDropDownListAdapter(Context context, int resource, List<CommonListItem> list,
            UndoRedoManager undoRedoManager) {
        super(context, resource, list);
        mUndoRedoManager = undoRedoManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The enabled state is recomputed on every getView after the base row is built, so it
        // matches the history at draw time. Other rows are forced back to enabled because a
        // recycled convertView may come from a disabled undo or redo row.
        convertView = super.getView(position, convertView, parent);
        if (mListItem.get(position).getLabelResId() == R.string.undo) {
            boolean enabled = mUndoRedoManager.getUndoHistorySize() != 0;
            mListItem.get(position).setEnabled(enabled);
            mViewHolder.mPackageLabel.setEnabled(enabled);
        } else if (mListItem.get(position).getLabelResId() == R.string.redo) {
            boolean enabled = mUndoRedoManager.getRedoHistorySize() != 0;
            mListItem.get(position).setEnabled(enabled);
            mViewHolder.mPackageLabel.setEnabled(enabled);
        } else {
            mViewHolder.mPackageLabel.setEnabled(true);
        }
        return convertView;
    }
}
