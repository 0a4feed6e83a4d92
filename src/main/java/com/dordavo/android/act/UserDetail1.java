/*
 * Shows another user's profile page: the user id, name and icon path arrive as intent extras, a
 * TimeConsumingDialog fetches the full UserInfo through Interactive, and showUserInfo writes it
 * into the text views. A second, reusable TimeConsumingDialog loads that user's radio stations
 * (Fm) page by page into a ListView. The first page loads from onResume while the list is empty,
 * and later pages load from an upward fling at the list bottom. The add-friend, send-message and
 * song-gift buttons each need a login; without one they open Login with a callback that resumes
 * the action on success. Messaging and friend requests first check the client key with validLogin
 * and log in again with the stored credentials if it is invalid.
 */
package com.dordavo.android.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.ComUserListItem;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.CityHelper;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.base.Gift;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title:用户详细信息
 * </p>
 * <p>
 * Description:用户详细信息
 * </p>
 */
public class UserDetail1 extends Base implements View.OnTouchListener, GestureDetector.OnGestureListener {


	// 声明一个日志标签
	private static String Tag = "UserDetail";
	
	// 用户头像
	private ImageView ivUsericon = null;
	// 用户名称
	private TextView tvUserName = null;

	// 用户性别、年龄
	private TextView tvSexAge = null;

	// 添加好友
	private Button btnAddFriend = null;

	// 发消息
	private Button btnSendMsg = null;

	// 歌曲打赏
	private Button btnGiftMusic = null;

	// 生日
	private TextView tvBirthday = null;

	// 省份城市
	private TextView tvCity = null;

	// 邮箱
	private TextView tvEmail = null;

	// 个性签名标题
	private TextView tvSignatureHead = null;

	// 个性签名
	private TextView tvSignature = null;

	// 兴趣爱好标题
	private TextView tvIntrodutionHead = null;

	// 兴趣爱好
	private TextView tvIntrodution = null;
	
	/**
	 * Icon URL or path from the intent, passed to AsyncImageLoader once the profile is shown.
	 */
	private String iconPath;

	private String userName;
	/**
	 * Falls back to 0 when the launching intent has no "userId" extra; this value is used for the
	 * profile query, the station query and the gift target.
	 */
	private int userId;

	/**
	 * Receives every touch on lvFms through onTouch, so onFling can trigger paging.
	 */
	private GestureDetector detector;
	private Interactive interactive;
	/**
	 * Station-page loader built once in onCreate and re-executed for each page from onResume and
	 * onFling; it appends to list and advances pageNo.
	 */
	private TimeConsumingDialog timeConsumingDialog;
	private ListView lvFms;
	/**
	 * Id looked up from userId and userName before each station page query and overwritten on
	 * every page load.
	 */
	private String tomId;
	/**
	 * Backing list shared with fmAdapter; pages are appended here and the adapter is notified,
	 * never given a new list.
	 */
	private List<Fm> list = new ArrayList<Fm>();
	private FmAdapter fmAdapter;
	/**
	 * Set by the profile loader, and never left null once it has run; it is read by showUserInfo,
	 * sending messages and adding friends.
	 */
	private UserInfo userInfo;
	/**
	 * Number of the next page to request, starting at 1 and advanced only after a page query
	 * succeeds.
	 */
	private int pageNo = 1;
	// 默认分页条数
	private int pageNum = 20;
	/**
	 * Total station count reported by the server's Page; onFling compares it against the pages
	 * already fetched.
	 */
	private int totalNum = 0;

	/**
	 * Releases the adapter's bindings when the activity goes away; the adapter exists only after
	 * the first station load completed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fmAdapter != null) {
			fmAdapter.unbind();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hall_userdetail);
		
		// One Interactive shared by the profile query, message sending and friend requests; the
		// station loader creates its own instances.
		interactive = new Interactive(this);

		Intent intent = getIntent();
		userId = intent.getIntExtra("userId", 0);
		userName = intent.getStringExtra("userName");
		iconPath = intent.getStringExtra("iconPath");

		// 用户头像
		ivUsericon = (ImageView) this.findViewById(R.id.userDetail_iv_icon);

		// 用户名称
		tvUserName = (TextView) this.findViewById(R.id.userDetail_tv_UserName);

		// 用户性别、年龄
		tvSexAge = (TextView) this.findViewById(R.id.userDetail_tv_sex_age);

		// 添加好友
		btnAddFriend = (Button) this
				.findViewById(R.id.userDetail_addFriend_ib);
		// The three listener fields are anonymous-class initializers, so they are already assigned
		// by the time onCreate runs.
		btnAddFriend.setOnClickListener(addFriendClick);

		// 发消息
		btnSendMsg = (Button) this.findViewById(R.id.userDetail_send_ib);
		btnSendMsg.setOnClickListener(sendMsg);

		// 歌曲打赏
		btnGiftMusic = (Button) this.findViewById(R.id.userDetail_songLists_ib);
		btnGiftMusic.setOnClickListener(giftMusic);

		// 生日
		tvBirthday = (TextView) this.findViewById(R.id.userDetail_tv_birthday);

		// 省份城市
		tvCity = (TextView) this.findViewById(R.id.userDetail_tv_city);

		// 邮箱
		tvEmail = (TextView) this.findViewById(R.id.userDetail_tv_email);

		// 个性签名
		tvSignatureHead = (TextView) this
				.findViewById(R.id.userDetail_tv_signature);

		// 个性签名
		tvSignature = (TextView) this.findViewById(R.id.userDetail_tv_signature);

		// 兴趣标题
		tvIntrodutionHead = (TextView) this
				.findViewById(R.id.userDetail_tv_introdutionHead);

		// 兴趣爱好
		tvIntrodution = (TextView) this
				.findViewById(R.id.userDetail_tv_introdution);
		
		lvFms = (ListView)this.findViewById(R.id.userdetail_lv_fms);
		
		detector = new GestureDetector(this);
		// Touch events on the list go to onTouch, which forwards them to the gesture detector.
		lvFms.setOnTouchListener(this);

		// The profile dialog runs once, at once; onExecute fills userInfo and onComplete renders
		// it.
		new TimeConsumingDialog(this, "正在获取用户信息...",
				new TimeConsumingDialog.TimeConsumingCallBack() {

					@Override
					public void onTimeOut(Bundle intent) {
						Toast.makeText(UserDetail1.this, R.string.com_request_timeout,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onExecute(Bundle intent) {
						// 加载用户信息，查询失败时用传入的id和名称
						userInfo = interactive.queryUserInfo(userId);
						// A failed query yields a minimal UserInfo with only the id and name from
						// the intent, so later code can rely on userInfo being non-null.
						if(userInfo == null){
							userInfo = new UserInfo();
							userInfo.setUserId(userId);
							userInfo.setUserName(userName);
						}
					}

					@Override
					public void onComplete(Bundle intent) {
						showUserInfo();
					}
				}).execute();
		
		// Built here but not executed; onResume starts the first page so that it loads after the
		// view is visible.
		timeConsumingDialog = new TimeConsumingDialog(this, "正在获取TA的电台",
				new TimeConsumingDialog.TimeConsumingCallBack() {
					// Carries the fetched page from onExecute to onComplete, so list is changed
					// only in onComplete.
					private List<Fm> fetched = null;

					@Override
					public void onTimeOut(Bundle intent) {

					}

					@Override
					public void onExecute(Bundle intent) {
						// Any failure in the tomId or page query is printed and swallowed; fetched
						// stays null and pageNo is not advanced, so the same page is retried next
						// time.
						try{
							tomId = new Interactive(UserDetail1.this).queryTomId(String.valueOf(userId), userName);
							Page<Fm> page = new Interactive(UserDetail1.this).queryFmsByDj(tomId, pageNo, pageNum);
							totalNum = page.getTotalCount();
							// Copied into a new list so that the server's Page list is not held
							// directly.
							fetched = new ArrayList<Fm>(page.getList());
							// Example: starting at 1, the first success makes pageNo 2, which
							// onFling reads as 20 stations already requested.
							pageNo++;
						}catch(Exception e){
							e.printStackTrace();
						}
					}

					@Override
					public void onComplete(Bundle intent) {
						// Clearing fetched after the copy stops the same page from being appended
						// twice if onComplete runs again without a new fetch.
						if(fetched != null){
							list.addAll(fetched);
							fetched = null;
						}
						// The adapter is created on the first completion even if nothing was
						// fetched; later pages only notify it.
						if(fmAdapter == null){
							fmAdapter = new FmAdapter(UserDetail1.this,list);
							lvFms.setAdapter(fmAdapter);
						}else{
							fmAdapter.notifyDataSetChanged();
						}
					}
				});
		
	}
	
	protected  void onResume() {
		super.onResume();
		// Loads the first page on the first resume, and again on later resumes while the list is
		// still empty, e.g. after a failed first load.
		if(fmAdapter == null || fmAdapter.getCount() == 0)
			timeConsumingDialog.execute();
	}
	
	private void resetLvFmsHeight(){
		ViewGroup.LayoutParams lp = lvFms.getLayoutParams();
		// Row height times count sizes the list to its content; an empty list gets the ba_height
		// dimension.
		int height = (int)this.getResources().getDimension(R.dimen.fm_adapter_height1);
		if(fmAdapter.getCount() > 0)
			lp.height = fmAdapter.getCount() * height;
		else
			lp.height = (int)this.getResources().getDimension(R.dimen.ba_height);
		lvFms.setLayoutParams(lp);
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {

		if (userInfo != null) {

			String userName = "";

			// Both an empty string and the literal text "null" from the server count as missing,
			// and then the login name is shown; the same test applies to sex, email, signature and
			// description.
			if (TextUtils.isEmpty(userInfo.getUserNickName())||"null".equals(userInfo.getUserNickName())) {
				userName = userInfo.getUserName();
			} else {
				userName = userInfo.getUserNickName();
			}

			// 用户性别
			String userSex = "";

			if (TextUtils.isEmpty(userInfo.getSex())||"null".equals(userInfo.getSex())) {
				userSex = "";
			} else {
				userSex = userInfo.getSex();
			}

			// 用户邮箱
			String userEmail = "";

			if (TextUtils.isEmpty(userInfo.getEmail())||"null".equals(userInfo.getEmail())) {
				userEmail = "";
			} else {
				userEmail = userInfo.getEmail();
			}

			// 用户生日
			Date date = new Date(userInfo.getBirthTime());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			int nowYear = Integer.parseInt(sdf.format(System.currentTimeMillis()));
			// Age is only the difference of the calendar years: a birth year nine below the
			// current year gives 9 whatever the month and day.
			int year = Integer.parseInt(sdf.format(date));
			
			// 用户年龄
			int age = nowYear - year;

			SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
			int month = Integer.parseInt(sdfMonth.format(date));

			SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
			int day = Integer.parseInt(sdfDay.format(date));

			String userProvince = "";
			String userCity = "";
			
			// The city id carries the province in its higher digits: 1502 / 100 gives province 15,
			// and the city itself is matched by the full 1502.
			int cityId = userInfo.getLiveCityId();
			int provinceId = cityId / 100;
			try {
				// The province map's values hold numeric ids as text and its keys hold display
				// names, so the search goes by value and returns the key.
				Iterator<?> iter = CityHelper.getProvince().entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
					if (Integer.parseInt(entry.getValue().toString()) == provinceId) {
						userProvince = entry.getKey().toString();
						break;
					}
				}
				
				
				// Only the chosen province's cities are searched; if no province matched,
				// userProvince stays blank but the city search still runs with provinceId.
				iter = CityHelper.getCity(provinceId).entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
					if (Integer.parseInt(entry.getValue().toString()) == cityId) {
						userCity = entry.getKey().toString();
						break;
					}
				}
			} catch (Exception e) {
				// A lookup failure, e.g. a value that is not a number, only logs; the province and
				// city fields stay blank or partly filled.
				LogUtil.Error(Tag,"getProvince:getCity:"+e.getMessage());
			}

			// 用户名称
			tvUserName.setText(userName);

			// 用户性别、年龄
			tvSexAge.setText(getString(R.string.hall_userDetail_sex) + userSex
					+ "    " + getString(R.string.hall_userDetail_age) + age);

			// 生日
			tvBirthday.setText(getString(R.string.hall_userDetail_birthday)
					+ month + "月" + day + "日");

			// 省份城市
			tvCity.setText(getString(R.string.hall_userDetail_province)
					+ userProvince
					+ "    "
					+ getString(R.string.hall_userDetail_city)
					+ userCity);

			// 邮箱
			tvEmail.setText(getString(R.string.hall_userDetail_email)
					+ userEmail);

			// 个性签名
			tvSignatureHead.setText(getString(R.string.hall_userDetail_signature));

			// 兴趣爱好
			tvIntrodutionHead.setText(getString(R.string.hall_userDetail_introdution));

			// Signature and description are set only when present; otherwise the views keep the
			// text they already had.
			if (!TextUtils.isEmpty(userInfo.getSignature())
					&& !userInfo.getSignature().equals("null")) {

				tvSignature.setText(userInfo.getSignature());
			}
			if (!TextUtils.isEmpty(userInfo.getDesc())
					&& !userInfo.getDesc().equals("null")) {
				tvIntrodution.setText(userInfo.getDesc());
			}

			// The default avatar is set right after the load starts; imageCallBack later puts in
			// the loaded bitmap, or the default again.
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
			asyncImageLoader.loadDrawable(iconPath, imageCallBack);
			ivUsericon.setImageResource(R.drawable.com_user_defaut);

		} else {
			// 用户名称
			tvUserName.setText("");

			// 用户性别、年龄
			tvSexAge.setText("性别"+ "    " + "年龄");

			// 生日
			tvBirthday.setText(getString(R.string.hall_userDetail_birthday));

			// 省份城市
			tvCity.setText(getString(R.string.hall_userDetail_province)
					+ "    " + getString(R.string.hall_userDetail_city));

			// 邮箱
			tvEmail.setText(getString(R.string.hall_userDetail_email));

			// 个性签名
			tvSignatureHead.setText(getString(R.string.hall_userDetail_signature));

			// 兴趣爱好
			tvIntrodutionHead.setText(getString(R.string.hall_userDetail_introdution));
			ivUsericon.setImageResource(R.drawable.com_user_defaut);
		}
	}

	

	/**
	 * 发消息监听事件
	 */
	private View.OnClickListener sendMsg = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (LoginBusiness.isLogin()) {
				// Stops messages to oneself by comparing with the logged-in user's id.
				if (userId == LoginBusiness.getUserInfo().getUserId()) {
					Toast.makeText(UserDetail1.this, "请不要给自己发消息", Toast.LENGTH_SHORT)
							.show();
				} else {
					showSendMessageUI();
				}
			} else {
				// When not logged in, the message dialog opens from sendMsgLoginComplete once
				// login succeeds.
				new Login(UserDetail1.this, sendMsgLoginComplete);
			}
		}
	};
	
	/**
	 * 添加好友时登录完成回调方法
	 */
	private Login.LoginCallBack addFriendLoginComplete = new Login.LoginCallBack() {

		@Override
		public void loginCompleteDo(int login_state) {
			// Only state 1 resumes the action; any other login result does nothing.
			if (login_state == 1) {

				addUserToFriendList();

			}
		}
	};

	/**
	 * 发消息时登录完成回调方法
	 */
	private Login.LoginCallBack sendMsgLoginComplete = new Login.LoginCallBack() {

		@Override
		public void loginCompleteDo(int login_state) {
			if (login_state == 1) {

				showSendMessageUI();
			}
		}
	};

	/**
	 * 歌曲打赏时登录完成回调方法
	 */
	private Login.LoginCallBack giftLoginComplete = new Login.LoginCallBack() {

		@Override
		public void loginCompleteDo(int login_state) {
			if (login_state == 1) {

				toTaGiftMusic();
			}
		}
	};

	/**
	 * 歌曲打赏监听事件
	 */
	private View.OnClickListener giftMusic = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			try {
				// Exceptions from the login check or from opening the gift view are only logged at
				// verbose level.
				if (LoginBusiness.isLogin()) {
					toTaGiftMusic();
				} else {
					new Login(UserDetail1.this, giftLoginComplete);
				}
			} catch (Exception e) {

				LogUtil.Verbose(Tag, e.toString());
			}
		}
	};

	/**
	 * 添加好友监听事件
	 */
	private View.OnClickListener addFriendClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			try {
				if (LoginBusiness.isLogin()) {

					addUserToFriendList();

				} else {
					new Login(UserDetail1.this, addFriendLoginComplete);
				}
			} catch (Exception e) {

				LogUtil.Verbose(Tag, e.toString());
			}

		}
	};

	/**
	 * 取得用户icon后回调方法
	 */
	private AsyncImageLoader.ImageCallback imageCallBack = new AsyncImageLoader.ImageCallback() {
		public void imageLoaded(Bitmap imageDrawable) {
			// Clearing the drawable first makes sure the old image is replaced before the new
			// bitmap or default is set.
			ivUsericon.setImageDrawable(null);
			if (imageDrawable == null) {
				ivUsericon.setImageResource(R.drawable.com_user_defaut);
			} else {
				ivUsericon.setImageBitmap(imageDrawable);
			}
		}
	};

	/**
	 * 弹出发消息边框
	 */
	private void showSendMessageUI() {
		// 窗口中视图
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.send_msg, null);

		// 输入框
		final EditText etContent = (EditText) contentView
				.findViewById(R.id.et_content);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("发送消息");
		builder.setView(contentView);
		// show() builds and displays the dialog; the returned reference lets the buttons inside
		// the custom view dismiss it.
		final AlertDialog alertDialog = builder.show();

		Button btnSend = (Button) contentView.findViewById(R.id.btn_send);

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String msg = etContent.getText().toString();
				// Empty input only warns and leaves the dialog open.
				if (TextUtils.isEmpty(msg)) {
					Toast.makeText(UserDetail1.this, "消息为空，请输入", Toast.LENGTH_SHORT)
							.show();
				} else {

					InputMethodManager imm = (InputMethodManager) (UserDetail1.this
							.getSystemService(Context.INPUT_METHOD_SERVICE));
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
					new TimeConsumingDialog(UserDetail1.this, "正在发送消息",
							new TimeConsumingDialog.TimeConsumingCallBack() {
								// Starts as "", which onComplete treats as failure when the
								// re-login fails and nothing is sent.
								String result = "";

								@Override
								public void onTimeOut(
										Bundle intent) {
								}

								@Override
								public void onExecute(Bundle intent) {

									// An invalid client key leads to a new server login with the
									// stored name and password, then the send with the new key;
									// the text is read from the EditText again here.
									if (!interactive
											.validLogin(LoginBusiness
													.getClientKey())) {

										if (LoginBusiness.loginServer(
												UserDetail1.this,
												LoginBusiness
														.getConfigInfo()
														.getUserName(),
												LoginBusiness
														.getConfigInfo()
														.getPassword())) {
											result = interactive
													.sendMsg(userInfo
															.getUserId(),
															etContent
																	.getText()
																	.toString(),
															LoginBusiness
																	.getClientKey());

										}
									} else {
										result = interactive.sendMsg(
												userInfo.getUserId(),
												etContent.getText().toString(),
												LoginBusiness.getClientKey());
									}

								}

								@Override
								public void onComplete(
										Bundle intent) {
									// Only "ok" closes the dialog, so after a failure the typed
									// text stays for another try.
									if (result.equals("ok")) {

										Toast.makeText(
												UserDetail1.this,
												R.string.hall_userDetail_sendMsg_success,
												Toast.LENGTH_SHORT).show();
										alertDialog.dismiss();
									} else {
										Toast.makeText(UserDetail1.this,
												"发送消息失败", Toast.LENGTH_SHORT)
												.show();
									}
								}
							}).execute();
				}
			}
		});

		Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) (UserDetail1.this
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 去打赏歌单
	 */
	private void toTaGiftMusic() {
		
		// The gift target is built from the intent's id and name, with the name given for both
		// name fields and empty or zero for the rest.
		new Gift(UserDetail1.this, new ComUserListItem(userId, userName,userName,"",0,""), null,
				new Gift.GiftCallBack() {

					@Override
					public void gift(int giftState) {
						// State 1 shows success and 0 failure; any other state shows nothing.
						if (giftState == 1) {

							Toast.makeText(UserDetail1.this,
									R.string.pr_info_gift_successful,
									Toast.LENGTH_SHORT).show();
						} else if (giftState == 0) {

							Toast.makeText(UserDetail1.this,
									R.string.pr_info_gift_failed,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	

	private void addUserToFriendList() {

		try {

			// Blocks adding oneself by comparing the loaded profile's id with the logged-in user.
			if (userInfo.getUserId() == LoginBusiness.getUserInfo()
					.getUserId()) {

				Toast.makeText(UserDetail1.this, "不能添加自己为好友",
						Toast.LENGTH_SHORT).show();
			} else {
				new TimeConsumingDialog(UserDetail1.this, "正在添加好友...请稍候",
						new TimeConsumingDialog.TimeConsumingCallBack() {
							// Stays "" unless addFriend runs, so a failed re-login or an isExist
							// other than 1 or 2 ends in the generic failure toast.
							String msg = "";
							// Result of queryFriendIsExist: 1 is shown as "already a friend" and 2
							// leads to the add request.
							int isExist = 0;

							public void onTimeOut(Bundle intent) {
							}

							public void onExecute(Bundle intent) {

								// Same key check as sending a message: re-login with stored
								// credentials when the key is invalid, then the existence check
								// and the add use the new key.
								if (!interactive.validLogin(LoginBusiness
										.getClientKey())) {

									if (LoginBusiness.loginServer(
											UserDetail1.this,
											LoginBusiness.getConfigInfo()
													.getUserName(),
											LoginBusiness.getConfigInfo()
													.getPassword())) {

										isExist = interactive
												.queryFriendIsExist(
														LoginBusiness
																.getClientKey(),
														userInfo.getUserId());

										if (isExist == 2) {

											msg = interactive.addFriend(
													userInfo.getUserId(),
													LoginBusiness
															.getClientKey());
										}
									}
								} else {
									isExist = interactive.queryFriendIsExist(
											LoginBusiness.getClientKey(),
											userInfo.getUserId());
									if (isExist == 2) {

										msg = interactive.addFriend(
												userInfo.getUserId(),
												LoginBusiness.getClientKey());
									}
								}
							}

							public void onComplete(Bundle intent) {

								// The existence result is checked before msg, so an existing
								// friend never reaches the add-result handling.
								if (isExist == 1) {
									Toast.makeText(UserDetail1.this, "此好友已经存在",
											Toast.LENGTH_SHORT).show();
								} else {
									if (msg != null) {
										if (msg.equals("ok")) {
											Toast.makeText(
													UserDetail1.this,
													R.string.hall_userDetail_addFriendText,
													Toast.LENGTH_SHORT).show();
										}
										// 此用户还未登录，重新登录帐号
										else if (msg.equals("nologin")) {

											// A "nologin" reply opens Login again;
											// addFriendLoginComplete runs the whole add flow once
											// more after a successful login.
											new Login(UserDetail1.this,
													addFriendLoginComplete);
										} else {
											Toast.makeText(UserDetail1.this,
													"添加好友失败",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										// A null reply from addFriend gets the resource failure
										// text, while any other non-ok reply gets the inline
										// failure text.
										Toast.makeText(
												UserDetail1.this,
												R.string.hall_userDetail_addFriendFailed,
												Toast.LENGTH_SHORT).show();
									}

								}
							}
						}).execute();
			}

		} catch (Exception e) {
			LogUtil.Verbose(Tag, e.toString());
		}

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Pages while fetched items are fewer than the total: with 45 stations, (2-1)*20 = 20 and
	 * (3-1)*20 = 40 both load, then (4-1)*20 = 60 stops. It also needs an upward move of more than
	 * 20 pixels with the last row visible.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 上滑到列表底部且还有未加载的电台时加载下一页
		if ((pageNo - 1)*pageNum < totalNum)
			if (e1.getY() - e2.getY() > 20
					&& (lvFms.getLastVisiblePosition() + 1 >= lvFms.getCount()))
				timeConsumingDialog.execute();
		// Returning false leaves the fling to the list, so it keeps its normal scrolling.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Feeds list touches to the gesture detector; an exception from the detector is printed and
	 * the touch is reported as not handled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			return detector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
