/*
 * Helper bound to one BaseActivity with two roles. As the activity-result callback, it runs
 * V.C().S() and then the activity's onPermissionsResult hook. As the window insets listener, it
 * sets the widths of the base_left and base_right spacer views to the left and right system-bar
 * and cutout insets. It then returns the insets unchanged, so child views still receive them.
 */
package org.velrolia.klara;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.V;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import org.velrolia.lib.ConsentPlaceholder;

public final class InsetsListener implements ActivityResultCallback<Object>, OnApplyWindowInsetsListener {

    public final BaseActivity activity;

    public InsetsListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        // The result must be a ConsentPlaceholder, or this throws ClassCastException.
        ConsentPlaceholder consentResult = (ConsentPlaceholder) result;
        V.C().S();
        activity.onPermissionsResult();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        BaseActivity act = activity;
        // Union of system bars and cutout. Example: landscape with a 48 px bar on the right gives
        // left 0 and right 48.
        Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int left = i.left;
        View baseLeft = act.getWindow().getDecorView().findViewById(R.id.base_left);
        ViewGroup.LayoutParams lp = baseLeft.getLayoutParams();
        // The width is in pixels, taken directly from the inset.
        lp.width = left;
        baseLeft.setLayoutParams(lp);

        int right = i.right;
        View baseRight = act.getWindow().getDecorView().findViewById(R.id.base_right);
        lp = baseRight.getLayoutParams();
        lp.width = right;
        baseRight.setLayoutParams(lp);

        // Side insets present: use the regular navigation bar appearance
        if (i.left > 0 || right > 0) {
            act.applyNavBarLight(false);
        }
        // The insets are not consumed, so views further down still get them.
        return insets;
    }
}
