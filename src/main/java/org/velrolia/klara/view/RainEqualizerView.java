/*
 * Draws a grid of rounded cells from a RainEqualizer, one column per levelData entry and one row
 * per levelColors entry after the first, each column lit from the bottom up to its level.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public final class RainEqualizerView extends View {

	public final RainEqualizer equalizer;

	public RainEqualizerView(RainEqualizer equalizer, Context context) {
		super(context);
		this.equalizer = equalizer;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int paddingLeft = getPaddingLeft(),
				paddingTop = getPaddingTop(),
				paddingRight = getPaddingRight(),
				paddingBottom = getPaddingBottom();
		final int width = getWidth() - paddingLeft - paddingRight;
		final int height = getHeight() - paddingTop - paddingBottom;
		final int N = equalizer.levelData.length, M = equalizer.levelColors.length - 1;
		// barHeight serves as the gap between cells on both axes; a width of 100 with 4 columns
		// and a gap of 4 leaves 88, so each cell is 22 wide.
		final float dx = (width - (N - 1) * equalizer.barHeight) / N, dy = (height - (M - 1) * equalizer.barHeight) / M;
		float startX = paddingLeft;
		RectF rectF = new RectF();
		for (int i = 0; i < N; i++) {
			float startY = paddingTop;
			final int value = equalizer.levelData[i];
			for (int j = M; j > 0; --j) {
				// Rows run top-down from j = M, so with M = 5 and value 2 the top three cells take
				// levelColors[0] and the bottom two take colours 2 and 1.
				final int k = j > value ? 0 : j;
				equalizer.labelPaint.setColor(equalizer.levelColors[k]);
				rectF.set(startX, startY, startX + dx, startY + dy);
				canvas.drawRoundRect(rectF, equalizer.barSpacing, equalizer.barSpacing, equalizer.labelPaint);
				startY += dy + equalizer.barHeight;
			}
			startX += dx + equalizer.barHeight;
		}
	}
}
