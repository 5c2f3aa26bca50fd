/*
 * Draws one dashed horizontal line across the full width at the view's vertical middle.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水平虚线
 */
public class DashedLine extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	/**
	 * Only the layout-inflation constructor is declared.
	 */
	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFCCCCCC);
		paint.setStrokeWidth(2);
		// Dashes are 8 px drawn and then a 6 px gap, starting at phase 0, in a 2 px stroke.
		paint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		path.moveTo(0, getHeight() / 2f);
		path.lineTo(getWidth(), getHeight() / 2f);
		canvas.drawPath(path, paint);
	}
}
