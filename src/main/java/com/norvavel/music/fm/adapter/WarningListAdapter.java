/*
 * Shows a list of ReportDetail entries, each as an icon taken from a drawable resource id plus a
 * description text, and reuses row views through a ViewHolder kept in the view's tag.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ReportDetail;

import java.util.List;

public class WarningListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ReportDetail> mWarningDetails;
	private Context mContext;

	public WarningListAdapter(Context ctx,
			List<ReportDetail> mWarningDetails) {
		mInflater = LayoutInflater.from(ctx);
		this.mWarningDetails = mWarningDetails;
		mContext = ctx;
	}

	@Override
	public int getCount() {
		// The list must be non-null.
		return mWarningDetails.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view is reused only if its tag is a ViewHolder. Untagged views and views
		// tagged with anything else are replaced by a fresh inflation, so a view from another
		// layout is never cast to this holder.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.warning_list_adapter, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);

			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		ReportDetail reportDetail = mWarningDetails.get(position);
		if (reportDetail!= null) {

			// getIcon must return a drawable resource id.
			holder.ivIcon.setImageResource(reportDetail.getIcon());
			holder.tvDesc.setText(reportDetail.getDescription());
		}

		return convertView;
	}

	public final class ViewHolder {
		ImageView ivIcon;
		TextView tvDesc;
	}
}
