package de.pellatec.truth;

public final class ReceiverScopeProvider {
    public volatile kotlinx.coroutines.internal.e scope;

    public final kotlinx.coroutines.scheduling.d dispatcher;

    public final Keys errorHandler;

    public ReceiverScopeProvider() {
        kotlinx.coroutines.scheduling.d dispatcher = kotlinx.coroutines.K.b;
        Keys errorHandler = new Keys();
        this.dispatcher = dispatcher;
        this.errorHandler = errorHandler;

        // The scope is built once, from a new w0, the dispatcher and a SafeExceptionHandler bound
        // to this instance.
        this.scope = kotlinx.coroutines.A.a(_COROUTINE.a.U(new kotlinx.coroutines.w0(), dispatcher).plus(new SafeExceptionHandler(this)));
    }
}
