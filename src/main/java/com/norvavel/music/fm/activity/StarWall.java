/*
 * Shows a wall of artist tiles whose title and artist group come from the "title" and "tag" intent
 * extras. onResume starts StarLocalAsyncTask when mlist is empty and no load is running. The task
 * fetches artists into mlist, then creates one tile per artist: an ImageView at child index 0 and
 * a name label above it, placed by row, column and span. Images go through the shared Universal
 * Image Loader. onPause and onStop clear its memory cache, and onStart redisplays every tile's
 * image from the URL found through the tile's tag index.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.statistic.Statistic;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 明星出场墙
 */
public class StarWall extends Base {

	private GridLayout mGridLayout;
	List<ArtistInfo> mlist;
	private LayoutInflater mInflater;
	private RelativeLayout rlEmpty;
	int colWidth; 
	private boolean isLoading = false;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Default title, replaced in onCreate by a non-empty "title" extra.
	 */
	private String title = "明星墙";
	/**
	 * Group id passed to getArtistes. It defaults to 1 and is replaced by a non-empty "tag" extra.
	 */
	private int tag = 1;//标签id
	/**
	 * One listener shared by all tiles, so the fade-in record covers the whole wall.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private void setHintMsg() {
		if (mlist == null || mlist.size() <= 0) {
			endLoading();
			rlEmpty.setVisibility(View.VISIBLE);
		} else {
			rlEmpty.setVisibility(View.GONE);
			endLoading();
		}
	}
	
	public int getRandColor(){
		int[] colorArray = new int[] {
					R.color.starwall_color1, R.color.starwall_color2,
					R.color.starwall_color3, R.color.starwall_color4,
					R.color.starwall_color5, R.color.starwall_color6,
					R.color.starwall_color7, R.color.starwall_color8,
					R.color.starwall_color9, R.color.starwall_color10 };
		
		int index = (int) (Math.random() * colorArray.length);
		return colorArray[index];
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_wall);
		InitialTopView(false);
		isGestureBack = false;
		if(!TextUtils.isEmpty(getIntent().getStringExtra("title"))){
			title = getIntent().getStringExtra("title");
		}
		if(!TextUtils.isEmpty(getIntent().getStringExtra("tag"))){
			// The extra is a string parsed as an integer, for example "3" gives 3. A non-numeric
			// value throws NumberFormatException here.
			tag = Integer.valueOf(getIntent().getStringExtra("tag"));
		}
		mGridLayout = (GridLayout) this.findViewById(R.id.grid_layout);
		rlEmpty = (RelativeLayout) this.findViewById(R.id.rl_empty);
		mInflater = LayoutInflater.from(this);
		Object obj = mInflater.inflate(R.layout.local_folder_list_empty, null);
		TextView titleView = (TextView) ((View) obj).findViewById(R.id.tv_localmusic_title);
		titleView.setVisibility(View.GONE);
		ImageView imageEmpty = (ImageView) ((View) obj).findViewById(R.id.iv_empty);
		imageEmpty.setImageResource(R.drawable.nowifi);
		TextView hint = (TextView) ((View) obj).findViewById(R.id.tv_localmusic_notice);
		TextView btn = (TextView) ((View) obj).findViewById(R.id.tv_button_tolove);
		hint.setVisibility(View.VISIBLE);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				MainApplication app = (MainApplication) getApplication();
				MainApplication.getMain().jump(64, intent);
			}
		});
		TextView hint1 = (TextView) ((View) obj).findViewById(R.id.tv_localmusic_title1);
		hint1.setVisibility(View.VISIBLE);
		rlEmpty.addView((View) obj);
		
		// For example, a screen width of 720 gives (720 − 8) / 3 = 237 pixels per column.
		colWidth = (MainApplication.getScreenWidth() - 8) / 3;
		// Images are kept in both the memory and disk caches and decoded as RGB_565, which uses 2
		// bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	protected void onDestroy() {
		imageLoader.stop();
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the memory cache here means images come back from the disk cache or network
		// when onStart redisplays them.
		imageLoader.clearMemoryCache();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.Verbose("starWall", "onResume");
		// Loading starts here rather than in onStart. The guard stops a second fetch while one
		// runs and after the list is filled.
		if((mlist==null || mlist.size()==0)&&!isLoading) {
			new StarLocalAsyncTask().execute();
			isLoading = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText(title);
		this.SetState(3);
		LogUtil.Verbose("starWall", "onStart");
		// On the first start the grid has no children, so nothing happens. After a stop, each
		// tile's tag index gives back its artist's URL to refill the images cleared from memory.
		for (int i = 0; i < mGridLayout.getChildCount(); i++) {
			View child = mGridLayout.getChildAt(i);
			// Relies on onPostExecute adding the ImageView before the TextView, which makes it
			// child 0.
			ImageView tileImage = (ImageView) ((ViewGroup) child).getChildAt(0);
			imageLoader.displayImage(mlist.get((Integer) child.getTag()).getWallImageUrl(), tileImage, options, animateFirstListener);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			int pos = (Integer) arg0.getTag();
			ArtistInfo artistInfo = mlist.get(pos);
			String type = artistInfo.getType();
			if(artistInfo != null){
				if(NetWorkTool.NetWorkStatus(StarWall.this)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ArtistInfo", artistInfo);
					intent.putExtras(bundle);
					// "all" goes to jump code 50. "grassroots" adds the artist name as the "title"
					// extra and goes to code 60. Any other or empty type records a statistics
					// event and goes to code 55.
					if(!TextUtils.isEmpty(type) && type.equals("all"))
						MainApplication.getMain().jump(50, intent);
					else if(!TextUtils.isEmpty(type) && type.equals("grassroots")){
						intent.putExtra("title", artistInfo.getArtistName());
						MainApplication.getMain().jump(60, intent);
					}else{
						// The statistics call is wrapped so that any exception it throws is only
						// printed and the jump still happens.
						try {
							Statistic.getInstance(StarWall.this).event("liushengji", "starPhoto", "ArtisId=" + artistInfo.getArtistID() + "&name=" + artistInfo.getArtistName(), "明星写真相册", LoginBusiness.getTomId());
						} catch (Exception e) {
							e.printStackTrace();
						}
						MainApplication.getMain().jump(55, intent);
					}
				}
			}
		}
	};

	private class StarLocalAsyncTask extends AsyncTask<String, Object, List<ArtistInfo>> {

		@Override
		protected List<ArtistInfo> doInBackground(String... arg0) {
			// Fetches the group chosen by tag. As in the other wall, the list goes into the field
			// and null is returned.
			mlist = new Interactive(StarWall.this).getArtistes(tag);
			return null;
		}

		@Override
		protected void onPostExecute(final List<ArtistInfo> result) {
			super.onPostExecute(result);
			if (mlist != null && mlist.size() > 0) {
				for (int i = 0; i < mlist.size(); ++i) {
					final RelativeLayout relativeLayout = new RelativeLayout(StarWall.this);
					final ImageView imageView = new ImageView(StarWall.this);
					// Match-parent size with FIT_XY makes the image stretch over the whole tile,
					// whatever the image's aspect ratio.
					imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					relativeLayout.addView(imageView);
					TextView titleView = new TextView(StarWall.this);					
					titleView.setTextColor(getResources().getColor(R.color.white));
					titleView.setTextSize(18);
					titleView.setShadowLayer(2, 0, 2,getResources().getColor(R.color.black));
					titleView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
					android.widget.RelativeLayout.LayoutParams param = new android.widget.RelativeLayout.LayoutParams(-2, -2);
					param.leftMargin = 10;
					param.bottomMargin = 10;
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					titleView.setLayoutParams(param);
					// A single line keeps a long name from wrapping upward inside the tile.
					titleView.setSingleLine(true);
					relativeLayout.addView(titleView);
					relativeLayout.setBackgroundColor(getResources().getColor(getRandColor()));
					ArtistInfo artistInfo = mlist.get(i);		
					// Tiles of type "all" show no name; every other type, including null, shows
					// it.
					if(!"all".equals(artistInfo.getType()))
						titleView.setText(artistInfo.getArtistName());
					// The random colour set above shows until the image is displayed over it.
					imageLoader.displayImage(artistInfo.getWallImageUrl(), imageView, options, animateFirstListener);
					
					int f_width = colWidth;
					int f_height = colWidth;

					GridLayout.Spec rowSpec = null;
					// Sizing follows the same span rule: 0 gives one cell of colWidth, and n gives
					// n × colWidth. For example, colSpan 3 with colWidth 237 gives a width of 711.
					if (artistInfo.getRowSpan() == 0) {
						rowSpec = GridLayout.spec(artistInfo.getRow(), GridLayout.FILL);
					} else {
						rowSpec = GridLayout.spec(artistInfo.getRow(), artistInfo.getRowSpan(), GridLayout.FILL);
						f_height = colWidth * artistInfo.getRowSpan();
					}
					GridLayout.Spec columnSpec = null;
					if (artistInfo.getColSpan() == 0) {
						columnSpec = GridLayout.spec(artistInfo.getCol(), GridLayout.FILL);
					} else {
						columnSpec = GridLayout.spec(artistInfo.getCol(), artistInfo.getColSpan(), GridLayout.FILL);
						f_width = colWidth * artistInfo.getColSpan();
					}
					GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
					layoutParams.width = f_width;
					layoutParams.height = f_height;
		
					layoutParams.topMargin = 1;
					layoutParams.bottomMargin = 1;
					layoutParams.leftMargin = 1;
					layoutParams.rightMargin = 1;					
					relativeLayout.setLayoutParams(layoutParams);
					// This index is what the click listener and onStart use to find the artist in
					// mlist.
					relativeLayout.setTag(i);
					relativeLayout.setOnClickListener(clickListener);
					mGridLayout.addView(relativeLayout);
				}
			}
			setHintMsg();
			isLoading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Starts the loading indicator that setHintMsg later ends.
			startLoading(StarWall.this);
			rlEmpty.setVisibility(View.GONE);
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		
		/**
		 * Static and synchronized, so it is shared by every StarWall instance in the process and
		 * can be updated from the loader's callbacks. Entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI fades in over 500 ms. Later displays of
				// the same URI appear without animation, even on a new screen.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
