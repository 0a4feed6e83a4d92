/*
 * Shows ComUserListItem friends as rows with a name, an avatar and a delete area. As in the home
 * comments list, the first getView call captures the ListView and creates the icon cache, default
 * bitmap and AsyncImageLoader. Avatars are cached under the position string, and each avatar
 * ImageView is tagged with that string so the load callback can find it. Tapping an avatar, or
 * confirming the delete dialog, passes the row position to the MoreFriendAdapterCallBack supplied
 * by the caller; the adapter never changes the list itself. recycleBitmap frees the default and
 * cached bitmaps, after which they can no longer be drawn.
 */
package com.dordavo.android.views.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 好友列表适配器
 */
public class FriendAdapter extends BaseAdapter {

	private static final String tag = "MoreFriendAdapter";

	private LayoutInflater mInflater;
	private List<ComUserListItem> list = new ArrayList<ComUserListItem>();
	/**
	 * Maps a position string to the default bitmap while a load is pending, then to the loaded
	 * bitmap.
	 */
	private Map<String,Bitmap> icons;
	/**
	 * Taken from getView's parent; the image callback uses it to find tagged rows.
	 */
	private ListView listView;
	/**异步加载图片*/
	private AsyncImageLoader imageLoader;
	private Context context;
	private Bitmap defaultBitmap ;
	
	/**
	 * Receives the icon-click and confirmed-delete events; the caller handles the actual delete
	 * and the profile view.
	 */
	private MoreFriendAdapterCallBack moreFriendAdapterCallBack;

	public FriendAdapter(Context _context, List<ComUserListItem> _list,MoreFriendAdapterCallBack _moreFriendAdapterCallBack) {
		this.list = _list;
		this.moreFriendAdapterCallBack = _moreFriendAdapterCallBack;
		mInflater = LayoutInflater.from(_context);
		this.context = _context;
		System.gc();//系统尽快进行垃圾回收
	}

	public int getCount() {
		// Zero for a null or empty list.
		return list != null && list.size() != 0 ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list != null && list.size() != 0 ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (listView == null) {
			// The cast assumes the adapter is attached to a ListView.
			listView = (ListView)parent;
		}
		if (icons == null) {
			icons = new HashMap<String, Bitmap>();
		}
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.com_user_defaut);
		}
		if (imageLoader== null) {
			imageLoader = new AsyncImageLoader(this.context);
		}
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mr_friend_adapter, null);
			holder = new ViewHolder();
			holder.tv_Title = (TextView) convertView.findViewById(R.id.mr_tv_friend_name);
			holder.iv_Icon = (ImageView) convertView.findViewById(R.id.mr_iv_friend_icon);
			holder.iv_Del = (LinearLayout) convertView.findViewById(R.id.mr_ll_del_friend);
			// Listeners are attached once per inflated row and read the tag when clicked, so a
			// recycled row reports the position it currently shows.
			holder.iv_Icon.setOnClickListener(iconClick);
			holder.iv_Del.setOnClickListener(delClick);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (list != null && list.size() != 0) {
			ComUserListItem comUserListItem = list.get(position);
			String name = comUserListItem.getNickName();
			if (TextUtils.isEmpty(name)) {
				// With no nickname, the numeric user id is shown as the name.
				name = String.valueOf(comUserListItem.getUserId());
			}
			holder.tv_Title.setText(name);

			String userIconPath = comUserListItem.getPhotoPath();
			
			holder.iv_Icon.setTag(String.valueOf(position));
			// Clears any image left from the row's previous position before this position's icon
			// is chosen.
			holder.iv_Icon.setImageBitmap(null);
			LogUtil.Verbose(tag, "location:" + position);
			// The first bind of a position starts a load and stores the placeholder, so the load
			// is not repeated; an empty path stores nothing and shows the default icon.
			if (!icons.containsKey(String.valueOf(position))) {
				if (!TextUtils.isEmpty(userIconPath)) {
					imageLoader.loadDrawableWithId(userIconPath, String.valueOf(position), imageCallBack);
					icons.put(String.valueOf(position),defaultBitmap);
				}
				holder.iv_Icon.setImageBitmap(defaultBitmap);
			} else {
				holder.iv_Icon.setImageBitmap(icons.get(String.valueOf(position)));
			}
			
			
			// Friends with userType 1 get no delete button; INVISIBLE keeps its space so the row
			// layout does not shift.
			if (comUserListItem.getUserType() == 1) {
				holder.iv_Del.setVisibility(View.INVISIBLE);
			} else {
				holder.iv_Del.setVisibility(View.VISIBLE);
			}
			// The Integer position is stored here; delClick reads it back through toString and
			// parseInt.
			holder.iv_Del.setTag(position);
		}

		return convertView;
	}
	
	/**
	 * 使用接口回调技术为控件加载一个Drawable
	 */
	private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID() {
		@Override
		public void imageLoaded(Bitmap imageDrawable, String id) {
			try {
				// A null result leaves the placeholder cached, so the row keeps the default icon.
				if (imageDrawable != null) {
					icons.remove(id);
					icons.put(id, imageDrawable);
				}
				// Finds a view only while a visible row still carries this position tag; otherwise
				// the cached bitmap shows on the next bind.
				ImageView imageViewByTag = (ImageView)listView.findViewWithTag(id);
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
		TextView tv_Title;
		ImageView iv_Icon;
		LinearLayout iv_Del;
	}
	
	private View.OnClickListener iconClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the position string that getView set on the avatar.
			int location = Integer.parseInt(v.getTag().toString());

			moreFriendAdapterCallBack.onIconClick(location);
		}
	};
	
	private View.OnClickListener delClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Final so the dialog's button listener can use it after this method returns.
			final int location = Integer.parseInt(v.getTag().toString());

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("确认删除好友？");
			// Deletion goes to the callback only after the user confirms; the negative button just
			// closes the dialog.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					moreFriendAdapterCallBack.onDeleteClick(location);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	};
	
	public static interface BtnIconClick {
		public abstract void onClick(View v);
	}
	
	/**
	 * Both methods receive adapter positions, so they index the same list that was passed to the
	 * constructor.
	 */
	public static interface MoreFriendAdapterCallBack {
		
		//删除按钮事件
		public abstract void onDeleteClick(int position);
		
		//看资料事件
		public abstract void onIconClick(int position);
	}
	
	/**
	 * 回收bitmap资源
	 */
	public void recycleBitmap() {
		// Recycling is attempted inside try/catch; a failure is logged and the rest of the cleanup
		// still runs.
		if (defaultBitmap != null) {
			try {
				defaultBitmap.recycle();
			} catch (Exception e) {
				LogUtil.Error(tag, "recycleBitmap:" + e.getMessage());
			}
		}
		try {
			// The cached values include both loaded bitmaps and placeholder references to
			// defaultBitmap; if getView never ran, icons is null and the resulting exception is
			// logged.
			Iterator<Bitmap> iterator = icons.values().iterator();
			while (iterator.hasNext()) {
				iterator.next().recycle();
			}		
		} catch (Exception e) {
			LogUtil.Error(tag, "recycleBitmap:" + e.getMessage());
		}
	}
}
