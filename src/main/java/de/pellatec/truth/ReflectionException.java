package de.pellatec.truth;

/**
 * Wraps any throwable as a checked reflective-operation exception.
 */
public final class ReflectionException extends ReflectiveOperationException {

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
