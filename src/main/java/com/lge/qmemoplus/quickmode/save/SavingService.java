/*
 * Runs save requests as a bound foreground service. A client binds, gets the instance through
 * SavingServiceBinder and calls save. save puts the service in the foreground with a capture
 * notification and then, depending on the mode, starts a save task and, when asked, a task that
 * copies an image to the cliptray. The save task is given mSavingServiceHandler, and any message
 * reaching that handler takes the service out of the foreground and stops it. Both tasks share one
 * SavingData, and the clipboard task clears its clipboard bitmap when it finishes.
 */
package com.lge.qmemoplus.quickmode.save;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.quickmode.QuickModeConstants;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.systemservice.core.CliptrayManager;
import com.lge.systemservice.core.LGContext;

public class SavingService extends Service {
    private static final String TAG = SavingService.class.getSimpleName();

    private final IBinder mSavingServiceBinder = new SavingServiceBinder();

    public class SavingServiceBinder extends Binder {
        public SavingService getService() {
            return SavingService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[onCreate]");
        super.onCreate();
    }

    /**
     * The channel is created first, since a notification on a missing channel is not shown on
     * newer Android. 420003 is the notification id that stopForeground(true) later removes.
     */
    public void startForeground() {
        NotificationUtils.createSaveNotificationChannelIfNeeded(getApplicationContext(), "QMEMOPLUS_SAVE");

        startForeground(420003,
                NotificationUtils.getNotification(getApplicationContext(), "QMEMOPLUS_SAVE",
                        R.string.quick_mode_app_name, R.string.capturing_screen, R.drawable.stat_sys_capture_plus));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "[onStartCommand] Received start id " + startId + ": " + intent);
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent if no start is pending.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "[onBind]");
        return mSavingServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "[onUnbind]");
        return super.onUnbind(intent);
    }

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the service. Both
     * branches stop the service the same way, whatever the message code.
     */
    protected Handler mSavingServiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QuickModeConstants.SAVE_MODE_STORAGE:
                case QuickModeConstants.SAVE_MODE_EDITOR:
                    stopForeground(true);
                    stopSelf();
                    break;

                default:
                    stopForeground(true);
                    stopSelf();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true for a blank transparent drawing and recycles it in that case, so the caller
     * must not use the bitmap afterward. A non-blank bitmap is left untouched.
     */
    private boolean isDrawingEmpty(Bitmap drawingBitmap) {
        if (BitmapUtils.isCleanTransparentBitmap(drawingBitmap)) {
            if (drawingBitmap != null && !drawingBitmap.isRecycled()) {
                drawingBitmap.recycle();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a Toast and calls startForeground directly, so callers should invoke it on a thread
     * with a looper. Storage, editor and presto modes run both tasks, and notebook mode runs only
     * the save task. Other modes start nothing here; LongSavingService starts the text-mode task
     * itself after this returns.
     */
    public void save(SavingData savingData) {
        Log.d(TAG, "[save]");

        startForeground();

        switch (savingData.mMode) {
            case QuickModeConstants.SAVE_MODE_STORAGE:
            case QuickModeConstants.SAVE_MODE_EDITOR:
            case QuickModeConstants.SAVE_MODE_PRESTO_EDITOR:
            case QuickModeConstants.SAVE_MODE_PRESTO_STORAGE:
                if (savingData.mIsMemoBG) {
                    // With a memo background, an empty drawing has nothing to save. Instead of
                    // starting a task, the mode code is sent to the handler, which stops the
                    // service.
                    if (isDrawingEmpty(savingData.mDrawingBitmap)) {
                        Toast.makeText(getApplicationContext(),
                                R.string.blank_memo_message,
                                Toast.LENGTH_SHORT).show();
                        if (mSavingServiceHandler != null) {
                            mSavingServiceHandler.sendEmptyMessage(savingData.mMode);
                        }
                    } else {
                        runSaveAsyncTask(savingData);
                        runClipBoardAsyncTask(savingData);
                    }
                } else {
                    runSaveAsyncTask(savingData);
                    runClipBoardAsyncTask(savingData);
                }
                break;
            case QuickModeConstants.SAVE_MODE_NOTEBOOK:
                runSaveAsyncTask(savingData);
                break;
            default:
                break;
        }
    }

    protected void runSaveAsyncTask(SavingData savingData) {
        SavingAsyncTask savingAsyncTask =
            new SavingAsyncTask(0, mSavingServiceHandler, savingData);

        // The thread-pool executor lets this task run alongside the clipboard task rather than
        // wait in a queue behind it.
        savingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void runClipBoardAsyncTask(SavingData savingData) {
        // Only data built with the clipboard flag set gets a cliptray copy.
        if (savingData.mIsSavedClipBoard) {
            SaveClipBoardAsyncTask saveClipBoardAsyncTask =
                new SaveClipBoardAsyncTask(savingData);

            saveClipBoardAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * onPreExecute looks up the cliptray manager on the thread that starts the task.
     * doInBackground copies the clipboard bitmap, but only for storage, editor and presto modes.
     * onPostExecute then recycles that bitmap on the UI thread.
     */
    private class SaveClipBoardAsyncTask extends AsyncTask<Void, Void, Void> {
        private LGContext mServiceContext;
        private CliptrayManager mClipManager;
        private SavingData mSavingData;

        public SaveClipBoardAsyncTask(SavingData savingData) {
            mSavingData = savingData;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "SaveClipBoardAsyncTask [onPreExecute]");

            mServiceContext = new LGContext(mSavingData.mContext.getApplicationContext());
            mClipManager =
                (CliptrayManager) mServiceContext.getLGSystemService("cliptray");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            switch (mSavingData.mMode) {
                case QuickModeConstants.SAVE_MODE_STORAGE:
                case QuickModeConstants.SAVE_MODE_EDITOR:
                case QuickModeConstants.SAVE_MODE_PRESTO_EDITOR:
                case QuickModeConstants.SAVE_MODE_PRESTO_STORAGE:
                    // The copy is skipped when the manager is missing, there is no bitmap, or the
                    // cliptray service is not connected.
                    if (mClipManager != null && mSavingData.mClipBoardBitmap != null &&
                            mClipManager.isServiceConnected()) {
                        Log.d(TAG, "copyImageToCliptray start");
                        mClipManager.copyImageToCliptray(mSavingData.mClipBoardBitmap);
                        Log.d(TAG, "copyImageToCliptray finish");
                    }
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Recycling runs even when the copy was skipped, so the bitmap is released in every
            // case. Nulling the field keeps other readers of the shared SavingData from using a
            // recycled bitmap.
            if (mSavingData.mClipBoardBitmap != null) {
                mSavingData.mClipBoardBitmap.recycle();
                mSavingData.mClipBoardBitmap = null;
            }
            Log.d(TAG, "SaveClipBoardAsyncTask [onPostExecute]");
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
    }
}
