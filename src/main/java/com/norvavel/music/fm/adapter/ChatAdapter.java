/*
 * Renders chat room messages in a pinned-header list from one flat message list that Section
 * objects split by start index and count. A section may also carry a message that is shown as its
 * header: a picture, a voice clip or text. Item rows pick one of two layouts by message type. The
 * first getItemView call captures the parent list and installs click and long-click listeners,
 * which map flat list positions back to messages. A single MediaPlayer, created in the constructor
 * and released by finish(), plays voice headers.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.ShowImageDialog;
import com.norvavel.music.fm.po.MsgInfo;
import com.norvavel.music.fm.po.Section;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Emoticon;
import com.norvavel.music.fm.util.EmoticonsUtil;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.PinnedHeaderListView;
import com.norvavel.music.fm.widget.SectionedBaseAdapter;
import com.norvavel.statistic.Statistic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室适配器
 */
public class ChatAdapter extends SectionedBaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Flat message list shared by reference with the caller; sections address it through their
	 * start index plus an in-section position.
	 */
	private List<MsgInfo> mMsgList;
	private List<View> listView = new ArrayList<View>();
	private ShowImageDialog mShowImageDialog;
	private Context mContext;
	protected AsyncImageLoader mImageLoader;
	/**
	 * Set lazily from the parent of the first item view; the click listeners and the tag-based
	 * image callbacks depend on it being set.
	 */
	private PinnedHeaderListView lvChat;
	private ItemLongClick mItemLongClick;
	/**
	 * One player shared by every voice header; its prepared listener starts playback, so a click
	 * only has to set the source and call prepareAsync.
	 */
	private MediaPlayer player;
	protected List<Emoticon> chatExpression;
	/**
	 * When null or empty, the whole message list is treated as a single section with no header
	 * message.
	 */
	private List<Section> mSections = new ArrayList<Section>();

	/**
	 * Resolves emoticon image sources for Html.fromHtml by taking the text before the first dot as
	 * a resource name, e.g. "smile.png" gives "smile"; a source with no dot makes substring throw,
	 * which is caught and yields null.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			try {
				String imgName = source.substring(0, source.indexOf("."));
				int resourceId = Utils.getResourceId(imgName);
				if (resourceId != 0) {
					@SuppressWarnings("deprecation")
					Drawable drawable = mContext.getResources().getDrawable(resourceId);
					// Bounds are set to the intrinsic size because a drawable without bounds has
					// zero size inside the text span.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					return drawable;
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}

	};

	/**
	 * Keeps the given lists by reference, so later changes to them show after
	 * notifyDataSetChanged; emoticons are parsed once here for all rows.
	 */
	public ChatAdapter(Context context, List<MsgInfo> msgList, List<Section> list) {
		mInflater = LayoutInflater.from(context);
		mMsgList = msgList;
		mContext = context;
		mSections = list;
		chatExpression = EmoticonsUtil.analysisEmoticons(this.mContext);
		mImageLoader = new AsyncImageLoader();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				player.start();
			}
		});
	}

	/**
	 * Call when the host screen is done, so the player's native resources are freed.
	 */
	public void finish() {
		if (player != null)
			player.release();
	}

	/**
	 * With no sections, the single section reported by getSectionCount holds every message.
	 */
	@Override
	public int getCountForSection(int section) {
		if (mSections == null || mSections.size() == 0)
			return mMsgList.size();
		Section section2 = mSections.get(section);
		return section2.getCount();
	}

	/**
	 * Any failed lookup, including the case with no sections where mSections.get throws, is
	 * swallowed and null is returned.
	 */
	@Override
	public Object getItem(int section, int position) {
		MsgInfo info = null;
		try {
			Section section2 = mSections.get(section);
			info = mMsgList.get(section2.getStartIndex() + position);
			return info;
		} catch (Exception e) {

		}
		return info;
	}

	/**
	 * Every item reports id 0.
	 */
	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		// At least one section is reported, so a list without sections still shows its messages.
		if (mSections == null || mSections.size() == 0)
			return 1;
		return mSections.size();
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		Section section2 = null;
		// Section 0 never gets a header message, because section2 stays null for it and the fake
		// empty header below is used instead.
		if (mSections.size() > 0)
			if (section > 0)
				section2 = mSections.get(section);
		LogUtil.Verbose("getSectionHeaderView", "sectionPosition:" + section);
		if (section2 != null && section2.getMsgInfo() != null) {
			LogUtil.Verbose("getSectionHeaderView", "section:msg");
			ViewVIPMsgHolder viewHolder = null;
			// A recycled view is reused only if its tag is this holder type; anything else is
			// inflated fresh.
			if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewVIPMsgHolder)) {
				viewHolder = new ViewVIPMsgHolder();
				convertView = mInflater.inflate(R.layout.chat_msg_adapter_vip, null);
				viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_Msg);
				viewHolder.tvDateStar = (TextView) convertView.findViewById(R.id.tv_date_star);
				viewHolder.tvNameStar = (TextView) convertView.findViewById(R.id.tv_name_star);
				viewHolder.rlChat = (LinearLayout) convertView.findViewById(R.id.rl_chat);
				viewHolder.ivUser = (ImageView) convertView.findViewById(R.id.iv_user);
				viewHolder.ivChatRoomHost = (ImageView) convertView.findViewById(R.id.iv_chat_room_hostess);
				viewHolder.ivSendImage = (ImageView) convertView.findViewById(R.id.iv_send_image);
				viewHolder.ivVoice = (ImageView) convertView.findViewById(R.id.iv_voice);
				viewHolder.lyVioce = (LinearLayout) convertView.findViewById(R.id.ly_voice);
				viewHolder.rlImage = (RelativeLayout) convertView.findViewById(R.id.rl_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewVIPMsgHolder) convertView.getTag();
			}
			final MsgInfo msgInfo = section2.getMsgInfo();
			final ViewVIPMsgHolder holder = viewHolder;
			final String msgType = msgInfo.GetType();
			// Recycled header views may carry the visibility of an earlier message type, so all
			// optional parts are hidden first.
			viewHolder.rlChat.setVisibility(View.GONE);
			viewHolder.rlImage.setVisibility(View.GONE);
			viewHolder.lyVioce.setVisibility(View.GONE);
			if (msgInfo != null) {
				Drawable drawable = null;
				viewHolder.rlChat.setVisibility(View.GONE);
				viewHolder.tvNameStar.setVisibility(View.VISIBLE);
				viewHolder.tvDateStar.setVisibility(View.VISIBLE);
				viewHolder.tvDateStar.setText(msgInfo.GetDateTime());
				viewHolder.tvNameStar.setText(msgInfo.GetTitle() + "  ");
				// For star images the content is the image URL; loadDrawable returns an already
				// available drawable or null, and in the latter case the callback fills the view
				// later.
				if (msgType.equals("starImage")) {// 明星发照片
					viewHolder.rlImage.setVisibility(View.VISIBLE);
					viewHolder.rlChat.setVisibility(View.VISIBLE);
					viewHolder.tvMsg.setText("发送了一张图片");
					final String url = msgInfo.GetContent();
					Drawable sendDrawable = null;
					// The literal string "null" is treated like a missing URL.
					if (!TextUtils.isEmpty(url) && !url.equals("null"))
						sendDrawable = mImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								if (imageDrawable != null) {
									// The loaded bitmap is scaled with the size that getPixels
									// derives from 150.
									Drawable drawable = AsyncImageLoader.resizeImage(((BitmapDrawable) imageDrawable).getBitmap(), AsyncImageLoader.getPixels(mContext, 150));
									holder.ivSendImage.setImageDrawable(drawable);
								}
							}
						});
					if (sendDrawable == null) {
						viewHolder.ivSendImage.setBackgroundResource(R.color.gray);
						viewHolder.ivSendImage.setImageDrawable(null);
					} else {
						Drawable resizeImage = AsyncImageLoader.resizeImage(((BitmapDrawable) sendDrawable).getBitmap(), AsyncImageLoader.getPixels(mContext, 150));
						viewHolder.ivSendImage.setImageDrawable(resizeImage);
					}

					// The click handler casts mContext to Activity to read the display width, so
					// the adapter must be built with an Activity context.
					viewHolder.rlImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mShowImageDialog = new ShowImageDialog(mContext, url);
							mShowImageDialog.show();
							Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
							WindowManager.LayoutParams lp = mShowImageDialog.getWindow().getAttributes();
							lp.width = display.getWidth();
							mShowImageDialog.getWindow().setAttributes(lp);
						}
					});
				} else if (msgType.equals("starVoice")) {// 明星发语音
					viewHolder.lyVioce.setVisibility(View.VISIBLE);
					viewHolder.rlChat.setVisibility(View.VISIBLE);
					viewHolder.tvMsg.setText("发送了一段语音");
					final String url = msgInfo.GetContent();
					viewHolder.lyVioce.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// Taps while something is playing are ignored; otherwise the
								// source is set on a player that the completion handler has reset.
								if (!player.isPlaying()) {
									player.setDataSource(url);
									// The loading animation runs until playback completes, then
									// the player is stopped and reset and the static icon is
									// restored.
									holder.ivVoice.setImageResource(R.anim.voice_loading);
									final AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivVoice.getDrawable();
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.stop();
											mp.reset();
											animationDrawable.stop();
											holder.ivVoice.setImageResource(R.drawable.voice3);
										}
									});
									// Playback starts in the prepared listener from the
									// constructor, not here.
									player.prepareAsync();
									animationDrawable.start();
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					viewHolder.rlChat.setVisibility(View.VISIBLE);
					viewHolder.rlImage.setVisibility(View.GONE);
					viewHolder.lyVioce.setVisibility(View.GONE);
					// A mention is marked by " @" and a double space: the first " @" opens a
					// colored font tag and the first double space closes it, e.g. "hi @Tom  yo"
					// becomes "hi<font color='#b2edff'>@Tom  </font>yo".
					if (msgInfo.GetContent().contains(" @") && msgInfo.GetContent().contains("  ")) {
						String content = msgInfo.GetContent().replaceFirst(" @", "<font color='#b2edff'>@").replaceFirst("  ", "  </font>");
						String signToEmoticons = EmoticonsUtil.SignToEmoticons(chatExpression, content);
						viewHolder.tvMsg.setText(Html.fromHtml(signToEmoticons));
					} else {
						String emoticons = EmoticonsUtil.SignToEmoticons(chatExpression, msgInfo.GetContent());
						viewHolder.tvMsg.setText(Html.fromHtml(emoticons, imgGetter, null));
					}
				}

				// The user icon uses the same cache-or-callback pattern; with no usable URL or no
				// image yet, the default person image is shown.
				String url1 = msgInfo.getUserIconUrl();
				if (!TextUtils.isEmpty(url1) && !url1.equals("null")) {
					drawable = mImageLoader.loadDrawable(url1, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (imageDrawable != null) {
								holder.ivUser.setBackgroundDrawable(imageDrawable);
							}
						}
					});
				}
				if (drawable == null) {
					viewHolder.ivUser.setBackgroundResource(R.drawable.btn_more_default_person_img);
				} else {
					viewHolder.ivUser.setBackgroundDrawable(drawable);
				}

			}
		} else {
			LogUtil.Verbose("getSectionHeaderView", "section:null");
			// fake header view to make pinned header work
			convertView = new LinearLayout(parent.getContext());
		}
		return convertView;
	}

	// 记录点击事件
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 去掉列表头部视图的个数
			position = position - lvChat.getHeaderViewsCount();
			Section section = null;
			int i = 0;
			for (; i < mSections.size(); i++) {
				section = mSections.get(i);
				// 如果索引在section中间
				if (position - (i + 1) <= section.getStartIndex() + section.getCount() - 1 && position - (i + 1) >= section.getStartIndex()) {
					break;
				}
			}
			// No match, including the case with no sections where the loop never runs, leaves
			// section null, so the click does nothing.
			if (i == mSections.size()) {
				section = null;
			}
			MsgInfo info = null;
			if (section != null) {
				info = mMsgList.get(position - i - 1);
			}
			if (info != null) {
				final String type = info.GetType();
				System.out.println("type:" + type);
				// Song-related system messages open the player screen on that FM and track; a
				// failing statistics call is caught so it cannot block the navigation.
				if (type.equals("recommand") || type.equals("ding") || type.equals("cai")) {// 推荐
					Intent intent = new Intent(mContext, PlayerPanel2.class);
					Bundle bundle = new Bundle();
					intent.putExtra("isFmPlay", true);
					intent.putExtra("playFmID", info.getFmID());
					intent.putExtra("playMusicId", info.getMusicID());
					intent.putExtras(bundle);
					mContext.startActivity(intent);

					try {
						Statistic.getInstance(mContext).event("liushengji", "ChatPlayMusic", "", " 聊天室播放歌曲", LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (type.equals("activity") || type.equals("adv")) {
					if (TextUtils.isEmpty(info.getArtistId())) {
						return;
					}
				}
			}

		}
	};
	// 记录长按点击事件
	protected AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		// Uses the same position-to-message mapping as the click listener and forwards the message
		// to the registered callback.
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// 去掉列表头部视图的个数
			position = position - lvChat.getHeaderViewsCount();
			Section section = null;
			int i = 0;
			for (; i < mSections.size(); i++) {
				section = mSections.get(i);
				// 如果索引在section中间
				if (position - (i + 1) <= section.getStartIndex() + section.getCount() - 1 && position - (i + 1) >= section.getStartIndex()) {
					break;
				}
			}
			if (i == mSections.size()) {
				section = null;
			}
			MsgInfo info = null;
			if (section != null) {
				info = mMsgList.get(position - i - 1);
			}
			if (info != null) {
				if (mItemLongClick != null) {
					mItemLongClick.onItemLongClick(info);
				}
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	};

	/**
	 * Receives the message that was long-pressed; registered through setItemLongClick.
	 */
	public interface ItemLongClick {
		public void onItemLongClick(MsgInfo info);
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		MsgInfo info = null;
		Section section2 = null;
		String type = "";
		// With no sections, the whole list is read as one section starting at index 0. A failed
		// lookup is caught, so type stays empty, neither layout branch binds, and convertView is
		// returned as passed in.
		if (this.mMsgList != null && position >= 0) {
			try {
				if (mSections == null || mSections.size() == 0) {
					info = mMsgList.get(position);
				} else {
					section2 = mSections.get(section);
					info = mMsgList.get(section2.getStartIndex() + position);
				}
				type = info.GetType();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The parent is cast to PinnedHeaderListView, so this adapter only works inside that list;
		// listeners are installed once.
		if (lvChat == null) {
			lvChat = (PinnedHeaderListView) parent;
			lvChat.setOnItemClickListener(onItemClickListener);
			lvChat.setOnItemLongClickListener(onItemLongClickListener);
		}

		if (!TextUtils.isEmpty(type) && type != null) {
			// User and ad messages share the chat_adapter layout; each type not matched by either
			// branch returns convertView unchanged.
			if (type.equals("chat") || type.equals("vote") || type.equals("activity") || type.equals("adv") || type.equals("vip") || type.equals("host")) {
				ViewHolder viewHolder = null;
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.chat_adapter, null);
					viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_Msg);
					viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
					viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.ivUser = (ImageView) convertView.findViewById(R.id.iv_user);
					viewHolder.lyChat = (LinearLayout) convertView.findViewById(R.id.ly_chat);
					viewHolder.ivAdv = (ImageView) convertView.findViewById(R.id.iv_adv);
					viewHolder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
					convertView.setTag(viewHolder);
				}
				Drawable drawable = null;
				// Badge and name color are reset first because recycled rows may come from a vip
				// or host message.
				viewHolder.ivTag.setVisibility(View.GONE);
				viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.blue));
				// vip and host names turn orange and show a badge chosen by type.
				if (type.equals("vip") || type.equals("host")) {
					viewHolder.tvName.setTextColor(mContext.getResources().getColor(R.color.orange));
					viewHolder.ivTag.setVisibility(View.VISIBLE);
					if ("host".equals(type)) {
						viewHolder.ivTag.setBackgroundResource(R.drawable.chat_host_icon);
					} else if ("vip".equals(type)) {
						viewHolder.ivTag.setBackgroundResource(R.drawable.chat_vip_icon);
					}
				}
				// Ad rows show an image in place of the message text, which is hidden.
				if (type.equals("adv")) {
					viewHolder.ivAdv.setVisibility(View.VISIBLE);
					viewHolder.tvMsg.setTextColor(mContext.getResources().getColor(R.color.red));
					viewHolder.tvMsg.setVisibility(View.GONE);
				} else {
					viewHolder.ivAdv.setVisibility(View.GONE);
					viewHolder.tvMsg.setVisibility(View.VISIBLE);
					viewHolder.tvMsg.setTextColor(mContext.getResources().getColor(R.color.black));
				}
				if (info != null) {
					viewHolder.tvName.setText(info.GetTitle());
					viewHolder.tvDate.setText(info.GetDateTime());
					if (info.GetContent().contains(" @") && info.GetContent().contains("  ")) {
						String content = info.GetContent().replaceFirst(" @", "<font color='#b2edff'>@").replaceFirst("  ", "  </font>");
						String signToEmoticons = EmoticonsUtil.SignToEmoticons(chatExpression, content);
						viewHolder.tvMsg.setText(Html.fromHtml(signToEmoticons));
					} else {
						String emoticons = EmoticonsUtil.SignToEmoticons(chatExpression, info.GetContent());
						viewHolder.tvMsg.setText(Html.fromHtml(emoticons, imgGetter, null));
					}
					if (type.equals("adv")) {
						setImgIcon(info.getAdvUrl(), viewHolder.ivAdv);
					}
					String url = info.getUserIconUrl();
					if (!TextUtils.isEmpty(url) && !url.equals("null")) {
						// The URL is stored as the icon's tag so the callback can find the view
						// through findViewWithTag; if the row has been recycled for another URL,
						// the lookup fails and the late image is dropped instead of landing on the
						// wrong row.
						viewHolder.ivUser.setTag(url);
						drawable = mImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageTag) {
								ImageView imageViewByTag = (ImageView) lvChat.findViewWithTag(imageTag);
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag.setBackgroundDrawable(imageDrawable);
								}
							}
						});
					}
					if (drawable == null) {
						drawable = mContext.getResources().getDrawable(R.drawable.btn_more_default_person_img);
						viewHolder.ivUser.setBackgroundDrawable(drawable);
					} else {
						viewHolder.ivUser.setBackgroundDrawable(drawable);
					}
				}
			} else if (type.equals("recommand") || type.equals("ding") || type.equals("cai")) {
				ViewSysMsgHolder viewHolder = null;
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewSysMsgHolder) {
					viewHolder = (ViewSysMsgHolder) convertView.getTag();
				} else {
					viewHolder = new ViewSysMsgHolder();
					convertView = mInflater.inflate(R.layout.chat_msg_adapter, null);
					viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_Msg);
					viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
					viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.rlChat = (LinearLayout) convertView.findViewById(R.id.rl_chat);
					viewHolder.ivUser = (ImageView) convertView.findViewById(R.id.iv_user);
					viewHolder.ivMusic = (ImageView) convertView.findViewById(R.id.iv_music);
					viewHolder.tvMusicName = (TextView) convertView.findViewById(R.id.tv_music_name);
					viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
					convertView.setTag(viewHolder);
				}
				if (info != null) {
					Drawable drawable = null;
					viewHolder.tvName.setVisibility(View.VISIBLE);
					viewHolder.tvDate.setVisibility(View.VISIBLE);
					if (info.GetContent() != null && info.GetContent().contains(" @") && info.GetContent().contains("  ")) {
						// This variant drops the @ and replaces the closing double space entirely,
						// e.g. "a @Bob  b" becomes "a<font color='#b2edff'>Bob</font>b".
						String content = info.GetContent().replaceFirst(" @", "<font color='#b2edff'>").replaceFirst("  ", "</font>");
						viewHolder.tvMsg.setText(Html.fromHtml(content));
					} else if (info.GetContent() != null && info.GetContent().indexOf("[") >= 0 && info.GetContent().indexOf("]") > 0) {
						String content = info.GetContent().substring(info.GetContent().indexOf("["), info.GetContent().lastIndexOf("]") + 1);
						viewHolder.tvMusicName.setVisibility(View.VISIBLE);
						viewHolder.tvMusicName.setText(content);
						viewHolder.tvMsg.setText(info.GetContent().substring(info.GetContent().lastIndexOf("]") + 1).replaceFirst(" ", ""));
					} else
						viewHolder.tvMsg.setText(info.GetContent());
					String url = info.getUserIconUrl();
					if (!TextUtils.isEmpty(url) && !url.equals("null")) {
						viewHolder.ivUser.setTag(url);
						drawable = mImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageTag) {
								ImageView imageViewByTag = (ImageView) lvChat.findViewWithTag(imageTag);
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag.setBackgroundDrawable(imageDrawable);
								}
							}
						});
					}
					if (drawable == null) {
						// System rows without an available icon get a plain gray background
						// instead of the default person image.
						viewHolder.ivUser.setBackgroundResource(R.color.gray2);
					} else {
						viewHolder.ivUser.setBackgroundDrawable(drawable);
					}
					viewHolder.rlContent.setBackgroundResource(R.drawable.bg_blue_corner);
					viewHolder.tvDate.setText(info.GetDateTime());
					// The FM cover goes through setImgIcon, which applies it only when its
					// loader's callback delivers an image.
					setImgIcon(info.getFmIconUrl(), viewHolder.ivMusic);
					viewHolder.tvName.setText(info.GetTitle() + "  ");
				}
			}
		}
		return convertView;
	}

	public final class ViewMsgHolder {
		public LinearLayout lyChat;
		public TextView tvMsg;

	}

	// 系统消息
	public final class ViewSysMsgHolder {
		public TextView tvMsg;
		public TextView tvName;
		public TextView tvDate;
		public ImageView ivUser;
		public ImageView ivMusic;
		public TextView tvMusicName;
		public RelativeLayout rlContent;
		public LinearLayout rlChat;
	}

	/**
	 * Holder for the user and ad layout; its type in the tag decides whether a recycled row can be
	 * reused.
	 */
	public final class ViewHolder {
		public LinearLayout lyChat;
		public TextView tvMsg;
		public TextView tvName;
		public TextView tvDate;
		public ImageView ivUser;
		public ImageView ivTag;
		public ImageView ivAdv;
	}

	/**
	 * Holder for the header layout of a section carrying a message.
	 */
	public final class ViewVIPMsgHolder {
		public TextView tvMsg;
		public TextView tvNameStar;
		public TextView tvDateStar;
		public ImageView ivUser;
		public ImageView ivChatRoomHost;
		public ImageView ivSendImage;
		public ImageView ivVoice;
		public LinearLayout lyVioce;
		public RelativeLayout rlImage;
		public LinearLayout rlChat;
	}

	@Override
	public void notifyDataSetChanged() {
		// The cached view list is emptied before the list is asked to redraw.
		listView.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * 设置控件中的图片
	 */
	protected void setImgIcon(String imgUrl, final View view) {
		// A fresh AsyncImageLoader is used per call and the return value of loadDrawable is
		// ignored, so only the callback sets the background, and only with a non-null image.
		if (!TextUtils.isEmpty(imgUrl)) {
			new AsyncImageLoader().loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null)
						view.setBackgroundDrawable(imageDrawable);
				}
			});
		}
	}

	/**
	 * Pass null to stop forwarding long presses; the long press is still consumed.
	 */
	public void setItemLongClick(ItemLongClick mItemLongClick) {
		this.mItemLongClick = mItemLongClick;
	}
}
