/*
 * Reduces names to the form used for place search. normalize trims and lowercases the text, then
 * removeAccents replaces each character found in ACCENTED with the character at the same index in
 * CLEARED. Every other character is copied unchanged.
 */
package org.velrolia.klara.common;

public class StringNormalizer {
    private static String ACCENTED = "áäčďěéíĺžňóöôŕřšťúüýžźÁÄČĎĚÉÍĹŇÓÖÔŔŘRTÚÜÝŽŐőÖöŰűÜü";
    private static String CLEARED = "aacdeeilznooorrstuuyzzAACDEEILLNOOORRTUUYZOoOoUuUu";

    public static String removeAccents(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            int c = value.codePointAt(i);
            int idx = ACCENTED.indexOf(c);
            if (idx != -1) {
                sb.appendCodePoint(CLEARED.codePointAt(idx));
            } else {
                sb.appendCodePoint(c);
            }
        }
        return sb.toString();
    }

    public static String normalize(String name) {
        //remove space at ends and transform to lower case
        name = name.trim().toLowerCase();
        return removeAccents(name);
    }


}
