/*
 * Callback pair that receives resume and pause events, one per transition.
 */
package org.velrolia.lib;

public interface ResumePauseCallback {
    void onResumed();
    void onPaused();
}
