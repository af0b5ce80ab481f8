/*
 * Runs exports on the IntentService worker thread, one intent at a time. Each intent carries a
 * memo id; export builds an EvernoteExportQueue led by that memo and passes each queued memo in
 * turn to an EvernoteExporter, whose cancel listener reads the static sIsCancel flag. The static
 * methods onCancel and onChangedAccount set flags that end the loop after the current memo.
 */
package com.lge.qmemoplus.compatible.evernote;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lge.qmemoplus.compatible.OnCancelListener;
import com.lge.qmemoplus.database.entity.Memo;

public class EvernoteExportService extends IntentService {
    private static final String TAG = EvernoteExportService.class.getSimpleName();

    public static final String EXTRA_MEMO_ID = "extra_memo_id";

    /**
     * Static so the static onCancel and onChangedAccount can reach a running export; sIsCancel is
     * cleared at the start of each intent and after a cancelled loop, while sIsChangedAccount is
     * cleared only in onDestroy.
     */
    private static boolean sIsCancel = false;
    private static boolean sIsChangedAccount = false;

    public EvernoteExportService() {
        super(TAG);
    }

    private synchronized void export(long memoId) {
        EvernoteExporter evernoteExporter = new EvernoteExporter(getApplicationContext());

        evernoteExporter.setOnCancelListener(new OnCancelListener() {
            @Override
            public boolean isCancel() {
                return sIsCancel;
            }
        });

        EvernoteExportQueue evernoteExportQueue = new EvernoteExportQueue(getApplicationContext());
        evernoteExportQueue.makeQueue(memoId);

        Memo memo = evernoteExportQueue.popItem();

        while (memo != null) {
            evernoteExporter.startExport(memo);
            // After an account change the loop ends without clearing the flag, so later intents
            // for this service instance are turned away in onHandleIntent until onDestroy runs.
            if (sIsChangedAccount) {
                break;
            }
            if (sIsCancel) {
                Log.d(TAG, "[export] ExportTask cancel");
                sIsCancel = false;
                break;
            }
            memo = evernoteExportQueue.popItem();
        }

    }

    public static void onCancel() {
        sIsCancel = true;
    }

    public static void onChangedAccount() {
        sIsChangedAccount = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long editorMemoId = intent.getLongExtra(EXTRA_MEMO_ID, -1);

        Log.d(TAG, "onHandleIntent editorMemoId " + editorMemoId);
        // Clears any cancel left over from before this intent, so it does not stop the new export.
        sIsCancel = false;
        if (sIsChangedAccount) {
            onCancel();
            return;
        }

        // -1 is the default when the extra is missing, and such an intent does nothing.
        if (editorMemoId != -1) {
            export(editorMemoId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sIsChangedAccount = false;
    }
}
