package org.velrolia.stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the stubs before the first test (surefire's listener in pom.xml), so before the app opens anything. */
public final class StubsListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        Stubs.start();
    }
}
