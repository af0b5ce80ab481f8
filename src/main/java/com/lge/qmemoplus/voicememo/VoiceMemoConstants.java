package com.lge.qmemoplus.voicememo;

public class VoiceMemoConstants {

    /**
     * VoiceMemoReceiver listens for this action. BROADCAST_EXTRA_FILE_NAMES carries a String array
     * of two names.
     */
    public static final String ACTION_BROADCAST_VOICE_MEMO_COPIED = "com.lge.qmemoplus.action.VOICE_MEMO_COPIED";
    public static final String BROADCAST_EXTRA_FILE_NAMES = "file_names";
    // Qmemo Plus use ACTION "VOICE_MEMO_COPIED" to receive this broadcast.

}
