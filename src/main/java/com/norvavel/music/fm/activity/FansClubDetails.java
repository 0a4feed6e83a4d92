/*
 * Shows one fan club's detail screen: a banner with name, level and leader, a horizontal menu of
 * six icons, and four sections (activity, new members, notice, route) filled from a background
 * fetch. onCreate reads the intent extras, sizes the banner and builds the menu. initData then
 * either uses the club cached in LoginBusiness or loads it by id in ChangeFansCampAsynTask, which
 * fills the header, caches the club, fetches the dynamics on a thread that posts to mHandler,
 * checks membership and starts the badge tasks. fansCampInfo is the shared state read by the click
 * listeners and tasks, and the join and quit tasks update it together with the LoginBusiness cache
 * through setJoinState.
 */
package com.norvavel.music.fm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.BoxDialogForJoinFans;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.FansClubDynamicInfo;
import com.norvavel.music.fm.po.FansClubDynamicUserInfo;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.po.FansDynamicInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.TFansNum;
import com.norvavel.music.fm.po.TopicInfo;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.CustomListView;
import com.norvavel.music.fm.widget.CustomScrollView;
import com.norvavel.music.fm.widget.FansClubDetailMenuView;
import com.norvavel.music.fm.widget.FansClubLevelView;
import com.norvavel.music.fm.widget.HorizontalListView;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity built on Base; isGestureBack, rlPlayer, SetState, startLoading and endLoading are not
 * declared here and come from Base.
 */
@SuppressWarnings("unchecked")
public class FansClubDetails extends Base {
	/**
	 * Root views of the six menu items; setJoinState shows or hides quitView to match the
	 * membership state.
	 */
	private View shareView, starPhotoView, activityView, noticeView, routeView,
			quitView;
	/**
	 * Clickable images inside the menu items; ClickListener compares a clicked view's tag against
	 * these images' tags to decide which action to run.
	 */
	private ImageView ivShare, ivStarPhoto, ivActivity, ivNews, ivRoute,
			ivQuit;
	/**
	 * Badge counters on the activity, notice and route menu items; they stay hidden until
	 * setUpdateFansNumAsyTask finds a positive count.
	 */
	private TextView tvActivityNum, tvNoticeNum, tvRouteNum;
	private TextView tvTitle, tvFansName, tvLeaderName;// 头部标题和团名
	private LinearLayout llFansGroupLevel, llMenu,llContent;
	private HorizontalScrollView scrollMenu;
	private ImageView fansIcon,ivBannerBg;
	private Page<FansClubDynamicInfo> dynamicPage;
	private List<FansClubDynamicInfo> dynamicDataList = null;
	private Button btnAdd;
	/**
	 * Stays -1 when the intent has no "fansId" extra, which makes initData show the cached club
	 * instead of loading one.
	 */
	private long fansGroupId;
	private CustomScrollView csv;
	private RelativeLayout rlNotice,rlRoute,rlNewMember,rlActivity;
	private RelativeLayout rlShadow;
	/**
	 * options is used for member avatars, optionsBanner for the header banner and optionsBg for
	 * the activity photo; each shows its own placeholder while loading, for an empty URI and on
	 * failure, caches in memory and on disk, and decodes as RGB_565.
	 */
	private DisplayImageOptions options,optionsBanner,optionsBg;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private static String strUserBgIcon = "20101019.jpg";
	private int index = 0;
	private int pageNo = 1, pageSize = 10;
	/**
	 * mImageW and mImageH are reused: onCreate sets them for the banner and getActivityView
	 * overwrites them for the activity photo.
	 */
	private int mImageW = 0, mImageH = 0,mLastY;
	/**
	 * isFromScan skips the loading indicator in AddFansAsynTask and makes IsJoinedAsyncTask apply
	 * the joined state before the server result; isFromBill is read from the intent.
	 */
	private boolean isFromScan = false,isFromBill = false;
	private UserInfo userInfo;
	/**
	 * The club being shown; null until initData or ChangeFansCampAsynTask sets it, so most readers
	 * check for null first.
	 */
	private FansClubInfo fansCampInfo;
	
	/**
	 * Holds five entries, one per type 1 to 5; getFansNumTimeAsynTask rebuilds it on a background
	 * thread and setUpdateFansNumAsyTask then fills in and reads the counts.
	 */
	private List<TFansNum> fansNumList;
	/**
	 * Written by the thread in getFansDynamic and read on the main thread after
	 * MSG_GET_DYNAMICINFO_SUCCESS; the message is only sent when this is non-null, so the section
	 * builders do not null-check it.
	 */
	private FansDynamicInfo dynamicInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while Base's onCreate runs.
		isGestureBack = false;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fans_club_details);
		InitialTopView(false);
		// The -1 default is the value initData checks to choose the cached-club path.
		fansGroupId = getIntent().getLongExtra("fansId", -1);
		isFromScan = getIntent().getBooleanExtra("scanJoinFans", false);
		isFromBill = getIntent().getBooleanExtra("isFromBill", false);//从账单跳转过来为true，其它地方过来为false
		btnAdd = (Button) findViewById(R.id.btn_add_fans);
		// The join button stays hidden until setJoinState decides its visibility from the
		// membership and default-club flags.
		btnAdd.setVisibility(View.GONE);
		llFansGroupLevel = (LinearLayout) findViewById(R.id.ll_group_level);
		fansIcon = (ImageView) findViewById(R.id.iv_group_icon);
		tvFansName = (TextView) findViewById(R.id.tv_group_name);
		tvFansName.setShadowLayer(2, 0, 2, getResources().getColor(R.color.black));
		tvLeaderName = (TextView) findViewById(R.id.tv_group_leader_name);
		ivBannerBg = (ImageView) findViewById(R.id.iv_group_bg);
		options = new DisplayImageOptions.Builder().cacheInMemory().
				showStubImage(R.drawable.btn_more_default_person_img)
				.showImageForEmptyUri(R.drawable.btn_more_default_person_img).
				showImageOnFail(R.drawable.btn_more_default_person_img)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsBanner = new DisplayImageOptions.Builder().cacheInMemory().
				showStubImage(R.drawable.fans_banner_default)
				.showImageForEmptyUri(R.drawable.fans_banner_default).
				showImageOnFail(R.drawable.fans_banner_default)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		optionsBg = new DisplayImageOptions.Builder().cacheInMemory().
				showStubImage(R.drawable.default_picture)
				.showImageForEmptyUri(R.drawable.default_picture).
				showImageOnFail(R.drawable.default_picture)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The banner keeps a 480:290 shape at full screen width; if getPixels returns 580 and 960
		// on a 1080 wide screen, the height is 1080*580/960 = 652, and multiplying before dividing
		// keeps integer truncation to the last step.
		mImageW = MainApplication.getScreenWidth();
        mImageH = mImageW * AsyncImageLoader.getPixels(this, 290) / AsyncImageLoader.getPixels(this, 480);
		LayoutParams lp = ivBannerBg.getLayoutParams();
		lp.width = mImageW;
		lp.height = mImageH;
		ivBannerBg.setLayoutParams(lp);
		
		scrollMenu = (HorizontalScrollView) findViewById(R.id.hsv_menu);
		// The menu padding is the width left after 4.5 icon widths, divided by 10; with a 1080
		// screen and a 90 icon width, (1080-405)/10 = 67 pixels on each side.
		int iWidth = AsyncImageLoader.getPixels(this,45);
		int scrollMargin = (int) (MainApplication.getScreenWidth()-iWidth*4.5)/10;
		llMenu = (LinearLayout) findViewById(R.id.ll_menu);		   
		llMenu.setPadding(scrollMargin, 0, scrollMargin, 0);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		RelativeLayout.LayoutParams tvLayoutParams = (RelativeLayout.LayoutParams)tvTitle.getLayoutParams();
		tvTitle.setLayoutParams(tvLayoutParams);
		// Long club names scroll as a marquee instead of being cut off.
		tvTitle.setEllipsize(TruncateAt.MARQUEE);
		
		rlNotice = (RelativeLayout) findViewById(R.id.rl_notice);
		rlRoute = (RelativeLayout) findViewById(R.id.rl_route);
		rlNewMember = (RelativeLayout) findViewById(R.id.rl_newmember);
		rlActivity = (RelativeLayout) findViewById(R.id.rl_activity);
		// initMenu needs llMenu, found above; initData only starts background work, whose results
		// reach the views on the main thread after onCreate returns.
		initMenu();
		initData();
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		csv = (CustomScrollView) findViewById(R.id.csv);
	}
	
	/**
	 * Fetches the club's dynamic sections on a plain thread and signals mHandler only on a
	 * non-null result, so a failed fetch leaves every section container as laid out. Long.toString
	 * never yields an empty string, so only the null check on fansCampInfo can stop the fetch.
	 */
	private void getFansDynamic() {
		new Thread(new Runnable() {
			public void run() {
				if (fansCampInfo != null
						&& !Utils.isEmpty(Long.toString(fansCampInfo.getId()))) {
					dynamicInfo = new Interactive(FansClubDetails.this).getFansClubDynamic(fansCampInfo.getId());
					if(dynamicInfo != null){
						Message msg = new Message();
						msg.what = MSG_GET_DYNAMICINFO_SUCCESS;
						mHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	
	private final String FOLD_NAME = "UsrIcon";
	private final int MSG_GET_DYNAMICINFO_SUCCESS = 0x00;
	/**
	 * Created on the main thread as a field of the activity, so handleMessage runs there and may
	 * touch views; each builder appends a freshly inflated layout to its container.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_GET_DYNAMICINFO_SUCCESS:
				getActivityView();
				getNewMemberView();
				getNoticeView();
				getRoutView();
				break;
			}
		}
	};
	
	/**
	 * Adds the new-member grid only when both the member info and its user list are non-null;
	 * otherwise the container is left unchanged. Each cell is (screen width - getPixels(80)) / 5
	 * wide, e.g. (1080 - 160) / 5 = 184.
	 */
	private void getNewMemberView(){
		if(dynamicInfo.getNewMemberInfo() != null 
				&& dynamicInfo.getNewMemberInfo().getUsers() != null){
			View view = LayoutInflater.from(this).inflate(R.layout.fans_club_details_newmember, null);
			GridView gridView = (GridView) view.findViewById(R.id.gridview);
			NewMemberAdapter adapter = new NewMemberAdapter(dynamicInfo.getNewMemberInfo().getUsers(), this);
			adapter.setImageWidth((MainApplication.getScreenWidth() - AsyncImageLoader.getPixels(this, 80))/5);
			gridView.setAdapter(adapter);
			rlNewMember.addView(view);
		}
	}
	
	/**
	 * Hides the activity container when there is no activity info; otherwise shows the photo, the
	 * participant strip and the click handlers. Any exception while building is printed and the
	 * inflated view is not added.
	 */
	private void getActivityView(){
		View view = LayoutInflater.from(this).inflate(R.layout.fans_club_details_activity, null);
		if(dynamicInfo.getActivityInfo() != null){
			try {
				ImageView ivActivityPhoto = (ImageView) view.findViewById(R.id.iv_activity);
				TextView tvDetail = (TextView) view.findViewById(R.id.tv_detail);
				// The photo spans the screen less getPixels(20) at a 480:248 shape; with 1080, 40,
				// 496 and 960 the size is 1040 by 1040*496/960 = 537.
				mImageW = MainApplication.getScreenWidth()- AsyncImageLoader.getPixels(this,20);
				mImageH = mImageW * AsyncImageLoader.getPixels(this, 248) / AsyncImageLoader.getPixels(this, 480);
				LayoutParams lpNewMemImage = ivActivityPhoto.getLayoutParams();
				lpNewMemImage.height = mImageH;
				lpNewMemImage.width = mImageW;
				ivActivityPhoto.setLayoutParams(lpNewMemImage);
				imageLoader.displayImage(dynamicInfo.getActivityInfo().getImageMiddleUrl(), ivActivityPhoto, optionsBg);
				HorizontalListView newMemberView = (HorizontalListView) view.findViewById(R.id.lv_members);
				TextView tvEnterText = (TextView) view.findViewById(R.id.tv_enter);
				NewMemberAdapter adapter = new NewMemberAdapter(dynamicInfo.getActivityInfo().getUsers(), this);
				adapter.setImageWidth(AsyncImageLoader.getPixels(this,40));
				adapter.setImageLeftMargin(AsyncImageLoader.getPixels(this,3));
				// With no participants, both the participant strip and its label are hidden and
				// the adapter is never attached.
				if(dynamicInfo.getActivityInfo().getUsers().size() == 0){
					tvEnterText.setVisibility(View.GONE);
					newMemberView.setVisibility(View.GONE);
				}else{
					tvEnterText.setVisibility(View.VISIBLE);
					newMemberView.setVisibility(View.VISIBLE);
					newMemberView.setAdapter(adapter);
				}
				
				rlActivity.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The container itself goes to ClickListener, while the detail text and the photo
				// open the activity's web page directly.
				rlActivity.setOnClickListener(ClickListener);
				tvDetail.setOnClickListener(DetailListner);
				ivActivityPhoto.setOnClickListener(ImageClickListener);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			rlActivity.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Hides the notice container when there is no notice; an empty title or content keeps the
	 * layout's own text, and a non-empty title gets the notice prefix.
	 */
	private void getNoticeView(){
		View view = LayoutInflater.from(this).inflate(R.layout.fans_club_details_notice, null);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView content = (TextView) view.findViewById(R.id.tv_description);
		if(dynamicInfo.getNoticeInfo() != null){
			if(!Utils.isEmpty(dynamicInfo.getNoticeInfo().getTitle()))
				title.setText("【公告】"+dynamicInfo.getNoticeInfo().getTitle());
			if(!Utils.isEmpty(dynamicInfo.getNoticeInfo().getContent()))
				content.setText(dynamicInfo.getNoticeInfo().getContent());
			rlNotice.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlNotice.setOnClickListener(ClickListener);
			// Tagging the container with itself gives it a non-null tag of its own; ClickListener
			// compares tags by identity and checks the activity branch first, where the untagged
			// rlActivity matches any view whose tag is null.
			rlNotice.setTag(rlNotice);
		}else{
			rlNotice.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides the route container when there is no route. The time line is only set when both start
	 * and end are non-empty.
	 */
	private void getRoutView(){
		View view = LayoutInflater.from(this).inflate(R.layout.fans_club_details_route, null);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		TextView time = (TextView) view.findViewById(R.id.tv_time);
		TextView content = (TextView) view.findViewById(R.id.tv_description);
		if(dynamicInfo.getRouteInfo() != null){
			title.setText(Utils.getNotNull(dynamicInfo.getRouteInfo().getTitle()));
			if(!Utils.isEmpty(dynamicInfo.getRouteInfo().getStartTime()) && !Utils.isEmpty(dynamicInfo.getRouteInfo().getEndTime())){
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Each 'T' becomes a space, and parse reads only the leading date, ignoring
					// the time text after it; the result reads as yyyy.MM.dd~MM.dd. A parse
					// failure is printed and the time view keeps its layout text.
					time.setText("时间："+sdf.format(sdf.parse(dynamicInfo.getRouteInfo().getStartTime().replaceAll("T", " "))).replaceAll("-", ".")
							+"~"+new SimpleDateFormat("MM.dd").format(sdf.parse(dynamicInfo.getRouteInfo().getEndTime().replaceAll("T", " "))));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(!Utils.isEmpty(dynamicInfo.getRouteInfo().getContent())){
				content.setText(dynamicInfo.getRouteInfo().getContent());
			}
			rlRoute.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Self-tagging lets ClickListener match the route container by identity, as with
			// rlNotice.
			rlRoute.setTag(rlRoute);
			rlRoute.setOnClickListener(ClickListener);
		}else{
			rlRoute.setVisibility(View.GONE);
		}
	}
	
	/**
     * 新成员
     */
	 private class NewMemberAdapter extends BaseAdapter {

			List<FansClubDynamicUserInfo> dataList = null;
			private LayoutInflater mInflater;
			/**
			 * Side of the square avatar in pixels; it stays 0 unless setImageWidth is called
			 * before the rows are laid out.
			 */
			private int imageWidth;
			/**
			 * getView uses this value as the avatar's top margin.
			 */
			private int imageLeftMargin = 0;
			
			public NewMemberAdapter(List<FansClubDynamicUserInfo> dataList,
					Context context) {
				this.dataList = dataList;
				mInflater = LayoutInflater.from(FansClubDetails.this);
			}

			@Override
			public int getCount() {
				return dataList != null ? dataList.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			private final class NewMemberHolder {
				ImageView ivUserIcon;// 用户头像
				TextView tvUserName;// 用户名

			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				NewMemberHolder holder = null;
				// A recycled view is reused only when its tag is this adapter's holder type;
				// otherwise a new row is inflated and tagged.
				if (convertView != null && convertView.getTag() != null
						&& convertView.getTag() instanceof NewMemberHolder) {
					holder = (NewMemberHolder) convertView.getTag();
				} else {
					holder = new NewMemberHolder();
					convertView = mInflater.inflate(
							R.layout.fans_club_details_newmember_item, null);
					holder.ivUserIcon = (ImageView) convertView
							.findViewById(R.id.iv_user_icon);
					holder.tvUserName = (TextView) convertView
							.findViewById(R.id.tv_user_name);
					convertView.setTag(holder);
				}
				// New square layout params are applied on every bind, so recycled rows also take
				// the current size and margin.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						imageWidth, imageWidth);
				lp.setMargins(0, imageLeftMargin, 0, 0);
				holder.ivUserIcon.setLayoutParams(lp);
				// The bounds check guards the lookup; the name is set only when it is non-empty,
				// while the avatar is always passed to the image loader.
				if(dataList != null 
						&& dataList.size()>0
						&& position>=0
						&& position<dataList.size()){
					FansClubDynamicUserInfo userInfo = dataList.get(position);
					if(userInfo != null){
						String usericon = userInfo.getUserLogo();
						imageLoader.displayImage(usericon, holder.ivUserIcon, options);
						if(!TextUtils.isEmpty(userInfo.getUserName())){
							holder.tvUserName.setText(userInfo.getUserName());
						}
					}
				}
				return convertView;
			}

			public void setImageLeftMargin(int imageLeftMargin) {
				this.imageLeftMargin = imageLeftMargin;
			}

			public void setImageWidth(int imageWidth) {
				this.imageWidth = imageWidth;
			}
		}
	 
	 /**
	  * Opens WebViewActivity with the activity's URL under "url"; dynamicInfo is read at click
	  * time and is already set before this listener is attached.
	  */
	 OnClickListener DetailListner = new OnClickListener() {
			public void onClick(View v) {
                String url = dynamicInfo.getActivityInfo().getUrl();
                Intent  intent = new Intent(FansClubDetails.this,WebViewActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
		};
		/**
		 * Same action as DetailListner, attached to the activity photo.
		 */
		OnClickListener ImageClickListener = new OnClickListener() {
			public void onClick(View v) {
                String url = dynamicInfo.getActivityInfo().getUrl();
                Intent  intent = new Intent(FansClubDetails.this,WebViewActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }
		};

	/**
	 * 初始化menu
	 */
	private void initMenu() {
		LayoutInflater.from(FansClubDetails.this);
		// Each menu item gets its drawable, the tag of its image, 0, and the tag of its badge text
		// ("" when the item has no badge); the views are then found by these tags.
		starPhotoView = new FansClubDetailMenuView(this,
				R.drawable.fans_club_detail_menu_starphoto, "starPhoto", 0, "")
				.getView();
		ivStarPhoto = (ImageView) starPhotoView.findViewWithTag("starPhoto");
		ivStarPhoto.setOnClickListener(ClickListener);

		activityView = new FansClubDetailMenuView(this,
				R.drawable.fans_club_detail_menu_activity, "activity", 0,
				"activityNum").getView();
		ivActivity = (ImageView) activityView.findViewWithTag("activity");
		ivActivity.setOnClickListener(ClickListener);
		tvActivityNum = (TextView) activityView.findViewWithTag("activityNum");
		tvActivityNum.setVisibility(View.GONE);

		noticeView = new FansClubDetailMenuView(this,
				R.drawable.fans_club_detail_menu_notice, "notice", 0,
				"noticeNum").getView();
		ivNews = (ImageView) noticeView.findViewWithTag("notice");
		ivNews.setOnClickListener(ClickListener);
		tvNoticeNum = (TextView) noticeView.findViewWithTag("noticeNum");
		tvNoticeNum.setVisibility(View.GONE);

		routeView = new FansClubDetailMenuView(this,
				R.drawable.fans_club_detail_menu_route, "route", 0, "routeNum")
				.getView();
		ivRoute = (ImageView) routeView.findViewWithTag("route");
		ivRoute.setOnClickListener(ClickListener);
		tvRouteNum = (TextView) routeView.findViewWithTag("routeNum");
		tvRouteNum.setVisibility(View.GONE);

		shareView = new FansClubDetailMenuView(this,
				R.drawable.fans_club_detail_menu_share, "share", 0, "")
				.getView();
		ivShare = (ImageView) shareView.findViewWithTag("share");
		ivShare.setOnClickListener(ClickListener);

		quitView = new FansClubDetailMenuView(this,
				R.drawable.fans_club_detail_menu_quit, "quit", 0, "").getView();
		ivQuit = (ImageView) quitView.findViewWithTag("quit");
		ivQuit.setOnClickListener(ClickListener);

		// The explicit indices fix the order: star photo, activity, notice, route, share, quit.
		llMenu.addView(starPhotoView, 0);
		llMenu.addView(activityView, 1);
		llMenu.addView(noticeView, 2);
		llMenu.addView(routeView, 3);
		llMenu.addView(shareView, 4);
		llMenu.addView(quitView, 5);
	}

	/**
	 * With no id, shows the cached club; if nothing is cached nothing is loaded here. In the
	 * cached path the header is filled by onStart, and the membership check and badges come from
	 * onResume.
	 */
	private void initData() {
		if (fansGroupId == -1) {
			fansCampInfo = LoginBusiness.getFansCampInfo();
			if (fansCampInfo != null) {
				getFansDynamic();// 刷新动态信息
			}
		} else {
			new ChangeFansCampAsynTask().execute();
		}
	}

	/**
	 * Loads the club by fansGroupId in the background; a null result leaves the screen as it is.
	 */
	public class ChangeFansCampAsynTask extends
			AsyncTask<String, Integer, FansClubInfo> {

		@Override
		protected FansClubInfo doInBackground(String... arg0) {
			FansClubInfo fansClubInfo = new Interactive(FansClubDetails.this)
					.getFansCampInfo(fansGroupId);
			return fansClubInfo;
		}

		@Override
		protected void onPostExecute(FansClubInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// fansCampInfo must be assigned before setView and getFansDynamic, since both read
				// it.
				fansCampInfo = result;
				setView();
				LoginBusiness.setFansCampInfo(fansCampInfo);
				getFansDynamic();
				// The join state is checked here once the club is loaded, but never for the
				// default club. The update badges are loaded here as well.
				if(!fansCampInfo.isDefault())
					new IsJoinedAsyncTask().execute();
				new getFansNumTimeAsynTask().execute();
			}
		}
	}

	/**
	 * Asks the server whether the user belongs to the club and stores the answer in fansCampInfo
	 * from the background thread; false is returned when there is no club.
	 */
	public class IsJoinedAsyncTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean isJoined = false;
			if (fansCampInfo != null) {
				isJoined = new Interactive(FansClubDetails.this)
						.isJoined(fansCampInfo.getId());
				fansCampInfo.setJoined(isJoined);
				return isJoined;
			}
			return isJoined;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// For a scan entry the joined state is applied first, then the server result is
			// applied.
			if(isFromScan){
				setJoinState(true);
			}
			setJoinState(result);
		}

	}

	/**
	 * Fills the header from fansCampInfo; a no-op while it is null. It runs on every onStart and
	 * after each load.
	 */
	private void setView() {
		if (fansCampInfo != null) {
			if (!TextUtils.isEmpty(fansCampInfo.getImageMiddleUrl())) {
				ImageLoader
						.getInstance()
						.displayImage(
								fansCampInfo.getImageMiddleUrl(),
								ivBannerBg ,optionsBanner);
			}
			if (!TextUtils.isEmpty(fansCampInfo.getName())) {
				tvTitle.setText(fansCampInfo.getName());
				tvFansName.setText(fansCampInfo.getName());
			}
			// Integer.toString is never empty, so existing level views are removed only when the
			// member count is positive, and a new FansClubLevelView is then appended on every
			// call.
			if (!TextUtils.isEmpty(Integer.toString(fansCampInfo.getMember()))) {
				if (fansCampInfo.getMember() > 0) {
					llFansGroupLevel.removeAllViews();
				}
			}
			if (!TextUtils.isEmpty(Integer.toString(fansCampInfo.getLevel()))) {
				llFansGroupLevel.addView(new FansClubLevelView(
						FansClubDetails.this, fansCampInfo.getLevel())
						.getView());
			}
			if (!TextUtils.isEmpty(fansCampInfo.getUserName())) {
				tvLeaderName.setText("团长:" + fansCampInfo.getUserName());
			}
			// The club icon is loaded only when Utils.isUrl accepts the icon address.
			if (Utils.isUrl(fansCampInfo.getIconUrl())) {
				imageLoader.displayImage(
						fansCampInfo.getIconUrl(), fansIcon);
			}
		}
	}

	/**
	 * Returns true when already joined; otherwise shows the join dialog and returns false, and the
	 * dialog's callback starts AddFansAsynTask whatever boolean it receives. fansCampInfo must be
	 * non-null.
	 */
	public boolean isJoioned(View view) {
		if (!fansCampInfo.isJoined()) {
			BoxDialogForJoinFans joinDialog = new BoxDialogForJoinFans(view,
					getString(R.string.join_fans_popwindow));
			joinDialog.setJoinNowCallBack(new BoxDialogForJoinFans.JoinFansCallBack() {
				@Override
				public void joinNow(boolean join) {
					new AddFansAsynTask().execute();
				}
			});
			joinDialog.show();
			return false;
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		SetState(0);
		rlPlayer.setVisibility(View.INVISIBLE);
		setView();
	}

	/**
	 * Attached by setJoinState only in the not-joined branch.
	 */
	OnClickListener addClickListener = new OnClickListener() {
		public void onClick(View v) {
			new AddFansAsynTask().execute();
		}
	};

	/**
	 * Drives the join button and the quit menu item from the membership state and leaves
	 * fansCampInfo's joined flag equal to result. The default club never shows either control, and
	 * for other clubs quit is visible only when joined.
	 */
	private void setJoinState(boolean result) {
		if (result) {
			fansCampInfo.setJoined(false);
			Drawable d = getResources().getDrawable(R.drawable.complete_icon);
			// setCompoundDrawables draws a drawable with the bounds it already has, so each icon
			// is sized to getPixels(20) square first.
			d.setBounds(0, 0, 
					AsyncImageLoader.getPixels(this,20), 
					AsyncImageLoader.getPixels(this,20));
			btnAdd.setCompoundDrawables(d, null, null, null);
			btnAdd.setText("已加入");
			btnAdd.setClickable(false);
			if(fansCampInfo.isDefault()){
				btnAdd.setVisibility(View.GONE);
				quitView.setVisibility(View.GONE);
			}else{
				btnAdd.setVisibility(View.VISIBLE);
				quitView.setVisibility(View.VISIBLE);
			}
			fansCampInfo.setJoined(true);
		} else {
			fansCampInfo.setJoined(false);
			Drawable d = getResources().getDrawable(
					R.drawable.fans_group_join_btn);
			d.setBounds(0, 0,
					AsyncImageLoader.getPixels(this,20),
					AsyncImageLoader.getPixels(this,20));
			btnAdd.setText("加入");
			btnAdd.setCompoundDrawables(d, null, null, null);
			// setOnClickListener also makes the button clickable again after the joined branch
			// disabled it.
			btnAdd.setOnClickListener(addClickListener);
			if(fansCampInfo.isDefault()){
				btnAdd.setVisibility(View.GONE);
				quitView.setVisibility(View.GONE);
			}else{
				btnAdd.setVisibility(View.VISIBLE);
				quitView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the join request for fansCampInfo and maps the returned status string to a toast and a
	 * state change.
	 */
	private class AddFansAsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = new Interactive(FansClubDetails.this)
					.addFansGroup(fansCampInfo.getId());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "200": shown as joined, cached in LoginBusiness, and a statistics event is recorded
			// when getTomId() is non-empty.
			if ("200".equals(result)) {
				setJoinState(true);
				fansCampInfo.setJoined(true);
				if (fansCampInfo != null) {
					MyToast.makeText(
							FansClubDetails.this,
							String.format(
									getString(R.string.join_fans_success),
									fansCampInfo.getName()), Toast.LENGTH_SHORT)
							.show();
				} else {
					MyToast.makeText(
							FansClubDetails.this,
							String.format(
									getString(R.string.join_fans_success), ""),
							Toast.LENGTH_SHORT).show();
				}
				LoginBusiness.setFansCampInfo(fansCampInfo);

				if (!Utils.isEmpty(LoginBusiness.getTomId()) &&
						!Utils.isEmpty(Long.toString(fansCampInfo.getId()))){
					Statistic.getInstance(FansClubDetails.this).event("liushengji",
							"joinFans",
							"fansId="+fansCampInfo.getId(),
							"加入粉丝团",
							LoginBusiness.getTomId());
				}
			} else if ("403".equals(result)) {
				MyToast.makeText(FansClubDetails.this,
						getString(R.string.not_join_again), Toast.LENGTH_SHORT)
						.show();
				setJoinState(true);
				fansCampInfo.setJoined(true);
				LoginBusiness.setFansCampInfo(fansCampInfo);
			} else if ("402".equals(result)) {
				MyToast.makeText(FansClubDetails.this,
						getString(R.string.join_no_fans), Toast.LENGTH_SHORT)
						.show();
			} else {
				if (fansCampInfo != null) {
					MyToast.makeText(
							FansClubDetails.this,
							String.format(
									getString(R.string.join_fans_fail),
									fansCampInfo.getName()), Toast.LENGTH_SHORT)
							.show();
				} else {
					MyToast.makeText(
							FansClubDetails.this,
							String.format(getString(R.string.join_fans_fail),
									""), Toast.LENGTH_SHORT).show();
				}
			}
			// The loading indicator is paired with onPreExecute; both use the same isFromScan
			// test, so it is either shown and hidden or never shown.
			if(!isFromScan)
				endLoading();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isFromScan)
				startLoading(FansClubDetails.this);
		}
	}

	/**
	 * Routes clicks by comparing tags with ==; the menu images carry the tags given in initMenu
	 * and the notice and route containers carry themselves. Branch order matters, because the
	 * activity branch is checked first. Nothing happens while fansCampInfo is null.
	 */
	OnClickListener ClickListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			if (fansCampInfo != null) {
				if(v.getTag() == ivActivity.getTag() || v.getTag() == rlActivity.getTag()){
					intent.putExtra("fansGroupId", fansCampInfo.getId());
					intent.putExtra("fansGroupName", fansCampInfo.getName());
					// Passes the club id and name to the main screen's jump with code 67 and
					// records a statistics event when getTomId() is non-empty.
					MainApplication.getMain().jump(67, intent);
					if (!Utils.isEmpty(LoginBusiness.getTomId()) &&
				    		!Utils.isEmpty(Long.toString(fansCampInfo.getId()))){
				    	Statistic.getInstance(FansClubDetails.this).event("liushengji",
				    			"fansClubDetailsActivityList",
				    			"fansId="+fansCampInfo.getId(),
				    			"粉丝团详细页点击活动",
				    			LoginBusiness.getTomId());
				    }
				}else if (v.getTag() == ivQuit.getTag()) {
					// Quitting runs only after the user confirms in this dialog; cancel does
					// nothing.
					new AlertDialog.Builder(FansClubDetails.this)
							.setTitle("退出粉丝团")
							.setMessage(
									"你确定要退出" + fansCampInfo.getName() + "?")
							.setPositiveButton("退出", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									new RemoveFansAsynTask().execute();
								}
							}).setNegativeButton("取消", null).show();
				} else if (v.getTag() == ivNews.getTag() || v.getTag() == rlNotice.getTag()) {
					intent.putExtra("fansGroupId", fansCampInfo.getId());
					if (fansCampInfo != null) {
						intent.putExtra("fansGroupName", fansCampInfo.getName());
					}
					MainApplication.getMain().jump(69, intent);
					if (!Utils.isEmpty(LoginBusiness.getTomId()) &&
				    		!Utils.isEmpty(Long.toString(fansCampInfo.getId()))){
				    	Statistic.getInstance(FansClubDetails.this).event("liushengji",
				    			"fansClubDetailsNoticeList",
				    			"fansId="+fansCampInfo.getId(),
				    			"粉丝团详细页点击公告",
				    			LoginBusiness.getTomId());
				    }
				} else if (v.getTag() == ivStarPhoto.getTag()) {
					if (!TextUtils.isEmpty(fansCampInfo.getArtistId())) {
						goToPhoto();
					} else {
						MyToast.makeText(FansClubDetails.this,
								getString(R.string.have_not_artist_info),
								Toast.LENGTH_SHORT).show();
					}
				} else if (v.getTag() == ivRoute.getTag() || v.getTag() == rlRoute.getTag()) {
					// Route and share read the club cached in LoginBusiness rather than
					// fansCampInfo.
					intent.putExtra("fansId", LoginBusiness.getFansCampInfo()
							.getId());
					MainApplication.getMain().jump(68, intent);
				} else if (v.getTag() == ivShare.getTag()) {
					intent = new Intent(FansClubDetails.this, Share1.class);
					intent.putExtra("artistNameShare",
							LoginBusiness.getFansCampInfo().getArtistName());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Does nothing, with no message, when NetWorkTool reports no network. Otherwise it passes a
	 * serialized ArtistInfo under "ArtistInfo" to jump code 55.
	 */
	private void goToPhoto() {
		if (NetWorkTool.NetWorkStatus(this)) {
			ArtistInfo artistInfo = new ArtistInfo();
			artistInfo.setArtistID(fansCampInfo.getArtistId());
			artistInfo.setArtistName(fansCampInfo.getArtistName());
			artistInfo.setArtistID(fansCampInfo.getArtistId());
			Intent artistIntent = new Intent();
			Bundle data = new Bundle();
			data.putSerializable("ArtistInfo", artistInfo);
			artistIntent.putExtras(data);
			if (!Utils.isEmpty(LoginBusiness.getTomId()) &&
					!Utils.isEmpty(fansCampInfo.getArtistId()) &&
					!Utils.isEmpty(fansCampInfo.getArtistName()) &&
					!Utils.isEmpty(Long.toString(fansCampInfo.getId()))){
				// A failure while recording the statistics event is printed and does not stop the
				// navigation below.
				try {
					Statistic.getInstance(FansClubDetails.this).event("liushengji",
							"fansClubDetailsStarPhoto",
							"ArtisId="+fansCampInfo.getArtistId()
							+"&name="+fansCampInfo.getArtistName(),
							"粉丝团详细页点击写真&fansId="+fansCampInfo.getId(),
							LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			MainApplication.getMain().jump(55, artistIntent);
		}
	}

	/**
	 * Sends the quit request without a loading indicator; only "200" counts as success.
	 */
	private class RemoveFansAsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String result = new Interactive(FansClubDetails.this)
					.removeFans(fansCampInfo.getId());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On success the flag is cleared and cached before setJoinState(false) hides the quit
			// item and shows the join button.
			if ("200".equals(result)) {
				MyToast.makeText(
						FansClubDetails.this,
						String.format(getString(R.string.exit_fans_success),
								fansCampInfo.getName()), Toast.LENGTH_SHORT)
						.show();
				fansCampInfo.setJoined(false);
				LoginBusiness.setFansCampInfo(fansCampInfo);
				setJoinState(false);
				if (!Utils.isEmpty(LoginBusiness.getTomId()) &&
				    		!Utils.isEmpty(Long.toString(fansCampInfo.getId()))){
				    	Statistic.getInstance(FansClubDetails.this).event("liushengji",
				    			"exitFans",
								"fansId="+fansCampInfo.getId(),
				    			"退出粉丝团",
				    			LoginBusiness.getTomId());
				}
			} else {
				// Any other result, including null, shows a failure toast with the club name and
				// leaves the state unchanged.
				MyToast.makeText(FansClubDetails.this,
						"退出" + fansCampInfo.getName() + "失败！",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dynamicDataList != null){
			dynamicDataList.clear();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fansCampInfo != null) {
			new IsJoinedAsyncTask().execute();
		}
		new getFansNumTimeAsynTask().execute();
	}

	/**
	 * Binds TopicInfo rows, rendering each topic as HTML with flag images appended, and keeps the
	 * parent list on the first bind.
	 */
	private class DynamicTopicAdapter extends BaseAdapter {
		private List<TopicInfo> mList;
		private LayoutInflater mInflater;
		private CustomListView listView;

		public DynamicTopicAdapter(List<TopicInfo> list) {
			mList = list;
			mInflater = LayoutInflater.from(FansClubDetails.this);
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (listView == null) {
				listView = (CustomListView) parent;
			}
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.dynamic_topic_item_adapter, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_add_topic);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The add-topic icon is hidden on every bind and shown again only for the entry with
			// id -999, whose icon opens PublishedActivity.
			holder.ivIcon.setVisibility(View.GONE);
			if (mList != null && position >= 0 && position < mList.size()) {
				TopicInfo topicInfo = mList.get(position);
				if (topicInfo != null) {
					String channelTopic = topicInfo.getRoomTopic();
					if (!TextUtils.isEmpty(channelTopic)) {
						// img 标签的 src 为图片资源 id
						Html.ImageGetter imgGetter = new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								// Each src is parsed with Integer.parseInt, so it must be numeric,
								// and the drawable is drawn 35 by 35 pixels.
								Integer imageSource = Integer.parseInt(source);
								Drawable d = getResources().getDrawable(
										imageSource);
								d.setBounds(0, 0, 35, 35);
								return d;
							}
						};
						// The flags are tested separately, so one topic can receive up to three
						// appended images, in the order top, hot, new.
						if (topicInfo.getIsTop() == 1) {
							channelTopic += "<img src=\"2130837830\">";
						}
						if (topicInfo.getIsHot() == 1) {
							channelTopic += "<img src=\"2130837828\">";
						}
						if (topicInfo.getIsNew() == 1) {
							channelTopic += "<img src=\"2130837829\">";
						}
						holder.tvContent.setText(Html.fromHtml(channelTopic,
								imgGetter, null));
					}
				}
				if (topicInfo.getId() == -999) {
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.ivIcon
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.setClass(FansClubDetails.this,
											PublishedActivity.class);

									startActivity(intent);

								}
							});
				}
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivIcon;// 话题小图标
			TextView tvContent;// 评论内容
		}
	}
	
	/**
	 * Builds one entry per type 1 to 5 for the current club and fetches each entry's time, one
	 * request after another on the same background thread. It returns "error" when there is no
	 * club; otherwise it returns null and chains setUpdateFansNumAsyTask.
	 */
	private class getFansNumTimeAsynTask extends AsyncTask<TFansNum, Integer, String>{

		@Override
		protected String doInBackground(TFansNum... params) {
			if (fansCampInfo != null
					&& !Utils.isEmpty(Long
							.toString(fansCampInfo.getId()))) {
				
				if(fansNumList == null){
					fansNumList = new ArrayList<TFansNum>();
				}else{
					fansNumList.clear();
				}
				// The list is empty here, so add(i, ...) appends; index i holds type i + 1.
				for(int i = 0; i < 5; i ++){
					TFansNum fansNum = new TFansNum();
					fansNum.setFansNumfansId(fansCampInfo.getId());
					fansNum.setFansNumType(i + 1);
					fansNumList.add(i, fansNum);
				}
				for(int i = 0; i < fansNumList.size(); i ++){
					fansNumList.get(i).setFansNumTime(new Interactive(FansClubDetails.this).getFansNumTime(fansNumList.get(i)));
				}
			}
			else{
				return "error";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!"error".equals(result)){
				new setUpdateFansNumAsyTask().execute();
			}
		}		
	}
	
	/**
	 * For entries with a non-empty time, asks for the number of new activities (type 2), notices
	 * (type 4) or routes (type 5) since that time; types 1 and 3 are fetched but have no badge.
	 */
	private class setUpdateFansNumAsyTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			for(int i = 0; i < fansNumList.size(); i ++){
				TFansNum fansNum = fansNumList.get(i);
				if(Utils.isEmpty(fansNum.getFansNumTime())){
					continue;
				}else{
					switch (fansNum.getFansNumType()) {
					case 2:
						fansNumList.get(i).setUpdateNum(new Interactive(FansClubDetails.this).getLatestActivityCount(fansNum.getFansNumfansId(), fansNum.getFansNumTime()));
						break;
					case 4:
						fansNumList.get(i).setUpdateNum(new Interactive(FansClubDetails.this).getLatestNoticeCount(fansNum.getFansNumfansId(), fansNum.getFansNumTime()));
						break;
					case 5:
						fansNumList.get(i).setUpdateNum(new Interactive(FansClubDetails.this).getLatestRouteCount(fansNum.getFansNumfansId(), fansNum.getFansNumTime()));
						break;
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			for(int i = 0; i < fansNumList.size(); i ++){
				// Integer.toString is never empty, so only the >= 0 test filters. A count of 0
				// hides the badge, a positive count shows it, e.g. 3 new notices sets tvNoticeNum
				// to "3", and a negative count leaves the badge unchanged.
				if(!Utils.isEmpty(Integer.toString(fansNumList.get(i).getUpdateNum())) && (fansNumList.get(i).getUpdateNum() >= 0 )){
					switch (fansNumList.get(i).getFansNumType()) {
					case 2:
						if(fansNumList.get(i).getUpdateNum() == 0){
							tvActivityNum.setVisibility(View.GONE);
						}else{
							tvActivityNum.setText(""+fansNumList.get(i).getUpdateNum());
							tvActivityNum.setVisibility(View.VISIBLE);
						}
						break;
					case 4:
						if(fansNumList.get(i).getUpdateNum() == 0){
							tvNoticeNum.setVisibility(View.GONE);
						}else{
							tvNoticeNum.setText(""+fansNumList.get(i).getUpdateNum());
							tvNoticeNum.setVisibility(View.VISIBLE);
						}
						break;
					case 5:
						if(fansNumList.get(i).getUpdateNum() == 0){
							tvRouteNum.setVisibility(View.GONE);
						}else{
							tvRouteNum.setText(""+fansNumList.get(i).getUpdateNum());
							tvRouteNum.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}
		}
	}
}
