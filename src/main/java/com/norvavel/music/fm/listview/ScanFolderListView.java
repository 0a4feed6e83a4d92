/*
 * Groups the device's audio files by folder so the user can tick folders. getData reads file paths
 * from MediaStore and counts files per parent folder into ScanFolderInfo entries; setAdapter shows
 * them through ScanFolderAdapter and writes the folder count into tvTitleTop when one was given.
 * The one-argument constructor also adds an empty-state view with a button; the two-argument one
 * only keeps the title view.
 */
package com.norvavel.music.fm.listview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.ScanFolderAdapter;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.ScanFolderInfo;

import java.util.ArrayList;
import java.util.List;

public class ScanFolderListView extends BaseListView<ScanFolderInfo> {
	private Context mContext;
	private TextView tvTitleTop;
	private LayoutInflater mLayoutInflater;
	View mEmptyScanView;
	private ImageView ivEmpty;
	private TextView mButton;
	private TextView mTextTile;
	private TextView mTextTile1;

	public ScanFolderListView(Context context) {
		super(context);
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mEmptyScanView = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
		ivEmpty = (ImageView) mEmptyScanView.findViewById(R.id.iv_empty);
		ivEmpty.setImageResource(R.drawable.input_nonesong_icon);
		mButton = (TextView) mEmptyScanView.findViewById(R.id.tv_button_tofind_music);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
				// mContext must be an Activity for the cast above; the activity is finished, then
				// "list_empty_action" is broadcast.
				Intent intent = new Intent("list_empty_action");
				mContext.sendBroadcast(intent);
			}
		});
		mTextTile1 = (TextView) mEmptyScanView.findViewById(R.id.tv_localmusic_title1);
		mTextTile1.setVisibility(View.VISIBLE);
		mTextTile1.setTypeface(null, Typeface.NORMAL);
		mTextTile1.setTextColor(getResources().getColor(R.color.empty_font_color));
		mTextTile1.setText("没有扫描到本地歌曲");
		mTextTile = (TextView) mEmptyScanView.findViewById(R.id.tv_localmusic_title);
		mTextTile.setText("不如去听听线上的音乐吧");
		addView(mEmptyScanView);
	}

	public ScanFolderListView(Context context, TextView tvTitleTop) {
		// No empty-state view is built here, so setAdapter leaves visibility alone.
		super(context);
		this.mContext = context;
		this.tvTitleTop = tvTitleTop;
	}

	public void destroy() {

		if (mAdapter != null) {

		}
	}

	public List<ScanFolderInfo> getFolderInfos() {
		return mDataList;
	}

	@Override
	protected void getData() {
		String path = "";
		try {
			List<String> list = new ArrayList<String>();
			Cursor cursor = null;
			String[] projection = { MediaStore.Audio.Media.DATA };
			// MediaStore durations are in milliseconds, so only tracks longer than ten seconds are
			// read.
			cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
					"duration > 10000", null, null);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
			}
			cursor.close();
			for (String filePath : list) {
				if (!TextUtils.isEmpty(filePath)) {
					path = filePath;
					try{
					// Cuts off the file name; a path with no slash throws here, is printed, and
					// the whole path is then used as the folder.
					path = path.substring(0, path.lastIndexOf("/"));
					}catch(Exception e){
						e.printStackTrace();
					}
					// Files whose folder equals DOWNLOAD_DIR cut at its last slash are skipped, so
					// that folder is not listed.
					if (!TextUtils.isEmpty(path) && path.equals(DownloadService.DOWNLOAD_DIR.substring(0, DownloadService.DOWNLOAD_DIR.lastIndexOf("/")))) {
						continue;
					}
					if (mDataList == null) {
						mDataList = new ArrayList<ScanFolderInfo>();
					}
					int index = 0;
					// Linear search by path; e.g. /a/x.mp3, /a/y.mp3 and /b/z.mp3 give /a with
					// count 2 and /b with count 1, in first-seen order. New entries start
					// unchecked.
					for (; index < mDataList.size(); index++) {
						ScanFolderInfo folderInfo = mDataList.get(index);
						if (path.equals(folderInfo.getPath())) {
							folderInfo.setCount(folderInfo.getCount() + 1);
							break;
						}
					}
					if (index == mDataList.size()) {
						ScanFolderInfo folderInfo = new ScanFolderInfo();
						folderInfo.setPath(path);
						folderInfo.setCount(1);
						folderInfo.setChecked(false);
						mDataList.add(folderInfo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TextView getTvTitleTop() {
		return tvTitleTop;
	}

	/**
	 * Sets every folder's checked flag and redraws; expects the adapter to exist whenever the list
	 * does.
	 */
	public void selectAll(boolean isChecked) {
		if (mDataList != null) {
			for (ScanFolderInfo fodler : mDataList) {
				fodler.setChecked(isChecked);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setAdapter() {
		mAdapter = new ScanFolderAdapter(mContext, mDataList);
		if (tvTitleTop != null && mDataList != null) {
			// Counts folders, not files.
			tvTitleTop.setText("共" + mDataList.size() + "个文件夹");
		}
		if (mEmptyScanView != null) {
		if (mDataList != null && mDataList.size() == 0) {
			mEmptyScanView.setVisibility(View.VISIBLE);
		} else {
			mEmptyScanView.setVisibility(View.GONE);
		}
		}

	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// Passes the state on to the inner list so its rows stop responding too.
		mListView.setEnabled(isEnabled);
	}

	public void setTvTitleTop(TextView tvTitleTop) {
		this.tvTitleTop = tvTitleTop;
	}

}
