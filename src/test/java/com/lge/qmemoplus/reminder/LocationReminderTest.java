package com.lge.qmemoplus.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.reminder.location.GooglePlaces;
import com.lge.qmemoplus.reminder.location.search.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.places.PlacesServer;

/** A location reminder: place search, the geofence handed to Play services, and its event. */
@RunWith(RobolectricTestRunner.class)
public class LocationReminderTest {
    private Application mApp;
    private PlacesServer mServer;

    /** Play services' geofencing, as the device's location service takes the requests. */
    private static class PlayServicesGeofences implements GeofencingClient {
        volatile GeofencingRequest mRequest;
        volatile PendingIntent mIntent;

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
            mIntent.send(RuntimeEnvironment.getApplication(), 0, event);
        }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ReminderTestData.installHomeLauncher(mApp);
        ReminderTestData.resetReminderManager();
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        mServer = new PlacesServer().start();
        System.setProperty(GooglePlaces.PROPERTY_SERVER, mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(GooglePlaces.PROPERTY_SERVER);
        mServer.stop();
    }

    @Test
    public void pickedPlaceIsWatchedAndEnteringItShowsTheMemo() throws Exception {
        ReminderManager manager = ReminderManager.getInstance(mApp);
        PlayServicesGeofences geofences = new PlayServicesGeofences();
        ReflectionHelpers.setField(manager, "mGeofencingClient", geofences);

        List<Place> found = new ArrayList<>();
        CountDownLatch answered = new CountDownLatch(1);
        manager.findPlaces("Central Station", (code, places) -> {
            if (code == 100) {
                found.addAll(places);
            }
            answered.countDown();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        Place place = found.get(0);
        double lat = place.getGeometry().mLocation.mLat;
        double lng = place.getGeometry().mLocation.mLng;

        MemoFacade facade = new MemoFacade(mApp);
        long memoId = ReminderTestData.makeMemo(facade, "Pick up tickets");
        facade.saveReminder(ReminderTestData.locationReminder(memoId, place.getName(), lat, lng));
        ReminderUtils.addNewLocationReminder(mApp, memoId, false);
        ReminderTestData.runReminderJob(mApp, 354262300);
        for (int i = 0; i < 100 && geofences.mRequest == null; i++) {
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();

        GeofencingRequest request = geofences.mRequest;
        assertNotNull(request);
        assertEquals(GeofencingRequest.INITIAL_TRIGGER_ENTER, request.getInitialTrigger());
        Geofence geofence = request.getGeofences().get(0);
        assertEquals(facade.loadReminder(memoId).getLocationId(), geofence.getRequestId());
        assertEquals(lat, geofence.getLatitude(), 1e-6);
        assertEquals(300f, geofence.getRadius(), 0f);

        Location here = new Location("gps");
        here.setLatitude(lat);
        here.setLongitude(lng);
        geofences.enter(geofence, here);
        ShadowLooper.idleMainLooper();
        Notification notification = shadowOf(mApp.getSystemService(NotificationManager.class))
                .getNotification(String.valueOf(memoId), ReminderConstants.QMEMOPLUS_UNIQUE_ID);
        assertNotNull(notification);
        assertEquals("Pick up tickets", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(50, facade.loadReminder(memoId).getIsDone());
    }
}
