/*
 * Wraps a binder and its interface descriptor to send requests: newInterfaceParcel gives a parcel
 * headed by the descriptor token, and the caller fills it and passes it to transactAndRead or
 * transactOneway, which both recycle it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy implements IInterface
{
    public RemoteInterfaceProxy(final IBinder binder, final String descriptor)
    {
        remote = binder;
        this.descriptor = descriptor;
    }
    
    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    public final Parcel newInterfaceParcel()
    {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public final Parcel transactAndRead(final int op, final Parcel data) throws RemoteException
    {
        final Parcel reply = Parcel.obtain();

        try
        {
            remote.transact(op, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply; on a RuntimeException
            // the reply is recycled before propagating, otherwise the caller owns the returned
            // reply.
            reply.readException();
        }
        catch(final RuntimeException e)
        {
            reply.recycle();
            throw e;
        }
        finally
        {
            data.recycle();
        }

        return reply;
    }

    public final void transactOneway(final int op, final Parcel data) throws RemoteException
    {
        try
        {
            // A one-way call: no reply parcel is used, and the call does not wait for
            // the remote side.
            remote.transact(op, data, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            data.recycle();
        }
    }

    private final IBinder remote;
    private final String descriptor;
}
