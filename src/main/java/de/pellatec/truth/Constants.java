package de.pellatec.truth;

/**
 * Creates the two lazy initializers when the class is loaded.
 */
public abstract class Constants {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Loading this class creates both dispatcher initializers. DEFAULT_VALUE is simply 0.
        com.google.android.gms.dynamite.h.M(LazyInitializers.BOTH_JOB_DISPATCHER);
        com.google.android.gms.dynamite.h.M(LazyInitializers.SINGLE_JOB_DISPATCHER);
    }
}
