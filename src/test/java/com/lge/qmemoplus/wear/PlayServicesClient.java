/*
 * Stands in for the Play services connection in host tests: a GoogleApiClient that reports itself
 * connected to every API and completes each enqueued call inside enqueue itself. Calls pass
 * through enqueue, which copies any PutDataRequest the call holds into mPutItems for the test to
 * inspect, then sets a new Answer as the call's result. The connection lifecycle methods do
 * nothing, and the connection queries answer success or true without looking at their argument.
 */
package com.lge.qmemoplus.wear;

import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Play services' side of the Wearable API on this host (the device's Play services process, which a
 * host JVM lacks): a connected client with one watch paired; each call the app enqueues is answered
 * at once, and each data item the app puts is kept.
 */
public class PlayServicesClient extends GoogleApiClient {
    /**
     * Holds every PutDataRequest found in an enqueued call, in enqueue order. Nothing here removes
     * entries, so a test sees all puts since the client was made. The copy-on-write list lets a
     * test iterate while another thread enqueues.
     */
    public final List<PutDataRequest> mPutItems = new CopyOnWriteArrayList<>();

    /** One answer for every Wearable call: the watch node, the put item's result, success. */
    private static class Answer implements NodeApi.GetConnectedNodesResult, DataApi.DataItemResult {
        @Override
        public List<Node> getNodes() {
            // Builds a new list on each call with exactly one node, so code that picks the first
            // connected node finds the watch, whose id is the same "watch" the tests use as the
            // source node.
            return Collections.singletonList(new Node() {
                @Override
                public String getId() {
                    return "watch";
                }

                @Override
                public String getDisplayName() {
                    return "Watch";
                }

                @Override
                public boolean isNearby() {
                    return true;
                }
            });
        }

        @Override
        public DataItem getDataItem() {
            // Null even after a put, so code that reads the stored item back from the result gets
            // nothing to read.
            return null;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T call) {
        // getDeclaredFields covers only fields declared on the call's own class, not on its
        // superclasses, and the match is on the exact type PutDataRequest. A call holding no such
        // field records nothing, and a field holding null records a null entry.
        for (Field field : call.getClass().getDeclaredFields()) {
            if (field.getType() == PutDataRequest.class) {
                // Opening access lets get read a private field; without it, get throws
                // IllegalAccessException.
                field.setAccessible(true);
                try {
                    mPutItems.add((PutDataRequest) field.get(call));
                } catch (IllegalAccessException e) {
                    // Reached only if access could not be opened; failing the test is preferred to
                    // dropping the put silently.
                    throw new AssertionError(e);
                }
            }
        }
        ((BasePendingResult<Result>) (BasePendingResult<?>) call).setResult(new Answer());
        return call;
    }

    @Override
    public Looper getLooper() {
        // This is the looper Robolectric runs when a test idles the main looper, as the wear tests
        // do after each event.
        return Looper.getMainLooper();
    }

    @Override
    public ConnectionResult blockingConnect() {
        // Connects nothing and never waits; the timed overload below also ignores its timeout.
        return ConnectionResult.RESULT_SUCCESS;
    }

    @Override
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
        return ConnectionResult.RESULT_SUCCESS;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
        return ConnectionResult.RESULT_SUCCESS;
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
        // The one call here that fails outright; a test that reaches it errors.
        throw new UnsupportedOperationException();
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public void reconnect() {
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    @Override
    public void stopAutoManage(androidx.fragment.app.FragmentActivity activity) {
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
        return true;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
        // True for any callbacks object, registered or not, since the register methods keep
        // nothing.
        return true;
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
        return true;
    }
}
