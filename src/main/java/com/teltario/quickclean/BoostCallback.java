/*
 * Declares the binder callback that reports boost progress as a long.
 */
package com.teltario.quickclean;

import android.os.IInterface;
import android.os.RemoteException;

public interface BoostCallback
  extends IInterface
{
  void onProgress(long progress)
    throws RemoteException;
}
