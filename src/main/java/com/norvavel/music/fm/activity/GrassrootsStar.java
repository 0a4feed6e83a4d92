/*
 * Shows a grid of artists and a banner for the first one, loading the list in the background when
 * none is held. StarLocalAsyncTask fetches the artists into mlist, then fills the grid and calls
 * setHintMsg, which either shows the first artist's big image and name and makes the banner
 * clickable, or reveals the empty view. onStart and onResume share the isLoading flag so only one
 * fetch runs at a time, and onResume rebuilds the grid adapter when a list is already held. The
 * image loader is stopped in onStop and its memory cache cleared in onDestroy.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.NewStarAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.MyGridView;
import com.norvavel.music.fm.util.NetWorkTool;

import java.util.ArrayList;
import java.util.List;

public class GrassrootsStar extends Base {
	private LayoutInflater mInflater;
	MyGridView gv;
	NewStarAdapter mStarAdpater;
	List<ArtistInfo> mlist;
	LinearLayout llDetails;
	Boolean isGotoDetails;
	String mArtistIds = "";
	private RelativeLayout rlTop,rlEmpty;
	private ImageView iv;
	private ScrollView sl;
	private TextView tvName;
	private String title;
	private DisplayImageOptions options;
	/**
	 * Set when a fetch starts and cleared in onPostExecute; keeps onStart and onResume from both
	 * starting a task.
	 */
	private boolean isLoading = false; 
	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ArtistInfo artistInfo = null;
			// The banner always stands for the first artist of the list; the jump happens only
			// while a network is available.
			if(mlist!=null&&mlist.size()>0)artistInfo = mlist.get(0);
			if(artistInfo != null && NetWorkTool.NetWorkStatus(GrassrootsStar.this)){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("ArtistInfo", artistInfo);
				intent.putExtras(bundle);

				MainApplication application = (MainApplication)getApplication();
				MainApplication.getMain().jump(55, intent);
			}
		
		}
	};

	/**
	 * Called after each load: with at least one artist it loads the first artist's big image into
	 * the banner, fading it in once a bitmap arrives, sets the name, enables the banner click and
	 * hides the empty view; with none it shows the empty view. Loading is ended either way.
	 */
	private void setHintMsg() {
		
		if(mlist != null&& mlist.size()>0){
			final ArtistInfo artistInfo = mlist.get(0);
			if(artistInfo != null){
				
				imageLoader.displayImage(artistInfo.getBigUrl(), iv ,options, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							Animation anim = AnimationUtils.loadAnimation(GrassrootsStar.this, R.anim.fade_in);
							iv.setAnimation(anim);
							anim.start() ;
						}}
				});
				tvName.setText(artistInfo.getArtistName());
				rlTop.setOnClickListener(clickListener);
				 
			}
			rlEmpty.setVisibility(View.GONE);
			endLoading();
		}else {
			endLoading();
			rlEmpty.setVisibility(View.VISIBLE);  
		}
	
		
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mlist = new ArrayList<ArtistInfo>();
		setContentView(R.layout.star);
		InitialTopView(false);
		gv = (MyGridView) findViewById(R.id.gv);
		
		rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
		mInflater = LayoutInflater.from(GrassrootsStar.this);
		// Builds the empty-state view once: the top title is hidden, while the no-network image,
		// notice, second title and button are shown, and the button jumps with code 64.
		View empty = mInflater.inflate(R.layout.local_folder_list_empty, null);
		TextView emptyTitle = (TextView)empty.findViewById(R.id.tv_localmusic_title);//顶部空显示提示
		emptyTitle.setVisibility(View.GONE);
		ImageView iv_empty = (ImageView)empty.findViewById(R.id.iv_empty);
		iv_empty.setImageResource(R.drawable.nowifi);
		
		TextView emptyNotice = (TextView)empty.findViewById(R.id.tv_localmusic_notice);//中间空显示提示
		TextView emptyBtnToLove = (TextView)empty.findViewById(R.id.tv_button_tolove);//我喜爱的按钮 
		emptyNotice.setVisibility(View.VISIBLE);
		emptyBtnToLove.setVisibility(View.VISIBLE);
		
		emptyBtnToLove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView){
				Intent intent = new Intent();
				MainApplication app = (MainApplication) getApplication();
				MainApplication.getMain().jump(64, intent);
			}
		});
		TextView emptyTitleNoticeHint = (TextView)empty.findViewById(R.id.tv_localmusic_title1);//顶部空显示提示
		emptyTitleNoticeHint.setVisibility(View.VISIBLE);
		
		rlEmpty.addView(empty); 
	
		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		iv = (ImageView) findViewById(R.id.iv_info);
		tvName = (TextView) findViewById(R.id.tvname);
		// The banner is not clickable until setHintMsg finds an artist.
		rlTop.setOnClickListener(null);
		
	 
		ViewGroup.LayoutParams rm = iv.getLayoutParams();
		rm.width = MainApplication.getScreenWidth();
		// Banner height keeps the 248:480 proportion to the screen width, as measured by
		// getPixels; if those return 248 and 480, a 720-pixel width gives 720*248/480 = 372
		// pixels.
		rm.height = MainApplication.getScreenWidth()* AsyncImageLoader.getPixels(this, 248)/ AsyncImageLoader.getPixels(this,480);
		iv.setLayoutParams(rm);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_picture)         // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_picture)  // 设置图片Uri为空的时候显示的图片
		.cacheInMemory()                        // 设置下载的图片是否缓存在内存中
		.cacheOnDisc() 
		.build();
	}
	
	
	
	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}



	@Override
	protected void onResume() {
	
		super.onResume();
		SetState(3);
		
		// A held list just gets a new adapter; otherwise a fetch starts unless one is already
		// running.
		if(mlist != null && mlist.size() >0 ){
			mStarAdpater = new NewStarAdapter(this,mlist);
		
			gv.setAdapter(mStarAdpater);
			
		}else if(!isLoading){
			new StarLocalAsyncTask().execute();
			isLoading = true;
		}

		}

	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText("明星墙");
		SetState(3);
		
	    // onStart runs before onResume, so the flag set here stops onResume from starting a second
	    // fetch.
	    if((mlist == null || mlist.size() ==0 ) && !isLoading){
	    	new StarLocalAsyncTask().execute();
	    	isLoading = true;
		}
		
	}
	
	@Override
	protected void onStop() {
		// Stops pending image loads when the screen is no longer visible.
		imageLoader.stop();
		super.onStop();
	}

	
	
	private class StarLocalAsyncTask extends AsyncTask<String, Object, List<ArtistInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading(GrassrootsStar.this);
			rlEmpty.setVisibility(View.GONE);
		}

		@Override
		protected List<ArtistInfo> doInBackground(String... paramArrayOfParams) {
			 mlist = new Interactive(GrassrootsStar.this).getArtistes(1);
			
			return null;
		}

		@Override
		protected void onPostExecute(List<ArtistInfo> result) {

			super.onPostExecute(result);
			if(mlist != null && mlist.size() >0 ){
				mStarAdpater = new NewStarAdapter(GrassrootsStar.this,mlist);
				gv.setAdapter(mStarAdpater);
			}
			
			// Runs whether or not data arrived, so the loading indicator always ends and the empty
			// view appears when nothing was fetched.
			setHintMsg();
			isLoading = false;
		}

	}
	
	
	
	
	private class StarAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Fetches the same artist list into mlist but has no onPostExecute, so it refreshes
		 * neither the grid nor the banner.
		 */
		@Override
		protected String doInBackground(String... params) {
			
			mlist = new Interactive(GrassrootsStar.this).getArtistes(1);
			
			LogUtil.Verbose("Interactive", "net2");
			
			return null;
		}
		
		
	}

}
