package com.lge.qmemoplus.utils.cache;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The AsyncTask that the image views load their bitmaps with. It runs on its own small pool rather
 * than the platform's single serial executor, so page decodes of one view do not queue behind
 * unrelated tasks of the app.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnDualThread(Params... params) {
        executeOnExecutor(DUAL_THREAD_EXECUTOR, params);
        return this;
    }
}
