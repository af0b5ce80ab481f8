/*
 * Adds duration and millisecond seeking to the shared lifecycle, for playback only.
 */
package com.lge.qmemoplus.ui.editor.player;

public interface IPlayerOperation extends IAudioOperation {

    public int getDuration();

    public void seekTo(int time);

}
