/*
 * ImageView that, once setShowPoint(true) is called, draws a red anti-aliased dot in its top-right
 * corner on top of the image.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像：有新动态时右上角画一个红点。
 */
public class CustomImageView extends ImageView {
	private boolean mShowPoint = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.RED);
	}

	public void setShowPoint(boolean showPoint) {
		mShowPoint = showPoint;
		// invalidate schedules onDraw so the dot appears or disappears right away.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowPoint) {
			// The radius is 4 dp in pixels: at density 2.0 it is 8, so the centre sits at
			// (width-8, 8) and the circle touches the top and right edges.
			float radius = 4 * getResources().getDisplayMetrics().density;
			canvas.drawCircle(getWidth() - radius, radius, radius, mPaint);
		}
	}
}
