/*
 * Turns data items arriving from the paired device into local notification changes. A Wearable API
 * client is built and connected in onCreate, and that one client is reused by onDataChanged and
 * extractBitmapFromAsset. Each of these two first blocks for up to 30 seconds to reconnect if the
 * client is not connected. A memo-contents item has its background image asset decoded to a
 * bitmap, which is handed to WearNotificationManager with the item's data map. A delete item
 * cancels one notification, or all of them.
 */
package com.lge.qmemoplus;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class does listener service on wearable side.
 */
public class DataLayerListenerService extends WearableListenerService
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    DataApi.DataListener {

  private final static String LOG_TAG = DataLayerListenerService.class.getSimpleName();

  /**
   * Shared by every callback here; when not connected, it is reconnected on demand before use.
   */
  private GoogleApiClient mGoogleApiClient;
  private final static String PATH_DELETE_NOTI = "/delete_noti";
  private final static String PATH_MEMO_CONTENTS = "/memo_contents";
  private final static String MAP_KEY_BG_IMAGE = "bg_image";
  private final static String MAP_KEY_MEMO_ID = "memo_id";
  /**
   * A memo id equal to this value in a delete item cancels every notification, not just one.
   */
  private final static long MERGED_NOTI_ID = -1;

  @Override public void onCreate() {
    super.onCreate();
    Log.d(LOG_TAG, "onCreate / called");
    // Connecting at creation lets later data events usually skip the blocking connect.
    mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    mGoogleApiClient.connect();
  }

  @Override public void onDestroy() {
    if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
      mGoogleApiClient.disconnect();
    }
    Wearable.DataApi.removeListener(mGoogleApiClient, this);
    super.onDestroy();
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    if (!connectionResult.isSuccess()) {
      Log.d(LOG_TAG, "onConnectionFailed / "
          + "Service failed to connect to GoogleApiClient. errorCode = "
          + connectionResult.getErrorCode());
    }
  }

  @Override public void onConnected(Bundle bundle) {
    Log.d(LOG_TAG, "onConnected / called");
  }

  @Override public void onConnectionSuspended(int cause) {
    Log.d(LOG_TAG, "onConnectionSuspended / called " + cause);
  }

  @Override public void onDataChanged(DataEventBuffer dataEventBuffer) {
    Log.d(LOG_TAG, "onDataChanged / called");

    // The frozen copies stay usable after the buffer is closed on the next line, so the loop below
    // must read only the list, never the buffer.
    final List<DataEvent> events = FreezableUtils.freezeIterable(dataEventBuffer);
    dataEventBuffer.close();

    // If the connect fails, the whole batch is dropped, including delete items that need no
    // client.
    if (!mGoogleApiClient.isConnected()) {
      ConnectionResult connectionResult =
          mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
      if (!connectionResult.isSuccess()) {
        Log.d(LOG_TAG, "onDataChanged / Service failed to connect to GoogleApiClient.");
        return;
      }
    }

    // Loop through the changed data items and handle them by path.
    for (DataEvent event : events) {
      // Deletion events are ignored; only added or changed items are handled.
      if (event.getType() == DataEvent.TYPE_CHANGED) {
        String path = event.getDataItem().getUri().getPath();
        if (PATH_MEMO_CONTENTS.equals(path)) {
          Log.d(LOG_TAG, "onDataChanged / path = " + PATH_MEMO_CONTENTS);
          // Get the data out of the event
          DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
          DataMap dataMap = dataMapItem.getDataMap();

          // A missing image key gives a null asset, and extractBitmapFromAsset then returns null,
          // so the notification is sent with a null bitmap.
          Bitmap bitmap = extractBitmapFromAsset(dataMap.getAsset(MAP_KEY_BG_IMAGE));

          // Send wear notification with bitmap
          WearNotificationManager notiManager = new WearNotificationManager(this, dataMap);
          notiManager.sendNotification(bitmap);
        } else if (PATH_DELETE_NOTI.equals(path)) {
          Log.d(LOG_TAG, "onDataChanged / path = " + PATH_DELETE_NOTI);
          DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
          long memoId = dataMapItem.getDataMap().getLong(MAP_KEY_MEMO_ID);
          NotificationManager notifyManager =
              (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
          // For example, memo id 42 cancels notification 42, while -1 clears them all.
          if (memoId == MERGED_NOTI_ID) {
            notifyManager.cancelAll();
          } else {
            // The cast keeps the low 32 bits of the id, so the sender must post each memo's
            // notification under that int value.
            notifyManager.cancel((int) memoId);
          }
        }
      }
    }
  }

  /**
   * Returns null when the asset is null, the client cannot connect, or no stream is available;
   * otherwise the decoded image.
   */
  private Bitmap extractBitmapFromAsset(Asset asset) {
    // convert asset into a file descriptor and get the stream
    if (asset == null) {
      return null;
    }
    if (!mGoogleApiClient.isConnected()) {
      ConnectionResult connectionResult =
          mGoogleApiClient.blockingConnect(30, TimeUnit.SECONDS);
      if (!connectionResult.isSuccess()) {
        Log.d(LOG_TAG, "onDataChanged / Service failed to connect to GoogleApiClient.");
        return null;
      }
    }
    // await blocks this thread until the descriptor request completes.
    InputStream assetInputStream =
        Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).await().getInputStream();

    if (assetInputStream == null) {
      Log.w("kyb", "Requested an unknown Asset.");
      return null;
    }
    // decode the stream into a bitmap
    try {
      // The finally block closes the stream whether decoding succeeds, returns null or throws.
      return BitmapFactory.decodeStream(assetInputStream);
    } finally {
      try {
        assetInputStream.close();
      } catch (IOException e) {
        Log.w(LOG_TAG, "Failed to close asset stream.", e);
      }
    }
  }
}
