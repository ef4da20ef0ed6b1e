/*
 * Contract shared by the proxy and the stub: one result-delivery call and the dotted descriptor
 * that both sides write and check.
 */
package android.support.v4.os;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {

    public static final String b_3 = "android$support$v4$os$IResultReceiver".replace('$', '.');

    void y(int resultCode, Bundle resultData) throws RemoteException;
}
