/*
 * Backs a GridView for picking local images, with at most nine selected at once. Selected paths
 * live in the static selectedMaps: getView reads it to restore the check mark, and the click
 * listener edits it. Because it is static, the selection outlives this adapter and is shared by
 * every instance. Thumbnails load through a BitmapCache whose callback applies a bitmap only if
 * the target ImageView still belongs to the same image path. Changes in the selection count go to
 * an optional TextCallback, and a refused tenth selection is reported to the handler.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.BitmapCache;
import com.norvavel.music.fm.download.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageGridAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();

	Activity act;

	/**
	 * Key and value are both the image path, so the map works as a set; its size is the count that
	 * is reported and capped.
	 */
	public static Map<String,String> selectedMaps = new HashMap<String, String>();
	List<ImageItem> dataList;
	BitmapCache cache;
	private Handler mHandler;

	private int selectTotal=0;
	private GridView gv;
	
	public ImageGridAdapter(Activity act, List<ImageItem> list,Handler handler) {
		dataList = list;
		this.act = act;
		cache = new BitmapCache();
		mHandler=handler;
	}

	@Override
	public int getCount() {
		return (dataList != null ? dataList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Taken from the parent on the first bind to install the click listener, so clicks work
		// only once the grid has drawn a cell.
		if (gv == null) {
			gv = (GridView) parent;
			gv.setOnItemClickListener(itemClickListener);
		}

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(act, R.layout.item_image_grid, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
			holder.text=(TextView)convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ImageItem item = dataList.get(position);
		String imagePath = dataList.get(position).imagePath;

		// This only ever sets the flag, so a path selected earlier comes back checked even in a
		// new list.
		if (selectedMaps.containsKey(imagePath)) {
			item.isSelected = true;
		}

		// Tagging the view with the path lets the callback discard a bitmap that arrives after
		// this view was recycled for another image.
		holder.iv.setTag(item.imagePath);
		cache.displayBmp(holder.iv, item.thumbnailPath, item.imagePath,
				callback);

		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.picture_icon_select);
			holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.text.setBackgroundColor(0x00000000);
			holder.selected.setImageResource(-1);
		}

		return convertView;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
		
	}

	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				// The first extra parameter is compared with the tag set in getView; a mismatch
				// means the view now shows a different item.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(TAG, "callback, bmp not match");
				}
			} else {
				Log.e(TAG, "callback, bmp null");
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ImageItem item = dataList.get(position);
			final String imagePath = dataList.get(position).imagePath;
			item.isSelected = !item.isSelected;
			if (item.isSelected) {
				// at most 9 images; otherwise undo and notify the handler
				if (selectedMaps.size() >= 9) {
					item.isSelected = false;
					Message.obtain(mHandler, 0).sendToTarget();
				} else {
					selectTotal++;
					selectedMaps.put(imagePath, imagePath);
					if(textcallback !=null)textcallback.onListen(selectedMaps.size());
				}
			} else {
				selectTotal--;
				selectedMaps.remove(imagePath);
				if(textcallback !=null)textcallback.onListen(selectedMaps.size());
			}
			// Redraws every cell so the check mark and background follow the new state.
			notifyDataSetChanged();
		}
	};

	/**
	 * Optional; while it is null, selection changes report no count.
	 */
	public void setTextCallback(TextCallback textcallback){
		this.textcallback= textcallback;
	}
	
	private TextCallback textcallback=null;
	
	/**
	 * count is the size of the static map, so it includes selections made through other instances.
	 */
	public interface TextCallback{
		public void onListen(int count);
	}	
}
