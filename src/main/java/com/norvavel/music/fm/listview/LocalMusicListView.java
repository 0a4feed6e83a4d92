/*
 * Lists the local songs stored directly in one folder and drives a manage and delete mode over
 * them. getData chooses its source query by whether the folder is the download directory. It then
 * keeps only the entries whose mp3 file's parent directory equals mFolderDir. setAdapter builds
 * PlayListAdapter1 over that list, wires the selection and deletion callbacks to the optional
 * tvInfo label, and stores a local song count in SharedPreferences named after app_name.
 * setAdapterState and the delete listener switch the adapter between browsing (state 1) and
 * selecting (state 2).
 */
package com.norvavel.music.fm.listview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.Loading;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地音乐列表
 */
public class LocalMusicListView extends BaseListView1<MusicPO> {

	private List<MusicPO> mDataList;
	private PlayListAdapter1 mPlayListAdapter1;
	private Context mContext;
	private String mFolderDir;
	private String title;
	private TextView tvInfo;
	private LayoutInflater mLayoutInflater;
	private TextView mNotice;
	private TextView mTextTile;
	/**
	 * Broadcast action names. LIST_EMPTY_ACTION is sent when manage mode is left with an empty
	 * adapter list.
	 */
	public static final String SCAN_COMPLTED_ACTION = "scan_complted_action";
	public static final String LIST_EMPTY_ACTION = "list_empty_action";

	public LocalMusicListView(Context context, String foldedDir, String title) {
		super(context);
		mContext = context;
		this.mFolderDir = foldedDir;
		this.title = title;
		mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
		mNotice = (TextView) view.findViewById(R.id.tv_notice);
		mNotice.setVisibility(View.VISIBLE);
		mNotice.setText("你还没有导入过歌曲");
		mTextTile = (TextView) view.findViewById(R.id.tv_localmusic_title);
		mTextTile.setText("导入手机歌曲，自由畅听");
		SetSpEmptyView(view);
		GetDataAsync();
	}

	/**
	 * 改变播放列表选中数目文字
	 */
	private void setInfoText(String text) {
		// tvInfo stays null until setInfoTextView is called, and until then text updates are
		// dropped.
		if (tvInfo != null) {
			tvInfo.setText(text);
		}
	}

	public void destroy() {
		if (mPlayListAdapter1 != null) {
			mPlayListAdapter1.destroy();
		}
		// Besides releasing the adapter, destroy also ends any loading state.
		endLoading();
	}

	@Override
	protected Page<MusicPO> getData() {
		Page<MusicPO> page = new Page<MusicPO>();
		try {
			mDataList = new ArrayList<MusicPO>();
			String downlaodDir = Loading.DOWNLOAD_DIR;
			List<MusicPO> lists;
			// Matches only when DOWNLOAD_DIR equals the folder plus a slash. For example,
			// "/sdcard/music" matches "/sdcard/music/", and in that case the download query is
			// used instead of all local songs.
			if ((mFolderDir + "/").equals(downlaodDir)) {
				lists = DBUtils.getDownLoadNotListMusic(mContext);
			} else {
				lists = DBUtils.getAllLocalMusics(mContext);
			}
			for (MusicPO temp : lists) {
				// Entries with no mp3 path are skipped before a File is built.
				if (TextUtils.isEmpty(temp.getMp3Path())) {
					continue;
				}
				File file = new File(temp.getMp3Path().trim());
				String parentDir = file.getParent();
				// Compares the parent directory exactly, so songs in subfolders are left out. For
				// example, "/sdcard/music/a.mp3" has the parent "/sdcard/music".
				if (!TextUtils.isEmpty(parentDir) && parentDir.equals(mFolderDir)) {
					LogUtil.Verbose("0717", "path:" + temp.getMp3Path());
					mDataList.add(temp);
				}
			}

			if (mDataList != null) {
				page.setNum(mDataList.size());
				page.setList(mDataList);
				page.setTotalCount(mDataList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception returns null, not the partly filled page.
			return null;
		}
		return page;

	}

	@Override
	protected BaseAdapter setAdapter() {
		// The previous adapter is destroyed whenever the adapter is rebuilt.
		if (mPlayListAdapter1 != null) {
			mPlayListAdapter1.destroy();
		}
		mPlayListAdapter1 = new PlayListAdapter1(mContext, mDataList, "本地音乐");
		mPlayListAdapter1.setPlaylistType(ShareData.PLAYLIST_TYPE_LOCAL_MUSIC);
		mPlayListAdapter1.setSelectCallBack(new PlayListAdapter1.SelectCallBack() {

			@Override
			public void onSelectCallBack(int count) {
				setInfoText("选中 " + String.valueOf(count) + " 首");
			}
		});
		mPlayListAdapter1.setDeleteCallBack(new PlayListAdapter1.DeleteCallBack() {
			@Override
			public void onDeleteCallBack(int count) {

				// The count passed in is replaced by mDataList's size, which is both shown and
				// stored. An empty list clears the label and stores 0.
				if (null != mDataList) {

					if (0 == mDataList.size()) {
						setInfoText("");
						count = 0;
					} else {
						count = mDataList.size();
						setInfoText("共 " + count + " 首");
					}
					SharedPreferences preferences = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name), 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt(ShareData.SP_LOCAL_MUSIC_COUNT, count);
					editor.commit();
				}
			}
		});
		if (mDataList != null) {
			if (0 == mDataList.size()) {
				setInfoText("");
			} else {
				// Sets the starting label from the filtered list size, for example "共3首" for three
				// songs.
				setInfoText("共" + String.valueOf(mDataList.size()) + "首");
			}
		}
		// The stored count comes from getAllLocalAndCachCount, not from this folder's list size.
		int count = DBUtils.getAllLocalAndCachCount(mContext);
		SharedPreferences preferences = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name), 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(ShareData.SP_LOCAL_MUSIC_COUNT, count);
		editor.commit();

		return mPlayListAdapter1;
	}

	/**
	 * 改变状态之后，更新adapter
	 */
	public void setAdapterState(TextView tv_manage, TextView tv_delete, TextView mTextCount) {

		// && binds tighter than ||. Manage mode can be entered only with a non-empty list, but it
		// can always be left once the label no longer reads "管理", even after every song was
		// deleted.
		if (mDataList != null && 0 != mDataList.size() || !tv_manage.getText().equals("管理")) {
			if (mPlayListAdapter1 != null) {
				// Entering selection mode shows the delete button in place of the count and resets
				// the selected count to 0.
				if (mPlayListAdapter1.getState() == 1) {

					tv_manage.setText("完成");
					tv_manage.getCompoundDrawables()[0].setLevel(1);
					mPlayListAdapter1.setState(2);

					mTextCount.setVisibility(View.INVISIBLE);
					tv_delete.setVisibility(View.VISIBLE);
					tv_delete.setOnClickListener(onDeleteClickListener);
					setInfoText("选中 0 首");
				} else {
					tv_manage.setText("管理");
					tv_manage.getCompoundDrawables()[0].setLevel(0);
					mPlayListAdapter1.setState(1);
					// Leaving selection mode clears every selection before the label falls back to
					// the total.
					mPlayListAdapter1.clearSelectedState();
					// 最后一条歌删除以后，也要发送空列表广播
					if (null != mPlayListAdapter1.mList && 0 == mPlayListAdapter1.mList.size()) {
						Intent item = new Intent(LIST_EMPTY_ACTION);
						mContext.sendBroadcast(item);
					}
					mTextCount.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.INVISIBLE);
					if (null != mDataList) {
						if (0 == mDataList.size()) {
							setInfoText("");
						} else {
							setInfoText("共 " + String.valueOf(mDataList.size()) + " 首");
						}
					}

				}

			} else {
				tv_manage.setText("管理");
				tv_manage.getCompoundDrawables()[0].setLevel(0);

				if (mPlayListAdapter1 != null) {
					mPlayListAdapter1.setState(1);
				}
			}
			// On both paths, the stored count is refreshed from getAllLocalCount.
			int count = DBUtils.getAllLocalCount(mContext);
			SharedPreferences preferences = mContext.getSharedPreferences(mContext.getResources().getString(R.string.app_name), 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(ShareData.SP_LOCAL_MUSIC_COUNT, count);
			editor.commit();
		} else {
			// With no songs and the idle label, only an informational dialog is shown.
			AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
			builder.setMessage("你没有本地歌曲，请导入后再进行管理。");
			builder.setPositiveButton("确认", null);
			builder.show();
		}

	}

	/**
	 * 点击删除监听
	 */
	private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPlayListAdapter1 != null) {

				mPlayListAdapter1.deleteSelectMusics();
				// After the delete, the label reads zero selected.
				setInfoText("选中 0 首歌曲");
			}
		}
	};

	/**
	 * 设置选中数目显示
	 */
	public void setInfoTextView(TextView infoTextView) {
		this.tvInfo = infoTextView;
	}
}
