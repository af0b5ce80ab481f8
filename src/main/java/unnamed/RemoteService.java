/*
 * Declares a remote service's operations: start and stop, pixel or raw data writes, flushing,
 * enabling, and state, readiness, response and closed queries.
 */
package unnamed;

import android.os.RemoteException;

public interface RemoteService
{
    void      start();
    void      stop();
    void      write(byte[] pixels, WriteCallback callback) throws RemoteException;
    void      writeData(byte[] data) throws RemoteException;
    void      flush();
    boolean   isReady();
    int       getState();
    Response.Entry getResponse();
    void        setEnabled(boolean enabled);
    boolean    isClosed();

}
