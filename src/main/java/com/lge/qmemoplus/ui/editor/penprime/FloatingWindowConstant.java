/*
 * Shared preference keys, broadcast action names, intent extra names and int codes for the
 * floating pen memo window and FloatingWindowService.
 */
package com.lge.qmemoplus.ui.editor.penprime;

public class FloatingWindowConstant {

    public static final String SAVED_FILE_URI = "penprime_shared_file_uri";
    public static final String PREF_KEY_DRAWING_TEMP = "PREF_KEY_DRAWING_TEMP";
    public static final String PREF_KEY_DRAWING_ROTATION = "PREF_KEY_DRAWING_ROTATION";
    public static final String PREF_NO_DRAWING = "DRAWING_NOTHING";

    public static final String ACTION_PEN_MEMO_CLOSED =
            "com.lge.qmemoplus.penprime.intent.action.PEN_MEMO_CLOSED";

    /**
     * Int extra that FloatingWindowService reads with a default of -1; that default matches
     * neither of the pen codes below.
     */
    public static final String INTENT_EXTRA_PEN_EVENT = "PEN_EVENT";

    public static final int DRAWMODE_PEN = 0;
    public static final int DRAWMODE_ERASER = 1;

    // extra values about accessory pen
    public static final int EXTRA_ACCESSORY_PEN_DETACHED = 0;
    public static final int EXTRA_ACCESSORY_PEN_DOCKED = 1;

    // type of popup layouts
    public static final int POPUPTYPE_SAVE = 0;
    public static final int POPUPTYPE_PEN = 1;
    public static final int POPUPTYPE_ERASE = 2;
    public static final int POPUPTYPE_STORAGE = 3;

    // action to notify resolution changed
    public static final String ACTION_RESOLUTION_SWITCH =
            "com.lge.android.intent.action.RESOLUTION_SWITCH_MODE_CHANGED";

    /**
     * Boolean extra that FloatingWindowService reads and passes to the window's show and start
     * calls.
     */
    public static final String EXTRA_PRESTO_LAUNCHED = "PRESTO_LAUNCHED";
}
