/*
 * Lists the songs cached on the device, reading them all at once from DBUtils as a single page and
 * showing them through PlayListAdapter1. The constructor installs a custom empty message and
 * starts the load, so getData and then setAdapter run through the base class's task, both using
 * mDataList. setAdapterState toggles the adapter between a browse state and a select-and-delete
 * state while updating a caller-supplied info TextView. Each successful load and each toggle also
 * stores the combined local and cached count in the app's SharedPreferences.
 */
package com.norvavel.music.fm.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;

import java.util.List;

public class CacheMusicListView extends BaseListView1<MusicPO> {

	private Context mContext;// 初始化 上下文对象

	/**
	 * Set by getData and read by setAdapter and the info texts; null when the query returned null.
	 */
	private List<MusicPO> mDataList;// 查询出来数据融入的集合
	/**
	 * Refreshed from GetAdapter in setAdapterState; the delete listener uses it.
	 */
	private BaseAdapter mAdapter;

	private LayoutInflater mLayoutInflater;

	private TextView mTextTile, tvInfo;

	public CacheMusicListView(Context context) {
		super(context);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(this.mContext);
		View view = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
		mTextTile = (TextView) view.findViewById(R.id.tv_localmusic_title);
		mTextTile.setText("还未缓存过手机歌曲呢！");
		// Registering the custom view before GetDataAsync makes a first load with no songs show
		// this message instead of the retry view.
		SetSpEmptyView(view);
		GetDataAsync();
	}

	@Override
	protected Page<MusicPO> getData() {
		Page<MusicPO> page = null;
		try {
			page = new Page<MusicPO>();
			mDataList = DBUtils.getCacheMusics(mContext);
			if (mDataList != null) {
				// num and totalCount both equal the size, so all cached songs form one page.
				page.setNum(mDataList.size());
				page.setList(mDataList);
				page.setTotalCount(mDataList.size());
			}

			// 从数据索取总数量
			int count = DBUtils.getAllLocalAndCachCount(mContext);
			SharedPreferences sharedPreferences = mContext.getSharedPreferences(
					mContext.getResources().getString(R.string.app_name), 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
			editor.putInt(ShareData.SP_LOCAL_MUSIC_COUNT, count);
			// commit writes synchronously, here on the task's background thread.
			editor.commit();// 提交修改
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure yields null, which the base treats as no new data.
			page = null;
		}

		return page;
	}

	@Override
	protected BaseAdapter setAdapter() {
		// Built with the same list that getData stored in mDataList.
		PlayListAdapter1 adapter = new PlayListAdapter1(mContext, mDataList, "缓存列表");

		adapter.setPlaylistType(ShareData.PLAYLIST_TYPE_CACHE_MUSIC);
		// 每选择一次更新一次
		adapter.setSelectCallBack(new PlayListAdapter1.SelectCallBack() {

			@Override
			public void onSelectCallBack(int count) {
				setInfoText("选中 " + String.valueOf(count) + " 首");
			}
		});
		if (mDataList != null) {
			setInfoText("共 " + String.valueOf(mDataList.size()) + " 首");
		}
		return adapter;
	}

	/**
	 * 设置管理按钮
	 * 
	 * @param tvAge
	 */
	public void setAdapterState(TextView tvAge, TextView tvDeleta, TextView infoTV) {
		// Reads the adapter the base built after the first non-empty load; it is null before that.
		mAdapter = this.GetAdapter();

		// With no songs, a tap while the label reads 管理 only shows a dialog and leaves the state
		// unchanged.
		if (mDataList == null || mDataList.size() == 0) {// 列表数据为null的时候=>管理不可点
			if (tvAge.getText().equals("管理")) {
				AlertDialog.Builder alterdialog = new AlertDialog.Builder(mContext);
				alterdialog.setMessage("你没有缓存歌曲，请缓存后再进行管理。");
				alterdialog.setPositiveButton("确认", null);
				alterdialog.show();
				return;
			}
		}
		if (mAdapter != null) {

			// State 1 switches to 2 with label 完成, drawable level 1 and the delete button shown;
			// any other state switches back to 1. tvAge needs a left compound drawable, since its
			// level is set.
			if (((PlayListAdapter1) mAdapter).getState() == 1) {

				tvAge.setText("完成");
				tvAge.getCompoundDrawables()[0].setLevel(1);
				((PlayListAdapter1) mAdapter).setState(2);
				tvDeleta.setVisibility(View.VISIBLE);
				tvDeleta.setOnClickListener(onDeleteClickListener);
				setInfoText("选中 0 首歌曲");
			} else {
				tvAge.setText("管理");
				tvAge.getCompoundDrawables()[0].setLevel(0);
				((PlayListAdapter1) mAdapter).setState(1);
				tvDeleta.setVisibility(View.INVISIBLE);
				if (mDataList != null) {
					setInfoText("共 " + String.valueOf(mDataList.size()) + " 首歌曲");
				}
			}
		} else {
			tvAge.setText("管理");
			tvAge.getCompoundDrawables()[0].setLevel(0);
			if ((PlayListAdapter1) mAdapter != null) {
				((PlayListAdapter1) mAdapter).setState(1);
			}
		}
		// 从数据索取总数量
		int count = DBUtils.getAllLocalAndCachCount(mContext);
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				mContext.getResources().getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();// 获取编辑器
		editor.putInt(ShareData.SP_LOCAL_MUSIC_COUNT, count);
		editor.commit();// 提交修改
	}

	private OnClickListener onDeleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Deletion is delegated to the adapter, and the selection counter is reset to zero
			// afterwards.
			if (mAdapter != null) {
				((PlayListAdapter1) mAdapter).deleteSelectMusics();

				setInfoText("选中 0 首歌曲");
			}
		}
	};

	private void setInfoText(String info) {
		// Does nothing until setInfoTextView supplies a view, and ignores empty text.
		if (tvInfo != null && !TextUtils.isEmpty(info)) {
			tvInfo.setText(info);
		}
	}

	public void setInfoTextView(TextView tvInfo) {
		this.tvInfo = tvInfo;
	}

	/**
	 * 释放缓存音乐控件资源
	 */
	public void destroy() {
		// Releases the adapter if one was built, then closes any loading dialog.
		BaseAdapter adapter = this.GetAdapter();
		if (adapter != null) {
			((PlayListAdapter1) adapter).destroy();
		}
		endLoading();
	}

}
