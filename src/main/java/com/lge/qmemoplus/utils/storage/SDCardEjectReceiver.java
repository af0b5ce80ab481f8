/*
 * A broadcast receiver that finishes its hosting activity once shared storage becomes unavailable.
 * The constructor builds a filter for media eject and unmount broadcasts on file-scheme data, and
 * getIntentFilter exposes it for registration. On a broadcast, if storage is missing, an Activity
 * context is finished once. A toast appears only when that activity's class matches the component
 * returned by DeviceInfoUtils.getBGAppComponentName.
 */
package com.lge.qmemoplus.utils.storage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class SDCardEjectReceiver extends BroadcastReceiver {
    private static final String TAG = SDCardEjectReceiver.class.getSimpleName();

    IntentFilter mFilter;
    /**
     * Set before finishing so later eject or unmount broadcasts do not finish or show the toast
     * again. It is never reset.
     */
    private boolean mIsFinish = false;

    public SDCardEjectReceiver() {
        super();
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // These media broadcasts carry a file Uri of the mount point, so without the file data
        // scheme the filter would match none of them.
        mFilter.addDataScheme("file");
    }

    public IntentFilter getIntentFilter() {
        return mFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String className = context.getClass().getName();
        Log.d(TAG, "[SDCardEjectReceiver] onReceive " + className + " action : " + intent.getAction());
        if (!StorageUtils.isAvailableStorage() && !mIsFinish) {
            Log.d(TAG, "[SDCardEjectReceiver] not available storage");
            // A non-Activity context is only logged. mIsFinish stays false, so a later broadcast
            // is checked again.
            if (context instanceof Activity) {
                mIsFinish = true;
                ComponentName componentName = DeviceInfoUtils.getBGAppComponentName(context, 0);
                if (componentName != null && className.equals(componentName.getClassName())) {
                    Toast.makeText(context, R.string.no_storage, Toast.LENGTH_SHORT).show();
                }
                ((Activity) context).finish();
            }
        }
    }
}
