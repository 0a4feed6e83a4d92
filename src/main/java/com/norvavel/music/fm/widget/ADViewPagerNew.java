/*
 * Shows a paging banner of ad images, with one dot per ad and a timed auto-advance, and opens
 * in-app screens, web pages or the system viewer when a banner is tapped. reloadGallery starts
 * ADsAsyncTask, which fetches ads for pid off the UI thread and then builds the dots, sets a new
 * adapter and page listener, and schedules runnable. The auto-advance loop runs from runnable to
 * uiHandler, then to setCurrentItem, then to onPageSelected, which reposts runnable after
 * delayTime. The adapter reports an effectively endless page count and maps each position onto the
 * list by modulo. The static mOnTouch flag is shared by every instance and pauses advancing while
 * a finger is down.
 */
package com.norvavel.music.fm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.WebViewActivity;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.Login;
import com.norvavel.music.fm.po.ADInfo;
import com.norvavel.music.fm.po.ADsInfo;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.FansClubActivityInfo;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.statistic.Statistic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADViewPagerNew extends RelativeLayout  {
	private ViewPager mPager;
	/**
	 * Static, so a touch on any banner instance pauses the auto-advance of all of them; the
	 * runnable reads it, and the touch listener sets it.
	 */
	public static Boolean mOnTouch = false;
	/**
	 * Index into mADInfoList, from 0 to size-1, of the page last selected. The click handler reads
	 * it instead of looking at which view was tapped, and ChangeIcon reads it to pick the
	 * highlighted dot.
	 */
	private int curPos = 0;
	private LinearLayout mLinearLayout; 
	private List<ADInfo>	mADInfoList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Dot views, one per ad and in list order; rebuilt on each successful load.
	 */
	private ImageView[] imageViews;
	/**
	 * Milliseconds between auto-advances: 8000, or 8 seconds of idle time after each page change
	 * or touch release.
	 */
	private int delayTime = 8000;
	private ImagePagerAdapter mPagerAdapter;
	private boolean mOnPagerScoll = false;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Passed to Interactive.getADsInfo to choose which ad set is fetched.
	 */
	private String pid;
	/**
	 * 
	 * @param context
	 * @param pid
	 */
	public ADViewPagerNew(Context context,String pid) {
		super(context);
		mContext = context;
		this.pid = pid;
		mInflater = LayoutInflater.from(mContext);
		// Inflating with this as root attaches the layout's children here, which the findViewById
		// calls below rely on.
		mInflater.inflate(R.layout.ad_view_pager, this);
		mPager = (ViewPager)findViewById(R.id.vPager);
		// The listener returns false so the pager still handles the swipe itself. It only pauses
		// the auto-advance on ACTION_DOWN and reschedules it on ACTION_UP or ACTION_CANCEL.
		mPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

	            if (action == MotionEvent.ACTION_DOWN)
	            {
	            	mOnTouch = true;
	            } 
	            else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
	            {
	            	mOnTouch = false;
	            	uiHandler.postDelayed(runnable, delayTime);
	            }
				return false;
			}
		});
		mLinearLayout = (LinearLayout)findViewById(R.id.ll_gallery_bar);
		// Every page image is cached in memory and on disk, and default_picture shows while
		// loading, for an empty URL and on failure. RGB_565 stores 2 bytes per pixel instead of
		// the 4 used by ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.showStubImage(R.drawable.default_picture)
		.showImageForEmptyUri(R.drawable.default_picture)
		.showImageOnFail(R.drawable.default_picture)
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	/**
	 * 初始化轮播指示点
	 * @param size
	 */
	private void initPointingICon(int size)
	{
		// Clearing first keeps a reload from appending a second set of dots.
		mLinearLayout.removeAllViews();
		imageViews = new ImageView[size];
		for(int i=0;i<size;i++)
		{
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.gallery_point_normal);
			iv.setPadding(5, 5, 5, 5);
			// A single ad hides its dot with INVISIBLE, so the dot still takes up its space in the
			// bar.
			if(size==1)
			{
				iv.setVisibility(View.INVISIBLE);
			}
			else
			{
				iv.setVisibility(View.VISIBLE);
			}
			// Dot 0 starts selected to match the setCurrentItem(0) made after loading.
			if (i == 0) {
				iv.setImageResource(R.drawable.gallery_point_select);
			} else {
				iv.setImageResource(R.drawable.gallery_point_normal);
			}
			iv.bringToFront();
			imageViews[i] = iv;
			mLinearLayout.addView(iv);
		}
	}
	
	/** 显示网页 */
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(i);
	}
	
	/**
	 * 刷新广告轮播
	 */
	public void reloadGallery()
	{
		// Fetches only while there is no list or it is empty, so calls made after a successful
		// non-empty load do nothing; a null result leaves the list unchanged, so the next call
		// retries.
		if(mADInfoList==null || mADInfoList.size()<=0)
		{
			new ADsAsyncTask().execute();
		}
	}
	
    private Handler uiHandler = new Handler() 
    {  
      public void handleMessage(Message msg) { 
    	  // Advances by one and wraps by modulo on the raw pager position: with 3 ads on item 2,
    	  // (2+1)%3 moves the pager to item 0.
    	  if(mADInfoList.size()>1)
    	  {
	    	  mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mADInfoList.size()); 
				LogUtil.Verbose("ADView", "handleMessage,mADInfoList.size():"+mADInfoList.size());
    	  }
        }  
    };  
    
	private Runnable runnable = new Runnable() {
		public void run() {
			// Does nothing unless there is a list of more than one ad and no touch is in progress.
			// It never reposts itself, so the loop goes on only because the page change it causes
			// reaches onPageSelected, which schedules it again.
			if(mADInfoList!=null && mOnTouch==false && mADInfoList.size()>1)
			{
				LogUtil.Verbose("ADView", "Runnable");
				uiHandler.sendEmptyMessage(1);
			}
		}
	};
	
	 /**   
	 * 适配器 
	 */  
    private class ImagePagerAdapter extends PagerAdapter{   
    
        /**
         * Keyed by raw pager position as put in instantiateItem.
         */
        public Map<Integer ,ImageView> views=  new HashMap<Integer, ImageView>(); 

		public void destroyItem(View container, int position, Object object) {   
             // The View-based overload; it takes the page's view out of the pager once the pager
             // no longer needs it.
             int index = position % mADInfoList.size();
             ImageView iv = (ImageView) object;
             if(iv != null)
             {
            	 ((ViewPager)container).removeView(iv); 
            	 views.remove(index);
             } 
        }   
       
        @Override   
        public void finishUpdate(View container) {   
        }   
       
        @Override   
        public int getCount() {   
             // An effectively endless count lets the user swipe forward without end; each position
             // shows ad position % size, so position 7 with 3 ads shows ad 1.
             return Integer.MAX_VALUE;   
        }   
       
        @Override   
        public Object instantiateItem(View container, int position) {   
        	ImageView iv = new ImageView(mContext);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			int index = position % mADInfoList.size();
			String imageUrl = mADInfoList.get(index).getCreative();
			LogUtil.Verbose("getADsInfo", "getADsInfo imageUrl: "+imageUrl);
			imageLoader.displayImage(imageUrl, iv, options);
			// Every page shares one listener, which acts on the ad at curPos.
			iv.setOnClickListener(click);
			((ViewPager)container).addView(iv,0);
			views.put(position, iv);
			return iv;
        }   
       
        @Override   
        public boolean isViewFromObject(View view, Object object) {   
             // instantiateItem returns the ImageView itself as the page key, so an identity check
             // is enough.
             return view == ((ImageView) object);   
        }   
       
        @Override   
        public void restoreState(Parcelable pParcelable, ClassLoader pClassLoader) {   
        }   
       
        @Override   
        public Parcelable saveState() {   
             return null;   
        }   
       
        @Override   
        public void startUpdate(View container) {   
        }   
   }  
	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no network the tap does nothing at all, and no statistics event is sent.
			if (!NetWorkTool.NetWorkStatus(mContext)) {
				return;
			}

			ADInfo	a1 = mADInfoList.get(curPos); 
			if(a1 == null)
				return;
			
			
			String url = a1.getUrl();
			String staticstics = "";

			if (!TextUtils.isEmpty(a1.getAdID())) {
					staticstics = "adId=" + a1.getAdID();
			}

			// An empty URL skips navigation but still sends the click event.
			if (!TextUtils.isEmpty(url)) {
				/**
				 * 打开网页
				 */
				if (url.startsWith("http://")) {
					try {
						openUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				else if (url.startsWith("vote://")) {
					// -1 marks a failed parse; a non-numeric id returns before the statistics
					// event is sent.
					int voteId = -1;
					try {
						voteId = Integer.valueOf(url.replace("vote://", ""));
					} catch (Exception e) {
					}
					if (voteId == -1) {
						return;
					}
					/** 跳转至投票活动界面 */
					if (LoginBusiness.isLogin()) {
						MainApplication appData = (MainApplication) ((Activity) mContext).getApplication();
						Intent intent = new Intent();
						intent.putExtra("id", voteId);
						intent.putExtra("from", "homeBanner");
						MainApplication.getMain().jump(41, intent);
					} else {
						// voteId is reassigned above, so the anonymous callback needs this final
						// copy. The jump runs only if the login dialog reports code 1.
						final int capturedId = voteId;
						new Login(mContext, new Login.LoginCallBack() {
							@Override
							public void loginCompleteDo(int loginCode) {
								if (loginCode == 1) {
									/** 跳转至投票活动界面 */
                					MainApplication appData = (MainApplication) ((Activity)mContext).getApplication();
                					Intent intent = new Intent();
                					intent.putExtra("id", capturedId);
                					intent.putExtra("from", "homeBanner");
                					MainApplication.getMain().jump(41, intent);
								}

							}
						});
					}

				}
				/**
				 * 跳转fmId
				 */
				else if (url.startsWith("fm://")) {
					// Like the other branches, replace removes every occurrence of the prefix
					// text, not just the leading one.
					String fmId = url.replace("fm://", "");
					if (!TextUtils.isEmpty(fmId)) {

						Fm fm = new Fm();
						// A non-numeric id returns here, so neither the jump nor the click event
						// happens.
						try {
							fm.setId(Integer.valueOf(fmId));
						} catch (NumberFormatException e) {
							return;
						}
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("fm", fm);
						intent.putExtras(b);
						intent.putExtra("from", "homeBanner");
						MainApplication.getMain().jump(25, intent);
						staticstics += ("&fmId=" + fmId);
					}

				}else if(url.startsWith("game://")){
					String gameId = url.replace("game://", "");
					if (!TextUtils.isEmpty(gameId)) {
						MainApplication appData = (MainApplication) ((Activity) mContext).getApplication();
						Intent intent = new Intent();
						intent.putExtra("gameId", gameId);
						MainApplication.getMain().jump(56, intent);
					}
				} else if (url.startsWith("star://")) {
					// The id is passed on without validation; the artist name is blank and the
					// image reuses this banner's creative.
					String starId = url.replace("star://", "");
					ArtistInfo artistInfo = new ArtistInfo();
					artistInfo.setArtistID(starId);
					artistInfo.setArtistName("");
					artistInfo.setImageUrl(a1.getCreative());
					LogUtil.Verbose("getADsInfo", "getADsInfo getCreative:"+a1.getCreative());
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("ArtistInfo", artistInfo);
					intent.putExtras(b);
					MainApplication appData = (MainApplication) ((Activity) mContext).getApplication();
					MainApplication.getMain().jump(55, intent);
				}else if(url.startsWith("fans://")){
					String fansId = url.replace("fans://", "");
					long id;
					try {
						// A non-numeric id returns without a jump or a click event.
						id = Long.parseLong(fansId);
					} catch (NumberFormatException e) {
						return;
					}
					Intent mIntent = new Intent();
					mIntent.putExtra("fansId", id);
					MainApplication appData = (MainApplication) ((Activity)mContext).getApplication();
					MainApplication.getMain().jump(66, mIntent);	
				}else if(url.startsWith("notice://")){
					String id = url.replace("notice://", "");
					long fansGroupId;
					try {
						fansGroupId = Long.parseLong(id);
					} catch (NumberFormatException e) {
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("fansGroupId", fansGroupId);
					MainApplication appData = (MainApplication) ((Activity)mContext).getApplication();
					MainApplication.getMain().jump(69, intent);
				}else if(url.startsWith("activity://")){
					// The parameters are '#'-separated key=value pairs, and each value is the text
					// after the last '=' (after the first '=' for url). "fansId=" is tested before "id=" because it also
					// contains "id=". Any parse failure is caught and nothing is opened.
					String paramString = url.replace("activity://", "");
				    try {
				    	String[] paramStringArray=paramString.split("#");
						FansClubActivityInfo mFansClubActivityInfo=new FansClubActivityInfo();
						for(int j=0;j<paramStringArray.length;j++){
							if(paramStringArray[j].contains("fansId=")){
								mFansClubActivityInfo.setFansId(Integer
										.parseInt(paramStringArray[j].substring(paramStringArray[j]
												.lastIndexOf("=")+1, paramStringArray[j].length())));
							}else if(paramStringArray[j].contains("url=")){
								mFansClubActivityInfo.setUrl(paramStringArray[j].substring(paramStringArray[j]
										.indexOf("=")+1, paramStringArray[j].length()));
							}else if(paramStringArray[j].contains("type=")){
								mFansClubActivityInfo.setType(paramStringArray[j].substring(paramStringArray[j]
										.lastIndexOf("=")+1,paramStringArray[j].length()));
							}else if(paramStringArray[j].contains("id=")){
								mFansClubActivityInfo.setId(Long.parseLong(paramStringArray[j].substring(paramStringArray[j]
										.lastIndexOf("=")+1, paramStringArray[j].length())));
							}
						}
						
				    	// Only the url value from the parsed pairs goes into the intent.
				    	String connUrl =  mFansClubActivityInfo.getUrl();
						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("url", connUrl);
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				    
				}else if(url.startsWith("fmRank://")){
					String fmId = url.replace("fmRank://", "");
					if (!TextUtils.isEmpty(fmId)) {
						Fm fm = new Fm();
						try {
							fm.setId(Integer.valueOf(fmId));
						} catch (NumberFormatException e) {
							return;
						}
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("fm", fm);
						intent.putExtras(b);
						intent.putExtra("from", "homeBanner");
						intent.putExtra("tag", "top");
						if (a1 != null) {
							intent.putExtra("adid", a1.getAdID());
						}
						MainApplication.getMain().jump(25, intent);
						staticstics += ("&fmId=" + fmId);
					}
				}else if(url.startsWith("newTrack://")){
					// An Fm with no id set is sent, marked with from=newTrack.
					Intent intent = new Intent();
					Fm fm = new Fm();
					Bundle b = new Bundle();
					b.putSerializable("fm", fm);
					intent.putExtras(b);
					intent.putExtra("from", "newTrack");

					try {
						MainApplication.getMain().jump(73, intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(url.startsWith("mySuperRank://")){
					Fm fm = new Fm();
					String rankListId="34190";
					fm.setId(Integer.valueOf(rankListId));
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("fm", fm);
					intent.putExtras(b);
					intent.putExtra("from", "homeBanner");
					intent.putExtra("tag","hotSong");
					try {
						MainApplication.getMain().jump(25, intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(url.startsWith("webView://")){
					 // All text after the prefix is passed unchanged as the web view's URL.
					 String a = url.replace("webView://", "");
                      try {
                     	 ADInfo adInfo =  new ADInfo();
                    	 adInfo.setUrl(a);
                    	 String connUrl =  adInfo.getUrl();
 						Intent intent = new Intent(mContext,WebViewActivity.class);
 						intent.putExtra("url", connUrl);
 						mContext.startActivity(intent);
     				} catch (Exception e) {
     					e.printStackTrace();
     				}
				}
			}
			
			// Sent for every tap that got past the network and null checks and did not return
			// early; any failure is printed and ignored.
			try{
				Statistic.getInstance(mContext).event("liushengji", "bannerClick", staticstics,
						"首页Banner点击", LoginBusiness.getTomId());
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		};
	  /**   
    * 滑动监听器 
    */  
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			mOnPagerScoll = true;
		}

		public void onPageSelected(int arg0) {
			// Maps the raw position to a list index, so position 7 with 3 ads gives 1. Removing
			// the callback before reposting leaves one pending advance, timed from the latest
			// change, whether it came from a swipe or the timer.
			curPos = arg0 % mADInfoList.size(); // 位置变化 改变小图标的样式
			uiHandler.removeCallbacks(runnable);
			if(mADInfoList.size() > 1)
				uiHandler.postDelayed(runnable, delayTime);
			// Repaints the dots for the new curPos.
			new ChangeIcon().execute();
		}
	}
	
	class ChangeIcon extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Sleeps on a worker thread, so the dots are repainted on the UI thread about 100
				// ms after the page change.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Assumes imageViews has been built, which ADsAsyncTask does before attaching this
			// listener.
			for (int i = 0; i < imageViews.length; i++) {
			
				if (i == curPos) {// 哪个出现 哪个点就在哪里
					imageViews[i]
							.setImageResource(R.drawable.gallery_point_select);
				} else {
					imageViews[i]
							.setImageResource(R.drawable.gallery_point_normal);
				}
			}
		}
		
	}
	
	class ADsAsyncTask extends AsyncTask<String, String, ADsInfo>
	{
		boolean isBusying;
		@Override
		protected ADsInfo doInBackground(String... params) {
			isBusying = true;
			// Network fetch for pid, run off the UI thread.
			return new Interactive(mContext).getADsInfo(pid);
		}

		@Override
		protected void onPostExecute(ADsInfo result) {
			super.onPostExecute(result);
			// A null result changes nothing; a null or empty list is stored but builds no pager,
			// so reloadGallery will fetch again.
			if(result != null)
			{
				mADInfoList = result.getList();
				if(mADInfoList != null && mADInfoList.size() > 0)
				{
					// The dots are built before the listener is attached, so ChangeIcon always
					// finds an array sized to this list.
					initPointingICon(mADInfoList.size());
					mPagerAdapter = new ImagePagerAdapter();
					mPager.setAdapter(mPagerAdapter);
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyOnPageChangeListener());
					// Removing before posting leaves a single pending advance after a reload.
					uiHandler.removeCallbacks(runnable);
					uiHandler.postDelayed(runnable, delayTime);
				}
			}
		}
		
	}

	/**
	 * Restarts the countdown from now; repeated calls still leave one pending runnable.
	 */
	public void start()
	{
		uiHandler.removeCallbacks(runnable);
		uiHandler.postDelayed(runnable, delayTime);
	}
	
	public void stop()
	{
		// Cancels only the pending advance; a later touch release or page change schedules it
		// again.
		uiHandler.removeCallbacks(runnable);
	}
}
