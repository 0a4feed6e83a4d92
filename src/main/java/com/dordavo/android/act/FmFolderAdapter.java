/*
 * Feeds a list one row per FmFolder, each showing the folder's favourite name beside an arrow
 * icon; rows come back through convertView for reuse, so only the first inflation of a row sets
 * its icon while every call resets its title.
 */
package com.dordavo.android.act;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.po.FmFolder;
import com.norvavel.music.fm.R;

import java.util.List;

/**
 * The user's folders on the server, one row each with its name.
 */
public class FmFolderAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0 and the list shows no rows.
	 */
	private List<FmFolder> list;
	private LayoutInflater mInflater;

	public FmFolderAdapter(Context context, List<FmFolder> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.size() != 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.com_dir_adapter, null);
			((ImageView) convertView.findViewById(R.id.com_dl_iv_icon)).setBackgroundResource(R.drawable.bl_icon_arrow);
		}
		FmFolder folder = list.get(position);
		((TextView) convertView.findViewById(R.id.com_dl_tv_title)).setText(folder == null ? "" : folder.getFavoriteName());
		return convertView;
	}
}
