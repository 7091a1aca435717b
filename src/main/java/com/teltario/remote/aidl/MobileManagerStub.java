/*
 * Server side of LocationService. A subclass implements getLocation and checkOp, and onTransact
 * maps code 1 and code 2 onto them after checking the token, writing a no-exception header before
 * each result. MobileManagerProxy sends the same codes and arguments.
 */
package com.teltario.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.service.aidl.LocationService;

public abstract class MobileManagerStub extends Binder implements LocationService {
	static final String DESCRIPTOR = "com.teltario.service.aidl.LocationService";

	public MobileManagerStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder, the local object when the binder lives in this process, and a
	 * proxy that transacts otherwise.
	 */
	public static LocationService asInterface(IBinder binder) {
		if (binder == null)
			return null;
		// Returns the object that attachInterface registered when the binder is in this process,
		// so no Parcel is built.
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local != null && local instanceof LocationService)
			return (LocationService) local;
		return new MobileManagerProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1:
			data.enforceInterface(DESCRIPTOR);
			// The location is fetched before the reply is written, so the header and the string go
			// in one after the other.
			String location = getLocation();
			reply.writeNoException();
			reply.writeString(location);
			return true;
		case 2: {
			data.enforceInterface(DESCRIPTOR);
			// Left-to-right evaluation reads op, uid and packageName in the order the proxy writes
			// them.
			int mode = checkOp(data.readInt(), data.readInt(), data.readString());
			reply.writeNoException();
			reply.writeInt(mode);
			return true;
		}
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
