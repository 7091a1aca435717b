package com.teltario.quickclean;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface BoostCallback
  extends IInterface
{
  /**
   * Called with a progress value; over Binder it may throw RemoteException when the receiving
   * process is gone.
   */
  public abstract void onProgress(long paramLong)
    throws RemoteException;
}
