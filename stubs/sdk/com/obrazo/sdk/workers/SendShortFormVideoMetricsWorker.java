package com.obrazo.sdk.workers;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the vendor's SDK code (not served by any registry), no part of the app.
 * Sends the short-form video metrics (no call in the program does). The send callback counts down latch when
 * the server has answered.
 */
public class SendShortFormVideoMetricsWorker {

    public final CountDownLatch latch = new CountDownLatch(1);
}
