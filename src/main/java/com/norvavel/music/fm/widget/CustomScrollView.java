/*
 * A ScrollView that leaves horizontally dominant drags to its children: it sums absolute x and y
 * movement since ACTION_DOWN and stops intercepting once x exceeds y.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {  
  private float xDistance, yDistance, xLast, yLast;  
  public CustomScrollView(Context context, AttributeSet attrs) {  
    super(context, attrs);  
  }  
  @Override  
  public boolean onInterceptTouchEvent(MotionEvent ev) {  
    switch (ev.getAction()) {  
      case MotionEvent.ACTION_DOWN:  /*事件开始*/  
        xDistance = yDistance = 0f;  
        xLast = ev.getX();  
        yLast = ev.getY();  
        break;  
      case MotionEvent.ACTION_MOVE: /*事件移动*/ 
        final float curX = ev.getX();  
        final float curY = ev.getY();  
  
        xDistance += Math.abs(curX - xLast);  
        yDistance += Math.abs(curY - yLast);  
        xLast = curX;  
        yLast = curY;  
  
        // Totals cover the whole gesture: moves of (10,4) then (3,6) give 13 against 10, so the
        // child keeps the events. Ties go to normal ScrollView interception.
        if (xDistance > yDistance) {  
          return false;  /*横向滑动*/
        }  
    }  
  
    return super.onInterceptTouchEvent(ev);  /*默认为纵向事件*/
  }  
}
