/*
 * Trampoline activity that opens the panel through the OPEN_PANEL action with a fade transition
 * and then finishes itself. When a home panel memo id is stored, it checks that the memo still
 * loads. If it does, the id is passed as memo_id; if not, the stored id is removed, the widget
 * provider receives an update broadcast, and the panel opens without a memo.
 */
package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.appwidget.QMemoPlusFullAppWidgetProvider;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.utils.data.PreferenceManager;

public class PanelAnimationActivity extends Activity {
    private static final String TAG = "PanelAnimationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_PANEL");
        // SINGLE_TOP lets an existing panel instance at the top of the task receive the intent
        // instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PreferenceManager pref = new PreferenceManager(getApplicationContext());
        if (pref.contains("HOME_PANEL_MEMO_ID")) {
            long memoId = pref.getData("HOME_PANEL_MEMO_ID", -1L);
            MemoFacade memoFacade = new MemoFacade(getApplicationContext());
            if (memoFacade.loadMemo(memoId) == null) {
                Log.d(TAG, "onCreate:memo:is null");
                pref.remove("HOME_PANEL_MEMO_ID");
                Intent updateIntent = new Intent("com.lge.qmemoplus.action.ACTION_UPDATE_HOMEPANEL");
                updateIntent.setClass(PanelAnimationActivity.this, QMemoPlusFullAppWidgetProvider.class);
                sendBroadcast(updateIntent);
            } else {
                intent.putExtra("memo_id", memoId);
            }
        }
        startActivity(intent);
        // Called right after startActivity so the fade applies to this launch; finish then removes
        // the trampoline from the back stack.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
