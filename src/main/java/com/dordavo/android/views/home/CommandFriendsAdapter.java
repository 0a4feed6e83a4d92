/*
 * Binds a list of UserInfo entries to rows that show a display name and an avatar, with avatars
 * loaded asynchronously through AsyncImageLoader. The first getView call lazily creates the shared
 * state: the ListView taken from the parent, a position-keyed icon cache, a placeholder bitmap and
 * the loader. Each avatar request uses the row position string as its id. That same string is set
 * as the ImageView tag, so imageCallBack can find the matching on-screen view when the bitmap
 * arrives. Tapping a row builds an Intent with the user's id and display name and passes it to
 * MainApplication's jump.
 */
package com.dordavo.android.views.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandFriendsAdapter extends BaseAdapter{
	private static final String tag="CommandFriendsAdapter";
	private Context context;
	private List<UserInfo> commandFriendsList;
	private LayoutInflater mInflater;
	private ListView listView;
	
	private AsyncImageLoader imageLoader;
	/**
	 * Maps a row position string to a bitmap: the placeholder while a load is pending, then the
	 * loaded bitmap, so a row requests its avatar at most once.
	 */
	private Map<String, Bitmap> icons;
	private Bitmap defaultBitmap;
	
	public CommandFriendsAdapter(Context context, List<UserInfo> commandFriendsList){
		this.context = context;
		this.commandFriendsList = commandFriendsList;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		if(commandFriendsList!=null&&commandFriendsList.size()!=0){
			return commandFriendsList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(commandFriendsList!=null&&commandFriendsList.size()!=0){
			return commandFriendsList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent is taken as the ListView on the first bind and the click listener is attached
		// then; this also gives imageCallBack a non-null listView before any load is requested.
		if(listView == null){
			listView = (ListView) parent;
			listView.setOnItemClickListener(lvFriendsItemClick);
		}
		if(icons == null){
			icons = new HashMap<String, Bitmap>();
		}
		
		if(defaultBitmap == null){
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.com_user_defaut);
		}
		if(imageLoader == null){
			imageLoader = new AsyncImageLoader(context);
		}
		
		ViewHolder holder = null;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.command_friends_adapter, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.cfa_iv_icon);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.cfa_tv_title);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserInfo userInfo = commandFriendsList.get(position);
		
		
		// The nickname wins; an empty or null nickname falls back to the account name.
		String userName = userInfo.getUserNickName();
		if(TextUtils.isEmpty(userName)){
			userName = userInfo.getUserName();
		}
		holder.tvTitle.setText(userName);
		// Retagging a recycled ImageView with the current position stops it matching callbacks
		// meant for the row it showed before.
		holder.ivIcon.setTag(String.valueOf(position));
		holder.ivIcon.setImageBitmap(defaultBitmap);
		
		// Example: the first bind of position 3 with an icon path stores "3" -> placeholder and
		// requests the image, and later binds of 3 hit the cache and show whatever is stored
		// there. With an empty path nothing is stored, so each bind checks again.
		if (!icons.containsKey(String.valueOf(position))) {
			if (!TextUtils.isEmpty(userInfo.getUserIconPath())) {
				imageLoader.loadDrawableWithId(userInfo.getUserIconPath(), String.valueOf(position), imageCallBack);
				icons.put(String.valueOf(position), defaultBitmap);
				 
			}
			holder.ivIcon.setImageBitmap(defaultBitmap);
		} else {
			holder.ivIcon.setImageBitmap(icons.get(String.valueOf(position)));
		}
		
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView ivIcon;
		TextView tvTitle;
	}
	
	private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID() {
		@Override
		public void imageLoaded(Bitmap imageDrawable, String id) {
			try {
				// A loaded bitmap is always cached; only a view still tagged with this id receives
				// it now. A null bitmap leaves the placeholder in place.
				if (imageDrawable != null) {
					icons.remove(id);
					icons.put(id, imageDrawable);
				}
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(id);
				if (imageViewByTag != null) {
					LogUtil.Verbose(tag, "imageViewByTag id:" + id);
					if (imageDrawable != null) {

						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			} catch (Exception e) {
				LogUtil.Error(tag, e.toString());
			}
		}
	};
	
	private AdapterView.OnItemClickListener lvFriendsItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			try {
				// arg2 is the clicked row position and is used directly as the list index; any
				// exception is logged at verbose level.
				UserInfo userInfo = commandFriendsList.get(arg2);
				if(userInfo != null){
					Intent intent = new Intent();
					intent.putExtra("userId", userInfo.getUserId());

					String userName = userInfo.getUserNickName();
					if(TextUtils.isEmpty(userName)){
						userName = userInfo.getUserName();
					}
					intent.putExtra("userName", userName);
					// The jump only happens when the adapter was built with an Activity context.
					if (context instanceof Activity) {
						MainApplication.getMain().jump(7, intent);
					}
				}
			} catch (Exception ex) {

				LogUtil.Verbose(tag, "open friend bill page err:"
						+ ex.getMessage());
			}
		}
	};
}
