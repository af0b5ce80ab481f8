/*
 * Lifecycle shared by the player and the recorder: prepare, start, stop, release and status
 * queries.
 */
package com.lge.qmemoplus.ui.editor.player;

public interface IAudioOperation {

    public boolean prepare();

    public boolean start();

    public void stop();

    public void release();

    public boolean isPlaying();

    public int getCurrentPosition();

}
