// Stand-in for LG's addition to Android, android.media.AudioManagerEx. With no stream playing, the
// active stream is the one asked about as the default.
package android.media;

import android.content.Context;

public class AudioManagerEx extends AudioManager {
    public AudioManagerEx(Context context) {
        super(context);
    }

    public int getActiveStreamType(int defaultStream) {
        return defaultStream;
    }
}
