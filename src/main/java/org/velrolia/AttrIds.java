/*
 * Holds fixed int arrays of attribute ids, one entry each except pairAttrIds with two, plus
 * references to the generated ColorImageView and CustomFontTextView styleable arrays.
 */
package org.velrolia;

public abstract class AttrIds {
    public static final int[] pairAttrIds = {
            2130968760,
            2130968761
    };

    public static final int[] decorAttrIds = {
            2130968886
    };

    public static final int[] coverAttrIds = {
            2130969000
    };

    public static final int[] curtainAttrIds = {
            2130969671
    };

    /**
     * ColorImageView's tint; CustomFontTextView's font asset path.
     */
    public static final int[] colorImageView = org.velrolia.klara.R.styleable.ColorImageView;

    /**
     * Plain assignment, so this is the same array object as the generated styleable, not a copy.
     */
    public static final int[] customFontTextView = org.velrolia.klara.R.styleable.CustomFontTextView;
}
