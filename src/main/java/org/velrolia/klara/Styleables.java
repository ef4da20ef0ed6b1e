package org.velrolia.klara;

/**
 * Attribute arrays of the custom views. Each view reads its attributes by position in its array,
 * so the attributes are declared in res/values/views.xml in that order.
 */
public final class Styleables {

    /**
     * cover, (unread), strokeColor, fillColor, edgeSize, strokeWidth, dashLength, bottomEdge,
     * showMiddleLine, topEdge.
     */
    public static final int[] curtainView = R.styleable.CurtainView;

    /**
     * color, emptyDrawable, progressDrawable, max, progress.
     */
    public static final int[] dropBar = R.styleable.DropBar;

    /**
     * maxAlpha, fillColor, heightFraction, topInset, cornerRadius.
     */
    public static final int[] decorView = R.styleable.DecorView;
}
