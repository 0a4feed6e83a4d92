/*
 * Adapts a list of EveryBodySay entries into rows with an avatar, a styled line saying which user
 * commented on which resource, and the comment text. The ListView passed to the constructor lets
 * imageCallBack find the avatar view tagged with the loaded image's id, which is the row position
 * string. Avatars go through a position-keyed cache, a placeholder bitmap and an AsyncImageLoader.
 * All three are created on the first getView and released by recycleBitmap. Tapping an avatar
 * reads the position back from its tag and hands the user's name and id to MainApplication's jump.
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
 * 评论列表适配器
 */

public class CommentsAdapter extends BaseAdapter {

	private List<EveryBodySay> everyBodySayList;

	private Context context;// 上下文
	private LayoutInflater mInflater;// 布局加载器
	private ListView listview;

	private static String tag = "TalkingListAdapter";
	/**
	 * Maps a row position string to the placeholder while loading and to the loaded avatar
	 * afterwards.
	 */
	private Map<String, Bitmap> icons;
	private AsyncImageLoader imageLoader;
	private Bitmap defaultBitmap;

	public CommentsAdapter(Context context, List<EveryBodySay> list, ListView listview) {
		this.context = context;
		this.listview = listview;
		this.everyBodySayList = list;
		mInflater = LayoutInflater.from(context);
		System.gc();
	}

	@Override
	public int getCount() {
		if (everyBodySayList != null) {
			return everyBodySayList.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; entries are reached only through the list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (icons == null) {
			icons = new HashMap<String, Bitmap>();
		}

		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.com_user_defaut);
		}

		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader(context);
		}

		ViewHolder holder = null;

		// 如果缓冲区内没有 则加载
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hall_talkingitem, null);

			holder = new ViewHolder();
			holder.tv_songName = (TextView) convertView.findViewById(R.id.hall_username_talking_songname);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.hall_talking_Comment);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.hall_talking_ib_icon);
			// Only the avatar is clickable here, and its String tag is what gotoUserInfo parses.
			holder.iv_icon.setOnClickListener(gotoUserInfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 此EveryBodySay中包含用户的昵称和对歌曲的评论
		EveryBodySay everyBodyTalking = everyBodySayList.get(position);

		try {
			String userName = everyBodyTalking.getNickName();
			if (TextUtils.isEmpty(userName)) {
				userName = everyBodyTalking.getUserName();
			}

			// 设置昵称
			holder.tv_songName.setText(Html
					.fromHtml("<font color='#000000'>" + userName + "</font><font color='#3b688f'>对</font><font color='#000000'>"
							+ "《" + everyBodyTalking.getResourceName() + "》" + "</font><font color='#3b688f'>评论道:" + "</font>"));

			// 设置说中的话
			holder.tv_comment.setText(everyBodyTalking.getContent() + "  ");

			holder.iv_icon.setTag(String.valueOf(position));
			LogUtil.Verbose(tag, "location:" + position);
			// The image is cleared first, and both branches below set it again, so the row does
			// not keep a recycled row's avatar.
			holder.iv_icon.setImageBitmap(null);
			// Example: position 5 with an icon path first caches "5" -> placeholder and starts a
			// load. When the callback arrives, "5" maps to the real bitmap, which is drawn if a
			// view is still tagged "5". Without a path nothing is cached and the placeholder
			// shows.
			if (!icons.containsKey(String.valueOf(position))) {

				if (!TextUtils.isEmpty(everyBodyTalking.getUserIconPath())) {
					imageLoader.loadDrawableWithId(everyBodyTalking.getUserIconPath(), String.valueOf(position), imageCallBack);
					icons.put(String.valueOf(position), defaultBitmap);
				}

				holder.iv_icon.setImageBitmap(defaultBitmap);
			} else {
				holder.iv_icon.setImageBitmap(icons.get(String.valueOf(position)));
			}

		} catch (Exception ex) {
			LogUtil.Error("Talking", ex.toString());
		}
		return convertView;

	}

	/**
	 * 每一个悄悄话item 包含控件1.图标 2.说悄悄话的过程 3.评论内容
	 */
	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_songName;
		TextView tv_comment;
	}

	private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID() {
		@Override
		public void imageLoaded(Bitmap imageDrawable, String id) {
			try {
				// A loaded bitmap is cached even if its row has scrolled away; only a view still
				// tagged with this id shows it. A null bitmap leaves the placeholder.
				ImageView imageViewByTag = (ImageView) listview.findViewWithTag(id);
				if (imageDrawable != null) {
					icons.remove(id);
					icons.put(id, imageDrawable);
				}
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
	 * Recycles the placeholder and each cached avatar, so no row may be bound afterwards. If
	 * getView never ran, icons is null and the exception is caught and logged.
	 */
	public void recycleBitmap() {
		if (defaultBitmap != null) {
			try {
				defaultBitmap.recycle();
			} catch (Exception ex) {
				LogUtil.Error(tag, "recycleBitmap:" + ex.getMessage());
			}
		}

		try {
			for (Bitmap bitmap : icons.values()) {
				bitmap.recycle();
			}
		} catch (Exception ex) {
			LogUtil.Error(tag, "recycleBitmap:" + ex.getMessage());
		}
	}

	/**
	 * 连接进用户详细界面
	 */
	private View.OnClickListener gotoUserInfo = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			try {
				// 拿到序号
				String location = (String) arg0.getTag();
				EveryBodySay everyBodyTalking = everyBodySayList.get(Integer.parseInt(location));

				Intent intent = new Intent();

				String userName = everyBodyTalking.getNickName();
				if (TextUtils.isEmpty(userName)) {
					userName = everyBodyTalking.getUserName();
				}
				intent.putExtra("userName", userName);
				intent.putExtra("userId", everyBodyTalking.getUserId());

				if (context instanceof Activity) {
					MainApplication.getMain().jump(7, intent);
				}

			} catch (Exception ex) {
				LogUtil.Verbose(tag, "gotoUserInfo err: " + ex.getMessage());
			}
		}
	};
}
