/*
 * Builds a scrolling song list whose header and data source depend on the tag given at
 * construction: "top" and "hotSong" get a chart header, "newTrack" gets a release header, and
 * anything else gets a mirrored-cover header. The constructor inflates the matching header and
 * then starts loading through GetDataAsync. getData chooses among three loaders: the user's super
 * list, saving a new super-list selection, or paging through the station's playlist. setAdapter
 * then fills the header from the loaded fmInfo and tags the adapter with a playlist type. The two
 * header-refresh paths are the internal mHandler for the super-list icon strip and the caller's
 * handler for the title.
 */
package com.norvavel.music.fm.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.MyHotSongGridList;
import com.norvavel.music.fm.adapter.MySuperListAdapter;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.ShareDiaog;
import com.norvavel.music.fm.dialog.SuperRankFirstUseHint;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.MySuperList;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.UpdateDate;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.HorizontalListView;
import com.norvavel.statistic.Statistic;

import java.util.List;

public class FmMusicListView extends BaseListView1<MusicPO>{
	private LayoutInflater mInflater;
	private PlayListAdapter1 mPlayListAdapter1;
	private ImageView ivImg;															//顶部引用ImageView
	private ImageView ivImg1;
	private ImageView ivImg2;
	private ImageView defaultImg;														//默认背景
	private TextView tvTitle;
	private TextView tvCount;
	private TextView tvMsg;
	private RelativeLayout rlTop;
	private ImageView ivFolderShare;
	private ImageView ivSetting;
	private HorizontalListView superIconListView;
	TextView tvTime;
	private ImageView ivRankShare;
	private View topView;
	private Context mContext;
	private Fm fmInfo;
	/**
	 * Wrapper Boolean that is only initialised here.
	 */
	private Boolean isDownload = false; 
	/**
	 * Result object returned by getData. In the super-list branches it keeps this initial instance
	 * and only has its list and counts overwritten.
	 */
	Page<MusicPO> page = new Page<MusicPO>();											//page链表
	private List<Fm> list;
	/**
	 * Mode tag chosen by the caller. It is compared by equals, so an empty or unknown value falls
	 * through to the default header and playlist.
	 */
	private String mtag = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Folder ids sent to setMySuperSet when isSetSuperSet is true. They are set through
	 * setMySuperListFolderIds before a reload.
	 */
	private String mySuperListFolderIds = "";
	private Handler handler = null;
	 private List<MusicPO> mDataList;
	private MySuperListAdapter mySuperListAdapter;
	/**
	 * When true, the next getData saves mySuperListFolderIds as the user's super list instead of
	 * reading it. setAdapter then treats the view as a super list whatever mtag is.
	 */
	private boolean isSetSuperSet = false;
	private MySuperList mySuperList;
	
	private boolean isFirstUse = false;
	private SuperRankFirstUseHint mEnterShow;
	
	public FmMusicListView(Context context,Fm fmInfo,Handler mHandler,String tag){
		super(context);
		mContext = context;
		this.fmInfo = fmInfo;
		this.handler = mHandler;
		this.mtag = tag;
		// The "top" and "hotSong" tags share the chart header, and hotSong adds the setting button
		// in InitialRankTopView. A null or empty tag builds the default header.
		if(!Utils.isEmpty(tag) && (tag.equals("top")||tag.equals("hotSong"))){
			InitialRankTopView();
		}else if(!Utils.isEmpty(tag) && tag.equals("newTrack")){
			InitNewTrack();
		}else{
			InitView();
		}
		
		/**
		 * 获取列表数据Data
		 */
		GetDataAsync();
	}
	
	/**
	 * Inflates the release header and fills its date, story and background image from fmInfo's
	 * remark info. The producer line and the song count are filled later by setAdapter.
	 */
	private void InitNewTrack(){
		mInflater = LayoutInflater.from(mContext);
		topView = mInflater.inflate(R.layout.new_song_list_top, null);
		ivNewTrackShare = (ImageView) topView.findViewById(R.id.iv_folder_share);
		ivNewSongBg = (ImageView) topView.findViewById(R.id.iv_new_song_bg);
		tvNewSongSelect = (TextView) topView.findViewById(R.id.newsong_select);
		tvTotalNum = (TextView) topView.findViewById(R.id.newsong_total_num);
		tvNewSongDate = (TextView) topView.findViewById(R.id.newsong_date);
		tvNewSongStory = (TextView) topView.findViewById(R.id.newsong_story);
		// The header height keeps a 230:480 ratio to screen width. For example, on a
		// 1080-pixel-wide screen where getPixels scales both values alike, this gives 1080*230/480
		// = 517.
		int rl_height = MainApplication.getScreenWidth()*AsyncImageLoader.getPixels(mContext, 230)/AsyncImageLoader.getPixels(mContext, 480);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, rl_height);
		ivNewSongBg.setLayoutParams(params);
		ivNewSongBg.setBackgroundResource(R.drawable.fm_details_bg);
		ivMask = (ImageView) topView.findViewById(R.id.iv_mask);
		ivMask.setLayoutParams(params);
		
		// Every state of the remote background, whether loading, empty URI or failed, falls back
		// to the same local drawable. RGB_565 halves memory per pixel compared with ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().showStubImage(R.drawable.fm_details_bg)
				.showImageForEmptyUri(R.drawable.fm_details_bg)
				.showImageOnFail(R.drawable.fm_details_bg).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// Without remark info the header is never attached, so the list shows no top view in this
		// mode.
		if(fmInfo != null && fmInfo.getRemarkInfo() != null){
			String imageUrl = fmInfo.getRemarkInfo().getImageUrl();
			imageLoader.displayImage(imageUrl, ivNewSongBg, options);
			tvNewSongDate.setText(fmInfo.getRemarkInfo().getPublishDate());
			tvNewSongStory.setText(fmInfo.getRemarkInfo().getAlbumStory());
			ivNewTrackShare.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareDiaog dialog = new ShareDiaog(mContext,fmInfo);
					dialog.show();
				}
			});
			AddTop(topView);
		}
		
	}
	
	/**
	 * Releases the adapter, stops the loading indicator, then recycles the bitmap shown in the
	 * cover ImageView. The bitmap is checked first so it is not recycled twice. Any exception
	 * during recycling is only printed.
	 */
	public void destroy() {
		if(mPlayListAdapter1!=null){
			mPlayListAdapter1.destroy();
		}
		endLoading();
		//回收
		try {
			Drawable ivImgDrawable = ivImg.getDrawable();
			if(ivImgDrawable!=null&&ivImgDrawable instanceof BitmapDrawable){
				Bitmap bm = ((BitmapDrawable)ivImgDrawable).getBitmap();
				if(bm!=null&&!bm.isRecycled()){
					bm.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the horizontal strip of super-list images. The adapter is created once, and on later
	 * refreshes its URL list is swapped and redrawn. This reads from the mySuperList that getData
	 * set before posting FRESH_TOP_VIEW.
	 */
	private void InitMySuperSetTopView(){
		superIconListView.setVisibility(View.VISIBLE);
		if (mySuperListAdapter == null) {
			mySuperListAdapter = new MySuperListAdapter(mContext,
					mySuperList.getImages());
			superIconListView.setAdapter(mySuperListAdapter);
		} else {
			mySuperListAdapter.setImageUrlList(mySuperList.getImages());
			mySuperListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Inflates the chart header: a background image built from the station id, an update-time
	 * label, and a share button. In hotSong mode the share button is replaced by a setting button
	 * that opens the super-list editor.
	 */
	private void InitialRankTopView(){
		mInflater = LayoutInflater.from(mContext);
		topView = mInflater.inflate(R.layout.list_top_fm, null);
		ivSetting = (ImageView) topView.findViewById(R.id.iv_setting);
		ivRankShare = (ImageView) topView.findViewById(R.id.iv_folder_share);
		ivRankShare.setVisibility(View.VISIBLE);
		ImageView ivFmTopBg = (ImageView) topView.findViewById(R.id.iv_fm_top_bg);
		superIconListView = (HorizontalListView) topView.findViewById(R.id.lv_my_superset);
		tvTime = (TextView) topView.findViewById(R.id.tv_time);
		int rl_height = MainApplication.getScreenWidth()*AsyncImageLoader.getPixels(mContext, 230)/AsyncImageLoader.getPixels(mContext, 480);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, rl_height);
		ivFmTopBg.setLayoutParams(params);
		ivFmTopBg.setBackgroundResource(R.drawable.fm_details_bg);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory().showStubImage(R.drawable.fm_details_bg)
				.showImageForEmptyUri(R.drawable.fm_details_bg)
				.showImageOnFail(R.drawable.fm_details_bg).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The background URL comes from a string resource format with the station id as its only
		// argument.
		String url = String.format(
				mContext.getString(R.string.fmList_bg_url),
				fmInfo.getId());
		LogUtil.Verbose("FmRankImageUrl", url);
		imageLoader.displayImage(url, ivFmTopBg, options);
		if(mtag.equals("hotSong")){
			ivRankShare.setVisibility(View.GONE);
			ivSetting.setVisibility(View.VISIBLE);
			ivSetting.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MyHotSongGridList.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity)mContext).startActivityForResult(intent, 3);
					try {
						Statistic.getInstance(mContext).event(
								"liushengji",
								"setSuperRank",
								"",
								"定制我的超级榜", 
								LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			//我的超级榜首次进入
			isFirstUse = Utils.getSharePreBoolean(mContext, ShareData.SP_IS_FIRST_USE_MY_HOT_MUSIC, true);
			if(isFirstUse){
				// The button's position is only known after layout, so the hint is placed in a
				// one-shot global layout listener.
				ivSetting.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// The listener is removed first so later layout passes do not add the hint
						// again.
						ivSetting.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						if(mEnterShow==null){
							mEnterShow = new SuperRankFirstUseHint(mContext);
						}
						int[] l = new int[2];
						ivSetting.getLocationInWindow(l);
						int x = l[0];
						int y = l[1];
						// Turns the button's left edge into its distance from the right screen
						// edge. For example, width 1080, left 980 and button width 80 give x = 20.
						// y is then made relative to the area below the title bar by subtracting
						// top_height.
						x = MainApplication.getScreenWidth() - x - ivSetting.getMeasuredWidth();
						y = y-(int)mContext.getResources().getDimension(R.dimen.top_height);
						mEnterShow.setButtonPostion(x,y);
						addView(mEnterShow);
						Utils.setSharePreBoolean(mContext, ShareData.SP_IS_FIRST_USE_MY_HOT_MUSIC, false);
						LogUtil.Verbose("GetPostion", "x:"+x+";y:"+y);
					}
				});
			}
		}
		ivRankShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fmInfo!=null){
					ShareDiaog dialog = new ShareDiaog(mContext,fmInfo);
					dialog.show();
				}
			}
		});
		
		AddTop(topView);
	}
	
	/**
	 * 初始化顶部
	 */
	private void InitView(){
		mInflater = LayoutInflater.from(mContext);
		topView = mInflater.inflate(R.layout.list_top_mirror2, null);
		ivImg = (ImageView) topView.findViewById(R.id.iv_user_icon);
		ivImg2 = (ImageView) topView.findViewById(R.id.iv_user_icon2);
		ivImg1 = (ImageView) topView.findViewById(R.id.iv_user_icon1);
		defaultImg = (ImageView) topView.findViewById(R.id.default_mask);
		tvTitle = (TextView) topView.findViewById(R.id.tv_title);
		tvCount = (TextView) topView.findViewById(R.id.tv_count);
		tvMsg = (TextView) topView.findViewById(R.id.tv_msg);
		rlTop = (RelativeLayout) topView.findViewById(R.id.rl_top);
		ivFolderShare = (ImageView) topView.findViewById(R.id.iv_folder_share);
		
		RelativeLayout rlPlay = (RelativeLayout) topView.findViewById(R.id.rl_play);
		// The play-all row is hidden, but its listener stays attached. When clicked it logs an
		// event and then starts playback from the first song.
		rlPlay.setVisibility(View.GONE);
		rlPlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(fmInfo!=null){
						Statistic.getInstance(mContext).event(
								"liushengji",
								"filelistNormalAllPlay",
								"fmId="+fmInfo.getId()+"&fmName="+fmInfo.getName(),
								"选集列表页全部播放", 
								LoginBusiness.getTomId());
					}
				} catch (Exception e) {
				}
				if (mPlayListAdapter1 != null) {
					mPlayListAdapter1.play(0);
				}
			}
		});
		ivFolderShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fmInfo!=null){
					ShareDiaog dialog = new ShareDiaog(mContext,fmInfo);
					dialog.show();
				}
			}
		});
		
	}
	
	/**
	 * 移除提示界面
	 */
	public void RemoveHintView(){
		if(mEnterShow != null){
			removeView(mEnterShow);
		}
	}

	@Override
	protected Page<MusicPO> getData() {
		try {
			// 名称为空时重新查询榜单信息
			if(Utils.isEmpty(fmInfo.getName())){
				Interactive interactive= new Interactive(mContext);
				List<Fm> list = interactive.queryChart(Integer.toString(fmInfo.getId()));
				if(list!=null&&list.size() > 0){
					fmInfo=list.get(0);
				}
			}
			if (!Utils.isEmpty(mtag) && mtag.equals("hotSong") && !isSetSuperSet) {
				mySuperList = new Interactive(mContext).getMySuperList();
				mDataList = mySuperList.getMusicList();
				String tempDate = "";
				String localDateString = "";
				// Folds every non-null release date through compareDateString, seeded with the
				// first date found. The running result then carries the chosen date string
				// forward.
				for (MusicPO po : mDataList) {
					if (po.getReleaseDate() != null) {
						String date = po.getReleaseDate();
						if(tempDate==""){
							tempDate = date;
						}
						localDateString = Utils.compareDateString(mContext,date,tempDate);
						tempDate = localDateString;
					}
				}
				// Keeps only the part before "T" of the timestamp, for example "2020-01-02T10:00"
				// becomes "2020-01-02". It is stored as the user-config update date.
				String temp = localDateString.substring(0, localDateString.indexOf("T"));
				LogUtil.Verbose("localDateString", "localDateString FmMusicListView:"+temp);
				MainApplication.getInstance().getUpdateDate()
						.setDateString(temp,UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_USER_CONFIG);
				if(fmInfo!=null){
					fmInfo.setUpdateDate(mySuperList.getUpdateTime());
				}
				if (mySuperList.getImages() != null && mySuperList.getImages().size() > 0) {
					// Header views are not touched here. The refresh is posted to mHandler, which
					// runs on the looper of the thread that created this view.
					mHandler.sendEmptyMessage(FRESH_TOP_VIEW);
				}
			} else if (isSetSuperSet) {
				mySuperList = new Interactive(mContext).setMySuperSet(mySuperListFolderIds);
				if(fmInfo!=null&&mySuperList!=null&&!Utils.isEmpty(mySuperList.getUpdateTime())){
					fmInfo.setUpdateDate(mySuperList.getUpdateTime());
				}
				if (mySuperList != null && mySuperList.getMusicList() != null
						&& mySuperList.getMusicList().size() > 0) {
					mDataList = mySuperList.getMusicList();
					try {
						Statistic.getInstance(mContext).event(
								"liushengji",
								"setSuperRankOK",
								"",
								"定制我的超级榜成功", 
								LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (mySuperList.getImages() != null && mySuperList.getImages().size() > 0) {
					mHandler.sendEmptyMessage(FRESH_TOP_VIEW);
				}

			} else {
					// Default mode pages through the station playlist using the base class's
					// current page number.
					page = new Interactive(mContext).queryFmPlaylistNew(fmInfo,GetPageNo());
					mDataList = page.getList();
				
			}
			if(mDataList!=null){
				page.setNum(mDataList.size());
				page.setList(mDataList);
				page.setTotalCount(mDataList.size());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		return page;
	}
	
	/**
	 * Message code handled by mHandler, separate from the what=1 messages sent to the caller's
	 * handler.
	 */
	private final int FRESH_TOP_VIEW = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FRESH_TOP_VIEW:
				InitMySuperSetTopView();		
				break;
			}
		}
	};

	/**
	 * 设置适配器
	 */
	@Override
	protected BaseAdapter setAdapter() {
		// Creates the adapter over the list getData produced and fills the header for the current
		// mode. The adapter's playlist type becomes SUPER for hotSong or a saved selection, RANK
		// for top, NEW for newTrack, or NORMAL otherwise.
		mPlayListAdapter1 = new PlayListAdapter1(mContext, mDataList,fmInfo,mtag);
		if((!Utils.isEmpty(mtag) && (mtag.equals("hotSong") ||mtag.equals("top"))) || isSetSuperSet){
			String updateDate = fmInfo.getUpdateDate();
			if(!Utils.isEmpty(updateDate)){
				// Slashes in the update date become dashes here, while the default header turns
				// them into dots.
				updateDate = updateDate.replaceAll("/", "-");
				tvTime.setText(updateDate+"更新");
				if(handler != null){
					// what=1 with the station name as obj lets the caller update its title. It is
					// only sent when an update date exists.
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					msg.obj = fmInfo.getName();
					
					handler.sendMessage(msg);
				}
			}
			if(mtag.equals("hotSong") || isSetSuperSet){
				mPlayListAdapter1.setPlaylistType(ShareData.PLAYLIST_TYPE_SUPER);
			}else{
				mPlayListAdapter1.setPlaylistType(ShareData.PLAYLIST_TYPE_RANK);
			}
		}else if ((!Utils.isEmpty(mtag) && mtag.equals("newTrack"))){
			UserInfo producer = fmInfo.getProducer();
			if(producer!=null){
				String name = "";
				if (!TextUtils.isEmpty(producer.getUserNickName())) {
					name = producer.getUserNickName();
				} else {
					name = producer.getUserName();
				}
				// Names longer than seven characters keep six and gain an ellipsis. For example,
				// "abcdefghi" becomes "abcdef...", while a seven-character name stays whole.
				if(name.length()>7){
					name = name.substring(0,6)+"...";
				}
				String strSelect = "由 <font color='#11c8bd'>"+name+"</font> 精选";
				tvNewSongSelect.setText(Html.fromHtml(strSelect));
			}
			// The count comes from fmInfo's folder number, not from the size of the loaded list.
			tvTotalNum.setText("共 "+fmInfo.getFolderNum()+" 首");
			mPlayListAdapter1.setPlaylistType(ShareData.PLAYLIST_TYPE_NEW);
		}else{
			if(mDataList!=null){
				try {
					if(fmInfo!=null&&fmInfo.getUpdateDate()!=null){
						String updateDateString = fmInfo.getUpdateDate();
						updateDateString = updateDateString.replaceAll("/", ".");
						tvCount.setText(updateDateString);
						tvCount.setVisibility(View.VISIBLE);
					}else{
						tvCount.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					tvCount.setVisibility(View.GONE);
				}
			}
			
			initialTopView();
			mPlayListAdapter1.setPlaylistType(ShareData.PLAYLIST_TYPE_NORMAL);
		}
		
		return mPlayListAdapter1;
	}
	
	ImageView ivNewSongBg;
	ImageView ivNewTrackShare;
	TextView tvNewSongSelect;
	TextView tvTotalNum;
	TextView tvNewSongDate;
	TextView tvNewSongStory;
	ImageView ivMask;
	
	/**
	 * 填入数据
	 */
	private void initialTopView() {
		if (fmInfo != null) {
			UserInfo producer = fmInfo.getProducer();
			if (producer != null) {
				String name = "";
				if (!TextUtils.isEmpty(producer.getUserNickName())) {
					name = producer.getUserNickName();
				} else {
					name = producer.getUserName();
				}
				if(name.length()>7){
					name = name.substring(0,6)+"...";
				}
				String strSelect = "共"+fmInfo.getFolderNum()+"首   由 <font color='#11c8bd'>"+name+"</font> 精选";
				if(!Utils.isEmpty(mtag)&&(mtag.equals("hotSong")||mtag.equals("top"))){
					tvTitle.setVisibility(View.GONE);
				}else{
					tvTitle.setText(Html.fromHtml(strSelect));
				}
			}
			tvMsg.setText(fmInfo.getDesc());
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory().showStubImage(R.drawable.album_cover)
					.showImageForEmptyUri(R.drawable.album_cover)
					.showImageOnFail(R.drawable.album_cover).cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The image is loaded without a target view. On success the first view shows an
			// RGB_565 copy, and all three views get the same mirrored bitmap as their background.
			imageLoader.loadImage(fmInfo.getImageUrl(), options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							ivImg.setImageBitmap(loadedImage.copy(Bitmap.Config.RGB_565, false));
							BitmapDrawable bd = new BitmapDrawable(
									AsyncImageLoader.createBitmapForMirror(loadedImage));
							ivImg.setBackgroundDrawable(bd);
							ivImg1.setBackgroundDrawable(bd);
							ivImg2.setBackgroundDrawable(bd);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			int rl_height = MainApplication.getScreenWidth()
					* AsyncImageLoader.getPixels(mContext, 230)
					/ AsyncImageLoader.getPixels(mContext, 480);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlTop
					.getLayoutParams();
			params.height = rl_height;
			rlTop.setLayoutParams(params);
			// Sets how far the side covers are shifted. With width 1080 and height 517,
			// (1080-517)/2 = 281 and margin = 517-281 = 236, so each side view gets an outward
			// margin of -235.
			int margin = rl_height - (MainApplication.getScreenWidth() - rl_height)
					/ 2;
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivImg
					.getLayoutParams();
			params1.height = rl_height;
			params1.width = rl_height;
			ivImg.setLayoutParams(params1);

			RelativeLayout.LayoutParams params_img1 = (RelativeLayout.LayoutParams) ivImg1
					.getLayoutParams();
			params_img1.setMargins(-margin + 1, 0, 0, 0);
			params_img1.height = rl_height;
			params_img1.width = rl_height;
			ivImg1.setLayoutParams(params_img1);

			RelativeLayout.LayoutParams params_img2 = (RelativeLayout.LayoutParams) ivImg2
					.getLayoutParams();
			params_img2.setMargins(0, 0, -margin + 1, 0);
			params_img2.height = rl_height;
			params_img2.width = rl_height;
			ivImg2.setLayoutParams(params_img2);

			RelativeLayout.LayoutParams defaultMask = (RelativeLayout.LayoutParams) defaultImg
					.getLayoutParams();
			defaultMask.height = rl_height;
			defaultImg.setLayoutParams(defaultMask);
			
			// Sends the station name to the caller's handler, as the chart branch of setAdapter
			// does.
			if(handler != null){
				android.os.Message msg = new android.os.Message();
				msg.what = 1;
				msg.obj = fmInfo.getName();
				
				handler.sendMessage(msg);
			}

		}
		// Runs even when fmInfo is null, so the header is attached with whatever the layout holds
		// by default.
		AddTop(topView);
	}
	
	/**
	 * Despite the parameter name, the value is the folder-id string that setMySuperSet sends.
	 */
	public void setMySuperListFolderIds(String folderType) {
		this.mySuperListFolderIds = folderType;
	}
	
	public class AllPlayClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
		}
	}
	
	/**
	 * Changes the source only on the next getData call. Until then, the data already loaded stays
	 * in place.
	 */
	public void setSetSuperSet(boolean isSetSuperSet) {
		this.isSetSuperSet = isSetSuperSet;
	}
}
