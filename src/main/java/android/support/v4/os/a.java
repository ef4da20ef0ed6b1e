/*
 * Sends a result code and optional Bundle to the remote object held in a, as a one-way Binder
 * call.
 */
package android.support.v4.os;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class a implements b {
    public IBinder a;

    @Override
    public final IBinder asBinder() {
        return this.a;
    }

    @Override // android.support.v4.os.b
    public final void y(int resultCode, Bundle resultData) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            obtain.writeInterfaceToken(b.b_3);
            obtain.writeInt(resultCode);
            // The 1 or 0 flag tells the stub whether a Bundle follows.
            if (resultData != null) {
                obtain.writeInt(1);
                resultData.writeToParcel(obtain, 0);
            } else {
                obtain.writeInt(0);
            }
            // Code 1 with flag 1 (one-way) returns at once, so no reply parcel is passed.
            this.a.transact(1, obtain, null, 1);
        } finally {
            obtain.recycle();
        }
    }
}
