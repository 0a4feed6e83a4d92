/*
 * A ListView that measures itself tall enough for every row instead of a scrolling window, and
 * prints and ignores measuring failures.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class CustomListView extends ListView{

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 bits MeasureSpec leaves
        // beside its 2 mode bits, so AT_MOST puts no practical limit on the height.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        try{
        	super.onMeasure(widthMeasureSpec, expandSpec);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
    }
}
