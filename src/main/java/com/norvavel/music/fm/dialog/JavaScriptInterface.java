/*
 * Exposes app functions to pages in a WebView: each public method is called from page script and
 * either returns app state (device ID, user name and ID, channel, version, connectivity) or starts
 * an action such as opening activities, voting, collecting, adding favourites, logging statistics
 * or sharing. Title bar changes go through the Handler passed in, and loading state goes through
 * an optional ShowLoading listener. Network work runs on AsyncTasks or a plain thread, and vote
 * reports its outcome back to the page by loading a voteResult script into the WebView.
 */
package com.norvavel.music.fm.dialog;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.ShareInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

/**
 * WebView调用内部方法的接口类
 * 
 */
public class JavaScriptInterface {
	/**
	 * ule应用包名
	 */
	private final String ULE_APP_PACKAFENAME = "com.norvavel.ule.ui";
	/**
	 * 页面所在的WebView
	 */
	private WebView wv;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 声明一个Handler，负责显示与隐藏标题栏
	 */
	private Handler mHandler;
	/**
	 * 声明一个对象，负责通知显示加载状态
	 */
	private ShowLoading isShowLoading;
	/**
	 * 活动ID
	 */
	private int activityId = -1;

	private String voteType;

	/**
	 * 构造方法,主要接收WebView
	 * 
	 * @param mContext
	 * @param wv
	 */
	public JavaScriptInterface(Context mContext, WebView wv, Handler mHandler) {
		this.mContext = mContext;
		this.wv = wv;
		this.mHandler = mHandler;
	}

	/**
	 * WebView调用我们该方法的通知接口
	 * 
	 * @param status
	 */
	public void showLoading(boolean status) {
		// With no listener set, the call from the page is ignored.
		if (isShowLoading != null) {
			isShowLoading.load(status);
		}
	}

	/**
	 * 设置加载状态的监听器
	 * 
	 * @param isShowLoading
	 */
	public void setShowLoading(ShowLoading isShowLoading) {
		this.isShowLoading = isShowLoading;
	}

	/**
	 * showLoading的监听器
	 * 
	 * 
	 */
	public interface ShowLoading {
		public void load(boolean status);
	}

	/**
	 * 得到设备ID
	 */
	public String getCK() {
		return MainApplication.getDeviceID();
	}

	/**
	 * 得到用户名称
	 * 
	 * @return
	 */
	public String getUserName() {
		return LoginBusiness.getLoginUsername(mContext);
	}

	/**
	 * 获得用户ID
	 * 
	 * @return
	 */
	public String getUserId() {
		return LoginBusiness.getTomId();
	}

	/**
	 * 与js交互方法，返回用户的渠道
	 */
	public String getChannel() {
		return "fm2";
	}

	/**
	 * 与js交互方法，获得客户端版本
	 */
	public String getVersion() {
		return MainApplication.getVersion();
	}

	/**
	 * 判断当前网络是否联通
	 * 
	 * @return
	 */
	public boolean isConnect() {
		return NetWorkTool.isConnectInternet(mContext);
	}

	/**
	 * 是否需要显示标题栏
	 */
	public void isShowTitle(int is) {
		// The Handler's owner decides what messages 3 and 2 do; values other than 0 and 1 are
		// ignored.
		if (is == 0) {
			mHandler.sendEmptyMessage(3);
		} else if (is == 1) {
			mHandler.sendEmptyMessage(2);
		}

	}

	/**
	 * 判断是否已经安装ule应用 如果已经安装，根据storeId或listId进行应用间跳转
	 * 
	 * @param storeId
	 * @param listId
	 * @return
	 */
	public boolean jumpToUle(String storeId, String listId) {
		boolean installedUle = false;
		PackageManager pm = mContext.getPackageManager();
		PackageInfo completeUlePackageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException when the package is missing, which
			// leaves installedUle false; the method then returns false without starting anything.
			completeUlePackageInfo = pm.getPackageInfo(ULE_APP_PACKAFENAME, 0);
			installedUle = true;
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装
			installedUle = false;
			e.printStackTrace();
		}
		if (installedUle) {
			// 已经安装ule应用，进行应用间跳转
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(completeUlePackageInfo.packageName);
			// Only the first launcher activity of that package is used as the target component.
			List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(
					resolveIntent, 0);
			Iterator<ResolveInfo> it = resolveinfoList.iterator();
			ResolveInfo resolveinfo0 = it.next();
			if (resolveinfo0 != null) {

				String packagename = resolveinfo0.activityInfo.name;
				// 生成Intent
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				// 设置Intent的Extras
				String param = "";
				// storeId takes precedence when both IDs are given; when both are empty, the extra
				// is still added with param at its initial value.
				if (!TextUtils.isEmpty(storeId)) {
					param = "ProductActivity#wgt.StoreWgt&storeId|" + storeId
							+ "#msgid|-1";
				} else if (!TextUtils.isEmpty(listId)) {
					param = "ProductActivity#wgt.PrdDetail&listId|" + listId
							+ "#msgid|-1";
				}

				intent.putExtra("tompushmsgpageparam", param);

				// 设置Intent的Component
				ComponentName componentName = new ComponentName(
						ULE_APP_PACKAFENAME, packagename);
				intent.setComponent(componentName);

				// 开始跳转
				mContext.startActivity(intent);
			}

		}

		return installedUle;
	}

	/**
	 * 我喜欢的歌曲
	 */
	public void MyFavMusics() {
		Intent intentFavorite = new Intent();
		MainApplication.getMain().jump(64 /* my_favorite */, intentFavorite);
	}

	/**
	 * 播放电台
	 */
	public void palyFM(String fmId, String isHotFm) {
		Intent intent = new Intent();
		intent.setClass(mContext, PlayerPanel2.class);
		Bundle bundle = new Bundle();
		intent.putExtra("isFmPlay", true);
		intent.putExtra("playFmID", fmId);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * 查看粉丝
	 */
	public void fansDetail(String tomId) {
		Intent intent = new Intent();

		if (!Utils.isEmpty(tomId)) {
			// fansId is added as a Long only for a non-empty tomId; otherwise the intent carries
			// no fansId.
			intent.putExtra("fansId", Long.valueOf(tomId));
		}

		MainApplication.getMain().jump(66 /* fansDetail */, intent);
	}

	public void sign(String trackID, String usingBg, String usingTitle) {
		// The three page values reach Interactive.CollectDynamic off the UI thread through
		// collectActivity.
		new collectActivity().execute(new String[] { trackID, usingBg,
				usingTitle });

	}

	public void vote(String voteType, final String index) {
		// A blank voteType keeps the type stored by an earlier call, so this field carries state
		// between votes.
		if (voteType != null && !"".equals(voteType.trim())) {
			this.voteType = voteType;
		}
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				// With an empty index no request is made and the page receives no voteResult call.
				if (!TextUtils.isEmpty(index)) {
					Interactive in = new Interactive(mContext);
					final Boolean isOrNO = in.addArtistTextVote(
							JavaScriptInterface.this.voteType, index,
							Integer.valueOf(1));
					// loadUrl has to run on the WebView's UI thread, so the result is posted back
					// through wv.post.
					wv.post(new Runnable() {

						@Override
						public void run() {
							if (isOrNO) {
								wv.loadUrl("javascript:voteResult('success')");
							} else {
								wv.loadUrl("javascript:voteResult('fail')");
							}
						}
					});
				}
			}
		});
		th.start();
	}

	/**
	 * 设置活动ID
	 */
	public void setActivityId(String activityId) {
		// An empty ID leaves activityId at its previous value, or -1 if it was never set.
		if (!TextUtils.isEmpty(activityId)) {
			LogUtil.Verbose("WebJs", "setActivityId:" + activityId);
			this.activityId = Integer.valueOf(activityId);
		}
	}

	/**
	 * 功能4: 单首音乐/电台收藏（我喜欢）
	 */
	public void collect(final String fmId, final String musicId) {
		// Nothing happens, not even a toast, when NetWorkStatus reports no network.
		if (NetWorkTool.NetWorkStatus(mContext)) {
			if (LoginBusiness.isLogin() == false) {
				MyToast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
			} else {
				// fmId and musicId become LoveAsyncTask's folderId and trackId, in that order.
				new LoveAsyncTask().execute(new String[] { fmId,
						musicId });
			}
		}

	}

	/**
	 * 功能5: 用于统计
	 */
	public void statistics(int count, String event, String usingTitle,
			String usingContent) {
		// A count of 1 records a page start and 2 records an event, both tagged with the current
		// tom ID; any other count records nothing.
		if (count == 1) {
			Statistic.getInstance(mContext).startPage(this, "liushengji", event,
					usingTitle, usingContent, LoginBusiness.getTomId());
		} else if (count == 2) {
			Statistic.getInstance(mContext).event("liushengji", event,
					usingTitle, usingContent, LoginBusiness.getTomId());
		}
	}

	/**
	 * 功能7：分享
	 */
	public void share(String title, String imgUrl, String desc, String url,
			String id) {

		ShareInfo shareInfo = new ShareInfo();
		shareInfo.setTitle(title);
		shareInfo.setImgUrl(imgUrl);
		shareInfo.setDesc(desc);
		shareInfo.setUrl(url);
		shareInfo.setActivityId(id);
		ShareDiaog myDialog = new ShareDiaog(mContext, shareInfo);
		myDialog.show();

	}

	/**
	 * 判断是否加入粉丝团
	 * 
	 */
	class isJoinFansClub extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			if (params != null && params.length > 0) {
				Interactive iact = new Interactive(mContext);
				iact.CollectDynamic(mContext, params[0], params[1], params[2]);
			}
			return null;
		}

	}

	class collectActivity extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// With fewer than three values, no call is made.
			if (params != null && params.length >= 3) {
				Interactive iact = new Interactive(mContext);
				iact.CollectDynamic(mContext, params[0], params[1], params[2]);
			}
			return null;
		}
	}

	class LoveAsyncTask extends AsyncTask<String, String, String> {
		MusicPO musicPO = null;
		String trackId,folderId;

		@Override
		protected String doInBackground(String... params) {
			try {
				// Returns null, which leads to the failure toast, when fewer than two values are
				// given or both IDs are empty.
				if(null==params || params.length<=1){
					return null;
				}
				folderId=params[0];
				trackId=params[1];
				if(TextUtils.isEmpty(folderId)&&TextUtils.isEmpty(trackId)){
					return null;
				}
				Interactive ii=new Interactive(mContext);
				// The first Fm returned for folderId is taken and its playlist is searched for an
				// entry whose music ID equals trackId; if none matches, musicPO stays null and the
				// task returns null.
				List<Fm> fms=ii.queryChart(folderId);
				if(null!=fms&&fms.size()>0){
					Fm fm=fms.get(0);
					List<MusicPO> musicPOs=new Interactive(mContext).queryFmPlaylistNew(fm);
					if(null==trackId||"".equals(trackId.trim())){
						return null;
					}
					MusicPO newMusicPO=null;
					for(int i=0;i<musicPOs.size();i++){
						newMusicPO=musicPOs.get(i);
						if(trackId.equals(newMusicPO.getMusicId())){
							musicPO=newMusicPO;
							break;
						}
					}
					if(null==musicPO){
						return null;
					}
					// The favourite is saved with the user's tom ID and the Fm name URL-encoded as
					// UTF-8, then lower-cased; any exception along the way is printed and turns
					// into a null result.
					return new Interactive(mContext).saveOrUpdateFvorite(
							String.valueOf(musicPO.getMusicId()), LoginBusiness
									.getUserInfo().getTomId(), URLEncoder
									.encode(musicPO.getFmName(), "UTF-8")
									.toLowerCase());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result means musicPO was found, so the first two branches can use it
			// directly; only the last branch has to handle null.
			if (result != null && result.equals("S0001")) {
				MyToast.makeText(mContext,
						"已添加[" + musicPO.getMusicName() + "]到我的喜爱!",
						Toast.LENGTH_LONG).show();
				musicPO.setLove(true);
				Utils.updateFavoriteNum(mContext);
				Interactive in = new Interactive(mContext);
				// On a first-time success the song is marked loved, the favourite count is
				// refreshed and a dynamic is posted for it.
				in.CollectDynamic(mContext, musicPO.getMusicId(),
						musicPO.getMusicName(), "");
			} else if (result != null && result.equals("repeat")) {
				musicPO.setLove(true);
				MyToast.makeText(mContext, "我知道你很爱它了!", Toast.LENGTH_SHORT).show();
			} else {
				// 歌曲未找到时 musicPO 为空
				String musicName = musicPO == null ? "" : musicPO.getMusicName();
				MyToast.makeText(mContext,
						"好像出错了，[" + musicName + "]没添加到我的喜爱，请稍后再试!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
