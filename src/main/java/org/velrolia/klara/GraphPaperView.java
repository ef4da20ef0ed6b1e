/*
 * Draws an evenly spaced grid of horizontal and vertical lines across the whole view, using one
 * stroke Paint built from XML attributes read once in the constructor.
 */
package org.velrolia.klara;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GraphPaperView extends View{
	private int color = Color.BLACK;
	private int alpha = 255;
	private int numVertical = 10;
	private int numHorizontal = 10;
	private float stroke = 1;

	private Paint curtainPaint;
	
	public GraphPaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults match the field initializers, so missing attributes keep a black, opaque 10 by
		// 10 grid with a 1px stroke.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, org.velrolia.klara.R.styleable.GraphPaperView, 0, 0);
		try {
			color = ta.getColor(org.velrolia.klara.R.styleable.GraphPaperView_color, Color.BLACK);
			alpha = ta.getInteger(org.velrolia.klara.R.styleable.GraphPaperView_alpha, 255);
			numVertical = ta.getInteger(org.velrolia.klara.R.styleable.GraphPaperView_numVertical, 10);
			numHorizontal = ta.getInteger(org.velrolia.klara.R.styleable.GraphPaperView_numHorizontal, 10);
			// getDimension converts the attribute's unit to pixels.
			stroke = ta.getDimension(org.velrolia.klara.R.styleable.GraphPaperView_stroke, 1);
		} finally {
			ta.recycle();
		}
		init();
	}
	
	private void init(){
        curtainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curtainPaint.setStyle(Paint.Style.STROKE);
        curtainPaint.setColor(color);   
        curtainPaint.setAlpha(alpha);
        curtainPaint.setStrokeWidth(stroke);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		for (int i=0; i<numHorizontal; i++){
			
			// Integer division: height 100 with 10 lines gives delta 9, lines at 9 to 90, leaving
			// 10px below the last line.
			int delta =getHeight()/(numHorizontal+1);
			float startY = delta * (i+1);
			canvas.drawLine(0, startY, getWidth(), startY, curtainPaint);
		}
		
		
		for (int i=0; i<numVertical; i++){
			// Same spacing rule as the rows, applied to the width.
			int delta =getWidth()/(numVertical+1);
			float startX = delta * (i+1);
			canvas.drawLine(startX, 0, startX, getHeight(), curtainPaint);
		}
	}
	
	

}
