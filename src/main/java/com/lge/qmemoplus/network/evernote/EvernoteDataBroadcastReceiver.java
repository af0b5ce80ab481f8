/*
 * Receives memo create and update broadcasts and forwards each one to EvernoteSyncService as a
 * service start. makeSendIntent copies the memo id, the list of attachment URIs and the original
 * action into an explicit intent. When the id or the list is missing, no service is started, and
 * the memo's sync status may be set back to needed on a background thread. The static enable and
 * disable methods switch this receiver's manifest component on or off without killing the app.
 */
package com.lge.qmemoplus.network.evernote;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;

import java.util.ArrayList;

public class EvernoteDataBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = EvernoteDataBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        Log.d(LOG_TAG, "[onReceive] action : " + action);
        // Any other action is logged and ignored.
        if (EvernoteSyncConstant.ACTION_SEND_CREATE.equals(action) || EvernoteSyncConstant.ACTION_SEND_UPDATE.equals(action)) {
            final Intent sendIntent = makeSendIntent(context, intent);
            if (sendIntent != null) {
                context.startService(sendIntent);
            } else {
                Log.d(LOG_TAG, "[onReceive] senderIntent is null");
            }
        }
    }

    private Intent makeSendIntent(Context context, Intent intent) {
        // The intent is built first but returned only when every check below passes.
        Intent senderIntent = new Intent(context, EvernoteSyncService.class);

        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.isEmpty()) {
            Log.d(LOG_TAG, "makeSendIntent Bundle is null or empty");
            return null;
        }
        // getLong gives 0 when the extra is absent, so 0 counts as no memo.
        final long memoId = bundle.getLong(EvernoteSyncConstant.EXTRA_MEMO_ID);
        final ArrayList<String> uriList = bundle.getStringArrayList(EvernoteSyncConstant.EXTRA_URI_LIST);
        if (memoId == 0 || uriList == null || uriList.isEmpty()) {
            Log.d(LOG_TAG, "makeSendIntent memoId == 0 or uriList is null or empty");
            // This call also runs for id 0, because revertSyncStatus checks for that case itself.
            revertSyncStatus(context, memoId);
            return null;
        }
        Log.d(LOG_TAG, "makeSendIntent memoId = " + memoId + " uriList = " + uriList.toString());
        senderIntent.putExtra(EvernoteSyncConstant.EXTRA_MEMO_ID, memoId);
        senderIntent.putStringArrayListExtra(EvernoteSyncConstant.EXTRA_URI_LIST, uriList);
        // The action is kept so the service can tell a create from an update.
        senderIntent.setAction(intent.getAction());
        return senderIntent;
    }

    private void revertSyncStatus(final Context context, final long memoId) {
        // onReceive runs on the main thread, so the database load and update are moved to a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (memoId != 0) {
                    MemoFacade facade = new MemoFacade(context);
                    Memo memo = facade.loadMemo(memoId);
                    if (memo != null) {
                        // mark as not synced
                        memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
                        facade.updateMemo(memo, false);
                    }
                }
            }
        }).start();
    }

    public static void enableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, EvernoteDataBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, EvernoteDataBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
