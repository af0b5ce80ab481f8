/*
 * Keeps one process-wide audio session in static fields shared by every method: a player or
 * recorder (IAudioOperation) bound to the IAudioView that prepared it. Callers call prepare() with
 * a view, then start(). stop() releases the operation, abandons audio focus, finishes microphone
 * op tracking and drops the view. stop() is also where focus loss, broadcast events (calls,
 * microphone policy, headset and Bluetooth disconnects, noisy audio) and viewer-mode exit all
 * lead. Notification helpers build the ongoing playback or recording notification, whose content
 * and stop button reopen the editor with the memo id, and gate checks decide whether playing or
 * recording may begin.
 */
package com.lge.qmemoplus.ui.editor.player;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorPrivacyManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.mdm.LGMDMUtils;

/**
 * Class for management of playing media.
 */
public class QAudioManager {
    private static final String TAG = QAudioManager.class.getSimpleName();
    /**
     * Action used by both notification intents; setEditorAction replaces it for every notification
     * built afterwards.
     */
    private static String sEditorAction = "com.lge.qmemoplus.action.OPEN_EDITOR";
    /**
     * Guards only the assignments inside prepare(); the other methods read and write the static
     * fields without holding it.
     */
    private static final Object LOCK = new Object();
    /**
     * Both service handles are fetched by prepare() from the view's application context.
     * isMicBlocked tolerates a null manager, but enableMicTracking and disableMicTracking use
     * mAppOpsManager directly, so they need a prior prepare().
     */
    private static SensorPrivacyManager mSensorPrivacyManager;
    private static AppOpsManager mAppOpsManager;

    /**
     * The current operation and the view it serves are set together in prepare() and cleared in
     * stop().
     */
    private static IAudioOperation sIPlayer;
    private static IAudioView sIAudioView;

    /**
     * Set by start() when the editor is in viewer mode, so stopForViewerMode ends only sessions
     * begun there.
     */
    private static boolean sIsViewerModePlay;

    /**
     * Registered by getAudioFocus and abandoned in stop(). Permanent and transient loss both end
     * the session completely rather than pausing it; gains and other changes fall through to
     * default and are ignored.
     */
    private static AudioManager.OnAudioFocusChangeListener sOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

            Log.d(TAG, "[onAudioFocusChange] focusChange : " + focusChange);

            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT :
                case AudioManager.AUDIOFOCUS_LOSS :

                    if(isPlaying()) {
                        Log.d(TAG, "[onAudioFocusChange] STOP");
                        // The context is captured before stop(), because stop() nulls the view and
                        // getAudioView would then return null.
                        Context context = getAudioView().getContext();
                        stop();
                        cancelNotification(context);
                    }

                    break;
                default:
            }

        }
    };

    /**
     * Prepares a player (type 10) or a recorder for the given view.
     */
    public static boolean prepare(IAudioView audioView) {
        synchronized (LOCK) {
            // The view is stored first because setSensorPrivacyManager and setAppOpsManager reach
            // the context through getAudioView.
            sIAudioView = audioView;
            String absolutePath = audioView.getAbsolutePath();
            // 10: player view
            if (sIAudioView.getAudioViewType() == IAudioView.TYPE_AUDIO_PLAYER) {
                sIPlayer = new AudioPlayer(absolutePath);
            } else {
                sIPlayer = new AudioRecorder(absolutePath);
            }
            setSensorPrivacyManager();
            setAppOpsManager();

        }
        // Runs outside the lock and returns the operation's own prepare result; the view and
        // operation stay assigned whatever the outcome.
        return sIPlayer.prepare();
    }

    /**
     * Start to play media.
     */
    public static boolean start() {
        Log.d(TAG, "[start]");

        // A view exists only after prepare(), so start() without it returns false.
        if (sIAudioView == null) {
            Log.d(TAG, "[setVmMode]sIAudioView is null");
            return false;
        }

        // Has an effect only for recorder views; see setVmMode.
        setVmMode(true);

        sIsViewerModePlay = false;
        if (StatusManager.isViewerMode()) {
            sIsViewerModePlay = true;
        }

        // For recorder views the record-audio app op is started before recording. If the
        // microphone privacy toggle is on, the system sensor dialog is shown, but execution still
        // continues to sIPlayer.start().
        if (sIAudioView.getAudioViewType() != IAudioView.TYPE_AUDIO_PLAYER) {
            enableMicTracking();
            if (isMicBlocked()) {
                Log.d(TAG, "[start]Mic is Blocked");
                mSensorPrivacyManager.showSensorUseDialog(SensorPrivacyManager.Sensors.MICROPHONE);
            }
        }

        // The view is told to start only when the operation reports success.
        if (sIPlayer.start()) {
            sIAudioView.start();
            return true;
        }

        return false;
    }

    /*
    * stop If isViewerModePlay
     */
    public static void stopForViewerMode() {
        // Sessions that were started outside viewer mode keep running.
        if (!sIsViewerModePlay) {
            return;
        }
        stop();
    }

    /**
     * Stop to play media.
     */
    public static void stop() {
        Log.d(TAG, "[stop]");

        // With no view there is no focus, microphone op or view state to undo, so only a running
        // operation is stopped and released.
        if (sIAudioView == null) {
            if (isPlaying()) {
                sIPlayer.stop();
                sIPlayer.release();
                sIPlayer = null;
                setVmMode(false);
            }
            return;
        }

        // setVmMode(false) reads sIAudioView, so it has to run while the view is still set.
        if (sIPlayer != null) {
            if (isPlaying()) {
                sIPlayer.stop();
            }
            sIPlayer.release();
            sIPlayer = null;
            setVmMode(false);
        }

        // getAudioView must still return the view here to supply the context; sIAudioView is
        // nulled only after the view itself has been told to stop.
        if (sIAudioView != null) {
            disableMicTracking();
            AudioManager am = (AudioManager) getAudioView().getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(sOnAudioFocusChangeListener);
            sIAudioView.stop();
            sIAudioView = null;
        }
    }

    /**
     * @return true if the player is playing a file.
     */
    public static boolean isPlaying() {
        return sIPlayer != null && sIPlayer.isPlaying();
    }

    /**
     * @return true if the player is playing and the given title, if any, matches the active view.
     */
    public static boolean isPlaying(String title) {
        // A null or empty title, or no active view, skips the title test, so the result is just
        // isPlaying(). Example: playing a view titled "A" and asked about "B" gives false.
        boolean isActive = true;
        if (sIAudioView != null && !TextUtils.isEmpty(title) && !title.equals(sIAudioView.getTitle())) {
            isActive = false;
        }
        return isActive && isPlaying();
    }

    public static boolean isActiveView(IAudioView audioView) {
        // Uses the view's equals; false when nothing is prepared.
        return sIAudioView != null ? sIAudioView.equals(audioView) : false;
    }

    public static boolean compareContext(Context context) {
        // Compares contexts by reference, so only the very same Context object matches.
        return sIAudioView != null && context != null && ((View) sIAudioView).getContext() == context;
    }

    /**
     * @return the duration in milliseconds, or -1 if there is no player.
     */
    public static int getDuration() {
        // Duration here and seekTo below go through a cast to IPlayerOperation, so the current
        // operation must implement it; getCurrentPosition is declared on IAudioOperation itself.
        return (sIPlayer != null) ? ((IPlayerOperation) sIPlayer).getDuration() : -1;
    }

    /**
     * @return the current playback position in milliseconds, or -1 if there is no player.
     */
    public static int getCurrentPosition() {
        return (sIPlayer != null) ? sIPlayer.getCurrentPosition() : -1;
    }

    public static void seekTo(int msec) {
        if (sIPlayer != null) {
            ((IPlayerOperation) sIPlayer).seekTo(msec);
        }
    }

    public static long getMemoId() {
        // -1 when no view is active.
        return (sIAudioView == null) ? -1 : sIAudioView.getMemoId();
    }

    /**
     * start() passes true and stop() passes false. Only recorder views change the audio parameter;
     * player views and a missing view leave it untouched.
     */
    public static void setVmMode(boolean vmMode) {
        if (sIAudioView == null) {
            Log.d(TAG, "[setVmMode]sIAudioView is null");
            return;
        }
        // 11: recorder view
        if(sIAudioView.getAudioViewType() == IAudioView.TYPE_AUDIO_RECORDER ) {
            AudioManager am = (AudioManager)getAudioView().getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if(vmMode){
                am.setParameters("LG_VM_MODE=" + "ON");
                Log.d(TAG, "[setVmMode]LG_VM_MODE=ON");
            } else {
                am.setParameters("LG_VM_MODE=" + "OFF");
                Log.d(TAG, "[setVmMode]LG_VM_MODE=OFF");
            }
        }
    }

    public static void sendNotification(Context context, String title, long memoId, int type) {
        // Proceeds only while something is playing with an active view, and never in viewer mode.
        if (isPlaying() && sIAudioView != null && !StatusManager.isViewerMode()) {
            Intent i = new Intent(context, PlayNotificationService.class);
            i.setAction("com.lge.qmemoplus.intent.ACTION_PLAY_START_NOTIFICATION");
            i.putExtra("TITLE", title);
            i.putExtra("MEMO_ID", memoId);
            i.putExtra("AUDIO_VIEW_TYPE", type);

            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();

            // Timed Runnable object
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The playing check was made when sendNotification ran; the foreground service
                    // is started 1000 ms later with the title, memo id and view type as extras.
                    context.startForegroundService(i);
                }
            };

            // Start the service after 1 second
            handler.postDelayed(myRunnable, 1000);
        }
    }

    /**
     * Builds an ongoing notification on the audio channel, creating the channel if needed; it is
     * not auto-cancelled and alerts only once. Tapping it opens the editor for memoId, and the big
     * content view carries a stop button.
     */
    public static Notification getAudioNotification(Context context, String title, long memoId, int type) {
        // set basic options for notification
        NotificationUtils.createAudioNotificationChannelIfNeeded(context,
                "QMEMOPLUS_AUDIO", R.string.voice_recordings);
        Notification.Builder builder = new Notification.Builder(context,
                "QMEMOPLUS_AUDIO");
        builder.setSmallIcon(R.drawable.indi_notify_qmemo);
        builder.setContentTitle(title);
        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // No timestamp on the notification
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);


        // set intent for entire notification
        Intent editorIntent = new Intent(sEditorAction);
        editorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        editorIntent.putExtra("memo_id", memoId);

        // PendingIntent matching ignores extras, so the distinct request codes 0 and 1 keep the
        // content and stop intents from merging. FLAG_UPDATE_CURRENT refreshes their extras on
        // every rebuild.
        int requestCode = 0;
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, editorIntent, flag);
        builder.setContentIntent(pi);

        // set remote view
        Intent stopIntent = new Intent(sEditorAction);
        stopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        stopIntent.putExtra("memo_id", memoId);
        stopIntent.putExtra("com.lge.qmemoplus.action.STOP_AUDIO", true);
        int stopRequestCode = 1;
        int stopRequestFlag = PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingStopIntent = PendingIntent.getActivity(context,
                stopRequestCode, stopIntent, stopRequestFlag);
        RemoteViews views = getNotificationRemoteViews(context, pendingStopIntent, title, type);

        builder.setCustomBigContentView(views);

        Notification notification = builder.build();
        // Recorder notifications get one extra raw flag bit ORed in after build().
        if (type == IAudioView.TYPE_AUDIO_RECORDER) {
            notification.flags |= 0x20000000;
        }
        return notification;
    }

    private static RemoteViews getNotificationRemoteViews(Context context, PendingIntent intent, String title, int type) {
        // The stop button is the only action, and the container is emptied first so repeated
        // rebuilds do not stack buttons.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.noti_audio_layout);

        views.setTextViewText(R.id.noti_title, title);
        views.setImageViewResource(R.id.noti_icon, R.drawable.indi_notify_qmemo);

        views.removeAllViews(R.id.noti_button_layout);
        views.addView(R.id.noti_button_layout, getActionButton(context.getPackageName(), R.drawable.icon_indi_noti_stop, context.getResources().getString(R.string.stop), intent));

        // The player layout shows elapsed and total time plus a progress bar (max = duration,
        // progress = current position) and hides the record-time text. The recorder layout hides
        // the play section and shows the R.string.recording label followed by the elapsed time in
        // parentheses.
        if (type == IAudioView.TYPE_AUDIO_PLAYER) {
            String playTime = getPlayTime(getDuration(), type);
            String currentPlayTime = getPlayTime(getCurrentPosition(), type);
            views.setTextViewText(R.id.noti_duration, playTime);
            views.setTextViewText(R.id.noti_current_position, currentPlayTime);
            // With no operation both values are -1.
            views.setProgressBar(R.id.noti_progressbar, getDuration(), getCurrentPosition(), false);
            views.setViewVisibility(R.id.noti_record_time, View.GONE);
        } else {
            String recordTime = getPlayTime(getCurrentPosition(), type);
            views.setTextViewText(R.id.noti_record_time, context.getResources().getString(R.string.recording) + ": (" + recordTime + ")");
            views.setViewVisibility(R.id.noti_play_layout, View.GONE);

        }
        return views;
    }

    public static void cancelNotification(Context context) {
        Log.d(TAG, "[cancelNotification]");
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels only a notification posted under this exact id with no tag.
        notificationManager.cancel(354263100);
    }

    /**
     * Inflates one action button; its content description equals the label for accessibility, and
     * a tap fires the given PendingIntent.
     */
    public static RemoteViews getActionButton(String packageName, int iconId, CharSequence title, PendingIntent intent) {
        RemoteViews contentView = new RemoteViews(packageName, R.layout.noti_audio_action);
        contentView.setTextViewText(R.id.action_text, title);
        contentView.setImageViewResource(R.id.action_image, iconId);
        contentView.setContentDescription(R.id.action0, title);
        contentView.setOnClickPendingIntent(R.id.action0, intent);

        return contentView;
    }

    /**
     * Integer division truncates, and minutes wrap at 60 as hours carry. Example: 3,725,000 ms
     * gives 3725 s, so 1 h, 2 min, 5 s, or "01:02:05" for both types. 65,000 ms gives "01:05" for
     * the player and "00:01:05" for the recorder. A -1 from a missing player becomes 0 s, so
     * "00:00". Any other type returns null.
     */
    public static String getPlayTime(int totalMilliseconds, int type) {
        int totalSeconds = totalMilliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (type == IAudioView.TYPE_AUDIO_PLAYER) {
            return (hours > 0) ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
        } else if(type == IAudioView.TYPE_AUDIO_RECORDER) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return null;
    }


    public static void ReachedMaxDurationOfRecord(){
        // Needs an active view for its context.
        Toast.makeText(getAudioView().getContext(), R.string.reached_to_limit_record_time, Toast.LENGTH_SHORT).show();
    }


    public static void getAudioFocus() {
        // Requests permanent focus gain on the music stream using the shared listener; needs an
        // active view.
        AudioManager am = (AudioManager)getAudioView().getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(sOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void setSensorPrivacyManager() {
        Log.d(TAG, "[setSensorPrivacyManager]");
        mSensorPrivacyManager = getAudioView().getContext().getApplicationContext().getSystemService(SensorPrivacyManager.class);
    }

    public static void setAppOpsManager() {
        Log.d(TAG, "[setSensorPrivacyManager]");
        mAppOpsManager = (AppOpsManager)getAudioView().getContext().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
    }

    public static boolean isMicBlocked() {
        // Without a fetched manager the microphone counts as unblocked; otherwise this reflects
        // the system microphone privacy toggle.
        if (mSensorPrivacyManager == null) {
            return false;
        }
        return mSensorPrivacyManager.isSensorPrivacyEnabled(SensorPrivacyManager.Sensors.MICROPHONE);
    }

    public static void enableMicTracking() {
        Context appContext = getAudioView().getContext().getApplicationContext();
        String mOpAudioRecord = AppOpsManager.OPSTR_RECORD_AUDIO;
        // The op is started only when it is not already active for this uid and package, so
        // repeated start() calls do not nest it.
        if (!mAppOpsManager.isOpActive(mOpAudioRecord,
                Process.myUid(), appContext.getPackageName())) {
            Log.d(TAG, "enableMicTracking");
            mAppOpsManager.startOp(mOpAudioRecord, Process.myUid(),
                    appContext.getPackageName(), appContext.getAttributionTag(), null);
        }
    }

    public static void disableMicTracking() {
        Context appContext = getAudioView().getContext().getApplicationContext();
        String mOpAudioRecord = AppOpsManager.OPSTR_RECORD_AUDIO;
        Log.d(TAG, "disableMicTracking");
        // Called from stop() for player and recorder views alike, and finishes the op without
        // checking whether it is active.
        mAppOpsManager.finishOp(mOpAudioRecord, Process.myUid(),
                appContext.getPackageName(), appContext.getAttributionTag());
    }

    /**
     * One receiver for the whole process; registering while one exists, or unregistering when none
     * exists, does nothing.
     */
    public static BroadcastReceiver sBlockingReceiver = null;
    public static final String MICROPHONE_POLICY_CHANGED = "com.lge.mdm.intent.action.MICROPHONE_POLICY_CHANGED";


    public static void unregistBroadcastReceiver(Context context) {
        if (sBlockingReceiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(sBlockingReceiver);
        sBlockingReceiver = null;
    }

    public static void registBroadcastReceiver(Context context) {
        if (sBlockingReceiver != null) {
            return;
        }

        sBlockingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                Log.d(TAG, "[QAudioManager] onReceive " + action);
                // Events count only while a session is active and playing. Recorder sessions react
                // to microphone policy and call state, player sessions to headset, noisy-audio and
                // Bluetooth events; events from the other group pass through the branches unused.
                if (sIAudioView != null && isPlaying()) {
                    if (sIAudioView.getAudioViewType() == IAudioView.TYPE_AUDIO_RECORDER) {
                        checkAndStopRecording(context, intent);
                    } else {
                        checkAndStopPlaying(context, intent);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(MICROPHONE_POLICY_CHANGED);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        // Registered on the application context so it outlives single activities;
        // unregistBroadcastReceiver uses the same context to remove it.
        context.getApplicationContext().registerReceiver(sBlockingReceiver, filter);
        Log.d(TAG, "[registBroadcastReceiver] register");
    }

    private static void checkAndStopRecording(Context context, Intent intent) {
        String action = intent.getAction();
        if (MICROPHONE_POLICY_CHANGED.equals(action)) {
            Log.d(TAG, "[sBlockingReceiver] MICROPHONE_POLICY_CHANGED");
            // Recording stops when policy blocks the microphone; the toast is skipped when
            // MDMToast() returns true.
            if (LGMDMUtils.isBlockedMicrophoneAboutWhitelist(context)) {
                if(!LGMDMUtils.MDMToast()) {
                    showStopToast(context, R.string.mdm_voice_recorder);
                }
                Log.d(TAG, "[sBlockingReceiver] MICROPHONE_POLICY_CHANGED isMdmBlockMicrophone");
                stop();
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            Log.d(TAG, "[sBlockingReceiver] ACTION_PHONE_STATE_CHANGED");
            // A ringing or active call stops recording after showing the R.string.saved toast.
            if (isCalling(context)) {
                showStopToast(context, R.string.saved);
                Log.d(TAG, "[sBlockingReceiver] ACTION_PHONE_STATE_CHANGED isCalling");
                stop();
            }
        }
    }

    private static void checkAndStopPlaying(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
            // A "state" extra of 0 marks an unplug; a missing extra also defaults to 0, so it
            // counts as an unplug.
            if (intent.getIntExtra("state", 0) == 0) {
                stop();
            }
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            stop();
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                || BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
            // A missing state defaults to disconnected, so it stops playback. Connection and
            // playing-state broadcasts are both tested against STATE_DISCONNECTED.
            final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if(state == BluetoothProfile.STATE_DISCONNECTED) {
                stop();
            }
        }
    }


    public static void showStopToast(Context context, int id) {
        Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_SHORT).show();
    }

    public static boolean isCalling(Context context) {
        // Ringing and off-hook count as calling, and so does any state value of 100 or more
        // reported by DeviceInfoUtils.
        int callState = DeviceInfoUtils.getCallState(context);
        return callState == TelephonyManager.CALL_STATE_RINGING
                || callState == TelephonyManager.CALL_STATE_OFFHOOK
                || callState >= 100;

    }

    public static boolean isSupportPlayDuringCall(Context context) {
        return SystemPropertyInfoUtils.isVZWmodels() || DeviceInfoUtils.isSupportMirrorCall(context);
    }

    /**
     * Recording is refused during any call or when policy blocks the microphone. Playback is
     * refused during a call unless isSupportPlayDuringCall holds, and during an emergency call
     * when isVZWmodels is true. Each refusal shows a toast and returns false.
     */
    public static boolean isPossiblePlay(Context context, boolean isRecorder) {
        if (isRecorder) {
            if (isCalling(context)) {
                QAudioManager.showStopToast(context, R.string.sp_cannot_record_during_call_NORMAL);
                return false;
            }
            if (LGMDMUtils.isBlockedMicrophoneAboutWhitelist(context)) {
                if(!LGMDMUtils.MDMToast()) {
                    QAudioManager.showStopToast(context, R.string.mdm_voice_recorder);
                }
                return false;
            }
        } else {
            if (isCalling(context) && !QAudioManager.isSupportPlayDuringCall(context)) {
                QAudioManager.showStopToast(context, R.string.cannot_play_during_call);
                return false;
            }
            if (SystemPropertyInfoUtils.isVZWmodels() && SystemPropertyInfoUtils.isEmergencyCalling(context)) {
                QAudioManager.showStopToast(context, R.string.cannot_play_during_emergency_call);
                return false;
            }
        }
        return true;
    }

    static public View getAudioView() {
        // The cast assumes each IAudioView is a View; returns null when no session is active.
        return (View) sIAudioView;
    }

    static public boolean isRecording() {
        if (sIAudioView == null) {
            return false;
        }
        // True only for a recorder view whose operation is currently running.
        return sIAudioView.getAudioViewType() == IAudioView.TYPE_AUDIO_RECORDER && isPlaying();
    }

    public static void setEditorAction(String action) {
        // Affects only notifications built afterwards by getAudioNotification.
        sEditorAction = action;
    }
}
