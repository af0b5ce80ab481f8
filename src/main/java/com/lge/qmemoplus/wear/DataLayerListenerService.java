/*
 * Bridges a wearable and the phone app through the Play services Wearable API. A message on the
 * voice-text path is decoded into a string and saved as a new memo by SelfNote. Changed data items
 * are routed by their URI path to handlers that cancel a reminder notification, open an activity,
 * broadcast a snooze, reply with memo contents, forward a checkbox event to the editor, update a
 * checkbox in the database, or refresh a memo preview. The GoogleApiClient built and connected in
 * onCreate is the only shared state. onDataChanged reconnects it, blocking if needed, before any
 * handler uses it.
 */
package com.lge.qmemoplus.wear;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.lge.qmemoplus.data.PreviewUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.reminder.ReminderNotiManager;
import com.lge.qmemoplus.reminder.ReminderNotiReceiver;
import com.lge.qmemoplus.reminder.wear.DataMapBuilder;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataLayerListenerService extends WearableListenerService implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {
    private static final String TAG = DataLayerListenerService.class.getSimpleName();

    /**
     * Data item paths, compared with the changed item's URI path. PATH_MEMO_ID_CONTENTS serves
     * both for the incoming request and for the reply this service puts.
     */
    private static final String PATH_ACTION_DELETE_NOTI = "/path_action_del_noti";
    private static final String PATH_ACTION_OPEN_ON_PHONE = "/path_action_open_on_phone";
    private static final String PATH_ACTION_IN_30_MIN = "/path_action_in_30_min";
    private static final String PATH_ACTION_WHEN_LEAVING = "/path_action_when_leaving";
    private static final String PATH_MEMO_ID_CONTENTS = "/memo_id";
    private static final String PATH_OBJECT_ID_TO_EDITOR = "/path_object_id_to_editor";
    private static final String PATH_OBJECT_ID_TO_SERVICE = "/path_object_id_to_service";
    private static final String PATH_MEMO_ID_FOR_REFRESH = "/memo_id_for_refresh";
    private static final String PATH_VOICE_TEXT_MESSAGE = "/path_qmemoplus_voice_text";
    /**
     * Keys read from, or written to, the DataMap of each item.
     */
    private static final String MAP_KEY_MEMO_ID = "memo_id";
    private static final String MAP_KEY_IS_LOCKED = "is_locked";
    private static final String MAP_KEY_DATA_LIST = "data_list";
    private static final String MAP_KEY_TIMESTAMP = "time_stamp";
    private static final String MAP_KEY_OBJECT_ID = "object_id";
    private static final String MAP_KEY_OBJECT_TYPE = "object_type";

    private GoogleApiClient mGoogleApiClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate / called");
        // Registers this service for connection callbacks and failures. Connecting is
        // asynchronous, so the client may not be connected yet when events arrive.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        // Disconnects only while a connection exists or is in progress. The DataApi listener is
        // removed afterwards in either case.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);
        String path = messageEvent.getPath();

        if(PATH_VOICE_TEXT_MESSAGE.equals(path)) {
            CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Wear", "VoiceMemo");
            // Decodes the payload bytes with the platform default charset, and the whole string
            // becomes the memo text.
            String message = new String(messageEvent.getData());

            SelfNote note = new SelfNote(this);
            note.saveMemo(message);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!connectionResult.isSuccess()) {
            Log.d(TAG, "onConnectionFailed / Service failed to connect to GoogleApiClient. errorCode = "
                    + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected / called");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended / called " + i);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        Log.d(TAG, "onDataChanged / called");
        // Freezing copies the events so the buffer can be closed before processing, since its
        // items are not usable after close.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEventBuffer);
        dataEventBuffer.close();
        // Waits up to 30 seconds on the calling thread. If the connection still fails, every event
        // in this batch is dropped.
        if (!mGoogleApiClient.isConnected()) {
            ConnectionResult connectionResult =
                    mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                Log.d(TAG, "onDataChanged / Service failed to connect to GoogleApiClient.");
                return;
            }
        }

        // Only TYPE_CHANGED events are handled, so deleted data items are ignored.
        for (DataEvent event : events) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                handleDataChanged(event);
            }
        }
    }

    /**
     * Logs once per event, then dispatches on the exact URI path. A path that matches none of the
     * constants does nothing beyond the log.
     */
    private void handleDataChanged(DataEvent event) {
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Wear", "WearAction");

        Uri uri = event.getDataItem().getUri();
        String uriPath = uri.getPath();

        if (PATH_ACTION_DELETE_NOTI.equals(uriPath)) {
            performDeleteNotificationAction(event);
        } else if (PATH_ACTION_OPEN_ON_PHONE.equals(uriPath)) {
            performOpenOnPhoneAction(event);
        } else if (PATH_ACTION_IN_30_MIN.equals(uriPath) || PATH_ACTION_WHEN_LEAVING.equals(uriPath)) {
            performSnoozeAction(event);
        } else if (PATH_MEMO_ID_CONTENTS.equals(uriPath)) {
            performGettingMemoContents(event);
        } else if (PATH_OBJECT_ID_TO_EDITOR.equals(uriPath)) {
            performSendCheckEventToEditor(event);
        } else if (PATH_OBJECT_ID_TO_SERVICE.equals(uriPath)) {
            performSendCheckEventToDB(event);
        } else if (PATH_MEMO_ID_FOR_REFRESH.equals(uriPath)) {
            performRefreshMemoPreview(event);
        }
    }

    private void performDeleteNotificationAction(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        // DataMap.getLong returns 0 when the key is absent, so an item without a memo id cancels
        // the notification for id 0.
        long memoId = dataMap.getLong(MAP_KEY_MEMO_ID);

        ReminderNotiManager.cancelNoti(this, memoId);
    }

    private void performOpenOnPhoneAction(DataEvent event) {
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        long memoId = dataMapItem.getDataMap().getLong(MAP_KEY_MEMO_ID);
        boolean isLocked = dataMapItem.getDataMap().getBoolean(MAP_KEY_IS_LOCKED);

        Intent intent = new Intent();
        // A locked memo opens the reminder screen without a memo id. Otherwise the editor opens
        // with "memo_id". FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
        // service context.
        if(isLocked) {
            intent = new Intent("com.lge.qmemoplus.action.OPEN_REMINDER");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setAction("com.lge.qmemoplus.action.OPEN_EDITOR");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("memo_id", memoId);
        }

        startActivity(intent);
    }

    private void performSnoozeAction(DataEvent event) {
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        long memoId = dataMapItem.getDataMap().getLong(MAP_KEY_MEMO_ID);

        // Explicit broadcast to ReminderNotiReceiver. Note that the extra key here is "memoId",
        // not the DataMap key "memo_id".
        Intent intent = new Intent("com.lge.qmemoplus.action.SELECT_SNOOZE");
        intent.setClass(this, ReminderNotiReceiver.class);
        intent.putExtra("memoId", memoId);
        sendBroadcast(intent);
    }

    /**
     * Replies only when the request carries a memo id. The reply is a data item on the same path,
     * holding the list built by DataMapBuilder.
     */
    private void performGettingMemoContents(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        if (dataMap.containsKey(MAP_KEY_MEMO_ID)) {
            DataMapBuilder builder = new DataMapBuilder(this);
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_MEMO_ID_CONTENTS);
            putDataMapRequest.getDataMap().putDataMapArrayList(MAP_KEY_DATA_LIST,
                    builder.createMemoDataMap(dataMap.getLong(MAP_KEY_MEMO_ID)));
            // The timestamp makes each reply differ from the last, so the Data Layer reports it as
            // a change even when the memo contents are the same.
            putDataMapRequest.getDataMap().putLong(MAP_KEY_TIMESTAMP, System.currentTimeMillis());
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            Wearable.DataApi.putDataItem(mGoogleApiClient, request);
        }
    }

    /**
     * Forwards the object id and type as an ACTION_SEND local broadcast, which reaches only
     * receivers registered with LocalBroadcastManager in this process.
     */
    private void performSendCheckEventToEditor(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        if (dataMap.containsKey(MAP_KEY_OBJECT_ID)) {
            Long objectId = dataMap.getLong(MAP_KEY_OBJECT_ID);
            String objectType = dataMap.getString(MAP_KEY_OBJECT_TYPE);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(MAP_KEY_OBJECT_ID, objectId);
            intent.putExtra(MAP_KEY_OBJECT_TYPE, objectType);

            // Sent whether or not any editor is listening; nothing is written to the database on
            // this path.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Loads the object by id and returns quietly if it no longer exists.
     */
    private void performSendCheckEventToDB(DataEvent event) {
        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        if (dataMap.containsKey(MAP_KEY_OBJECT_ID)) {
            Long objectId = dataMap.getLong(MAP_KEY_OBJECT_ID);
            String objectType = dataMap.getString(MAP_KEY_OBJECT_TYPE);

            MemoFacade memoFacade = new MemoFacade(this);
            MemoObject memoObject = memoFacade.loadMemoObject(objectId);
            if(memoObject == null) return;

            // "type_checked_box" sets checked to 1. Any other type, including a missing one
            // (null), sets it to 0.
            if("type_checked_box".equals(objectType)) {
                memoObject.setIsChecked(1);
            } else {
                memoObject.setIsChecked(0);
            }

            memoFacade.updateMemoObject(memoObject);
        }
    }

    /**
     * Skips the refresh entirely when storage is unavailable, even if the item carries a memo id.
     */
    private void performRefreshMemoPreview(DataEvent event) {
        if (!StorageUtils.isAvailableStorage()) return;

        DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
        if (dataMap.containsKey(MAP_KEY_MEMO_ID)) {
            PreviewUtils.refreshMemoPreview(this, dataMap.getLong(MAP_KEY_MEMO_ID), true);
        }
    }
}
