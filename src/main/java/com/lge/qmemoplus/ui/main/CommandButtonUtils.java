/*
 * Pairs the command buttons with action codes and gives each action its label and icon. The MOVE
 * to SHARE_RESULT constants are indexes into the parallel arrays BUTTON_ID and BUTTON_ACTION, so
 * entry i of one belongs with entry i of the other. getTextForAction and getIconForAction switch
 * on a MainProcessing action code. The inTrash flag swaps in restore wording and trash icons.
 */
package com.lge.qmemoplus.ui.main;

import android.content.Context;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.data.MainProcessing;

public class CommandButtonUtils {

    /**
     * Array indexes; SHARE (3), for example, selects btn_share in BUTTON_ID and ACTION_SHARE in
     * BUTTON_ACTION, so both arrays must keep this order.
     */
    public static final int MOVE = 0;
    public static final int LOCK = 1;
    public static final int UNLOCK = 2;
    public static final int SHARE = 3;
    public static final int DELETE = 4;
    public static final int EXPORT = 5;
    public static final int SHARE_RESULT = 6;

    /**
     * Seven entries, in the same order as BUTTON_ACTION; the last pairs btn_ok with
     * ACTION_SHARE_RESULT.
     */
    public static final int[] BUTTON_ID = {R.id.btn_move, R.id.btn_lock, R.id.btn_unlock, R.id.btn_share,
            R.id.btn_delete, R.id.btn_export, R.id.btn_ok};
    // Action codes matching the buttons in BUTTON_ID
    public static final int[] BUTTON_ACTION = {MainProcessing.ACTION_MOVE, MainProcessing.ACTION_LOCK,
            MainProcessing.ACTION_UNLOCK, MainProcessing.ACTION_SHARE, MainProcessing.ACTION_DELETE,
            MainProcessing.ACTION_EXPORT, MainProcessing.ACTION_SHARE_RESULT};

    public static String getTextForAction(final Context c, int action, boolean inTrash) {
        // A null context yields an empty label instead of throwing.
        if (c == null) {
            return "";
        }

        // The ok label is the fallback for any code without a case here, including ACTION_IMPORT.
        String text = c.getResources().getString(R.string.ok);
        switch (action) {
        case MainProcessing.ACTION_MOVE:
            text = c.getResources().getString(R.string.move);
            // Inside the trash the move action labels itself as restore.
            if (inTrash) {
                text = c.getResources().getString(R.string.restore);
            }
            break;
        case MainProcessing.ACTION_LOCK:
            text = c.getResources().getString(R.string.lock);
            break;
        case MainProcessing.ACTION_UNLOCK:
            text = c.getResources().getString(R.string.unlock);
            break;
        case MainProcessing.ACTION_SHARE:
            text = c.getResources().getString(R.string.share);
            break;
        case MainProcessing.ACTION_DELETE:
            text = c.getResources().getString(R.string.delete);
            break;
        case MainProcessing.ACTION_EXPORT:
            text = c.getResources().getString(R.string.backup);
            break;
        case MainProcessing.ACTION_SHARE_RESULT:
            text = c.getResources().getString(R.string.ok);
            break;
        default:
            break;
        }
        return text;
    }

    public static int getIconForAction(int action, boolean inTrash) {
        // 0 is returned for an unknown action, meaning no icon resource.
        int res = 0;

        switch (action) {
        // Import has an icon here but no label case in getTextForAction, so its text falls back to
        // ok.
        case MainProcessing.ACTION_IMPORT:
            res = R.drawable.ic_t_import;
            break;
        case MainProcessing.ACTION_MOVE:
            res = R.drawable.ic_t_folder_move;
            if (inTrash) {
                res = R.drawable.ic_t_file_restore;
            }
            break;
        case MainProcessing.ACTION_LOCK:
            res = R.drawable.ic_t_lock;
            break;
        case MainProcessing.ACTION_UNLOCK:
            res = R.drawable.ic_t_lock_open;
            break;
        case MainProcessing.ACTION_SHARE:
            res = R.drawable.ic_t_share;
            break;
        case MainProcessing.ACTION_DELETE:
            res = R.drawable.ic_t_delete;
            // Inside the trash, delete takes the delete-all icon while its label stays delete.
            if (inTrash) {
                res = R.drawable.ic_t_delete_all;
            }
            break;
        case MainProcessing.ACTION_EXPORT:
            res = R.drawable.ic_t_export;
            break;
        case MainProcessing.ACTION_SHARE_RESULT:
            res = R.drawable.ic_t_done;
            break;
        default:
            break;
        }
        return res;
    }
}
