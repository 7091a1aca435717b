/*
 * Sends LocationService calls to a binder in another process. Each call writes the
 * MobileManagerStub token and its arguments, makes a blocking transaction with code 1 or 2,
 * rethrows a remote exception, and reads the result.
 */
package com.teltario.remote.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.service.aidl.LocationService;

/**
 * Client side of LocationService for a binder in another process; codes as MobileManagerStub reads
 * them.
 */
final class MobileManagerProxy implements LocationService {
	private final IBinder binder;

	MobileManagerProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	@Override
	public String getLocation() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(MobileManagerStub.DESCRIPTOR);
			binder.transact(1, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int checkOp(int op, int uid, String packageName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(MobileManagerStub.DESCRIPTOR);
			// The order op, uid, packageName must match the order in which the stub reads them.
			data.writeInt(op);
			data.writeInt(uid);
			data.writeString(packageName);
			binder.transact(2, data, reply, 0);
			reply.readException();
			// The int comes back as the stub got it from checkOp.
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
