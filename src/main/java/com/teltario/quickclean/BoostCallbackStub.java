package com.teltario.quickclean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BoostCallbackStub extends Binder
  implements BoostCallback
{
  /**
   * Returns null for a null binder. In-process binders are used directly without parcelling;
   * others are wrapped in a proxy.
   */
  public static BoostCallback asInterface(IBinder paramIBinder)
  {
    BoostCallback localBoostCallback;
    if (paramIBinder == null)
    {
      localBoostCallback = null;
    }
    else
    {
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.teltario.quickclean.IBoostCallback");
      // The instanceof check keeps a local object that implements some other interface from being
      // cast here.
      if ((localIInterface != null) && ((localIInterface instanceof BoostCallback)))
        localBoostCallback = (BoostCallback)localIInterface;
      else
        localBoostCallback = new BoostCallbackProxy(paramIBinder);
    }
    return localBoostCallback;
  }

  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean bool = true;
    switch (paramInt1)
    {
    // Code 1 must match the transaction code BoostCallbackProxy sends for onProgress.
    case 1:
      // Rejects parcels whose interface token is not this descriptor before reading the long.
      paramParcel1.enforceInterface("com.teltario.quickclean.IBoostCallback");
      onProgress(paramParcel1.readLong());
      paramParcel2.writeNoException();
      break;
    // interface descriptor query
    case 1598968902:
      paramParcel2.writeString("com.teltario.quickclean.IBoostCallback");
      break;
    default:
      // Unknown codes go to Binder, which returns false for them.
      bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return bool;
  }
}
