/*
 * Keeps a foreground notification for an audio session on the IntentService worker thread. It
 * refreshes the notification about once a second while QAudioManager reports the titled audio as
 * playing. First it loads the memo by id and sets the editor action according to the memo's lock
 * status. The loop blocks the worker thread until playback ends or the thread is interrupted. Then
 * the notification is removed and the service stops.
 */
package com.lge.qmemoplus.ui.editor.player;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;

public class PlayNotificationService extends IntentService {

    public static final String TAG = "PlayNotificationService";
    public static final String ACTION_PLAY_START_NOTIFICATION =
            "com.lge.qmemoplus.intent.ACTION_PLAY_START_NOTIFICATION";
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_MEMO_ID = "MEMO_ID";
    public static final String EXTRA_AUDIO_VIEW_TYPE = "AUDIO_VIEW_TYPE";

    public PlayNotificationService() {
        super(PlayNotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A missing id gives -1. If no memo is found, the null check below falls through to the
        // open-editor action.
        long memoId = intent.getLongExtra(EXTRA_MEMO_ID, -1);
        int audioViewType = intent.getIntExtra(EXTRA_AUDIO_VIEW_TYPE, IAudioView.TYPE_AUDIO_PLAYER);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Memo memo = new MemoFacade(this).loadMemo(memoId);
        // Locked memos get the lock-memo action. Every other case, including a null memo, gets the
        // plain editor action.
        if (memo != null && memo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            QAudioManager.setEditorAction("com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
        } else {
            QAudioManager.setEditorAction("com.lge.qmemoplus.action.OPEN_EDITOR");
        }

        // Any other action skips the loop and goes straight to stopForeground, so only the editor
        // action is set.
        if (ACTION_PLAY_START_NOTIFICATION.equals(action)) {
            // The same id is passed to startForeground and notify, so each refresh replaces the
            // foreground notification instead of adding a second one.
            startForeground(354263100,
                    QAudioManager.getAudioNotification(this, title, memoId, audioViewType));
            while (true) {
                if (!QAudioManager.isPlaying(title)) {
                    Log.d(TAG, "Notification END");
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d(TAG, "Notification update interrupted:" + e.getMessage());
                    break;
                }
                // Playback is checked again after the sleep, so if it ended during the sleep, no
                // further notification is posted.
                if (!QAudioManager.isPlaying(title)) {
                    Log.d(TAG, "Notification END");

                    break;
                }
                mNotificationManager.notify(354263100,
                        QAudioManager.getAudioNotification(this, title, memoId, audioViewType));
            }
        }
        // Runs for every intent. Passing true also removes the notification.
        stopForeground(true);
        stopSelf();
    }
}
