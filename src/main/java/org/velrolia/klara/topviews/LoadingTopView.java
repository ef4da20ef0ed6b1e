/*
 * Shows the loading layout and nothing else, identifying itself with the loading view id.
 */
package org.velrolia.klara.topviews;

import android.content.Context;

import java.util.HashMap;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;

public final class LoadingTopView extends BaseTopView {

    /**
     * There are no views to look up and no listeners to attach.
     */
    @Override
    public final void initViews() {
    }

    @Override
    public int getLayout() {
        return R.layout.top_loading;
    }

    @Override
    public int getViewId() {
        return R.id.ni_loading;
    }

    public LoadingTopView(Context mainActivity, AppContext model, TopViewHost parent, HashMap extras) {
        super(mainActivity, model, parent, extras);
    }
}
