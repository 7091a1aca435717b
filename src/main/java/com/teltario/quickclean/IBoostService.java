/*
 * Declares the calls the boost service binder serves; BoostStub maps transaction codes 1 to 8 onto
 * these methods, and only the four boost and prepare calls declare RemoteException.
 */
package com.teltario.quickclean;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBoostService extends IInterface {
	long boostAsync(boolean showAnimation)
			throws RemoteException;

	long boostWithAnimation() throws RemoteException;

	long boostWithoutAnimation() throws RemoteException;

	long getAvailableMemory();

	boolean isBoosting();

	void registerCallback(
			BoostCallback callback);

	long prepareBoost(boolean boostNow)
			throws RemoteException;

	void unregisterCallback(
			BoostCallback callback);
}
