/*
 * Shows a fan club's route entries as list rows with title, location, details, publisher, start
 * and end day, and publish date. Each bind writes the four text fields, using an empty string when
 * a value is missing, so those fields carry nothing over from a reused row. The three dates are
 * formatted by new SimpleDateFormat instances on every bind, inside one try block.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.FansClubRouteInfo;
import com.norvavel.music.fm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 粉丝团线路列表
 */
public class FansRouteListAdapter extends BaseAdapter {

	/**
	 * Must be non-null, because getCount and getView read it without a check.
	 */
	private List<FansClubRouteInfo> dataList;
	private LayoutInflater mInflater;
	private ListView listView;
	private DisplayImageOptions options;
	private Context mContext;
	private Handler mHandler;

	public FansRouteListAdapter(Context context,
			List<FansClubRouteInfo> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		dataList = list;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int idx) {
		return idx;
	}

	@Override
	public long getItemId(int idx) {
		return idx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.fans_club_route_adapter, null);
			holder.tvStartTime = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			holder.tvEndTime = (TextView) convertView
					.findViewById(R.id.tv_end_time);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tvAddress = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tvPublishInfo = (TextView) convertView
					.findViewById(R.id.tv_publisher);
			holder.tvPublishTime = (TextView) convertView
					.findViewById(R.id.tv_publishtime);
			// A newly inflated row starts with every field blank. Text fields below are cleared
			// when their value is empty.
			holder.tvStartTime.setText("");
			holder.tvEndTime.setText("");
			holder.tvTitle.setText("");
			holder.tvAddress.setText("");
			holder.tvContent.setText("");
			holder.tvPublishInfo.setText("");
			holder.tvPublishTime.setText("");
			convertView.setTag(holder);
		}
		// A null entry skips binding, so the row shows whatever its views already hold.
		FansClubRouteInfo info = dataList.get(position);

		if (info != null) {
			if(!Utils.isEmpty(info.getTitle()))
				holder.tvTitle.setText(info.getTitle());
			else
				holder.tvTitle.setText("");
			// The label prefix is added only when a value is present, so an empty location shows a
			// blank line rather than a bare label.
			if(!Utils.isEmpty(info.getLocation()))
				holder.tvAddress.setText("地点：" + info.getLocation());
			else
				holder.tvAddress.setText("");
			if(!Utils.isEmpty(info.getDetail()))
				holder.tvContent.setText(info.getDetail());
			else
				holder.tvContent.setText("");
			if(!Utils.isEmpty(info.getUserName()))
				holder.tvPublishInfo.setText("发布人：" + info.getUserName());
			else
				holder.tvPublishInfo.setText("");
			// MM.dd gives a two-digit month and a two-digit day joined by a dot.
			SimpleDateFormat formater = new SimpleDateFormat("MM.dd");
			try {
				// DateFormat.format throws IllegalArgumentException for a value that is neither a
				// Date nor a Number. A failure here skips the remaining date fields, which keep
				// their earlier text.
				String startTime = formater.format(info.getStartTime());
				holder.tvStartTime.setText(startTime);
				String endTime = formater.format(info.getEndTime());
				holder.tvEndTime.setText(endTime);
				
				// The publish date uses the full year-month-day form, unlike the short start and
				// end days.
				SimpleDateFormat file = new SimpleDateFormat("yyyy-MM-dd");
				String publishtime = file.format(info.getCreateTime());
				holder.tvPublishTime.setText(publishtime);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tvStartTime, tvEndTime, tvTitle, tvAddress, tvContent,
				tvPublishInfo, tvPublishTime;
	}

}
