/*
 * JobService that runs one cleanup chosen by the "clearMode" int extra: temp folders plus a widget
 * reset, the "My folder" category plus temp folders, or the share folder. DeviceBroadcastReceiver
 * schedules it with these modes. All work runs inside onStartJob, which then reports the job
 * finished without a reschedule.
 */
package com.lge.qmemoplus;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Environment;
import android.util.Log;

import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.utils.media.MediaUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;

public class ClearDataService extends JobService {

    private final static String LOG_TAG = ClearDataService.class.getSimpleName();

    public final static String MODE_KEY = "clearMode";
    /**
     * Default when the extra is missing. This value, or any other unknown mode, matches no case,
     * so the job just finishes.
     */
    public final static int NONE_MODE = -1;
    public final static int CLEAR_APP_DATA_MODE = 0;
    public final static int CLEAR_TEMP_DIR_DEL_MODE = 1;
    public final static int CLEAR_SHARE_DIR_DEL_MODE = 2;

    @Override
    public boolean onStartJob(JobParameters params) {
        int mode = params.getExtras().getInt(MODE_KEY, NONE_MODE);
        Log.d(LOG_TAG, "requested: " + mode);

        switch (mode) {
        case CLEAR_APP_DATA_MODE:
            //Empty temp folder
            deleteOldTempFolder();
            //Reset all widgets
            MemoChangeBroadcast.sendResetAllWidgets(this, mode);
            break;
        case CLEAR_TEMP_DIR_DEL_MODE:
             // delete my folder category
            deleteMyFolderCat();
            //Delete temp dirs
            deleteOldTempFolder();
            break;
        case CLEAR_SHARE_DIR_DEL_MODE:
            deleteShareFolder();
            break;
        }

        // False means the finished job is not rescheduled.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(LOG_TAG, "onStopJob called.");
        // Returning true asks the scheduler to retry the job if it is stopped early.
        return true;
    }

    private void deleteMyFolderCat() {
        CategoryFacade categoryFacade = new CategoryFacade(this);
        long id = CategoryUtils.getDefaultCategoryId(this, "My folder");
        categoryFacade.deleteCategory(id);
    }

    private void deleteOldTempFolder() {
        // Both folder cleanups do nothing when storage is unavailable.
        if (StorageUtils.isAvailableStorage() == false) {
            return;
        }
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String tempFilePath = storagePath + File.separator + "QMemoPlusTemporary";
        String mediaFilePath = storagePath + File.separator + "RichNoteTemporary";
        // QMemoPlusTemporary is deleted directly from disk, while RichNoteTemporary goes through
        // the MediaStore helper with the flag true.
        FileUtils.delete(new File(tempFilePath));
        MediaUtils.deleteFilesFromMediaStore(getApplicationContext(), new File(mediaFilePath), true);
    }

    private void deleteShareFolder() {
        Log.d(LOG_TAG, "[deleteShareFolder]");

        if (StorageUtils.isAvailableStorage() == false) {
            return;
        }
        // The share folder sits under the app's directory, whose name comes from the
        // R.string.directory resource.
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + getResources().getString(R.string.directory);
        String shareFilePath = storagePath + File.separator +"share";
        MediaUtils.deleteFilesFromMediaStore(getApplicationContext(), new File(shareFilePath), false);
    }

}
