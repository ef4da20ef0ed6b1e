package com.google.android.gms.dynamite;

/**
 * Thread-local values, merged into one class; kind selects the initial value of each thread.
 */
public final class j extends ThreadLocal<Object> {

    public final int kind;

    public j(int kind) {
        this.kind = kind;
    }

    @Override
    protected final Object initialValue() {
        switch (kind) {
            case 1:
                // LocationEventFactory.stringBuilderCache: one reusable StringBuilder per thread.
                return new StringBuilder();
            default:
                return null;
        }
    }
}
