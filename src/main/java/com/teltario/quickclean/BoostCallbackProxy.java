package com.teltario.quickclean;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

 /**
  * Client side of BoostCallback for a binder in another process. Wire format: interface token,
  * then one long, under transaction code 1.
  */
 final class BoostCallbackProxy
  implements BoostCallback
{
  private IBinder binder;

  BoostCallbackProxy(IBinder paramIBinder)
  {
    this.binder = paramIBinder;
  }

  public final IBinder asBinder()
  {
    return this.binder;
  }

  public final void onProgress(long paramLong)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.teltario.quickclean.IBoostCallback");
      localParcel1.writeLong(paramLong);
      // Flags 0 make this a blocking two-way call, so the reply parcel is filled before
      // readException.
      this.binder.transact(1, localParcel1, localParcel2, 0);
      // Rethrows here any exception the remote onProgress reported.
      localParcel2.readException();
      return;
    }
    finally
    {
      // Both parcels are recycled on every path, including when transact or readException throws.
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
