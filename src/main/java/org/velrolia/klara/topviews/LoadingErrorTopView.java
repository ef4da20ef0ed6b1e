/*
 * Shows the loading-error layout. initViews attaches a click handler to the retry button and hides
 * the back-to-offline control unless showBackToOffline is set.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;

public final class LoadingErrorTopView extends BaseTopView {

    public io.reactivex.internal.functions.a retryListener;
    public boolean showBackToOffline;

    @Override
    public final void initViews() {
        ((Button) findViewById(R.id.buttonRetry)).setOnClickListener(new androidx.appcompat.app.a(14, this));
        // The flag is read only here, so changing it after initViews leaves the control as it was.
        if (!showBackToOffline)
            findViewById(R.id.back_to_offline).setVisibility(View.GONE);
    }

    @Override
    public int getLayout() {
        return R.layout.top_loading_error;
    }

    @Override
    public int getViewId() {
        return R.id.ni_loading_error;
    }

    public LoadingErrorTopView(Context activity, AppContext model, TopViewHost parent, HashMap extras) {
        super(activity, model, parent, extras);
    }
}
