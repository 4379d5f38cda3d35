/*
 * Defines the binder contract through which a client registers or unregisters callbacks, fetches
 * spam SMS items, deletes or recovers them, and clears the spam notification. Stub is the service
 * side: onTransact checks the interface token, unmarshals the arguments, calls the matching
 * abstract method and writes the result. Proxy is the client side: each method builds a Parcel
 * headed by the descriptor token, sends it through call, and reads the reply. asInterface returns
 * either the local object or a Proxy.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The service's binder interface, written like ICalbeLiaServiceCallBack. Both sides must use the
 * same descriptor and the same transaction order.
 */
public interface ICalbeLiaService extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements ICalbeLiaService
	{
		/**
		 * Proxy.obtain writes this string as the interface token, and every onTransact case except
		 * INTERFACE_TRANSACTION checks it with enforceInterface.
		 */
		private static final java.lang.String DESCRIPTOR = "com.calbelia.CalbeLiaForJiangMin.ICalbeLiaService";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// After attachInterface, queryLocalInterface returns this object for DESCRIPTOR, which
			// is what lets asInterface skip the proxy inside the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ICalbeLiaService interface, generating a proxy if needed.
		 */
		public static ICalbeLiaService asInterface(android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// In the service's own process this returns the Stub, so calls become direct Java
			// calls with no parceling; across processes it is null and a Proxy wraps the binder.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ICalbeLiaService)))
			{
				return ((ICalbeLiaService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			// Answers descriptor queries without enforcing a token.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				// A null binder turns into a null callback through asInterface and is passed on
				// unchanged.
				this.registerCallback(ICalbeLiaServiceCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				this.unregisterCallback(ICalbeLiaServiceCallBack.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getSpamSMS:
			{
				data.enforceInterface(DESCRIPTOR);
				List<CalbeLiaSMSItem> _result = this.getSpamSMS();
				reply.writeNoException();
				// writeTypedList writes the item count and then each item, in the layout that the
				// proxy's createTypedArrayList reads back.
				reply.writeTypedList(_result);
				return true;
			}
			case TRANSACTION_delSpamSMS:
			{
				data.enforceInterface(DESCRIPTOR);
				// The items are rebuilt with CalbeLiaSMSItem.CREATOR, so the field order must
				// match what writeTypedList wrote on the proxy side.
				int _result = this.delSpamSMS(data.createTypedArrayList(CalbeLiaSMSItem.CREATOR));
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_ClearSpamNotify:
			{
				data.enforceInterface(DESCRIPTOR);
				this.ClearSpamNotify();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_recoverSpamSMS:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.recoverSpamSMS(data.createTypedArrayList(CalbeLiaSMSItem.CREATOR));
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Codes not handled above go to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICalbeLiaService
		{
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			/** Sends one call; the caller writes the arguments and reads the reply. */
			private Parcel call(int code, Parcel _data) throws RemoteException
			{
				// The reply parcel is owned by the caller on success and is recycled here on
				// RemoteException; the data parcel is always recycled in finally, so callers must
				// not use _data after this call.
				Parcel _reply = Parcel.obtain();
				try
				{
					// Flags 0 make this a blocking two-way transaction.
					mRemote.transact(code, _data, _reply, 0);
					// readException rethrows an exception that the service side wrote before its
					// result, so the result is read only after this check.
					_reply.readException();
				}
				catch (RemoteException e)
				{
					_reply.recycle();
					throw e;
				}
				finally
				{
					_data.recycle();
				}
				return _reply;
			}

			private Parcel obtain()
			{
				Parcel _data = Parcel.obtain();
				// The token goes first because the stub's enforceInterface reads it before any
				// argument.
				_data.writeInterfaceToken(DESCRIPTOR);
				return _data;
			}

			public void registerCallback(ICalbeLiaServiceCallBack cb) throws RemoteException
			{
				Parcel _data = obtain();
				// A null callback is sent as a null binder.
				_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				call(Stub.TRANSACTION_registerCallback, _data).recycle();
			}

			public void unregisterCallback(ICalbeLiaServiceCallBack cb) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeStrongBinder(cb != null ? cb.asBinder() : null);
				call(Stub.TRANSACTION_unregisterCallback, _data).recycle();
			}

			public List<CalbeLiaSMSItem> getSpamSMS() throws RemoteException
			{
				Parcel _reply = call(Stub.TRANSACTION_getSpamSMS, obtain());
				// Reads the list in the layout that writeTypedList used in onTransact.
				List<CalbeLiaSMSItem> _result = _reply.createTypedArrayList(CalbeLiaSMSItem.CREATOR);
				_reply.recycle();
				return _result;
			}

			public int delSpamSMS(List<CalbeLiaSMSItem> lstSpams) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeTypedList(lstSpams);
				Parcel _reply = call(Stub.TRANSACTION_delSpamSMS, _data);
				// The int that onTransact wrote after writeNoException.
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}

			public void ClearSpamNotify() throws RemoteException
			{
				call(Stub.TRANSACTION_ClearSpamNotify, obtain()).recycle();
			}

			public int recoverSpamSMS(List<CalbeLiaSMSItem> lstSpams) throws RemoteException
			{
				Parcel _data = obtain();
				_data.writeTypedList(lstSpams);
				Parcel _reply = call(Stub.TRANSACTION_recoverSpamSMS, _data);
				int _result = _reply.readInt();
				_reply.recycle();
				return _result;
			}
		}

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION, so both sides must agree on method order.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getSpamSMS = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_delSpamSMS = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_ClearSpamNotify = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_recoverSpamSMS = (IBinder.FIRST_CALL_TRANSACTION + 5);
	}

	public void registerCallback(ICalbeLiaServiceCallBack cb) throws RemoteException;

	public void unregisterCallback(ICalbeLiaServiceCallBack cb) throws RemoteException;

	public List<CalbeLiaSMSItem> getSpamSMS() throws RemoteException;

	public int delSpamSMS(List<CalbeLiaSMSItem> lstSpams) throws RemoteException;

	public void ClearSpamNotify() throws RemoteException;

	public int recoverSpamSMS(List<CalbeLiaSMSItem> lstSpams) throws RemoteException;
}
