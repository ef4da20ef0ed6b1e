/*
 * Bridges an Android CancellationSignal to a kotlinx.coroutines.m: when the signal is cancelled,
 * onCancel passes null to the stored continuation's J.
 */
package de.pellatec.truth;

import android.os.CancellationSignal;

public final class CancellationListener implements CancellationSignal.OnCancelListener {
    public final kotlinx.coroutines.m continuation;

    public CancellationListener(kotlinx.coroutines.m continuation) {
        this.continuation = continuation;
    }

    @Override // android.os.CancellationSignal.OnCancelListener
    public final void onCancel() {
        this.continuation.J(null);
    }
}
