/*
 * Exercises location reminders through the editor, using Robolectric, a local places server and a
 * GeofencingClient that records requests. setUp grants the location permissions, enables the GPS
 * and network providers, and points GooglePlaces at the server through a system property. tearDown
 * clears that property and then stops the server. The first test checks that the editor's location
 * listeners are removed when its window goes. The second follows a search and pick, the save, the
 * scheduled reminder job and the geofence request, then sends an enter event back through the
 * recorded PendingIntent and checks the notification and the reminder's state.
 */
package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.reminder.location.GooglePlaces;
import com.lge.qmemoplus.reminder.location.search.Place;
import com.lge.qmemoplus.ui.editor.draw.EditorRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.places.PlacesServer;

/**
 * A location reminder set in the editor: place search, the pick, the geofence handed to Play
 * services, and its event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesInstalled.class, qualifiers = "xxhdpi")
public class LocationReminderTest {
    private Application mApp;
    /**
     * Started in setUp and stopped in tearDown; its base URL reaches GooglePlaces through
     * PROPERTY_SERVER.
     */
    private PlacesServer mServer;

    /** Play services' geofencing, as the device's location service takes the requests. */
    private static class PlayServicesGeofences implements GeofencingClient {
        /**
         * Volatile because addGeofences is called from a worker thread while the test thread polls
         * and then reads these fields.
         */
        volatile GeofencingRequest mRequest;
        volatile PendingIntent mIntent;

        /**
         * Records the request and PendingIntent and reports success at once; the removal overloads
         * also just report success.
         */
        @Override
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            mRequest = request;
            mIntent = intent;
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(PendingIntent intent) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(List<String> ids) {
            return Tasks.forResult(null);
        }

        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            return null;
        }

        /** The geofence event Play services sends when the device enters the geofence. */
        void enter(Geofence geofence, Location where) throws PendingIntent.CanceledException {
            // Builds the extras a geofence event carries: the transition, a list holding the
            // geofence marshalled to bytes, and the triggering location. The cast requires the
            // geofence from the recorded request to be Parcelable.
            Parcel parcel = Parcel.obtain();
            ((Parcelable) geofence).writeToParcel(parcel, 0);
            ArrayList<byte[]> list = new ArrayList<>();
            list.add(parcel.marshall());
            parcel.recycle();
            Intent event = new Intent()
                    .putExtra("com.google.android.location.intent.extra.transition",
                            Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", list)
                    .putExtra("com.google.android.location.intent.extra.triggering_location", where);
            // Sends the recorded PendingIntent with this intent as fill-in, so its extras are
            // merged in; mIntent stays null until addGeofences has run.
            mIntent.send(RuntimeEnvironment.getApplication(), 0, event);
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ReminderTestData.installHomeLauncher(mApp);
        // Resets ReminderManager, whose instance the second test changes by injecting a client.
        ReminderTestData.resetReminderManager();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // location on, as the location reminder asks
        LocationManager location = mApp.getSystemService(LocationManager.class);
        // Both providers are enabled, so location reads as switched on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        mServer = new PlacesServer().start();
        // Sends place searches to the local server; tearDown clears the property so it does not
        // carry over into other tests.
        System.setProperty(GooglePlaces.PROPERTY_SERVER, mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(GooglePlaces.PROPERTY_SERVER);
        mServer.stop();
    }

    @Test
    public void closingTheEditorBeforeAFixStopsTheCurrentPlaceSearch() throws Exception {
        long memoId = ReminderTestData.makeMemo(new MemoFacade(mApp), "Indoors");
        EditorRun editor = ReminderTestData.openEditor(memoId);
        // indoors: no fix is known, so the editor asks for location updates
        editor.tap(R.id.layout_location_all);
        LocationManager location = editor.activity.getSystemService(LocationManager.class);
        // With no known fix, the tap must leave the editor registered for location updates.
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());

        // the user closes the editor: its window goes, as when the activity is destroyed
        editor.activity.finish();
        // Under Robolectric, finish alone does not destroy the activity; removing the decor view
        // immediately detaches the window, and that must remove every listener.
        editor.activity.getWindowManager().removeViewImmediate(editor.activity.getWindow().getDecorView());
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void pickedPlaceIsWatchedAndEnteringItShowsTheMemo() throws Exception {
        ReminderManager manager = ReminderManager.getInstance(mApp);
        PlayServicesGeofences geofences = new PlayServicesGeofences();
        // Puts the recording client into the ReminderManager instance's mGeofencingClient field
        // before anything adds geofences.
        ReflectionHelpers.setField(manager, "mGeofencingClient", geofences);

        // the user asks for a location reminder on a memo in the editor, searches and picks a place
        MemoFacade facade = new MemoFacade(mApp);
        long memoId = ReminderTestData.makeMemo(facade, "Pick up tickets");
        // Saves a MemoObject of type 0 holding the memo text; the notification title is later
        // checked against this text.
        MemoObject text = new MemoObject();
        text.setMemoId(memoId);
        text.setType(0);
        text.setDesc("Pick up tickets");
        text.setDescRaw("Pick up tickets");
        facade.saveMemoObject(text);
        EditorRun editor = ReminderTestData.openEditor(memoId);
        editor.tap(R.id.btn_reminder);
        // Item 1 of the reminder dialog opens the location search dialog, which is then read as
        // the latest alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        EditText query = search.findViewById(R.id.edittext_search_location);
        query.setText("Central Station");
        // IME_ACTION_DONE on the query field starts the search.
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ListView places = search.findViewById(R.id.listview_place);
        // the search runs on a timer thread and answers on the main one
        for (int i = 0; i < 200 && places.getAdapter() == null; i++) {
            // Up to 200 rounds of 50 ms, about 10 s, idling the main looper each time, until the
            // search sets an adapter.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The first result must be the place searched for; its coordinates are kept to compare
        // with the geofence and to send the event.
        Place place = (Place) places.getAdapter().getItem(0);
        assertEquals("Central Station", place.getName());
        double lat = place.getGeometry().mLocation.mLat;
        double lng = place.getGeometry().mLocation.mLng;
        shadowOf(places).performItemClick(0);
        ShadowLooper.idleMainLooper();
        // the reminder is kept with the memo when the editor saves it
        ReminderTestData.save(editor);
        // The saved reminder text is the place name with L in front.
        assertEquals("LCentral Station", facade.loadMemo(memoId).getReminderText());

        // (Robolectric keeps a job scheduler per context: the editor's holds the job)
        ReminderTestData.runReminderJob(editor.activity, 354262300);
        // the geofence is added from a worker thread; Play services' success comes on the main
        // thread and writes the geofence id to the reminder
        for (int i = 0; i < 200 && facade.loadReminder(memoId).getLocationId() == null; i++) {
            // Same 10 s polling, which ends once loadReminder reports a location id.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        GeofencingRequest request = geofences.mRequest;
        assertNotNull(request);
        // INITIAL_TRIGGER_ENTER makes Play services fire at once if the device is already inside
        // the geofence.
        assertEquals(GeofencingRequest.INITIAL_TRIGGER_ENTER, request.getInitialTrigger());
        Geofence geofence = request.getGeofences().get(0);
        // The geofence's request id must equal the location id stored on the reminder.
        assertEquals(facade.loadReminder(memoId).getLocationId(), geofence.getRequestId());
        assertEquals(lat, geofence.getLatitude(), 1e-6);
        // half the place's viewport diagonal, 300 m at least
        assertEquals(facade.loadReminder(memoId).getRadius(), geofence.getRadius(), 0f);
        // The stored radius and the geofence radius must match exactly (delta 0), and both must be
        // at least 300 m.
        assertTrue(geofence.getRadius() >= 300f);

        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lng);
        // Sends an enter event at the place's own coordinates; the idle runs the work that follows
        // on the main thread before the notification is looked up.
        geofences.enter(geofence, here);
        ShadowLooper.idleMainLooper();
        // The notification is found by its tag, which is the memo id as a string, together with
        // QMEMOPLUS_UNIQUE_ID.
        Notification notification = shadowOf(mApp.getSystemService(NotificationManager.class))
                .getNotification(String.valueOf(memoId), ReminderConstants.QMEMOPLUS_UNIQUE_ID);
        assertNotNull(notification);
        assertEquals("Pick up tickets", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The event also updates the reminder, whose isDone must then read 50, the value
        // ReminderActivityTest gives its fired reminder.
        assertEquals(50, facade.loadReminder(memoId).getIsDone());
    }
}
