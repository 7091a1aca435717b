/*
 * Sends each RemoteProcessService call to a binder in another process. The arguments are written
 * into a Parcel after the interface token, the call is made with a fixed code, any exception
 * reported by the far side is rethrown, and then the result is read. Codes 1 to 5 and the order of
 * the arguments must match what ControlCenterStub.onTransact reads, or the far side reads the
 * wrong fields.
 */
package com.teltario.remote.aidl;

import android.app.ActivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.service.aidl.RemoteProcessService;

import java.util.List;

/**
 * Client side of RemoteProcessService for a binder in another process; codes as ControlCenterStub
 * reads them.
 */
final class ControlCenterProxy implements RemoteProcessService {
	private final IBinder binder;

	ControlCenterProxy(IBinder binder) {
		this.binder = binder;
	}

	@Override
	public IBinder asBinder() {
		return binder;
	}

	/**
	 * Shared by codes 1 and 2 because both calls send only the token and get back a typed list of
	 * RunningAppProcessInfo.
	 */
	private List<ActivityManager.RunningAppProcessInfo> processes(int code) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(ControlCenterStub.DESCRIPTOR);
			// Flags 0 make this a two-way call: the method blocks until the far side has filled
			// reply.
			binder.transact(code, data, reply, 0);
			// Must come before the result is read. The stub writes an exception header first, and
			// this call rethrows the exception if the stub reported one.
			reply.readException();
			return reply.createTypedArrayList(ActivityManager.RunningAppProcessInfo.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public List<ActivityManager.RunningAppProcessInfo> getRunningProcessList() throws RemoteException {
		return processes(1);
	}

	@Override
	public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() throws RemoteException {
		return processes(2);
	}

	@Override
	public String getLocation() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(ControlCenterStub.DESCRIPTOR);
			binder.transact(3, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean forceKillProcesses(int[] pids, String reason, boolean secure) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(ControlCenterStub.DESCRIPTOR);
			// The order pids, reason, secure is the order the stub reads them with createIntArray,
			// readString and readInt.
			data.writeIntArray(pids);
			data.writeString(reason);
			// The boolean travels as an int, 1 or 0, and the stub takes any non-zero value as
			// true.
			data.writeInt(secure ? 1 : 0);
			binder.transact(4, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void forceStopPackage(String packageName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(ControlCenterStub.DESCRIPTOR);
			data.writeString(packageName);
			binder.transact(5, data, reply, 0);
			// No value comes back, so the reply is read only to surface a remote exception.
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
