/*
 * Shows a memo's to-do list on a watch and keeps it in sync with the paired handheld through the
 * Wearable Data API. Once connected, it publishes the memo id under /memo_id. onDataChanged
 * repackages incoming items on /memo_id and /path_object_id_to_wearable as local ACTION_SEND
 * broadcasts, which MessageReceiver turns into full QDisplayView loads or single-object updates.
 * When the view reports a user change, the touched object's tag and type go to both the editor and
 * service paths, and each pause publishes the memo id again for a refresh. Every data write runs
 * on a new thread and proceeds only while the client is connected.
 */
package com.lge.qmemoplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.lge.qmemoplus.data.MemoDataMap;
import com.lge.qmemoplus.data.MemoObjectParcelable;
import com.lge.qmemoplus.view.QDisplayView;

import android.view.View;

import java.util.ArrayList;

/**
 * Serves as its own connection callback, failure listener, data listener and put-result callback,
 * so all Data API traffic for the activity comes back into these methods.
 */
public class EditToDoActivity extends WearableActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener,
        ResultCallback<DataApi.DataItemResult> {

    private GoogleApiClient mGoogleApiClient;
    /**
     * Memo id sent to the handheld; stays -1 when the launching intent has no extras, and becomes
     * 0 if extras exist but lack memo_id.
     */
    private Long mMemoId = -1L;
    /**
     * Holds the object list parsed from the latest /memo_id item; it is reset before every changed
     * event.
     */
    private MemoDataMap mMemoDataMap;
    /**
     * Receiver for the ACTION_SEND intents produced by onDataChanged; registered in onCreate, then
     * unregistered and nulled in onDestroy.
     */
    private MessageReceiver mMessageReceiver;
    private BoxInsetLayout mRootView;
    private QDisplayView mQDisplayView;
    private ScrollView mScollview;
    private RelativeLayout mLoadingView;
    /**
     * Last list received through the broadcast, handed to QDisplayView for rendering.
     */
    private ArrayList<MemoObjectParcelable> mMemoObjectParcelable;
    private String TAG = EditToDoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Log.d(TAG, "[onCreate]");
        if (getIntent().getExtras() != null) {
            // WearNotificationManager puts the id under this same memo_id key when it builds the
            // edit action.
            mMemoId = getIntent().getLongExtra("memo_id", 0);
        }
        // The client is only built here; onStart connects it and onConnected attaches the data
        // listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Local broadcasts stay inside this process; onDataChanged sends with this same action, so
        // the filter must match it.
        IntentFilter messageFilter = new IntentFilter(Intent.ACTION_SEND);
        mMessageReceiver = new MessageReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, messageFilter);

        mQDisplayView = (QDisplayView) findViewById(R.id.displayView);
        // Each change the display view reports publishes the current view tag and type to both the
        // editor path and the service path.
        mQDisplayView.setOnDataSendListener(new QDisplayView.OnDataSendListener() {
            @Override
            public void onDataSend() {
                sendObjectIdToEditor();
                sendObjectIdToService();
            }
        });
        mMemoDataMap = new MemoDataMap();

        mScollview = (ScrollView) findViewById(R.id.scrollView);
        mLoadingView = (RelativeLayout) findViewById(R.id.loadingView);
        mRootView = (BoxInsetLayout) findViewById(R.id.rootView);

        // Keeps the activity visible in ambient mode, which drives the onEnterAmbient and
        // onExitAmbient callbacks below.
        setAmbientEnabled();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        Log.d(TAG, "[onEnterAmbient]");
        super.onEnterAmbient(ambientDetails);
        // Recolouring is skipped if either view is missing.
        if (mRootView != null && mQDisplayView != null) {
            mRootView.setBackgroundColor(getResources().getColor(android.R.color.black));
            mQDisplayView.setBackgroundColor(getResources().getColor(android.R.color.black));
            mQDisplayView.enterAmbientMode();
        }
    }

    @Override
    public void onExitAmbient() {
        Log.d(TAG, "[onExitAmbient]");
        super.onExitAmbient();
        if (mRootView != null && mQDisplayView != null) {
            // Restores the same background colour that WearNotificationManager paints behind its
            // notifications.
            mRootView.setBackgroundColor(getResources().getColor(R.color.wear_noti_bg));
            mQDisplayView.setBackgroundColor(getResources().getColor(R.color.wear_noti_bg));
            mQDisplayView.exitAmbientMode();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "[onStart]");
        // Connecting is asynchronous; onConnected later adds the data listener and sends the memo
        // id.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause]");
        super.onPause();
        // Publishes the memo id to /memo_id_for_refresh on every pause; the send is dropped if the
        // client is not connected when the worker thread runs.
        sendMemoIdToService();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop]");
        super.onStop();
        // Detaches the listener and disconnects before finishing, so the activity ends at its
        // first stop.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "[onConnectionFailed]");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "[onConnected]");
        // The listener is added before the id is sent, so the handheld's reply on /memo_id reaches
        // onDataChanged.
        Wearable.DataApi.addListener(mGoogleApiClient, this);
        sendMemoIdToHandheld();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "[onConnectionSuspended]");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "[onDestroy]");
        // Disconnects only if still connected or connecting, because onStop has normally
        // disconnected already.
        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
        if (mMessageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
    }

    /**
     * Writes memo_id with the current time stamp, so each request's contents differ and the Data
     * API reports a change even when the id repeats; the result goes to onResult, which only logs
     * it.
     */
    private void sendMemoIdToHandheld() {
        Thread sendDataToHandheldThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    PutDataMapRequest putDMR = PutDataMapRequest.create("/memo_id");
                    putDMR.getDataMap().putLong("memo_id", mMemoId);
                    putDMR.getDataMap().putLong("time_stamp", System.currentTimeMillis());
                    PutDataRequest request = putDMR.asPutDataRequest();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                            .setResultCallback(EditToDoActivity.this);
                }
            }
        });
        sendDataToHandheldThread.start();
    }

    /**
     * Sends the tag and type of the view that QDisplayView currently reports to
     * /path_object_id_to_editor; no result callback is set.
     */
    private void sendObjectIdToEditor() {
        Thread sendObjectIdToEditorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    PutDataMapRequest putDMR = PutDataMapRequest.create("/path_object_id_to_editor");
                    putDMR.getDataMap().putLong("object_id", mQDisplayView.getViewTag());
                    putDMR.getDataMap().putString("object_type", mQDisplayView.getViewType());
                    putDMR.getDataMap().putLong("time_stamp", System.currentTimeMillis());
                    PutDataRequest request = putDMR.asPutDataRequest();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request);
                }
            }
        });
        sendObjectIdToEditorThread.start();
    }

    /**
     * Same memo id and time stamp layout as sendMemoIdToHandheld, but on the refresh path that
     * onPause uses.
     */
    private void sendMemoIdToService() {
        Thread sendMemoIdToServiceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    PutDataMapRequest putDMR = PutDataMapRequest.create("/memo_id_for_refresh");
                    putDMR.getDataMap().putLong("memo_id", mMemoId);
                    putDMR.getDataMap().putLong("time_stamp", System.currentTimeMillis());
                    PutDataRequest request = putDMR.asPutDataRequest();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                            .setResultCallback(EditToDoActivity.this);
                }
            }
        });
        sendMemoIdToServiceThread.start();
    }

    /**
     * Counterpart of sendObjectIdToEditor aimed at /path_object_id_to_service; the display view's
     * send listener fires both together.
     */
    private void sendObjectIdToService() {
        Thread sendObjectIdToServiceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mGoogleApiClient.isConnected()) {
                    PutDataMapRequest putDMR = PutDataMapRequest.create("/path_object_id_to_service");
                    putDMR.getDataMap().putLong("object_id", mQDisplayView.getViewTag());
                    putDMR.getDataMap().putString("object_type", mQDisplayView.getViewType());
                    putDMR.getDataMap().putLong("time_stamp", System.currentTimeMillis());
                    PutDataRequest request = putDMR.asPutDataRequest();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request);
                }
            }
        });
        sendObjectIdToServiceThread.start();
    }

    /**
     * Converts each changed data item into one local ACTION_SEND broadcast; events of other types
     * are skipped.
     */
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Log.d(TAG, "[onDataChanged]");
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // Cleared for every changed event, whatever its path.
                mMemoDataMap.resetMemoObjectParcelable();
                DataItem item = event.getDataItem();
                DataMap mDataMap = DataMapItem.fromDataItem(item).getDataMap();
                Intent messageIntent = new Intent();
                messageIntent.setAction(Intent.ACTION_SEND);

                String path = event.getDataItem().getUri().getPath();
                // A /memo_id item with data_list carries the whole memo; the DataMap list is
                // converted through MemoDataMap and forwarded with the send_data_list flag.
                if (path.equals("/memo_id")) {
                    if (mDataMap.containsKey("data_list")) {
                        mMemoDataMap.setMemoObjectParcelable(
                                mDataMap.getDataMapArrayList("data_list"));
                        messageIntent.putExtra("data_list",
                                mMemoDataMap.getMemoObjectParcelable());
                        messageIntent.putExtra("send_data_list", true);
                    }
                } else if (path.equals("/path_object_id_to_wearable")) {
                    if (mDataMap.containsKey("object_id")) {
                        messageIntent.putExtra("object_id",
                                mDataMap.getLong("object_id"));
                        messageIntent.putExtra("object_type",
                                mDataMap.getString("object_type"));
                        messageIntent.putExtra("send_object_id", true);
                    }
                }
                // Sent even when the path or key did not match; such an intent has neither flag
                // set, so MessageReceiver does nothing with it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
            }
        }
    }

    @Override
    public void onResult(DataApi.DataItemResult dataItemResult) {
        Log.d(TAG, "onResult");
    }

    /**
     * Handles the broadcasts from onDataChanged; if both flags were set, the full list wins over
     * the single-object update.
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "[onReceive]");
            boolean getMessageList = intent.getBooleanExtra("send_data_list", false);
            boolean getObjectId = intent.getBooleanExtra("send_object_id", false);
            if (getMessageList) {
                mMemoObjectParcelable = (ArrayList<MemoObjectParcelable>) intent
                        .getSerializableExtra("data_list");
                mQDisplayView.loadMemoFromMemoObjectParcelable(mMemoObjectParcelable);
                // Waits 500 ms so the freshly loaded views have their positions before scrolling;
                // a memo with no checkbox view, such as one with only text lines, is not scrolled.
                mScollview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mQDisplayView.getFirstCheckboxView() != null) {
                            mScollview.smoothScrollTo(0, mQDisplayView.getFirstCheckboxView().getTop());
                        }
                    }
                }, 500);
                // Hides the loading overlay once a list has arrived.
                changeLoadingViewVisibility(true);
            } else if (getObjectId) {
                long objectId = intent.getLongExtra("object_id", 0);
                String type = intent.getStringExtra("object_type");
                // Passes the current ambient state so the updated object is drawn in the matching
                // mode.
                mQDisplayView.updateMemoObject(objectId, type, isAmbient());                
            }
        }
    }
    
    /**
     * Only hides the overlay; passing false leaves it as it is.
     */
    private void changeLoadingViewVisibility(boolean isFinish){
        if(isFinish){
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
