/*
 * Lists scanned folders with a checkbox, a path and a song count, and toggles a folder's checked
 * flag when its row is tapped. After each toggle the rows are refreshed. A broadcast with action
 * SELECTED_ACTION then carries, in SELECTED_EXTRA, whether every folder is now checked.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ScanFolderInfo;

import java.util.List;

public class ScanFolderAdapter extends BaseAdapter {
	private List<ScanFolderInfo> mFolderInfos;
	private LayoutInflater mInflater;
	/**
	 * Action of the broadcast sent after each toggle; SELECTED_EXTRA holds its boolean all-checked
	 * flag.
	 */
	public static final String SELECTED_ACTION = "selected_action";
	public static final String SELECTED_EXTRA = "selected_extra";
	private Context mContext;
	private ListView mListView;

	public ScanFolderAdapter(Context context, List<ScanFolderInfo> infos) {
		this.mInflater = LayoutInflater.from(context);
		this.mFolderInfos = infos;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mFolderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The item-click listener is attached to the parent ListView once, on the first call.
		if (mListView == null) {
			mListView = (ListView) parent;
			mListView.setOnItemClickListener(onItemClickListener);
		}
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.scan_folder_adapter_v2,
					null);
			holder.ivChecked = (ImageView) convertView
					.findViewById(R.id.iv_check_box_v2);
			holder.tvPath = (TextView) convertView.findViewById(R.id.tv_path_v2);
			holder.tvCount = (TextView) convertView
					.findViewById(R.id.tv_count_v2);
			convertView.setTag(holder);
		}
		ScanFolderInfo info = mFolderInfos.get(position);
		if (info != null) {
			// The checked state lives in the ScanFolderInfo itself, so it survives row recycling
			// and is read back here each time.
			if (info.isChecked()) {
				holder.ivChecked.setImageResource(R.drawable.check_box_checked);
			} else {
				holder.ivChecked.setImageResource(R.drawable.check_box_normal);
			}
			holder.tvPath.setText(info.getPath());
			holder.tvCount.setText("发现"+info.getCount()+"首歌曲");

		}
		return convertView;
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The tapped row position indexes the folder list directly; the flag is flipped on the
			// info object, which getView reads on refresh.
			ScanFolderInfo info = mFolderInfos.get(position);
			if (info != null) {
				if (info.isChecked()) {
					info.setChecked(false);
				} else {
					info.setChecked(true);
				}
				notifyDataSetChanged();
				// 发广播通知是否已全部选中
				try {
					// All-checked is false for an empty list and otherwise true only if no folder
					// is unchecked. For example, with three folders of which two are checked,
					// tapping the third broadcasts true.
					boolean isAllChecked = false;
					if (mFolderInfos != null && mFolderInfos.size() != 0) {
						isAllChecked = true;
						for (ScanFolderInfo infos : mFolderInfos) {
							if (!infos.isChecked()) {
								isAllChecked = false;
								break;
							}
						}
					}
					
					Intent mIntent = new Intent(SELECTED_ACTION);
					mIntent.putExtra(SELECTED_EXTRA,isAllChecked);
					mContext.sendBroadcast(mIntent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};

	public final class ViewHolder {
		public TextView tvPath;
		public TextView tvCount;
		public ImageView ivChecked;
	}
}
