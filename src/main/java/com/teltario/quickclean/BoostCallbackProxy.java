/*
 * Client-side binder proxy for BoostCallback. onProgress writes the interface token and the long
 * into a Parcel and sends transaction code 1 through the wrapped IBinder. reply.readException then
 * rethrows any exception the receiving side recorded, and both parcels are recycled even when the
 * call throws.
 */
package com.teltario.quickclean;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

 final class BoostCallbackProxy
  implements BoostCallback
{
  private IBinder binder;

  BoostCallbackProxy(IBinder binder)
  {
    this.binder = binder;
  }

  public final IBinder asBinder()
  {
    return this.binder;
  }

  public final void onProgress(long progress)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.teltario.quickclean.IBoostCallback");
      data.writeLong(progress);
      this.binder.transact(1, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
