// Stand-in for the client of LG's concierge card service (com.lge.mrg.service.lib.ActionManager). The
// service is a device app; here a card command is sent as a broadcast to the category it names.
package com.lge.mrg.service.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ActionManager {
    private ActionManager() {
    }

    public static void executeCardCommand(Context context, int type, String param, String category, Bundle extras) {
        Intent intent = new Intent("com.lge.mrg.service.action.CARD_COMMAND").addCategory(category)
                .putExtra("type", type).putExtra("param", param);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
