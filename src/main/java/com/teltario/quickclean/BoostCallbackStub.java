/*
 * Receiving side of the BoostCallback binder protocol. asInterface returns null for a null binder,
 * returns the local object when queryLocalInterface finds one, and otherwise returns a
 * BoostCallbackProxy. onTransact decodes transaction code 1 into onProgress and answers the
 * interface-descriptor query with the same token; other codes go to Binder's default handling.
 */
package com.teltario.quickclean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BoostCallbackStub extends Binder
  implements BoostCallback
{
  public static BoostCallback asInterface(IBinder binder)
  {
    BoostCallback callback;
    if (binder == null)
    {
      callback = null;
    }
    else
    {
      IInterface local = binder.queryLocalInterface("com.teltario.quickclean.IBoostCallback");
      if ((local != null) && ((local instanceof BoostCallback)))
        callback = (BoostCallback)local;
      else
        callback = new BoostCallbackProxy(binder);
    }
    return callback;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean handled = true;
    switch (code)
    {
    case 1:
      // enforceInterface checks the token the proxy wrote first, so the string must match the one
      // in BoostCallbackProxy and asInterface exactly.
      data.enforceInterface("com.teltario.quickclean.IBoostCallback");
      onProgress(data.readLong());
      reply.writeNoException();
      break;
    case INTERFACE_TRANSACTION:
      reply.writeString("com.teltario.quickclean.IBoostCallback");
      break;
    default:
      handled = super.onTransact(code, data, reply, flags);
      break;
    }
    return handled;
  }
}
