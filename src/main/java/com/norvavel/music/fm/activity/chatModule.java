package com.norvavel.music.fm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.ChatAdapter;
import com.norvavel.music.fm.adapter.ChatExpressionAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.BoxDialogForJoinFans;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.po.MsgInfo;
import com.norvavel.music.fm.po.Section;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.ChatExpressionGridView;
import com.norvavel.music.fm.util.Emoticon;
import com.norvavel.music.fm.util.EmoticonsUtil;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.TimeUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.music.fm.widget.ResizeLayout;
import com.norvavel.music.fm.xlistview.CombinationListView;
import com.norvavel.music.fm.xmpp.XmppMessageManager;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

public class chatModule extends RelativeLayout implements View.OnTouchListener {

	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout expressionLinearLayout;
	private List<Emoticon> chatExpression;
	private LinearLayout rlSendMsg;
	CombinationListView lvChat;
	ChatAsyncTask mAsyncTask;
	GetHistoryChat mHistoryChat;
	ChatAdapter mChatAdapter;
	ChatAdapter mVipChatAdapter;
	private Button btnSendMsg;
	private ProgressBar pb;
	private long enterRoomTime;
	private EditText edtSendMsg;
	private String sendMessage; // 记录即将发送出去的聊天信息
	int mLastItem = 0;
	private IntentFilter filter;
	private List<Section> sections;
	private MsgReceiver mMsgReceiver;
	public Boolean isRegisterReceiver = false;
	public int h1 = 0;
	private String chatId;
	private String chatHost;
	private View mView;
	private ImageView[] dotImageViews = null;
	private int currentIndex;
	private int PAGESIZE = 15;
	private ViewPager advPager = null;
	private AtomicInteger what = new AtomicInteger(0);
	private List<MsgInfo> mDataList;
	private List<MsgInfo> historyList;
	private ImageButton btnSendPic;
	private BoxDialogForJoinFans mBoxDialogForJoinFans;
	private boolean isSendOpen = false;
	private OnPageTouchingScrollListener mOnPageTouchingScrollListener;
	private OnRoomTouchListener mOnTouchListener;
	private static XMPPConnection connection;
	private static String connectionUid; // whom the connection logged in as
	private MultiUserChat room;

	final static String CHAT_SENDMESSAGE = "javascript:sendMsg(\" %s\" )";
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;

	public static final String LOCAL_NICKNAME = "LocalNickname";
	private Boolean mOnTouch = false;
	private boolean isFirst = false;

	public chatModule(Context context, String mHost, String mId) {
		super(context);
		mContext = context;
		chatHost = mHost;
		chatId = mId;
		// This is one fifth of the screen height.
		h1 = MainApplication.getScreenHeight() / 5;
		sections = new ArrayList<Section>();
		mDataList = new ArrayList<MsgInfo>();
		historyList = new ArrayList<MsgInfo>();
		mInflater = LayoutInflater.from(mContext);
		mView = mInflater.inflate(R.layout.chat_module, this);
		expressionLinearLayout = (LinearLayout) findViewById(R.id.chat_expression);
		chatExpression = EmoticonsUtil.analysisEmoticons(mContext);
		btnSendPic = (ImageButton) findViewById(R.id.btn_send_pic);
		lvChat = (CombinationListView) findViewById(R.id.lv_chat);
		RelativeLayout hintContain = new RelativeLayout(mContext);
		hintContain.setPadding(10, 10, 10, 10);
		hintContain.setGravity(Gravity.CENTER);
		TextView textview = new TextView(mContext);
		textview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textview.setGravity(Gravity.CENTER_VERTICAL);
		textview.setBackgroundResource(R.drawable.chat_hint_bg);
		textview.setText("下拉查看历史记录");
		textview.setTextColor(getResources().getColor(R.color.chat_notice_font_color));
		hintContain.addView(textview);
		// The hint row is added as a header before any adapter is set. The adapter is only
		// attached later, when the first load finishes.
		lvChat.addHeaderView(hintContain);
		lvChat.setSelector(R.drawable.pp_sb_cur_progress_bg);
		lvChat.setCacheColorHint(0);
		lvChat.setPullLoadEnable(true);
		lvChat.setXListViewListener(new CombinationListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh only starts a history load when no history load is running.
				if (mHistoryChat == null || !mHistoryChat.isBusying) {
					mHistoryChat = new GetHistoryChat();
					mHistoryChat.execute("");
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
		btnSendMsg = (Button) findViewById(R.id.btn_sendMsg);
		btnSendMsg.setOnClickListener(onSendMsgClick);
		rlSendMsg = (LinearLayout) findViewById(R.id.rl_sendMsg);
		edtSendMsg = (EditText) findViewById(R.id.edt_sendMsg);

		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.GONE);
		lvChat.setOnTouchListener(this);
		btnSendPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 得到InputMethodManager的实例
					if (inputManager.isActive()) {
						// 如果开启
						inputManager.hideSoftInputFromWindow(edtSendMsg.getWindowToken(), 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This toggles the emoticon panel after hiding the keyboard. Page scrolling is
				// turned off while the panel is open and back on when it closes.
				if (expressionLinearLayout.getVisibility() == View.GONE) {
					expressionLinearLayout.setVisibility(View.VISIBLE);
					if (mOnPageTouchingScrollListener != null) {
						mOnPageTouchingScrollListener.onPageTouchingScroll(false);
					}
				} else {
					expressionLinearLayout.setVisibility(View.GONE);
					if (mOnPageTouchingScrollListener != null) {
						mOnPageTouchingScrollListener.onPageTouchingScroll(true);
					}
				}
			}
		});

		ResizeLayout v = (ResizeLayout) findViewById(R.id.chat_module_root);
		v.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;
				// Only a shrinking height sends SMALLER, and myHandler acts only on that value.
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = change;
				myHandler.sendMessage(msg);
				LogUtil.Verbose("ResizeLayout", "change:" + change);
			}
		});
		// The filter and receiver have to exist before registering.
		initReceiver();
		RegisterReceiver();
		// The emoticon list loaded above decides the page count.
		initViewPager();
		if (LoginBusiness.getFansCampInfo() != null) {
			// 发言区
			EnterChatRoom();
		}
		// Only the first history load shows the progress bar. Later pull-to-refresh loads do not.
		isFirst = true;
		if (mHistoryChat == null || !mHistoryChat.isBusying) {
			mHistoryChat = new GetHistoryChat();
			mHistoryChat.execute("");
		}
	}

	private void EnterChatRoom() {
		if (TextUtils.isEmpty(chatHost) || TextUtils.isEmpty(chatId)) {
			FansClubInfo info = LoginBusiness.getFansCampInfo();
			if (info != null) {
				chatHost = info.getChatHost();
				chatId = info.getChatRoomId();
			}
		}
		if (!TextUtils.isEmpty(chatHost) && !TextUtils.isEmpty(chatId)) {
			isSendOpen = true;
			new Thread() {
				public void run() {
					try {
						// One connection an app run, as the user's JID, to the chat host at the chat_server address;
						// a new one once another account is logged in.
						String uid = StringUtils.parseName(LoginBusiness.getUid(mContext));
						synchronized (chatModule.class) {
							if (connection != null && !uid.equals(connectionUid)) {
								connection.disconnect();
								connection = null;
							}
							if (connection == null) {
								XMPPConnection con = new XMPPConnection(new ConnectionConfiguration(
										mContext.getString(R.string.chat_server), 5222, chatHost));
								con.connect();
								con.login(uid, LoginBusiness.getLoginPassword(mContext));
								new XmppMessageManager().initialize(con);
								// Each message of the room the user is in is stored and announced to the open list.
								final Context app = mContext.getApplicationContext();
								con.addPacketListener(new PacketListener() {
									public void processPacket(Packet packet) {
										MsgInfo msg = new MsgInfo();
										msg.setValues(((org.jivesoftware.smack.packet.Message) packet).getBody());
										msg.SetDateTime(TimeUtil.parseDate(System.currentTimeMillis()));
										new DBUtils(app).addMsg(msg);
										app.sendBroadcast(new Intent("action_add_msg"));
									}
								}, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.groupchat));
								connection = con;
								connectionUid = uid;
							}
						}
						// The list is the room's history and what the room delivers from now on.
						new DBUtils(mContext).ClearMsg();
						room = new MultiUserChat(connection, chatId + "@conference." + chatHost);
						room.join(uid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	private void RegisterReceiver() {
		// The flag stops a second registration. destroy() clears it after unregistering.
		if (!isRegisterReceiver) {
			mContext.registerReceiver(mMsgReceiver, filter);
			isRegisterReceiver = true;
		}
	}

	private void initDots() {
		ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
		// One dot per emoticon page, with the first one focused. dotImageViews must be sized to
		// the page count first.
		for (int i = 0; i < dotImageViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			LayoutParams params = new LayoutParams(20, 20);
			imageView.setLayoutParams(params);
			imageView.setPadding(5, 5, 5, 5);
			dotImageViews[i] = imageView;

			if (i == 0) {
				dotImageViews[i].setBackgroundResource(R.drawable.banner_dian_focus);
			} else {
				dotImageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
			}
			group.addView(dotImageViews[i]);
		}
	}

	private void initReceiver() {
		filter = new IntentFilter();
		filter.addAction("action_add_msg");
		mMsgReceiver = new MsgReceiver();
	}

	private void initViewPager() {

		advPager = (ViewPager) findViewById(R.id.adv_pager);
		int mWidth = MainApplication.getScreenWidth() - AsyncImageLoader.getPixels(mContext, 8);
		// Integer division happens before multiplying. For example, a width of 712 gives 142 * 3 =
		// 426.
		int mHeight = mWidth / 5 * 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeight);
		advPager.setLayoutParams(params);
		List<View> advPics = new ArrayList<View>();

		// 设置表情
		int count = (chatExpression.size() % PAGESIZE == 0) ? (chatExpression.size() / PAGESIZE)
				: (chatExpression.size() / PAGESIZE + 1);
		for (int i = 0; i < count; i++) {
			ChatExpressionGridView gridview = new ChatExpressionGridView(mContext);
			int first = i * PAGESIZE;
			int last = (PAGESIZE * i) + PAGESIZE;
			// The last page is cut to the list size, so the 32-emoticon example gives slices 0–15,
			// 15–30 and 30–32.
			last = last > chatExpression.size() ? chatExpression.size() : last;
			gridview.setAdapter(new ChatExpressionAdapter(mContext, chatExpression.subList(first, last)));
			gridview.setNumColumns(5);
			gridview.setPadding(0, 0, 0, 0);
			gridview.setHorizontalSpacing(1);
			gridview.setVerticalSpacing(1);
			gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridview.setOnItemClickListener(itemClick);// 设置点击监听器
			advPics.add(gridview);
		}
		dotImageViews = new ImageView[advPics.size()];
		initDots();
		advPager.setAdapter(new PageAdapter(advPics));
		advPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// currentIndex is what itemClick uses to find the emoticon, so it must follow the
			// selected page.
			what.getAndSet(position);
			for (int i = 0; i < dotImageViews.length; i++) {
				dotImageViews[position].setBackgroundResource(R.drawable.banner_dian_focus);
				if (position != i) {
					dotImageViews[i].setBackgroundResource(R.drawable.banner_dian_blur);
				}
			}
			currentIndex = position;
		}
	}

	private void onLoad() {
		lvChat.stopRefresh();
		lvChat.stopLoadMore();
		lvChat.setRefreshTime(new Date().toLocaleString());
	}

	private void showAddFansDialog() {
		// The dialog is built once and reused, so its text reflects the camp name at first
		// creation. The text is empty when there is no name.
		if (mBoxDialogForJoinFans == null) {
			String content = "";
			if (LoginBusiness.getFansCampInfo() != null
					&& !Utils.isEmpty(LoginBusiness.getFansCampInfo().getName())) {
				content = mContext.getResources().getString(R.string.join_fans_from_chat_popwindow);
				content = String.format(content, LoginBusiness.getFansCampInfo().getName());
			}
			mBoxDialogForJoinFans = new BoxDialogForJoinFans(mView, content);
			mBoxDialogForJoinFans.setJoinNowCallBack(new BoxDialogForJoinFans.JoinFansCallBack() {

				@Override
				public void joinNow(boolean flag) {
					new AddFansAsynTask().execute();
				}
			});
		}
		if (!mBoxDialogForJoinFans.isShowing()) {
			mBoxDialogForJoinFans.show();
		}
	}

	OnClickListener onSendMsgClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sending is allowed when there is no camp info, or the user has joined, or the camp
			// is default. Any other case goes to the join dialog, which therefore always sees
			// non-null camp info.
			if ((LoginBusiness.getFansCampInfo() == null || LoginBusiness.getFansCampInfo().isJoined() || LoginBusiness
					.getFansCampInfo().isDefault())) {
				LogUtil.Verbose(this.getClass().getSimpleName(), "SendMsg:" + edtSendMsg.getText());

				// Html.toHtml wraps the text in paragraph tags, so every form of them is stripped
				// before emoticon images are turned back into signs.
				sendMessage = Html.toHtml(edtSendMsg.getText()).replace("<p>", "").replace("</p>", "")
						.replace("<p dir=ltr>", "").replace("<p dir=\"ltr\">", "").replace("<p dir=''ltr''>", "").trim();
				sendMessage = EmoticonsUtil.emoticonsToSign(chatExpression, sendMessage);

				try {
					String mShortMsg = "";
					if (TextUtils.isEmpty(sendMessage)) {
						mShortMsg = "";
					} else {
						// The statistic keeps at most the first 25 characters. A 40-character
						// message logs characters 0 to 24, and a 10-character one logs all 10.
						mShortMsg = sendMessage.length() > 25 ? sendMessage.toString().substring(0, 25)
								: sendMessage.toString().substring(0, sendMessage.length());
					}
					Statistic.getInstance(mContext).event("liushengji", "sentMessage", "msg=" + mShortMsg, "发送聊天信息",
							LoginBusiness.getTomId());

				} catch (Exception e) {
					e.printStackTrace();
				}

				if (NetWorkTool.NetWorkStatus(mContext)) {
					// The button is disabled for 2000 ms even when the text is empty, and runnable
					// turns it back on.
					btnSendMsg.setEnabled(false);
					handlerTimer.postDelayed(runnable, 2000);
					if (!TextUtils.isEmpty(sendMessage)) {
						String str = "";
						try {
							JSONObject jsObj = new JSONObject();
							jsObj.put("type", "chat");

							jsObj.put("userName", LoginBusiness.getUserName(mContext));
							jsObj.put("content", ASCIItoGB2312(sendMessage));
							jsObj.put("userIconUrl", LoginBusiness.getUserIconUrl(mContext));
							str = jsObj.toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Double quotes in the JSON become single quotes.
						str = str.replace("\'", "\\u0027").replaceAll("\"", "\'");
						try {
							room.sendMessage(str);
							edtSendMsg.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}
						InputMethodManager im = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						if (im.isActive()) {
							im.hideSoftInputFromWindow(edtSendMsg.getWindowToken(), 0);
						}
					} else
						MyToast.makeText(mContext, R.string.say_something, Toast.LENGTH_LONG)
								.show();
				}
			} else {
				showAddFansDialog();
			}

		}
	};

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			btnSendMsg.setEnabled(true);
		}
	};

	class ChatAsyncTask extends AsyncTask<String, Integer, List<MsgInfo>> {
		public boolean isBusying;

		@Override
		protected void onPreExecute() {
			isBusying = true;
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<MsgInfo> doInBackground(String... params) {
			return getData();
		}

		// On the main thread: the list's adapter shares mDataList and sections.
		private List<MsgInfo> rebuild(List<MsgInfo> mList) {
			// mDataList is rebuilt as history followed by the stored messages only when the
			// database returns something. An empty or null result leaves the list as it was. The
			// returned list is never null, so onPostExecute always refreshes.
			if (mList != null && mList.size() > 0) {
				if (mDataList != null && mDataList.size() > 0) {
					mDataList.clear();
				}
				if (historyList != null && historyList.size() > 0) {
					mDataList.addAll(historyList);
				}
				mDataList.addAll(mList);
				int position = 0;
				if (sections.size() > 0)
					sections.clear();
				Section mSection = new Section();
				mSection.setSectionPosition(0);
				mSection.setMsgInfo(null);
				mSection.setStartIndex(0);
				sections.add(mSection);
				int lastIndex = 0;
				// 明星消息单独作为分组头，并从列表中移出
				for (int i = 0; i < mDataList.size();) {
					MsgInfo mInfo = mDataList.get(i);
					String mType = mInfo.GetType();
					if (mType != null
							&& (mType.equals("star") || mType.equals("starVoice") || mType.equals("starImage"))) {
						mSection = new Section();
						mSection.setCount(0);
						mSection.setStartIndex(i);
						position++;
						mSection.setSectionPosition(position);
						try {
							// If clone throws, the exception is swallowed and this header keeps no
							// message.
							mSection.setMsgInfo((MsgInfo) mInfo.clone());
						} catch (Exception e) {
						}
						sections.add(mSection);
						mDataList.remove(mInfo);
						lastIndex = 0;
					} else {
						if (mSection != null) {
							lastIndex++;
							mSection.setCount(lastIndex);
						}
						i++;
					}

				}
			}
			return mDataList;
		}

		@Override
		protected void onPostExecute(List<MsgInfo> mData) {
			super.onPostExecute(mData);
			mData = rebuild(mData);

			if (mData != null) {
				if (mChatAdapter != null) {
					mChatAdapter.notifyDataSetChanged();
					if (!lvChat.isScrolling() && !mOnTouch)
						lvChat.setSelection(mDataList.size() - 1);
				}

				pb.setVisibility(View.GONE);
				// The adapter is created lazily by whichever load finishes first. It shares
				// mDataList and sections, so later loads only need notifyDataSetChanged.
				if (mChatAdapter == null) {
					mChatAdapter = new ChatAdapter(mContext, mDataList, sections);
					mChatAdapter.setItemLongClick(new ChatAdapter.ItemLongClick() {

						@Override
						public void onItemLongClick(MsgInfo msg) {
							if (msg != null && !TextUtils.isEmpty(msg.GetTitle())) {
								String name = " @" + msg.GetTitle() + "  ";
								edtSendMsg.setText(name);
								edtSendMsg.setSelection(name.length());
							}
						}
					});
					lvChat.setAdapter(mChatAdapter);
				}
			}
			isBusying = false;
		}

	}

	public List<MsgInfo> getData() {
		DBUtils db = new DBUtils(mContext);
		return db.GetAllMsgList();
	}

	private class GetHistoryChat extends AsyncTask<String, String, String> {
		public boolean isBusying;
		List<MsgInfo> dataList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isBusying = true;
			if (isFirst) {
				isFirst = false;
				pb.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The oldest shown message (index 0) sets the time to page back from. If there are no
			// messages, or that time is 0, the current time is used.
			if (mDataList != null && mDataList.size() > 0) {
				enterRoomTime = mDataList.get(0).getMillisecond();
			}
			// Falls back to the current time when no earlier time is known.
			if (enterRoomTime == 0)
				enterRoomTime = System.currentTimeMillis();
			if (TextUtils.isEmpty(chatId)
					&& LoginBusiness.getFansCampInfo() != null) {
				chatId = LoginBusiness.getFansCampInfo().getChatRoomId();
			}
			Interactive app = new Interactive(mContext);
			dataList = app.getHistoryMsg(enterRoomTime,
					chatId, 10, -1);
			return null;
		}

		// On the main thread: the list's adapter shares mDataList and sections.
		private void merge() {
			if (dataList != null && dataList.size() > 0) {
				// The page is prepended to historyList as well as mDataList, so a later
				// ChatAsyncTask rebuild keeps these older messages ahead of the stored ones.
				historyList.addAll(0, dataList);
				mDataList.addAll(0, dataList);
			}
			if (mDataList != null && mDataList.size() > 0) {
				int position = 0;
				if (sections.size() > 0)
					sections.clear();
				Section mSection = new Section();
				mSection.setSectionPosition(0);
				mSection.setMsgInfo(null);
				mSection.setStartIndex(0);
				sections.add(mSection);
				int lastIndex = 0;
				// 明星消息单独作为分组头，并从列表中移出
				for (int i = 0; i < mDataList.size();) {
					MsgInfo mInfo = mDataList.get(i);
					String mType = mInfo.GetType();
					if (mType != null
							&& (mType.equals("star") || mType.equals("starVoice") || mType.equals("starImage"))) {
						mSection = new Section();
						mSection.setCount(0);
						mSection.setStartIndex(i);
						position++;
						mSection.setSectionPosition(position);
						try {
							mSection.setMsgInfo((MsgInfo) mInfo.clone());
						} catch (Exception e) {
						}
						sections.add(mSection);
						mDataList.remove(mInfo);
						lastIndex = 0;
					} else {
						if (mSection != null) {
							lastIndex++;
							mSection.setCount(lastIndex);
						}
						i++;
					}

				}
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			merge();
			if (pb.getVisibility() == View.VISIBLE)
				pb.setVisibility(View.GONE);
			if (dataList != null) {
				if (mChatAdapter != null) {
					mChatAdapter.notifyDataSetChanged();
					if (!lvChat.isScrolling() && !mOnTouch)
						lvChat.setSelection(0);
				}
				pb.setVisibility(View.GONE);
				if (mChatAdapter == null) {
					mChatAdapter = new ChatAdapter(mContext, mDataList, sections);
					mChatAdapter.setItemLongClick(new ChatAdapter.ItemLongClick() {

						@Override
						public void onItemLongClick(MsgInfo msg) {
							if (msg != null && !TextUtils.isEmpty(msg.GetTitle())) {
								String name = " @" + msg.GetTitle() + "  ";
								edtSendMsg.setText(name);
								edtSendMsg.setSelection(name.length());
							}
						}
					});
					lvChat.setAdapter(mChatAdapter);
				}
			}
			onLoad();
			lvChat.invalidate();
			isBusying = false;
		}
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Grid positions are local to a page, so the page index maps them into the full list.
			// For example, page 2, position 4 gives 2 * 15 + 4 = 34.
			Emoticon emoticon = chatExpression.get(currentIndex * PAGESIZE + position);
			edtSendMsg.append(Html.fromHtml("<img src=\"" + emoticon.getImageName() + "\"/>", imgGetter, null));
		}
	};

	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				// The resource name is the source up to its first dot. A source with no dot makes
				// substring throw, which is caught, so null is returned.
				int rId = Utils.getResourceId(source.substring(0, source.indexOf(".")));
				if (rId != 0) {
					drawable = mContext.getResources().getDrawable(rId);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
			} catch (Exception e) {

			}
			return drawable;
		}
	};

	public void destroy() {
		try {

			// Unregisters only when registered, removes the pending timer callbacks and hides the
			// keyboard. Any exception is printed and ignored.
			if (mMsgReceiver != null && isRegisterReceiver) {
				mContext.unregisterReceiver(mMsgReceiver);
				isRegisterReceiver = false;
			}
			if (room != null) {
				room.leave();
			}
			if (mChatAdapter != null) {
				mChatAdapter.finish();
			}
			if (handlerTimer != null) {
				handlerTimer.removeCallbacks(runnable);
				handlerTimer.removeCallbacks(runnable2);
			}
			InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(edtSendMsg.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 刷新聊天记录
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			// A new load starts only when neither task is busy. Both tasks rewrite mDataList and
			// sections.
			if ((mAsyncTask == null || !mAsyncTask.isBusying) && (mHistoryChat == null || !mHistoryChat.isBusying)) {
				mAsyncTask = new ChatAsyncTask();
				mAsyncTask.execute();
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handlerTimer = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				if (mChatAdapter != null) {
					mChatAdapter.notifyDataSetChanged();
					if (!lvChat.isScrolling() && !mOnTouch)
						lvChat.setSelection(mDataList.size() - 1);
				}

				pb.setVisibility(View.GONE);
				if (mChatAdapter == null) {
					mChatAdapter = new ChatAdapter(mContext, mDataList, sections);
					mChatAdapter.setItemLongClick(new ChatAdapter.ItemLongClick() {

						@Override
						public void onItemLongClick(MsgInfo msg) {
							if (msg != null && !TextUtils.isEmpty(msg.GetTitle())) {
								String name = " @" + msg.GetTitle() + "  ";
								edtSendMsg.setText(name);
								edtSendMsg.setSelection(name.length());
							}
						}
					});
					lvChat.setAdapter(mChatAdapter);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.Verbose("msg", "receive msg");
			if ("action_add_msg".equals(intent.getAction())) {
				if (LoginBusiness.getFansCampInfo() != null) {
					if (LoginBusiness.getFansCampInfo().isJoined() || LoginBusiness.getFansCampInfo().isDefault()) {
						// This has the same busy check as the refresh runnable. The receiver also
						// requires camp info to exist and be joined or default, while sending is
						// allowed with no camp info at all.
						if ((mAsyncTask == null || !mAsyncTask.isBusying)
								&& (mHistoryChat == null || !mHistoryChat.isBusying)) {
							mAsyncTask = new ChatAsyncTask();
							mAsyncTask.execute("isAdd");
						}
					}
				}

			}
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// While a finger is down, loads do not move the list position.
			mOnTouch = true;
			break;
		case MotionEvent.ACTION_UP:
			mOnTouch = false;
			if (this.mOnTouchListener != null) {
				mOnTouchListener.ontouch();
			}
			break;
		default:
			break;
		}
		InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im.isActive()) {
			im.hideSoftInputFromWindow(edtSendMsg.getWindowToken(), 0);
		}
		// Touching the list closes an open emoticon panel and re-enables page scrolling.
		if (expressionLinearLayout.getVisibility() == View.VISIBLE) {
			expressionLinearLayout.setVisibility(View.GONE);
			if (mOnPageTouchingScrollListener != null) {
				mOnPageTouchingScrollListener.onPageTouchingScroll(true);
			}
		}
		// Returning false leaves the list's own scrolling and click handling in place.
		return false;
	}

	private class AddFansAsynTask extends AsyncTask<String, Integer, String> {

		LoadingDialog bar = null;
		String code = "";

		@Override
		protected String doInBackground(String... params) {
			Interactive interactive = new Interactive(mContext);
			// Relies on camp info being non-null. This task is only started from the join dialog,
			// which is shown only when it is.
			code = interactive.addFansGroup(LoginBusiness.getFansCampInfo().getId());
			return code;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (bar != null && bar.isShowing()) {
				bar.dismiss();
				bar = null;
			}

			// Both "200" and "403" count as joined. "402" gets its own message, and every other
			// result, including null, shows the generic failure.
			if ("200".equals(code) || "403".equals(code)) {
				LoginBusiness.getFansCampInfo().setJoined(true);
				if (!isSendOpen) {
					EnterChatRoom();
				}
				if (!Utils.isEmpty(LoginBusiness.getTomId())
						&& !Utils.isEmpty(Long.toString(LoginBusiness.getFansCampInfo().getId()))) {
					Statistic.getInstance(mContext).event("liushengji", "joinFans",
							"fansId=" + LoginBusiness.getFansCampInfo().getId(), "加入粉丝团",
							LoginBusiness.getTomId());
				}
			} else if ("402".equals(code)) {
				MyToast.makeText(mContext, mContext.getString(R.string.join_no_fans),
						Toast.LENGTH_SHORT).show();
			} else {
				MyToast.makeText(mContext, mContext.getString(R.string.join_fans_fail),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			bar = new LoadingDialog(mContext);
			bar.show();
		}

	}

	public String ASCIItoGB2312(String sContent) {
		// Replaces each numeric character reference, such as "&#36745;", with the character of
		// that code. Text without references comes back unchanged.
		String regex_spec = "&#[0-9]+;";
		Pattern p = Pattern.compile(regex_spec);
		Matcher m = p.matcher(sContent);
		while (m.find()) {
			String sTempString = m.group(); // sTempString形如"&#36745;"
			String tempStr1 = m.group();
			tempStr1 = tempStr1.substring(2, tempStr1.length() - 1);
			int tempInt1 = Integer.parseInt(tempStr1);
			char[] tempChar1 = Character.toChars(tempInt1);
			sContent = sContent.replace(sTempString, String.valueOf(tempChar1));
		}
		return sContent;
	}

	public LinearLayout getexpressionLinearLayout() {
		return expressionLinearLayout;
	}

	public void setexpressionLinearLayout(LinearLayout e) {
		this.expressionLinearLayout = e;
	}

	public void SetOnRoomTouchtouchListener(OnRoomTouchListener l) {
		this.mOnTouchListener = l;
	}

	public interface OnRoomTouchListener {
		public void ontouch();
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// When the layout gets shorter, an open emoticon panel is closed and page scrolling is
			// re-enabled.
			case SMALLER:
				if (expressionLinearLayout.getVisibility() == View.VISIBLE) {
					expressionLinearLayout.setVisibility(View.GONE);
					if (mOnPageTouchingScrollListener != null) {
						mOnPageTouchingScrollListener.onPageTouchingScroll(true);
					}
					if (mChatAdapter != null)
						mChatAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onPageTouchingScrollEnable(OnPageTouchingScrollListener l) {
		mOnPageTouchingScrollListener = l;
	}

	public interface OnPageTouchingScrollListener {
		void onPageTouchingScroll(boolean enable);
	}

	/**
	 * Returns whether the panel was open, closing it and re-enabling page scrolling as a side
	 * effect.
	 */
	public boolean expressionIsVisible() {
		if (expressionLinearLayout.getVisibility() == View.VISIBLE) {
			expressionLinearLayout.setVisibility(View.GONE);
			if (mOnPageTouchingScrollListener != null) {
				mOnPageTouchingScrollListener.onPageTouchingScroll(true);
			}
			return true;
		} else {
			return false;
		}
	}

	public String getChatHost() {
		return chatHost;
	}

	public void setChatHost(String chatHost) {
		this.chatHost = chatHost;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
}
