/*
 * Empty serializable class that declares no fields or methods.
 */
package com.valnetia.sdk.models.centroid;

import java.io.Serializable;

public final class EmptyCentroid implements Serializable {
}
