/*
 * Records voice and plays audio items in EditorActivity through QAudioManager, over Robolectric's
 * MediaRecorder and MediaPlayer, and drives PlayNotificationService from the intent the editor
 * starts. audioMemo stores an audio MemoObject, writes its file and registers a duration with
 * ShadowMediaPlayer, so the memo opened with open() can play. The tests then stop playback or
 * recording through clicks, broadcasts, audio-focus loss, the notification's stop intent, call
 * state, missing files and full storage. QAudioManager's state is static and shared by the
 * process, so setup clears its receiver and teardown stops it after every test.
 */
package com.lge.qmemoplus.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.ui.editor.player.PlayNotificationService;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.utils.storage.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice recording and audio playback in the editor: QAudioManager over the platform's
 * MediaRecorder and MediaPlayer (Robolectric's), the playing notification of
 * PlayNotificationService and its stop button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = com.lge.qmemoplus.appwidget.DeviceAudioManager.class)
public class AudioMemoTest {
    /**
     * Used for broadcasts, started services and activities, and system services.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        StoreReset.resetForEditor();
        // held for the process; each test runs in a new application that has none registered
        QAudioManager.sBlockingReceiver = null;
    }

    @After
    public void quiet() {
        // the player is the process's; a test leaves none behind
        QAudioManager.stop();
    }

    /**
     * Returns the first QAudioView in the window, or null when there is none.
     */
    static QAudioView audioView(EditorActivity editor) {
        List<QAudioView> out = new ArrayList<>();
        find(editor.getWindow().getDecorView(), out);
        return out.isEmpty() ? null : out.get(0);
    }

    /**
     * Does not descend into a QAudioView, so audio views nested inside one another would not be
     * collected.
     */
    static void find(View v, List<QAudioView> out) {
        if (v instanceof QAudioView) {
            out.add((QAudioView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                find(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the controller rather than the activity, so tests can deliver new intents and drive
     * lifecycle steps.
     */
    ActivityController<EditorActivity> open(long id) {
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", id);
        ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class, open).setup();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(c.get(), "holiday"));
        return c;
    }

    /** The notification service the editor asked for (after its one-second delay). */
    Intent notificationRequest() {
        // Advancing the main looper 1100 ms passes the editor's one-second delay before the
        // service request is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent i;
        // Drains the started-service queue until a PlayNotificationService intent turns up. Other
        // services are skipped and consumed, and null is returned if the queue runs dry.
        while ((i = shadowOf(mApp).getNextStartedService()) != null) {
            if (i.getComponent() != null
                    && PlayNotificationService.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** A memo with an audio item whose file (a song the test writes) the platform player knows. */
    static long audioMemo(int durationMs) throws Exception {
        return audioMemo(durationMs, 0);
    }

    /**
     * locked is passed both to memo creation and to the path builder, so the file lands where that
     * memo's audio is looked for.
     */
    static long audioMemo(int durationMs, int locked) throws Exception {
        long id = EditorTextTest.memo("holiday", locked);
        MemoObject audio = new MemoObject();
        audio.setMemoId(id);
        audio.setOrder(1);
        // Type 3 with a file under "audios", the same pairing AttachmentTest checks for picked
        // audio.
        audio.setType(3);
        audio.setFileName("song.m4a");
        audio.setDesc("song\nThe Band");
        // The raw description is stored as "10000|song".
        audio.setDescRaw("10000|song");
        new MemoFacade(RuntimeEnvironment.getApplication()).saveMemoObject(audio);
        String path = FileUtils.getAbsolutePath(RuntimeEnvironment.getApplication(), id, "audios", "song.m4a", locked);
        // Creates the memo's audios folder before writing the 2048-byte file.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2048]);
        }
        // Registers the path with ShadowMediaPlayer and this duration, so the platform player can
        // handle the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return id;
    }

    static void play(QAudioView view) {
        view.performClick();
        // Returns once playback has started, so callers can assert on the playing state.
        EditorScreensTest.waitFor(QAudioManager::isPlaying);
    }

    @Test
    public void voiceRecordedFromTheInsertPanelBecomesASavedAudioItem() throws Exception {
        long id = EditorTextTest.memo("holiday", 0);
        EditorActivity editor = open(id).get();
        // Panel cell 5 puts a voice-recorder item into the memo.
        AttachmentTest.insert(editor, 5);
        QAudioView item = audioView(editor);
        assertNotNull(item);
        // The first click on the recorder starts recording.
        item.performClick();
        EditorScreensTest.waitFor(QAudioManager::isRecording);
        assertTrue(QAudioManager.isRecording());
        // The notification request is read while still recording.
        Intent request = notificationRequest();
        assertNotNull(request);
        // A recording asks for view type 11, while playback (below) asks for 10.
        assertEquals(11, request.getIntExtra(PlayNotificationService.EXTRA_AUDIO_VIEW_TYPE, 0));
        assertEquals(id, request.getLongExtra(PlayNotificationService.EXTRA_MEMO_ID, 0));

        // A second click stops recording.
        item.performClick();
        EditorRun.idle(3);
        assertFalse(QAudioManager.isRecording());
        // the recorder item has turned into a player of the recording
        assertEquals(1, AttachmentTest.count(item, com.lge.qmemoplus.ui.editor.views.QPlayView.class));
        AttachmentTest.save(editor);

        MemoObject saved = null;
        for (MemoObject o : new MemoFacade(mApp).loadMemoObjects(id)) {
            if (o.getType() == 3) {
                saved = o;
            }
        }
        assertNotNull(saved);
        // A recording is stored as an .aac file whose first 14 characters are read below as a
        // timestamp.
        assertTrue(saved.getFileName(), saved.getFileName().endsWith(".aac"));
        // a played-back item now ("10000"), titled with the recording's time to the second
        String time = new SimpleDateFormat("yyMMdd_HHmmss").format(
                new SimpleDateFormat("yyyyMMddHHmmss").parse(saved.getFileName().substring(0, 14)));
        // The expected title is the voice_recorder string, an underscore and that time; the
        // notification request made while recording already carried it.
        String title = mApp.getString(R.string.voice_recorder) + "_" + time;
        assertEquals("10000|" + title, saved.getDescRaw());
        assertEquals(title, request.getStringExtra(PlayNotificationService.EXTRA_TITLE));

        // what the device's recorder wrote (the host's writes nothing) plays back from the saved item
        String path = FileUtils.getAbsolutePath(mApp, id, "audios", saved.getFileName(), 0);
        // Writes 2048 bytes at the saved file's path and registers a 5-second duration, so
        // reopening can play it.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[2048]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5_000, 0));
        // Reopens the memo in a new editor and plays its only audio item.
        play(audioView(open(id).get()));
        assertTrue(QAudioManager.isPlaying(title));
    }

    @Test
    public void anAudioFileWithoutTitleInfoIsTitledWithItsFileName() throws Exception {
        long id = audioMemo(60_000);
        MemoFacade facade = new MemoFacade(mApp);
        for (MemoObject o : facade.loadMemoObjects(id)) {
            // Clears the description in the stored object, so the shown title has to come from the
            // file name.
            o.setDesc(null);
            facade.updateMemoObject(o);
        }
        assertTrue(EditorScreensTest.shows(open(id).get(), "song"));
    }

    @Test
    public void playbackShowsItsNotificationAndTheNotificationsStopButtonStopsIt() throws Exception {
        long id = audioMemo(60_000);
        // open() returns a controller so the stop intent can later be delivered with newIntent.
        ActivityController<EditorActivity> editor = open(id);
        QAudioView item = audioView(editor.get());
        assertTrue(EditorScreensTest.shows(editor.get(), "song"));
        play(item);
        assertTrue(QAudioManager.isPlaying("song"));
        assertTrue(item.isActive());

        Intent request = notificationRequest();
        assertEquals(PlayNotificationService.ACTION_PLAY_START_NOTIFICATION, request.getAction());
        assertEquals(10, request.getIntExtra(PlayNotificationService.EXTRA_AUDIO_VIEW_TYPE, 0));
        // Starts the service with the editor's request: create, then one start command with flags
        // 0 and start id 1.
        ServiceController<PlayNotificationService> service =
                Robolectric.buildService(PlayNotificationService.class, request).create().startCommand(0, 1);
        EditorScreensTest.waitFor(() -> shadowOf(service.get()).getLastForegroundNotification() != null);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals("song", shown.extras.getString(Notification.EXTRA_TITLE));
        // The ongoing flag is set, so the notification cannot be swiped away while playing.
        assertEquals(Notification.FLAG_ONGOING_EVENT, shown.flags & Notification.FLAG_ONGOING_EVENT);

        // the notification's stop button opens the editor again, for the same memo, with STOP_AUDIO
        View big = shown.bigContentView.apply(mApp, new android.widget.FrameLayout(mApp));
        big.findViewById(R.id.action0).performClick();
        // The click starts an activity whose intent is resolved below to EditorActivity, with the
        // stop extra and the memo id.
        Intent stop = shadowOf(mApp).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(stop, 0).activityInfo.name);
        assertTrue(stop.getBooleanExtra("com.lge.qmemoplus.action.STOP_AUDIO", false));
        assertEquals(id, stop.getLongExtra("memo_id", -1));
        // Delivers the stop intent to the editor that is already running.
        editor.newIntent(stop);
        assertFalse(QAudioManager.isPlaying());
        assertFalse(item.isActive());
        // the service sees the playback end and takes its notification down
        EditorScreensTest.waitFor(() -> shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void closingTheEditorStopsItsPlaybackAndNotification() throws Exception {
        long id = audioMemo(60_000);
        ActivityController<EditorActivity> editor = open(id);
        play(audioView(editor.get()));
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // Posts the playing notification directly, so the assertion below shows that closing the
        // editor clears it.
        nm.notify(354263100, QAudioManager.getAudioNotification(mApp, "song", id, 10));
        // Runs the editor through pause, stop and destroy, the lifecycle of closing it.
        editor.pause().stop().destroy();
        assertFalse(QAudioManager.isPlaying());
        // No notifications remain posted.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void noisyOutputOrAnUnpluggedHeadsetStopsPlayback() throws Exception {
        long id = audioMemo(60_000);
        EditorActivity editor = open(id).get();
        QAudioView item = audioView(editor);
        play(item);
        // The noisy-output broadcast alone must stop playback.
        mApp.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        EditorRun.idle(2);
        assertFalse(QAudioManager.isPlaying());

        play(item);
        // State 1 (plugged in) leaves playback running, while state 0 (unplugged) below stops it.
        mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        EditorRun.idle(2);
        assertTrue(QAudioManager.isPlaying());
        mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        EditorRun.idle(2);
        assertFalse(QAudioManager.isPlaying());

        // another app takes the audio focus
        play(item);
        AudioManager am = mApp.getSystemService(AudioManager.class);
        // Calls the listener from the editor's last focus request directly with AUDIOFOCUS_LOSS,
        // as happens when another app takes focus.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(QAudioManager.isPlaying());
        assertFalse(item.isActive());
    }

    @Test
    public void nothingPlaysOrRecordsDuringACallAndAMissingFileDoesNotPlay() throws Exception {
        long id = audioMemo(60_000);
        // Deletes the audio file while its stored object remains.
        new File(FileUtils.getAbsolutePath(mApp, id, "audios", "song.m4a", 0)).delete();
        EditorActivity editor = open(id).get();
        audioView(editor).performClick();
        // Waits for the toast, since the refusal may not be immediate.
        EditorScreensTest.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mApp.getString(R.string.cannot_play_audio), ShadowToast.getTextOfLatestToast());
        assertFalse(QAudioManager.isPlaying());

        // Marks a call in progress; both playback and recording are then refused with their own
        // toasts.
        shadowOf(editor.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        audioView(editor).performClick();
        EditorRun.idle(3);
        assertEquals(mApp.getString(R.string.cannot_play_during_call), ShadowToast.getTextOfLatestToast());
        AttachmentTest.insert(editor, 5);
        QAudioView recorder = null;
        List<QAudioView> items = new ArrayList<>();
        find(editor.getWindow().getDecorView(), items);
        for (QAudioView v : items) {
            // The recorder is the audio item that contains one QRecordView.
            if (AttachmentTest.count(v, com.lge.qmemoplus.ui.editor.views.QRecordView.class) == 1) {
                recorder = v;
            }
        }
        // Clicking the recorder during a call must not start recording.
        recorder.performClick();
        EditorRun.idle(3);
        assertEquals(mApp.getString(R.string.sp_cannot_record_during_call_NORMAL), ShadowToast.getTextOfLatestToast());
        assertFalse(QAudioManager.isRecording());
    }

    @Test
    public void aLockedMemosAudioPlaysFromATemporaryCopyThatGoesAtStop() throws Exception {
        long id = audioMemo(60_000, 1);
        // A locked memo's audio is expected to play from a copy in the lock temp folder, so that
        // copy's path gets its own registered duration.
        File copy = new File(StatusManager.getLockTempDir(mApp), "song.m4a");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Intent open = new Intent("com.lge.qmemoplus.action.OPEN_LOCK_MEMO").setClass(mApp, EditorActivity.class)
                .putExtra("memo_id", id);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        EditorScreensTest.waitFor(() -> EditorScreensTest.shows(editor, "holiday"));
        QAudioView item = audioView(editor);
        play(item);
        assertTrue(QAudioManager.isPlaying("song"));
        assertTrue(copy.exists());

        // Stopping playback must remove the copy while the locked original stays.
        item.performClick();
        assertFalse(QAudioManager.isPlaying());
        EditorScreensTest.waitFor(() -> !copy.exists());
        assertFalse(copy.exists());
        assertTrue(new File(FileUtils.getAbsolutePath(mApp, id, "audios", "song.m4a", 1)).exists());
    }

    @Test
    public void recordingStopsWhenStorageRunsOutAndASongStopsAtItsEnd() throws Exception {
        // The song lasts 1.5 s, so advancing the looper 2 s below runs past its end.
        long id = audioMemo(1_500);
        EditorActivity editor = open(id).get();
        QAudioView song = audioView(editor);
        play(song);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        EditorScreensTest.waitFor(() -> !song.isActive());
        assertFalse(QAudioManager.isPlaying());
        assertFalse(song.isActive());

        AttachmentTest.insert(editor, 5);
        QAudioView recorder = null;
        List<QAudioView> items = new ArrayList<>();
        find(editor.getWindow().getDecorView(), items);
        // With the song and one new recorder item, any item that is not the song is the recorder.
        for (QAudioView v : items) {
            if (v != song) {
                recorder = v;
            }
        }
        recorder.performClick();
        EditorScreensTest.waitFor(QAudioManager::isRecording);
        assertTrue(QAudioManager.isRecording());
        // Reports 1000 blocks with 0 free and 0 available on external storage, which must stop the
        // running recording with the storage_full toast.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 0, 0);
        EditorScreensTest.waitFor(() -> !QAudioManager.isRecording());
        assertFalse(QAudioManager.isRecording());
        assertEquals(mApp.getString(R.string.storage_full), ShadowToast.getTextOfLatestToast());
    }
}
