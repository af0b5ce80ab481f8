package com.lge.qmemoplus;

import android.content.Context;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

/**
 * Host stand-in for a phone's layout of the app's folder on external storage: on a device
 * getExternalFilesDir(null) is &lt;external storage&gt;/Android/data/&lt;package&gt;/files, the folder the
 * backup agent and the size providers read; Robolectric's ContextImpl puts it in a folder of its own.
 * Registered for every run in robolectric.properties, so the start command and the tests see the same host.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class HostExternalFilesDir extends ShadowContextImpl {
    @RealObject
    private Context realContext;

    @Implementation
    @Override
    protected File getExternalFilesDir(String type) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + realContext.getPackageName() + "/files");
        if (type != null) {
            dir = new File(dir, type);
        }
        dir.mkdirs();
        return dir;
    }
}
