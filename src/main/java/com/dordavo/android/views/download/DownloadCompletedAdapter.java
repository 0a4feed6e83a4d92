/*
 * Supplies list rows for finished download tasks, each showing the file name, a result label and a
 * hint about what a tap does. Rows are recycled through a ViewHolder kept as the view's tag. The
 * list is the caller's own object, so adapter positions match the caller's list.
 */
package com.dordavo.android.views.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordavo.android.po.DownloadTask;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已下载
 * 
 */
public class DownloadCompletedAdapter extends BaseAdapter {
	private static final String tag = "DownloadCompletedAdapter";
	private LayoutInflater mInflater;
	public List<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            环境上下文
	 * @param downloadTasks
	 *            下载任务
	 */
	public DownloadCompletedAdapter(Context context, List<DownloadTask> downloadTasks) {
		// Replaces the default empty list, so getCount and getView read the caller's list
		// directly.
		this.downloadTasks = downloadTasks;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return downloadTasks.size();
	}

	@Override
	public Object getItem(int position) {
		if (downloadTasks == null || downloadTasks.size() == 0) {
			return null;
		}
		return downloadTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dl_completed_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.dl_tv_completed_item_title);
			holder.tvTips = (TextView) convertView.findViewById(R.id.dl_tv_completed_item_tips);
			holder.tvResult = (TextView) convertView.findViewById(R.id.dl_tv_completed_item_result);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		DownloadTask downloadTask = downloadTasks.get(position);
		if (downloadTask != null) {
			String title = "";
			try {
				// The title is the text after the last '/': '/sdcard/music/a.mp3' gives 'a.mp3'. A
				// path with no '/' is shown whole, since lastIndexOf returns -1 and substring
				// starts at 0. A null path is caught and leaves the title empty.
				String savePath = downloadTask.getPath();
				title = savePath.substring(savePath.lastIndexOf("/") + 1);
			} catch (Exception e) {
				LogUtil.Verbose(tag, "getTitle:" + e.getMessage());
			}
			String result = "";
			String tips = "";
			// Status 2 is success, 3 abandoned and 4 failed. Any other value is labelled unknown
			// but still offers the re-download hint.
			switch (downloadTask.getStatus()) {
			// 成功
			case 2:
				result = "成功";
				// Only type 0 gets a play hint on success, and other types show an empty hint.
				// This matches the panel, which acts on a successful tap only for type 0.
				if (downloadTask.getType() == 0) {
					tips = "单击该项进行播放";
				}
				break;

			// 放弃
			case 3:
				result = "放弃";
				tips = "单击该项重新下载";
				break;

			// 失败
			case 4:
				result = "失败";
				tips = "单击该项重新下载";
				break;

			default:
				result = "未知";
				tips = "单击该项重新下载";
				break;
			}

			holder.tvTitle.setText(title);
			holder.tvTips.setText(tips);
			holder.tvResult.setText(result);
		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle, tvTips, tvResult;
	}

}
