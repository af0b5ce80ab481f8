/*
 * Manages memo reminders of two kinds, as one application-wide singleton. A time reminder becomes
 * an exact wake-up alarm sent to AlarmReceiver, keyed by memo id. A location reminder becomes a
 * Play services geofence whose request id is written back into the reminder row once it is added;
 * its snooze variant reuses that id with "_OUT" appended and fires on exit instead of entry. The
 * manager caches the device position, refreshed on every getInstance call, and uses it to decide
 * whether a snoozed location reminder is already outside its circle. Place search runs a text
 * query on a worker thread and reports back through PlaceListener.
 */
package com.lge.qmemoplus.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.dao.ReminderDAO;
import com.lge.qmemoplus.database.entity.Reminder;
import com.lge.qmemoplus.reminder.location.GooglePlaces;
import com.lge.qmemoplus.reminder.location.search.Place;
import com.lge.qmemoplus.reminder.location.search.PlacesResult;
import com.lge.qmemoplus.reminder.location.search.Result;
import com.lge.qmemoplus.reminder.location.search.TextSearchQuery;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReminderManager {
    static final String TAG = ReminderManager.class.getSimpleName();

    /**
     * The same key is given both to the GooglePlaces client and to each TextSearchQuery built in
     * findPlaces.
     */
    private static final String API_KEY = "YOUR_API_KEY";
    /**
     * Minimum age of the cached fix, 60,000 ms, before refreshCurrentLocation asks for a fresh
     * update. For example, a fix taken 45 s ago skips the update request and only reads the last
     * known location.
     */
    private static final long REFRESH_INTERVAL = 1 * 60 * 1000; //1 min

    /* Context */
    private Context mContext;
    private GooglePlaces mGooglePlaces;

    /**
     * Cached current position. It stays at NO_SETTING_LOCATION until a fix arrives, and
     * addLocationReminder checks for that value before trusting distanceBetween.
     */
    private double mLatitude = ReminderConstants.NO_SETTING_LOCATION;
    private double mLongitude = ReminderConstants.NO_SETTING_LOCATION;
    /**
     * Epoch-ms time of the last fix from the update callback. At 0 the gap equals the current
     * time, so the first refresh always requests updates.
     */
    private long mCurrentLocationTime = 0;

    private GeofencingClient mGeofencingClient;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * Listener of the latest findPlaces call, cleared once a result has been delivered to it.
     */
    private PlaceListener mPlaceListener;

    private static ReminderManager sReminderManagerInstance = null;

    private ReminderManager(Context context) {
        // Always the application context when created through getInstance, so the singleton does
        // not keep an Activity alive.
        mContext = context;
        mGooglePlaces = new GooglePlaces(API_KEY);
        mGeofencingClient = LocationServices.getGeofencingClient(mContext);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);

        // One-shot callback: it keeps the last location in the batch that has a positive time,
        // caches it together with that time, then unregisters itself.
        mLocationCallback =  new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                Location lastLocation = null;
                for (Location location : locationResult.getLocations()) {
                    if ((location != null) && (location.getTime() > 0)) {
                        lastLocation = location;
                    }
                }

                if (lastLocation != null) {
                    mLongitude = lastLocation.getLongitude();
                    mLatitude = lastLocation.getLatitude();
                    mCurrentLocationTime = lastLocation.getTime();
                }
                // Removing the callback here limits each requested update to a single delivery;
                // without it the request would keep delivering locations indefinitely.
                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            }
        };

        MemoFacade memoFacade = new MemoFacade(mContext);
        // With no memos left, every geofence registered through the shared SET_LOCATION
        // PendingIntent is removed, so no location reminder outlives its memo.
        if (memoFacade.isMemoTableEmpty()) {
            removeAllReminders();
        }
    }

    /**
     * Assigned in the constructor before any location request can use it.
     */
    private LocationCallback mLocationCallback;

    /**
     * If the cached update time is older than REFRESH_INTERVAL, a one-shot update is requested; in
     * every case the last known location is also read. Both results arrive asynchronously, so a
     * caller reading the position right after this call may still see the old values.
     */
    public void refreshCurrentLocation() {
        long gap = System.currentTimeMillis() - mCurrentLocationTime;

        // A missing location permission surfaces as SecurityException and is only logged, leaving
        // the cached position unchanged.
        try {
            if (gap > REFRESH_INTERVAL) {
                LocationRequest request = null;
                request = LocationRequest.create();
                // Updates come on the main looper, so a caller on a worker thread (trash clean-up,
                // sync) can refresh too.
                mFusedLocationClient.requestLocationUpdates(request, mLocationCallback, Looper.getMainLooper());
            }

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // The last known location can be null when the device has no recent
                            // fix; the cached coordinates are then kept as they are.
                            if (location == null) {
                                Log.d(TAG, "Location is null");
                                return;
                            }
                            // This path updates the coordinates but not mCurrentLocationTime, so
                            // only the update callback resets the refresh timer.
                            mLatitude = location.getLatitude();
                            mLongitude = location.getLongitude();

                            long gap = System.currentTimeMillis() - location.getTime();
                            Log.d(TAG, "Location Time: " + location.getTime() + ", Gap: " + gap);
                        }
                    });
        } catch (SecurityException e) {
            Log.d(TAG, "[refreshCurrentLocation] SecurityException " + e.getMessage());
        } catch (IllegalStateException e) {
            Log.d(TAG, "[refreshCurrentLocation] IllegalStateException " + e.getMessage());
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Every call, not just
     * the first, triggers refreshCurrentLocation, so getInstance also starts a location query.
     */
    public static synchronized ReminderManager getInstance(Context context) {
        if (sReminderManagerInstance == null) {
            sReminderManagerInstance = new ReminderManager(context.getApplicationContext());
        }
        sReminderManagerInstance.refreshCurrentLocation();
        return sReminderManagerInstance;
    }

    /**
     * Builds a circular geofence that never expires. A normal fence uses the given key and fires
     * on ENTER. A snooze fence strips any "_OUT" through getLocationID, appends it once and fires
     * on EXIT, so both "abc" and "abc_OUT" become "abc_OUT", never "abc_OUT_OUT".
     */
    public Geofence getGeofence(String key, double latitude, double longitude, float radius,
            boolean isSnooze) {
        int trigger = Geofence.GEOFENCE_TRANSITION_ENTER;
        if (isSnooze) {
            key = getLocationID(key) + "_OUT";
            trigger = Geofence.GEOFENCE_TRANSITION_EXIT;
        }
        // A responsiveness of 60 s lets the platform deliver the transition up to about a minute
        // late, which saves battery.
        return new Geofence.Builder()
                .setCircularRegion(
                        latitude,
                        longitude,
                        radius
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setNotificationResponsiveness(60 * 1000)
                .setRequestId(key)
                .setTransitionTypes(trigger)
                .build();
    }

    /**
     * Called on the findPlaces worker thread, not on the main thread, with a status code and the
     * place list; the list is null on STATUS_NO_RESULT.
     */
    public interface PlaceListener {
        public void onResult(int requestCode, List<Place> searchResult);
    }

    /**
     * A null listener returns before any search is made. Each call makes its own single-thread
     * executor; shutdown right after execute still lets the queued query finish.
     */
    public void findPlaces(String input, PlaceListener listener) {
        mPlaceListener = listener;

        if (listener == null) {
            return;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Locale locale = mContext.getResources().getConfiguration().locale;
                    // Falls back to "ko" when the configuration has no locale.
                    String lang = locale == null ? "ko" : locale.getLanguage();
                    TextSearchQuery query = new TextSearchQuery(API_KEY, input, false);
                    if (mGooglePlaces.isSupportedPlace("")) {
                        query.addType("");
                    }
                    query.setLanguage(lang);

                    // Blocking network call. An IOException is only logged, and the listener then
                    // gets no callback at all.
                    Result result = mGooglePlaces.getPlaces(query, PlacesResult.class);

                    if (result == null) {
                        if (listener != null) {
                            listener.onResult(ReminderConstants.STATUS_NO_RESULT, null);
                            mPlaceListener = null;
                        }
                        return;
                    }

                    if (listener != null) {
                        listener.onResult(ReminderConstants.STATUS_SUCCESS, result.getResults());
                        mPlaceListener = null;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "[findPlaces] " + e.getLocalizedMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Schedules an exact wake-up alarm for the memo. The request code is the memo id cast to int,
     * so scheduling again for the same memo matches the same PendingIntent and replaces the
     * earlier alarm.
     */
    public void addTimeReminder(Reminder reminder) {
        long memoId = reminder.getMemoId();
        long remindTime = reminder.getRemindTime();
        long snoozeValue = ReminderUtils.getSnoozeValue(reminder.getSnooze());
        // Snooze values above 2 are used as the alarm time in place of remindTime. Any value of 2
        // or less becomes -1, which means no snooze, and the alarm then fires at remindTime.
        if (snoozeValue > 2) {
            // do nothing
        } else {
            snoozeValue = -1;
        }
        Log.d(TAG, "[addTimeReminder] " + memoId + " time " + remindTime + " snooze time "
                + snoozeValue);
        if (snoozeValue != -1) {
            remindTime = snoozeValue;
        }
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setAction("com.lge.qmemoplus.action.SET_TIME");
        intent.putExtra("memoId", memoId);
        // Must use the same receiver class, action and request code as removeAlarm, because the
        // cancel there finds the alarm only through that match; extras play no part in
        // PendingIntent matching.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) memoId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The exact variant allowed while idle fires even when the device is dozing.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, remindTime, pendingIntent);
    }

    /**
     * Registers the primary geofence. When called for an alert or a snooze and the reminder has a
     * location snooze, it also either notifies at once, if the cached position is already outside,
     * or adds an "_OUT" exit fence.
     */
    public void addLocationReminder(Reminder reminder, boolean isForAlertOrSnooze) {
        // Add a new Geofence
        long memoId = reminder.getMemoId();
        long reminderId = reminder.getId();
        String locationID = getLocationID(reminder.getLocationId());
        // Reuses the stored location id with any "_OUT" removed. A reminder without an id gets
        // "QMemoPlus_<currentTimeMillis>_<memoId>", which registerReminder writes back after the
        // geofence is added.
        String requestId = (TextUtils.isEmpty(locationID) ? "QMemoPlus_" +
                System.currentTimeMillis() + "_" + memoId : locationID);
        long snoozeValue = ReminderUtils.getSnoozeValue(reminder.getSnooze());
        boolean snooze = (snoozeValue == ReminderConstants.SNOOZE_VALUE_LOCATION) ? true : false;
        // Outside the alert/snooze path, a location snooze turns the primary fence itself into an
        // EXIT "_OUT" fence.
        boolean isForSnoozeNotification = !(isForAlertOrSnooze) && snooze;

        // Coordinates are stored as strings; Double.parseDouble throws on null or on non-numeric
        // text.
        double latitude = Double.parseDouble(reminder.getLatitude());
        double longitude = Double.parseDouble(reminder.getLongitude());
        String address = reminder.getLocationName();
        int radius = reminder.getRadius();
        int isLeft = reminder.getIsLeft();
        // The radius is raised to the LOCATION_RADIUS floor both locally and on the passed
        // Reminder object; the object change is not saved here.
        if (radius < ReminderConstants.LOCATION_RADIUS) {
            reminder.setRadius(ReminderConstants.LOCATION_RADIUS);
            radius = ReminderConstants.LOCATION_RADIUS;
        }

        // All location geofences share one PendingIntent with request code 0 and the same action
        // and package. FLAG_UPDATE_CURRENT overwrites the memoId extra on each call, so
        // getLocationReminderMemo finds reminders by the triggering request ids, not by this
        // extra.
        Intent intent = new Intent("com.lge.qmemoplus.action.SET_LOCATION");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("memoId", reminder.getMemoId());
        Log.d(TAG, "[addLocationReminder] memoId : " + memoId
                + " isLeft " + isLeft
                + " isSnooze " + snooze
                + " reminder ID : " + reminderId
        );
        PendingIntent mGeofencePendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Geofence geofence = getGeofence(requestId, latitude, longitude, radius,
                isForSnoozeNotification);
        registerGeofence(geofence, mGeofencePendingIntent, memoId, requestId, isLeft,
                isForSnoozeNotification);
        // If the cached position is already outside the circle, the exit has in effect already
        // happened: the reminder is marked as snoozed and notified at once. Otherwise an EXIT
        // fence "<id>_OUT" waits for the device to leave.
        if (isForAlertOrSnooze && snooze) {
            String requestIdOut = requestId + "_OUT";
            int distance = distanceBetween(latitude, longitude, radius);
            // Before any fix the distance is measured from NO_SETTING_LOCATION, so the check on
            // that value sends this case down the geofence path.
            if (distance == DataConstant.Reminder.IS_LEFT_TRUE && mLatitude != ReminderConstants.NO_SETTING_LOCATION && mLongitude != ReminderConstants.NO_SETTING_LOCATION) {
                MemoFacade memoFacade = new MemoFacade(mContext);
                updateAlarmedLocationSnooze(mContext, memoFacade, reminder);
                ReminderNotiManager.sendNotification(mContext, memoFacade, reminder, true);
            } else {
                PendingIntent snoozeGeofencePendingIntent = PendingIntent.getBroadcast(mContext, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                geofence = getGeofence(requestIdOut, latitude, longitude, radius, true);
                registerGeofence(geofence, snoozeGeofencePendingIntent, memoId, requestIdOut,
                        isLeft, true);
            }
        }
    }

    /**
     * Adds one geofence from a background task. The initial ENTER trigger makes a fence fire at
     * once when the device is already inside it. Only non-snooze fences save the request id and
     * isLeft through registerReminder, so the stored location id never carries "_OUT".
     */
    private void registerGeofence(final Geofence geofence,
            final PendingIntent geofencePendingIntent,
            final long memoId, final String requestId, final int isLeft,
            final boolean isSnoozeGeofence) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
                builder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
                builder.addGeofences(Arrays.asList(geofence));
                GeofencingRequest request = builder.build();
                try {
                    // The success and failure listeners run later on the main thread, after
                    // doInBackground has already returned.
                    mGeofencingClient.addGeofences(request, geofencePendingIntent)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d(TAG,
                                            "[registerGeofence] Success to add Reminder geofence ID "
                                                    +
                                                    geofence.getRequestId());
                                    if (!isSnoozeGeofence) {
                                        registerReminder(mContext, memoId, requestId, isLeft);
                                    }
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    String errorMessage = e.getMessage();
                                    Log.d(TAG,
                                            "[registerGeofence] Failed to add Reminder "
                                                    + errorMessage);
                                }
                            });
                } catch (SecurityException se) {
                    Log.d(TAG,
                            "[registerGeofence] SecurityException " + se.getMessage());
                }

                return null;
            }
        }.execute();
    }

    /**
     * The reminder is loaded before it is deleted, so its type and location id are still at hand
     * for cleanup. A time reminder then has its alarm cancelled; any other type has both its ENTER
     * and "_OUT" fences removed.
     */
    public void removeReminder(long memoId, boolean deleteMemo) {
        Log.d(TAG, "[removeReminder] memoId : " + memoId);
        MemoFacade memoFacade = new MemoFacade(mContext);
        Reminder reminder = memoFacade.loadReminder(memoId);
        if (reminder == null) {
            Log.d(TAG, "This memo do not have reminder.");
            return;
        }
        if (deleteMemo) {
            memoFacade.deleteReminder(memoId);
            Log.d(TAG, "[removeReminder] DELETE ");
        } else {
            reminder.setIsDone(DataConstant.Reminder.STATUS_DONE);
            memoFacade.updateReminder(reminder);
            Log.d(TAG, "[removeReminder] UPDATE ");
        }
        ReminderNotiManager.cancelNoti(mContext, memoId);
        if (reminder.getType() == ReminderConstants.REMINDER_TYPE_TIME) {
            removeAlarm(reminder);
        } else {
            removeGeofence(reminder.getLocationId(), true, true);
        }
    }

    /**
     * Marks the reminder done and cancels its notification but keeps the snooze pieces. The time
     * alarm is cancelled only when no snooze string is set. For a location reminder only the
     * original fence is removed, so an "_OUT" fence stays registered.
     */
    public void checkReminder(long memoId) {
        Log.d(TAG, "[checkReminder] memoId : " + memoId);
        MemoFacade memoFacade = new MemoFacade(mContext);
        Reminder reminder = memoFacade.loadReminder(memoId);
        if (reminder == null) {
            Log.d(TAG, "This memo do not have reminder.");
            return;
        }
        reminder.setIsDone(DataConstant.Reminder.STATUS_DONE);
        memoFacade.updateReminder(reminder);
        Log.d(TAG, "[checkReminder] UPDATE ");
        ReminderNotiManager.cancelNoti(mContext, memoId);
        if (reminder.getType() == ReminderConstants.REMINDER_TYPE_TIME) {
            if (TextUtils.isEmpty(reminder.getSnooze())) {
                removeAlarm(reminder);
            }
        } else {
            removeGeofence(reminder.getLocationId(), true, false);
        }
    }

    /**
     * Takes the base location id and derives the snooze id by appending "_OUT". The two flags work
     * independently, and both false does nothing.
     */
    public void removeGeofence(final String locationId, final boolean removeOriginalGeofence,
            final boolean removeSnoozeGeofence) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (removeOriginalGeofence) {
                    /* Remove a Geofence */
                    Log.d(TAG, "[removeGeofence] reqID : " + locationId);
                    mGeofencingClient.removeGeofences(Arrays.asList(locationId))
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d(TAG, "[removeGeofence] Success to remove normal reminder");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.d(TAG, "[removeGeofence] Failed to remove normal reminder "
                                            + e.getMessage());
                                }
                            });
                }
                if (removeSnoozeGeofence) {
                    String requestIdOut = locationId + "_OUT";
                    Log.d(TAG, "[removeGeofence] reqID : " + requestIdOut);
                    mGeofencingClient.removeGeofences(Arrays.asList(requestIdOut))
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d(TAG, "[removeGeofence] Success to remove snooze reminder");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.d(TAG, "[removeGeofence] Failed to remove snooze reminder "
                                            + e.getMessage());
                                }
                            });
                }
                return null;
            }
        }.execute();
    }

    /**
     * Rebuilds a PendingIntent equal to the one from addTimeReminder (same class, action and
     * request code) so that AlarmManager.cancel matches it; the memoId extra is not needed for the
     * match.
     */
    private void removeAlarm(Reminder reminder) {
        Log.d(TAG, "[removeAlarm] Remove time reminder.");
        Log.d(TAG, "[removeAlarm] reminder.getRemindTime() : " + reminder.getRemindTime());
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.setAction("com.lge.qmemoplus.action.SET_TIME");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
                (int) reminder.getMemoId(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * One call removes every fence registered with the shared SET_LOCATION PendingIntent, both
     * ENTER and "_OUT" fences, since all of them use an equal intent. Time alarms are not touched.
     */
    private void removeAllReminders() {
        Log.d(TAG, "[removeAllReminders]");
        Intent intent = new Intent("com.lge.qmemoplus.action.SET_LOCATION");
        intent.setPackage(mContext.getPackageName());
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                mGeofencingClient.removeGeofences(pendingIntent)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Log.d(TAG, "[removeAllReminders] Success to remove reminders");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d(TAG, "[removeAllReminders] Failed to remove reminders "
                                        + e.getMessage());
                            }
                        });
                return null;
            }
        }.execute();
    }

    /**
     * Writes the location id without "_OUT" and the isLeft value into the memo's reminder row;
     * does nothing if the memo has no reminder.
     */
    public void registerReminder(Context context, long id, String locationId, int isLeft) {
        Log.d(TAG, "[registerReminder] memoId : " + id);
        Log.d(TAG, "[registerReminder] locationId : " + locationId);
        Log.d(TAG, "[registerReminder] isLeft : " + isLeft);
        MemoFacade memoFacade = new MemoFacade(context);
        Reminder reminder = memoFacade.loadReminder(id);
        if (reminder != null) {
            String locationID = getLocationID(locationId);
            reminder.setLocationId(locationID);
            reminder.setIsLeft(isLeft);
            memoFacade.updateReminder(reminder);
        }
    }

    /** Calculate distance between given position and current position */
    public int distanceBetween(double latitude, double longitude, int radius) {
        // Measures from the position cached by refreshCurrentLocation.
        return distanceBetween(mLatitude, mLongitude, latitude, longitude, radius);
    }

    /** Calculate distance between two positions */
    public static int distanceBetween(double locationLatitude, double locationLongitude,
            double centerLatitude,
            double centerLongitude, int range) {
        // Location.distanceBetween puts the metres in element 0 and the initial bearing in element
        // 1. For example, 150 m with range 100 gives IS_LEFT_TRUE and 80 m gives IS_LEFT_FALSE;
        // exactly 100 m counts as outside, because the comparison is strict.
        float[] distance = new float[2];
        Location.distanceBetween(locationLatitude, locationLongitude,
                centerLatitude, centerLongitude, distance);
        // 0 means inside the range, 100 means outside
        int isLeft = DataConstant.Reminder.IS_LEFT_TRUE;
        if (distance[0] < range) {
            Log.d(TAG, "[distanceBetween] isLeft : " + DataConstant.Reminder.IS_LEFT_FALSE);
            isLeft = DataConstant.Reminder.IS_LEFT_FALSE;
        } else {
            Log.d(TAG, "[distanceBetween] isLeft : " + DataConstant.Reminder.IS_LEFT_TRUE);
        }
        return isLeft;
    }

    /**
     * Check isLeft to confirm location reminder notification should be fired
     * Return true if user enter given location waiting for reminder
     * Return false if user does not enter given location or notified already
     * */
    public static boolean isToBeNotifyLocationReminder(Context context, MemoFacade memoFacade,
            Reminder reminder, boolean isLeaving, Location location) {
        // A null reminder never notifies.
        if (reminder == null) {
            return false;
        }

        Log.d(TAG, "[isToBeNotifyLocationReminder] reminder snooze " + reminder.getSnooze()
                + " isEmpty " + TextUtils.isEmpty(reminder.getSnooze()) + " isLeaving "
                + isLeaving);
        // The final return uses this value as read here, before the write below changes the stored
        // flag.
        long isLeft = reminder.getIsLeft();
        if (isLeft != DataConstant.Reminder.IS_LEFT_TRUE) {
            boolean update = memoFacade.setReminderIsLeft(reminder, DataConstant.Reminder.IS_LEFT_TRUE);
            Log.d(TAG, "[isToBeNotifyLocationReminder] isLeft update : " + update);
        }
        // For snooze reminder
        if (!TextUtils.isEmpty(reminder.getSnooze()) && isLeaving) {
            // For a snoozed reminder on leaving, the result depends only on the given location:
            // true when it is at or beyond the radius, false while still inside.
            double latitude = Double.parseDouble(reminder.getLatitude());
            double longitude = Double.parseDouble(reminder.getLongitude());
            int distance = distanceBetween(location.getLatitude(),
                    location.getLongitude(),
                    latitude,
                    longitude,
                    reminder.getRadius());
            return (distance != DataConstant.Reminder.IS_LEFT_FALSE);
        }
        Log.d(TAG, "[isToBeNotifyLocationReminder] isLeft : " + isLeft);
        return (isLeft == DataConstant.Reminder.IS_LEFT_TRUE);
    }

    /**
     * Looks up by base id, so "abc" and "abc_OUT" find the same reminder.
     */
    public static Reminder getLocationReminder(Context context, String locationId) {
        String requestId = getLocationID(locationId);
        Reminder reminderItem = new ReminderDAO(context).getReminder(requestId);
        return reminderItem;
    }

    public static List<Reminder> getLocationReminderMemo(Context context, Intent intent) {
        List<Reminder> reminderList = null;
        // Turns a geofence broadcast into reminders. Returns null when the event has no triggering
        // fences; otherwise each id has "_OUT" stripped and all ids are looked up in a single DAO
        // query.
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        List<Geofence> geofences = geofencingEvent.getTriggeringGeofences();
        Log.d(TAG, "[getLocationReminderMemo] geofences size "
                + (geofences == null ? 0 : geofences.size()));
        if (geofences == null || geofences.size() == 0) {
            return null;
        }
        String[] reqIDs = new String[geofences.size()];

        for (int i = 0; i < geofences.size(); i++) {
            Geofence geofence = geofences.get(i);
            String receivedID = geofence.getRequestId();
            String requestId = getLocationID(receivedID);
            reqIDs[i] = requestId;
            Log.d(TAG, "[onReceive] Request ID: " + requestId);
        }

        ReminderDAO dao = new ReminderDAO(context);
        reminderList = dao.getReminders(reqIDs);
        return reminderList;
    }

    public static void updateReminderStatus(Context context, MemoFacade dao, Reminder reminderItem,
            int isDone, String snoozeTime) {
        // A null snooze is stored as "", so later TextUtils.isEmpty checks treat both the same
        // way.
        if (TextUtils.isEmpty(snoozeTime)) {
            snoozeTime = "";
        }
        reminderItem.setIsDone(isDone);
        reminderItem.setSnooze(snoozeTime);

        boolean isUpdated = dao.updateReminder(reminderItem);
        Log.d(TAG, "[updateReminderStatus]" + "memoId : " + reminderItem.getMemoId()
                + " reminder updated : " + isUpdated);
    }

    public static void updateAlarmedLocationSnooze(Context context, MemoFacade memoFacade,
            Reminder reminder) {
        // Used when the device is already outside. It drops only the "_OUT" fence, keeps the
        // original, and stores snooze "A" with isLeft TRUE. Going through getInstance here also
        // triggers a location refresh.
        ReminderManager.getInstance(context).removeGeofence(reminder.getLocationId(),
                false, true);
        reminder.setSnooze("A");
        reminder.setIsLeft(DataConstant.Reminder.IS_LEFT_TRUE);
        boolean isUpdated = memoFacade.updateReminder(reminder);
        Log.d(TAG, "[updateReminderStatus]" + "memoId : " + reminder.getMemoId()
                + " reminder updated : " + isUpdated);
    }

    /**
     * Removes one trailing "_OUT": "abc_OUT" gives "abc", and "abc" is returned unchanged. Null or
     * empty input is returned as is.
     */
    public static String getLocationID(String reqID) {
        if (TextUtils.isEmpty(reqID)) {
            return reqID;
        }
        Log.d(TAG, "[getLocationID] requestId " + reqID);
        String flag = reqID.substring(reqID.length() - 4);
        String requestId = reqID;
        if ("_OUT".equals(flag)) {
            requestId = reqID.substring(0, reqID.length() - 4);
        }
        Log.d(TAG, "[getLocationID] get requestId " + requestId);
        return requestId;
    }

    /**
     * True only for a non-empty id that ends in "_OUT", that is, a snooze exit fence.
     */
    public static boolean isSnoozeLocationReminder(String reqID) {
        if (TextUtils.isEmpty(reqID)) {
            return false;
        }
        String flag = reqID.substring(reqID.length() - 4);
        if ("_OUT".equals(flag)) {
            return true;
        }
        return false;
    }

}
