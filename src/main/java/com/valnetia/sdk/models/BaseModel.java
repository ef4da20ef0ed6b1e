/*
 * Abstract serializable base type that declares no fields or behaviour.
 */
package com.valnetia.sdk.models;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

    public BaseModel() {
        super();
    }
}
