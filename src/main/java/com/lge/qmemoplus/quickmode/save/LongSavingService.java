/*
 * Sends long-capture data to its own save task and adds text-mode saving to the base service's
 * handling of modes.
 */
package com.lge.qmemoplus.quickmode.save;

import com.lge.qmemoplus.quickmode.QuickModeConstants;

public class LongSavingService extends SavingService {
    @Override
    protected void runSaveAsyncTask(SavingData savingData) {
        // long capture data is saved by its own task
        if (savingData instanceof LongSavingData) {
            // execute() uses AsyncTask's default serial executor, not the thread pool that the
            // base task runs on.
            new LongSavingAsyncTask(2,
                    mSavingServiceHandler, savingData).execute();
        } else {
            super.runSaveAsyncTask(savingData);
        }
    }

    @Override
    public void save(SavingData savingData) {
        super.save(savingData);

        // The base switch has no case for text mode, so the save for that mode starts here.
        if (savingData.mMode == QuickModeConstants.SAVE_MODE_TEXT) {
            runSaveAsyncTask(savingData);
        }
    }
}
