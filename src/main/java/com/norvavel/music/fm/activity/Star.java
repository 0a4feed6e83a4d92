/*
 * Shows a grid of artists loaded in the background through Interactive.getArtistes(1), with the
 * first artist featured in a header image above the grid. onStart and onResume each start a
 * StarLocalAsyncTask when mlist is empty, and the isLoading flag stops them from starting a second
 * task while one runs. When the task finishes, onPostExecute binds mlist to a NewStarAdapter and
 * calls setHintMsg, which either fills the header or shows the empty view. Tapping the header
 * passes the first artist to the main screen through jump, and the empty view's button calls jump
 * with a different code.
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

public class Star extends Base {

	private RelativeLayout rlTop;
	private ImageView iv;
	private TextView tvName;
	private String title;
	LinearLayout llDetails;
	MyGridView gv;
	List<ArtistInfo> mlist;
	Boolean isGotoDetails;
	NewStarAdapter mStarAdpater;
	String mArtistIds = "";
	private ScrollView sl;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private RelativeLayout rlEmpty;
	/**
	 * Set when a load task is started and cleared only in onPostExecute, so onStart and onResume
	 * together never have two StarLocalAsyncTasks running at once.
	 */
	private boolean isLoading = false;

	/**
	 * Called after each load. With a non-empty mlist it shows the first artist's big picture and
	 * name and makes the header clickable; with a null or empty mlist it only shows the empty
	 * view. endLoading runs on both paths, so the loading state opened in onPreExecute is closed
	 * either way.
	 */
	private void setHintMsg() {
		if (mlist != null && mlist.size() > 0) {
			ArtistInfo artist = mlist.get(0);
			if (artist != null) {
				imageLoader.displayImage(artist.getBigUrl(), iv, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The fade-in runs only when the listener receives a non-null
								// bitmap.
								if (loadedImage != null) {
									Animation anim = AnimationUtils
											.loadAnimation(Star.this,
													R.anim.fade_in);
									iv.setAnimation(anim);
									anim.start();
								}
							}
						});
				tvName.setText(artist.getArtistName());
				// The header listener is attached only here, once data exists; onCreate sets it to
				// null, so the header does nothing before the first successful load.
				rlTop.setOnClickListener(clickListener);
			}
			rlEmpty.setVisibility(View.GONE);
			endLoading();
		} else {
			endLoading();
			rlEmpty.setVisibility(View.VISIBLE);
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the first artist at click time rather than capturing it, so it follows
			// whatever mlist holds now; with no data or no network the tap does nothing.
			ArtistInfo info = null;
			if (mlist != null && mlist.size() > 0) {
				info = mlist.get(0);
			}
			if (info != null) {
				if (NetWorkTool.NetWorkStatus(Star.this)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The artist travels as a Serializable extra under the key "ArtistInfo", and
					// the receiving screen reads it by that key.
					bundle.putSerializable("ArtistInfo", info);
					intent.putExtras(bundle);
					((MainApplication) getApplication()).getMain().jump(
							55, intent);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts as an empty list, so the first onStart sees size 0 and starts a load.
		mlist = new ArrayList<ArtistInfo>();
		setContentView(R.layout.star);
		InitialTopView(false);
		gv = (MyGridView) findViewById(R.id.gv);
		rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
		mInflater = LayoutInflater.from(this);
		// The empty-state view is inflated from a shared layout and adjusted here: its first title
		// is hidden, a no-network image and the notice are shown, and its button is wired to call
		// jump(64, ...) on the main screen.
		View localfolderemptyView = mInflater.inflate(
				R.layout.local_folder_list_empty, null);
		TextView tv_localfolderdetaill_list_empty_text = (TextView) localfolderemptyView
				.findViewById(R.id.tv_localmusic_title);
		tv_localfolderdetaill_list_empty_text.setVisibility(View.GONE);
		ImageView iv_musicMv_nowifi = (ImageView) localfolderemptyView
				.findViewById(R.id.iv_empty);
		iv_musicMv_nowifi.setImageResource(R.drawable.nowifi);
		TextView tv_musicMv_notice = (TextView) localfolderemptyView
				.findViewById(R.id.tv_localmusic_notice);
		TextView tv_musicMv_torefresh = (TextView) localfolderemptyView
				.findViewById(R.id.tv_button_tolove);
		tv_musicMv_notice.setVisibility(View.VISIBLE);
		tv_musicMv_torefresh.setVisibility(View.VISIBLE);
		tv_musicMv_torefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainApplication) getApplication()).getMain().jump(64,
						new Intent());
			}
		});

		TextView tv_default_favorite_title = (TextView) localfolderemptyView
				.findViewById(R.id.tv_localmusic_title1);
		tv_default_favorite_title.setVisibility(View.VISIBLE);

		// Added once here; afterwards setHintMsg and onPreExecute only toggle the visibility of
		// rlEmpty.
		rlEmpty.addView(localfolderemptyView);

		rlTop = (RelativeLayout) findViewById(R.id.rl_top);
		title = getIntent().getStringExtra("title");
		iv = (ImageView) findViewById(R.id.iv_info);
		tvName = (TextView) findViewById(R.id.tvname);
		rlTop.setOnClickListener(null);
		ViewGroup.LayoutParams lp_iv = iv.getLayoutParams();
		lp_iv.width = MainApplication.getScreenWidth();
		// Height keeps the proportion of the two getPixels results applied to the screen width.
		// Multiplying before dividing stops integer division from truncating the ratio to zero;
		// for example, width 720 with results 248 and 480 gives 720*248/480 = 372.
		lp_iv.height = MainApplication.getScreenWidth()
				* AsyncImageLoader.getPixels(this, 248)
				/ AsyncImageLoader.getPixels(this, 480);
		iv.setLayoutParams(lp_iv);
		// The stub and empty-URI placeholders use the same default picture, and images are cached
		// both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_picture)
				.showImageForEmptyUri(R.drawable.default_picture)
				.cacheInMemory().cacheOnDisc().build();

	}

	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	private class StarAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			mlist = new Interactive(Star.this).getArtistes(1);
			LogUtil.Verbose("Interactive", "net2");
			return null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		SetState(3);
		// 如果本地有数据，就使用本地数据,如果本地数据为null,就连网加载
		if (mlist != null && mlist.size() > 0) {
			// A fresh NewStarAdapter is built over the existing list each time the screen resumes,
			// instead of reloading from the network.
			mStarAdpater = new NewStarAdapter(this, mlist);
			gv.setAdapter(mStarAdpater);
		} else {
			// 如果本地无数据，并且处于加载中，则防止同时开启一个线程
			if (!isLoading) {
				// On first launch onStart has already started the task and set isLoading, so when
				// onResume runs next with mlist still empty it skips starting a second one.
				StarLocalAsyncTask starAsyncTask = new StarLocalAsyncTask();
				starAsyncTask.execute();
				isLoading = true;
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText("明星墙");
		SetState(3);
		// Same guard as onResume; whichever of the two runs first with empty data starts the
		// single load.
		if (mlist == null || mlist.size() == 0) {
			// 如果本地无数据，并且处于加载中，则防止同时开启一个线程
			if (!isLoading) {
				StarLocalAsyncTask starAsyncTask = new StarLocalAsyncTask();
				starAsyncTask.execute();
				isLoading = true;
			}
		}


	}

	@Override
	protected void onStop() {
		// Halts pending image loads while the screen is hidden; onDestroy additionally clears the
		// memory cache.
		imageLoader.stop();
		super.onStop();
	}

	private class StarLocalAsyncTask extends
			AsyncTask<String, Object, List<ArtistInfo>> {

		@Override
		protected List<ArtistInfo> doInBackground(String... arg0) {
			// The result is written straight into mlist rather than returned, so onPostExecute
			// reads the field and ignores its null result parameter.
			mlist = new Interactive(Star.this).getArtistes(1);
			return null;
		}

		@Override
		protected void onPostExecute(List<ArtistInfo> result) {
			super.onPostExecute(result);
			// The adapter is replaced only when data arrived; on an empty result the grid keeps
			// its previous adapter and setHintMsg shows the empty view.
			if (mlist != null && mlist.size() > 0) {
				mStarAdpater = new NewStarAdapter(Star.this, mlist);
				gv.setAdapter(mStarAdpater);
			}
			setHintMsg();
			// Cleared last, so a later onStart or onResume that still finds no data can try again.
			isLoading = false;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading(Star.this);
			// The empty view stays hidden while the load runs; setHintMsg decides again whether to
			// show it.
			rlEmpty.setVisibility(View.GONE);
		}

	}
}
