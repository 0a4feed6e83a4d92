/*
 * Shows the player's track queue as a list of MusicPO rows below a header whose form depends on
 * what PlayerService1 is playing. An Fm with the rank or super play list type gets a cover-image
 * header, any other Fm gets a producer and description header, and anything else gets a local
 * header tiled with up to eight track images. A receiver registered in the constructor rebuilds
 * the header on "broadcast_refresh" and redraws rows on "broadcast_update", so onClose must be
 * called before the view is discarded. Rows come from a PlayerMusicListAdapter built over the same
 * mDataList.
 */
package com.norvavel.music.fm.listview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PlayerMusicListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayerMusicListView<Gridview> extends BaseListView<MusicPO> {

	private Context mContext;
	private PlayerService1 mPlayerService1;
	private UpdateReceiver mUpdateReceiver;
	/**
	 * Keeps register and unregister paired so onClose can run more than once; unregistering a
	 * receiver that is not registered throws IllegalArgumentException.
	 */
	private Boolean isRegistReceiver = false;
	/**
	 * The constructor builds only one of topView, topLocalView and fmView; the refresh receiver
	 * removes all three before building a new header.
	 */
	View topView, topLocalView;
	TextView tvTitle, tvFmTitle, tvMsg, tvPlayNum, tvTime;
	ImageView ivImg, ivFmBg;
	RelativeLayout rlBar;
	private LayoutInflater mInflater;
	View fmView;
	/**
	 * Current Fm from the player service; when it is null, setTop skips filling and only installs
	 * topView.
	 */
	Fm fm;

	private DownloadService mDownloadService;
	/**
	 * Passed on to the adapter; the values "hotSong" and "top" make setTop hide the producer line.
	 */
	private String mTag;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
			.getInstance();

	/**
	 * Tiles of the local header: rlRight is narrowed and pulled up, and img1 to img8 carry tags 1
	 * to 8 so setLocalTop can find them with findViewWithTag.
	 */
	private RelativeLayout rlRight;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private ImageView img6;
	private ImageView img7;
	private ImageView img8;

	public PlayerMusicListView(Context mContext, List<MusicPO> mDataList, PlayerService1 mPlayerService1, String mTag,
			DownloadService mDownloadService) {
		super(mContext, mDataList);
		this.mDataList = mDataList;
		this.mContext = mContext;
		this.mPlayerService1 = mPlayerService1;
		this.mDownloadService = mDownloadService;
		this.mTag = mTag;
		super.setListViewDivider(R.drawable.adapter_divider);
		super.setListViewBackgroundColor(getResources().getColor(R.color.white));
		// fm is assigned before InitFmView or InitNormalView runs because both read it. For
		// example, an Fm with PLAYLIST_TYPE_RANK gets the cover header, an Fm with another type
		// gets the producer header, and a String or null object gets the local tile header.
		if (mPlayerService1 != null && mPlayerService1.getObject() != null
				&& mPlayerService1.getObject() instanceof Fm) {
			fm = (Fm) mPlayerService1.getObject();
			if (mPlayerService1.getPlayListType().equals(ShareData.PLAYLIST_TYPE_RANK)
					|| mPlayerService1.getPlayListType().equals(ShareData.PLAYLIST_TYPE_SUPER)) {
				InitFmView();
			} else {
				InitNormalView();
			}
		} else {
			InitLocalView();
		}
		// Registered only after a header exists, because the receiver removes and rebuilds
		// headers; it stays registered until onClose.
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_refresh");
		intentFilter.addAction("broadcast_update");
		mContext.registerReceiver(mUpdateReceiver, intentFilter);
		isRegistReceiver = true;
		RemoveDivider();
		setView();
	}

	private void InitFmView() {
		mInflater = LayoutInflater.from(mContext);
		fmView = mInflater.inflate(R.layout.list_top_fm, null);
		ivFmBg = (ImageView) fmView.findViewById(R.id.iv_fm_top_bg);
		tvTime = (TextView) fmView.findViewById(R.id.tv_time);
		// Gives the background a height of 230/480 of the screen width; on a 1080 px wide screen
		// that is about 1080 * 230 / 480 = 517 px, with integer division.
		int iHeight = (MainApplication.getScreenWidth() * AsyncImageLoader.getPixels(mContext, 230))
				/ AsyncImageLoader.getPixels(mContext, 480);
		RelativeLayout.LayoutParams laParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				iHeight);
		ivFmBg.setLayoutParams(laParams);
		ivFmBg.setBackgroundResource(R.drawable.fm_details_bg);
		// The default background is shown while loading, for an empty URL and on failure; RGB_565
		// uses 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory()
				.showStubImage(R.drawable.fm_details_bg).showImageForEmptyUri(R.drawable.fm_details_bg)
				.showImageOnFail(R.drawable.fm_details_bg).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		if (fm != null) {
			String url = String.format(mContext.getString(R.string.fmList_bg_url), fm.getId());
			imageLoader.displayImage(url, ivFmBg, options);
			String updateDate = fm.getUpdateDate();
			if (!Utils.isEmpty(updateDate)) {
				// Slashes become dashes before the update label is appended, so "a/b/c" shows as
				// "a-b-c更新".
				updateDate = updateDate.replaceAll("/", "-");
				tvTime.setText(updateDate + "更新");
			}
		}
		// This header is attached with addHeaderView through AddTop, unlike the other two, which
		// go through setListViewTopView.
		AddTop(fmView);
	}

	private void InitLocalView() {
		mInflater = LayoutInflater.from(mContext);
		topLocalView = mInflater.inflate(R.layout.list_top_local, null);
		tvPlayNum = (TextView) topLocalView.findViewById(R.id.tv_play_num);

		ImageView ivBack = (ImageView) topLocalView.findViewById(R.id.iv_back);
		tvTitle = (TextView) topLocalView.findViewById(R.id.tv_title);
		rlRight = (RelativeLayout) topLocalView.findViewById(R.id.rl_right);
		img1 = (ImageView) topLocalView.findViewById(R.id.img1);
		img2 = (ImageView) topLocalView.findViewById(R.id.img2);
		img3 = (ImageView) topLocalView.findViewById(R.id.img3);
		img4 = (ImageView) topLocalView.findViewById(R.id.img4);
		img5 = (ImageView) topLocalView.findViewById(R.id.img5);
		img6 = (ImageView) topLocalView.findViewById(R.id.img6);
		img7 = (ImageView) topLocalView.findViewById(R.id.img7);
		img8 = (ImageView) topLocalView.findViewById(R.id.img8);

		img1.setTag(1);
		img2.setTag(2);
		img3.setTag(3);
		img4.setTag(4);
		img5.setTag(5);
		img6.setTag(6);
		img7.setTag(7);
		img8.setTag(8);
		AsyncImageLoader.getPixels(mContext, 100);
		// Tile side is a third of the screen width less getPixels(60); if getPixels(60) is 120 on
		// a 1080 px screen, each tile is (1080 - 120) / 3 = 320 px.
		int ivHeight = (MainApplication.getScreenWidth() - AsyncImageLoader.getPixels(mContext, 60)) / 3;
		ViewGroup.LayoutParams lp = ivBack.getLayoutParams();
		// The back image spans two tiles less the 50-unit overlap plus 2; with getPixels(50) = 100
		// and getPixels(2) = 4 that is 640 - 100 + 4 = 544 px.
		lp.height = ivHeight * 2 - AsyncImageLoader.getPixels(mContext, 50) + AsyncImageLoader.getPixels(mContext, 2);
		ivBack.setLayoutParams(lp);

		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ivHeight,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The negative top margin lifts the right column by the same 50 units subtracted from the
		// back image height.
		layoutParams2.topMargin = AsyncImageLoader.getPixels(mContext, 50) * -1;
		rlRight.setLayoutParams(layoutParams2);

		for (int i = 1; i < 9; i++) {
			ImageView imageView = (ImageView) topLocalView.findViewWithTag(i);
			if (imageView != null) {
				ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
				layoutParams.width = ivHeight;
				layoutParams.height = ivHeight;
				imageView.setLayoutParams(layoutParams);
				imageView.setBackgroundResource(R.drawable.local_top_bg);
			}
		}
		// setLocalTop fills the tiles and installs topLocalView as the list's top view.
		setLocalTop();
	}

	private void InitNormalView() {
		mInflater = LayoutInflater.from(mContext);
		topView = mInflater.inflate(R.layout.list_top3, null);
		ivImg = (ImageView) topView.findViewById(R.id.iv_user_icon);
		tvTitle = (TextView) topView.findViewById(R.id.tv_title);
		tvFmTitle = (TextView) topView.findViewById(R.id.tv_fm_name);
		tvMsg = (TextView) topView.findViewById(R.id.tv_msg);
		rlBar = (RelativeLayout) topView.findViewById(R.id.rl_top);
		setTop();
	}

	private void setLocalTop() {
		LogUtil.Verbose("setPlayMusicList", "setLocalTop start");
		List<String> urlList = new ArrayList<String>();
		if (mPlayerService1 != null && mPlayerService1.getObject() != null
				&& mPlayerService1.getObject() instanceof String) {
			tvTitle.setText(mPlayerService1.getObject().toString());
		}
		if (mDataList != null && mDataList.size() > 0) {
			tvPlayNum.setText("共 " + mDataList.size() + " 首");
			int iMusicSize = mDataList.size();
			// Scans at most the first 31 tracks (indexes 0 to 30); null tracks and empty image
			// URLs add nothing.
			for (int i = 0; i < iMusicSize && i <= 30; i++) {
				MusicPO musicPO = mDataList.get(i);
				if (musicPO != null) {
					String url = Utils.GetMusicImageUrl(musicPO);
					if (!Utils.isEmpty(url)) {
						urlList.add(url);
					}
				}
			}
			if (urlList.size() > 0) {
				// Tiles reuse images cyclically, tile j showing urlList[j % size]: with 3 URLs,
				// tiles 1 to 8 show indexes 1, 2, 0, 1, 2, 0, 1, 2. With no URL the tiles keep the
				// local_top_bg background.
				for (int j = 1; j < 9; j++) {
					int iCurIndex = j;
					iCurIndex = iCurIndex % urlList.size();
					ImageView imageView = (ImageView) topLocalView.findViewWithTag(j);
					if (imageView != null) {
						String url = urlList.get(iCurIndex);
						if (url.indexOf("http://") != -1) {
							com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,
									imageView);
						} else {
							File tmpFile = new File(url);
							if (tmpFile.exists()) {
								// A file that cannot be opened or decoded is printed and skipped,
								// so the remaining tiles still load.
								try {
									imageView.setBackgroundDrawable(
											Drawable.createFromStream(new FileInputStream(tmpFile), "src"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
			}
		}
		LogUtil.Verbose("setPlayMusicList", "setLocalTop end");
		super.setListViewTopView(topLocalView);
	}

	/**
	 * Fills the producer header, inflating list_top3 first when no topView exists yet, as after a
	 * refresh from a local or cover header; mInflater is set by whichever Init method ran in the
	 * constructor.
	 */
	private void setTop() {
		if (fm != null) {
			if (topView == null) {
				topView = mInflater.inflate(R.layout.list_top3, null);
				ivImg = (ImageView) topView.findViewById(R.id.iv_user_icon);
				tvTitle = (TextView) topView.findViewById(R.id.tv_title);
				tvFmTitle = (TextView) topView.findViewById(R.id.tv_fm_name);
				tvMsg = (TextView) topView.findViewById(R.id.tv_msg);
				rlBar = (RelativeLayout) topView.findViewById(R.id.rl_top);
			}
			UserInfo userInfo = fm.getProducer();
			if (userInfo != null) {
				// Falls back to the user name when the nickname is empty.
				String userName = TextUtils.isEmpty(userInfo.getUserNickName()) ? userInfo.getUserName() : userInfo
						.getUserNickName();
				String StrhtmlString = "由 <font color='#11c8bd'>" + userName + "</font> 精选";
				// For "hotSong" and "top", only the title is hidden; the description, count and
				// image are left unset.
				if (!Utils.isEmpty(mTag) && (mTag.equals("hotSong") || mTag.equals("top"))) {
					tvTitle.setVisibility(View.GONE);
				} else {
					tvTitle.setText(Html.fromHtml(StrhtmlString));
					tvMsg.setText(fm.getDesc());
					if (mDataList != null) {
						// The count comes from fm.getFolderNum(), not from the size of mDataList.
						tvFmTitle.setText("共 " + fm.getFolderNum() + " 首");
						tvFmTitle.setVisibility(View.VISIBLE);
					}
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(fm.getImageUrl(),
							ivImg);
				}
			}
		}
		super.setListViewTopView(topView);
	}

	/**
	 * Stores the header in fmView so the refresh receiver can remove it; a null view is stored but
	 * not added.
	 */
	public void AddTop(View topView) {
		this.fmView = topView;
		if (fmView != null)
			mListView.addHeaderView(fmView);
	}

	@Override
	protected void getData() {
	}

	/**
	 * The receiver reaches this view through its outer instance, so without this call it stays
	 * registered on mContext.
	 */
	public void onClose() {
		if (isRegistReceiver) {
			mContext.unregisterReceiver(mUpdateReceiver);
			isRegistReceiver = false;
		}
	}

	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("broadcast_refresh")) {
				if (mPlayerService1 != null && mPlayerService1.getObject() != null
						&& mPlayerService1.getObject() instanceof Fm) {
					fm = (Fm) mPlayerService1.getObject();
				}
				if (mPlayerService1 != null && mPlayerService1.getObject() != null
						&& mPlayerService1.getObject() instanceof Fm) {
					// Removes every possible header and detaches the adapter before the new header
					// is built; mAdapter is reattached after the branch, keeping the same rows.
					mListView.removeHeaderView(topView);
					mListView.removeHeaderView(topLocalView);
					mListView.removeHeaderView(fmView);
					mListView.setAdapter(null);
					// A failure while rebuilding the Fm header is printed and swallowed, and the
					// adapter is still reattached.
					try {
						if (mPlayerService1.getPlayListType().equals(ShareData.PLAYLIST_TYPE_RANK)
								|| mPlayerService1.getPlayListType().equals(ShareData.PLAYLIST_TYPE_SUPER)) {
							InitFmView();
						} else {
							// Reuses topView when present, refilling it instead of inflating
							// again.
							setTop();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mListView.removeHeaderView(topView);
					mListView.removeHeaderView(topLocalView);
					mListView.removeHeaderView(fmView);
					mListView.setAdapter(null);
					// topLocalView exists only if the local header was built before; otherwise
					// InitLocalView inflates and sizes it.
					if (topLocalView == null) {
						InitLocalView();
					} else {
						setLocalTop();
					}
				}
				mListView.setAdapter(mAdapter);
			} else if (action.equals("broadcast_update")) {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Redraws rows from the current mDataList, e.g. after setList; does nothing before the adapter
	 * exists.
	 */
	public void refresh() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setAdapter() {
		LogUtil.Verbose("setPlayMusicList", "setAdapter");
		mAdapter = new PlayerMusicListAdapter(mContext, mDataList, mPlayerService1, mTag, mDownloadService);
	}

	/**
	 * Updates the field used by any later setAdapter call and the adapter already built, if any.
	 */
	public void setDownLoadService(DownloadService mDownloadService) {
		this.mDownloadService = mDownloadService;
		if (mAdapter != null) {
			((PlayerMusicListAdapter) mAdapter).setDownLoadService(this.mDownloadService);
		}
	}

	/**
	 * Replaces contents in place so mDataList stays the same object; nothing happens if either
	 * list is null, and rows redraw only on refresh or an update broadcast.
	 */
	public void setList(List<MusicPO> list) {
		if (mDataList != null && list != null) {
			mDataList.clear();
			mDataList.addAll(list);
		}
	}

	/** 加载网络图片 **/
	public void setViewImage(View view, String url) {
		// view must be an ImageView or the cast throws ClassCastException; postInvalidate may be
		// called from any thread.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, ((ImageView) view));
		view.postInvalidate();
	}
}
