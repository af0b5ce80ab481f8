/*
 * Sends memo actions chosen on the watch (open on phone, remind in 30 minutes, remind when
 * leaving, delete notification) to the other device as data items. Each started intent becomes an
 * ActionData that is put at once if the client is connected, or else queued in mActionList until
 * onConnected replays it. Every put raises mPendingPuts, and its callback records the action in
 * mCompletedAction before calling onResult. For actions listed in mResultList, onResult shows a
 * success or failure confirmation and, on success, cancels that memo's notification. The service
 * stops itself once no put is awaiting its result.
 */
package com.lge.qmemoplus;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.wearable.activity.ConfirmationActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class does action on phone
 */
public class DataLayerSenderService extends Service implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {

  private final static String LOG_TAG = DataLayerSenderService.class.getSimpleName();

  private GoogleApiClient mGoogleApiClient;
  /**
   * Holds actions that arrived while disconnected; onConnected performs them in arrival order and
   * then empties it.
   */
  private ArrayList<ActionData> mActionList;
  /**
   * Holds actions whose put result should show a confirmation; delete-notification actions are
   * never added.
   */
  private ArrayList<ActionData> mResultList;
  /**
   * Number of puts, delete-notification puts included, whose result has not arrived yet.
   */
  private int mPendingPuts;
  /**
   * The action whose put result is being handled by onResult.
   */
  private ActionData mCompletedAction;

  /**
   * Default memo id when the intent has no memo id extra.
   */
  private static final long INVALID_ID = -1;

  private static final String PATH_ACTION_IN_30_MIN = "/path_action_in_30_min";
  private static final String PATH_ACTION_WHEN_LEAVING = "/path_action_when_leaving";
  private static final String PATH_ACTION_OPEN_ON_PHONE = "/path_action_open_on_phone";
  private static final String PATH_ACTION_DELETE_NOTI = "/path_action_del_noti";

  private static final String MAP_KEY_MEMO_ID = "memo_id";
  private static final String MAP_KEY_IS_LOCKED = "is_locked";
  /**
   * A fresh time stamp makes each request's content differ from an earlier put on the same path
   * with the same memo id.
   */
  private static final String MAP_KEY_TIMESTAMP = "time_stamp";

  @Override public void onCreate() {
    Log.d(LOG_TAG, "onCreate called");
    super.onCreate();

    if (mGoogleApiClient == null) {
      mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this)
          .build();
    }
    mGoogleApiClient.connect();

    // Both lists start empty for each service instance.
    mActionList = new ArrayList<ActionData>();
    mResultList = new ArrayList<ActionData>();
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // A restarted sticky service gets a null intent; with no action to send, it stops right away.
    if (intent == null) {
      stopSelf();
      return START_STICKY;
    }
    long memoId = intent.getLongExtra("extra_memo_id", INVALID_ID);
    boolean isLocked = intent.getBooleanExtra("extra_is_locked", false);
    String action = intent.getAction();

    Log.d(LOG_TAG, "onStartCommand : Memo ID = " + memoId + " Action = " + action);

    // When not connected, connect() is called again so that onConnected will later replay the
    // queued action.
    if (mGoogleApiClient.isConnected()) {
      performAction(new ActionData(memoId, action, isLocked));
    } else {
      mActionList.add(new ActionData(memoId, action, isLocked));
      mGoogleApiClient.connect();
    }
    return START_STICKY;
  }

  /**
   * Each put has its own callback, which passes its action here. The status applies only to that
   * action, and the service stops once no put is awaiting its result.
   */
  @Override public void onResult(DataApi.DataItemResult dataItemResult) {
    Log.d(LOG_TAG, "putDataItem status: " + dataItemResult.getStatus().toString());
    // Entries are matched by reference, so two requests with the same memo and action stay
    // separate and each gets its own result.
    Iterator<ActionData> it = mResultList.iterator();
    while (it.hasNext()){
      ActionData actionData = it.next();
      if (actionData != mCompletedAction) {
        continue;
      }
      it.remove();
      // Both reminder actions share this branch and differ only in the path they were put on.
      if ("action_in_30_min".equals(actionData.mAction)
          || "action_when_leaving".equals(actionData.mAction)) {
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (dataItemResult.getStatus().isSuccess()) {
          intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
              ConfirmationActivity.SUCCESS_ANIMATION);
          NotificationManager notifyManager =
              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          // The memo id is cast to int, the same way the listener cancels notifications.
          notifyManager.cancel((int) actionData.mMemoId);
        } else {
          intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
              ConfirmationActivity.FAILURE_ANIMATION);
        }
        // The activity needs a new-task flag because it is started from a service, not from an
        // activity.
        startActivity(intent);
      } else if ("action_open_on_phone".equals(
          actionData.mAction)) {
        // show confirmation for the open on phone result
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (dataItemResult.getStatus().isSuccess()) {
          intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
              ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
          NotificationManager notifyManager =
              (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
          notifyManager.cancel((int) actionData.mMemoId);
        } else {
          intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
              ConfirmationActivity.FAILURE_ANIMATION);
        }
        startActivity(intent);
      }
    }
    // Cleared so that a later result cannot match this action.
    mCompletedAction = null;
    // This also counts a delete-notification put, even though no confirmation was shown for it.
    if (--mPendingPuts == 0) {
      stopSelf();
    }
  }

  /**
   * The service stops on a failed connection, and anything still in mActionList is never sent.
   */
  @Override public void onConnectionFailed(ConnectionResult connectionResult) {
    if (!connectionResult.isSuccess()) {
      stopSelf();
      Log.d(LOG_TAG, "onConnectionFailed / "
          + "Service failed to connect to GoogleApiClient. errorCode = "
          + connectionResult.getErrorCode());
    }
  }

  @Override public void onConnected(Bundle bundle) {
    Log.d(LOG_TAG, "onConnected called");
    // Replays the actions queued while the client was not connected.
    Iterator<ActionData> it = mActionList.iterator();
    while (it.hasNext()) {
      ActionData actionData = it.next();
      performAction(actionData);
    }
    // Clear the list
    mActionList.clear();
  }

  @Override public void onConnectionSuspended(int i) {
    Log.d(LOG_TAG, "onConnectionSuspended called");
  }

  @Override public void onDestroy() {
    Log.d(LOG_TAG, "onDestroy called");

    // Disconnect GoogleAPIClient
    if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
      mGoogleApiClient.disconnect();
    }

    super.onDestroy();
  }

  /**
   * Any other action string is ignored: nothing is put and mPendingPuts is unchanged.
   */
  private void performAction(ActionData actionData) {
    if ("action_del_noti".equals(actionData.mAction)) {
      performDeleteNotification(actionData);
    } else if ("action_open_on_phone".equals(actionData.mAction)) {
      performOpenOnPhoneAction(actionData);
    } else if ("action_in_30_min".equals(actionData.mAction)) {
      performIn30MinAction(actionData);
    } else if ("action_when_leaving".equals(actionData.mAction)) {
      performWhenLeavingAction(actionData);
    }
  }

  /**
   * No entry is added to mResultList, so its result only lowers mPendingPuts and shows nothing.
   */
  private void performDeleteNotification(ActionData actionData) {
    if (mGoogleApiClient.isConnected()) {
      PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_ACTION_DELETE_NOTI);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_MEMO_ID, actionData.mMemoId);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_TIMESTAMP, System.currentTimeMillis());
      PutDataRequest request = putDataMapRequest.asPutDataRequest();
      putDataItem(request, actionData);
    }
  }

  private void performOpenOnPhoneAction(ActionData actionData) {
    Log.d(LOG_TAG, "performOpenOnPhoneAction called memoId = " + actionData.mMemoId);
    // An intent without a memo id (INVALID_ID) sends nothing for this action.
    if (actionData.mMemoId != INVALID_ID && mGoogleApiClient.isConnected()) {
      PutDataMapRequest putDataMapRequest =
          PutDataMapRequest.create(PATH_ACTION_OPEN_ON_PHONE);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_MEMO_ID, actionData.mMemoId);
      putDataMapRequest.getDataMap().putBoolean(MAP_KEY_IS_LOCKED, actionData.mIsLocked);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_TIMESTAMP, System.currentTimeMillis());
      PutDataRequest request = putDataMapRequest.asPutDataRequest();
      putDataItem(request, actionData);
      // Added after the put has started; the callback arrives later through the client, so
      // onResult still finds the entry.
      mResultList.add(actionData);
    }
  }

  private void performIn30MinAction(ActionData actionData) {
    if (mGoogleApiClient.isConnected()) {
      PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_ACTION_IN_30_MIN);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_MEMO_ID, actionData.mMemoId);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_TIMESTAMP, System.currentTimeMillis());
      PutDataRequest request = putDataMapRequest.asPutDataRequest();
      putDataItem(request, actionData);
      mResultList.add(actionData);
    }
  }

  private void performWhenLeavingAction(ActionData actionData) {
    if (mGoogleApiClient.isConnected()) {
      PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_ACTION_WHEN_LEAVING);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_MEMO_ID, actionData.mMemoId);
      putDataMapRequest.getDataMap().putLong(MAP_KEY_TIMESTAMP, System.currentTimeMillis());
      PutDataRequest request = putDataMapRequest.asPutDataRequest();
      putDataItem(request, actionData);
      mResultList.add(actionData);
    }
  }

  /**
   * Counts the put as pending and routes its result to the service's onResult along with the
   * action that caused it.
   */
  private void putDataItem(PutDataRequest request, final ActionData actionData) {
    mPendingPuts++;
    Wearable.DataApi.putDataItem(mGoogleApiClient, request).setResultCallback(
        new ResultCallback<DataApi.DataItemResult>() {
          @Override public void onResult(DataApi.DataItemResult dataItemResult) {
            // Set just before onResult runs, because onResult reads this field to know which
            // action the result belongs to.
            mCompletedAction = actionData;
            DataLayerSenderService.this.onResult(dataItemResult);
          }
        });
  }

  /**
   * A plain holder for one request's memo id, action string and lock flag, passed from the intent
   * through to onResult.
   */
  class ActionData {
    long mMemoId;
    String mAction;
    boolean mIsLocked;

    public ActionData(long memoId, String action, boolean isLocked) {
      mMemoId = memoId;
      mAction = action;
      mIsLocked = isLocked;
    }
  }
}
