/*
 * Turns a list of value strings into title/value rows for a list view. Each row's title is taken
 * from KEYS by its position and its text from values. Positions past the end of KEYS get an empty
 * title, and null values get an empty text.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvavel.music.fm.R;

import java.util.List;

/**
 * StarInfo's rows: the artist's birthday, area and description, in that order.
 */
public class StarInfoAdapter extends BaseAdapter {
	/**
	 * Titles are indexed by row position, so any value beyond the third still gets a row, just
	 * with an empty title.
	 */
	private static final String[] KEYS = { "生日", "地区", "简介" };
	private Context context;
	private List<String> values;

	public StarInfoAdapter(Context context, List<String> values) {
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		// The row count follows values, not KEYS, so a list of one value shows a single row.
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root's layout params from the XML are not applied;
			// a recycled view skips this and only gets its texts replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.star_info_adapter, null);
		}
		((TextView) convertView.findViewById(R.id.tv_title)).setText(position < KEYS.length ? KEYS[position] : "");
		String value = values.get(position);
		((TextView) convertView.findViewById(R.id.tv_description)).setText(value == null ? "" : value);
		return convertView;
	}
}
