/*
 * A plain top view that only supplies the top_loading layout and the ni_loading id; it wires no
 * behaviour, so initSectionView is empty.
 */
package org.velrolia.klara.topviews;

import android.content.Context;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;

public class LoadingView extends TopView {

	public LoadingView(Context context, AppContext appContext,
			TopViewListener topViewListener) {
		super(context, appContext, topViewListener, null);
	}

	@Override
	public void initSectionView() {

	}

	@Override
	public int getLayout() {
		return R.layout.top_loading;
	}

	@Override
	protected int getViewId() {
		return R.id.ni_loading;
	}
}
