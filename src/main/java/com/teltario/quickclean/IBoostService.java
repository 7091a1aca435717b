package com.teltario.quickclean;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IBoostService extends IInterface {
	public abstract long boostAsync(boolean showAnimation)
			throws RemoteException;

	public abstract long boostWithAnimation() throws RemoteException;

	public abstract long boostWithoutAnimation() throws RemoteException;

	public abstract long getAvailableMemory();

	public abstract boolean isBoosting();

	public abstract void registerCallback(
			BoostCallback callback);

	public abstract long prepareBoost(boolean boostNow)
			throws RemoteException;

	public abstract void unregisterCallback(
			BoostCallback callback);
}
