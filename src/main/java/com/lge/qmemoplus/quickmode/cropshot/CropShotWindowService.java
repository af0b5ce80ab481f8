/*
 * Foreground service that opens a floating crop window for each start request. onStartCommand
 * reads the "displayID", "uri", "isRect" and "filePath" extras, posts a notification, builds the
 * manager, window and presenter, passes the image source to the manager and then starts the
 * window. Each start replaces the objects stored by the previous one.
 */
package com.lge.qmemoplus.quickmode.cropshot;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class CropShotWindowService extends Service {

    private static final String TAG = CropShotWindowService.class.getSimpleName();

    private final int NOTIFICATON_ID = 1818218;

    private CropShotManager mCropShotManager;
    private CropShotFloatingWindow mFloatingWindow;
    private CropShotPresenter mPresenter;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"onStartCommand / flags : " + flags + " startId : " + startId);

        Context context = this;
        // -10 marks a missing extra; any larger id yields a context for that display, used for the
        // channel, manager and window.
        int displayId = intent.getIntExtra("displayID", -10);

        if ( displayId > -10) {
            context = DeviceInfoUtils.createDisplayContext(this , displayId);
        }

        String channelId = "QMEMOPLUS_CROPSHOT";
        NotificationUtils.createNotificationChannelIfNeeded(context
                                                  , channelId
                                                  , R.string.pin_to_screen);

        Notification notification = new Notification.Builder(context, channelId)
                .setContentTitle(getResources().getString(R.string.quick_mode_app_name))
                .setContentText(getResources().getString(R.string.pin_to_screen))
                .setSmallIcon(R.drawable.stat_sys_capture_plus)
                .build();

        startForeground(NOTIFICATON_ID, notification);

        mCropShotManager = new CropShotManager(context);
        mFloatingWindow = new CropShotFloatingWindow(context, mCropShotManager);
        mPresenter = new CropShotPresenter(mFloatingWindow, mCropShotManager, new com.lge.qmemoplus.utils.log.Log());

        // These values are set before mFloatingWindow.start, so they are in place for whatever
        // start triggers; "isRect" defaults to true.
        mCropShotManager.setUri((Uri)intent.getParcelableExtra("uri"));
        mCropShotManager.setIsRectBitmap(intent.getBooleanExtra("isRect", true));
        mCropShotManager.setFilePath(intent.getStringExtra("filePath"));

        mFloatingWindow.start();
        // Not sticky, so the system does not restart the service with a null intent, which matters
        // because extras are read here without a null check.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and runs only through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }
}
