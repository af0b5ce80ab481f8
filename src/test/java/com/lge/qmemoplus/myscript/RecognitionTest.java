/*
 * Drives MyScriptSolution under Robolectric the way the editor does. Creating a solution starts a
 * version-check service. The test answers with an engine-version broadcast and places recognition
 * files in the app's private Data directory, then feeds synthetic MotionEvents and records what
 * the result listener reports. The engine is built off the main thread, so waitForEngine polls
 * setMode until it succeeds. Commits and results show up only after the main looper is advanced by
 * 400 ms. The result list, the commit list and the cancel counter are filled solely by the
 * listener that createSolution installs.
 */
package com.lge.qmemoplus.myscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.myscript.im.Result;
import com.lge.qmemoplus.myscript.data.MyScriptLanguage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Convert-to-text recognition as the editor reaches it through MyScriptSolution: the recognition
 * data check with the calligraphy-dictionary app (played here), then strokes to text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecognitionTest {

    /**
     * Package name the solution addresses for data copies; setUp installs an enabled package under
     * this name so the dictionary app counts as present.
     */
    private static final String CALLIGRAPHY = "com.lge.calligraphydictionary";

    private Application mApp;
    private MyScriptSolution mSolution;
    /**
     * Each result's toString in arrival order; tests compare the last entry with the expected
     * text.
     */
    private final List<String> mResults = new ArrayList<>();
    /**
     * Each rectangle is copied in the listener, so later changes to the RectF passed in cannot
     * alter what the test asserts.
     */
    private final List<RectF> mCommits = new ArrayList<>();
    private int mCancels;

    @Before
    public void setUp() throws Exception {
        // a stroke left open by an earlier solution would start the next one's rectangle at 0, 0
        java.lang.reflect.Field first = MyScriptSolution.class.getDeclaredField("sFirst");
        // setAccessible lets the reflective write reach the field whatever its declared access;
        // the target is null because the field is static.
        first.setAccessible(true);
        first.set(null, true);
        mApp = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = CALLIGRAPHY;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CALLIGRAPHY;
        info.applicationInfo.enabled = true;
        // Registers the package, enabled, with Robolectric's package manager so lookups of the
        // dictionary app find it.
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        // Only tests that created a solution have one to destroy.
        if (mSolution != null) {
            mSolution.destroy();
        }
    }

    private void createSolution() {
        mSolution = new MyScriptSolution(mApp);
        mSolution.setResultListener(new MyScriptSolution.ResultListener() {
            @Override
            public void onRecognitionEnd(Result result) {
                // Only the string form is kept, which is what the assertions compare, such as "lo
                // -".
                mResults.add(result.toString());
            }

            @Override
            public void onCommit(RectF rect) {
                mCommits.add(new RectF(rect));
            }

            @Override
            public void onCancel() {
                mCancels++;
            }
        });
    }

    /** What the calligraphy-dictionary app copies: the engine's property files and one language. */
    static void copyRecognitionData(Context context, String language, boolean withResources) throws IOException {
        // getDir creates or opens the private app_Data directory; the property folder and the
        // versioned data folder both sit under it.
        File data = context.getDir("Data", Context.MODE_PRIVATE);
        File property = new File(data, MyScriptConfig.PROPERTY_PATH);
        write(new File(property, MyScriptConfig.ENGINE_PROPERTIES), "# engine\n");
        write(new File(property, MyScriptConfig.LANGUAGE_PROPERTIES), "# language manager\n");
        write(new File(property, MyScriptConfig.RECOGNIZER_PROPERTIES), "# recognizer\n");
        File version = new File(data, MyScriptConfig.VODB_VERSION_PATH);
        // The conf lists the language's modes and points at its alphabet resource relative to the
        // conf folder, so "../resources/en_US/en_US-ak-cur.res" resolves to the file written just
        // below.
        write(new File(version, "conf/" + language + ".conf"), "name=" + language + "\nmodes=text,si_text\n"
                + "resource.ak=../resources/" + language + "/" + language + "-ak-cur.res\n");
        // With withResources false the conf names a file that does not exist;
        // languageWithoutItsResourcesCannotRecognize depends on exactly that.
        if (withResources) {
            write(new File(version, "resources/" + language + "/" + language + "-ak-cur.res"), "alphabet\n");
        }
    }

    static void write(File file, String text) throws IOException {
        // Missing parent folders are created first, since the conf and resource paths are several
        // levels deep.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Removes and returns the oldest started-service intent not yet taken, or null when none is
     * left, so each call consumes one intent.
     */
    private Intent nextStartedService() {
        return shadowOf(mApp).getNextStartedService();
    }

    /**
     * Plays the dictionary app's answer to the version check, then drains the main looper so the
     * receiver runs before this method returns.
     */
    private void replyEngineVersion(int version) {
        mApp.sendBroadcast(new Intent(MyScriptConfig.ACTION_RETURN_ENGINE_VERSION)
                .putExtra(MyScriptConfig.EXTRA_ENGINE_VERSION, version));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine is ready once a mode can be set; the engine is created in the background. */
    private boolean waitForEngine() throws InterruptedException {
        // At most 100 tries 20 ms apart, so about two seconds of real time before it reports
        // false.
        for (int i = 0; i < 100; i++) {
            // Runs pending main-thread work before each try.
            shadowOf(Looper.getMainLooper()).idle();
            if (mSolution.setMode(MyScriptLanguage.TYPE_ENGLISH_US)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Event clock, starting at the uptime when the test object is built; touch moves it 10 ms
     * forward per event so every event is later than the one before.
     */
    private long mTime = SystemClock.uptimeMillis();

    private void touch(int action, float x, float y) {
        // downTime takes the value before the increment and eventTime the value after, so an event
        // at mTime 1000 gets down 1000 and event time 1010, and mTime is left at 1010.
        MotionEvent event = MotionEvent.obtain(mTime, mTime += 10, action, x, y, 0);
        mSolution.processTouchEvent(event);
        // The event goes back to the pool once processed, as obtain expects.
        event.recycle();
    }

    private void stroke(float[] xy) {
        // The first pair becomes ACTION_DOWN, the last becomes ACTION_UP, and every pair between
        // becomes ACTION_MOVE. The 11 points from line give 1 down, 9 moves and 1 up; a single
        // pair gives a down and an up at the same place.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length - 2; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static float[] line(float x0, float y0, float x1, float y1) {
        // Eleven evenly spaced points including both ends: line(100, 100, 100, 200) gives y = 100,
        // 110, …, 200 at x = 100.
        float[] xy = new float[22];
        for (int i = 0; i <= 10; i++) {
            xy[2 * i] = x0 + (x1 - x0) * i / 10f;
            xy[2 * i + 1] = y0 + (y1 - y0) * i / 10f;
        }
        return xy;
    }

    private static float[] circle(float cx, float cy, float r) {
        // Builds 25 points over 24 steps, so the first and the last both sit at the top of the
        // circle and the stroke closes. The angle starts at -π/2, which is the top on a screen
        // whose y grows downward; circle(130, 160, 20) spans x 110 to 150 and y 140 to 180.
        float[] xy = new float[2 * 25];
        for (int i = 0; i < 25; i++) {
            double a = -Math.PI / 2 + 2 * Math.PI * i / 24;
            xy[2 * i] = (float) (cx + r * Math.cos(a));
            xy[2 * i + 1] = (float) (cy + r * Math.sin(a));
        }
        return xy;
    }

    @Test
    public void strokesInConvertModeAreRecognizedAndCommitted() throws Exception {
        createSolution();
        // The version check starts as soon as the solution exists; the data is copied afterwards,
        // before the reply, as the dictionary app would do.
        assertEquals(MyScriptConfig.ACTION_CHECK_ENGINE_VERSION, nextStartedService().getAction());
        copyRecognitionData(mApp, "en_US", true);
        // Replies with exactly the built-in version, unlike the newer one in
        // newerEngineDropsOtherDataVersions, so the copied data stays.
        replyEngineVersion(MyScriptConfig.MYSCRIPT_ENGINE_VERSION);
        assertTrue(waitForEngine());

        stroke(line(100, 100, 100, 200));   // l
        stroke(circle(130, 160, 20));        // o, touching the l
        stroke(line(250, 160, 310, 160));    // -, one word further
        // No commit yet; one is only seen once the looper advances 400 ms below.
        assertTrue(mCommits.isEmpty());
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);

        // All three strokes commit together as one rectangle. Left and top come from the l's down
        // point (100, 100). Bottom is 190, not 200, because the l's up point is not added and its
        // last move is at y 190. Right is near 304: the dash's last move is 250 + 60 × 9/10, and
        // its up point at 310 is not added.
        assertEquals(1, mCommits.size());
        assertEquals("lo -", mResults.get(mResults.size() - 1));
        RectF rect = mCommits.get(0);
        assertEquals(100f, rect.left, 1f);
        assertTrue(rect.right > 300f); // up to the last move; the up point itself is not added
        assertEquals(100f, rect.top, 1f);
        assertEquals(190f, rect.bottom, 1f);

        // the next word is recognized on its own
        stroke(line(400, 100, 400, 200));
        stroke(line(380, 130, 420, 130));
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, mCommits.size());
        assertEquals("+", mResults.get(mResults.size() - 1));
    }

    @Test
    public void withoutLanguageDataTheDictionaryAppIsAskedToCopyItFirst() throws Exception {
        createSolution();
        // Discards the version-check intent so the next intent taken is the copy request.
        nextStartedService();
        // The Data folder is empty, so the reply is followed by a request addressed to the
        // dictionary app to copy the data.
        replyEngineVersion(MyScriptConfig.MYSCRIPT_ENGINE_VERSION);
        Intent copy = nextStartedService();
        assertEquals(MyScriptConfig.ACTION_RESOURCE_COPY_START, copy.getAction());
        assertEquals(CALLIGRAPHY, copy.getPackage());
        // setMode fails while the language data is absent.
        assertFalse(mSolution.setMode(MyScriptLanguage.TYPE_ENGLISH_US));

        copyRecognitionData(mApp, "en_US", true);
        // The copy-finished broadcast makes the solution load the data that is now in place.
        mApp.sendBroadcast(new Intent(MyScriptConfig.ACTION_RESOURCE_COPY_FINISH));
        assertTrue(waitForEngine());
    }

    @Test
    public void newerEngineDropsOtherDataVersions() throws Exception {
        // A conf under another version folder, next to the current one.
        File old = new File(mApp.getDir("Data", Context.MODE_PRIVATE), "VODB/8.6.0.100/conf/en_US.conf");
        write(old, "name=en_US\n");
        copyRecognitionData(mApp, "en_US", true);
        createSolution();
        // A reply one above the built-in version: the other version folder is deleted and the
        // current data still loads.
        replyEngineVersion(MyScriptConfig.MYSCRIPT_ENGINE_VERSION + 1);
        assertFalse(old.exists());
        assertTrue(waitForEngine());
        // After the check intent no further service is started, since the data was already
        // present.
        assertNull(nextStartedServiceAfterCheck());
    }

    private Intent nextStartedServiceAfterCheck() {
        nextStartedService(); // CHECK_ENGINE_VERSION
        return nextStartedService();
    }

    @Test
    public void languageWithoutItsResourcesCannotRecognize() throws Exception {
        // The conf is written, but not the alphabet resource it names.
        copyRecognitionData(mApp, "en_US", false);
        createSolution();
        replyEngineVersion(MyScriptConfig.MYSCRIPT_ENGINE_VERSION);
        // The engine never becomes ready, so waitForEngine gives up after its tries.
        assertFalse(waitForEngine());

        stroke(line(100, 100, 100, 200));
        // Writing with no engine ready is reported as one cancel and yields no result, even after
        // the delay.
        assertEquals(1, mCancels);
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void aLanguageInTheVersionedConfFolderIsDownloaded() throws Exception {
        // The parent of getFilesDir is the app's data folder, so this conf sits in the versioned
        // folder at that level rather than under app_Data; isDownloaded still finds it.
        write(new File(mApp.getFilesDir().getParent(), MyScriptConfig.VODB_VERSION_PATH + "conf/en_US.conf"), "name=en_US\n");
        assertTrue(MyScriptLanguage.TYPE_ENGLISH_US.isDownloaded(mApp));
    }

    @Test
    public void secondPointerCancelsTheWriting() throws Exception {
        copyRecognitionData(mApp, "en_US", true);
        createSolution();
        replyEngineVersion(MyScriptConfig.MYSCRIPT_ENGINE_VERSION);
        assertTrue(waitForEngine());

        stroke(line(100, 100, 100, 200));
        // ACTION_CANCEL after the stroke counts one cancel, and no commit follows the delay.
        touch(MotionEvent.ACTION_CANCEL, 100, 200);
        assertEquals(1, mCancels);
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(mCommits.isEmpty());
        assertNotNull(mSolution);
    }
}
