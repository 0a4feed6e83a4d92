/*
 * Shows the user's favorite songs in a list, keeping a local database folder "-100" in step with
 * the server's favorites. getData fills mDataList from the local database, or from the server when
 * the database has none, and setAdapter binds it. setAdapter then starts a server fetch that walks
 * a chain through mHandler: message 0 refreshes the list (RefreshUI), message 1 rewrites the
 * database (UpdateFavoriteDB), and message 2 uploads songs marked locally as favorites
 * (AddFavoriteMusics). Each step posts the next, so the order is always refresh, then database,
 * then upload. favoriteMusicPOs carries the fetched list from the worker thread to the handler,
 * and mAutoDownloadHandler is told when the list changes.
 */
package com.norvavel.music.fm.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.TFileInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * @info : 显示FavoriteListView界面数据的类.
 * @ClassName : FavoriteListView.java
 */
public class FavoriteListView extends BaseListView1<MusicPO> implements PlayListAdapter1.DeleteCallBack {
	/**
	 * Never read within this class.
	 */
	private boolean isGetData = true;
	private PlayListAdapter1 adapter = null;					//该列表适配器
	private TextView mTextTile;
	private TextView mNotice;
	/**
	 * Stays null until setAdapterState's sibling setAutoDownloadService is called; both
	 * auto-download methods skip the service while it is null.
	 */
	private DownloadService mAutoDownloadService;				
	private Handler mAutoDownloadHandler;
	/**
	 * Also used as the source of database and preference access for every DBUtils call.
	 */
	private Context context;
	/**
	 * Filled by getData and shared with the adapter, so RefreshUI mutates it in place instead of
	 * replacing it.
	 */
	private List<MusicPO> mDataList;
	private TextView tvInfo;
	private boolean isAutoDownload;
	private LayoutInflater mLayoutInflater;
	/**
	 * Runs on the thread that created this view, so the database and UI steps of the sync chain
	 * run there rather than on the fetch thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 把从网络获取到的收藏信息刷新到界面
				RefreshUI(favoriteMusicPOs);
				break;

			case 1:
				// 把从网络获取到的收藏信息更新到数据库
				UpdateFavoriteDB(favoriteMusicPOs);
				break;
			case 2:
				AddFavoriteMusics();
				break;
			}
		}
	};
	/**
	 * Written by the fetch thread in getFavoriteFromInternet and read by the handler after message
	 * 0 or 1 arrives.
	 */
	private List<MusicPO> favoriteMusicPOs = null;
	/**
	 * 构造.
	 *
	 * @param act Context.
	 * @param handler AutoDownload handler.
	 */
	public FavoriteListView(Context act, Handler handler) {
		super(act);
		this.context=act;
		mLayoutInflater = LayoutInflater.from(act);
		this.GetListView().setVerticalScrollBarEnabled(false);
		this.mAutoDownloadHandler = handler;
		isAutoDownload = ShareData.isAutoDownload;
		setShowEmptyView(false);
		SetShowLoading(false);
		// The data and adapter come later through the getData and setAdapter overrides.
		GetDataAsync();
	}
	
	//把本地标记为需要收藏的音乐上传到服务器
	private void AddFavoriteMusics() {
		LogUtil.Verbose("favorite", "AddFavoriteMusics");
		// Network calls run off the UI thread; one Interactive is created per song.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<MusicPO> musics = DBUtils.getNeedLoveFile(context);
				try {
					for (MusicPO musicPO : musics) {
						String fmName = musicPO.getFmName();
						if(Utils.isEmpty(fmName)){
							fmName = " ";
						}
						if (!Utils.isEmpty(fmName)) {
							Interactive interactive = new Interactive(context);
							String code = interactive.saveOrUpdateFvorite(String.valueOf(musicPO.getMusicId()), LoginBusiness.getUserInfo().getTomId(), URLEncoder.encode(fmName, "UTF-8").toLowerCase());
							// Only a reply of "S0001" changes the song's stored status to "0"; any
							// other reply or null leaves it as it was.
							if(code != null && code.equals("S0001")){
								DBUtils.updateFavoriteFileStatus(context, musicPO.getMusicId(), "0");
							}
						} 
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		
	}

	/**
	 * The list is cleared and refilled rather than reassigned because the adapter holds the same
	 * list object.
	 */
	private void RefreshUI(List<MusicPO> musicPOs){
		LogUtil.Verbose("favorite", "RefreshUI");
    	mDataList.clear();
 		mDataList.addAll(musicPOs);
 		adapter.notifyDataSetChanged();
 		setInfoText("共 "+String.valueOf(mDataList.size()) +" 首");
 		// Continues the chain by writing the same fetched list to the database.
 		mHandler.sendEmptyMessage(1);
	}
	
	//把从网络获取的收藏信息更新本地
	private void UpdateFavoriteDB(List<MusicPO> musicPOs){
		LogUtil.Verbose("favorite", "UpdateFavoriteDB");
		// An empty or null server list leaves the stored favorites untouched, but the count is
		// still recomputed and the upload still runs.
		if(musicPOs != null && musicPOs.size() > 0){
			DBUtils.deleteFavoriteFile(context, "-100","-1");
			for (MusicPO musicPO : musicPOs) {
				// Songs already stored in folder "-100" are skipped, so repeated syncs do not add
				// duplicates.
				if (musicPO != null && !TextUtils.isEmpty(musicPO.getMusicId()) && !DBUtils.isFileExsit(context, musicPO.getMusicId(), "-100")) {
					TFileInfo fileInfo = new TFileInfo();
					fileInfo.setAuthor(musicPO.getAuthorName());
					fileInfo.setColudId(Integer.toString(musicPO.getFmId()));
					fileInfo.setFolderId("-100");
					fileInfo.setFileBelong(musicPO.getFmName());
					fileInfo.setFileCode(musicPO.getMusicId());
					fileInfo.setFileName(musicPO.getMusicName());
					fileInfo.setImgUrl(Utils.GetMusicImageUrl(musicPO));
					//如果是本地音乐，加入该音乐的存放路径和是否是cloudType类型
					if(musicPO.getState() == 0){
						fileInfo.setIsCloud(0);
						fileInfo.setMap3Path(musicPO.getMp3Path());
					} else {
						fileInfo.setIsCloud(1);
					}
					// The path is set for every song, including those marked as not local.
					fileInfo.setMap3Path(musicPO.getMp3Path());
					DBUtils.addFile(context, fileInfo);
					SharedPreferences sp =context.getSharedPreferences(context.getResources().getString(R.string.app_name),
							 Context.MODE_PRIVATE);
					sp.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false);
				}
			}
		}
		// -----重新设置当前"我喜欢的歌曲"的总数
		int count = DBUtils.getFolderMusicsCount(context, "-100");
		DBUtils.updateFolderNum(context, "-100", Integer.toString(count));
		// Starts the upload step even when this was called directly from getData.
		mHandler.sendEmptyMessage(2);
	}
	
	/**
	 * 从网络获取收藏的音乐
	 * 
	 * @param isNeedRefreshUI 是否需要RefreshUI
	 */
	private void getFavoriteFromInternet(final boolean isNeedRefreshUI){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a logged-in user with a non-empty id, nothing is fetched and no message
				// is sent, so the chain does not start.
				if(LoginBusiness.getUserInfo() != null
					&& !Utils.isEmpty(LoginBusiness.getUserInfo().getTomId())){
					Interactive interactive_cloud = new Interactive(context);
					favoriteMusicPOs =  interactive_cloud.getFavoriteList(context,LoginBusiness.getUserInfo().getTomId());
					if(isNeedRefreshUI){
						LogUtil.Verbose("favorite", "getFavoriteFromInternet need RefreshUI");
						// 0 goes through RefreshUI first; 1 skips the list refresh and goes
						// straight to the database step.
						mHandler.sendEmptyMessage(0);
					} else {
						LogUtil.Verbose("favorite", "getFavoriteFromInternet");
						mHandler.sendEmptyMessage(1);
					}
				} 
			}
		}).start();
		
	}
	
	//用于显示歌曲数量信息
	private void setInfoText(String text) {
		// Nothing happens before setInfoTextView supplies the view.
		if(tvInfo != null && !TextUtils.isEmpty(text)){
			tvInfo.setText(text);
		}
		
	}

	/**
	 * 取得列表数据.
	 *
	 * @return 列表数据.
	 */
	public List<MusicPO> GetList(){
		return mDataList;
	}

	//刷新listView高度
	public void RefreshViewHeight(){
		// Sizes the list to show every row at once. For example, with a 60 px item height, a 9 px
		// margin and 10 songs, the height is (60 + 9 + 1) × 10 = 700 px.
		ListView listView = GetListView();
		if( listView == null || mDataList == null )
			return;

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int margin = AsyncImageLoader.getPixels(context, 3);
		params.height = (context.getResources()
				.getDimensionPixelSize(R.dimen.listview_item_height) + margin + 1) * mDataList.size();
		LogUtil.Verbose("handler", "mFavourListView RefreshView height: "+ params.height);
		listView.setLayoutParams(params);
	}

	/**
	 * 添加自动下载功能的音乐文件到下载列表.
	 *
	 */
	public void addAutoDownloadMusic(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The service call runs on a worker thread; the handler is notified before the
				// downloads are queued.
				if(mDataList != null && mDataList.size() > 0 && mAutoDownloadService != null){
					mAutoDownloadHandler.sendEmptyMessage(0);
					mAutoDownloadService.AutoDownloadMusics(mDataList);
				}
			}
		}).start();

	}

	/**
	 * 删除通过自动下载方式下载的歌曲.
	 *
	 */
	public void deleteAutoDownloadMusics(){
		if(mDataList != null && mDataList.size() > 0 && mAutoDownloadService != null){
			mAutoDownloadService.deleteAutoDownloadMusicsTask(mDataList);
		}
		// Sent even when nothing was deleted.
		mAutoDownloadHandler.sendEmptyMessage(0);
	}

	/**
	 * 设置自动下载服务.
	 *
	 * @param service 自动下载服务.
	 */
	public void setAutoDownloadService(DownloadService service){
		this.mAutoDownloadService=service;
	}
	
	
	/**
	 * 释放该列表适配器.
	 *
	 */
	public void destroy(){
		// The base class's loading state is ended even when no adapter exists.
		if( adapter != null ){
			adapter.destroy();
		}
		endLoading();
	}

	@Override
	protected Page<MusicPO> getData() {
		Page<MusicPO> data = new Page<MusicPO>();
		
		//从本地数据库获取收藏的音乐
		mDataList = DBUtils.queryFiles(context, "-100", "我喜爱的歌曲", new String[]{"-1","0","1","2"});
		// The server is asked only when the local database has no favorites and a user is logged
		// in.
		if((mDataList == null || mDataList.size() == 0) && LoginBusiness.getUserInfo() != null
				 && !Utils.isEmpty(LoginBusiness.getUserInfo().getTomId())){
			Interactive interactive = new Interactive(context);
			mDataList = interactive.getFavoriteList(context, LoginBusiness.getUserInfo().getTomId());
			if (mDataList!=null&&mDataList.size() > 0) {
				//把喜欢的音乐信息插入到本地数据库中
				UpdateFavoriteDB(mDataList);
			}
		} 
		if (mDataList != null) {
			data.setNum(mDataList.size());
			data.setList(mDataList);
			data.setTotalCount(mDataList.size());
		}

		// The auto-download handler is told to refresh with both 1 and 3 after every load,
		// whichever source supplied the data.
		mAutoDownloadHandler.sendEmptyMessage(1);
		mAutoDownloadHandler.sendEmptyMessage(3);
		return data;
	}

	public int getDataCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	protected BaseAdapter setAdapter() {
		
		// The old adapter is released first so that rebuilding does not leave the previous one
		// active.
		if( adapter != null )
			adapter.destroy();

		adapter = new PlayListAdapter1(context, mDataList, "我喜爱的歌曲");
		adapter.setPlaylistType(ShareData.PLAYLIST_TYPE_FAVORITE);
		if(mDataList != null){
			setInfoText("共 "+String.valueOf(mDataList.size()) +" 首");
		} else {
			setInfoText("共 0 首");
		}
		// In selection mode the count line shows how many songs are picked instead of the total.
		adapter.setSelectCallBack(new PlayListAdapter1.SelectCallBack(){

			@Override
			public void onSelectCallBack(int selectCount) {
				//更新view
				setInfoText("选中 "+String.valueOf(selectCount) +" 首");
			}
		});
		adapter.setDeleteCallBack(new PlayListAdapter1.DeleteCallBack(){
			@Override
			public void onDeleteCallBack(int count) {
				if(mDataList.size() == 0){
				}
				//更新view
				if(mDataList != null)
					setInfoText("共 "+String.valueOf(mDataList.size()) +" 首");
				//删除成功后，刷新自动下载的列表
				mAutoDownloadHandler.sendEmptyMessage(1);
			}
			
		});
		//网络获取收藏记录,更新到数据库
		getFavoriteFromInternet(false);
		return adapter;
	}

	/**
	 * 刷新Adapter状态.
	 *
	 * @param selectTextView 选中时显示的View.
	 * @param allSelectTextView 全选时显示的View.
	 */
	public void setAdapterState(TextView selectTextView,TextView allSelectTextView,TextView folderTextView) {
			// With no songs, pressing "管理" only shows a notice and returns before any state change
			// or preference write.
			if(mDataList==null||mDataList.size()==0){
				if(selectTextView.getText().equals("管理")){
					AlertDialog.Builder builder=new AlertDialog.Builder(context);
					builder.setMessage("你没有缓存歌曲，请缓存后再进行管理。");
					builder.setPositiveButton("确认", null);
					builder.show();
					return;
				}
			}

		if(adapter != null  ){

			// Toggles between state 1, labelled "管理", and state 2, labelled "完成", where the
			// select-all view is shown. The select view must have a left compound drawable, whose
			// level tracks the mode.
			if( adapter.getState() == 1 ){
				selectTextView.setText("完成");
				selectTextView.getCompoundDrawables()[0].setLevel(1);
				adapter.setState(2);
				allSelectTextView.setVisibility(View.VISIBLE);
				setInfoText("选中 0 首歌曲");
			} else {
				selectTextView.setText("管理");
				selectTextView.getCompoundDrawables()[0].setLevel(0);
				adapter.setState(1);
				allSelectTextView.setVisibility(View.INVISIBLE);
				if(mDataList != null){
					setInfoText("共 "+String.valueOf(mDataList.size()) +" 首");
				}
			}

		} 
		else {
			selectTextView.setText("编辑");
			selectTextView.getCompoundDrawables()[0].setLevel(0);
			if(adapter != null){
				adapter.setState(1);
			}
		}

		// The current song count is saved under SP_FAVORITE_COUNT on every call.
		SharedPreferences sp =context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ShareData.SP_FAVORITE_COUNT, mDataList.size());
		editor.commit();
	}

	@Override
	public void onDeleteCallBack(int count) {
		if(mDataList != null){
			
		}
	}

	public void setInfoTextView(TextView textView) {
		this.tvInfo=textView;
		
	}

}
