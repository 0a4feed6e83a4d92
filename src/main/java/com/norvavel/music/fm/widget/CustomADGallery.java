/*
 * A Gallery whose fling moves exactly one item: onFling turns the gesture into a left or right
 * D-pad key press and returns true, so no momentum fling happens.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomADGallery  extends  Gallery {   
	  
    public CustomADGallery(Context context, AttributeSet attributeset) {   
        super(context, attributeset);   
    }   
    //用来判断滑动方向   
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {   
        //e2.getX()大于e1.getX()时返回true   
        return e2.getX() > e1.getX();   
    }   
           
    //思路：我们重写Gallery的onFling方法，设其返回true，这样我们在调用onFling时就不会采用系统的滑动效果，而是采用我们自己写的滑动方法   
    @Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,   
            float velocityY) {   
        int kEvent;   
        // A finger moving right, where e2.getX() is greater than e1.getX(), maps to DPAD_LEFT and
        // shows the previous item; equal x counts as a right key.
        if(isScrollingLeft(e1, e2)){   
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;   
        }else{   
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;   
        }   
        onKeyDown(kEvent, null);   
        return true;   
    }   
}
