/*
 * Empty serializable class that declares no fields or methods.
 */
package com.valnetia.sdk.models;

import java.io.Serializable;

public final class PlaceholderModel implements Serializable {
}
