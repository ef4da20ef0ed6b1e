/*
 * Shows the list of faces in a ListView under a toolbar with a back arrow. For any face other than
 * DARTH it adds a footer checkbox tied to the automatic dark mode setting. A themeChanged flag is
 * carried through the saved state or the launch extras. After restartWithThemeChange relaunches
 * the activity, the new instance still knows a theme change took place. Back presses, item clicks
 * and the footer listeners are handled by helper objects that each receive this activity or the
 * checkbox.
 */
package org.velrolia.klara;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.widget.S;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.Faces;
import org.velrolia.klara.common.StyleUtil;

public class FacesActivity extends BaseActivity {

    public boolean themeChanged;

    public ListView listView;

    @Override
    public final int getLayoutRes() {
        return R.layout.faces;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent extras. On a relaunch the flag comes from the
        // extra that restartWithThemeChange put in, and on recreation it comes from
        // onSaveInstanceState; with neither, it is false.
        Bundle state = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        this.themeChanged = state != null && state.getBoolean("theme_changed");
        getOnBackPressedDispatcher().addCallback(this, new androidx.fragment.app.FacesBackCallback(this));
        applyNavBarLight(true);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.title_face);
        toolbar.setNavigationOnClickListener(new androidx.appcompat.app.a(7, this));
        StyleUtil.colorizeToolbarIcons(toolbar);
        this.listView = (ListView) findViewById(R.id.mainList);
        new ArrayList();
        FacesAdapter facesAdapter = new FacesAdapter(this);
        this.listView.setAdapter(facesAdapter);
        this.listView.setOnItemClickListener(new S(2, this));
        // The footer is added only for faces other than DARTH, and its checkbox starts from the
        // stored automaticDarkMode value.
        if (AppContext.getInstance().state.getFace() != Faces.DARTH) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.faces_footer_with_autoswitch, this.listView, false);
            CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.auto_theme_switch);
            checkBox.setChecked(AppContext.getInstance().state.automaticDarkMode);
            checkBox.setOnCheckedChangeListener(new com.google.android.material.chip.a(this, 1));
            inflate.setOnClickListener(new com.google.android.material.datepicker.w(4, checkBox));
            this.listView.addFooterView(inflate);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("theme_changed", this.themeChanged);
        super.onSaveInstanceState(outState);
    }

    /**
     * Relaunches this activity with its own intent plus theme_changed=true. The first
     * overridePendingTransition(0, 0) suppresses the closing animation, and the second fades the
     * new instance in.
     */
    public final void restartWithThemeChange() {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("theme_changed", true);
        // The caller learns the theme changed even though this instance is gone.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
