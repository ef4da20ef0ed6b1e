/*
 * Sends each view operation straight to the matching platform View method: transition alpha,
 * layout bounds, transition visibility, and matrix conversion to global or local coordinates.
 */
package androidx.transition;

import android.graphics.Matrix;
import android.view.View;

public final class C extends B {

	public C(int sdkInt) {
		super(sdkInt);
	}

	@Override
	public final float o(View view) {
		return view.getTransitionAlpha();
	}

	@Override
	public final void r(View view, int left, int top, int right, int bottom) {
		view.setLeftTopRightBottom(left, top, right, bottom);
	}

	@Override
	public final void t(View view, float alpha) {
		view.setTransitionAlpha(alpha);
	}

	@Override
	public final void u(View view, int visibility) {
		// Replaces B's version, so neither the API 28 branch nor the missing-method fallback there
		// applies.
		view.setTransitionVisibility(visibility);
	}

	@Override
	public final void v(View view, Matrix matrix) {
		view.transformMatrixToGlobal(matrix);
	}

	@Override
	public final void w(View view, Matrix matrix) {
		view.transformMatrixToLocal(matrix);
	}
}
