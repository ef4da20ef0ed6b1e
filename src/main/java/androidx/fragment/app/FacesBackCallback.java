package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import org.velrolia.klara.FacesActivity;

/**
 * FacesActivity's back handling: back closes the face screen; a screen relaunched by a theme
 * change returns RESULT_OK, so the caller restarts with the new theme.
 */
public final class FacesBackCallback extends OnBackPressedCallback {

    public final FacesActivity activity;

    public FacesBackCallback(FacesActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (activity.themeChanged) {
            activity.setResult(-1);
        }
        activity.finish();
    }
}
