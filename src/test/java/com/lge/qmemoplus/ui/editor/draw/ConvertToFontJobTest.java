package com.lge.qmemoplus.ui.editor.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.myscript.atk.resourcemanager.server.LanguageServer;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.myscript.LanguageDevice;
import com.lge.qmemoplus.myscript.MyScriptConfig;
import com.lge.qmemoplus.myscript.download.VodbDownloadManager;
import com.lge.qmemoplus.ui.editor.pen.CalligraphyFontPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handwriting to font text in the editor opened with OPEN_EDITOR_PEN: the first tap on the
 * calligraphy button offers the language download, whose Download fetches the language list from
 * the loopback server; then, in convert mode, the strokes go to the recognizer and its committed
 * text lands in the memo as a CalligraphyFontPen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ConvertToFontJobTest {

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What the calligraphy-dictionary app copies: the engine's property files and en_US. */
    private static void copiedRecognitionData(Application app) throws Exception {
        File data = app.getDir("Data", Context.MODE_PRIVATE);
        for (String p : new String[]{MyScriptConfig.ENGINE_PROPERTIES, MyScriptConfig.LANGUAGE_PROPERTIES,
                MyScriptConfig.RECOGNIZER_PROPERTIES}) {
            write(new File(data, MyScriptConfig.PROPERTY_PATH + p), "#\n");
        }
        File version = new File(data, MyScriptConfig.VODB_VERSION_PATH);
        write(new File(version, "conf/en_US.conf"), "name=en_US\nmodes=text,si_text\n"
                + "resource.ak=../resources/en_US/en_US-ak-cur.res\n");
        write(new File(version, "resources/en_US/en_US-ak-cur.res"), "alphabet\n");
    }

    @Test
    public void strokesInConvertModeBecomeCalligraphyFontText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LanguageDevice.penDeviceWithDictionaryApp(app);
        copiedRecognitionData(app);
        LanguageServer server = LanguageDevice.startServer("en_US");
        try {
            EditorRun run = EditorRun.open("com.lge.qmemoplus.action.OPEN_EDITOR_PEN", -1);
            // the calligraphy-dictionary app answers the engine version check
            app.sendBroadcast(new Intent(MyScriptConfig.ACTION_RETURN_ENGINE_VERSION)
                    .putExtra(MyScriptConfig.EXTRA_ENGINE_VERSION, MyScriptConfig.MYSCRIPT_ENGINE_VERSION));
            EditorRun.idle(20);

            // The language list was never fetched: the first tap offers the download. Download
            // fetches the list and, as the SDK then starts its folder afresh, en_US from the server.
            LanguageDevice.bindResourceManager(app);
            run.tap(R.id.calligraphyButton);
            assertFalse(run.activity.findViewById(R.id.calligraphyButton).isSelected());
            LanguageDevice.pressDownload();
            DownloadManager downloads = app.getSystemService(DownloadManager.class);
            LanguageDevice.waitFor(() -> shadowOf(downloads).getRequestCount() == 4);
            assertTrue(server.getRequests().contains("/vodb/latest.json"));
            assertEquals(4, LanguageDevice.playDownloads(app, false));
            VodbDownloadManager manager = VodbDownloadManager.getInstance(app);
            LanguageDevice.waitFor(() -> manager.getLanguageFromISO("en_US").isAvailable());

            run.tap(R.id.calligraphyButton);
            EditorRun.idle(5);
            assertTrue(run.activity.findViewById(R.id.calligraphyButton).isSelected());
            run.stroke(100, 100, 100, 200);   // l
            run.stroke(250, 150, 310, 150);   // -, one word further
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
            EditorRun.idle(5);

            Field list = DrawViewGroup.class.getDeclaredField("mDrawingList");
            list.setAccessible(true);
            List<?> drawings = (List<?>) list.get(run.draw);
            assertEquals(1, drawings.size());
            assertTrue(drawings.get(0) instanceof CalligraphyFontPen);
            assertEquals("l -", ((CalligraphyFontPen) drawings.get(0)).getCalligraphyText());
            assertTrue(run.drawn(80, 220) > 0);
        } finally {
            server.stop();
        }
    }
}
