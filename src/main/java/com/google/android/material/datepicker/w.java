package com.google.android.material.datepicker;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The app's click listeners on rows that carry a control, merged into one class; kind selects
 * the behaviour.
 */
public final class w implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public w(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 4:
                // FacesActivity: a click on the footer row toggles its checkbox.
                ((CompoundButton) target).toggle();
                return;
            default:
        }
    }
}
