/*
 * Holds one array of attribute ids, filled once in a static block: three platform attributes
 * followed by nine app resource ids.
 */
package androidx.recyclerview;

public abstract class a {

	// styleable attribute ids
	public static final int[] a;
	static {
		a = new int[]{
				android.R.attr.orientation,
				android.R.attr.clipToPadding,
				android.R.attr.descendantFocusability,
				2130969144,
				2130969145,
				2130969146,
				2130969147,
				2130969148,
				2130969337,
				2130969667,
				2130969740,
				2130969752};
	}
}
