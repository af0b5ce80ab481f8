/*
 * Robolectric tests of the settings screens. Each test changes a setting through the screen and
 * checks the value that the app reads back. The class installs a connectivity shadow and, through
 * reflection, marks the device as having a pen before each test. A helper opens the settings
 * activity and keeps its controller in a field. Another helper clicks a preference row only if
 * that row is drawn. Other tests cover Wi-Fi-only sync with its confirmation dialog, the content
 * service consent gate, the drawing-sound screen, and the two backup paths with and without a pen.
 */
package com.lge.qmemoplus.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.database.AccountFacade;
import com.lge.qmemoplus.database.StoreReset;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.NetworkUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

/** The settings screen: each key, changed on the screen, changes what the app reads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = SettingsTest.HostConnectivity.class)
public class SettingsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller of the most recently opened settings activity. Tests read started
     * intents from it, and the backup test closes it before opening the activity again.
     */
    private ActivityController<SettingsPreferenceActivity> mController;

    /** The host's connectivity service: a network type is supported where the device has that network. */
    @Implements(ConnectivityManager.class)
    public static class HostConnectivity extends ShadowConnectivityManager {
        /**
         * Robolectric runs this in place of the framework method for the class's
         * ConnectivityManager. A network type counts as supported only when the shadow holds a
         * NetworkInfo for it.
         */
        @Implementation
        protected boolean isNetworkSupported(int type) {
            return getNetworkInfo(type) != null;
        }
    }

    /** The device's touch HAL answers whether a pen digitizer is there; this test device has one. */
    static void setPenDevice(boolean pen) throws Exception {
        // Both private static fields are written with the same value. So passing false also clears
        // the completion flag, not just the support flag.
        Field supported = SystemPropertyInfoUtils.class.getDeclaredField("sIsPenSupported");
        Field done = SystemPropertyInfoUtils.class.getDeclaredField("sIsPenSupportedInitComplete");
        supported.setAccessible(true);
        done.setAccessible(true);
        supported.set(null, pen);
        done.set(null, pen);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test: an empty store and a pen device. tearDown clears the pen values
        // again, so the next test does not start with the ones set here.
        StoreReset.reset();
        setPenDevice(true);
    }

    @After
    public void tearDown() throws Exception {
        setPenDevice(false);
    }

    private SettingsPreferenceFragment open() {
        // Shown, so the settings list is laid out with its real rows.
        mController = Robolectric.buildActivity(SettingsPreferenceActivity.class,
                new Intent(mApp, SettingsPreferenceActivity.class)).setup().visible();
        // Idling the main looper runs the posted fragment and layout work. Without it, the
        // fragment lookup or the drawn rows may not be ready.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsPreferenceFragment) mController.get().getFragmentManager()
                .findFragmentById(com.lge.qmemoplus.R.id.content_frame);
    }

    /** Taps the drawn row of the preference with this key in the screen's list. */
    private void tap(SettingsPreferenceFragment fragment, String key) {
        // Only rows currently drawn are searched, and each adapter position is the first visible
        // position plus the child index. A key whose row is off screen ends in the AssertionError,
        // which is why the class uses a tall h1600dp screen.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getFirstVisiblePosition() + i;
            Object item = list.getItemAtPosition(position);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                // Idling after the click lets work posted by the click handler, such as preference
                // writes or dialogs, finish before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawn row for " + key);
    }

    @Test
    public void eachSwitchOnTheScreenChangesWhatTheAppReads() {
        SettingsPreferenceFragment fragment = open();
        PreferenceManager prefs = new PreferenceManager(mApp);
        // Pen-only drawing starts off, so the tap has to turn it on.
        assertFalse(prefs.getData("pref_draw_with_pen_only_key", false));

        tap(fragment, SettingsPreferenceFragment.PREF_DRAW_WITH_PEN_ONLY_KEY);
        assertTrue(prefs.getData("pref_draw_with_pen_only_key", false));

        // The drawing screens read "save to gallery" from the default preferences.
        tap(fragment, SettingsPreferenceFragment.PREF_SAVE_AT_GALLERY_KEY);
        // The two reads use opposite defaults, false and then true. Each assert therefore passes
        // only if the value was actually written to the default shared preferences.
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean("pref_save_at_gallery_key", false));
        tap(fragment, SettingsPreferenceFragment.PREF_SAVE_AT_GALLERY_KEY);
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(mApp)
                .getBoolean("pref_save_at_gallery_key", true));

        // The drawing-sound row opens its own screen.
        tap(fragment, SettingsPreferenceFragment.PREF_PEN_SOUND);
        Intent next = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(SettingsPenSoundActivity.class.getName(), next.getComponent().getClassName());

        // Import goes to the import list of the internal storage.
        tap(fragment, SettingsPreferenceFragment.PREF_MANAGE_IMPORT_KEY);
        next = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.ui.imported.ImportListActivity", next.getComponent().getClassName());
        // The default of -1 makes a missing importFrom extra fail the check. The test requires
        // exactly 0.
        assertEquals(0, next.getIntExtra("importFrom", -1));
    }

    @Test
    @Config(qualifiers = "+xxhdpi")
    public void wifiOnlySwitchDecidesWhetherSyncWaitsForWifi() {
        // A phone that keeps sync (an xxhdpi one; an mdpi phone is the light version, which keeps none),
        // synced with a Drive account, Wi-Fi only on, on mobile data.
        try {
            // Sets up the state the scenario needs: a stored and current account, Drive sync mode
            // re-read through initSyncMode, Wi-Fi-only on, and an active mobile connection.
            new AccountFacade(mApp).addAccount("someone@gmail.com");
            AccountManager.setAccount("someone@gmail.com");
            AccountManager.saveCurrentAccount(mApp, "someone@gmail.com");
            SyncManager.saveSyncMode(mApp, SyncManager.SYNC_MODE_DRIVE);
            SyncManager.initSyncMode(mApp);
            PreferenceManager prefs = new PreferenceManager(mApp);
            prefs.putData(SettingsPreferenceFragment.PREF_SYNC_ON_WIFI_KEY, true);
            shadowOf(mApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            // With Wi-Fi-only on and the device on mobile data, the check reports that sync may
            // not run.
            assertFalse(NetworkUtils.isEnableSyncOnWiFi(mApp));

            // Turning it off asks first; "Turn off" lets sync use mobile data.
            SettingsPreferenceFragment fragment = open();
            tap(fragment, SettingsPreferenceFragment.PREF_SYNC_ON_WIFI_KEY);
            // The positive button of the latest dialog is the confirming answer. Idling afterwards
            // lets the write and any follow-up work finish.
            ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(prefs.getData(SettingsPreferenceFragment.PREF_SYNC_ON_WIFI_KEY, true));
            assertTrue(NetworkUtils.isEnableSyncOnWiFi(mApp));

            // Turning it back on needs no question.
            tap(fragment, SettingsPreferenceFragment.PREF_SYNC_ON_WIFI_KEY);
            assertTrue(prefs.getData(SettingsPreferenceFragment.PREF_SYNC_ON_WIFI_KEY, false));
            assertFalse(NetworkUtils.isEnableSyncOnWiFi(mApp));
        } finally {
            // Runs even if an assert fails, so sync mode goes back to none and the next test does
            // not start in Drive mode.
            SyncManager.saveSyncMode(mApp, SyncManager.SYNC_MODE_NONE);
            SyncManager.initSyncMode(mApp);
        }
    }

    @Test
    public void contentServiceStaysOffUntilConsentIsGiven() {
        ActivityController<CustomizedServiceActivity> controller = Robolectric.buildActivity(
                CustomizedServiceActivity.class, new Intent(mApp, CustomizedServiceActivity.class)).setup();
        CustomizedServiceActivity activity = controller.get();
        PreferenceManager prefs = new PreferenceManager(mApp);
        android.widget.Switch toggle = activity.findViewById(com.lge.qmemoplus.R.id.setting_switch);

        // Without a stored agreement, tapping the row leaves the switch and the content service
        // key off and launches the consent activity.
        activity.findViewById(com.lge.qmemoplus.R.id.setting_switch_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getData("pref_content_service_key", false));
        Intent consent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.ui.notice.CheckAdEulaActivity", consent.getComponent().getClassName());

        // Once the agreement is stored the same tap turns the service on.
        prefs.putData("pref_adeula_content_agree", true);
        // With the agreement stored, the same tap turns the switch and the key on.
        activity.findViewById(com.lge.qmemoplus.R.id.setting_switch_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getData("pref_content_service_key", false));
    }

    @Test
    public void drawingSoundScreenStoresTheSwitchAndTheChosenSound() {
        ActivityController<SettingsPenSoundActivity> controller = Robolectric.buildActivity(
                SettingsPenSoundActivity.class, new Intent(mApp, SettingsPenSoundActivity.class)).setup();
        SettingsPenSoundActivity activity = controller.get();
        PreferenceManager prefs = new PreferenceManager(mApp);

        // The first tap stores false and the second stores true, so the two taps together show the
        // row toggling the pen-sound preference.
        activity.findViewById(com.lge.qmemoplus.R.id.setting_switch_root).performClick();
        assertFalse(prefs.getData("pref_pen_sound", true));
        activity.findViewById(com.lge.qmemoplus.R.id.setting_switch_root).performClick();
        assertTrue(prefs.getData("pref_pen_sound", false));

        // The third sound row of the first group, for the pen shown (the path pen).
        android.view.ViewGroup group = activity.findViewById(com.lge.qmemoplus.R.id.radio_sound_group_default);
        // Child index 2 is stored as sound type 2. The key is the sound-type prefix plus the
        // NORMAL pen's type code, and the default of -1 makes a missing write fail.
        group.getChildAt(2).performClick();
        assertEquals(2, prefs.getData(SettingsPenSoundActivity.PREF_PEN_SOUND_TYPE
                + com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting.PenType.NORMAL.getTypeCode(), -1));
    }

    @Test
    public void backupOpensTheExportScreenForMemosOrForColoringFiles() throws Exception {
        // With a pen the row's popup asks which files: memo files, or coloring and scratch files.
        SettingsPreferenceFragment fragment = open();
        tap(fragment, SettingsPreferenceFragment.PREF_MANAGE_BACKUP_KEY);
        // The popup is the latest window Robolectric recorded, and the option clicked is its third
        // child. The exact category_id value is only pinned as given.
        android.view.ViewGroup popup = (android.view.ViewGroup) shadowOf(mApp).getLatestPopupWindow().getContentView();
        popup.getChildAt(2).performClick();
        Intent next = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS", next.getAction());
        assertEquals(-9223372036854775807L, next.getLongExtra("category_id", 0));
        // The first activity is torn down before open() creates a new one and replaces
        // mController.
        mController.pause().stop().destroy();

        // Without a pen it goes straight to the memo export screen.
        setPenDevice(false);
        fragment = open();
        tap(fragment, SettingsPreferenceFragment.PREF_MANAGE_BACKUP_KEY);
        next = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS", next.getAction());
        // Without a pen the export intent carries no category_id extra.
        assertFalse(next.hasExtra("category_id"));
    }
}
