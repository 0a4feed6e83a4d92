/*
 * Shows the game list for one gameId. For type 0, getData refreshes the installed and archived
 * package info, fetches the games, resolves each entry's status, and copies only the entries not
 * fully installed into mDataList2. mDataList keeps the full fetched list. The adapter is built on
 * the mDataList2 instance itself, so refreshData can re-filter that list in place and notify the
 * adapter without building a new one. unRegister releases the adapter's service binding and
 * content observer.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.widget.BaseAdapter;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.AppListAdapter;
import com.norvavel.music.fm.download.GameDBUtils;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GameAppListView extends BaseListView1<AppInfo> {

	private Context mContext;
	private AppListAdapter mAdapter;
	
	private String gameId;
	
	//全部游戏个数
	public List<AppInfo> mDataList;
	//以下载安装游戏个数
	public List<AppInfo> mDataList2;
	
	//游戏类型   0  全部游戏
	private int type = 0;
	
	public GameAppListView(Context context, String gameid,int gameType) {
		super(context);
		mContext = context;
		this.gameId = gameid;
		this.type = gameType;
		
		// Created before GetDataAsync and afterwards only cleared and refilled, so setAdapter and
		// refreshData never meet a null list.
		mDataList2 = new ArrayList<AppInfo>();
		GetDataAsync();
	}
	
	@Override
	protected Page<AppInfo> getData() {
		Page<AppInfo> page = null;
		try {
			page = new Page<AppInfo>();
			
			// For any type other than 0 nothing is fetched, and the page below wraps the empty
			// mDataList2.
			if(type == 0){
				// A failure refreshing package info is only logged, so the game list is still
				// fetched.
				try{
					//更新手机相关的APPINFO包信息(安装包)
					Utils.updateInstalledPackageInfos(mContext);
					//更新手机相关的APPINFO包信息(下载包)
					Utils.updatePackageInfoByArchivePath(mContext);
				}catch(Exception e){
					e.printStackTrace();
				}
				mDataList = new Interactive(mContext).getGameAppList(gameId);
				//检测是否有安装更新/已安装/下载中/recycle中的游戏
				if(mDataList != null){
					// Status is resolved for every entry before the filtering loop below, because
					// that loop reads getState().
					for(AppInfo appInfo:mDataList){
						GameDBUtils.getAppinfoStatus(mContext, appInfo);
					}
					mDataList2.clear();
					
					for(AppInfo appInfo:mDataList){
						// Items whose state is STATE_INSTALL_COMPLETE are left out here. refreshData(1)
						// applies the same rule.
						if(appInfo.getState() != AppInfo.STATE_INSTALL_COMPLETE){
							mDataList2.add(appInfo);
						}
					}
				}
			}
			
			if (mDataList2 != null) {
				page.setNum(mDataList2.size());
				page.setList(mDataList2);
				page.setTotalCount(mDataList2.size());
				return page;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	
	/**
	 * 刷新当前页面数据
	 */
	public void refreshData(int type){
		if(mDataList != null){
			if(type == 1){
				mDataList2.clear();
				for(AppInfo appinfo:mDataList){
					if(appinfo.getState() != AppInfo.STATE_INSTALL_COMPLETE){
						mDataList2.add(appinfo);
					}
				}
			}else{
				mDataList2.clear();
				for(AppInfo appinfo:mDataList){
					if(appinfo.getState() == AppInfo.STATE_INSTALL_COMPLETE && appinfo.GetTitle() != null && !appinfo.GetTitle().equals(getResources().getString(R.string.app_name))){
						mDataList2.add(appinfo);
					}
				}
			}
			GetAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	protected BaseAdapter setAdapter() {
		// The adapter holds the same mDataList2 reference that getData and refreshData clear and
		// refill.
		mAdapter = new AppListAdapter(mContext, mDataList2);
		return mAdapter;
		
	}
	
	/**
	 * 取消注册监听下载数据
	 */
	public void unRegister(){
		LogUtil.Verbose(getClass().getSimpleName(), "unRegister()");
		// mAdapter is null until setAdapter has run, so an early call does nothing.
		if(mAdapter != null){
			mAdapter.unbindService();
			mAdapter.unRegisterContentObserver();
		}
	}
}
