/*
 * Tests the widget's voice memo button end to end. widgetButton turns the button's PendingIntent
 * into an explicit intent for AppWidgetMemoVoiceRecorverActivity; running that screen saves a memo
 * with a recording item, opens the editor for a result and broadcasts MEMO_UPDATE_NEW. The second
 * test records and saves in that editor through QAudioManager's recorder, and the third checks
 * that the screen closes and saves nothing without storage permission or free space. setUp gives
 * every test an empty store, mounted storage and granted storage permissions.
 */
package com.lge.qmemoplus.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.utils.storage.FileUtils;

import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A voice memo from the widget: the memo with its recording item, the editor, the widgets told. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioManager.class, qualifiers = "xxhdpi")
public class VoiceMemoWidgetTest {
    /**
     * The test application, set in setUp and used by every test.
     */
    private Application mApp;

    @Before
    public void setUp() {
        WidgetTestData.freshStore();
        mApp = (Application) WidgetTestData.context();
        // The third test shows the screen finishes at once when these are denied, so the other
        // tests need them granted.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The intent behind the widget's voice memo button, as the button's PendingIntent holds it. */
    private Intent widgetButton(int widgetId) {
        // The widget id is carried in the button's intent and comes back in the editor intent as
        // new_memo_widget.
        PendingIntent button = QMemoPlusAppWidgetUtils.buildNewMemoVoiceRecorderIntent(mApp, widgetId);
        // Reads the intent the PendingIntent holds without sending it.
        Intent intent = shadowOf(button).getSavedIntent();
        // the activity manager resolves the action through the manifest
        intent.setComponent(mApp.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        return intent;
    }

    @Test
    public void widgetButtonSavesAVoiceMemoAndOpensItsEditor() {
        // setup() runs the activity through create, start and resume, so the memo is already saved
        // when it returns.
        Activity activity = Robolectric.buildActivity(AppWidgetMemoVoiceRecorverActivity.class,
                widgetButton(7)).setup().get();

        MemoFacade facade = new MemoFacade(mApp);
        // One memo on page 0 of the account shows that exactly one memo was saved.
        List<Memo> memos = facade.getMemos(com.lge.qmemoplus.account.AccountManager.getAccount(), 0);
        assertEquals(1, memos.size());
        Memo memo = memos.get(0);
        assertEquals("A", memo.getObjectOrder());
        List<MemoObject> objects = facade.loadMemoObjects(memo.getId());
        // Three objects, with the recording item second (index 1): type 3, an .aac file name and a
        // description starting "10001|".
        assertEquals(3, objects.size());
        MemoObject audio = objects.get(1);
        assertEquals(3, audio.getType());
        assertTrue(audio.getFileName(), audio.getFileName().endsWith(".aac"));
        assertTrue(audio.getDescRaw(), audio.getDescRaw().startsWith("10001|"));

        // The editor is opened for a result; memo_id ties it to the saved memo and new_memo_widget
        // to widget 7 from widgetButton.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.lge.qmemoplus.action.OPEN_EDITOR", editor.intent.getAction());
        assertEquals(memo.getId(), editor.intent.getLongExtra("memo_id", -1));
        assertEquals(7, editor.intent.getIntExtra("new_memo_widget", -1));
        assertTrue(activity.isFinishing());

        // the three widget providers and PenPrime's memo receiver hear of the new memo
        int told = 0;
        // The list holds every broadcast sent so far, so only MEMO_UPDATE_NEW intents carrying
        // this memo's id are counted.
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.lge.qmemoplus.action.MEMO_UPDATE_NEW".equals(sent.getAction())
                    && sent.getLongExtra("memo_id", -1) == memo.getId()) {
                told++;
            }
        }
        assertEquals(4, told);
    }

    /** The first audio item of the editor's page. */
    private static QAudioView audioView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof QAudioView) {
                return (QAudioView) child;
            }
            if (child instanceof ViewGroup) {
                QAudioView found = audioView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theVoiceMemosRecordingIsMadeInItsEditorAndSaved() throws Exception {
        Activity widgetScreen = Robolectric.buildActivity(AppWidgetMemoVoiceRecorverActivity.class,
                widgetButton(3)).setup().get();
        Intent open = shadowOf(widgetScreen).getNextStartedActivityForResult().intent;
        long memoId = open.getLongExtra("memo_id", -1);
        // Opens the editor with the action and memo id the widget screen sent.
        EditorRun editor = EditorRun.open(open.getAction(), memoId);

        QAudioView item = audioView((ViewGroup) editor.activity.getWindow().getDecorView());
        // The first click on the item starts recording.
        item.performClick();
        // the recorder is prepared on a background thread and started from the main one
        for (int i = 0; i < 3000 && !QAudioManager.isRecording(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(QAudioManager.isRecording());
        // The recorder is read by reflection from QAudioManager's static sIPlayer, and its output
        // path is kept to match against the saved file later.
        MediaRecorder recorder = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(QAudioManager.class, "sIPlayer"), "mMediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        String output = shadow.getOutputPath();

        // The second click stops the recording; after idling, nothing is playing.
        item.performClick();
        EditorRun.idle(5);
        assertFalse(QAudioManager.isPlaying());
        editor.tap(R.id.saveButton);
        // the editor saves on a background thread, then finishes
        for (int i = 0; i < 3000 && !editor.activity.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(editor.activity.isFinishing());

        MemoObject audio = null;
        // assertNull fails if a second type-3 object is found; if none is found, audio stays null
        // and the next assertion throws.
        for (MemoObject object : new MemoFacade(mApp).loadMemoObjects(memoId)) {
            if (object.getType() == 3) {
                assertNull("one audio item", audio);
                audio = object;
            }
        }
        // After recording and saving, the description prefix has changed from "10001|" to
        // "10000|".
        assertTrue(audio.getDescRaw(), audio.getDescRaw().startsWith("10000|"));
        // The saved file name, resolved under the memo's "audios" directory, must be the path the
        // recorder wrote to.
        assertEquals(output, FileUtils.getAbsolutePath(mApp, memoId, "audios", audio.getFileName(), 0));
    }

    @Test
    public void launchesTheScreenRefusesLeaveNoMemo() {
        // storage permissions taken back
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage permissions denied, the screen finishes during setup.
        Activity refused = Robolectric.buildActivity(AppWidgetMemoVoiceRecorverActivity.class,
                widgetButton(5)).setup().get();
        assertTrue(refused.isFinishing());

        // storage without the 100 MB a recording may take
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the storage root with 1000 blocks, of which 10 are free and 10 available, so
        // the free-space check fails.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        refused = Robolectric.buildActivity(AppWidgetMemoVoiceRecorverActivity.class,
                widgetButton(5)).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(mApp.getString(R.string.not_enough_internal_storage), ShadowToast.getTextOfLatestToast());

        // Neither refusal saved a memo.
        assertTrue(new MemoFacade(mApp).isMemoTableEmpty());
        // Only the second refused screen is checked for a started activity.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}
