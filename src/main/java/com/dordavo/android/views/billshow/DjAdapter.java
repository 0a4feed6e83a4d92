/*
 * Binds a list of user records to rows that show a display name and an avatar, and loads the
 * avatars in the background. getView creates the shared state lazily on its first call: the parent
 * ListView, a bitmap cache keyed by row position as a string, the placeholder bitmap and the image
 * loader. Each row's ImageView is tagged with its position. When the loader reports a finished
 * image under the same key, the callback stores it in the cache and looks up, through the
 * ListView, the row that still shows that position. recycleBitmap releases the placeholder and
 * every cached bitmap once the list is no longer shown.
 */
package com.dordavo.android.views.billshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DjAdapter extends BaseAdapter {
	private static final String tag = "DjAdapter";
	private List<UserInfo> list = new ArrayList<UserInfo>();

	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Maps a position string to the bitmap for that row; a position that holds the placeholder has
	 * a load under way, or its load returned null.
	 */
	private Map<String, Bitmap> icons;
	private AsyncImageLoader imageLoader;
	private Bitmap defaultBitmap;

	private ListView listView;

	public DjAdapter(Context context, List<UserInfo> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.context = context;
		System.gc();
	}

	public int getCount() {
		if (null != list) {
			if (list.size() != 0) {
				return list.size();
			} else {
				return 0;
			}
		} else {
			return 0;
		}

	}

	public Object getItem(int position) {
		if (null != list) {
			if (list.size() != 0) {
				return list.get(position);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The parent is cast to ListView and kept for the image callback, so this adapter can only
		// be attached to a ListView.
		if (null == listView) {
			listView = (ListView) parent;
		}
		if (null == icons) {
			icons = new HashMap<String, Bitmap>();
		}
		if (null == defaultBitmap) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.com_user_defaut);
		}
		if (null == imageLoader) {
			imageLoader = new AsyncImageLoader(context);
		}

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dj_adapter, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.dj_name);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.dj_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (null != list) {
			if (list.size() != 0) {
				UserInfo item = list.get(position);

				// Falls back to the account name when the nickname is null or empty.
				String Name = item.getUserNickName();
				if (TextUtils.isEmpty(Name)) {
					Name = item.getUserName();
				}

				holder.tvName.setText(Name);

				String icon = item.getUserIconPath();
				// The tag is set again on every bind because recycled rows move to other
				// positions; a late image for an old position then no longer matches this view.
				holder.ivIcon.setTag(String.valueOf(position));
				holder.ivIcon.setImageBitmap(null);
				LogUtil.Verbose(tag, "location:" + position);
				// The first time a position with a non-empty icon path is seen, a load starts and
				// the placeholder is cached, so scrolling back does not start a second load; an
				// empty path caches nothing, and the placeholder is shown on each bind.
				if (!icons.containsKey(String.valueOf(position))) {
					if (!TextUtils.isEmpty(icon)) {
						imageLoader.loadDrawableWithId(icon,
								String.valueOf(position), imageCallBack);
						icons.put(String.valueOf(position), defaultBitmap);
					}
					holder.ivIcon.setImageBitmap(defaultBitmap);
				} else {
					holder.ivIcon.setImageBitmap(icons.get(String
							.valueOf(position)));
				}

			}
		}

		return convertView;
	}

	/**
	 * 图片加载成功显示图片回调函数
	 */
	private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID() {
		@Override
		public void imageLoaded(Bitmap imageDrawable, String id) {
			try {
				if (imageDrawable != null) {
					// A null result leaves the placeholder in the cache, so that position is never
					// loaded again.
					icons.remove(id);
					icons.put(id, imageDrawable);
				}
				// findViewWithTag returns null when the row for this position has scrolled away;
				// the cache still holds the image for the next bind.
				ImageView imageViewByTag = (ImageView) listView
						.findViewWithTag(id);
				if (imageViewByTag != null) {
					LogUtil.Verbose(tag, "imageViewByTag id:" + id);
					if (imageDrawable != null) {
						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			} catch (Exception ex) {
				LogUtil.Error(tag, ex.toString());
			}
		}
	};

	static class ViewHolder {
		TextView tvName;
		ImageView ivIcon;
	}

	public void recycleBitmap() {
		if (null != defaultBitmap) {
			try {
				defaultBitmap.recycle();
			} catch (Exception ex) {
				LogUtil.Error(tag, "recycleBitmap:" + ex.getMessage());
			}
		}
		// If getView never ran, icons is still null; the exception that follows is caught and
		// logged like any other.
		try {
			for (Bitmap b : icons.values()) {
				b.recycle();
			}
		} catch (Exception ex) {
			LogUtil.Error(tag, "recycleBitmap:" + ex.getMessage());
		}
	}
}
