/*
 * Empty final class declaring no state or behaviour.
 */
package com.valnetia.sdk.models.signals;

public final class SignalStub {
}
