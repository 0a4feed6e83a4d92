/*
 * Shows the comments of one music resource, whose id, name and author arrive as Intent extras, and
 * lets the user post a new one. Two TimeConsumingDialog tasks built in createThread do the network
 * work. The search task appends the next page of comments to commentList, which the list adapter
 * shares. The submit task posts the text from et_comment and, on success, puts a local copy at the
 * top of the list. An upward fling that ends at the bottom of the list runs the search task again
 * while pages remain, and pageNo, pageNum and totalNum hold the shared paging state.
 */
package com.dordavo.android.act;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.Comment;
import com.norvavel.music.fm.po.Page;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.MusicOpsDialog;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.common.TimeConsumingDialog.TimeConsumingCallBack;
import com.dordavo.android.views.home.CommentListAdapter;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the touch listener of the list and as the gesture listener of its own
 * GestureDetector, so that touches on the list reach onFling.
 */
public class CommentList1 extends Base implements OnTouchListener,
		OnGestureListener {
	private CommentListAdapter la_CommentListAdapter;// 评论列表适配器

	private ListView lv_commentList;// 评论列表

	private List<Comment> commentList = new ArrayList<Comment>();// 评论列表对象

	private ImageButton iv_send_comments;// 提交评论按钮

	private ImageButton iv_add;// 音乐操作按钮

	private RelativeLayout rlComment;// 评论栏

	private TextView tv_Title;// 标题

	private TimeConsumingDialog tcd_Search_Comment;// 查询评论列表线程

	private TimeConsumingDialog tcd_Submit_Comment;// 提交评论到服务器线程

	private String resourceId;// 资源ID

	private String submitCommentReturn;// 提交评论返回信息

	/**
	 * Next page to request; it starts at 1 and advances only after a page arrives, so pageNo - 1
	 * is the number of pages loaded.
	 */
	private int pageNo = 1;// 页号

	private int pageNum = 25;// 每页记录数

	/**
	 * Total comment count reported by the server; it stays 0 until the first page arrives, which
	 * keeps onFling from paging before then.
	 */
	private int totalNum = 0;// 总数

	private String title;// 标题

	private EditText et_comment;// 评论输入框

	private GestureDetector detector;

	private Interactive interactive;
	private static final String TAG = "CommentList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentlist1);

		interactive = new Interactive(this);

		// 取得传入值
		Intent intent = getIntent();
		resourceId = intent.getStringExtra("resourceId");
		String resourceName = intent.getStringExtra("resourceName");
		String resourceAuthor = intent.getStringExtra("resourceAuthor");
		// An author that is empty or the literal text "null" is left out: name "Song" with author
		// "Band" gives "Song-Band", while author "null" gives just "Song".
		if (TextUtils.isEmpty(resourceAuthor)
				|| resourceAuthor.equals("null")) {
			title = resourceName;
		} else {
			title = resourceName + "-" + resourceAuthor;
		}

		detector = new GestureDetector(this);
		// findViews puts title into the title view, so it must run after title is computed above.
		findViews();
		init();

		et_comment.requestFocus();
	}

	/**
	 * 绑定资源文件
	 */
	public void findViews() {

		rlComment = (RelativeLayout) findViewById(R.id.home_comment_rl_comment);
		iv_add = (ImageButton) findViewById(R.id.home_comment_iv_add);
		iv_add.setOnClickListener(addMusic);
		iv_send_comments = (ImageButton) findViewById(R.id.home_comment_iv_send_comments);
		iv_send_comments.setOnClickListener(commentsMusic);
		tv_Title = (TextView) findViewById(R.id.hl_tv_comment_title);
		tv_Title.setText(title);

	}

	/**
	 * 初始化资源文件
	 */
	public void init() {
		lv_commentList = (ListView) findViewById(R.id.hall_lv_commentlist);
		lv_commentList.setOnTouchListener(this);
		lv_commentList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the soft keyboard as soon as the user starts dragging the list.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Both tasks must exist before execute is called; the first page of comments is requested
		// here, as soon as the screen is built.
		createThread();
		tcd_Search_Comment.execute();
		et_comment = (EditText) findViewById(R.id.hall_et_comment_input);
		et_comment.setOnTouchListener(commnetOnTouch);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard of et_comment whenever the activity pauses.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
	}

	/**
	 * 创建查询及提交评论的线程
	 */
	private void createThread() {
		// 设置查询评论列表线程
		tcd_Search_Comment = new TimeConsumingDialog(this, "正在查询评论列表",
				new TimeConsumingCallBack() {

					@Override
					public void onTimeOut(Bundle bundle) {
						Toast.makeText(CommentList1.this, "查询评论列表超时", 0).show();
					}

					@Override
					public void onExecute(Bundle bundle) {
						// 从服务器获取当前音乐资源的评论列表
						getCommentList(resourceId);
					}

					@Override
					public void onComplete(Bundle bundle) {
						try {
							// The adapter is created on the first completed search and wraps
							// commentList itself, so later pages only need a change notification.
							if (la_CommentListAdapter == null) {
								la_CommentListAdapter = new CommentListAdapter(
										CommentList1.this, commentList,
										lv_commentList);
								lv_commentList
										.setAdapter(la_CommentListAdapter);
							} else {
								la_CommentListAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							LogUtil.Error("CommentList", "tcd_Search_Comment:"
									+ "onComplete:" + e.getMessage());
						}
					}

				});

		tcd_Submit_Comment = new TimeConsumingDialog(this, "正在提交评论",
				new TimeConsumingCallBack() {

					@Override
					public void onTimeOut(Bundle bundle) {
						Toast.makeText(CommentList1.this,
								R.string.hall_submit_comment_error, 0).show();
					}

					@Override
					public void onExecute(Bundle bundle) {
						// Cleared first so that a reply from an earlier submission cannot be taken
						// as this one's success.
						submitCommentReturn = null;
						try {
							// An invalid client key triggers a re-login with the stored user name
							// and password. submitCommentReturn is set to the reply only if the
							// key is valid or the re-login succeeds.
							boolean result = new Interactive(CommentList1.this)
									.validLogin(LoginBusiness.getClientKey());
							if (!result) {
								result = LoginBusiness
										.loginServer(
												CommentList1.this,
												LoginBusiness.getConfigInfo()
														.getUserName(),
												LoginBusiness.getConfigInfo()
														.getPassword());
								if (result) {
									submitCommentReturn = submitComment(et_comment
											.getText().toString()); // 提交评论
								}
							} else {
								submitCommentReturn = submitComment(et_comment
										.getText().toString()); // 提交评论
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onComplete(Bundle bundle) {
						// Only a reply equal to "ok", ignoring case, counts as success; a null
						// reply from a failed login, a bad resourceId or a failed call shows the
						// error toast.
						if (submitCommentReturn != null
								&& submitCommentReturn.equalsIgnoreCase("ok")) { // 提交评论成功
							// The new comment is built locally from the logged-in user's info and
							// the typed text, so the list updates without another query.
							Comment temp = new Comment();
							temp.setUserId(LoginBusiness.getUserInfo()
									.getUserId());
							String userNicName = LoginBusiness.getUserInfo()
									.getUserNickName();
							// Falls back to the user name when no nickname is set.
							if (TextUtils.isEmpty(userNicName)) {
								userNicName = LoginBusiness.getUserInfo()
										.getUserName();
							}
							temp.setUserName(userNicName);
							temp.setUserIconPath(LoginBusiness.getUserInfo()
									.getUserIconPath());
							temp.setContent(et_comment.getText().toString());
							// resourceId must parse as an int here.
							temp.setTargetId(Integer.parseInt(resourceId));
							temp.setTargetName("");

							// Index 0 puts the new comment at the top of the list.
							commentList.add(0, temp);
							et_comment.setText("");

							if (la_CommentListAdapter == null) {
								la_CommentListAdapter = new CommentListAdapter(
										CommentList1.this, commentList,
										lv_commentList);
								lv_commentList
										.setAdapter(la_CommentListAdapter);
							} else {
								la_CommentListAdapter.notifyDataSetChanged();
							}

							// 收软键盘
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(et_comment
									.getWindowToken(), 0);

							Toast.makeText(CommentList1.this,
									R.string.hall_submit_comment_hint, 0)
									.show();
						} else {
							Toast.makeText(CommentList1.this,
									R.string.hall_submit_comment_error, 0)
									.show();
						}
						// The result is set to RESULT_OK after every submission attempt, whether
						// or not it succeeded.
						Intent intent = getIntent();
						// 设置返回值
						CommentList1.this.setResult(RESULT_OK, intent);
					}
				});
	}

	/**
	 * 从服务器获取当前音乐资源的评论列表
	 * 
	 * @param resourceId
	 *            资源ID
	 */
	@SuppressWarnings("unchecked")
	public void getCommentList(String resourceId) {
		// Requests page pageNo, holding pageNum comments; with pageNo 2 and pageNum 25 it asks for
		// the second block of 25. resourceId must parse as an int.
		Page<Comment> commentRecords = interactive.queryResourceCommentList(
				Integer.parseInt(resourceId), pageNo, pageNum);

		// A null page leaves commentList and pageNo unchanged, so the next load asks for the same
		// page again.
		if (commentRecords != null) {
			totalNum = commentRecords.getTotalCount();

			// Appends rather than replaces, because commentList backs the adapter and holds every
			// page loaded so far.
			commentList.addAll(commentRecords.getList());
			pageNo += 1;
		}
	}

	/**
	 * 提交评论
	 * 
	 * @param content
	 *            发送文本内容
	 * @return 返回处理结果
	 */
	public String submitComment(String content) {
		String result = null;
		try {

			// A resourceId that does not parse, or a call that throws, is logged and yields null,
			// which the submit task's onComplete treats as failure.
			int rId = Integer.parseInt(resourceId);
			result = interactive.addComment(rId, content, LoginBusiness
					.getClientKey());
		} catch (Exception e) {
			LogUtil.Error("CommentList", "submit Comment err:" + e.getMessage());
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations get the same search_bar background; the old drawable is cleared before
		// it is set.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			rlComment.setBackgroundDrawable(null);
			rlComment.setBackgroundResource(R.drawable.search_bar);

		}
		// 竖屏
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			rlComment.setBackgroundDrawable(null);
			rlComment.setBackgroundResource(R.drawable.search_bar);

		}
	}

	/** GestureDetector的事件处理 **/
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean b = false;
		try {
			// Passes list touches to the gesture detector so that onFling can see them; an
			// exception is printed and the touch is reported as not handled.
			b = detector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		LogUtil.Verbose(TAG, "pageNo:" + this.pageNo);
		LogUtil.Verbose(TAG, "pageNum:" + this.pageNum);
		LogUtil.Verbose(TAG, "totalNum:" + this.totalNum);
		// Pages remain while the comments already requested are fewer than the total. With pageNum
		// 25 and totalNum 60, pageNo 2 gives 25 < 60 and pageNo 3 gives 50 < 60, but pageNo 4
		// gives 75, which stops paging.
		if ((this.pageNo - 1) * this.pageNum < this.totalNum) {
			try {
				int lastItem = lv_commentList.getLastVisiblePosition();
				// Loads more only for a swipe whose finger moved up by more than 20 pixels while
				// the last row is visible.
				if ((e1.getY() - e2.getY()) > 20
						&& lastItem + 1 >= lv_commentList.getCount()) {
					tcd_Search_Comment.execute();
				}
			} catch (Exception e) {
				LogUtil.Error(TAG, "onFling:" + e.getMessage());

			}
		}
		// Returns false so that the fling is not consumed and the list still scrolls.
		return false;

	}

	@Override
	public void onLongPress(MotionEvent arg0) {

	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * 
	 * 方法名：addMusic.onClick<br>
	 * 功能描述：显示音乐操作对话框<br>
	 */
	private OnClickListener addMusic = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			new MusicOpsDialog(CommentList1.this, resourceId).show();
		}
	};

	/**
	 * Queues resourceId in the download list through PlayListBusiness; userId is not read and the
	 * result is always true.
	 */
	private boolean downloadMusicToServer(String userId) {
		PlayListBusiness.addToDownloadList(CommentList1.this, resourceId);
		return true;
	}

	/**
	 * 
	 * 方法名：commentsMusic.onClick<br>
	 * 功能描述：评论提交功能<br>
	 */
	private OnClickListener commentsMusic = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Empty text, or text equal to the hint string, is rejected with a toast before
			// anything is sent.
			if (TextUtils.isEmpty(String.valueOf(et_comment.getText()))
					|| et_comment.getText().toString().equals(
							getString(R.string.hall_comment_hint))) {
				Toast.makeText(CommentList1.this, R.string.mr_dialog_content_empty,
						0).show();
			} else {
				// Without a login the Login dialog opens, and loginComplete starts the submission
				// once it reports success.
				if (LoginBusiness.isLogin()) {
					tcd_Submit_Comment.execute();
				} else {
					new Login(CommentList1.this, loginComplete);
				}
			}
		}
	};

	/**
	 * 
	 * 方法名：commnetOnTouch.onTouch<br>
	 * 功能描述：触摸评论输入框时清除提示文字<br>
	 */
	private OnTouchListener commnetOnTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Clears the input only while it still shows the hint text; returning false lets the
			// field handle the touch as usual.
			if (!TextUtils.isEmpty(et_comment.getText().toString())
					&& et_comment.getText().toString().equals(
							getString(R.string.hall_comment_hint))) {
				et_comment.setText("");
			}
			return false;
		}
	};

	/**
	 * 登录回调
	 */
	private Login.LoginCallBack loginComplete = new Login.LoginCallBack() {
		@Override
		public void loginCompleteDo(int isLoging) {
			// Only a value of 1 counts as a successful login; any other value leaves the comment
			// unsent.
			if (isLoging == 1) {
				tcd_Submit_Comment.execute();
			}
		}
	};
}
