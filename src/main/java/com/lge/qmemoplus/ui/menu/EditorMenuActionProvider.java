/*
 * Builds the editor's overflow submenu afresh on each prepare and passes every click back to the
 * registered listener as one of the ACTION_ ids. Which items appear depends on the memo state
 * stored by setCurrentInfo, the lock mode and autolink mode read from StatusManager, and device
 * checks. setCurrentInfo must therefore run before the menu is prepared. setUndoRedoManager must
 * also run first whenever undo or redo visibility is INVISIBLE, because enabling those items reads
 * the manager's history sizes. Display order comes from MenuOrder, not from the order of the add
 * calls.
 */
package com.lge.qmemoplus.ui.menu;

import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class EditorMenuActionProvider extends ActionProvider implements
        MenuItem.OnMenuItemClickListener {
    /**
     * These values serve as menu item ids and are the exact numbers passed to onMenuAction when an
     * item is clicked.
     */
    public static final int ACTION_SAVE = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_INSERT = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_CHANGE_CATEGORY = 4;
    public static final int ACTION_LOCK = 5;
    public static final int ACTION_UNLOCK = 6;
    public static final int ACTION_PAPER_STYLE = 7;
    public static final int ACTION_AUTOLINK = 8;
    public static final int ACTION_UNDO = 9;
    public static final int ACTION_REDO = 10;
    public static final int ACTION_TEXT = 11;
    public static final int ACTION_DRAW_SOUND = 12;
    public static final int ACTION_SEARCH = 13;
    public static final int ACTION_SWITCH_PEN_MODE = 14;

    private Context mContext;
    private OnEditorMenuActionListener mMenuActionListener;
    private boolean mIsEmptyMemo;
    /**
     * Only compared against 1: a channel of 1 suppresses the Unlock item, and any other value
     * allows it.
     */
    private int mChannel;
    private long mCategoryId;
    private SubMenu mSubMenu;
    private UndoRedoManager mUndoRedoManager;

    /**
     * Undo, redo and text entries are added only when the matching value equals View.INVISIBLE;
     * VISIBLE or GONE leaves them out.
     */
    private int mUndoVisibility;
    private int mRedoVisibility;
    private int mTextVisibility;
    /**
     * These hold the history sizes read the last time undo or redo was added. They keep their old
     * values during a prepare that skips those items.
     */
    protected int mUndoSize;
    protected int mRedoSize;

    public void setOnMenuActionListener(OnEditorMenuActionListener listener) {
        this.mMenuActionListener = listener;
    }

    public EditorMenuActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns no view. Any items from an earlier prepare are dropped here so stale entries are not
     * shown.
     */
    @Override
    public View onCreateActionView() {
        if (mSubMenu != null) {
            mSubMenu.clear();
        }
        return null;
    }

    /**
     * Requires a listener to be set before any click. Every click is reported as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mMenuActionListener.onMenuAction(item.getItemId());
        return true;
    }

    /**
     * The same SubMenu can be prepared repeatedly, so it is cleared first. Trash and lock status
     * are computed once and shared by every add helper.
     */
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        mSubMenu = subMenu;
        mSubMenu.clear();

        boolean isTrashCategory = isTrashCategory();
        boolean isLock = StatusManager.getLockMode().isLock();

        addSearch(subMenu);

        addSave(subMenu);
        addDelete(subMenu);

        addUndo(subMenu);
        addRedo(subMenu);
        addText(subMenu);
        addInsert(subMenu, isTrashCategory);
        addShare(subMenu, isTrashCategory, isLock);
        addChangeCategory(subMenu, isLock, isTrashCategory);
        addLock(subMenu, isTrashCategory, isLock);

        // Unlock is allowed only when the channel is not 1. See addUnlock for the other
        // conditions.
        addUnlock(subMenu, isTrashCategory, mChannel != 1, isLock);
        addPaperStyle(subMenu, isTrashCategory);
        addAutoLink(subMenu, StatusManager.isAutolinkMode(), isTrashCategory);

        addDrawSound(subMenu, isTrashCategory);
        addSwitchPenMode(subMenu);
        // Attaches this provider to every item just added, so all clicks go through
        // onMenuItemClick.
        for (int i = 0; i < subMenu.size(); i++) {
            subMenu.getItem(i).setOnMenuItemClickListener(this);
        }
        super.onPrepareSubMenu(subMenu);
    }

    @Override
    public boolean onPerformDefaultAction() {
        return super.onPerformDefaultAction();
    }

    public void setUndoRedoManager(UndoRedoManager undoRedoManager) {
        mUndoRedoManager = undoRedoManager;
    }

    /**
     * Stores a snapshot that is read only at the next onPrepareSubMenu. Calling it does not change
     * an already shown menu.
     */
    public void setCurrentInfo(long categoryId, boolean isEmpty, int channel,
            int undoVisibility, int redoVisibility, int textVisibility) {
        mIsEmptyMemo = isEmpty;
        mCategoryId = categoryId;
        mChannel = channel;
        mUndoVisibility = undoVisibility;
        mRedoVisibility = redoVisibility;
        mTextVisibility = textVisibility;
    }

    /**
     * Looks up the default "Trash" category id through CategoryUtils on each call and compares it
     * with the stored category id.
     */
    private boolean isTrashCategory() {
        return mCategoryId == CategoryUtils.getDefaultCategoryId(mContext,
                "Trash");
    }

    /**
     * Each constant takes the shared static counter's value and then increments it, so values
     * follow declaration order. SEARCH is 0, SAVE is 1, UNDO is 2 and so on, with DELETE at 5 and
     * SWITCH_PEN_MODE at 14. Reordering constants reorders the menu.
     */
    private enum MenuOrder {
        SEARCH(sOrderValue++), SAVE(sOrderValue++), UNDO(sOrderValue++), REDO(sOrderValue++),
                TEXT(sOrderValue++), DELETE(sOrderValue++), INSERT(sOrderValue++), SHARE(
                        sOrderValue++), CHANGE_CATEGORY(sOrderValue++), LOCK(sOrderValue++), UNLOCK(
                                sOrderValue++), PAPER_STYLE(sOrderValue++), AUTOLINK(
                                        sOrderValue++), DRAW_SOUND(sOrderValue++), SWITCH_PEN_MODE(sOrderValue++);

        public int mOrderValue = 0;

        private MenuOrder(int order) {
            mOrderValue = order;
        }
    }

    /**
     * Counter used only by MenuOrder's constructors. It ends at 15 once the enum is initialised.
     */
    private static int sOrderValue = 0;

    private void addDrawSound(SubMenu subMenu, boolean isTrashCategory) {
        if (!isTrashCategory && SystemPropertyInfoUtils.isPenSupported(mContext)) {
            subMenu.add(0, ACTION_DRAW_SOUND, MenuOrder.DRAW_SOUND.mOrderValue,
                     R.string.drawing_sound);
        }
    }

    private void addSearch(SubMenu subMenu) {
        if (!mIsEmptyMemo) {
            subMenu.add(0, ACTION_SEARCH, MenuOrder.SEARCH.mOrderValue,
                    R.string.search);
        }
    }

    /**
     * Done is offered on folder phones, on light versions, or on under-HDPI screens that are
     * neither qHD nor a tablet.
     */
    private void addSave(SubMenu subMenu) {
        if (DeviceInfoUtils.isFolderSmartPhone(mContext) || DeviceInfoUtils.isLightVersion(mContext)
                || (DeviceInfoUtils.isUnderHDPI(mContext) && !DeviceInfoUtils.isqHD(mContext) && !DeviceInfoUtils
                        .isTablet())) {
            subMenu.add(0, ACTION_SAVE, MenuOrder.SAVE.mOrderValue, R.string.done);
        }
    }

    private void addInsert(SubMenu subMenu, boolean isTrashCategory) {
        if (!isTrashCategory)
            subMenu.add(0, ACTION_INSERT, MenuOrder.INSERT.mOrderValue,
                    R.string.insert);
    }

    /**
     * Lock is offered only for a non-empty, unlocked memo outside the trash, and never on folder
     * phones.
     */
    private void addLock(SubMenu subMenu, boolean isTrashCategory, boolean lock) {
        if (!lock && !isTrashCategory && !mIsEmptyMemo
                && !DeviceInfoUtils.isFolderSmartPhone(mContext))
            subMenu.add(0, ACTION_LOCK, MenuOrder.LOCK.mOrderValue, R.string.lock);
    }

    /**
     * Note the parameter order: lock comes before isTrashCategory, unlike the other helpers. In
     * the trash the item reads Restore but keeps the ACTION_CHANGE_CATEGORY id. A locked memo gets
     * neither.
     */
    private void addChangeCategory(SubMenu subMenu, boolean lock, boolean isTrashCategory){
        if (!lock) {
            int stringId = isTrashCategory ? R.string.restore : R.string.change_category;
            subMenu.add(0, ACTION_CHANGE_CATEGORY, MenuOrder.CHANGE_CATEGORY.mOrderValue,
                    stringId);
        }
    }

    /**
     * Unlock needs all of these: a non-empty memo that is locked, outside the trash, on a channel
     * other than 1, and not on a folder phone.
     */
    private void addUnlock(SubMenu subMenu, boolean isTrashCategory, boolean channelAllowsUnlock, boolean isLock){
        if (!mIsEmptyMemo) {
            if (isLock && !isTrashCategory
                                 && channelAllowsUnlock
                                 && !DeviceInfoUtils.isFolderSmartPhone(mContext)) {
                subMenu.add(0, ACTION_UNLOCK, MenuOrder.UNLOCK.mOrderValue, R.string.unlock);
            }
        }
    }

    private void addDelete(SubMenu subMenu) {
        if (!mIsEmptyMemo) {
            subMenu.add(0, ACTION_DELETE, MenuOrder.DELETE.mOrderValue,
                    R.string.delete);
        }
    }

    /**
     * Share is hidden for empty, locked or trashed memos.
     */
    private void addShare(SubMenu subMenu, boolean isTrashCategory, boolean lock) {
        if (!mIsEmptyMemo &&
                !lock && !isTrashCategory) {
            subMenu.add(0, ACTION_SHARE, MenuOrder.SHARE.mOrderValue, R.string.share);
        }

    }

    private void addPaperStyle(SubMenu subMenu, boolean isTrashCategory) {
        if (!isTrashCategory)
            subMenu.add(0, ACTION_PAPER_STYLE, MenuOrder.PAPER_STYLE.mOrderValue,
                    R.string.paper_style);
    }

    /**
     * The title shows the current mode, offering to stop autolinks when they are on. Both titles
     * use ACTION_AUTOLINK, so the listener must check the mode itself.
     */
    private void addAutoLink(SubMenu subMenu, boolean isAutolink, boolean isTrashCategory) {
        if (!mIsEmptyMemo &&
                !isTrashCategory &&
                !DeviceInfoUtils.isFolderSmartPhone(mContext)) {
            if (isAutolink) {
                subMenu.add(0, ACTION_AUTOLINK, MenuOrder.AUTOLINK.mOrderValue,
                        R.string.stop_all_autolinks);
            } else {
                subMenu.add(0, ACTION_AUTOLINK, MenuOrder.AUTOLINK.mOrderValue,
                        R.string.use_autolinks);
            }
        }

    }

    /**
     * Text appears only when the text visibility value is View.INVISIBLE.
     */
    private void addText(SubMenu subMenu) {
        if (mTextVisibility == View.INVISIBLE)
            subMenu.add(0, ACTION_TEXT, MenuOrder.TEXT.mOrderValue, R.string.text);
    }

    /**
     * Undo is added in the same INVISIBLE case and then enabled or disabled from the undo history
     * size.
     */
    private void addUndo(SubMenu subMenu) {
        if (mUndoVisibility == View.INVISIBLE) {
            MenuItem undo = subMenu.add(0, ACTION_UNDO, MenuOrder.UNDO.mOrderValue, R.string.undo);
            setUndoEnable(undo);

        }
    }

    private void addRedo(SubMenu subMenu) {
        if (mRedoVisibility == View.INVISIBLE) {
            MenuItem redo = subMenu.add(0, ACTION_REDO, MenuOrder.REDO.mOrderValue,
                    R.string.redo);
            setRedoEnable(redo);
        }
    }

    /**
     * Skipped without pen support or on a display whose id is 4. When drawing with only the pen is
     * enabled the title offers to turn pen mode off, otherwise on.
     */
    private void addSwitchPenMode(SubMenu subMenu) {
        if (!SystemPropertyInfoUtils.isPenSupported(mContext) || mContext.getDisplay().getDisplayId() == 4) {
            return;
        }

        String pen = DeviceInfoUtils.isEnableDrawWithOnlyPen(mContext) ? mContext.getString(R.string.sp_penmode_off)
                : mContext.getString(R.string.sp_penmode_on);

        subMenu.add(0, ACTION_SWITCH_PEN_MODE, MenuOrder.SWITCH_PEN_MODE.mOrderValue, pen);
    }

    /**
     * Requires mUndoRedoManager to be set. An empty history, size 0, leaves the item visible but
     * disabled.
     */
    private void setUndoEnable(MenuItem undo) {
        mUndoSize = mUndoRedoManager.getUndoHistorySize();
        undo.setEnabled(mUndoSize != 0);
    }

    /**
     * Mirrors setUndoEnable for the redo history.
     */
    private void setRedoEnable(MenuItem redo) {
        mRedoSize = mUndoRedoManager.getRedoHistorySize();
        redo.setEnabled(mRedoSize != 0);
    }

    /**
     * Does nothing if the submenu has never been prepared.
     */
    public void close() {
        if (mSubMenu != null) {
            mSubMenu.close();
        }
    }

    public interface OnEditorMenuActionListener {
        public void onMenuAction(int actionId);
    }

    /**
     * Returning true makes the framework call onPrepareSubMenu before showing the menu.
     */
    @Override
    public boolean hasSubMenu() {
        return true;
    }
}
