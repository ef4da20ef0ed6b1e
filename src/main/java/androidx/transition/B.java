package androidx.transition;

import android.os.Build;
import android.view.View;

public class B extends z {

	public static boolean l = true;

	public B(int sdkInt) {
		super(sdkInt);
	}

	/**
	 * Uses the base implementation on API 28; elsewhere the direct call is used until it turns
	 * out to be missing.
	 *
	 * @param visibility The target visibility (View.GONE, View.VISIBLE, View.INVISIBLE)
	 */
	@Override
	public void u(View view, int visibility) {
		if (Build.VERSION.SDK_INT == 28) {
			super.u(view, visibility);
		} else if (l) {
			try {
				A.a(view, visibility);
			} catch (NoSuchMethodError e) {
				// The flag is static, so one failure stops every instance from retrying.
				l = false;
			}
		}
	}
}
