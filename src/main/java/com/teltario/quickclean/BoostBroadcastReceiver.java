/*
 * Starts a boost with animation whenever the registered broadcast arrives, calling the service's
 * binder directly in-process and printing any RemoteException.
 */
package com.teltario.quickclean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

final class BoostBroadcastReceiver extends BroadcastReceiver {
	final BoostServer service;

	BoostBroadcastReceiver(BoostServer server) {
		service = server;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			service.binder.boostAsync(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
