/*
 * Contract for an editor view that shows one audio attachment, either played back or recorded,
 * along with constants for its type and layout sizes. getAudioViewType returns one of the two TYPE
 * values. PlayNotificationService reads that type from an intent extra and falls back to
 * TYPE_AUDIO_PLAYER when the extra is missing.
 */
package com.lge.qmemoplus.ui.editor.player;

public interface IAudioView {
    public static final int TYPE_AUDIO_PLAYER = 10;
    public static final int TYPE_AUDIO_RECORDER = 11;

    public static final int AUDIO_ROOT_HEIGHT = 312;
    public static final int AUDIO_ALBUM_WIDTH = 312;
    public static final int AUDIO_TITLE_TEXT_SIZE = 84;
    public static final int AUDIO_ARTIST_TEXT_SIZE = 56;
    public static final int AUDIO_TITLE_MARGIN_BOTTOM = 16;
    public static final int AUDIO_DURATION_TEXT_SIZE = 56;

    public static final int RECORD_TIME_TEXT_SIZE = 136;
    public static final int RECORD_TILTE_TEXT_SIZE = 48;

    public String getAbsolutePath();

    public String getRelativePath();

    public void setTouchable(boolean touchable);

    public long getMemoId();

    public String getTitle();

    public String getArtist();

    public int getAudioViewType();

    public void update();

    public void start();

    public void stop();

    public void setTempAbsolutePath(String path);

}
