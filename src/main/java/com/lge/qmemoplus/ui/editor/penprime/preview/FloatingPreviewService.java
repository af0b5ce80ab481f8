/*
 * Job service that runs FloatingPreview's thumbnail job on its background executor and reports
 * completion when the job's callback fires.
 */
package com.lge.qmemoplus.ui.editor.penprime.preview;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class FloatingPreviewService extends JobService {
    private static final String TAG = FloatingPreviewService.class.getSimpleName();

    private FloatingPreview mFloatingPreview;


    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d(TAG, "onStartJob");

        // mFloatingPreview is set in onCreate, which runs before any onStartJob.
        mFloatingPreview.makeThumbnail(new FloatingPreview.JobCallback() {
            @Override
            public void onJobFinished() {
                Log.d(TAG, "onJobFinished");
                jobFinished(jobParameters, false);
            }
        });
        // Returning true means work continues after return; jobFinished is called later from the
        // callback without asking for a reschedule.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mFloatingPreview = new FloatingPreview(getApplicationContext());
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to reschedule a stopped job; the queued task itself is
        // not cancelled here.
        return true;
    }
}
