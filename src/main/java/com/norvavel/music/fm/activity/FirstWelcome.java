/*
 * Shows a four-page swipeable welcome guide of full-screen images with a row of indicator dots,
 * and leaves for the main screen when the user flings left on the last page. onCreate reads the
 * bCanBack extra, builds the dots and attaches the pager adapter, which decodes each page's bitmap
 * on demand and recycles it when the page is dropped. Each page change records currentItem and
 * starts ChangeIcon, which repaints the dots after a short delay. Touches pass through a
 * GestureDetector in dispatchTouchEvent first, and bCanBack decides both whether leaving starts
 * Main and whether Back may close the screen.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.LogUtil;

import java.util.List;

public class FirstWelcome extends Activity {
    private GestureDetector gestureDetector;
    private wclPagerAdapter mPgeAdapter;
    private int flaggingWidth;
    private ViewPager wlcViewPager;
    private List<View> mListViews;
    private int[] imgeArrays;
    private LinearLayout mLinearLayout;
    private ImageView[] imageViews;
    /**
     * Index of the selected page; written by the page listener and read by the fling check and by
     * ChangeIcon.
     */
    private int currentItem = 0;
    /**
     * True when the launching intent set bCanBack; then leaving only finishes and Back works,
     * otherwise leaving starts Main and Back is ignored.
     */
    private Boolean bCanBack;
    
    // 指引页面更改事件监听器
    private ViewPager.OnPageChangeListener onWeclPageListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int arg0) {
        	currentItem = arg0;
    		// The dots are repainted by a task that reads currentItem when it completes, so after
    		// rapid swipes the dots still end on the latest page.
    		new ChangeIcon().execute();
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        public void onPageScrollStateChanged(int arg0) { }
    };
    
    private View.OnClickListener onItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Any failure while leaving is printed and swallowed, so the click does nothing
			// instead of crashing.
			try{
				gotoMainAcitivy(); 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    };
    
    /**
     * Finishes in both cases, so the guide does not stay open behind Main; Main is started only
     * when bCanBack is false.
     */
    private void gotoMainAcitivy(){
		// 跳转到主界面
    	if(!bCanBack){
			Intent it = new Intent();
			it.setClass(FirstWelcome.this, Main.class);
			startActivity(it);
    	}
		FirstWelcome.this.finish();
    }

    /**
     * Rebuilds the dot row with one ImageView per page, clearing any earlier dots first; the first
     * dot starts selected to match page 0, and a single page hides its only dot.
     */
    private void initPointingICon(int nCount) {
    	mLinearLayout.removeAllViews();
    	imageViews = new ImageView[nCount];
        for (int i = 0; i < imageViews.length; i++) {
        	// 小图标自定义
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.gallery_point_normal);
            image.setPadding(5,5,5,5);
            if(nCount != 1)
            	image.setVisibility(View.VISIBLE);
            else
            	image.setVisibility(View.INVISIBLE);
            
            if( i == 0)
            	image.setImageResource(R.drawable.gallery_point_select);
            else
            	image.setImageResource(R.drawable.gallery_point_normal);
            image.bringToFront();
            imageViews[i] = image;
            mLinearLayout.addView(image);
        }
    }
    
    private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener{

	/**
	 * Acts only on the last page, when horizontal travel exceeds vertical travel and is at least
	 * flaggingWidth pixels. Only a leftward fling (start x minus end x >= flaggingWidth) opens
	 * Main: starting at x=300 and ending at x=100 gives 200, which passes; the reverse gives -200,
	 * which passes the outer test but returns false.
	 */
	@Override 
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  float velocityY) { 
	  // On the last page, a horizontal swipe to the left opens the main screen
	  if( currentItem == (imgeArrays.length - 1) 
				&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
				&& ( (e1.getX() - e2.getX()) <= -flaggingWidth 
				|| (e1.getX() - e2.getX()) >= flaggingWidth ) ) {
			
			if( (e1.getX() - e2.getX()) >= flaggingWidth ) {
	    		gotoMainAcitivy(); 
	    		return true;
	    	}
		}
	  	return false;
	 }
	}    
       
    @Override 
    public boolean dispatchTouchEvent(MotionEvent event){
    	// When the detector consumed the gesture, the event is turned into a cancel so the pager
    	// stops its own drag instead of also acting on the fling.
    	if (gestureDetector.onTouchEvent(event))
            event.setAction(MotionEvent.ACTION_CANCEL);
    	
    	boolean b = false;
		// An exception from the normal dispatch is logged and the event is reported as unhandled
		// rather than crashing the screen.
		try{
    		b = super.dispatchTouchEvent(event);
    	}catch(Exception e){
    		LogUtil.Error("firstWelcome", e.getMessage());
    	}
		
		return b;
    } 
    
    @Override
    public void onBackPressed() {
    	// Back is ignored unless bCanBack is set.
    	if(bCanBack) FirstWelcome.this.finish();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fristwelcome);
        
        mLinearLayout = (LinearLayout)findViewById(R.id.ll_gallery_bar);
        
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; getBoolean gives false when the key is absent.
        bCanBack = bundle.getBoolean("bCanBack");
        // 将图片装载到数组中
        // 图片张数
        imgeArrays = new int[4];
        imgeArrays[0] = R.drawable.fristwcl1;
        imgeArrays[1] = R.drawable.fristwcl2;
        imgeArrays[2] = R.drawable.fristwcl3;
        imgeArrays[3] = R.drawable.fristwcl4;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Minimum horizontal travel, in pixels, for a fling to count in GuideViewTouch.
        flaggingWidth = 10;
    	gestureDetector = new GestureDetector(new GuideViewTouch());
    	
    	// The dots must exist before the pager listener can fire, since ChangeIcon indexes
    	// imageViews.
    	initPointingICon(imgeArrays.length);
    	
        mPgeAdapter = new wclPagerAdapter();
        wlcViewPager = (ViewPager) findViewById(R.id.vpg_welcom);
        
        wlcViewPager.setAdapter(mPgeAdapter);
        wlcViewPager.setCurrentItem(0);
        wlcViewPager.setOnPageChangeListener(onWeclPageListener);    
       
    }
    
    /**
     * Serves one ImageView per drawable in imgeArrays; the view itself is the key object returned
     * from instantiateItem, which is why isViewFromObject compares identity.
     */
    private class wclPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
        	return imgeArrays.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
        	// Recycles the page's bitmap before removing the view, freeing the memory decoded in
        	// instantiateItem; the bitmap is decoded again if the page comes back.
        	ImageView imgView = (ImageView) arg2;
        	if( arg2 != null ) {
        		Drawable d = imgView.getDrawable();
        		if( d instanceof BitmapDrawable ) {
        			Bitmap bm = ((BitmapDrawable)d).getBitmap();
        			if( bm != null && !bm.isRecycled() )
        				bm.recycle(); 
        		}
        	}
        	((ViewPager) arg0).removeView(imgView);      	
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
        	// A fresh bitmap is decoded on every instantiation, so recycling in destroyItem does
        	// not touch a bitmap shown by another page.
        	Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(), imgeArrays[arg1]);
        	ImageView iv = new ImageView(getApplicationContext());
        	iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        	iv.setImageBitmap(bm);
        	((ViewPager) arg0).addView(iv, 0);
        	return iv;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }
    
    
    // Highlights the indicator dot of the current page after a short delay
    class ChangeIcon extends AsyncTask<String,String,String>{

        /**
         * Sleeps 100 ms off the main thread only to delay the repaint; the visible work happens in
         * onPostExecute.
         */
        protected String doInBackground(String... args) {

            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            
            return null;
        }

        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
        	// Selects exactly the dot at currentItem and resets every other one.
        	for (int i = 0; i < imageViews.length; i++) {
        		if(i == currentItem )
                	imageViews[i].setImageResource(R.drawable.gallery_point_select);
                else
                	imageViews[i].setImageResource(R.drawable.gallery_point_normal);
        	}
        }
    }
}
