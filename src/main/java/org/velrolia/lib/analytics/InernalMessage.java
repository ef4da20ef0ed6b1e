package org.velrolia.lib.analytics;

import java.util.Map;

/**
 * An event as it is turned into JSON: its name and its parameters (null when there are none).
 */
public final class InernalMessage {
    public final String name;
    public final Map params;

    public InernalMessage(String name, Map params) {
        this.name = name;
        this.params = params;
    }
}
