/*
 * Builds a panel for one artist from a layout, showing the artist's name, description and icon,
 * plus four action buttons. The artist is passed to the constructor, which sets up the buttons and
 * then calls initView to fill the text and start the icon load. Every tap goes through the single
 * click listener, which tells views apart by id. The music and anthology buttons log a Statistic
 * event and open a search screen with the artist's name, the fans and activity buttons open a
 * WebViewActivity with a URL built from a string resource, and the description opens a popup.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.ShowStarDescWindow;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.StarListItem;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

public class StarDetail extends RelativeLayout {
	private final LayoutInflater inflater;
	private Context mContext;
	private ArtistInfo artistInfo;
	private ImageView image;
	private Bitmap userIconBmp;
	private TextView tvArtistName;
	private TextView tvStarDesc;
	private ShowStarDescWindow showStarDescWindow;
	Paint paint;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tvFm;
	private TextView tvFansClub;
	private TextView tvMusic;

	private TextView tvActivity;
	/**
	 * Dispatch relies on the five listened views having distinct ids; if two shared an id, taps on
	 * both would go to the first matching branch.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == tvMusic.getId()) {// 歌曲
				// A failure while logging the statistic is caught and printed, so the screen still
				// opens.
				try {
					Statistic.getInstance(mContext).event("liushengji",
							"starMusicList",
							"ArtisId=" + artistInfo.getArtistID() + "&name="
									+ artistInfo.getArtistName(), "明星歌曲",
							LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent music = new Intent();
				music.putExtra("starName", artistInfo.getArtistName());
				music.putExtra("from", "starDetails");
				music.setClass(mContext, SearchMusic.class);
				// With CLEAR_TOP, if a SearchMusic activity is already in the task, the activities
				// above it are closed rather than a new copy being stacked on top.
				music.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(music);
			} else if (v.getId() == tvFm.getId()) {// 专辑
				try {
					Statistic.getInstance(mContext).event("liushengji",
							"starFmList",
							"ArtisId=" + artistInfo.getArtistID() + "&name="
									+ artistInfo.getArtistName(), "明星选集",
							LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent fmlist = new Intent();
				fmlist.putExtra("starName", artistInfo.getArtistName());
				fmlist.putExtra("from", "starDetails");
				fmlist.setClass(mContext, Search.class);
				fmlist.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(fmlist);
			} else if (v.getId() == tvStarDesc.getId()) {// 展开详细介绍

				// The popup is created once, on the first tap, and only when the description is
				// non-empty; after that the same window is reused, and show is skipped while it is
				// already visible.
				if (showStarDescWindow == null
						&& !Utils.isEmpty(artistInfo.getDesc())) {
					showStarDescWindow = new ShowStarDescWindow(
							StarDetail.this, artistInfo.getDesc());
				}
				if (showStarDescWindow != null
						&& !showStarDescWindow.isShowing()) {
					showStarDescWindow.show();
				}
			} else if (v.getId() == tvFansClub.getId()) {// 粉丝展
				// The query always asks for start=1 and size=10 and appends the artist id, the
				// artist name as it stands and the device id as ck. For example, id 7 and name A
				// produce ?start=1&size=10&channel=fm1&artistId=7&artistName=A&ck= followed by the
				// device id.
				String urlString = mContext.getResources().getString(
						R.string.get_star_fansclub_list_url)
						+ "?start=1&size=10&channel=fm1&artistId="
						+ artistInfo.getArtistID()
						+ "&artistName="
						+ artistInfo.getArtistName()
						+ "&ck="
						+ MainApplication.getDeviceID();
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", urlString);
				mContext.startActivity(intent);
			} else if (v.getId() == tvActivity.getId()) {
				// Uses the same query layout as the fans branch; only the base URL comes from a
				// different string resource.
				String urlString = mContext.getResources().getString(
						R.string.get_star_activity_list_url)
						+ "?start=1&size=10&channel=fm1&artistId="
						+ artistInfo.getArtistID()
						+ "&artistName="
						+ artistInfo.getArtistName()
						+ "&ck="
						+ MainApplication.getDeviceID();
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", urlString);
				mContext.startActivity(intent);
			}

		}
	};
	private DisplayImageOptions optionsIcon;
	private List<StarListItem> list = new ArrayList<StarListItem>();

	public StarDetail(Context context, ArtistInfo ai) {
		super(context);
		inflater = LayoutInflater.from(context);
		mContext = context;
		inflater.inflate(R.layout.star_detail_new_three, this);

		tvMusic = (TextView) findViewById(R.id.tv_music);
		tvFm = (TextView) findViewById(R.id.tv_fm);
		tvActivity = (TextView) findViewById(R.id.tv_activity);
		tvFansClub = (TextView) findViewById(R.id.tv_fans);

		Drawable d_msuic = mContext.getResources().getDrawable(
				R.drawable.starwall_btn_songs);
		// One pixel size is shared by every button icon. setBounds is needed because
		// setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws each drawable with
		// the bounds already set on it.
		int pix = AsyncImageLoader.getPixels(mContext, 40);
		d_msuic.setBounds(0, 0, pix, pix);
		tvMusic.setCompoundDrawables(null, d_msuic, null, null);

		Drawable d_fm = mContext.getResources().getDrawable(
				R.drawable.starwall_btn_anthology);
		d_fm.setBounds(0, 0, pix, pix);
		tvFm.setCompoundDrawables(null, d_fm, null, null);

		Drawable d_fans = mContext.getResources().getDrawable(
				R.drawable.starwall_btn_fans);
		d_fans.setBounds(0, 0, pix, pix);

		Drawable d_activity = mContext.getResources().getDrawable(
				R.drawable.starwall_btn_activity);
		d_activity.setBounds(0, 0, pix, pix);
		tvActivity.setCompoundDrawables(null, d_activity, null, null);

		Drawable d_group = mContext.getResources().getDrawable(
				R.drawable.starwall_btn_fansgroups);
		d_group.setBounds(0, 0, pix, pix);
		tvFansClub.setCompoundDrawables(null, d_group, null, null);

		tvMusic.setOnClickListener(click);
		tvFm.setOnClickListener(click);
		tvActivity.setOnClickListener(click);
		tvFansClub.setOnClickListener(click);

		// initView reads artistInfo and optionsIcon, so both must be set before that call. A null
		// ai throws inside initView.
		this.artistInfo = ai;
		paint = new Paint();
		// The stub, empty-URI and failure cases all show the default person image, and RGB_565
		// stores each pixel in half the memory of ARGB_8888 by dropping alpha.
		optionsIcon = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.showStubImage(R.drawable.btn_more_default_person_img)
				.showImageForEmptyUri(R.drawable.btn_more_default_person_img)
				.showImageOnFail(R.drawable.btn_more_default_person_img)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		initView();
	}

	/**
	 * Fills the view from artistInfo and is called once from the constructor; each call appends
	 * two more entries to list.
	 */
	private void initView() {
		StarListItem item = new StarListItem();
		item.setTag("music");
		item.setContent("查看歌曲");
		list.add(item);
		StarListItem item2 = new StarListItem();
		item2.setTag("album");
		item2.setContent("查看选集");
		list.add(item2);

		String ico = artistInfo.getIco();
		image = (ImageView) findViewById(R.id.iv_star_bg);
		tvStarDesc = (TextView) findViewById(R.id.tv_artist_desc);
		tvStarDesc.setOnClickListener(click);
		// The layout's default text stays when the description is empty or is the literal string
		// "null".
		if (!TextUtils.isEmpty(artistInfo.getDesc())
				&& !artistInfo.getDesc().equals("null")) {
			tvStarDesc.setText(artistInfo.getDesc());
		}
		tvArtistName = (TextView) findViewById(R.id.tv_artist_name);
		tvArtistName.setText(artistInfo.getArtistName());
		// A null or empty ico shows the default person image through optionsIcon.
		imageLoader.displayImage(ico, image, optionsIcon);
	}

	/**
	 * 回收Bitmap
	 */
	public void onClose() {
		// Recycles only a bitmap that exists and is not yet recycled, then drops the reference, so
		// repeated calls do nothing; the gc request is made only when something was freed.
		if (userIconBmp != null && !userIconBmp.isRecycled()) {
			userIconBmp.recycle();
			userIconBmp = null;
			System.gc();
		}
	}

	/**
	 * 关注明星执行成功 弹出Toast提示
	 */
	public void showFansMessage(int state) {
		// Any state other than 1 or 2, including 0 or a negative value, shows the failure message.
		if (state == 1) { // 成功
			MyToast.makeText(mContext, R.string.concerned_success,
					0).show();
		} else if (state == 2) {// 已经关注
			MyToast.makeText(mContext, R.string.concern_over,
					0).show();
		} else {
			MyToast.makeText(mContext, R.string.concerned_fail,
					0).show();
		}
	}
}
