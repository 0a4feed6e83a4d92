/*
 * Shows local music grouped by the folder that holds it: getData reads the imported and downloaded
 * songs through DBUtils, builds one FolderInfo per distinct parent directory with its song count,
 * and returns them as one Page. setAdapter wraps that same mDataList in a LocalFoldersAdapter,
 * attaches the click handlers and writes the folder and song totals into an optional external
 * TextView. A tap opens the folder's songs through MainApplication; a long press asks for
 * confirmation and then runs DeleteMusicsAsyncTask. mDataList, mMusicList and mDownloadMusicList
 * are filled by getData and read by every later step.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.Loading;
import com.norvavel.music.fm.adapter.LocalFoldersAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.MyDialog;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件夹ListView
 */
public class NewLocalFolderListView extends BaseListView1<FolderInfo> {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private TextView mNotice;
	private TextView mTextTile;
	public static final String LIST_EMPTY_ACTION = "list_empty_action";
	public static final String SCAN_COMPLTED_ACTION = "scan_complted_action";

	private Handler handler = new Handler();
	private List<FolderInfo> mDataList;
	private LocalFoldersAdapter mLocalFoldersAdapter;
	private List<MusicPO> mMusicList;
	private List<MusicPO> mDownloadMusicList;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The intent carries the folder's full path and its display name, so the next screen
			// can find the folder's songs.
			FolderInfo info = mDataList.get(position);
			Intent intent = new Intent();
			intent.putExtra(ShareData.LOCAL_MUSIC_DIR, info.getDesc());
			intent.putExtra(ShareData.LOCAL_MUSIC_FILE_NAME, info.getName());
			MainApplication.getMain().jump(76, intent);
			try {
				// File.getParent gives no trailing separator, so a slash is appended before
				// comparing with the download directory constant; only that folder logs the
				// statistic event.
				if ((mDataList.get(position).getDesc() + "/").equals(Loading.DOWNLOAD_DIR)) {
					Statistic.getInstance(mContext).event("stat_user", "localDownloadList", "", "本地打开下载列表", LoginBusiness.getTomId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions outside the folder list are ignored, but the long press is still consumed
			// by returning true.
			if (position < mDataList.size()) {
				final FolderInfo info = mDataList.get(position);
				// 下载目录不允许删除
				if (!(mDataList.get(position).getDesc() + "/").equals(Loading.DOWNLOAD_DIR)) {
					final MyDialog dialog = new MyDialog(mContext, "确定要删除么？", "删除", "取消");
					dialog.setOkClickListener(new MyDialog.OkayClickListener() {

						@Override
						public void OnClickListener(Object o) {
							new DeleteMusicsAsyncTask().execute(info);
						}
					});
					dialog.show();
				}
			}
			mLocalFoldersAdapter.notifyDataSetChanged();
			return true;
		}
	};

	/**
	 * Deletes one folder's songs off the UI thread, collecting each deleted song in mList so
	 * onPostExecute can work out the new song total without reloading from the database.
	 */
	class DeleteMusicsAsyncTask extends AsyncTask<FolderInfo, String, String> {

		@Override
		protected String doInBackground(FolderInfo... params) {
			if (params.length > 0) {
				FolderInfo info = params[0];
				// Only the imported list is scanned, so songs from the downloaded list in the same
				// folder are not deleted here.
				for (MusicPO music : mMusicList) {
					if (!TextUtils.isEmpty(music.getMp3Path())
							&& info.getDesc().equals(new File(music.getMp3Path().trim()).getParent())) {
						DBUtils.deleteMusic(mContext, music);
						publishProgress(music.getMusicName());
						mList.add(music);
					}
				}
				// Drops the folder entry from the list that the adapter also holds, so the folder
				// disappears on the next notifyDataSetChanged.
				mDataList.remove(info);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			MyToast.makeText(mContext, "删除完成", Toast.LENGTH_SHORT).show();
			if (GetAdapter() != null) {
				GetAdapter().notifyDataSetChanged();
				// mMusicList is not reloaded, so deleted songs are subtracted. For example, 10
				// imported, 3 deleted and 4 downloaded gives 10 - 3 + 4 = 11.
				int size = mMusicList.size() - mList.size() + mDownloadMusicList.size();
				// Clearing mList means the next deletion counts from zero.
				mList.clear();
				if (mDataList.size() != 0) {
					setInfoText("共 " + mDataList.size() + " 个文件夹，" + size + " 首歌");
				} else {
					setInfoText("");
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String name = values[0];
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Holds only the songs deleted by the most recent DeleteMusicsAsyncTask run.
	 */
	List<MusicPO> mList = new ArrayList<MusicPO>();

	public NewLocalFolderListView(Context context) {
		super(context);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		View sp = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
		mNotice = (TextView) sp.findViewById(R.id.tv_notice);
		mNotice.setVisibility(View.VISIBLE);
		mNotice.setText("你还没有导入过歌曲");

		mTextTile = (TextView) sp.findViewById(R.id.tv_localmusic_title);
		mTextTile.setText("导入手机歌曲，自由畅听");

		// The inflated notice layout is used as the list's empty view.
		this.SetSpEmptyView(sp);
		this.GetDataAsync();
	}

	@Override
	protected Page<FolderInfo> getData() {
		setPageList(null);
		Page<FolderInfo> page = null;
		try {
			page = new Page<FolderInfo>();
			// mDataList is reused rather than replaced, because the adapter keeps a reference to
			// it.
			mMusicList = DBUtils.getAllLocalMusics(mContext);// 导入的所有歌曲
			if (mDataList == null) {
				mDataList = new ArrayList<FolderInfo>();
			}
			mDataList.clear();
			mDownloadMusicList = DBUtils.getDownLoadNotListMusic(mContext); // 下载的所有歌曲
			// Downloaded songs are grouped first, so their folders come before those of imported
			// songs. Entries with an empty path or an empty parent name are skipped.
			for (MusicPO music : mDownloadMusicList) {
				if (TextUtils.isEmpty(music.getMp3Path())) {
					continue;
				}
				File file = new File(music.getMp3Path().trim());
				// 收集所在文件夹
				String name = file.getParentFile().getName();
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				if (mDataList.size() == 0) {
					FolderInfo info = new FolderInfo();
					info.setName(name);
					info.setDesc(file.getParent());
					mDataList.add(info);
					continue;
				}
				boolean isExits = false;
				// Folders are deduplicated by full parent path, so two folders with the same name
				// in different places stay separate entries.
				for (FolderInfo info : mDataList) {
					if (info.getDesc().equals(file.getParent())) {
						isExits = true;
						break;
					}
				}
				if (!isExits) {
					FolderInfo info = new FolderInfo();
					info.setName(name);
					info.setDesc(file.getParent());
					mDataList.add(info);
				}
			}
			for (MusicPO music : mMusicList) {
				if (TextUtils.isEmpty(music.getMp3Path())) {
					continue;
				}
				File file = new File(music.getMp3Path().trim());
				// 收集所在文件夹
				String name = file.getParentFile().getName();
				if (TextUtils.isEmpty(name)) {
					continue;
				}
				if (mDataList.size() == 0) {
					FolderInfo info = new FolderInfo();
					info.setName(name);
					info.setDesc(file.getParent());
					mDataList.add(info);
					continue;
				}
				boolean isExits = false;
				for (FolderInfo info : mDataList) {
					if (info.getDesc().equals(file.getParent())) {
						isExits = true;
						break;
					}
				}
				if (!isExits) {
					FolderInfo info = new FolderInfo();
					info.setName(name);
					info.setDesc(file.getParent());
					mDataList.add(info);
				}
			}

			LogUtil.Verbose("0716", "size:" + mDataList.size());
			// The Handler was created together with the view, so runnableUi runs on that thread's
			// looper rather than on this new thread.
			new Thread() {

				public void run() {
					handler.post(runnableUi);
				}

			}.start();

			// 统计每个文件夹中的歌曲数
			for (FolderInfo info : mDataList) {
				// Example: /sdcard/Music/a.mp3 imported and /sdcard/Music/b.mp3 downloaded give a
				// single folder named Music, with path /sdcard/Music and a count of 2.
				int num = 0;
				for (MusicPO music : mDownloadMusicList) {
					if (!TextUtils.isEmpty(music.getMp3Path())
							&& info.getDesc().equals(new File(music.getMp3Path().trim()).getParent())) {
						num++;
					}
				}
				for (MusicPO music : mMusicList) {
					if (!TextUtils.isEmpty(music.getMp3Path())
							&& info.getDesc().equals(new File(music.getMp3Path().trim()).getParent())) {
						num++;
					}
				}
				info.setNum(num);
			}

			if (mDataList != null) {
				page.setNum(mDataList.size());
				page.setList(mDataList);
				page.setTotalCount(mDataList.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building, such as a song path with no parent directory, makes
			// the method return null instead of a partial page.
			page = null;
		}
		return page;
	}

	/**
	 * Clears the totals text when no folder was found, because setAdapter's text would otherwise
	 * show zero counts.
	 */
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			// 更新界面
			if (mDataList.size() == 0) {
				setInfoText("");
			}
		}

	};

	@Override
	protected BaseAdapter setAdapter() {
		LogUtil.Verbose("0716", "setAdapter,size:" + mDataList.size());
		mLocalFoldersAdapter = new LocalFoldersAdapter(mContext, mDataList);
		this.GetListView().setOnItemLongClickListener(onItemLongClickListener);
		this.GetListView().setOnItemClickListener(onItemClickListener);
		// The total adds both lists without deduplication, so a song present in both lists is
		// counted twice.
		int size = mMusicList.size() + mDownloadMusicList.size();
		setInfoText("共 " + mDataList.size() + " 个文件夹，" + size + " 首歌");
		return mLocalFoldersAdapter;
	}

	/**
	 * This does nothing until setInfoTextView has supplied a view.
	 */
	public void setInfoText(String text) {
		if (tvInfo != null) {
			tvInfo.setText(text);
		}
	}

	private TextView tvInfo;

	public void setInfoTextView(TextView tvInfo) {
		this.tvInfo = tvInfo;
	}

}
