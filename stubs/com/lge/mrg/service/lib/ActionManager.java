/*
 * Stand-in for LG's MRG service client library (com.lge.mrg.service.lib.ActionManager), which hands
 * card commands to the device's Concierge assistant. There is no Concierge here: a command is
 * logged and reported as not delivered.
 */
package com.lge.mrg.service.lib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class ActionManager {
    private static final String TAG = "ActionManager";

    /** Returns whether the command was handed to the assistant; never here. */
    public static boolean executeCardCommand(Context context, int type, String command,
            String category, Bundle extras) {
        Log.d(TAG, "[executeCardCommand] no assistant service: type " + type + " " + category
                + " " + command);
        return false;
    }
}
