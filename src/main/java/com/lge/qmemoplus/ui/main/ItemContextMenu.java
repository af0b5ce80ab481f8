/*
 * Builds and shows a context menu for one memo: Delete always, plus Restore only when the memo is
 * in the Trash category. Entries are kept as string resource IDs in mContextList. showDialog turns
 * them into localized titles, and a selection is mapped back by title to its position, then to a
 * MainProcessing action handed to the ContextMenuListener. The list is fixed at construction, so a
 * later category change is not reflected. dismissBuilder closes the most recently shown menu.
 */
package com.lge.qmemoplus.ui.main;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.TitleUtils;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.entity.Memo;

import java.util.ArrayList;

public class ItemContextMenu {
	private Context mContext;
	private ContextMenuBuilder mMenuBuilder;
	private final Memo mMemo;

	private ArrayList<Integer> mContextList;

	public ItemContextMenu(Context context, Memo memo) {
		// Checked up front because setContextList reads the memo's category during construction.
		if (memo == null) {
			throw new NullPointerException("Memo must not be null.");
		}
		mContext = context;
		mMemo = memo;
		setContextList();
	}

	private void setContextList() {
		mContextList = new ArrayList<Integer>();
		mContextList.add(R.string.delete);

		if (isTrashCategory()) {
			mContextList.add(R.string.restore);
		}
	}

	public boolean isTrashCategory() {
		// Looks up the default category named "Trash" on every call and compares it with the
		// memo's category ID.
		return mMemo.getCategoryId() == CategoryUtils.getDefaultCategoryId(mContext, "Trash");
	}

	public void showDialog(final ContextMenuListener listener, View parent, int x, int y) {
		int size = mContextList.size();
		final String[] itemString = new String[size];

		for (int i = 0; i < size; i++) {
			itemString[i] = mContext.getString(mContextList.get(i));
		}

		// With a null parent, nothing is shown and mMenuBuilder keeps its earlier value, null if
		// no menu was ever shown.
		if (parent != null) {
			mMenuBuilder = new ContextMenuBuilder(mContext);
			mMenuBuilder.setHeaderTitle(TitleUtils.getContextMenuTitle(mContext, mMemo));

			for (String string : itemString) {
				mMenuBuilder.add(string);
			}

			mMenuBuilder.setCallback(new MenuBuilder.Callback() {
				@Override
				public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
					// The position is recovered by matching titles because items were added
					// without IDs; for a Trash memo the titles are [Delete, Restore], so picking
					// Restore gives pos 1. If two titles were equal, the first would win.
					String string = item.getTitle().toString();
					int pos = 0;
					for (String str : itemString) {
						if (string.equals(str)) {
							break;
						}
						pos++;
					}
					// Unmatched titles fall back to the first entry
					if (pos >= itemString.length) {
						pos = 0;
					}
					performSelectedPositon(pos, listener);
					return false;
				}

				@Override
				public void onMenuModeChange(MenuBuilder menu) {
				}
			});
			mMenuBuilder.showPopup(mContext, parent, x, y);
		}
	}

	public void dismissBuilder() {
		if (mMenuBuilder != null) {
			mMenuBuilder.close();
		}
	}

	private void performSelectedPositon(int pos, ContextMenuListener listener) {
		// pos indexes mContextList, which runs in the same order as itemString.
		int stringItem = mContextList.get(pos);
		switch (stringItem) {
		case R.string.delete:
			listener.performContextMenu(MainProcessing.ACTION_DELETE);
			break;
		case R.string.restore:
			listener.performContextMenu(MainProcessing.ACTION_MOVE);
			break;
		// -1 goes to the listener for any resource ID not handled above.
		default:
			listener.performContextMenu(-1);
		}
	}

	public interface ContextMenuListener {
		/**
		 * Receives a MainProcessing action constant or -1, not a list position.
		 */
		public void performContextMenu(int selectedPos);
	}
}
