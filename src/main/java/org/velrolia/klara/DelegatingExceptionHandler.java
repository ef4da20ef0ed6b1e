/*
 * Forwards uncaught exceptions to delegate, which must be set before any thread fails.
 */
package org.velrolia.klara;

public final class DelegatingExceptionHandler implements Thread.UncaughtExceptionHandler {

  public Thread.UncaughtExceptionHandler delegate;

  @Override
  public final void uncaughtException(Thread t, Throwable e) {
    delegate.uncaughtException(t, e);
  }
}
