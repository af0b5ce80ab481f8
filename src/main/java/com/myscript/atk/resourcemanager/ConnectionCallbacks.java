package com.myscript.atk.resourcemanager;

/**
 * Implemented by clients of ResourcesManager to learn when calls to the service can start to
 * succeed.
 */
public interface ConnectionCallbacks {

    /**
     * Called when the {@link ResourcesManager} is connected with the {@link ResourceManager}
     */
    void onConnected();

    /**
     * Called when the connection with the {@link ResourceManager} failed. All methods of
     * {@link ResourcesManager} will fail until a new connection is established.
     *
     * @param error The error why the connection failed
     */
    void onConnectionFailed(Throwable error);
}
