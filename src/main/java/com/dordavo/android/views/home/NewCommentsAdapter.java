/*
 * Shows each EveryBodySay comment as a row with HTML text (resource name, commenter, comment) and
 * a user icon that loads asynchronously. The first getView call captures the parent ListView, sets
 * the row-click listener on it, and creates the icon cache, default bitmap and image loader. Icons
 * are cached under the row position as a string. Each row's ImageView is tagged with that same
 * string, so the load callback can find the row that is on screen. Clicking a row copies the
 * comment's resource and user fields into an Intent and passes it to
 * MainApplication.getMain().jump.
 */
package com.dordavo.android.views.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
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
import com.dordavo.android.po.EveryBodySay;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最新评论适配器
 * 
 */
public class NewCommentsAdapter extends BaseAdapter {

	private static final String tag = "NewCommentsAdapter";
	
	private LayoutInflater mInflater;
	private Context context;
	private List<EveryBodySay> newCommentsList;
	/**
	 * Maps a position string to the default bitmap while a load is pending, then to the loaded
	 * bitmap; nothing here removes an entry except to replace it.
	 */
	private Map<String, Bitmap> icons;
	/** 异步加载图片 */
	private AsyncImageLoader imageLoader;
	private Bitmap defaultBitmap;
	/**
	 * Taken from the first parent passed to getView; the image callback searches it for tagged
	 * views, so no callback may run before getView has.
	 */
	private ListView listView;
	
	public NewCommentsAdapter(Context context, List<EveryBodySay> newCommentsList) {
		this.context = context;
		this.newCommentsList = newCommentsList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows rather than failing.
		return newCommentsList != null ? newCommentsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; any other out-of-range position reaches List.get
		// and throws.
		return newCommentsList != null && newCommentsList.size() != 0 ? newCommentsList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView and the Context-based resources are only set up here, because the adapter
		// first sees its parent in getView; the cast throws if the parent is not a ListView.
		if (listView == null) {
			listView = (ListView) parent;
			listView.setOnItemClickListener(itemClick);
		}
		if (icons == null) {
			icons = new HashMap<String, Bitmap>();
		}
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.com_user_defaut);
		}
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader(context);
		}
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.new_comments_adapter, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.nca_iv_icon);
			holder.tvContent = (TextView) convertView.findViewById(R.id.nca_tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Unlike getCount, this assumes the list is non-null, which holds whenever getCount has
		// reported rows.
		EveryBodySay everyBodyTalking = newCommentsList.get(position);
		if (everyBodyTalking != null) {
			String content = "";
			// 歌曲名
			String resourceName = everyBodyTalking.getResourceName();
			// 评论人
			String name = everyBodyTalking.getNickName();
			// Falls back to the user name when the nickname is null or empty.
			if (TextUtils.isEmpty(name)) {
				name = everyBodyTalking.getUserName();
			}
			
			// For resourceName "Song", name "Ann" and content "Nice", this builds "[Song]<br
			// /><font color='#336699'>Ann</font>评论:Nice", which shows two lines with the name in
			// color; any markup in these fields is also interpreted by Html.fromHtml.
			content += "[" + resourceName + "]<br />";
			content += "<font color='#336699'>" + name + "</font>评论:";
			content += everyBodyTalking.getContent();
			
			holder.tvContent.setText(Html.fromHtml(content));
			
			holder.ivIcon.setTag(String.valueOf(position));
			// Clears the image a recycled row may still hold before this position's image is
			// chosen.
			holder.ivIcon.setImageBitmap(null);
			// The first time a position is seen, the load is started and the placeholder is
			// stored, so later binds of that position do not start another load; with no icon path
			// nothing is stored and the default bitmap is shown on every bind.
			if (!icons.containsKey(String.valueOf(position))) {
				if (!TextUtils.isEmpty(everyBodyTalking.getUserIconPath())) {
					imageLoader.loadDrawableWithId(
							everyBodyTalking.getUserIconPath(),
							String.valueOf(position), imageCallBack);
					icons.put(String.valueOf(position), defaultBitmap);
				}
				holder.ivIcon.setImageBitmap(defaultBitmap);
			} else {
				holder.ivIcon.setImageBitmap(icons.get(String.valueOf(position)));
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvContent;
	}

	/**
	 * 使用接口回调技术为图片控件加载一个Drawable
	 */
	private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID() {
		
		@Override
		public void imageLoaded(Bitmap imageDrawable, String id) {
			try {
				//通过Tag在列表中查找ImageView
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(id);
				// A null result leaves the placeholder in the cache, so that row keeps the default
				// icon.
				if (imageDrawable != null) {
					icons.remove(id);
					icons.put(id, imageDrawable);
				}
				// The view is found only while a visible row still carries this position tag;
				// otherwise the cached bitmap appears the next time the row is bound.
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
	
	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EveryBodySay everyBodyTalking = newCommentsList.get(position);
			if (everyBodyTalking != null) {
				Intent intent = new Intent();
				// Joins resource name and author with a dash, e.g. "Song" and "Artist" give
				// "Song—Artist".
				String name = everyBodyTalking.getResourceName() + "—"
					+ everyBodyTalking.getResourceAuthor();
				intent.putExtra("resourceInfo", name);
				intent.putExtra("resourceName", everyBodyTalking.getResourceName());
				intent.putExtra("resourceId", String.valueOf(everyBodyTalking.getResourceId()));
				intent.putExtra("resourceAuthor", everyBodyTalking.getResourceAuthor());
				intent.putExtra("userId", everyBodyTalking.getUserId());
				intent.putExtra("content", everyBodyTalking.getContent());
				
				// 调用跳转界面方法
				try {
					// Navigation happens only when the adapter was built with an Activity context;
					// a failure in jump is printed and the click is otherwise ignored.
					if (context instanceof Activity) {
						MainApplication.getMain().jump(6, intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}
