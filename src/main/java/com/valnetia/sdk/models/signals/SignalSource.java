/*
 * Empty abstract class that declares nothing for subclasses.
 */
package com.valnetia.sdk.models.signals;

public abstract class SignalSource {
}
