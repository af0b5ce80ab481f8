// Stand-in for LG's display manager extension (android.hardware.display.IDisplayManagerEx, cover display
// cable state). The host's display service has no LG extension: asInterface answers null.
package android.hardware.display;

import android.os.IBinder;
import android.os.RemoteException;

public interface IDisplayManagerEx {
    int getDisplayCableStatus(boolean update) throws RemoteException;

    abstract class Stub {
        public static IDisplayManagerEx asInterface(IBinder binder) {
            return null;
        }
    }
}
