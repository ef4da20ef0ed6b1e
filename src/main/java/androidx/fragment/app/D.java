package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import org.velrolia.klara.FacesActivity;

/**
 * FacesActivity's back handling: back closes the face screen.
 */
public final class D extends OnBackPressedCallback {

    public final FacesActivity activity;

    public D(FacesActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        activity.finish();
    }
}
