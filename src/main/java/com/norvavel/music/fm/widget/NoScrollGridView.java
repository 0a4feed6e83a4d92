/*
 * GridView that measures itself tall enough to show every row, for use inside a scrolling parent.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView{
	public NoScrollGridView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public NoScrollGridView(Context context) {  
        super(context);  
    }  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // let the grid take its full height so it never scrolls itself
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                MeasureSpec.AT_MOST);  
        // The shift keeps the size within the bits a MeasureSpec leaves after its two mode bits;
        // the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }  
}
