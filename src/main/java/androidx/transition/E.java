/*
 * Keeps an overlay view in a container's overlay while an animation runs and removes it
 * afterwards. h clears the anchor's saved-overlay tag, removes the view and sets d to false, so
 * the transition callback d removes it only if that has not happened yet. Pausing removes the
 * view, and resuming adds it back unless it has gained another parent. A reversed start tags the
 * anchor again and re-adds the view.
 */
package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import org.velrolia.klara.R;

/** A listener that is attached to the views adding or removing overlays */
public final class E
		extends AnimatorListenerAdapter
		implements j {

	public final g e;
	public boolean d = true;
	public final FrameLayout a;
	public final View b;
	public final View c;

	public E(
			g transition, FrameLayout container, View overlayView, View anchor) {
		this.e = transition;
		this.a = container;
		this.b = overlayView;
		this.c = anchor;
	}

	@Override
	public final void a(l transition) {
		transition.w(this);
	}

	@Override
	public final void b() {
	}

	@Override
	public final void c(l transition) {
		throw null;
	}

	@Override
	public final void d(l transition) {
		if (d) {
			h();
		}
	}

	@Override
	public final void e() {
	}

	@Override
	public final void f(l transition) {
	}

	@Override
	public final void g(l transition) {
		transition.w(this);
	}

	public final void h() {
		c.setTag(R.id.save_overlay_view, null);
		a.getOverlay().remove(b);
		d = false;
	}

	@Override
	public final void onAnimationEnd(final Animator animation) {
		h();
	}

	@Override
	public final void onAnimationPause(Animator animation) {
		FrameLayout container = this.a;
		container.getOverlay().remove(b);
	}

	@Override
	public final void onAnimationResume(Animator animation) {
		FrameLayout container = this.a;
		View overlayView = this.b;
		if (overlayView.getParent() == null) {
			container.getOverlay().add(overlayView);
		} else {
			// The view now belongs to another parent, so the transition is cancelled rather than
			// the view being added a second time.
			e.cancel();
		}
	}

	@Override
	public final void onAnimationStart(Animator animation, boolean isReverse) {
		if (isReverse) {
			c.setTag(R.id.save_overlay_view, b);
			a.getOverlay().add(b);
			d = true;
		}
	}

	@Override
	public final void onAnimationEnd(Animator animation, boolean isReverse) {
		if (!isReverse) {
			h();
		}
	}
}
