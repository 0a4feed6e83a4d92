/*
 * Shows the conversation with one user as a paged list and lets the user send replies. The user
 * name and id come from the launching intent. init wires the views and starts the first page load
 * through a reused TimeConsumingDialog, whose callback appends each page to list. An upward fling
 * at the bottom of the list runs that same dialog again while pageNo, pageNum and totalNum show
 * that more messages remain. Sending a reply posts the message, then reloads page one and replaces
 * the list contents. Both paths log in again with the stored credentials when the client key is no
 * longer valid.
 */
package com.dordavo.android.views.more;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.act.Base;
import com.dordavo.android.business.more.LoginBusiness;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.po.UserMsg;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看某一用户对话
 * 
 */
public class MoreDialogs extends Base implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	private static String TAG = "MorePrivateMsg";

	/**
	 * List touches reach this detector through onTouch, and the activity itself is its listener,
	 * so flings arrive in onFling.
	 */
	private GestureDetector detector;

	/** listview **/
	private ListView lvPrivateMsgs;
	/** 用于listview滑动加载 **/
	private List<UserMsg> list = new ArrayList<UserMsg>();
	/**
	 * The adapter is created on the first completed load and only notified after that; paging and
	 * replies share the same list.
	 */
	private DialogsAdapter moreDialogsAdapter;

	/**
	 * This dialog is kept so that onFling can run it again for the next page, reusing the same
	 * callback and its buffer.
	 */
	private TimeConsumingDialog timeConsumingDialog;
	private int key = 11112;
	/**
	 * This is the next page to request. It starts at 1 and goes up only after a successful fetch,
	 * so after page k loads it is k+1.
	 */
	private int pageNo = 1;
	// 显示条数
	private int pageNum = 25;
	/**
	 * This is the server's total message count from the last fetch, and it is 0 until the first
	 * load succeeds.
	 */
	private int totalNum = 0;

	/** 对话显示title **/
	private String title;
	private String name;

	private TextView tvTilte;

	/** 用户Id **/
	private int userId;
	/** 用于请求服务端 **/
	private Interactive interactive;

	/** 回复 **/
	private EditText etReply;
	private ImageButton btnReply;
	private RelativeLayout rlReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mr_more_dialogs);
		// The activity is passed as the gesture listener.
		detector = new GestureDetector(this);

		name = getIntent().getStringExtra("userName");
		String[] strParams = { name };
		// The single-element array fills the format's varargs with the user name.
		title = String.format(getString(R.string.mr_dialog_title), strParams);

		init();
		// Focus is requested after init because etReply is assigned there.
		etReply.requestFocus();
	}

	public void init() {
		interactive = new Interactive(this);
		lvPrivateMsgs = (ListView) findViewById(R.id.mr_lv);
		lvPrivateMsgs.setOnTouchListener(this);
		lvPrivateMsgs.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The keyboard is hidden as soon as the user starts dragging the list.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
				}
			}
		});

		rlReply = (RelativeLayout) findViewById(R.id.mr_rl_replay);

		/** 消息回复 **/
		etReply = (EditText) findViewById(R.id.mr_et_reply);
		btnReply = (ImageButton) findViewById(R.id.mr_btn_reply);

		etReply.setOnTouchListener(replyOnTouch);
		btnReply.setOnClickListener(btnReplyOnClickListener);

		tvTilte = (TextView) findViewById(R.id.mr_tv_dialog_title);

		// 接收前页传过来的参数
		userId = getIntent().getIntExtra("userId", -1);
		// userId is read before the loader below runs, because every query uses it.
		tvTilte.setText(title);

		timeConsumingDialog = new TimeConsumingDialog(this, "获取对话列表",
				new TimeConsumingDialog.TimeConsumingCallBack() {
					// onExecute fills this buffer and onComplete moves it into list and clears it.
					// Without the clear, each later page would repeat the earlier ones.
					List<UserMsg> fetched = new ArrayList<UserMsg>();

					@Override
					public void onTimeOut(Bundle bundle) {

					}

					@Override
					public void onExecute(Bundle bundle) {
						// If the key is no longer valid and the login retry also fails, nothing is
						// fetched and pageNo is unchanged.
						if (!interactive.validLogin(LoginBusiness
								.getClientKey())) {
							if (LoginBusiness.loginServer(MoreDialogs.this,
									LoginBusiness.getConfigInfo()
											.getUserName(),
									LoginBusiness.getConfigInfo().getPassword())) {
								try {
									Page<UserMsg> page = interactive
											.queryDialogueMsg(
													userId,
													LoginBusiness
															.getClientKey(),
													pageNo, pageNum);
									// An exception stops before pageNo += 1, so a failed page is
									// asked for again on the next fling.
									totalNum = page.getTotalCount();
									fetched.addAll(page.getList());
									pageNo += 1;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							try {
								Page<UserMsg> page = interactive
										.queryDialogueMsg(userId,
												LoginBusiness.getClientKey(),
												pageNo, pageNum);
								totalNum = page.getTotalCount();
								fetched.addAll(page.getList());
								pageNo += 1;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onComplete(Bundle bundle) {
						list.addAll(fetched);
						fetched.clear();
						if (moreDialogsAdapter == null) {
							moreDialogsAdapter = new DialogsAdapter(
									MoreDialogs.this, list, name,
									R.layout.mr_dialog_list_adapter);
							lvPrivateMsgs.setAdapter(moreDialogsAdapter);
						} else {
							moreDialogsAdapter.notifyDataSetChanged();
						}
					}
				});

		timeConsumingDialog.execute();
	}

	/***************************************************************************
	 * 界面事件定义
	 */
	private View.OnClickListener btnReplyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Both an empty field and the placeholder text count as no content. The text is not
			// trimmed, so spaces alone are sent.
			if (TextUtils.isEmpty(String.valueOf(etReply.getText()))
					|| getString(R.string.mr_dialog_default_reply).equals(
							String.valueOf(etReply.getText()))) {
				Toast.makeText(MoreDialogs.this,
						R.string.mr_dialog_content_empty, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);

			new TimeConsumingDialog(MoreDialogs.this, "发送消息",
					new TimeConsumingDialog.TimeConsumingCallBack() {
						// str stays null when the login retry fails. onComplete then does nothing
						// and shows no toast.
						String str;
						List<UserMsg> sent = new ArrayList<UserMsg>();

						@Override
						public void onTimeOut(Bundle bundle) {

						}

						@Override
						public void onExecute(Bundle bundle) {
							if (!interactive.validLogin(LoginBusiness
									.getClientKey())) {
								if (LoginBusiness.loginServer(MoreDialogs.this,
										LoginBusiness.getConfigInfo()
												.getUserName(),
										LoginBusiness.getConfigInfo()
												.getPassword())) {
									str = interactive.sendMsg(userId,
											String.valueOf(etReply.getText()),
											LoginBusiness.getClientKey());
									if ("ok".equals(str)) {
										// After a successful send, page one is fetched again so
										// the new message appears. pageNo ends at 2, so later
										// flings continue from the second page.
										pageNo = 1;
										try {
											Page<UserMsg> page = interactive
													.queryDialogueMsg(userId,
															LoginBusiness
																	.getClientKey(),
															pageNo, pageNum);
											totalNum = page.getTotalCount();
											sent.addAll(page.getList());
											pageNo += 1;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								str = interactive.sendMsg(userId,
										String.valueOf(etReply.getText()),
										LoginBusiness.getClientKey());

								if ("ok".equals(str)) {
									pageNo = 1;
									try {
										Page<UserMsg> page = interactive
												.queryDialogueMsg(
														userId,
														LoginBusiness
																.getClientKey(),
														pageNo, pageNum);
										totalNum = page.getTotalCount();
										sent.addAll(page.getList());
										pageNo += 1;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

						@Override
						public void onComplete(Bundle bundle) {

							// The list is replaced only on "ok", which drops any further pages
							// loaded earlier. On failure the typed text stays for another try.
							if ("ok".equals(str)) {
								// the shown list changes here, on the main thread, not while it is drawn
								list.clear();
								list.addAll(sent);
								etReply.setText("");
								if (moreDialogsAdapter == null) {
									moreDialogsAdapter = new DialogsAdapter(
											MoreDialogs.this, list, name,
											R.layout.mr_dialog_list_adapter);
									lvPrivateMsgs
											.setAdapter(moreDialogsAdapter);
								} else {
									moreDialogsAdapter.notifyDataSetChanged();
								}
							}
						}
					}).execute();
		}
	};

	/**
	 * The placeholder text is cleared on the first touch. Returning false lets the EditText still
	 * handle the touch for focus and the cursor.
	 */
	private View.OnTouchListener replyOnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!TextUtils.isEmpty(etReply.getText().toString())
					&& etReply.getText().toString()
							.equals(getString(R.string.mr_dialog_default_reply)))
				etReply.setText("");
			return false;
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Both orientations set the same search_bar background, first clearing the old drawable.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			rlReply.setBackgroundDrawable(null);
			rlReply.setBackgroundResource(R.drawable.search_bar);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			rlReply.setBackgroundDrawable(null);
			rlReply.setBackgroundResource(R.drawable.search_bar);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Every gesture callback here returns false, so the detector never consumes an event
			// and the ListView keeps its own scrolling.
			return detector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		LogUtil.Verbose(TAG, "pageNo:" + pageNo);
		LogUtil.Verbose(TAG, "pageNum:" + pageNum);
		LogUtil.Verbose(TAG, "totalNum:" + totalNum);

		// No page is left once pages fetched times pageNum reaches the total. For example, with
		// pageNum 25 after two pages, pageNo is 3 and 50 >= 47 stops, while a total of 60 would
		// continue. Before any load, 0 >= 0 also stops.
		if (((pageNo - 1) * pageNum) >= totalNum) {
			return false;
		} else if (e1.getY() - e2.getY() > 20.0f) {
			// 向上滑动, 如果可见item等于总item数量，说明滑动到底部了。 所以可见item范围在 1 ~ lastIndex+1
			if (lvPrivateMsgs.getLastVisiblePosition() + 1 >= lvPrivateMsgs
					.getCount())
				timeConsumingDialog.execute();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
