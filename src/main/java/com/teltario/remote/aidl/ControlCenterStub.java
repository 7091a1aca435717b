/*
 * Server side of RemoteProcessService. A subclass supplies the five methods, and onTransact
 * unpacks each numbered call, checks the interface token, runs the method and writes a
 * no-exception header followed by any result. The codes and the order of the arguments mirror
 * ControlCenterProxy.
 */
package com.teltario.remote.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.service.aidl.RemoteProcessService;

public abstract class ControlCenterStub extends Binder implements RemoteProcessService {
	/**
	 * The token both sides write and check. It is also the name returned for
	 * INTERFACE_TRANSACTION.
	 */
	static final String DESCRIPTOR = "com.teltario.service.aidl.RemoteProcessService";

	public ControlCenterStub() {
		// Registers this object under the descriptor, so that queryLocalInterface in asInterface
		// finds it for callers in the same process.
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder, the local object when the binder lives in this process, and a
	 * proxy that transacts otherwise.
	 */
	public static RemoteProcessService asInterface(IBinder binder) {
		if (binder == null)
			return null;
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		if (local != null && local instanceof RemoteProcessService)
			return (RemoteProcessService) local;
		return new ControlCenterProxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1:
			// Rejects a parcel whose leading token is not DESCRIPTOR before any argument is read.
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			reply.writeTypedList(getRunningProcessList());
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			reply.writeNoException();
			reply.writeTypedList(getRunningAppProcesses());
			return true;
		case 3:
			data.enforceInterface(DESCRIPTOR);
			String location = getLocation();
			reply.writeNoException();
			reply.writeString(location);
			return true;
		case 4: {
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so the array, the reason and the flag are
			// read in the order the proxy wrote them.
			boolean killed = forceKillProcesses(data.createIntArray(), data.readString(), data.readInt() != 0);
			reply.writeNoException();
			reply.writeInt(killed ? 1 : 0);
			return true;
		}
		case 5:
			data.enforceInterface(DESCRIPTOR);
			forceStopPackage(data.readString());
			reply.writeNoException();
			return true;
		// Answered without a token check, so a bare query learns which interface the binder
		// serves.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		default:
			// Unknown codes go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
