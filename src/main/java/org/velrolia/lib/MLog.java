package org.velrolia.lib;

/**
 * Hands out loggers tagged with a class's simple name or a given name.
 */
public class MLog {

    public static MLogger getInstance(Class<?> cls) {
        return getInstance(cls.getSimpleName());
    }

    public static MLogger getInstance(String tag) {
        return new MLogger(tag);
    }
}
