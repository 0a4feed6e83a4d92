/*
 * Lists MusicPO singles; an item carrying NewSinglesPO data also shows a month and year header.
 * Each row's "more" button opens an ActionListDialog for its own MusicPO. The constructor binds
 * DownloadService through the application. Once the connection reports in, the service is kept so
 * that each dialog can receive it. destroy unbinds it, so the owner should call destroy when the
 * list is discarded. MusicObserver re-reads one song's download state from the Music content
 * provider into its MusicPO and then refreshes the list.
 */
package com.norvavel.music.fm.adapter;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.dialog.ActionListDialog;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.download.Music;
import com.norvavel.music.fm.po.ConfigItem;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;

import java.io.File;
import java.util.List;

public class NewSinglesListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MusicPO> mDataList;
	private List<ConfigItem> mConfigItems;
	private LayoutInflater mInflater;
	/**
	 * Set only after bindService returns without throwing; it keeps destroy from unbinding a
	 * connection that was never made.
	 */
	private boolean isRegistConnServer = false;

	public NewSinglesListAdapter(Context mContext, List<MusicPO> mDataList,
			List<ConfigItem> mConfigItems) {
		super();
		this.mContext = mContext;
		this.mDataList = mDataList;
		mInflater = LayoutInflater.from(mContext);
		this.mConfigItems = mConfigItems;
		// Binding is asynchronous: mDownloadService stays null until onServiceConnected runs.
		// BIND_AUTO_CREATE starts the service if it is not running.
		try {
			MainApplication.getMain().bindService(
					new Intent(mContext, DownloadService.class),
					serviceConnection, Service.BIND_AUTO_CREATE);
			isRegistConnServer = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroy() {
		try {
			if (this.isRegistConnServer) {
				// The flag is cleared before unbinding, so a second destroy call does nothing.
				isRegistConnServer = false;
				MainApplication.getMain().unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public int getCount() {
		if (mDataList != null && mDataList.size() > 0) {
			return mDataList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the MusicPO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view is reused only if its tag is this adapter's ViewHolder; otherwise a
		// fresh row is inflated.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.new_singles_adapter, null);
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.tv_author);
			holder.tvSongName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rlMonth = (RelativeLayout) convertView.findViewById(R.id.rl_month);
			holder.tvTimer = (TextView) convertView.findViewById(R.id.tv_timer);
			holder.tvTimerMonth = (TextView) convertView.findViewById(R.id.tv_timer_month);
			holder.llMore = (LinearLayout) convertView.findViewById(R.id.ll_more);
			holder.dash1 = (ImageView) convertView.findViewById(R.id.dash1);
			Utils.fixBackgroundRepeat(holder.dash1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mDataList != null) {
			// Indexes the list directly, so positions must stay within mDataList as counted by
			// getCount.
			MusicPO musicPO = mDataList.get(position);
			if (musicPO.getNewSinglesPO() != null) {
				holder.rlMonth.setVisibility(View.VISIBLE);
				String date = musicPO.getNewSinglesPO().getDate();
				// The date is expected as month, "月", "/" and year. For "5月/YYYY" the month label
				// gets "5" and the year label gets the text after the slash followed by "年".
				String month = date.split("/")[0].split("月")[0];
				String year = date.split("/")[1];
				holder.tvTimer.setText(year + "年");
				holder.tvTimerMonth.setText(month);
			} else {
				holder.rlMonth.setVisibility(View.GONE);
			}
			// Empty names leave whatever text the recycled row already had.
			if (!Utils.isEmpty(musicPO.getMusicName())) {
				holder.tvSongName.setText(musicPO.getMusicName());
			}
			if (!Utils.isEmpty(musicPO.getAuthorName())) {
				holder.tvAuthor.setText(musicPO.getAuthorName());
			}
			// The row's MusicPO rides on the button's tag; the shared listener reads it back, so
			// one listener instance serves every row.
			holder.llMore.setTag(musicPO);
			holder.llMore.setOnClickListener(chooseClickListener);

		}

		return convertView;
	}

	View.OnClickListener chooseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicPO musicPO = (MusicPO) v.getTag();
			if (musicPO != null) {
				ActionListDialog chooseDialog = new ActionListDialog(mContext,
						musicPO, null, "");
				chooseDialog.show();
				// The service is handed over after show and is null if the binding has not
				// connected yet.
				chooseDialog.setDownloadService(mDownloadService);
			}
		}
	};
	
	public final class ViewHolder {
		LinearLayout llMore;
		ImageView ivChoose, dash1;
		TextView tvAuthor, tvSongName, tvTimer, tvTimerMonth;
		RelativeLayout rlSingles, rlMonth;
	}

	class MusicObserver extends ContentObserver {

		private MusicPO mMusicPO;

		public MusicObserver(MusicPO musicPO) {
			// A no-argument Handler uses the constructing thread's Looper, so onChange is
			// delivered on that thread.
			super(new Handler());
			mMusicPO = musicPO;
		}

		public MusicPO getMusicPO() {
			return mMusicPO;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// under mMusicPO's lock, so that a running download's steps see none of it half done
			if (mMusicPO != null) synchronized (mMusicPO) {
				LogUtil.Verbose("autoDownload",
						"MusicObserver onChange:" + mMusicPO.getMusicName()
								+ ",state:" + mMusicPO.getState());
				String[] projection = new String[] { "state",
						"position", "size", "mp3_path" };
				Cursor cur = null;
				try {
					// Queries the single row at CONTENT_URI plus "/" plus the song id, reading
					// only state, position, size and mp3_path.
					cur = mContext.getContentResolver().query(
							Uri.parse(Music.CONTENT_URI + "/"
									+ mMusicPO.getId()), projection, null,
							null, null);
					// Only the first row is read; if there is none, the MusicPO keeps its old
					// values.
					if (cur.moveToNext()) {
						int state = cur.getInt(cur
								.getColumnIndexOrThrow("state"));
						long position = cur.getLong(cur
								.getColumnIndexOrThrow("position"));
						long size = cur.getLong(cur
								.getColumnIndexOrThrow("size"));
						String mp3Path = (cur.getString(cur
								.getColumnIndexOrThrow("mp3_path")));
						mMusicPO.setState(state);
						mMusicPO.setPosition(position);
						mMusicPO.setSize(size);
						mMusicPO.setMp3Path(mp3Path);
					
						// 空闲、暂停或出错时，根据本地文件是否存在更新标记
						if (mMusicPO != null
								&& (mMusicPO.getState() == 0
										|| mMusicPO.getState() == 4 || mMusicPO
										.getState() == 9)) {
							if (!TextUtils.isEmpty(mMusicPO.getMp3Path())
									&& new File(mMusicPO.getMp3Path()).exists()) {
								mMusicPO.setMp3FileExist(true);
							} else {
								mMusicPO.setMp3FileExist(false);
							}
						}
						LogUtil.Verbose("autoDownload",
								"MusicObserver changed:" + mMusicPO.getMusicName()
										+ ",state:" + mMusicPO.getState());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (cur != null) {
							cur.close();
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
				// Refreshes the list even when the query failed, so the rows redraw from whatever
				// the MusicPO now holds.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Filled in by serviceConnection; null before the connection is made.
	 */
	DownloadService mDownloadService;
	public boolean isRegistServer = false;

	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder localBinder) {
			DownloadService.DownloadBinder binder = ((DownloadService.DownloadBinder) localBinder);
			// The binder is cast to DownloadBinder, so this connection only works with
			// DownloadService's own binder.
			mDownloadService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
}
