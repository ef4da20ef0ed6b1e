/*
 * Binder stub that receives result transactions, unpacks the code and optional Bundle, and hands
 * them to a ResultReceiver, posting to its Handler when one is set.
 */
package android.support.v4.os;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public final class d extends Binder implements b {

    public static final int c = 0;

    public final ResultReceiver a;

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public d(ResultReceiver resultReceiver) {
        // Registering the descriptor lets queryLocalInterface in the same process return this
        // object instead of a proxy.
        attachInterface(this, b.b_3);
        this.a = resultReceiver;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String str = b.b_3;
        // Only call codes 1 through 16777215 carry the interface token, so system codes such as
        // the descriptor query below skip the check.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(str);
        }
        if (code == 1598968902) {
            reply.writeString(str);
            return true;
        }
        Bundle bundle = null;
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        int readInt = data.readInt();
        Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
        // Reads the presence flag written by the proxy; 0 leaves the Bundle null.
        if (data.readInt() != 0) {
            bundle = (Bundle) creator.createFromParcel(data);
        }
        y(readInt, bundle);
        return true;
    }

    @Override
    public final void y(int resultCode, Bundle resultData) {
        ResultReceiver resultReceiver = this.a;
        Handler handler = resultReceiver.mHandler;
        // With no Handler the result runs synchronously on the calling Binder thread.
        if (handler != null) {
            handler.post(new e((Object) resultReceiver, resultCode, (Object) resultData, 0));
        } else {
            resultReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
