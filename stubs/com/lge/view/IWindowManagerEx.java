// Stand-in for LG's window manager extension interface (com.lge.view.IWindowManagerEx). The host's window
// service has no LG extension, so asInterface answers null and callers take their "unavailable" branch.
package com.lge.view;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public interface IWindowManagerEx {
    void setVsyncPhaseOffset(long appOffset, long sfOffset, long timeout) throws RemoteException;

    List<Bundle> getWindowInfoList(int category, boolean visibleOnly) throws RemoteException;

    boolean isShowMiniView() throws RemoteException;

    abstract class Stub {
        public static IWindowManagerEx asInterface(IBinder binder) {
            return null;
        }
    }
}
