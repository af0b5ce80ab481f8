/*
 * Wraps a handwriting recognition engine. It brings up an engine, a language manager and a
 * recognizer once resource files are in place. It picks a recognition language from the device
 * locale or from a broadcast, and turns touch events into strokes that are committed after a short
 * pause. Construction registers four broadcast receivers and asks an external dictionary service
 * for its engine version. The reply either builds the engine directly or triggers a resource copy
 * whose completion builds it on a background thread. The recognizer's callbacks report results,
 * the committed rectangle and cancellations to a single ResultListener, and destroy releases
 * everything.
 */
package com.lge.qmemoplus.myscript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Log;
import android.view.MotionEvent;

import com.lge.qmemoplus.myscript.data.MyScriptLanguage;
import com.lge.qmemoplus.myscript.download.VodbDownloadManager;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.myscript.im.Dictionary;
import com.myscript.im.Engine;
import com.myscript.im.EventListener;
import com.myscript.im.Language;
import com.myscript.im.LanguageManager;
import com.myscript.im.Recognizer;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

public class MyScriptSolution {
    private final String TAG = MyScriptSolution.class.getSimpleName();

    private Engine mEngine;
    private Recognizer mRecognizer;
    private LanguageManager mLanguageManager;
    private Context mContext;
    // stroke information
    private final StrokeHolder mStrokeHolder = new StrokeHolder();
    /**
     * Bounding box of all points in the current batch of strokes. It is reset on the first
     * accepted down of a batch and handed to onCommit as this same object, not a copy.
     */
    private RectF mStrokeRectF = new RectF();
    /**
     * Pixel distance taken from the device's minimum size. A new down farther than this from the
     * previous lift, in raw screen coordinates, ends the batch.
     */
    private int mDistanceLimit = 0;
    private ResultListener mResultListener = null;

    /**
     * Milliseconds of idle time after a lift before pending strokes are committed. A new accepted
     * down within this window removes the scheduled commit, so its stroke joins the same batch.
     */
    private static final int COMMIT_TIMEOUT = 300;
    /**
     * Created in the constructor, so the delayed commit runs on the looper of the thread that
     * built this object.
     */
    private Handler mCommitHandler;
    private final Runnable mTimeoutCallback = () -> commit();
    private Point mPointStart = null;
    /**
     * Raw point of the last accepted lift. Commit clears it, so the first down after a commit is
     * never judged too far.
     */
    private Point mPointEnd = null;
    /**
     * Raw point of the last accepted lift, kept across commits. It is only read by pointer-down
     * and cancel, to decide whether to reset the rectangle.
     */
    private Point mPointPreviousEnd = null;
    /**
     * Set when a down is rejected, so the moves and lift of that gesture are ignored. It is
     * cleared by that lift, by the next down, or by a cancel.
     */
    private boolean mCanceled = false;
    /**
     * Zero means no accepted down since the last commit, so the first down of a batch never counts
     * as a tool change.
     */
    private int mDownToolType = 0; // 1 finger, 2 Pen

    /**
     * Receives recognizer output: the result when recognition ends, the dirty rectangle on commit,
     * and cancellations from the recognizer or from a failed addStroke.
     */
    public interface ResultListener {
        void onRecognitionEnd(com.myscript.im.Result result);
        void onCommit(RectF rect);
        void onCancel();
    }

    public void setResultListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    /**
     * Receivers are registered before the version request is sent, so the reply broadcast has a
     * listener when it arrives. The no-argument Handler binds to the calling thread, which must
     * have a looper.
     */
    public MyScriptSolution(Context context) {
        mContext = context;
        registerReceivers();
        checkEngineVersionService(context);
        mCommitHandler = new Handler();
        mDistanceLimit = DeviceInfoUtils.getRealDeviceMinSize(mContext);
    }

    /**
     * Static, so it is shared by every instance. True means the next accepted down resets the
     * rectangle instead of expanding it. That down sets it false, and onCommit, pointer-down and
     * cancel set it back to true.
     */
    private static boolean sFirst = true;

    private BroadcastReceiver mResourceCopyReceiver;
    private BroadcastReceiver mEngineVersionCheckReceiver;
    private BroadcastReceiver mLocaleChangedReceiver;
    private BroadcastReceiver mChangeVodbReceiver;

    /**
     * Broadcast that switches the recognition language; its extra carries the locale string passed
     * to changeMode.
     */
    public static final String ACTION_CHANGE_VODB = "com.lge.MyScriptSolution.ChangeVodb";
    public static final String EXTRA_VODB_LANGUAGE_KEY = "extra_vodb_language_key";

    /**
     * True when the version file exists under the app-private Data directory. This is one of the
     * two markers that resources were already copied.
     */
    private boolean isExistVODBVersion() {
        File directory = mContext.getDir("Data", Context.MODE_PRIVATE);
        File file = new File(directory, MyScriptConfig.VODB_VERSION_PATH);
        return file.exists() ? true : false;
    }

    private boolean isExistVODBProperty() {
        File directory = mContext.getDir("Data", Context.MODE_PRIVATE);
        File file = new File(directory, MyScriptConfig.PROPERTY_PATH);
        return file.exists() ? true : false;
    }

    /**
     * Builds the native objects if needed, then applies the language of the current default
     * locale.
     */
    private void initEngine() {
        createMyScriptModule(mContext);
        initSetMode();
    }

    /**
     * Returns at once if a live engine exists. Otherwise each object needs the one before it: the
     * language manager needs the engine, and the recognizer needs both. A null at any step stops
     * there and leaves the later fields unset. Exceptions are only logged, so the only sign of
     * failure is a null field.
     */
    private void createMyScriptModule(Context context) {
        Log.d(TAG, "mEngine: " + mEngine + " mLanguageManager: " + mLanguageManager + " mRecognizer: " + mRecognizer);

        if (mEngine != null && !mEngine.isDestroyed()) {
            return;
        }

        try {

            // Property files that cannot be read arrive here as null.
            mEngine = Engine.create(MyCertificate.getBytes(), createEnginePropertyFile(), createEngineProperties());

            if (mEngine == null) {
                Log.d(TAG, "failed to create engine");
                return;
            }

            mLanguageManager = mEngine.createLanguageManager(createLanguageManagerPropertyFile(), createLanguageProperties());

            if (mLanguageManager == null) {
                Log.d(TAG, "failed to create language manager");
                return;
            }

            // Rescans the search path so the language list is current before the recognizer is
            // created.
            mLanguageManager.refreshLanguageList();

            mRecognizer = mEngine.createRecognizer(mLanguageManager, createRecognizerPropertyFile(), createRecognizerProperties());

            if (mRecognizer == null) {
                Log.d(TAG, "failed to create recognizer");
                return;
            }

            // Without this listener no results, commits or cancels would reach the ResultListener.
            mRecognizer.setEventListener(mRecognitionEventListener);
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private Properties createEngineProperties() {
        String enginePath;
        enginePath = ResourceHelper.getEnginePath(mContext);
        Log.d(TAG, "ENGINE_SO path : " + enginePath);

        // Engine property: native library path
        Properties engineProperties = new Properties();
        engineProperties.setProperty("com.myscript.engine.library", enginePath);
        return engineProperties;
    }

    /**
     * Resolves Engine.properties under the property path. It returns null instead of an unreadable
     * file, and the engine is then created with that null.
     */
    private File createEnginePropertyFile() {
        File engineFileProperty;
        String path = ResourceHelper.checkResourcePath(mContext, MyScriptConfig.PROPERTY_PATH + "Engine.properties");
        engineFileProperty = new File(path);
        if (!engineFileProperty.canRead()) {
            engineFileProperty = null;
            Log.d(TAG, "failed to create EnginePropertyFile");
        }
        return engineFileProperty;
    }

    private Properties createLanguageProperties() {
        String languageSearchPath;
        Properties languageManagerProperties = new Properties();
        // Language manager property: search path and manifest suffix
        languageSearchPath = ResourceHelper.getLangSearchPath(mContext);
        Log.d(TAG, "languageSearchPath : " + languageSearchPath);

        // Languages are looked up under the search path and are described by manifest files ending
        // in .conf.
        languageManagerProperties.setProperty("com.myscript.im.languageSearchPath", languageSearchPath);
        languageManagerProperties.setProperty("com.myscript.im.languageManifestSuffix", ".conf");
        return languageManagerProperties;
    }

    private File createLanguageManagerPropertyFile() {
        File languagePropertyFile;
        String languageManagerPropertyPath = ResourceHelper.checkResourcePath(mContext, MyScriptConfig.PROPERTY_PATH + "LanguageManager.properties");
        languagePropertyFile = new File(languageManagerPropertyPath);
        if (!languagePropertyFile.canRead()) {
            languagePropertyFile = null;
            Log.d(TAG, "failed to create LanguageManagerPropertyFile");
        }
        return languagePropertyFile;
    }

    private Properties createRecognizerProperties() {
        // Recognizer property
        // no additional properties required
        Properties recognizerProperties = new Properties();
        return recognizerProperties;
    }

    private File createRecognizerPropertyFile() {
        File recognizerPropertyFile;
        String recognizerPropertyPath = ResourceHelper.checkResourcePath(mContext, MyScriptConfig.PROPERTY_PATH + "Recognizer.properties");
        recognizerPropertyFile = new File(recognizerPropertyPath);
        if (!recognizerPropertyFile.canRead()) {
            recognizerPropertyFile = null;
            Log.d(TAG, "failed to create RecognizerPropertyFile");
        }
        return recognizerPropertyFile;
    }

    /**
     * Creates the four receivers and registers them on the held context. Each receiver checks its
     * action again before acting. They stay registered until destroy calls unregisterReceivers.
     */
    private void registerReceivers() {
        mResourceCopyReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("com.lge.calligraphydictionary.intent.action.RESOURCE_COPY_FINISH".equals(intent.getAction())) {
                    // Engine creation runs on a background task here. The version receiver below
                    // calls initEngine on the main thread, where unhandled broadcasts are
                    // delivered.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            initEngine();
                            return null;
                        }
                    }.execute();
                }
            }
        };

        mEngineVersionCheckReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if ("com.lge.calligraphydictionary.intent.action.RETURN_ENGINE_VERSION".equals(intent.getAction())) {

                    long t1 = System.currentTimeMillis();

                    // A missing extra falls back to the threshold itself, so the old resources are
                    // kept. Example: a reply of 80701408 deletes the old resources, while 80701407
                    // or no extra keeps them.
                    int engineVersion = intent.getIntExtra("engine_version", 80701407);
                    Log.d(TAG, "engineVersion = " + engineVersion);
                    if (engineVersion > 80701407) {
                        ResourceHelper.deleteOldVODBResource(mContext);
                        Log.d(TAG, "deleteOldVODBResource");
                    }

                    // When both markers are present, the engine is built now. Otherwise the
                    // dictionary service is asked to copy the resources, and its
                    // RESOURCE_COPY_FINISH broadcast builds the engine later.
                    if (isExistVODBVersion() && isExistVODBProperty()) {
                        initEngine();
                    } else {
                        startCalligraphyDictionaryService(context);
                    }

                    long t2 = System.currentTimeMillis();
                    Log.d(TAG, "total time : " + (t2 - t1));
                }
            }
        };

        mLocaleChangedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                    // Reapplies the language for the new default locale without rebuilding the
                    // engine.
                    initSetMode();
                }
            }
        };

        mChangeVodbReceiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                if (ACTION_CHANGE_VODB.equals(intent.getAction())) {
                    String vodb = intent.getStringExtra(EXTRA_VODB_LANGUAGE_KEY);
                    // If the key maps to no available language, changeMode falls back to en_US.
                    changeMode(vodb);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.calligraphydictionary.intent.action.RESOURCE_COPY_FINISH");
        mContext.registerReceiver(mResourceCopyReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("com.lge.calligraphydictionary.intent.action.RETURN_ENGINE_VERSION");
        mContext.registerReceiver(mEngineVersionCheckReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mContext.registerReceiver(mLocaleChangedReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_VODB);
        mContext.registerReceiver(mChangeVodbReceiver, filter);
    }

    /**
     * Each receiver is unregistered once and then nulled, so a second call only logs.
     */
    private void unregisterReceivers() {
        if (mResourceCopyReceiver != null) {
            mContext.unregisterReceiver(mResourceCopyReceiver);
            mResourceCopyReceiver = null;
        }
        if (mEngineVersionCheckReceiver != null) {
            mContext.unregisterReceiver(mEngineVersionCheckReceiver);
            mEngineVersionCheckReceiver = null;
        }
        if (mLocaleChangedReceiver != null) {
            mContext.unregisterReceiver(mLocaleChangedReceiver);
            mLocaleChangedReceiver = null;
        }
        if (mChangeVodbReceiver != null) {
            mContext.unregisterReceiver(mChangeVodbReceiver);
            mChangeVodbReceiver = null;
        }
        Log.d(TAG, "unregisterReceivers");
    }

    private void initSetMode() {
        // Only the first locale of the default list is used. Its toString form, such as en_US, is
        // the key passed to changeMode.
        Locale locale = LocaleList.getDefault().get(0);
        Logd.d(TAG, "[initSetMode] locale : " + locale.toString());
        changeMode(locale.toString());
    }

    /**
     * Maps a locale string to a downloaded language. Example: a locale whose language is missing
     * or not available ends up as en_US. The chosen key then goes through the Language and
     * MyScriptLanguage lookups to reach setMode.
     */
    private void changeMode(String localeString) {
        Log.d(TAG, "[changeMode] localeString : " + localeString);

        com.myscript.atk.resourcemanager.Language language = VodbDownloadManager.getInstance(mContext)
                .getLanguageFromISO(localeString);
        String languageKey;
        if (language != null && language.isAvailable()) {
            languageKey = language.getLanguageKey();
            Logd.d(TAG, "[changeMode] gonna use : " + languageKey);
        } else {
            Logd.d(TAG, "[changeMode] not available anything. use en_US");
            languageKey = "en_US";
        }
        setMode(MyScriptLanguage.get(com.lge.qmemoplus.myscript.data.Language.get(languageKey)));
    }

    /**
     * Asks the dictionary package to copy resources, only on devices that support it. On other
     * devices nothing is sent and only a log line is written.
     */
    private void startCalligraphyDictionaryService(Context context) {
        if (DeviceInfoUtils.isSupportCalligraphyDictionary(context)) {
            Log.d(TAG, "startCalligraphyDictionaryService");
            Intent intent = new Intent("com.lge.calligraphydictionary.intent.action.RESOURCE_COPY_START");
            intent.setPackage("com.lge.calligraphydictionary");
            context.startService(intent);
        } else {
            Log.d(TAG, "not existed calligraphy dictionary module");
        }
    }

    /**
     * Starts the version handshake. The reply arrives as RETURN_ENGINE_VERSION and is handled by
     * mEngineVersionCheckReceiver.
     */
    private void checkEngineVersionService(Context context) {
        if (DeviceInfoUtils.isSupportCalligraphyDictionary(context)) {
            Log.d(TAG, "checkEngineVersionService");
            Intent intent = new Intent("com.lge.calligraphydictionary.intent.action.CHECK_ENGINE_VERSION");
            intent.setPackage("com.lge.calligraphydictionary");
            context.startService(intent);
        } else {
            Log.d(TAG, "not existed calligraphy dictionary module");
        }
    }

    /**
     * Returns true only when the list refresh and the mode change both ran without throwing.
     * Before the engine exists these fields are null, so the resulting NullPointerException is
     * caught and false is returned. The listener's onSetMode and onSetModeFailed callbacks log the
     * outcome.
     */
    public boolean setMode(MyScriptLanguage language) {
        boolean result = false;
        Logd.d(TAG, "[setMode] language : " + language);
        try {
            mLanguageManager.refreshLanguageList();
            Logd.d(TAG, "[setMode] languageCode : " + language.getISO() + ", mode : " + language.getMode());
            mRecognizer.setMode(language.getISO(), language.getMode());
            Logd.d(TAG, "[setMode] done");
            result = true;
        } catch (Exception e) {
            Log.d(TAG, "setMode() was failed : " + e.getMessage());
        }

        return result;
    }

    /**
     * Grows the rectangle to include the point. The else branches are enough because left never
     * exceeds right: the rectangle starts empty or from resetDirtyRect. Example: with left 10 and
     * right 20, a point at x 25 moves right to 25.
     */
    private void expandDirtyRect(float x, float y) {
        if (x < mStrokeRectF.left) {
            mStrokeRectF.left = x;
        } else if (x > mStrokeRectF.right) {
            mStrokeRectF.right = x;
        }
        if (y < mStrokeRectF.top) {
            mStrokeRectF.top = y;
        } else if (y > mStrokeRectF.bottom) {
            mStrokeRectF.bottom = y;
        }
    }

    /**
     * Collapses the rectangle to a single point, starting a new batch.
     */
    private void resetDirtyRect(float x, float y) {
        mStrokeRectF.left = x;
        mStrokeRectF.right = x;
        mStrokeRectF.top = y;
        mStrokeRectF.bottom = y;
    }

    /**
     * Feeds a touch event into the current stroke and schedules the commit.
     */
    public void processTouchEvent(MotionEvent event) {
        // Integer view coordinates feed the stroke holder, while the float copies feed the
        // rectangle.
        int x = (int)event.getX();
        int y = (int)event.getY();
        float eventX = event.getX();
        float eventY = event.getY();
        int historySize = event.getHistorySize();
        Logd.d(TAG, "[processTouchEvent] action : " + event.getAction());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Logd.d(TAG, "[processTouchEvent] [ACTION_DOWN] mDownToolType: " + mDownToolType + ",  ToolType : " + event.getToolType(0));
                boolean isToolTypeChanged = false;
                // A tool change only counts after an accepted down in this batch, because commit
                // resets the stored tool type to zero.
                if (mDownToolType != 0) {
                    if (mDownToolType != event.getToolType(0)) {
                        isToolTypeChanged = true;
                    }
                }
                mCanceled = false;
                mPointStart = new Point((int) event.getRawX(), (int) event.getRawY());
                Logd.d(TAG, "[processTouchEvent] [ACTION_DOWN] eventY: " + eventY);
                // A down far from the last lift, or made with another tool, ends the current
                // batch. The pending commit runs at once and the rest of this gesture is ignored.
                // Example: a lift at raw 100,100 and a down at 400,500 are 500 apart, so the down
                // is rejected if the limit is below 500.
                if (mPointEnd != null && (isItFarEnoughBetweenDots(mPointStart, mPointEnd) || isToolTypeChanged)) {
                    Logd.d(TAG, "[processTouchEvent] ignore down. set cancel true. mCommitHandler : "
                          + mCommitHandler);
                    if (mCommitHandler != null) {
                        mCommitHandler.removeCallbacks(mTimeoutCallback);
                        commit();
                    }
                    mCanceled = true;
                    break;
                }

                mDownToolType = event.getToolType(0);

                // The first accepted down after a commit or cancel resets the rectangle. Later
                // downs in the same batch extend it.
                if (sFirst) {
                    resetDirtyRect(eventX, eventY);
                    sFirst = false;
                } else {
                    expandDirtyRect(eventX, eventY);
                }
                mStrokeHolder.startStroke(x, y);
                // Removing the scheduled commit lets a stroke started within the timeout join the
                // same batch.
                if (mCommitHandler != null) {
                    mCommitHandler.removeCallbacks(mTimeoutCallback);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCanceled) {
                    Logd.d(TAG, "[processTouchEvent] ignore move.");
                    break;
                }
                // Only the latest sample of a move is used. Historical samples are skipped for
                // both the stroke and the rectangle.
                expandDirtyRect(eventX, eventY);
                mStrokeHolder.addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                if (mCanceled) {
                    Logd.d(TAG, "[processTouchEvent] ignore up. set false, ToolType : "
                            + event.getToolType(0));
                    mCanceled = false;
                    break;
                }

                // Both lift points are stored: mPointEnd for the next down's distance test, and
                // mPointPreviousEnd for a later pointer-down or cancel.
                mPointEnd = new Point((int) event.getRawX(), (int) event.getRawY());
                mPointPreviousEnd = new Point((int) event.getRawX(), (int) event.getRawY());
                Logd.d(TAG, "[processTouchEvent] [ACTION_UP] eventY: " + event.getRawY() + ", ToolType : "
                        + event.getToolType(0));
                // Historical samples of the lift event widen the rectangle but are not added to
                // the stroke.
                for (int index = 0; index < historySize; ++index) {
                    eventX = event.getHistoricalX(index);
                    eventY = event.getHistoricalY(index);
                    expandDirtyRect(eventX, eventY);
                }

                mStrokeHolder.addPoint(x, y);

                try {
                    // A failed add is reported to the listener as a cancel, but the commit is
                    // still scheduled below.
                    mRecognizer.addStroke(mStrokeHolder);
                } catch (Exception e) {
                    if (mResultListener != null) {
                        mResultListener.onCancel();
                    }
                    Log.d(TAG, "addStroke() was failed : " + e.getMessage());
                }
                if (mCommitHandler != null) {
                    // Every accepted lift schedules the commit for the timeout later. An accepted
                    // down before then removes it.
                    mCommitHandler.postDelayed(mTimeoutCallback, COMMIT_TIMEOUT);
                }
                break;
            // A second finger or a system cancel discards the stroke in progress and any scheduled
            // commit. It also cancels the recognizer, whose onCancel callback then notifies the
            // listener.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                Point endPoint = new Point((int)event.getRawX(), (int)event.getRawY());
                // If the point is near the last lift, the rectangle is reset to it; if far, the
                // rectangle is left as is. Either way sFirst is set, so the next down resets it
                // again.
                if (mPointPreviousEnd != null && isItFarEnoughBetweenDots(mPointPreviousEnd,
                        endPoint)) {
                    Logd.d(TAG, "[processTouchEvent] [ACTION_CANCEL] eventY: " + eventY
                            + ", far enough");
                } else {

                    resetDirtyRect(eventX, eventY);
                    Logd.d(TAG, "[processTouchEvent] [ACTION_CANCEL] eventY: " + eventY
                            + ", not far");
                }

                mStrokeHolder.clearStroke();
                sFirst = true;
                mCanceled = false;

                if (mRecognizer != null) {
                    mRecognizer.cancel();
                }
                if (mCommitHandler != null) {
                    mCommitHandler.removeCallbacks(mTimeoutCallback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the lift point so the next down is not compared against strokes already sent. It then
     * asks the recognizer to commit and resets the tool type. The rectangle reaches the listener
     * through onCommit.
     */
    private void commit() {
        mPointEnd = null;
        if (mRecognizer != null) {
            Logd.d(TAG, "[commit] commit done!!");
            mRecognizer.commit();
        }
        mDownToolType = 0;
    }

    /**
     * Releases the recognizer, the language manager and then the engine, the reverse of creation
     * order, and finally unregisters the receivers.
     */
    public void destroy() {
        if (mRecognizer != null) {
            mRecognizer.destroy();
            Log.d(TAG, "mRecognizer.isDestroyed() = " + mRecognizer.isDestroyed());
            mRecognizer = null;
        }
        if (mLanguageManager != null) {
            mLanguageManager.destroy();
            Log.d(TAG, "mLanguageManager.isDestroyed() = " + mLanguageManager.isDestroyed());
            mLanguageManager = null;
        }
        if (mEngine != null) {
            mEngine.destroy();
            Log.d(TAG, "mEngine.isDestroyed() = " + mEngine.isDestroyed());
            mEngine = null;
        }

        Log.d(TAG, "dispose");
        unregisterReceivers();
    }

    /**
     * Engine callbacks, most of which only log. Recognition end, commit and cancel are forwarded
     * to the ResultListener without a null check, so it must be set before strokes are added.
     */
    EventListener mRecognitionEventListener = new EventListener() {
        @Override
        public void onSetMode(Language language, String modeName) {
            Log.d(TAG, "\"" + language.getName() + ", " + modeName + "\" was set");
        }

        @Override
        public void onSetModeFailed(Language language, String modeName, RuntimeException e) {
            Log.d(TAG, "setMode() was failed");
            Log.d(TAG, "     : language - \"" + language.getName() + "\"");
            Log.d(TAG, "     : mode - \"" + modeName + "\"");
            Log.d(TAG, "     : " + e.getMessage());
        }

        @Override
        public void onSetPositionAndScaleIndicator(float baselinePosition, float xHeight,
                                                   float lineSpacing) {
            Log.d(TAG, "setPositionAndScaleIndicator() was successfully called");
            Log.d(TAG, "     : baseline position - \"" + Float.toString(baselinePosition) + "\"");
            Log.d(TAG, "     : x height - \"" + Float.toString(xHeight) + "\"");
            Log.d(TAG, "     : line spacing - \"" + Float.toString(lineSpacing) + "\"");
        }

        @Override
        public void onSetPositionAndScaleIndicatorFailed(float baselinePosition, float xHeight,
                                                         float lineSpacing, RuntimeException e) {
            Log.d(TAG, "setPositionAndScaleIndicator() was failed");
            Log.d(TAG, "     : baseline position - \"" + Float.toString(baselinePosition) + "\"");
            Log.d(TAG, "     : x height - \"" + Float.toString(xHeight) + "\"");
            Log.d(TAG, "     : line spacing - \"" + Float.toString(lineSpacing) + "\"");
            Log.d(TAG, "     : " + e.getMessage());
        }

        @Override
        public void onSetUserDictionary(Dictionary dictionary) {
            Log.d(TAG, "setUserDictionary() was successfully called with \"" + dictionary.toString() + "\"");
        }

        @Override
        public void onSetUserDictionaryFailed(Dictionary dictionary, RuntimeException e) {
            Log.d(TAG, "setUserDictionary() was failed");
            Log.d(TAG, "     : dictionary - \"" + dictionary.toString() + "\"");
            Log.d(TAG, "     : " + e.getMessage());
        }

        @Override
        public void onNewInputItem() {
            Log.d(TAG, "newInputItem() was successfully called");
        }

        @Override
        public void onNewInputItemFailed(RuntimeException e) {
            Log.d(TAG, "newInputItem() was failed");
            Log.d(TAG, "     : " + e.getMessage());
        }

        @Override
        public void onAddStroke(int sessionIndex, int strokeIndex) {
        }

        @Override
        public void onAddStrokeFailed(int sessionIndex, int strokeIndex, RuntimeException e) {
            Log.d(TAG, "addStroke() was failed");
            Log.d(TAG, "     : session index - \"" + Integer.toString(sessionIndex) + "\"");
            Log.d(TAG, "     : stroke index - \"" + Integer.toString(strokeIndex) + "\"");
            Log.d(TAG, "     : " + e.getMessage());
        }

        @Override
        public void onFlowSync(int count) {
            Log.d(TAG, "flowSync() was successfully called with value \"" + Integer.toString(count) + "\"");
        }

        @Override
        public void onRecognitionStart(int recognizedStrokeCount, int unrecognizedStrokeCount, int modifiedStrokeCount) {
        }

        @Override
        public void onRecognitionProgress(int recognizedStrokeCount, int unrecognizedStrokeCount) {
        }

        @Override
        public void onRecognitionEnd() {
            Logd.d(TAG, "[onRecognitionEnd] Recognition done!!");

            // Reads the recognizer's current result and hands it to the listener.
            com.myscript.im.Result r = mRecognizer.getResult(false, true);

            mResultListener.onRecognitionEnd(r);
        }

        @Override
        public void onRecognitionFailed(RuntimeException e) {
            Log.d(TAG, "Recognition was failed");
            Log.d(TAG, "     : " + e.getMessage());

        }

        @Override
        public void onCommit() {
            // The result is read here only for logging; the listener gets the rectangle instead.
            // sFirst is set so the next down starts a new rectangle, but the listener holds the
            // same RectF object that later strokes change.
            com.myscript.im.Result r = mRecognizer.getResult(false, true);
            Logd.d(TAG, "[onCommit] result : " + r);

            sFirst = true;
            mResultListener.onCommit(mStrokeRectF);
        }

        @Override
        public void onCommitFailed(RuntimeException e) {
            Log.d(TAG, "commit() was failed");
            Log.d(TAG, "     : " + e.getMessage());

        }

        @Override
        public void onCancel() {
            Log.d(TAG, "cancel() was successfully called");
            mResultListener.onCancel();
        }

        @Override
        public void onCancelFailed(RuntimeException e) {
            Log.d(TAG, "cancel() was failed");
            Log.d(TAG, "     : " + e.getMessage());

        }
    };

    /**
     * Straight-line distance between two raw points, where only a distance strictly above the
     * limit counts as far. Example: dx 30 and dy 40 give 50, which is far only if the limit is
     * below 50.
     */
    private boolean isItFarEnoughBetweenDots(Point start, Point end) {
        double distance = Math.sqrt(
                Math.pow(Math.abs(start.x - end.x), 2)
                        + Math.pow(Math.abs(start.y - end.y), 2));

        boolean result;
        if (distance > mDistanceLimit) {
            result = true;
        } else {
            result = false;
        }

        Logd.d(TAG, "[isItFarEnoughBetweenDots] result : " + result + ", distance : " + distance
                + ", mDistanceLimit : " + mDistanceLimit);

        return result;
    }
}
