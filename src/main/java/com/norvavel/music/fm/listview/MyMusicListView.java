/*
 * Lists the songs of one local folder from the download database, with a header, a song-count text
 * and a manage mode for selecting and deleting songs. getData reads the folder's songs into
 * mDataList and writes the count back to the folder record; setAdapter builds the header and a
 * PlayListAdapter1 over that same list. Adapter callbacks update the info text, show the empty
 * view when the list empties, and start auto-download when the folder is flagged for it.
 * Auto-download changes go through a DownloadService given by setAutoDownloadService and end with
 * message 0 to mHandler.
 */
package com.norvavel.music.fm.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.widget.PlayListTopView;

import java.util.List;

public class MyMusicListView extends BaseListView1<MusicPO> {

	private List<MusicPO> mDataList;
	private Context context;
	private PlayListAdapter1 adapter;
	private LayoutInflater mLayoutInflater;
	private String folderId,folderName;
	private TextView mTextTile;
	private Handler mHandler;
	private TextView tvInfo;
	private boolean isGetData = true;
	private int isAutoDownload;//是否是自动下载
	private boolean isCanShare = false;//是否可以分享
	private DownloadService mAutoDownloadService;
	private String folderCloudId;

	/**
	 * The data load is started here, before isAutoDownload is assigned and, when called from the
	 * second constructor, before the folder id, name, handler and cloud id are set.
	 */
	public MyMusicListView(Context context, int isAutoDownload) {
		super(context);
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		View spV = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
		TextView spTv = (TextView)spV.findViewById(R.id.tv_notice);
		TextView tipsTv = (TextView)spV.findViewById(R.id.tv_localmusic_title);
		ImageView tipsIv = (ImageView)spV.findViewById(R.id.iv_empty);
		
		spTv.setVisibility(View.VISIBLE);
		spTv.setText("你还没有添加过歌曲");
		tipsTv.setText("添加喜爱，自动下载，离线畅听");
		tipsIv.setBackgroundResource(R.drawable.likemusic_nonesong_icon);
		// The empty-state image is a square two fifths of the screen width, e.g. 432 by 432 pixels
		// on a 1080-pixel-wide screen.
		int width = (MainApplication.getScreenWidth()*2)/5;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		tipsIv.setLayoutParams(params);
		SetSpEmptyView(spV);
		
		GetDataAsync();
		this.isAutoDownload = isAutoDownload;
	}
	
	public MyMusicListView(Context context,String folderId,String folderName,int isAutoDownload,Handler mHandler,String folderCloudId) {
		this(context, isAutoDownload);
		this.folderId = folderId;
		this.folderName = folderName;
		this.mHandler = mHandler;
		this.folderCloudId = folderCloudId;
		// Sharing is enabled only when the folder has a non-empty cloud id.
		if(!TextUtils.isEmpty(folderCloudId)){
			isCanShare = true;
		}
	}
	

	/**
	 * 设置TopView
	 */
	private void SetTopView() {
		PlayListTopView view = new PlayListTopView(context, mDataList,isCanShare,folderName,folderCloudId);
		AddTop(view);
	}

	/**
	 * 设置信息文字
	 * 
	 * @param message
	 */
	private void setInfoText(String message) {
		if (tvInfo != null && !TextUtils.isEmpty(message)) {
			tvInfo.setText(message);
		}
	}

	/**
	 * 
	 * 功能描述：添加自动下载歌曲
	 * 
	 */
	public void addAutoDownloadMusic() {
		// Runs on a new thread, and message 0 is sent whether or not any songs were queued, so
		// mHandler must be set.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mDataList != null && mDataList.size() > 0
						&& mAutoDownloadService != null) {
					mAutoDownloadService.AutoDownloadMusics(mDataList);
				}

				mHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * 
	 * 功能描述：取消自动下载
	 * 
	 */
	public void deleteAutoDownloadMusics() {
		// Unlike adding, cancelling runs on the caller's thread before message 0 is sent.
		if (mDataList != null && mDataList.size() > 0
				&& mAutoDownloadService != null) {
			mAutoDownloadService.deleteAutoDownloadMusicsTask(mDataList);
			
		}
		mHandler.sendEmptyMessage(0);
	}

	public void destroy() {
		BaseAdapter adapter = GetAdapter();
		if (adapter != null) {
			((PlayListAdapter1) adapter).destroy();
		}
	}

	@Override
	protected Page<MusicPO> getData() {
		Page<MusicPO> page = new Page<MusicPO>();
		SharedPreferences sp= context.getSharedPreferences(context.getString(R.string.app_name_eng), Context.MODE_PRIVATE);
		String lastFavoriteId= sp.getString(ShareData.SP_FAVORITE, "");
		// Both branches run the same query and count update; only a stored favorite id also clears
		// isGetData.
		if (!TextUtils.isEmpty(lastFavoriteId)) {
			// Songs in states "0", "1" and "2" are read, and the folder's stored song count is
			// then overwritten with the size of this list.
			mDataList = DBUtils.queryFiles(context,folderId, folderName,new String[] {
					"0", "1", "2" });
			DBUtils.updateFolderNum(context,folderId,Integer.toString(mDataList.size()));
			if(isGetData){
				isGetData =false;
			}
		}else {
			mDataList = DBUtils.queryFiles(context,folderId, folderName,new String[] {
					"0", "1", "2" });
			DBUtils.updateFolderNum(context,folderId,Integer.toString(mDataList.size()));
		}
		
		// The page holds the whole folder at once, so its item count and total count are equal.
		if (mDataList != null) {
			page.setNum(mDataList.size());
			page.setList(mDataList);
			page.setTotalCount(mDataList.size());
		}

		return page;
	}

	public int getDataCount() {
		
		return mDataList != null ? mDataList.size() : 0;
	}
	
	@Override
	protected BaseAdapter setAdapter() {
		
		// The count text is set before the adapter exists, e.g. "共 12 首" for twelve songs.
		if (mDataList != null) 
			setInfoText("共 " + String.valueOf(mDataList.size()) + " 首");
		else
			setInfoText("共 0 首");
		SetTopView();
		adapter = new PlayListAdapter1(context, mDataList,folderName);
		adapter.setPlaylistType(ShareData.PLAYLIST_TYPE_MYFOLDER);
		
		adapter.setSelectCallBack(new PlayListAdapter1.SelectCallBack() {
			
			@Override
			public void onSelectCallBack(int count) {
				
				setInfoText("选中 "+String.valueOf(count)+" 首");
				
			}
		});
		
		adapter.setDeleteCallBack(new PlayListAdapter1.DeleteCallBack() {
			
			@Override
			public void onDeleteCallBack(int count) {
				// mDataList is the list the adapter was given, so its size reflects deletions; at
				// zero the placeholder view built in the constructor replaces the empty-area
				// content.
				if(mDataList.size() == 0){
					rlEmpty.removeAllViews();
					rlEmpty.addView(spEmptyView);
					rlEmpty.setVisibility(View.VISIBLE);
				}
				setInfoText("共 " + count + " 首");
				
			}
		});
		
		adapter.setUpdateMusicsStateCallBack(new PlayListAdapter1.UpdateMusicsStateCallBack() {
			
			@Override
			public void UpdateMusicsState() {
				
				// Only folders created with isAutoDownload equal to 1 queue changed songs for
				// download again.
				if(isAutoDownload == 1)
					addAutoDownloadMusic();
				
			}
		});

		return adapter;
	}

	/**
	 * Description：点击管理按钮进入编辑状态
	 * 
	 */
	public void setAdapterState(TextView tvState, TextView tvConfirm,
			TextView tvCancel) {

		BaseAdapter adapter = GetAdapter();
		// An empty folder cannot enter manage mode; the dialog appears only when the button still
		// reads "管理", so leaving manage mode is never blocked.
		if ((mDataList == null || mDataList.size() == 0)&&tvState.getText().equals("管理")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("你没有添加歌曲，请添加后再进行管理!");
			builder.setPositiveButton("确认", null);
			builder.show();
			return;
		}

		if (adapter != null) {

			// Adapter state 1 is browsing and 2 is selecting; each call switches between them, and
			// the drawable level and confirm button follow the state.
			if (((PlayListAdapter1) adapter).getState() == 1) {

				tvState.setText("完成");
				tvState.getCompoundDrawables()[0].setLevel(1);
				((PlayListAdapter1) adapter).setState(2);
				tvConfirm.setVisibility(View.VISIBLE);
				setInfoText("选中 0 首歌");

			} else {
				tvState.setText("管理");
				tvState.getCompoundDrawables()[0].setLevel(0);
				((PlayListAdapter1) adapter).setState(1);
				tvConfirm.setVisibility(View.INVISIBLE);
				if (mDataList != null) {
					setInfoText("共 " + String.valueOf(mDataList.size())
							+ " 首");
				}
			}
		} else {
			tvState.setText("编辑");
			tvState.getCompoundDrawables()[0].setLevel(0);
			BaseAdapter adapter1 = adapter;
			if (adapter1 != null)
				((PlayListAdapter1) adapter1).setState(1);
		}
	}
	
	public void setAutoDownloadService(DownloadService service){
		this.mAutoDownloadService = service;
	}
	
	public void setInfoTextView(TextView text){
		this.tvInfo = text;
	}
}
