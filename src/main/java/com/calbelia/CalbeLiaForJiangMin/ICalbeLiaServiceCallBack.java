/*
 * Defines a binder interface with one call, OnFilterSpamSMS, which passes a CalbeLiaSMSItem across
 * processes and returns an int. Stub is the receiving side: onTransact unpacks the item and calls
 * the implementation. asInterface gives callers either the local object or a Proxy that packs the
 * call into parcels. Both sides must use the same layout in the same order: interface token, a 1
 * or 0 presence flag, then the item. The reply holds an exception status and then the int.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICalbeLiaServiceCallBack extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements
			ICalbeLiaServiceCallBack
	{
		/**
		 * Must match on both sides; writeInterfaceToken writes it and enforceInterface checks it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.calbelia.CalbeLiaForJiangMin.ICalbeLiaServiceCallBack";

		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ICalbeLiaServiceCallBack 
		 * interface,
		 * generating a proxy if needed.
		 */
		public static ICalbeLiaServiceCallBack  asInterface(
				android.os.IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			// Callers in the same process get the object itself, so no parceling happens.
			if (((iin != null) && (iin instanceof ICalbeLiaServiceCallBack )))
			{
				return ((ICalbeLiaServiceCallBack ) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_OnFilterSpamSMS:
			{
				data.enforceInterface(DESCRIPTOR);
				CalbeLiaSMSItem _arg0;
				// The flag lets null cross: 0 means no item follows.
				if ((0 != data.readInt()))
				{
					_arg0 = CalbeLiaSMSItem.CREATOR
							.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}
				int _result = this.OnFilterSpamSMS(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ICalbeLiaServiceCallBack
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

			@Override
			public int OnFilterSpamSMS(CalbeLiaSMSItem aSmsItem)
					throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((aSmsItem != null))
					{
						_data.writeInt(1);
						aSmsItem.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_OnFilterSpamSMS, _data,
							_reply, 0);
					// readException rethrows a failure reported by the remote side before the int
					// is read.
					_reply.readException();
					_result = _reply.readInt();
				}
				finally
				{
					// Both parcels were obtained from the pool and are returned to it even when
					// transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		static final int TRANSACTION_OnFilterSpamSMS = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public int OnFilterSpamSMS(CalbeLiaSMSItem s)
			throws android.os.RemoteException;
	
	
}
