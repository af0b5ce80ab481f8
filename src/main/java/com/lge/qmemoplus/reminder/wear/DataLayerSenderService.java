/*
 * Foreground service that forwards reminder events to connected wearables through the Wear data
 * layer. Each start intent becomes an ActionData. If the API client is connected, the action is
 * sent at once on a single background thread; otherwise it is queued in mActionList and flushed
 * when onConnected fires. Sending looks up connected nodes, then puts a data item under the
 * memo-contents or delete-notification path. mPendingCount counts started actions and is
 * decremented by finishAction when a put result arrives, when no node is connected or when the
 * action is not recognised; the service stops once the count reaches zero.
 */
package com.lge.qmemoplus.reminder.wear;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DataLayerSenderService extends Service implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<DataApi.DataItemResult> {
	private static final String LOG_TAG = DataLayerSenderService.class
			.getSimpleName();

	/**
	 * These path and key strings are written into every data item sent, so any reader must use the
	 * same values.
	 */
	private static final String PATH_MEMO_CONTENTS = "/memo_contents";
	private static final String PATH_DELETE_NOTI = "/delete_noti";

	private static final String MAP_KEY_MEMO_ID = "memo_id";
	private static final String MAP_KEY_ACTION_TYPE = "action";
	private static final String MAP_KEY_MEMO = "memo";
	private static final String MAP_KEY_NOTI_TITLE = "noti_title";
	private static final String MAP_KEY_REMINDER_TEXT = "reminder_text";
	private static final String MAP_KEY_IS_LOCKED = "is_locked";
	private static final String MAP_KEY_BG_IMAGE = "bg_image";
	private static final String MAP_KEY_TIMESTAMP = "time_stamp";

	private GoogleApiClient mGoogleApiClient;
	/**
	 * A single thread runs queued sends one at a time in submission order and keeps the blocking
	 * await in sendDataToWearable off the main thread.
	 */
	private ExecutorService mExecutor;
	private ArrayList<ActionData> mActionList;
	private final int NOTIFICATION_ID = 34346;
	/**
	 * Counts started actions that are not yet finished; it is paired with mLastStartId to decide
	 * when the service may stop.
	 */
	private final AtomicInteger mPendingCount = new AtomicInteger();
	private volatile int mLastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		String noti_channel_id = "QMEMOPLUS_REMINDER";
		NotificationUtils.createSaveNotificationChannelIfNeeded(this, noti_channel_id);
		// Going foreground at once keeps the service running with a visible notification while the
		// client connects and data is sent.
		startForeground(NOTIFICATION_ID, NotificationUtils.getNotification(getApplicationContext(), noti_channel_id,
				R.string.reminder_memo, R.string.processing,
				R.drawable.indi_notify_qmemo));


		if (mExecutor == null) {
			mExecutor = Executors.newSingleThreadExecutor();
		}
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addApi(Wearable.API).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}
		// Connection is asynchronous, so actions that arrive before onConnected are buffered in
		// mActionList.
		mGoogleApiClient.connect();

		mActionList = new ArrayList<ActionData>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from the system restarting this sticky service, so there is no
		// action to send and the service stops.
		if (intent == null) {
			stopSelf();
			return START_STICKY;
		}

		// Example: starts 1 and 2 raise the count to 2. The first put result drops it to 1, and
		// the second drops it to 0, which calls stopSelf(2).
		mLastStartId = startId;
		mPendingCount.incrementAndGet();
		String action = intent.getAction();
		long memoId = intent.getLongExtra("extra_memo_id", -1);
		String title = intent.getStringExtra("extra_title");
		String reminderText = intent.getStringExtra("extra_reminder_text");
		boolean isLocked = intent.getBooleanExtra("extra_is_locked", false);

		Log.d(LOG_TAG, "onStartCommand called : action = " + action
				+ "\n memoId = " + memoId + "\n isLocked = " + isLocked);

		if (mGoogleApiClient.isConnected()) {
			mExecutor.submit(new SendDataTask(new ActionData(memoId, action,
					reminderText, title, isLocked)));
		} else {
			// The action is held until onConnected submits it, and connect is requested again in
			// case the earlier attempt has ended.
			mActionList.add(new ActionData(memoId, action, reminderText, title,
					isLocked));
			mGoogleApiClient.connect();
		}

		return START_STICKY;
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (!connectionResult.isSuccess()) {
			Log.d(LOG_TAG,
					"onConnectionFailed / Service failed to connect to GoogleApiClient. errorCode = "
							+ connectionResult.getErrorCode());
			stopSelf();
		}
	}

	@Override
	public void onConnected(Bundle b) {
		Log.d(LOG_TAG, "onConnected called");

		// Submitting in list order keeps queued actions in arrival order, and clearing afterwards
		// stops them from being sent twice on a later connect.
		for (ActionData actionData : mActionList) {
			mExecutor.submit(new SendDataTask(actionData));
		}
		mActionList.clear();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(LOG_TAG, "onConnectionSuspended called");
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy called");

		if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.disconnect();
		}

		// shutdown lets already-submitted tasks finish but accepts no new ones.
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public void onResult(DataApi.DataItemResult result) {
		Log.d(LOG_TAG, "putDataItem status: " + result.getStatus().toString());
		// Any put result, successful or not, finishes its action; the service stops after the last one.
		finishAction();
	}

	private void finishAction() {
		// stopSelf with the latest start id does nothing if a newer start has arrived, so a late
		// intent is not cut off.
		if (mPendingCount.decrementAndGet() <= 0) {
			stopSelf(mLastStartId);
		}
	}

	private void sendDataToWearable(ActionData actionData) {
		Log.d(LOG_TAG, "sendDataToWearable called. action = " + actionData.mAction);

		if (!mGoogleApiClient.isConnected()) {
			return;
		}

		PutDataMapRequest putDataMapReq = null;

		// await blocks until the node query returns, which is why this method is only run from
		// SendDataTask on the executor thread.
		List<Node> nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await().getNodes();
		// With no node there is nothing to put, so the action is finished here to keep the pending
		// count in step.
		if (nodes == null || nodes.size() == 0) {
			Log.d(LOG_TAG, "sendDataToWearable / there is no actural connected wearable device");
			finishAction();
			return;
		}

		// Location and time reminders send the full memo: header fields, the text and checkbox
		// list, and a background image asset.
		if ("com.lge.qmemoplus.action.SET_LOCATION".equals(actionData.mAction)
				|| "com.lge.qmemoplus.action.SET_TIME".equals(actionData.mAction)) {
			// Send Memo contents to Wearable
			DataMapBuilder dataMapbuilder = new DataMapBuilder(DataLayerSenderService.this);

			putDataMapReq = PutDataMapRequest.create(PATH_MEMO_CONTENTS);
			putDataMapReq.getDataMap().putLong(MAP_KEY_MEMO_ID, actionData.mMemoId);
			putDataMapReq.getDataMap().putString(MAP_KEY_ACTION_TYPE, actionData.mAction);
			putDataMapReq.getDataMap().putString(MAP_KEY_NOTI_TITLE, actionData.mNotiTitle);
			putDataMapReq.getDataMap().putString(MAP_KEY_REMINDER_TEXT, actionData.mRemindText);
			putDataMapReq.getDataMap().putBoolean(MAP_KEY_IS_LOCKED, actionData.mIsLocked);
			putDataMapReq.getDataMap().putDataMapArrayList(
					MAP_KEY_MEMO,
					dataMapbuilder.createMemoDataMap(actionData.mMemoId));
			putDataMapReq.getDataMap().putAsset(MAP_KEY_BG_IMAGE,
					dataMapbuilder.createImageAsset(actionData.mMemoId));
			// To make data to be sent by force.
			putDataMapReq.getDataMap().putLong(MAP_KEY_TIMESTAMP,
					System.currentTimeMillis());
			PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
			Wearable.DataApi.putDataItem(mGoogleApiClient, putDataReq)
					.setResultCallback(this);
		} else if ("com.lge.qmemoplus.action.NOTI_DELETED".equals(actionData.mAction)) {
			// Send matched memo id of deleted/cancel Noti to Wearable

			putDataMapReq = PutDataMapRequest.create(PATH_DELETE_NOTI);
			putDataMapReq.getDataMap().putLong(MAP_KEY_MEMO_ID, actionData.mMemoId);
			// To make data to be sent by force.
			putDataMapReq.getDataMap().putLong(MAP_KEY_TIMESTAMP,
					System.currentTimeMillis());

			PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
			Wearable.DataApi.putDataItem(mGoogleApiClient, putDataReq)
					.setResultCallback(this);
		} else {
			// Unrecognised actions send nothing but still count as finished.
			finishAction();
		}
	}

	/**
	 * Snapshot of one start intent's extras, so each queued action keeps its own values until it
	 * is sent.
	 */
	private class ActionData {
		long mMemoId;
		String mAction;
		String mRemindText;
		String mNotiTitle;
		boolean mIsLocked;

		public ActionData(long memoId, String action, String remindText,
				String title, boolean isLocked) {
			mMemoId = memoId;
			mAction = action;
			mRemindText = remindText;
			mNotiTitle = title;
			mIsLocked = isLocked;
		}
	}

	private class SendDataTask implements Runnable {
		ActionData mActionData;

		public SendDataTask(ActionData actionData) {
			mActionData = actionData;
		}

		@Override
		public void run() {
			sendDataToWearable(mActionData);
		}

	}
}
