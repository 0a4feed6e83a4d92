/*
 * Shows a list of UserMsg messages using a row layout supplied by the caller, which must contain
 * the three mr_tv_msg_* TextViews. Each row shows a sender label, a send time and HTML content.
 * The label is "我" when the sender id matches the logged-in user from LoginBusiness.getUserInfo();
 * otherwise it is the userName given to the constructor. Content with a link whose parsed sender
 * text matches the current user is rewritten through a string resource. The title and content
 * views carry their row position as a tag. Tapping the content plays the linked music id in the
 * background, and tapping the title of another user's message opens that sender through
 * MainApplication.getMain().jump.
 */
package com.dordavo.android.views.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.UserMsg;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog适配器
 * 
 */
public class DialogsAdapter extends BaseAdapter {

	private static final String tag = "MoreDialogsAdapter";
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The constructor replaces this empty list, so getCount and getView assume the caller passes a
	 * non-null list.
	 */
	private List<UserMsg> list = new ArrayList<UserMsg>();
	/**
	 * Layout resource inflated for every new row.
	 */
	private int layoutReid;
	/**
	 * Label for messages not sent by the current user; also fills a slot in the rewritten message
	 * text.
	 */
	private String userName;

	public DialogsAdapter(Context context, List<UserMsg> list, String _userName,
			int _layoutReid) {
		this.context = context;
		this.list = list;
		this.layoutReid = _layoutReid;
		this.userName = _userName;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public UserMsg getItem(int position) {
		// Returns null for an empty list; any other out-of-range position throws from List.get.
		return list.size() != 0 ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(layoutReid, null);
			holder = new ViewHolder();
			holder.tvMsgContent = (TextView) convertView
					.findViewById(R.id.mr_tv_msg_content);
			holder.tvMsgTitle = (TextView) convertView
					.findViewById(R.id.mr_tv_msg_title);
			holder.tvSendTime = (TextView) convertView
					.findViewById(R.id.mr_tv_msg_sendtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Holds the sender's numeric id, compared with the logged-in user's id to choose the
		// label.
		int URL = list.get(position).getSenderId();
		String name = "";
		if (URL == LoginBusiness.getUserInfo().getUserId()) {
			name = "我";
		} else {
			name = userName;
		}
		
		String content = list.get(position).getContent();
		
		// If the expected markers are missing, a substring call throws (for example, indexOf
		// returns -1 and the end falls before the start), and the original content is shown
		// unchanged.
		try {
			//解析点播信息
			int index = content.indexOf("<a href=\"");
			if (index >= 0) {
				// Assumes the content begins with this fixed prefix; the sender text runs from the
				// end of the prefix up to the first " 从 Tom".
				int start = "你的朋友：".length();
				int end = content.indexOf(" 从 Tom");
				String send = content.substring(start, end);
				if (!TextUtils.isEmpty(send) 
						&& (send.equals(LoginBusiness.getUserInfo().getUserName()) 
								|| send.equals(LoginBusiness.getUserInfo().getUserNickName()) 
								|| send.equals(LoginBusiness.getUserInfo().getUserId()))) {
					start = index;
					// Keeps the whole anchor, from its opening tag through the first closing
					// "</a>", so the link stays clickable in the rebuilt text.
					end = content.indexOf("</a>") + "</a>".length();
					String url = content.substring(start, end);
					// Everything after the "并留言：" marker becomes the trailing message text.
					start = content.indexOf("并留言：") + "并留言：".length();
					String extra = content.substring(start);

					// Fills the format string with the current user's nickname, the other user's
					// name, the anchor and the trailing text, in that order.
					content = String.format(context.getString(R.string.send_msg_hint_value_sender),
							LoginBusiness.getUserInfo().getUserNickName(), userName, url, extra);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String sendtime = list.get(position).getSendTime();

		holder.tvMsgTitle.setText(name);
		holder.tvSendTime.setText(sendtime);
		holder.tvMsgTitle.setTag(position);

		holder.tvMsgContent.setText(Html.fromHtml(content));
		// The same two listeners serve every row; the position tag set on each view tells them
		// which message was tapped.
		holder.tvMsgTitle.setOnClickListener(titleClick);
		holder.tvMsgContent.setOnClickListener(contentClick);
		holder.tvMsgTitle.setTag(position);
		holder.tvMsgContent.setTag(position);

		return convertView;
	}

	static class ViewHolder {
		TextView tvMsgContent;
		TextView tvMsgTitle;
		TextView tvSendTime;
	}

	/**
	 * 消息内容点击事件
	 */
	private View.OnClickListener contentClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// The tag is the Integer set in getView; a wrong tag type throws, and the
				// exception is logged.
				int position = (Integer) v.getTag();
				UserMsg userMsg = list.get(position);
				if (null != userMsg) {
					String content = userMsg.getContent();
					int index = content.indexOf("<a href=\"");
					if (index >= 0) {
						// Finds the closing quote after the href start; for <a href="123"> the
						// text between the quotes, "123", becomes the music id.
						int end = content.indexOf("\"", index
								+ "<a href=\"".length());
						if (end > 0 && end > index) {
							String musicId = content.substring(index
									+ "<a href=\"".length(), end);
							Toast.makeText(context, "正在播放点播歌曲...", Toast.LENGTH_SHORT).show(); 
							//后台执行点播请求
							new MyAsyncTast().execute(musicId);
							LogUtil.Verbose(tag, "contentClick musicId:" + musicId);
						}
					}
				}
			} catch (Exception e) {
				LogUtil.Error(tag, "contentClick:" + e.getMessage());
			}
		}
	};

	/**
	 * TitleClick看资料
	 */
	private View.OnClickListener titleClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int position = (Integer) v.getTag();
				UserMsg userMsg = list.get(position);
				// Only messages from other users open a profile; the user's own messages do
				// nothing.
				if (userMsg.getSenderId() != LoginBusiness.getUserInfo().getUserId()) {
					String senderNickName = userMsg.getSenderNickName();
					if (!TextUtils.isEmpty(senderNickName)) {
						userMsg.getSenderName();
					}
					Intent intent = new Intent();
					intent.putExtra("userId", userMsg.getSenderId());
					// Prefers the sender's nickname and falls back to the sender name when the
					// nickname is empty.
					String userName = userMsg.getSenderNickName();
					if (TextUtils.isEmpty(userName)) {
						userName = userMsg.getSenderName();
					}
					intent.putExtra("userName", userName);

					// 调用跳转界面方法
					if (context instanceof Activity) {
						MainApplication.getMain().jump(7, intent);
					}
				}
			} catch (Exception e) {
				LogUtil.Error(tag, "titleClick:" + e.getMessage());
			}
		}
	};
	
	/**
	 * 后台执行
	 * 
	 */
	class MyAsyncTast extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any failure is printed; the task returns null and does not report back to the
				// UI.
				PlayListBusiness.musicPlayNow(context, params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}
}
