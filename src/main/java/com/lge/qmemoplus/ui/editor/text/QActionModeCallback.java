package com.lge.qmemoplus.ui.editor.text;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.lge.qmemoplus.R;

/**
 * Selection action mode of the memo's text fields where the device has a clip tray: it adds a
 * "Copy all" item beside the system's cut/copy/paste, which hands the whole memo (every text,
 * checkbox and image view) to the listener; the other items keep their default handling.
 */
public class QActionModeCallback implements ActionMode.Callback {

    /** Told when the user picks "Copy all" in the selection menu. */
    public interface OnCopyAllListener {
        void onCopyAll();
    }

    private OnCopyAllListener mOnCopyAllListener;

    public void setOnCopyAllListener(OnCopyAllListener listener) {
        mOnCopyAllListener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (mOnCopyAllListener != null && menu.findItem(R.id.menu_copy_all) == null) {
            menu.add(Menu.NONE, R.id.menu_copy_all, Menu.CATEGORY_SECONDARY, R.string.copy_all);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.menu_copy_all && mOnCopyAllListener != null) {
            mOnCopyAllListener.onCopyAll();
            mode.finish();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
