/*
 * Opens the settings screen for the widget id in the launching intent. It loads that widget's
 * config, puts the place name in the toolbar title and hosts a WidgetSettingsFragment that
 * receives the id and config as arguments. A missing or non-positive id finishes the activity
 * before anything is loaded.
 */
package org.velrolia.klara.appwidget;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.velrolia.klara.BaseActivity;
import org.velrolia.klara.R;
import org.velrolia.klara.common.StyleUtil;

public class WidgetSettingsActivity extends BaseActivity implements SettingsChangeCallback {

    public static final int DEFAULT_INDEX = 0;

    public WidgetConfigStore configStore;
    public int widgetId;

    @Override
    public final int getLayoutRes() {
        return R.layout.klara_widget_pref_layout;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyNavBarLight(true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new androidx.appcompat.app.a(10, this));
        StyleUtil.colorizeToolbarIcons(toolbar);
        // The default is INVALID_APPWIDGET_ID, so a missing extra fails the check below.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        if (this.widgetId <= 0) {
            finish();
            return;
        }

        // The store is created only after the id check, so a bad id never causes a read.
        this.configStore = new WidgetConfigStore(this);
        WidgetConfig config = configStore.load(widgetId);
        WidgetType widgetType = config.getWidgetType();
        toolbar.setTitle(getString(R.string.pref_category_widget) + " (" + config.getPlace().name + ")");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new WidgetSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_WIDGET_ID", widgetId);
        // The fragment gets its config from the arguments rather than loading it again.
        args.putSerializable("ARG_WIDGET_CONFIG", config);
        fragment.setArguments(args);
        // Using replace rather than add leaves a single settings fragment in the container when
        // the activity is recreated.
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }
}
