/*
 * Base activity for the app's screens. In onCreate it makes the window draw edge to edge and
 * behind display cutouts, picks the theme from the stored app state, registers the permission
 * launcher, and then inflates the subclass layout from getLayoutRes into a stub inside a shared
 * base layout. An InsetsListener sizes the side spacer views, and the status bar appearance comes
 * from a theme attribute. Subclasses can override getPermissionsActivity and onPermissionsResult.
 * requestPermissions and applyNavBarLight both use fields that are only set in onCreate.
 */
package org.velrolia.klara;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Objects;

import java.util.HashMap;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.AppState;
import org.velrolia.klara.common.Faces;
import org.velrolia.klara.common.ForecastCache;
import org.velrolia.klara.common.IconLayout;
import org.velrolia.lib.ConsentRequest;
import org.velrolia.lib.PermissionsActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public static final int NONE = 0;
    /**
     * Assigned in onCreate, so requestPermissions must not run before then. Its results go to
     * InsetsListener.onActivityResult.
     */
    public ActivityResultLauncher<ConsentRequest> permissionLauncher;

    /**
     * Stays null until the end of onCreate. applyNavBarLight calls it without a null check.
     */
    public WindowInsetsControllerCompat insetsController;

    /**
     * Resource inflated into R.id.viewStub of base_layout, so each subclass supplies only its own
     * content.
     */
    public abstract int getLayoutRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Window window = getWindow();
        Objects.requireNonNull(window);
        final View decorView = window.getDecorView();
        // Content goes under the status and navigation bars. The bars are made transparent, and
        // InsetsListener pads the sides.
        IconLayout.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // API 30+ uses ALWAYS and API 28–29 uses SHORT_EDGES. setAttributes is called only when
        // the mode actually changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final int mode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
            } else {
                mode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            final WindowManager.LayoutParams attributes = window.getAttributes();
            if (attributes.layoutInDisplayCutoutMode != mode) {
                attributes.layoutInDisplayCutoutMode = mode;
                window.setAttributes(attributes);
            }
        }
        // Contrast enforcement is turned off so the system adds no scrim behind the transparent
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }
        AppContext appContext = AppContext.getInstance();
        AppState appState = appContext.state;
        Faces face = appState.getFace();
        // Example: stored face is not DARTH, automaticDarkMode is on and the system is in night
        // mode, so DARTH is used for this activity only. The stored face is not changed.
        if (face != Faces.DARTH && appState.automaticDarkMode) {
            int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
                face = Faces.DARTH;
            }
        }
        // The theme must be set before super.onCreate and before any view is inflated, or the
        // views would not get it.
        setTheme(face.getThemeRes());
        super.onCreate(savedInstanceState);

        // Register the permission result callback with the activity result registry
        androidx.activity.result.contract.b contract = new androidx.activity.result.contract.b(3);
        // This callback instance handles permission results. A separate InsetsListener is created
        // below for insets.
        InsetsListener resultCallback = new InsetsListener(this);
        // Registration must happen before STARTED; requestPermissions launches through this.
        permissionLauncher = (ActivityResultLauncher) registerForActivityResult(contract, resultCallback);

        ForecastCache.init(this);
        setContentView(R.layout.base_layout);

        // base_layout must contain this stub. A ViewStub can be inflated only once.
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
        viewStub.setLayoutResource(getLayoutRes());
        viewStub.inflate();

        ViewCompat.setOnApplyWindowInsetsListener(window.getDecorView(), new InsetsListener(this));
        insetsController = new WindowInsetsControllerCompat(getWindow(), decorView);
        // statusBarLight is read from the theme chosen above, with false if it is not set. The
        // TypedArray is recycled in finally even when the read fails.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.statusBarLight});
        final boolean b;
        try {
            b = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        insetsController.setAppearanceLightStatusBars(b);
    }

    /**
     * Launches the subclass's activity if getPermissionsActivity returns one, otherwise
     * PermissionsActivity, always with mode 1.
     */
    public final void requestPermissions() {
        Class<? extends Activity> permissionsActivity = getPermissionsActivity();
        ConsentRequest consentRequest = new ConsentRequest();
        consentRequest.activityClass = PermissionsActivity.class;
        if (permissionsActivity != null) {
            consentRequest.activityClass = permissionsActivity;
        }
        consentRequest.mode = 1;
        permissionLauncher.launch(consentRequest);
    }

    /**
     * Hook. Returning null keeps the default PermissionsActivity.
     */
    public Class<? extends Activity> getPermissionsActivity() {
        return null;
    }


    /**
     * Hook run by InsetsListener after each permission result.
     */
    public void onPermissionsResult() {
    }

    /**
     * true reads navBarLightList and false reads navBarLight. A missing attribute gives dark
     * navigation bar icons.
     */
    public final void applyNavBarLight(boolean listFragment) {
        int light = listFragment ? R.attr.navBarLightList : R.attr.navBarLight;
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{light});
        final boolean lightNavigationBars;
        try {
            lightNavigationBars = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
        insetsController.setAppearanceLightNavigationBars(lightNavigationBars);
    }
}
