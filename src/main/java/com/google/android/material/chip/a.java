package com.google.android.material.chip;

import android.widget.CompoundButton;

import org.velrolia.klara.FacesActivity;
import org.velrolia.klara.common.AppContext;

/**
 * The app's checked-change listeners, merged into one class; kind selects the behaviour.
 */
public final class a implements CompoundButton.OnCheckedChangeListener {

    public final Object owner;
    public final int kind;

    public a(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 1: {
                // FacesActivity: the auto dark-mode checkbox stores the setting and restarts the
                // screen, since the face in use can change with it.
                AppContext.getInstance().state.automaticDarkMode = isChecked;
                AppContext.getInstance().saveState();
                FacesActivity activity = (FacesActivity) owner;
                activity.restartWithThemeChange();
                return;
            }
            default:
        }
    }
}
