/*
 * Quick Settings tile that opens the memo editor through the OPEN_EDITOR action and collapses the
 * panel when tapped. Whenever the tile starts listening, it is reset to inactive and labelled with
 * the app name.
 */
package com.lge.qmemoplus;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

public class CAQuickSettingService extends TileService {
    private static final String TAG = CAQuickSettingService.class.getSimpleName();

    @Override
    public void onClick() {
        super.onClick();
        int tileState = getQsTile().getState();
        Log.d(TAG, "[onClick] state : " + tileState);
        Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        // NEW_TASK is needed because the activity starts from a service context, and SINGLE_TOP
        // reuses an editor that is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityAndCollapse(intent);
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Tile tile = getQsTile();
        tile.setState(Tile.STATE_INACTIVE);
        tile.setContentDescription(getResources().getString(R.string.app_name));
        tile.updateTile();
        Log.d(TAG, "[onStartListening] state : " + getQsTile().getState());
    }
}
