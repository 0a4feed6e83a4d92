/*
 * Backs a list of Fm stations, each row showing a cover, name, description, update date,
 * subscriber count and a choose toggle. The constructor seeds the static subscribedList and
 * mySuperSetStr of MyHotSongList from items that are already subscribed. Each toggle then keeps
 * that list and the item's subscription flag in step. A toggle changes only the tapped view's
 * selected state: no count is reported and the list is not redrawn.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.MyHotSongList;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Utils;

import java.util.List;

public class MyHotSongListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<Fm> dataList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 这个图片本地加载的选项
	 */
	private DisplayImageOptions options;

	public MyHotSongListAdapter(Context context, List<Fm> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Each subscribed id is added as a string and appended to mySuperSetStr with a trailing
		// comma.
		for (Fm f : this.dataList) {
			if (f.isSubscription()) {
				MyHotSongList.subscribedList.add(f.getId() + "");
				MyHotSongList.mySuperSetStr += f.getId() + ",";
			}
		}
	}

	@Override
	public int getCount() {

		// A null list gives an empty list view.
		if (dataList != null) {
			return dataList.size();
		}

		return 0;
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
		ViewHolder holder;

		// Reuses the cached ViewHolder when the recycled view carries one; otherwise it inflates
		// my_hot_song and looks up its children once.
		if (convertView == null
				|| convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mInflater.inflate(R.layout.my_hot_song, null);
			holder = new ViewHolder();
			holder.ivFm = (ImageView) convertView.findViewById(R.id.iv_fm);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_update_date);
			holder.dash = (ImageView) convertView.findViewById(R.id.dash);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The text fields are written only for non-empty values, while the image below is handled
		// in both cases.
		if (dataList != null && dataList.size() > position) {
			final Fm fm = dataList.get(position);
			if (!Utils.isEmpty(fm.getName())) {
				holder.tvTitle.setText(fm.getName());
			}

			if (!Utils.isEmpty(fm.getDesc())) {
				holder.tvDescription.setText(fm.getDesc());
			}

			if (!Utils.isEmpty(fm.getUpdateDate())) {
				holder.tvDate.setText(fm.getUpdateDate());
			}

			// Without a URL, any pending load for this recycled ImageView is cancelled and its
			// picture cleared, so a late load cannot show the previous row's cover.
			if (!Utils.isEmpty(fm.getImageUrl())) {
				imageLoader.displayImage(fm.getImageUrl(), holder.ivFm,
						options);
			} else {
				imageLoader.cancelDisplayTask(holder.ivFm);
				holder.ivFm.setImageDrawable(null);
			}

			// The customize number is turned into text before the emptiness check and is shown
			// followed by the subscriber suffix, so 250 becomes "250人订阅".
			if (fm.getRemarkInfo() != null) {
				if (!Utils.isEmpty(Integer.toString(fm.getRemarkInfo()
						.getCustomizeNum()))) {
					holder.tvCount.setText(fm.getRemarkInfo()
							.getCustomizeNum()
							+ "人订阅");
				}
			}
			
			// Reset and then set from the item, since a recycled row may carry another station's
			// selection.
			holder.ivChoose.setSelected(false);
			if (fm.isSubscription()) {
				holder.ivChoose.setSelected(true);
			}
			
			holder.ivChoose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Flips the tapped view directly, which holds because getView restores the
					// look from the item flag on the next bind; ids are removed if present and
					// added only once.
					if (view.isSelected()) {
						view.setSelected(false);
						dataList.get(position).setSubscription(false);
						MyHotSongList.subscribedList.remove(fm.getId() + "");
					} else {
						view.setSelected(true);
						dataList.get(position).setSubscription(true);
						if (!MyHotSongList.subscribedList.contains(fm.getId() + "")) {
							MyHotSongList.subscribedList.add(fm.getId() + "");
						}
					}
				}
			});

		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView ivFm;
		ImageView ivChoose;
		TextView tvCount;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvDate;
		ImageView dash;
	}
}
