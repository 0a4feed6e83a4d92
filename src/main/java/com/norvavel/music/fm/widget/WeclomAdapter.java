/*
 * A Gallery that moves one item per fling. It turns the swipe direction into a left or right D-pad
 * key press, and it caps the fling speed at 350 once the velocity passes a density-scaled
 * threshold.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class WeclomAdapter extends Gallery {
	public WeclomAdapter(Context context) {
		super(context);
	}

	float scale = this.getResources().getDisplayMetrics().density;
	/**
	 * 20 dp converted to pixels and rounded; at density 3 this is 60.
	 */
	int FLINGTHRESHOLD = (int)(20*scale+0.5f);
	
	public WeclomAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {	//手指滑动
		// True when the finger moved right, which maps to the previous item.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d("OnePageGallery:onFling :", String.format("VX:%f, VY:%f", velocityX, velocityY));

		//模拟按键事件
		onKeyDown(isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		
		//控制自动滑动时的速度
		if(velocityX > FLINGTHRESHOLD){
			// Fast flings are clamped, so a velocityX of 2000 becomes 350, while 40 under a
			// threshold of 60 passes unchanged.
			return super.onFling(e1, e2, 350.0F, velocityY);
		}else if(velocityX < -FLINGTHRESHOLD){
			return super.onFling(e1, e2, -350.0F, velocityY);
		}else {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
}
