/*
 * Shows a share sheet with QQ, WeChat chat and WeChat timeline targets for one subject picked by
 * the constructor: a song, an artist photo page, an Fm collection or a ShareInfo activity. Each
 * constructor stores its subject, calls Init to build the QQ and WeChat clients, then sets type,
 * which onCreate and onClick branch on. A click records the target in shareType, calls the
 * matching sender, starts a reporting thread and dismisses at once. Most senders fetch data in an
 * AsyncTask that fills shared fields before the request is built on the UI thread.
 */
package com.norvavel.music.fm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.CacheManager;
import com.norvavel.music.fm.po.ArtistAlbumInfo;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.ShareInfo;
import com.norvavel.music.fm.po.ShareMusicPersonal;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.util.WeiXinUtil;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

/**
 * Also receives WeChat responses through onResp, because Init passes this object to handleIntent
 * with the host activity's intent.
 */
public class ShareDiaog extends AlertDialog implements IWXAPIEventHandler{

	private static final String TAG = "ShareDialog";
	private MusicPO musicPo;
	private Fm fm;
	private ShareMusicPersonal mShareMusicPersonal;
	/**
	 * Static, so every new dialog replaces the instance made by the previous one.
	 */
	public static Tencent mTencent;
	public static com.tencent.connect.auth.QQAuth mQQAuth;
	/**
	 * Built in Init from mQQAuth's token; doShareToQQ needs it set before any QQ share.
	 */
	private QQShare mQQShare = null;
	/**
	 * Image URL last used by a background task; ShareMusicToQQTask reads it in onPostExecute as
	 * the QQ image.
	 */
	private String imgeUrl = null;
	private String mediaUrl = null;
	private String imgUrl = null;
	private IWXAPI api;
	/**
	 * True for the timeline target; picks WXSceneTimeline over WXSceneSession and the "fc"
	 * channel. QQ clicks leave it unchanged.
	 */
	private boolean isSendFriend = false;
	/**
	 * Bound in onCreate; onClick compares clicked view ids against these three, so they must be
	 * set before any click.
	 */
	public LinearLayout llQq,llWx,llPyq;
	private Context context;
	/**
	 * Optional song source from the first constructor; shareMediaInfoQQ adds fmId and name to the
	 * report if it is an Fm, or the text itself if it is a String.
	 */
	private Object mObject;
	private TextView tvSongName;
	
	private String shareType;//分享的途径， qq，微信，朋友圈
	
	private int type = 0;//0，分享歌曲，1，分享写真，2，分享专辑，3，分享活动
	private int imageIndex = 0;//写真页的第几页
	private ArtistInfo artistInfo;
	private String photoUrl,photoSmallUrl;
	
	/**
	 * Activity subject for type 3; its URL, image, title and description feed both the QQ and
	 * WeChat activity shares.
	 */
	private ShareInfo shareInfo;
	
	/**
	 * Every click path runs in this order: remove cache, share, report, dismiss. Dismissal does
	 * not wait for the share tasks, whose callbacks run after the dialog is gone.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Removes the cached response stored under the share-list URL for page 1 with 15
			// items.
			Interactive mInteractive = new Interactive(context);
			String url = mInteractive.getShareMusicsUrl(1, 15);
			CacheManager.getCacheManager().deleteCache(url);
			// Timeline and chat call the same WeChat senders; only isSendFriend differs, and that
			// flag picks the scene inside the tasks.
			if(v.getId() == llPyq.getId()){
				shareType = "fc";
				isSendFriend = true;
				if(type == 0)
					shareMusicToWX();
				else if(type == 1)
					ShareImageToWX();
				else if(type == 2){
					shareFmToWX();
				}else if(type == 3)
					shareActivityToWX();
			}else if(v.getId() == llQq.getId()){
				shareType = "qq";
				if(type == 0)
					shareMediaInfoQQ();
				else if(type == 1)
					ShareImageToQQ();
				else if(type == 2)
					ShareFmToQQ();
				else if(type == 3)
					ShareActivityToQQ();
			}else if(v.getId() == llWx.getId()){
				shareType = "weixin";
				isSendFriend = false;
				if(type == 0)
					shareMusicToWX();
				else if(type == 1)
					ShareImageToWX();
				else if(type == 2){
					shareFmToWX();
				}else if(type == 3){
					shareActivityToWX();
				}
			}
			
			// Reports the share on a new thread, tagged "track", "folder", "activity" or "photo"
			// by type. The thread reads shareType when it runs, not when it is created.
			if(type == 0 && musicPo != null){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Interactive mInteractive = new Interactive(context);
						mInteractive.ShareMusic(shareType,musicPo ,"track");
					}
				}).start();
				
			}else if(type == 2 && fm != null){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Interactive mInteractive = new Interactive(context);
						mInteractive.ShareMusic(shareType,fm ,"folder");
					}
				}).start();
			}else if(type == 3 && shareInfo != null){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Interactive mInteractive = new Interactive(context);
						boolean re = mInteractive.ShareMusic(shareType,shareInfo ,"activity");
						LogUtil.VerboseWithCurrentDate("isShare:"+re);
					}
				}).start();
			}else if(type == 1 && artistInfo != null){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Interactive mInteractive = new Interactive(context);
						boolean re = mInteractive.ShareMusic(shareType,artistInfo ,"photo");
						LogUtil.VerboseWithCurrentDate("isShare:"+re);
					}
				}).start();
			}
			
			dismiss();
		}
	};
	
	/**
	 * Song share (type 0). Init runs before type is set, and it casts context to Activity, so
	 * context must be an Activity.
	 */
	public ShareDiaog(Context context, MusicPO musicPo,Object obj) {
		super(context);
		this.musicPo = musicPo;
		this.context = context;
		this.mObject = obj;
		Init();
		type = 0;
	}
	
	/**
	 * Photo share (type 1): position is the album page and picks which image URLs are shared.
	 */
	public ShareDiaog(Context context,int position, ArtistInfo info){
		super(context);
		this.context = context;
		artistInfo = info;
		imageIndex = position;
		// Must run after artistInfo is set, since SetImageUrl reads it.
		SetImageUrl(position);
		Init();
		type = 1;
	}
	
	/**
	 * An index out of range or a null album throws, which is caught here, and the photo URLs stay
	 * null. ShareImageToQQ and ShareImageToWX then show get_photourl_fail.
	 */
	private void SetImageUrl(int index){
		try{
			ArtistAlbumInfo a = artistInfo.getAlbum().get(index);
			if(a != null){
				photoUrl = a.getBigImg();
				photoSmallUrl = a.getSmallImg();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Collection share (type 2). A shareFmClick event is recorded on open, with failures caught so
	 * the dialog is still built.
	 */
	public ShareDiaog(Context context,Fm fm){
		super(context);
		this.context = context;
		this.fm = fm;
		try {
			Statistic stat = Statistic.getInstance(context);
			stat.event("liushengji", "shareFmClick", "fmId=" + fm.getId(), "选集分享按钮", LoginBusiness.getTomId());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Init();
		type = 2;
	}
	
	/**
	 * Activity share (type 3). Unlike the Fm constructor, it logs nothing on open.
	 */
	public ShareDiaog(Context context,ShareInfo shareInfo){
		super(context);
		this.context = context;
		this.shareInfo = shareInfo;
		Init();
		type = 3;
	}
	
	/**
	 * Shows the subject's title. The icon is hidden for all subjects but songs. A subject that is
	 * null for its type leaves the layout's default text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_share);
		llQq = (LinearLayout)findViewById(R.id.ll_qq);
		llWx = (LinearLayout)findViewById(R.id.ll_wx);
		llPyq = (LinearLayout)findViewById(R.id.ll_pyq);
		ImageView ivIcon = (ImageView)findViewById(R.id.iv_icon);
		tvSongName = (TextView)findViewById(R.id.tv_song_name);
		if(type == 0 && musicPo != null)
			tvSongName.setText(musicPo.getMusicName());
		else if(type == 1 && artistInfo != null){
			tvSongName.setText(artistInfo.getArtistName());
			ivIcon.setVisibility(View.GONE);
		}
		else if(type == 2 && fm != null){
			tvSongName.setText(fm.getName());
			ivIcon.setVisibility(View.GONE);
		}else if(type == 3 && shareInfo != null){
			tvSongName.setText(shareInfo.getTitle());
			ivIcon.setVisibility(View.GONE);
		}
			
		// All three targets share one listener, which tells them apart by view id.
		llQq.setOnClickListener(onClickListener);
		llWx.setOnClickListener(onClickListener);
		llPyq.setOnClickListener(onClickListener);
	}
	
	/**
	 * Builds the QQ and WeChat clients that the share methods and tasks use.
	 */
	private void Init(){
		// 初始化QQAPI
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context);
		mQQShare = new QQShare(context, mQQAuth.getQQToken());
		
		//注册微信
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		// Lets the WeChat API deliver any response carried by the activity's intent to onReq or
		// onResp.
		api.handleIntent(((Activity)context).getIntent(), this);
	}

	/**
	 * 分享音乐,QQ
	 * */
	public void shareMediaInfoQQ(){
		// A state of 0 means the song cannot be shared, and only a toast is shown. Otherwise
		// ShareMusicToQQTask gets id, image URL, name and author at indexes 0 to 3.
		if(musicPo != null && musicPo.getState() != 0){
			LogUtil.Verbose("share", "mp3Url:" + musicPo.getMp3Url());
			new ShareMusicToQQTask().execute(new String[] { musicPo.getMusicId(),
					Utils.GetMusicImageUrl(musicPo), musicPo.getMusicName() , musicPo.getAuthorName() });
		}else{
			MyToast.makeText(context, R.string.local_songs_cannot_share, Toast.LENGTH_SHORT).show();
		}
		// The report runs even after the toast branch; a failure in building it is caught and only
		// printed.
		try{
			String param = "musicId="+musicPo.getMusicId() +"&musicName=" + musicPo.getMusicName();
			if(mObject != null){
				if(mObject instanceof Fm){
					Fm fm = (Fm)mObject;
					param += "&fmId=" + fm.getId() + "&from=" + fm.getName();
				}else if(mObject instanceof String){
					param += "&from=" + mObject.toString();
				}
			}
			param += "&shareTo=QQ";
			Statistic stat = Statistic.getInstance(context);
			stat.event("liushengji", "shareMusic", param, "分享歌曲", LoginBusiness.getTomId());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 分享音乐,微信
	 */
	public void shareMusicToWX(){
		// Same checks and argument order as the QQ path. The timeline check and the report happen
		// in GetNetSongTask.onPostExecute, once the song data is loaded.
		if(musicPo != null && musicPo.getState() != 0){
			new GetNetSongTask().execute(new String[] { musicPo.getMusicId(),
					Utils.GetMusicImageUrl(musicPo), musicPo.getMusicName() , musicPo.getAuthorName() });
		}else{
			MyToast.makeText(context, R.string.local_songs_cannot_share, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**分享专辑,微信*/
	public void shareFmToWX(){
		// The event is recorded when the task starts, before the WeChat checks in GetFmInfoTask
		// can refuse the share.
		if(fm != null){
			new GetFmInfoTask().execute(fm.getIcoUrl());
			Statistic stat = Statistic.getInstance(context);
			stat.event("liushengji", "shareFm", "shareTo=" + shareType + "&fmId=" + fm.getId(), "分享选集", LoginBusiness.getTomId());
		}else{
			MyToast.makeText(context, R.string.local_songs_cannot_share, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**分享活动*/
	public void shareActivityToWX(){
		// A null shareInfo does nothing here, with no toast, unlike the QQ version.
		if(shareInfo != null){
			new GetActivityInfoTask().execute(shareInfo.getImgUrl());
			Statistic stat = Statistic.getInstance(context);
			stat.event("liushengji", "shareActivity", "shareTo=" + shareType + "&activityId=" + shareInfo.getActivityId(), "分享活动", LoginBusiness.getTomId());
		}
	}
	
	/**
	 * Builds a default QQ link share: the collection icon as image and a share URL tagged with the
	 * "qq" channel as target. No network fetch happens first.
	 */
	public void ShareFmToQQ(){
		if(fm != null){
			Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE,
					fm.getName() + "-流声机");
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, fm.getIcoUrl());
			params.putString(QQShare.SHARE_TO_QQ_SITE, context.getResources().getString(R.string.app_download_url));
			// getShareFmUrl adds folderId, channel, user fields when logged in, and version.
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getShareFmUrl(fm,"qq"));
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "流声机");
			
			doShareToQQ(params);
			Statistic stat = Statistic.getInstance(context);
			stat.event("liushengji", "shareFm", "shareTo=" + shareType + "&fmId=" + fm.getId(), "分享选集", LoginBusiness.getTomId());
		}else{
			MyToast.makeText(context, R.string.get_fmurl_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The target is the activity's own URL with no channel added, unlike the WeChat path, which
	 * adds schannel.
	 */
	public void ShareActivityToQQ(){
		if(shareInfo != null){
			Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE,
					shareInfo.getTitle() + "-流声机");
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareInfo.getImgUrl());
			params.putString(QQShare.SHARE_TO_QQ_SITE, context.getResources().getString(R.string.app_download_url));
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareInfo.getUrl());
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "流声机");
			doShareToQQ(params);
			Statistic stat = Statistic.getInstance(context);
			stat.event("liushengji", "shareActivity", "shareTo=" + shareType + "&activityId=" + shareInfo.getActivityId(), "分享活动", LoginBusiness.getTomId());
		}else{
			MyToast.makeText(context, R.string.get_activity_url_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Needs photoUrl, set by SetImageUrl. The large image goes to QQ, while WeChat gets a
	 * thumbnail downloaded by GetImageDataTask.
	 */
	public void ShareImageToQQ(){
		if(artistInfo != null && !TextUtils.isEmpty(photoUrl)){
			Bundle params = new Bundle();
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			params.putString(QQShare.SHARE_TO_QQ_TITLE,
					artistInfo.getArtistName() + "写真图" + "-流声机");
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, photoUrl);
			params.putString(QQShare.SHARE_TO_QQ_SITE, context.getResources().getString(R.string.app_download_url));
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getShareImageUrl(artistInfo,imageIndex, "qq"));
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "流声机");
			doShareToQQ(params);
			Statistic stat = Statistic.getInstance(context);
			stat.event("liushengji", "shareImage", "shareTo=" + shareType + "&artistId=" + artistInfo.getArtistID(), "分享写真", LoginBusiness.getTomId());
		}else{
			MyToast.makeText(context, R.string.get_photourl_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Checks are done here before the task starts. An old WeChat and a timeline target show
	 * local_wechat_not_support and nothing is sent.
	 */
	public void ShareImageToWX(){
		if(artistInfo != null && !TextUtils.isEmpty(photoUrl)){
			if(api.isWXAppInstalled()){
				int wxSdkVersion = api.getWXAppSupportAPI();
				// The timeline needs a WeChat API level of at least TIMELINE_SUPPORTED_SDK_INT.
				// Chat shares skip this check.
				if(isSendFriend && wxSdkVersion < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT){
					MyToast.makeText(context, R.string.local_wechat_not_support, Toast.LENGTH_LONG).show();
				}else{
					new GetImageDataTask().execute("");
					Statistic stat = Statistic.getInstance(context);
					stat.event("liushengji", "shareImage", "shareTo=" + shareType + "&artistId=" + artistInfo.getArtistID(), "分享写真", LoginBusiness.getTomId());
				}
				
			}else{
				MyToast.makeText(context, R.string.wechat_install, Toast.LENGTH_SHORT).show();
			}
		}else{
			MyToast.makeText(context, R.string.get_photourl_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Downloads the photo thumbnail off the UI thread, then sends a webpage message to WeChat that
	 * links to the photo page.
	 */
	private class GetImageDataTask extends AsyncTask<String, String, String>{
		byte[] imageByte = null;
		@Override
		protected String doInBackground(String... params) {
			try{
				// Uses the small image when there is one, else the full-size photo.
				if(!TextUtils.isEmpty(photoSmallUrl))
					imageByte = WeiXinUtil.getHtmlByteArray(photoSmallUrl);
				else
					imageByte = WeiXinUtil.getHtmlByteArray(photoUrl);
				// Empty, missing or 32768-byte-or-larger data is decoded and passed through
				// Utils.imageZoom with 30, then re-encoded. A failure there keeps the bytes as
				// they were, which may be null.
				if (imageByte == null || imageByte.length == 0
						|| imageByte.length >= 32768) {
					try {
						Bitmap bmp = Utils.Bytes2Bimap(imageByte);
						Bitmap thumbBmp = Utils.imageZoom(bmp, 30);
						imageByte = WeiXinUtil.bmpToByteArray(thumbBmp, true);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Skips dialog changes while the host activity is finishing.
			if (!((Activity) context).isFinishing()) {
				stopNotice();
			}
			try{
				// shareType is set again from isSendFriend, so the URL channel matches the scene
				// chosen below.
				if(isSendFriend)
					shareType = "fc";
				else
					shareType = "weixin";
				
				String url = getShareImageUrl(artistInfo,imageIndex, shareType);
				WXWebpageObject localWXWebpageObject = new WXWebpageObject();
				localWXWebpageObject.webpageUrl = url;
				WXMediaMessage message = new WXMediaMessage(localWXWebpageObject);
				message.title = artistInfo.getArtistName() + "写真图-流声机";
				message.description = "听音乐，赏写真尽在流声机";
				message.thumbData = imageByte;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("Webpage");
				req.message = message;
				// Timeline when the target was the timeline, otherwise a chat session.
				req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((Activity) context).isFinishing()) {
				showNotice();
			}
		}
	}
	
	/**
	 * Calls shareToQQ on a new thread with the host activity. The listener only logs the response
	 * on completion; cancel and error are ignored.
	 */
	private void doShareToQQ(final Bundle params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mQQShare.shareToQQ((Activity) context, params,
						new IUiListener() {
							@Override
							public void onCancel() {
							}

							@Override
							public void onComplete(Object response) {
								LogUtil.Verbose("QQShare", response.toString());
							}

							@Override
							public void onError(UiError e) {
							}

						});
			}
		}).start();
	}
	
	@Override
	public void onReq(BaseReq arg0) {
		
	}

	/**
	 * Maps the WeChat result code to a message: success, cancel, auth denied, or unknown for any
	 * other code. It then shows that as a toast.
	 */
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		MyToast.makeText(context, result, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Loads what a WeChat song share needs: a thumbnail, the MP3 URL and optional personal text.
	 * The MP3 URL is returned, so an empty result means failure.
	 */
	class GetNetSongTask extends AsyncTask<String, Integer, String>{
		byte[] imageByte = null;
		@Override
		protected String doInBackground(String... params) {
			try{
				// Stored in the shared field, so it replaces whatever an earlier task left there.
				imgeUrl = params[1];
				if(!TextUtils.isEmpty(imgeUrl)){
					try{
						imageByte = WeiXinUtil.getHtmlByteArray(imgeUrl);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// A failed download or one of 32768 bytes or more is replaced by the bundled
				// share_default_icon. An empty array passes this check.
				if (imageByte == null || imageByte.length >= 32768) {
					Bitmap bmp = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.share_default_icon);
					imageByte = WeiXinUtil.bmpToByteArray(bmp, true);
				}
				// Uses the song's own MP3 URL when present. Otherwise it looks it up by id
				// (params[0]), and a failed lookup gives "" so onPostExecute shows the failure
				// dialog.
				if(Utils.isEmpty(musicPo.getMp3Url())){
					Interactive mInteractive = new Interactive(context);// 数据交互类
					MusicPO po = mInteractive.queryMediaPath(params[0]);
					if(po != null)
						mediaUrl = po.getMp3Url();
					else
						mediaUrl = "";
				}else{
					mediaUrl = musicPo.getMp3Url();
				}
				// The lookup key joins name and author with "$", for example "Song" and "Singer"
				// give "Song$Singer".
				String musicName = params[2] + "$" + params[3];
				Interactive in = new Interactive(context);
				mShareMusicPersonal = in.getShareMusicPersonal(musicName);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return mediaUrl;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LogUtil.Verbose("share", "share");
			if (!((Activity) context).isFinishing()) {
				stopNotice();
			}
			// The WeChat install and timeline checks happen here, after the network work, so an
			// old or missing WeChat is only reported after the loading notice closes.
			if(!TextUtils.isEmpty(result)){
				// 判断是否安装了微信
				if(api.isWXAppInstalled()){
					int wxSdkVersion = api.getWXAppSupportAPI();
					if(isSendFriend && wxSdkVersion < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT){
						MyToast.makeText(context, R.string.local_wechat_not_support, Toast.LENGTH_LONG).show();
					}else{
						if(musicPo != null && musicPo.getState() != 0){
							String channel = isSendFriend?"fc":"weixin";
							String shareUrl = getShareUrl(musicPo,channel);
							LogUtil.Verbose("share", "shareUrl:"+shareUrl);
							
							WXMusicObject music = new WXMusicObject();
							music.musicUrl = shareUrl;
							music.musicDataUrl = mediaUrl;
							WXMediaMessage msg = new WXMediaMessage();
							msg.mediaObject = music;
							msg.title = musicPo.getMusicName();
							msg.description = musicPo.getAuthorName() + "@流声机";
							// If personal text exists, the title becomes "name-author@" plus the
							// app name, and the first text entry replaces the author line as
							// description.
							if(mShareMusicPersonal != null && (mShareMusicPersonal.getPersonalList() != null && mShareMusicPersonal.getPersonalList().size() > 0)){
								msg.title = musicPo.getMusicName() + "-" + musicPo.getAuthorName() + "@流声机";
								msg.description = mShareMusicPersonal.getPersonalList().get(0);
							}
							if (imageByte != null)
								msg.thumbData = imageByte;

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("music");
							req.message = msg;
							req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
							
							try{
								if(isSendFriend){
									Statistic stat = Statistic.getInstance(context);
									stat.event("liushengji", "wxShareFriendMusicClick", "musicId="+musicPo.getMusicId() +"&musicName="+musicPo.getMusicName()+"&fmId="+musicPo.getFmId(), "微信分享歌曲到朋友圈", LoginBusiness.getTomId());
								}else{
									Statistic stat = Statistic.getInstance(context);
									stat.event("liushengji", "wxShareMusicClick", "musicId="+musicPo.getMusicId() +"&musicName="+musicPo.getMusicName()+"&fmId="+musicPo.getFmId(), "微信分享歌曲", LoginBusiness.getTomId());
								}
							}catch(Exception ex){
								ex.printStackTrace();
							}
						}else{
							MyToast.makeText(context, R.string.local_songs_cannot_share, Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					MyToast.makeText(context, R.string.wechat_install, Toast.LENGTH_SHORT).show();
				}
			}else{
				if (!((Activity) context).isFinishing()) {
					showNoticeFail();
				}
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((Activity) context).isFinishing()) {
				showNotice();
			}
		}
	}
	
	/**
	 * Same data loading as GetNetSongTask but with no thumbnail and no loading notice. It then
	 * builds a QQ audio share whose image is the imgeUrl given at index 1.
	 */
	class ShareMusicToQQTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... params) {
			try{
				imgeUrl = params[1];
				// The MP3 URL comes from the song or from a lookup by id. An empty result ends in
				// the get_mp3url_fail toast.
				if(Utils.isEmpty(musicPo.getMp3Url())){
					Interactive mInteractive = new Interactive(context);// 数据交互类
					MusicPO po = mInteractive.queryMediaPath(params[0]);
					if(po != null)
						mediaUrl = po.getMp3Url();
					else
						mediaUrl = "";
				}else{
					mediaUrl = musicPo.getMp3Url();
				}
				String musicName = params[2] + "$" + params[3];
				Interactive in = new Interactive(context);
				mShareMusicPersonal = in.getShareMusicPersonal(musicName);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return mediaUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The audio URL, title, image and target fill the Bundle first. The personal-text
			// branch then replaces the title and sets the summary; otherwise the summary is the
			// author plus the app name.
			if(!TextUtils.isEmpty(result)){
				final Bundle params = new Bundle();
				String shareUrl = getShareUrl(musicPo,"qq");
				LogUtil.Verbose("share", "shareUrl:"+shareUrl);
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_AUDIO);
				params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, mediaUrl);
				params.putString(QQShare.SHARE_TO_QQ_TITLE, musicPo.getMusicName() +"");
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgeUrl);
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
				if(mShareMusicPersonal != null && (mShareMusicPersonal.getPersonalList() != null && mShareMusicPersonal.getPersonalList().size() > 0)){
					params.putString(QQShare.SHARE_TO_QQ_TITLE,
							musicPo.getMusicName() + "-" + musicPo.getAuthorName() + "@流声机");
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareMusicPersonal.getPersonalList().get(0));
				}else{
					params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
							musicPo.getAuthorName() + "@流声机");
				}
				params.putString(QQShare.SHARE_TO_QQ_SITE, context.getResources().getString(R.string.app_download_url));
				params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "流声机");
				doShareToQQ(params);
			}else{
				MyToast.makeText(context, R.string.get_mp3url_fail, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Each call creates a new NoticeDialog and keeps only the latest in noticeDialog, which
	 * stopNotice closes.
	 */
	public void showNotice() {
		noticeDialog = new NoticeDialog(context);
		noticeDialog.show();
	}

	public void showNoticeFail() {
		netFailDialog = new NoticeNetFailDialog(context);
		netFailDialog.show();
	}

	/**
	 * Dismisses only a showing notice and clears the field, so a second call does nothing.
	 */
	public void stopNotice() {
		if (noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.dismiss();
			noticeDialog = null;
		}
	}
	
	private NoticeDialog noticeDialog = null;
	private NoticeNetFailDialog netFailDialog = null;

	/**
	 * Closes the loading dialog made by either startLoading overload, if one is showing.
	 */
	public void endLoading() {
		if (bar != null && bar.isShowing()) {
			bar.dismiss();
			bar = null;
		}
	}
	private LoadingDialog bar = null;
	/**
	 * Replaces any earlier loading dialog reference without closing it.
	 */
	public void startLoading(Context context) {
		bar = new LoadingDialog(context);
		bar.show();
	}
	public void startLoading(Context context, String msg) {
		bar = new LoadingDialog(context, R.style.mydialog, msg);
		bar.show();
	}
	
	/**
	 * Fetches the activity image as the WeChat thumbnail, then sends a webpage message to the
	 * activity URL.
	 */
	class GetActivityInfoTask extends AsyncTask<String, Integer, String>{
		byte[] imageByte = null;
		@Override
		protected String doInBackground(String... params) {
			try{
				imgeUrl = params[0];
				if(!TextUtils.isEmpty(imgeUrl)){
					try{
						imageByte = WeiXinUtil.getHtmlByteArray(imgeUrl);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// The same fallback as the song task: missing data or data of 32768 bytes or more
				// becomes the default share icon.
				if (imageByte == null || imageByte.length >= 32768) {
					Bitmap bmp = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.share_default_icon);
					imageByte = WeiXinUtil.bmpToByteArray(bmp, true);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!((Activity) context).isFinishing()) {
				stopNotice();
			}
			// 判断是否安装了微信
			if(api.isWXAppInstalled()){
				int wxSdkVersion = api.getWXAppSupportAPI();
				if(isSendFriend && wxSdkVersion < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT){
					MyToast.makeText(context, R.string.local_wechat_not_support, Toast.LENGTH_LONG).show();
				}else{
					if(isSendFriend)
						shareType = "fc";
					else
						shareType = "weixin";
					
					String url = shareInfo.getUrl();
					WXWebpageObject localWXWebpageObject = new WXWebpageObject();
					Interactive mIneractive = new Interactive(context);
					// Adds or sets schannel on the activity URL, for example "fc" for the timeline
					// and "weixin" for chat.
					localWXWebpageObject.webpageUrl = Interactive.setURLParams(url, "schannel", shareType);
					LogUtil.VerboseWithCurrentDate(localWXWebpageObject.webpageUrl);
					WXMediaMessage message = new WXMediaMessage(localWXWebpageObject);
					message.title = shareInfo.getTitle() + "-流声机";
					message.description = shareInfo.getDesc();
					message.thumbData = imageByte;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("Webpage");
					req.message = message;
					req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}
				
			}else{
				MyToast.makeText(context, R.string.wechat_install, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((Activity) context).isFinishing()) {
				showNotice();
			}
		}
	}
	
	/**
	 * Fetches the collection icon as the WeChat thumbnail and then sends a webpage message to the
	 * collection's share page.
	 */
	class GetFmInfoTask extends AsyncTask<String, Integer, String>{
		byte[] imageByte = null;
		@Override
		protected String doInBackground(String... params) {
			try{
				imgeUrl = params[0];
				if(!TextUtils.isEmpty(imgeUrl)){
					try{
						imageByte = WeiXinUtil.getHtmlByteArray(imgeUrl);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				if (imageByte == null || imageByte.length >= 32768) {
					Bitmap bmp = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.share_default_icon);
					imageByte = WeiXinUtil.bmpToByteArray(bmp, true);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!((Activity) context).isFinishing()) {
				stopNotice();
			}
			// 判断是否安装了微信
			if(api.isWXAppInstalled()){
				int wxSdkVersion = api.getWXAppSupportAPI();
				if(isSendFriend && wxSdkVersion < com.tencent.mm.sdk.openapi.Build.TIMELINE_SUPPORTED_SDK_INT){
					MyToast.makeText(context, R.string.local_wechat_not_support, Toast.LENGTH_LONG).show();
				}else{
					if(isSendFriend)
						shareType = "fc";
					else
						shareType = "weixin";
					
					// The channel is set from isSendFriend just above, so the URL matches the
					// chosen scene.
					String url = getShareFmUrl(fm,shareType);
					WXWebpageObject localWXWebpageObject = new WXWebpageObject();
					localWXWebpageObject.webpageUrl = url;
					WXMediaMessage message = new WXMediaMessage(localWXWebpageObject);
					message.title = fm.getName() + "-流声机" ;
					message.description = fm.getDesc();
					message.thumbData = imageByte;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("Webpage");
					req.message = message;
					req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}
				
			}else{
				MyToast.makeText(context, R.string.wechat_install, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((Activity) context).isFinishing()) {
				showNotice();
			}
		}
	}
	
	/**分享选集URL*/
	private String getShareFmUrl(Fm fm,String channel){
		// Starts from the share_fm_url template and adds parameters one by one. If one throws, the
		// URL built up to that step is returned.
		String url = context.getString(R.string.share_fm_url);
		try{
			url = Interactive.setURLParams(url, "folderId", fm.getId());
			url = Interactive.setURLParams(url, "schannel", channel);
			// uid and userName are only added for a logged-in user; version is always tried.
			if(LoginBusiness.getUserInfo() != null){
				url = Interactive.setURLParams(url, "uid", LoginBusiness.getUserInfo().getTomId());
				url = Interactive.setURLParams(url, "userName", LoginBusiness.getUserName(context));
			}
			url = Interactive.setURLParams(url, "version", MainApplication.getVersion());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return url;
	}
	
	/**
	 * Unlike the collection URL, uid is added without a login check, and channel comes from
	 * MainApplication.CHANNEL.
	 */
	private String getShareImageUrl(ArtistInfo info,int index,String channel){
		String url = context.getString(R.string.share_image_url);
		try{
			url = Interactive.setURLParams(url, "artistId", info.getArtistID());
			url = Interactive.setURLParams(url, "index", index);
			url = Interactive.setURLParams(url, "schannel", channel);
			url = Interactive.setURLParams(url, "uid", LoginBusiness.getTomId());
			url = Interactive.setURLParams(url, "channel", MainApplication.CHANNEL);
			url = Interactive.setURLParams(url, "version", MainApplication.getVersion());
			LogUtil.Verbose("share image url:", url);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return url;
	}
	
	/**分享歌曲URL*/
	private String getShareUrl(MusicPO musicPo,String channel){
		// Builds on the wx_share_url template; QQ uses it too, with channel "qq". If a step
		// throws, the parameters added before it are kept.
		String url = context.getResources().getString(R.string.wx_share_url);
		try{
			url = Interactive.setURLParams(url, "trackid", musicPo.getMusicId());
			url = Interactive.setURLParams(url, "userName", LoginBusiness.getUserName(context));
			url = Interactive.setURLParams(url, "schannel", channel);
			url = Interactive.setURLParams(url, "uid", LoginBusiness.getTomId());
			url = Interactive.setURLParams(url, "song", musicPo.getMusicName());
			url = Interactive.setURLParams(url, "singerName", musicPo.getAuthorName());
			url = Interactive.setURLParams(url, "channel", MainApplication.CHANNEL);
			url = Interactive.setURLParams(url, "version", MainApplication.getVersion());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return url;
	}
	
	/**
	 * 构造一个唯一的请求标识
	 * @param type 消息类型
	 * @return 当前时间+消息类型的唯一性标识
	 */
	public String buildTransaction(final String type)
	{
		// Appends the current time in milliseconds to the type: "music" at time 1234 gives
		// "music1234", and a null type gives just "1234".
		return ( type == null ) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
}
