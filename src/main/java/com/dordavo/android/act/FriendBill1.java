/*
 * Shows the signed-in user's DJ friends in a list, opens a friend's page on a tap and brings in
 * more friends on an upward fling. show clears the adapter; when logged in it sets the friend page
 * to 1 and runs timeConsumingDialog, otherwise it opens Login. Login's callback starts the same
 * load on success and calls the main object's jump(2) otherwise. The dialog's onExecute checks the
 * client key with the server and, if the key is not valid, logs in again with the stored name and
 * password. It then fetches friendsList through FriendBillBusiness, and onComplete binds the
 * adapter or refreshes it. Dialogs and the adapter use getParent() as their context.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.billshow.FriendBillBusiness;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.ComUserAdapter;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.List;

public class FriendBill1 extends Base implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	private static final String tag = "FriendBill1";

	private ListView lvFriends;
	private GestureDetector detector;
	private FriendBillBusiness friendBillBusiness;
	private ComUserAdapter adapter;
	private List<ComUserListItem> friendsList;

	/**
	 * One dialog object is created here and run again for every load, for the first page and for
	 * later ones.
	 */
	public TimeConsumingDialog timeConsumingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_bill1);

		lvFriends = (ListView) findViewById(R.id.lv_friend_bill);
		// The activity is its own gesture listener; onTouch passes the list's touch events to this
		// detector so that onFling sees swipes.
		detector = new GestureDetector(this);
		lvFriends.setOnTouchListener(this);
		lvFriends.setOnItemClickListener(lvFriendsItemClick);

		friendBillBusiness = new FriendBillBusiness();

		timeConsumingDialog = new TimeConsumingDialog(this.getParent(),
				"正在获取DJ好友", new TimeConsumingDialog.TimeConsumingCallBack() {

					@Override
					public void onTimeOut(Bundle arg0) {
						Toast.makeText(getParent(), "获取好友歌单超时",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onExecute(Bundle arg0) {
						// If validLogin rejects the key, the stored name and password are sent
						// again. If that login also fails, friendsList keeps whatever it held
						// before, and onComplete shows that.
						String clientKey = LoginBusiness.getClientKey();
						if (!(new Interactive(FriendBill1.this)
								.validLogin(clientKey))) {
							// session已过期，重新登录
							if (LoginBusiness.loginServer(
									FriendBill1.this,
									LoginBusiness.getConfigInfo()
											.getUserName(),
									LoginBusiness.getConfigInfo().getPassword())) {
								// 成功重新登录，并获取session未过期的好友列表
								clientKey = LoginBusiness.getClientKey();
								friendsList = friendBillBusiness
										.searchFriendsList(getParent(),
												clientKey);
							}
						} else {
							friendsList = friendBillBusiness.searchFriendsList(
									getParent(), clientKey);
						}
					}

					@Override
					public void onComplete(Bundle arg0) {
						// friendsList goes to a new adapter while the adapter shows no rows (a
						// first answer of no friends is null); later pages grow that same list,
						// so a notify shows them.
						if (adapter == null || adapter.getCount() == 0) {
							adapter = new ComUserAdapter(getParent(),
									friendsList, lvFriends,
									R.layout.com_user_adapter,
									friendListIconClick);
							lvFriends.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	private Login.LoginCallBack loginComplete = new Login.LoginCallBack() {

		@Override
		public void loginCompleteDo(int loginResult) {
			// A result of 1 means login succeeded; the load then starts from friend page 1, as in
			// show.
			if (loginResult == 1) {
				friendBillBusiness.setFriendPageNo(1);
				timeConsumingDialog.execute();
			} else {
				try {
					((MainApplication) getApplication()).getMain();
					Intent iJump = new Intent();
					MainApplication.getMain().jump(2, iJump);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	private ComUserAdapter.BtnIconClick friendListIconClick = new ComUserAdapter.BtnIconClick() {

		@Override
		public void onClick(View v) {
			try {
				// The icon's tag holds its row position as text. A missing or non-numeric tag, or
				// a position past the end of the list, ends in the catch and is only logged.
				int position = Integer.parseInt(v.getTag().toString());
				ComUserListItem friend = friendsList.get(position);

				Intent iUser = new Intent();
				iUser.putExtra("userId", friend.getUserId());
				// The nickname is preferred, and the user name is used when the nickname is null
				// or empty; both go with the user id to jump(7).
				String userName = friend.getNickName();
				if (TextUtils.isEmpty(userName))
					userName = friend.getUserName();
				iUser.putExtra("userName", userName);
				((MainApplication) getApplication()).getMain();
				MainApplication.getMain().jump(7, iUser);
			} catch (Exception ex) {
				LogUtil.Verbose(tag, "open user page err:" + ex.getMessage());
			}
		}
	};

	private AdapterView.OnItemClickListener lvFriendsItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// Row positions index friendsList directly because the adapter was built on this
				// same list; a null entry is skipped.
				ComUserListItem friend = friendsList.get(position);
				if (friend != null) {

					Intent iUserBill = new Intent();
					iUserBill.putExtra("userId", friend.getUserId());
					String userName = friend.getNickName();
					if (TextUtils.isEmpty(userName))
						userName = friend.getUserName();
					iUserBill.putExtra("userName", userName);
					((MainApplication) getApplication()).getMain();
					MainApplication.getMain().jump(7, iUserBill);
				}
			} catch (Exception ex) {
				LogUtil.Verbose(tag,
						"open friend bill page err:" + ex.getMessage());
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void show() {

		// Each call restarts from page 1, with a new adapter as a first load has (the adapter keeps
		// its pictures by row). When logged out, the Login dialog's callback starts the load instead.
		adapter = null;
		if (LoginBusiness.isLogin()) {
			friendBillBusiness.setFriendPageNo(1);
			timeConsumingDialog.execute();
		} else {
			new Login(this.getParent(), loginComplete);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// When hosted in a TabActivity, the search request goes to that parent so its search
		// handling applies.
		if (getParent() instanceof TabActivity) {
			TabActivity ta = (TabActivity) getParent();
			return ta.onSearchRequested();
		} else {
			return super.onSearchRequested();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Paging stops once (page number - 1) * page size reaches the total. E.g. page number 3,
		// 20 per page and 35 friends: 2 * 20 = 40 >= 35, so nothing is requested.
		if ((friendBillBusiness.getFriendPageNo() - 1)
				* friendBillBusiness.getFriendNum() >= friendBillBusiness
				.getTotalFriendsNum())

			return false;

		// 当用户向上滑动超过20像素，并且lvFriends显示的最后一个条目和总条目相同时，自动载入下一页数据
		if (e1.getY() - e2.getY() > 20
				&& (lvFriends.getLastVisiblePosition() + 1) >= lvFriends
						.getCount()) {

			timeConsumingDialog.execute();
		}

		// Returning false leaves the event unconsumed, so the list still handles the fling itself.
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean result = false;

		try {
			// An exception from the detector is swallowed and counts as not handled, so the list's
			// own touch handling still runs.
			result = detector.onTouchEvent(event);
		} catch (Exception ex) {
		}
		return result;
	}
}
