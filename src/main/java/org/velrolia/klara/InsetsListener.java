package org.velrolia.klara;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.V;
import androidx.core.view.x0;

import org.velrolia.lib.ConsentPlaceholder;

/**
 * Serves one activity twice: it receives the consent result, and it sizes the side spacer views
 * from window insets.
 */
public final class InsetsListener implements androidx.activity.result.a, androidx.core.view.p {

    public final BaseActivity activity;

    public InsetsListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object result) {
        ConsentPlaceholder consentResult = (ConsentPlaceholder) result;
        V.C().S();
        activity.onPermissionsResult();
    }

    @Override
    public x0 m(View v, x0 insets) {
        BaseActivity act = activity;
        androidx.core.graphics.c i = insets.a.f(519);
        int left = i.a;
        View baseLeft = act.getWindow().getDecorView().findViewById(R.id.base_left);
        ViewGroup.LayoutParams lp = baseLeft.getLayoutParams();
        // The spacer width follows the inset value taken as left, so a zero value collapses the
        // spacer.
        lp.width = left;
        baseLeft.setLayoutParams(lp);

        int right = i.c;
        View baseRight = act.getWindow().getDecorView().findViewById(R.id.base_right);
        lp = baseRight.getLayoutParams();
        lp.width = right;
        baseRight.setLayoutParams(lp);

        // Side insets present: use the regular navigation bar appearance
        if (i.a > 0 || right > 0) {
            act.applyNavBarLight(false);
        }
        // The insets are passed back unchanged, not consumed.
        return insets;
    }
}
