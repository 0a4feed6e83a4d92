/*
 * Supplies the home gallery's cover views from a list of BillTop, one square ImageView per chart.
 * getView shows whatever bitmap covers holds for the position. The first time it sees a position,
 * it starts a background load through AsyncImageLoader. coverLoaded stores the arriving cover and
 * repaints the view whose tag matches. The last parent passed to getView is kept so the callback
 * can search it.
 */
package com.dordavo.android.views.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dordavo.android.po.BillTop;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The charts of the home page's gallery, one cover each, loaded in the background. Home2 shows the
 * selected chart's name itself.
 */
public class TopAdapter extends BaseAdapter {
	private Context context;
	private List<BillTop> billTopList;
	private AsyncImageLoader imageLoader;
	/**
	 * The key is the position as a string. An entry holds the placeholder until its cover arrives,
	 * and nothing here removes entries, so each position is requested at most once per adapter.
	 */
	private Map<String, Bitmap> covers = new HashMap<String, Bitmap>();
	private Bitmap defaultBitmap;
	private ViewGroup gallery;

	public TopAdapter(Context context, List<BillTop> billTopList) {
		this.context = context;
		this.billTopList = billTopList;
		imageLoader = new AsyncImageLoader(context);
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pr_img_default_icon);
	}

	@Override
	public int getCount() {
		return billTopList != null ? billTopList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return billTopList != null && billTopList.size() != 0 ? billTopList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		gallery = parent;
		ImageView ivCover = (ImageView) convertView;
		if (ivCover == null) {
			// The cover is 120 density-independent pixels on each side, e.g. 240 pixels at density
			// 2.
			int size = (int) (120 * context.getResources().getDisplayMetrics().density);
			ivCover = new ImageView(context);
			ivCover.setLayoutParams(new Gallery.LayoutParams(size, size));
			ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		String key = String.valueOf(position);
		// The cover is tagged with its position so a cover that arrives later finds its view.
		ivCover.setTag(key);
		if (!covers.containsKey(key)) {
			// The placeholder is stored while loading so a position is asked for only once.
			covers.put(key, defaultBitmap);
			String iconPath = billTopList.get(position).getTopIconPath();
			// A chart without an icon path keeps the placeholder for good, because its map entry
			// already exists.
			if (!TextUtils.isEmpty(iconPath)) {
				imageLoader.loadDrawableWithId(iconPath, key, coverLoaded);
			}
		}
		ivCover.setImageBitmap(covers.get(key));
		return ivCover;
	}

	private AsyncImageLoader.ImageCallbackWithID coverLoaded = new AsyncImageLoader.ImageCallbackWithID() {
		@Override
		public void imageLoaded(Bitmap cover, String position) {
			covers.put(position, cover);
			// By the time the callback runs, the view may have been recycled for another position.
			// The tag lookup finds only a view still showing this position; otherwise only the map
			// is updated, and the next getView picks the cover up.
			View view = gallery == null ? null : gallery.findViewWithTag(position);
			if (view instanceof ImageView) {
				((ImageView) view).setImageBitmap(cover);
			}
		}
	};
}
