/*
 * Robolectric tests of turning copied voice recordings into memos. A test writes files to the
 * mounted external storage and sends the copied broadcast with their relative names. It then finds
 * the started InsertVoiceMemoService, runs it and polls until the service stops itself. Finally it
 * reads the memo and its objects from the database. Further tests check that a name leaving the
 * storage or a wrong name count creates no memo. Another checks that a restart with a null intent
 * stops the service.
 */
package com.lge.qmemoplus.voicememo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;


import com.lge.qmemoplus.content.ProviderTest;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A copied voice recording with its transcript (VOICE_MEMO_COPIED) becomes a memo in "Voice memos". */
@RunWith(RobolectricTestRunner.class)
public class VoiceMemoTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Empties the store and mounts external storage before each test, so write can create
        // files and the memo table starts empty.
        StoreReset.reset();
        StoreReset.mountStorage();
    }

    private static void write(String name, byte[] data) throws IOException {
        // Names are resolved against the external storage directory. Parent folders are created as
        // needed, and the stream is closed by try-with-resources.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private void deliver(String... fileNames) throws InterruptedException {
        Intent intent = new Intent(VoiceMemoConstants.ACTION_BROADCAST_VOICE_MEMO_COPIED);
        intent.putExtra(VoiceMemoConstants.BROADCAST_EXTRA_FILE_NAMES, fileNames);
        mApp.sendBroadcast(intent);
        // Idling the main looper lets the broadcast receiver run and start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Skips any started service that has no component or another class. If no
        // InsertVoiceMemoService intent is found, service ends up null and the test fails on the
        // next lines.
        do {
            service = shadowOf(mApp).getNextStartedService();
        } while (service != null && (service.getComponent() == null
                || !InsertVoiceMemoService.class.getName().equals(service.getComponent().getClassName())));
        assertEquals(InsertVoiceMemoService.class.getName(), service.getComponent().getClassName());
        // The command is started with startId 1. The loop then polls up to 500 times at 10 ms
        // intervals, about five seconds in all, idling the main looper so the main-thread stop can
        // run.
        InsertVoiceMemoService running = Robolectric.buildService(InsertVoiceMemoService.class, service)
                .create().startCommand(0, 1).get();
        // the task works in the background and stops the service from the main thread when done
        for (int i = 0; i < 500 && !shadowOf(running).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void recordingAndTranscriptBecomeAVoiceMemo() throws Exception {
        // The recording and its transcript share the base name "meeting", and both names are sent
        // in one broadcast.
        write("VoiceRecorder/meeting.m4a", new byte[] {1, 2, 3, 4});
        write("VoiceRecorder/meeting.txt", "agenda: budget".getBytes(StandardCharsets.UTF_8));
        deliver("VoiceRecorder/meeting.m4a", "VoiceRecorder/meeting.txt");

        // The category is looked up by "phone" and the default voice-memo category name.
        long category = new CategoryFacade(mApp).getOriginalCategoryId("phone", CategoryUtils.DEFAULT_CAT_VOICEMEMO);
        List<Memo> memos = new MemoFacade(mApp).getMemos(category, "");
        assertEquals(1, memos.size());
        List<MemoObject> objects = new MemoFacade(mApp).loadMemoObjects(memos.get(0).getId());
        // The memo holds three objects. The first holds the transcript text, and the second has
        // type 3 with a description starting with the recording's base name.
        assertEquals(3, objects.size());
        assertEquals("agenda: budget", objects.get(0).getDescRaw().trim());
        assertEquals(3, objects.get(1).getType());
        assertTrue(objects.get(1).getDesc().startsWith("meeting"));
    }

    @Test
    public void namesOutsideTheStorageOrOfTheWrongCountMakeNoMemo() throws Exception {
        write("a.m4a", new byte[] {1});
        write("a.txt", "x".getBytes(StandardCharsets.UTF_8));
        // The first delivery has a name that climbs out of the storage directory. The second has
        // only one name. Each delivery must still end with the service stopping itself, and
        // neither may create a memo.
        deliver("../a.m4a", "a.txt");
        deliver("a.m4a");
        assertTrue(new MemoFacade(mApp).isMemoTableEmpty());
    }

    @Test
    public void stickyRestartWithoutIntentStopsTheService() {
        // after the process is killed, the system restarts a sticky service with a null intent
        InsertVoiceMemoService running = Robolectric.buildService(InsertVoiceMemoService.class)
                .create().get();
        // Calls onStartCommand directly with a null intent and startId 2. The service must stop
        // itself and leave the memo table empty.
        running.onStartCommand(null, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertTrue(new MemoFacade(mApp).isMemoTableEmpty());
    }
}
