package de.pellatec.truth;

public final class ViewWrapper extends com.google.android.gms.common.wrappers.a {

    /**
     * Five distinct instances, all built with 0. They differ only by identity, so compare them
     * with ==.
     */
    public static final ViewWrapper LEFT = new ViewWrapper();

    public static final ViewWrapper RIGHT = new ViewWrapper();

    public static final ViewWrapper TOP = new ViewWrapper();

    public static final ViewWrapper BOTTOM = new ViewWrapper();

    public static final ViewWrapper CENTER = new ViewWrapper();

    public ViewWrapper() {
        super(0);
    }
}
