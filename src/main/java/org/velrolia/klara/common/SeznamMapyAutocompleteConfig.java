/*
 * Holds the settings for a place-suggestion request: the endpoint, the query parameters and the
 * category filters. getDefault targets the Mapy.cz suggest service with ${phrase} and ${lang}
 * placeholder values and five results. It excludes the street_cz category and leaves
 * includeCategories null.
 */
package org.velrolia.klara.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SeznamMapyAutocompleteConfig {
    public String url;
    public Map<String, String> params;
    public Set<String> excludeCategories;
    public Set<String> includeCategories;

    public static SeznamMapyAutocompleteConfig getDefault() {
        SeznamMapyAutocompleteConfig config = new SeznamMapyAutocompleteConfig();
        config.url = "https://api.mapy.cz/suggest/";
        config.params = new HashMap<String, String>();
        config.params.put("phrase", "${phrase}");
        config.params.put("lang", "${lang}");
        config.params.put("count", "5");

        config.excludeCategories = Collections.singleton("street_cz");

        return config;
    }
}
