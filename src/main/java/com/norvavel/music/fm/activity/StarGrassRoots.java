/*
 * Shows a grid of grassroots artist tiles loaded in the background, with an empty-state panel when
 * nothing comes back. onStart launches StarLocalAsyncTask only when mlist is empty and no load is
 * running. The task fetches artists into the shared field mlist, then builds one tile per artist
 * on the UI thread and places it in mGridLayout at the row, column and spans the artist carries.
 * Each tile's tag is its index in mlist, which clickListener uses to pick the artist to open.
 * onCreate must run first, because the task reads rlEmpty and colWidth.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.NetWorkTool;

import java.util.List;

public class StarGrassRoots extends Base{

	private GridLayout mGridLayout;
	/**
	 * Written by the background task and read on the UI thread. Tile tags are indexes into this
	 * list, so it must keep its order while tiles exist.
	 */
	List<ArtistInfo> mlist;
	private LayoutInflater mInflater;
	private RelativeLayout rlEmpty;
	int colWidth; 
	/**
	 * Set right after a task is started and cleared at the end of onPostExecute, so a second
	 * onStart during a fetch does not start a duplicate task.
	 */
	private boolean isLoading = false;
	private AsyncImageLoader mImageLoader;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	/**
	 * Both branches end the loading indicator. The empty panel shows when the fetch gave null or
	 * an empty list.
	 */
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
		
		// Math.random() is in [0,1), so the index stays in 0..9. For example, 0.37 × 10 = 3.7
		// truncates to 3.
		int index = (int) (Math.random() * colorArray.length);
		return colorArray[index];
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_wall);
		this.InitialTopView(false);
		mImageLoader = new AsyncImageLoader();
		mGridLayout = (GridLayout) this.findViewById(R.id.grid_layout);
		rlEmpty = (RelativeLayout) this.findViewById(R.id.rl_empty);
		mInflater = LayoutInflater.from(this);
		// Inflated without a parent and attached to rlEmpty further down, so rlEmpty holds this
		// panel for the activity's lifetime.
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
				// The button asks the main activity to jump with code 64 and an empty intent.
				MainApplication.getMain().jump(64, intent);
			}
		});
		TextView hint1 = (TextView) ((View) obj).findViewById(R.id.tv_localmusic_title1);
		hint1.setVisibility(View.VISIBLE);
		rlEmpty.addView((View) obj);
		
		// Three equal columns from the screen width less 8 pixels. For example, a width of 1080
		// gives (1080 − 8) / 3 = 357.
		colWidth = (MainApplication.getScreenWidth() - 8) / 3;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader is a process-wide singleton, so stopping it and clearing its memory cache
		// here affects every screen that uses it.
		imageLoader.stop();
		imageLoader.clearMemoryCache();
	}

	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText("草根");
		this.SetState(3);
		// Reloads only when nothing is loaded yet. Returning to this screen with a filled list
		// keeps the existing tiles instead of adding a second set to the grid.
		if((mlist==null || mlist.size()==0)&&!isLoading) {
			new StarLocalAsyncTask().execute();
			isLoading = true;
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The tag is the loop index set in onPostExecute, so it matches the position in mlist.
			int pos = (Integer) arg0.getTag();
			ArtistInfo artistInfo = mlist.get(pos);
			String type = artistInfo.getType();
			if(artistInfo != null){
				// Without network, the click does nothing.
				if(NetWorkTool.NetWorkStatus(StarGrassRoots.this)){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("ArtistInfo", artistInfo);
					intent.putExtras(bundle);
					// Artists of type "grassroots" or "all" go to jump code 50; any other type,
					// including an empty one, goes to code 55. Both receive the artist as the
					// "ArtistInfo" serializable extra.
					if(!TextUtils.isEmpty(type) && (type.equals("grassroots") || type.equals("all")))
						MainApplication.getMain().jump(50, intent);
					else
						MainApplication.getMain().jump(55, intent);
				}
			}
		}
	};

	private class StarLocalAsyncTask extends AsyncTask<String, Object, List<ArtistInfo>> {

		@Override
		protected List<ArtistInfo> doInBackground(String... arg0) {
			// The result is kept in the field and null is returned, so onPostExecute reads mlist,
			// not its result parameter.
			mlist = new Interactive(StarGrassRoots.this).getArtistes(1);		
			return null;
		}

		@Override
		protected void onPostExecute(final List<ArtistInfo> result) {
			super.onPostExecute(result);
			if (mlist != null && mlist.size() > 0) {
				for (int i = 0; i < mlist.size(); ++i) {
					final RelativeLayout relativeLayout = new RelativeLayout(StarGrassRoots.this);					
					TextView titleView = new TextView(StarGrassRoots.this);					
					titleView.setTextColor(getResources().getColor(R.color.white));
					titleView.setTextSize(18);
					titleView.setShadowLayer(2, 0, 2,getResources().getColor(R.color.black));
					// These wrap-content params are replaced a few lines later by RelativeLayout
					// params that pin the name to the bottom-left with 10-pixel margins.
					titleView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
					android.widget.RelativeLayout.LayoutParams param = new android.widget.RelativeLayout.LayoutParams(-2, -2);
					param.leftMargin = 10;
					param.bottomMargin = 10;
					param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					titleView.setLayoutParams(param);
					relativeLayout.addView(titleView);
					// The random colour fills the tile until the image arrives. The callback swaps
					// in the drawable only when it is non-null, so a failed load leaves the
					// colour.
					relativeLayout.setBackgroundColor(getResources().getColor(getRandColor()));
					ArtistInfo artistInfo = mlist.get(i);
					titleView.setText(artistInfo.getArtistName());
					mImageLoader.loadDrawable(artistInfo.getWallImageUrl(), new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if(imageDrawable!=null){
								relativeLayout.setBackgroundDrawable(imageDrawable);
							}
						}
					});
					
					int f_width = colWidth;
					int f_height = colWidth;
					
					GridLayout.Spec rowSpec = null;
					// A span of 0 means a single cell of colWidth. Otherwise the tile covers that
					// many cells and its size grows to match. For example, rowSpan 2 with colWidth
					// 357 gives a height of 714.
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
		
					// Each 1-pixel margin leaves a thin gap between neighbouring tiles.
					layoutParams.topMargin = 1;
					layoutParams.bottomMargin = 1;
					layoutParams.leftMargin = 1;
					layoutParams.rightMargin = 1;					
					relativeLayout.setLayoutParams(layoutParams);
					relativeLayout.setTag(i);
					relativeLayout.setOnClickListener(clickListener);
					mGridLayout.addView(relativeLayout);
				}
			}
			// The loading flag is cleared only after the tiles and empty state are settled. An
			// empty result therefore lets the next onStart try again.
			setHintMsg();
			isLoading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading(StarGrassRoots.this);
			// The empty panel is hidden during the fetch; setHintMsg decides its final state.
			rlEmpty.setVisibility(View.GONE);
		}
	}

}
