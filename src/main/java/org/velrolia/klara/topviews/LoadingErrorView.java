/*
 * Shows the loading-error screen, whose retry button passes clicks to the listener given at
 * construction and whose back-to-offline element is hidden unless showBackText is true.
 */
package org.velrolia.klara.topviews;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import org.velrolia.klara.R;
import org.velrolia.klara.common.AppContext;

public class LoadingErrorView extends TopView {
	boolean showBackText;
	LoadingErrorViewListener listener;
	
	public LoadingErrorView(Context context, AppContext appContext,
			boolean showBackText,
			LoadingErrorViewListener listener) {
		// Passes null for both the top-view listener and the params, so all callbacks go through
		// LoadingErrorViewListener.
		super(context, appContext, null, null);
		this.listener = listener;
		this.showBackText = showBackText;
	}

	@Override
	public void initSectionView() {
		Button button = (Button) findViewById(R.id.buttonRetry);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.retryClicked();
				}
			}
		});
		if (!showBackText) {
			findViewById(R.id.back_to_offline).setVisibility(View.GONE);
		}
	}

	public interface LoadingErrorViewListener {
		public void retryClicked();
	}

	@Override
	public int getLayout() {
		return R.layout.top_loading_error;
	}

	@Override
	protected int getViewId() {
		return R.id.ni_loading_error;
	}
}
