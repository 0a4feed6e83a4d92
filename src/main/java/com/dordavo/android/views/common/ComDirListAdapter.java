/*
 * Adapts a list of ComDirListItem entries to rows of a layout chosen by the caller, each row
 * showing a title and a background icon. The layout must contain the com_dl_tv_title and
 * com_dl_iv_icon views, which getView looks up once for each new row and keeps in a ViewHolder.
 */
package com.dordavo.android.views.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordavo.android.po.ComDirListItem;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class ComDirListAdapter extends BaseAdapter {
	private List<ComDirListItem> list = new ArrayList<ComDirListItem>();

	private LayoutInflater mInflater;
	private int layoutReid;

	public ComDirListAdapter(Context context, List<ComDirListItem> list,
			int layoutReid) {
		this.list = list;
		this.layoutReid = layoutReid;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// The list given to the constructor is used directly, so it must not be null.
		return list.size();
	}

	public Object getItem(int position) {
		if (list.size() != 0) {
			return list.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(layoutReid, null);
			holder = new ViewHolder();
			holder.tv_Title = (TextView) convertView
					.findViewById(R.id.com_dl_tv_title);
			holder.iv_Icon = (ImageView) convertView
					.findViewById(R.id.com_dl_iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ComDirListItem comDir = list.get(position);

		holder.tv_Title.setText(comDir.getName());
		// An icon id of 0 means no resource was given, so the arrow drawable is used instead;
		// setting the icon on every bind keeps a recycled row from showing the previous item's
		// icon.
		if (comDir.getIconPath() != 0) {
			holder.iv_Icon.setBackgroundResource(comDir.getIconPath());
		} else {
			holder.iv_Icon.setBackgroundResource(R.drawable.bl_icon_arrow);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_Title;
		ImageView iv_Icon;
	}
}
