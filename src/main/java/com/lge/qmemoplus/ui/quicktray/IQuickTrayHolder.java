package com.lge.qmemoplus.ui.quicktray;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * The screen that hosts the quick tray: it gives the tray its layout and attaches what the tray
 * picks.
 */
public interface IQuickTrayHolder {
    Context getContext();

    /** The layout holding the attachment type grid (R.id.attach_gridview) and the bound item. */
    ViewGroup getQuickTrayLayout();

    /** Opens the outside app (picker, camera, recorder, map) for the type at this adapter index. */
    void startExternalApps(int attachmentAdapterIndex);

    /** Attaches the picked media; attachmentType is QuickTrayItem's TYPE_IMAGE (1) or TYPE_VIDEO (2). */
    void startAttachProcess(Intent uriIntent, int attachmentType);

    void setNeedProgressBar(boolean need);
}
