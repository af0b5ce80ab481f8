package com.lge.qmemoplus.ui.editor.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by the editor and the viewer for as long as they live: when the activity whose audio
 * view is playing or recording goes away, the audio is stopped and its notification (posted by
 * PlayNotificationService) is cancelled, so no notification outlives the screen that owns the
 * player.
 */
public class CancelAudioNotiCallback implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (QAudioManager.compareContext(activity)) {
            QAudioManager.stop();
            QAudioManager.cancelNotification(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
