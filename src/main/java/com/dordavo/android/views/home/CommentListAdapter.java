/*
 * Adapts a list of Comment objects into rows with an underlined commenter name, a fixed caption,
 * the comment text and an avatar. The ListView comes in through the constructor, and imageCallBack
 * uses it to find the ImageView whose tag equals the loaded image's id, which is the row position
 * string. The icon cache, placeholder bitmap and loader are created lazily on the first getView,
 * and recycleBitmap frees the placeholder and cached bitmaps. Tapping the name or the avatar reads
 * the row position from the view's tag and opens the commenter's user page through
 * MainApplication's jump, passing the user's name and id.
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
import com.dordavo.android.po.Comment;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class CommentListAdapter extends BaseAdapter {

	private List<Comment> commentList;

	private Context context;
	private LayoutInflater mInflater;
	private ListView listview;
	private static final String tag = "CommentListAdapter";

	/**
	 * Cache keyed by row position string: it holds the placeholder while a load is pending and the
	 * loaded bitmap once it arrives.
	 */
	private Map<String, Bitmap> icons;
	private AsyncImageLoader imageLoader;
	private Bitmap defaultBitmap;

	public CommentListAdapter(Context context, List<Comment> commentList, ListView listview) {
		this.context = context;
		this.listview = listview;
		this.commentList = commentList;
		mInflater = LayoutInflater.from(context);
		System.gc();
	}

	@Override
	public int getCount() {
		if (commentList != null) {
			return commentList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers cannot fetch a Comment through the adapter.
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.hall_commnetitem, null);
			holder = new ViewHolder();
			holder.tv_userName = (TextView) convertView.findViewById(R.id.hall_comment_userName);
			// Listeners are attached once per inflated view, and the position they act on is read
			// from the tag at click time, so a recycled view only needs retagging.
			holder.tv_userName.setOnClickListener(gotoUserInfo);
			holder.tv_sayText = (TextView) convertView.findViewById(R.id.hall_comment_sayText);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.hall_comment_comment);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.hall_comment_iv_icon);
			holder.iv_icon.setOnClickListener(gotoUserInfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 此Comment中包含发表评论的用户信息以及发表的评论
		Comment comment = commentList.get(position);
		try {
			// The name's tag is an Integer while the avatar's tag is a String; gotoUserInfo
			// converts either with String.valueOf before parsing.
			holder.tv_userName.setTag(Integer.valueOf(position));
			String userName = comment.getNickName();
			if (TextUtils.isEmpty(userName)) {
				userName = comment.getUserName();
			}

			holder.tv_userName.setText(Html.fromHtml("<u>" + userName + "</u>"));
			holder.tv_sayText.setText(context.getString(R.string.hall_say_text));
			
			// A null content makes trim throw; the catch below logs it, and the avatar binding for
			// this row is skipped.
			String content = comment.getContent().trim();
			holder.tv_comment.setText(content);

			holder.iv_icon.setTag(String.valueOf(position));
			
			LogUtil.Verbose(tag, "location:" + position);
			
			holder.iv_icon.setImageBitmap(null);
			// With an icon path, the request is made and the placeholder is stored so rebinding
			// does not request again; without a path nothing is cached and the placeholder is
			// shown.
			if (!icons.containsKey(String.valueOf(position))) {

				if (!TextUtils.isEmpty(comment.getUserIconPath())) {
					imageLoader.loadDrawableWithId(comment.getUserIconPath(), String.valueOf(position), imageCallBack);
					icons.put(String.valueOf(position), defaultBitmap);
				}

				holder.iv_icon.setImageBitmap(defaultBitmap);
			} else {
				holder.iv_icon.setImageBitmap(icons.get(String.valueOf(position)));
			}
		} catch (Exception ex) {

			LogUtil.Verbose("Comment", ex.toString());
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_userName;

		TextView tv_sayText;
		TextView tv_comment;
	}

	private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID() {
		@Override
		public void imageLoaded(Bitmap imageDrawable, String id) {
			try {
				// A null result keeps the placeholder entry, so that position is not requested
				// again.
				if (imageDrawable != null) {
					icons.remove(id);
					icons.put(id, imageDrawable);
				}
				// findViewWithTag matches only the row currently tagged with this position; if
				// that row has scrolled off, the bitmap waits in the cache for the next bind.
				ImageView imageViewByTag = (ImageView) listview.findViewWithTag(id);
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

	/**
	 * Recycles the placeholder and every cached bitmap, so no row may be bound afterwards because
	 * recycled bitmaps cannot be drawn. If no row was ever bound, icons is null and the resulting
	 * exception is caught and logged.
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

	private View.OnClickListener gotoUserInfo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// 拿到index
				String location = String.valueOf(v.getTag());
				Comment comment = commentList.get(Integer.parseInt(location));

				Intent intent = new Intent();

				String userName = comment.getNickName();
				if (TextUtils.isEmpty(userName)) {
					userName = comment.getUserName();
				}
				intent.putExtra("userName", userName);
				intent.putExtra("userId", comment.getUserId());
				if (context instanceof Activity) {
					MainApplication.getMain().jump(7, intent);
				}
			} catch (Exception ex) {
			}
		}
	};
}
