/*
 * Server side of the boost binder interface: it turns each incoming transaction code into a call
 * on the abstract methods and writes the result back to the reply parcel. Subclasses supply the
 * behavior.
 */
package com.teltario.quickclean;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BoostStub extends Binder implements IBoostService {
	public BoostStub() {
		// Registering the descriptor lets same-process callers get this object back from
		// queryLocalInterface instead of a proxy.
		attachInterface(this, "com.teltario.quickclean.IBoost");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data,
			Parcel reply, int flags) throws RemoteException {
		boolean handled = true;
		// Codes 1 to 8 map to boostWithAnimation, getAvailableMemory, boostWithoutAnimation,
		// boostAsync, isBoosting, registerCallback, unregisterCallback and prepareBoost; callers
		// must use the same numbering.
		switch (code) {
		case 1: {
			// Each case first checks the descriptor the client wrote, and enforceInterface throws
			// on a mismatch before any work is done.
			data.enforceInterface("com.teltario.quickclean.IBoost");
			long boostWithAnimation = boostWithAnimation();
			reply.writeNoException();
			reply.writeLong(boostWithAnimation);
			break;
		}
		case 2: {
			data.enforceInterface("com.teltario.quickclean.IBoost");
			long availableMemory = getAvailableMemory();
			reply.writeNoException();
			reply.writeLong(availableMemory);
			break;
		}
		case 3: {
			data.enforceInterface("com.teltario.quickclean.IBoost");
			long boostWithoutAnimation = boostWithoutAnimation();
			reply.writeNoException();
			reply.writeLong(boostWithoutAnimation);
			break;
		}
		case 4: {
			data.enforceInterface("com.teltario.quickclean.IBoost");
			// Booleans travel as ints, with any nonzero value meaning true; isBoosting is written
			// back as 1 or 0.
			long boostAsync = boostAsync(data.readInt() != 0);
			reply.writeNoException();
			reply.writeLong(boostAsync);
			break;
		}
		case 5: {
			data.enforceInterface("com.teltario.quickclean.IBoost");
			boolean isBoosting = isBoosting();
			reply.writeNoException();
			reply.writeInt(isBoosting ? 1 : 0);
			break;
		}
		case 6:
			data.enforceInterface("com.teltario.quickclean.IBoost");
			registerCallback(BoostCallbackStub
					.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		case 7:
			data.enforceInterface("com.teltario.quickclean.IBoost");
			unregisterCallback(BoostCallbackStub
					.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			break;
		case 8: {
			data.enforceInterface("com.teltario.quickclean.IBoost");
			long prepareBoost = prepareBoost(data.readInt() != 0);
			reply.writeNoException();
			reply.writeLong(prepareBoost);
			break;
		}
		case INTERFACE_TRANSACTION:
			reply.writeString("com.teltario.quickclean.IBoost");
			break;
		// Unknown codes go to Binder's default handling, which decides the return value.
		default:
			handled = super.onTransact(code, data, reply,
					flags);
			break;
		}
		return handled;
	}
}
