/*
 * A ResultReceiver that can be stored in a saved-state Bundle and taken back after a restart. save
 * writes it under "receiver", and getOrCreate reads it from there or builds a new one.
 */
package org.velrolia.klara.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class RetainingServiceResultReceiver extends ResultReceiver {
    private static final String EXTRA_RESULT_RECEIVER = "receiver";

    public void setReceiver(ResultCallback localReceiver) {
    }
    private ResultCallback mReceiver;

    /** The receiver of the results, kept across a restart through save and getOrCreate. */
    public interface ResultCallback {
    }
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }
    public RetainingServiceResultReceiver(Handler handler) {
        super(handler);
    }

    public void save(Bundle outState){
        // ResultReceiver is Parcelable, so the receiver itself goes into the Bundle.
        outState.putParcelable(EXTRA_RESULT_RECEIVER, this);
    }

    public static RetainingServiceResultReceiver getOrCreate(Handler handler, Bundle savedInstanceState){
        // A null bundle, a missing key or a value of another type gives a new receiver. The
        // handler argument is used only in that case, and a restored receiver keeps the handler it
        // had.
        Object saved = savedInstanceState != null ? savedInstanceState.getParcelable(EXTRA_RESULT_RECEIVER) : null;
        RetainingServiceResultReceiver rsr = saved instanceof RetainingServiceResultReceiver ? (RetainingServiceResultReceiver) saved : null;
        if(rsr == null) {
            rsr = new RetainingServiceResultReceiver(handler);
        }
        return rsr;
    }
}
