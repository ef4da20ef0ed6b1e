/*
 * Applies a target visibility to one view when its animation ends uncancelled, then invalidates
 * the parent. Through h it switches a parent setting on at construction and off when the animation
 * ends. b() and e() do the same for transition callbacks: b() switches it off and sets the target
 * visibility, and e() switches it on and sets visibility 0 (View.VISIBLE). A cancel sets f, after
 * which no method here changes the visibility again.
 */
package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** A listener that applies the target visibility to a view once its animation ends */
public final class D
		extends AnimatorListenerAdapter
		implements j {

	/**
	 * Last value passed to the parent call in h, so a repeated equal value is skipped.
	 */
	public boolean e;
	public boolean f = false;
	public final View a;
	public final int b;
	public final ViewGroup c;
	public final boolean d;

	public D(View view, int visibility) {
		this.a = view;
		this.b = visibility;
		// Parent is taken once at construction; if it is null, h and the invalidate calls do
		// nothing.
		c = ((ViewGroup) view.getParent());
		d = true;
		h(true);
	}

	@Override
	public final void a(l transition) {
		transition.w(this);
	}

	@Override
	public final void b() {
		h(false);
		if (!f) {
			v.b(a, b);
		}
	}

	@Override
	public final void c(l transition) {
		throw null;
	}

	@Override
	public final void d(l transition) {
	}

	@Override
	public final void e() {
		h(true);
		if (!f) {
			v.b(a, 0);
		}
	}

	@Override
	public final void f(l transition) {
	}

	@Override
	public final void g(l transition) {
		transition.w(this);
	}

	public final void h(boolean suppress) {
		if (d && e != suppress) {
			ViewGroup parent = this.c;
			if (parent != null) {
				e = suppress;
				com.google.android.gms.dynamite.h.e0(parent, suppress);
			}
		}
	}

	@Override
	public final void onAnimationCancel(final Animator animation) {
		f = true;
	}

	@Override
	public final void onAnimationEnd(final Animator animation) {
		if (!f) {
			v.b(a, b);
			View parent = this.c;
			if (parent != null) {
				parent.invalidate();
			}
		}
		// Runs even after a cancel, so the parent setting is switched off either way.
		h(false);
	}

	@Override
	public final void onAnimationStart(final Animator animator) {
	}

	@Override
	public final void onAnimationStart(Animator animator, boolean isReverse) {
		if (isReverse) {
			v.b(a, 0);
			View parent = this.c;
			if (parent != null) {
				parent.invalidate();
			}
		}
	}

	@Override
	public final void onAnimationEnd(final Animator animator, final boolean isReverse) {
		if (!isReverse) {
			if (!f) {
				v.b(a, b);
				View parent = this.c;
				if (parent != null) {
					parent.invalidate();
				}
			}
			h(false);
		}
	}

	@Override
	public final void onAnimationRepeat(final Animator animation) {
	}
}
