/*
 * Describes how one ad is presented: a display type, whether the back button is blocked, and a
 * string map of parameters. The typed getters parse that map on demand and fall back to a
 * caller-supplied default.
 */
package org.velrolia.lib.ads;

import android.graphics.Color;

import java.util.Map;

public class AdData {


    public enum Type {
        HTML, IMAGE, DIALOG1, DIALOG2, STARS, VIDEO
    }

    private Type type;
    private boolean preventBackButton;

    public Map<String, String> params;

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isPreventBackButton() {
        return preventBackButton;
    }

    public void setPreventBackButton(boolean preventBackButton) {
        this.preventBackButton = preventBackButton;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * A missing key or an unparsable value returns def: "1.5" gives 1.5f, but "abc" gives def. A
     * null params map throws, because the lookup sits outside the try.
     */
    public float getFloatParam(String key, float def) {
        float ret = def;
        String strVal = getParams().get(key);
        if (strVal != null) {
            try {
                ret = Float.parseFloat(strVal);
            } catch (Exception e) {
                //none here, return default
            }
        }
        return ret;
    }

    /**
     * Color.parseColor accepts forms like "#RRGGBB" or a color name; its IllegalArgumentException
     * on anything else is swallowed, and def is returned.
     */
    public int getColorParam(String key, int def) {
        int ret = def;
        String strVal = getParams().get(key);
        if (strVal != null) {
            try {
                ret = Color.parseColor(strVal);
            } catch (Exception e) {
                //none here, return default
            }
        }
        return ret;
    }


}
