/*
 * Binder contract with two calls that each return a long. Stub is the service side: it checks the
 * caller's interface token and dispatches transaction codes to the abstract methods, writing each
 * result into the reply.
 */
package com.teltario.quickclean;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBoost extends IInterface{
	long boost() throws RemoteException;
	long getAvailableMemo() throws RemoteException;
	
	public static abstract class Stub extends Binder implements IBoost {
		/**
		 * Token each caller must write first, since enforceInterface rejects a mismatched one.
		 */
		private static final String DESCRIPTOR = "com.teltario.quickclean.IBoost";

		public Stub() {
			this.attachInterface(this,DESCRIPTOR);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// Codes 1 and 2 map to boost and getAvailableMemo; callers must use the same numbering
			// and read the no-exception header before the long.
			case 1: {
				data.enforceInterface(DESCRIPTOR);
				long marks = this.boost();
				reply.writeNoException();
				reply.writeLong(marks);
				return true;
			}
			case 2: {
				data.enforceInterface(DESCRIPTOR);
				long marks = this.getAvailableMemo();
				reply.writeNoException();
				reply.writeLong(marks);
				return true;
			}
			}
			
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

}
}
