package de.pellatec.truth;

public abstract class ReceiverDependencies {

    /**
     * A single shared value, built through LazyInitializers.RECEIVER_DEPENDENCIES when this class
     * loads.
     */
    public static final kotlin.h lazyValue = com.google.android.gms.dynamite.h.M(LazyInitializers.RECEIVER_DEPENDENCIES);

}
