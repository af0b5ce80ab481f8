/*
 * Service whose onBind returns null, so no client can bind to it.
 */
package com.evernote.intentsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class IntentSyncHelperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
