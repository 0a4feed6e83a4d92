/*
 * Backs a grid of Fm stations in which each cell shows a cover, a name and a tappable border that
 * toggles subscription. The constructor and every toggle keep the static subscribedList and
 * mySuperSetStr of MyHotSongGridList in step with the items' subscription flags, so that screen
 * can read the chosen ids there. A toggle or setAll first updates the Fm item. refreshData then
 * counts the subscribed items and reports them through TextCallback, and notifyDataSetChanged
 * redraws the cells from the item flags. Cells are forced square and sized so three fit across the
 * screen.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.MyHotSongGridList;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Utils;

import java.util.List;

public class MyHotSongGridListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<Fm> dataList;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 这个图片本地加载的选项
	 */
	private DisplayImageOptions options;

	public MyHotSongGridListAdapter(Context context, List<Fm> dataList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		// Seeds the shared selection from items that are already subscribed: each id is added as a
		// string, and mySuperSetStr gets the id plus a comma appended, so ids 3 and 8 add "3," and
		// "8,".
		for (Fm f : this.dataList) {
			if (f.isSubscription()) {
				MyHotSongGridList.subscribedList.add(f.getId() + "");
				MyHotSongGridList.mySuperSetStr += f.getId() + ",";
			}
		}
	}

	/**
	 * 刷新数据
	 * */
	private void refreshData() {
		// Reports the subscribed count and the total to the listener; 10 items with 4 subscribed
		// call onListen(4, 10). Nothing is reported until a listener is set and a toggle or setAll
		// runs.
		int count = this.dataList.size();
		int subscribeCount = 0;
		for (Fm f : this.dataList) {
			if (f.isSubscription()) {
				subscribeCount++;
			}
		}
		if (textcallback != null) {
			textcallback.onListen(subscribeCount, count);
		}
	}

	@Override
	public int getCount() {

		// A null list gives an empty grid.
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

		if (convertView == null
				|| convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mInflater.inflate(R.layout.my_hot_song_item, null);
			holder = new ViewHolder();
			holder.ivFm = (ImageView) convertView.findViewById(R.id.iv_fm);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ivClick = (ImageView) convertView.findViewById(R.id.iv_click);
			holder.ivClickButton = (ImageView) convertView.findViewById(R.id.iv_click_button);
			holder.rlClick = (RelativeLayout) convertView.findViewById(R.id.rl_click);
			holder.rlDesc = (RelativeLayout) convertView
					.findViewById(R.id.rl_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The cell side is the screen width minus four gaps, split in three: with a 1080-pixel
		// screen and a gap that converts to 30 pixels, each cell is (1080 - 120) / 3 = 320 pixels
		// square.
		int size = (MainApplication.getScreenWidth() - AsyncImageLoader
				.getPixels(mContext, 10) * 4) / 3;
		RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(size, size);
		holder.rlDesc.setLayoutParams(fl);
		holder.rlClick.setLayoutParams(fl);
		
		// A position past the list's end leaves the cell unbound.
		if (dataList != null && dataList.size() > position) {
			final Fm fm = dataList.get(position);
			if (!Utils.isEmpty(fm.getName())) {
				holder.tvTitle.setText(fm.getName());
			}

			if (!Utils.isEmpty(fm.getImageUrl())) {
				imageLoader.displayImage(fm.getImageUrl(), holder.ivFm,
						options);
			}
			
			// The border and its button are reset and then set from the item's flag, so a recycled
			// cell never keeps another station's selected look.
			holder.ivClick.setSelected(false);
			holder.ivClickButton.setVisibility(View.GONE);
			if (fm.isSubscription()) {
				holder.ivClick.setSelected(true);
				holder.ivClickButton.setVisibility(View.VISIBLE);
			}

			if (fm.isSubscription()) {
				holder.ivClick.setSelected(true);
				holder.ivClickButton.setVisibility(View.VISIBLE);
			} else {
				holder.ivClick.setSelected(false);
				holder.ivClickButton.setVisibility(View.GONE);
			}
			
			// 边框点击事件
			holder.ivClick.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked view's selected state decides the direction, and the item at the
					// captured position is updated. Removing an id that is absent changes nothing,
					// and the contains check keeps each id in the list only once.
					if (v.isSelected()) {
						dataList.get(position).setSubscription(false);
						MyHotSongGridList.subscribedList.remove(fm.getId() + "");
					} else {
						dataList.get(position).setSubscription(true);
						if (!MyHotSongGridList.subscribedList.contains(fm.getId() + "")) {
							MyHotSongGridList.subscribedList.add(fm.getId() + "");
						}
					}
					
					// Counts are reported first and the grid is then redrawn, so each cell's
					// selected look comes from the updated item flags rather than from the view.
					refreshData();
					notifyDataSetChanged();
				}
			});

		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView ivFm;
		ImageView ivClick;
		ImageView ivClickButton;
		RelativeLayout rlDesc;
		RelativeLayout rlClick;
		TextView tvTitle;
	}
	
	/**
	 * 设置全选或者数据
	 * 
	 * @param isSelect
	 */
	public void setAll(boolean isSelect) {
		// Every item gets the given flag and its id is added or removed. The callback and the
		// redraw run after each item, so the listener sees the count move one item at a time and
		// ends on the full result.
		for (Fm fm : dataList) {
			if (isSelect) {
				fm.setSubscription(isSelect);
				if (!MyHotSongGridList.subscribedList.contains(fm.getId() + "")) {
					MyHotSongGridList.subscribedList.add(fm.getId() + "");
				}
			} else {
				fm.setSubscription(isSelect);
				MyHotSongGridList.subscribedList.remove(fm.getId() + "");
			}
			refreshData();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Optional listener for subscription counts; while it is null, counts are computed but not
	 * reported.
	 */
	private TextCallback textcallback = null;

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public interface TextCallback {
		public void onListen(int subscribeCount, int count);
	}
}
