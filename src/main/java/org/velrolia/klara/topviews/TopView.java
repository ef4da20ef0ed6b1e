/*
 * Base FrameLayout for a full-screen section. The constructor inflates the subclass's layout into
 * itself, calls initSectionView and sets the view id, while the toolbar is wired only when a
 * subclass calls setupToolbar. Navigation and menu clicks on the toolbar are routed to a
 * TopViewListener, and onTopViewMenuItemClicked is the hook subclasses override to handle items
 * before forwarding them.
 */
package org.velrolia.klara.topviews;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Map;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.StyleUtil;

public abstract class TopView extends FrameLayout {

    protected Toolbar toolbar;
    protected AppContext appContext;
    protected TopViewListener topViewListener;
    protected Map<String, Object> params;

    public AppContext getAppContext() {
        return appContext;
    }

    /**
     * getLayout, initSectionView and getViewId are called from here, before any subclass field
     * initializer or constructor body has run, so their overrides must not depend on subclass
     * state.
     */
    public TopView(Context context, AppContext appContext, TopViewListener listener, Map<String, Object> params) {
        super(context);
        this.appContext = appContext;
        this.topViewListener = listener;
        int l = getLayout();
        this.params = params;
        this.addView(inflate(context, l, null));
        initSectionView();
        setId(getViewId());
    }

    /**
     * Expects the context to be an Activity; any other context throws ClassCastException.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Needs the layout the constructor inflated, so subclasses call it after super; toolbar stays
     * null until then.
     */
    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topViewListener != null) {
                    topViewListener.topViewNavigationClicked();
                }
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onTopViewMenuItemClicked(item);
            }
        });

        toolbar.inflateMenu(getToolbarMenuId());
        StyleUtil.colorizeToolbarIcons(toolbar);
    }

    protected int getToolbarMenuId() {
        return 0;
    }

    /**
     * With no listener the click is reported as handled by returning true.
     */
    protected boolean onTopViewMenuItemClicked(MenuItem item) {
        if (topViewListener != null) {
            return topViewListener.topViewMenuItemClicked(item);
        } else {
            return true;
        }
    }

    public void forecastDataChanged() {
        updateToolbarMenu();
    }

    public void updateToolbarMenu() {

    }

    protected abstract int getViewId();

    public abstract void initSectionView();

    public abstract int getLayout();

    public interface TopViewListener {
        void topViewNavigationClicked();

        void openSearchPlaceActivity(boolean fromToolbar);

        boolean topViewMenuItemClicked(MenuItem item);
    }
}
