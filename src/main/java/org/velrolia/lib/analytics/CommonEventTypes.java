package org.velrolia.lib.analytics;

/**
 * The partner and consent events the app reports; the constant's name is the event name.
 */
public enum CommonEventTypes implements EventType {
    consent_dialog_displayed,
    bravovia_init,
    bravovia_ok,
    bravovia_error,
    obrazo_init,
    obrazo_ok,
    obrazo_error,
    echo_init,
    echo_error
}
