/*
 * Shows the settings screen with the signed-in user's display name and avatar, plus help and about
 * buttons. init() looks up the views, wires the click listeners and hands off to GetUserInfo.
 * GetUserInfo fills the name and starts an asynchronous avatar load when logged in, or shows an
 * offline label otherwise. init runs from onStart, on each login or logout broadcast and after a
 * successful login dialog, and onResume calls GetUserInfo again. The broadcast receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.norvavel.music.fm.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.Login;
import com.norvavel.music.fm.dialog.ModifyNickName;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.widget.MyToast;

/**
 * 
 * 更多设置
 *
 */

public class Setting1 extends Base {

	private static String TAG = "MoreSetting";

	
	private TextView tvEmail = null;
	private ImageButton helpImageButton = null, aboutImageButton = null;
	private LinearLayout userInfoLinearLayout = null;
	private int selectedProvinceId = -1;
	private int selectedCityId = -1;
	ScrollView sv;

	private UserInfo userInfo;
	private ImageView ivIcon;
	private RelativeLayout rlUser;
	private LoginReceiver mLoginReceiver;

	View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (LoginBusiness.isLogin()) {
				return;
			}
			// Only a callback value of 1 rebuilds the screen; any other value leaves it as it was.
			new Login(Setting1.this, new Login.LoginCallBack() {

				@Override
				public void loginCompleteDo(int isSuccess) {
					if (isSuccess == 1) {
						userInfoLinearLayout.setVisibility(View.VISIBLE);
						init();
					}

				}
			});
		}
	};

	/**
	 * When logged in, this falls back to an empty UserInfo if none is cached, so the getters below
	 * never run on null. It then fills the name and starts the avatar download. When logged out,
	 * only the name label changes, to 离线.
	 */
	private void GetUserInfo() {

		if (LoginBusiness.isLogin()) {
			userInfo = LoginBusiness.getUserInfo();

			if (userInfo == null) {
				userInfo = new UserInfo();
			}

			initUserInfo();
			// 修改头像 异步
			AsyncImageLoader loader = new AsyncImageLoader();
			loader.loadDrawable(userInfo.getUserIconUrl(),
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable image, String imageUrl) {
							// A failed load returns no drawable, so the default avatar set in init
							// stays.
							if (image != null) {
								ivIcon.setImageDrawable(image);
							}

						}
					});

		} else {
			tvEmail.setText("离线");
		}
	}

	/**
	 * Chooses the label text in order: nickname, then email, then numeric user id. An empty value
	 * and the literal text "null" both count as missing, so nickname "null" with an empty email
	 * shows the user id, such as 1024.
	 */
	private void initUserInfo() {

		if (!TextUtils.isEmpty(userInfo.getUserNickName()) && !"null".equals(userInfo.getUserNickName())) {

			tvEmail.setText(userInfo.getUserNickName());

		} else {
			if (TextUtils.isEmpty(userInfo.getEmail()) || "null".equals(userInfo.getEmail())) {
				tvEmail.setText(String.valueOf(userInfo.getUserId()));
			} else {
				tvEmail.setText(userInfo.getEmail());
			}
		}

	}

	/**
	 * Must run after setContentView. Views are looked up again on every call, and the avatar is
	 * reset to the default before GetUserInfo, so after logout no earlier user's picture stays on
	 * screen.
	 */
	public void init() {
		rlUser = (RelativeLayout) findViewById(R.id.rl_userinfo);
		tvEmail = (TextView) findViewById(R.id.mr_tv_email);
		helpImageButton = (ImageButton) findViewById(R.id.mr_ibtn_help);
		helpImageButton.setOnClickListener(onHelpClickListener);
		aboutImageButton = (ImageButton) findViewById(R.id.mr_ibtn_about);
		aboutImageButton.setOnClickListener(onAboutClickListener);
		ivIcon = (ImageView) findViewById(R.id.mr_iv_usericon);
		ivIcon.setImageResource(R.drawable.btn_more_default_person_img);

		rlUser.setClickable(true);
		rlUser.setOnClickListener(onNikeNameChangeClickListener);

		tvEmail.setOnClickListener(onNikeNameChangeClickListener);

		GetUserInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_setting);
		InitialTopView(false);

		sv = (ScrollView) findViewById(R.id.sv);
		// 204 of 255 leaves the scroll view background about 80% opaque.
		sv.getBackground().setAlpha(204);

		// 注册登录广播
		IntentFilter filter = new IntentFilter();

		// Login and logout both come back through LoginReceiver, which rebuilds the screen with
		// init.
		filter.addAction("action_login_successful");

		filter.addAction("action_logout_successful");

		mLoginReceiver = new LoginReceiver();
		registerReceiver(mLoginReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SetState(3);

		// Refreshes the name and avatar on every resume; because onStart already ran init, a start
		// followed by a resume loads the user info twice.
		GetUserInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText("更多");
		SetState(3);
		init();
	}

	/**
	 * Acts only when the network is available. Logged in, it opens the nickname dialog prefilled
	 * with the shown label, which may be an email or id rather than a nickname, and a non-null
	 * result updates both the label and LoginBusiness. Logged out, it opens the login dialog with
	 * a callback that does nothing.
	 */
	private View.OnClickListener onNikeNameChangeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (NetWorkTool.NetWorkStatus(Setting1.this)) {
				if (LoginBusiness.isLogin()) {
					if (tvEmail != null && tvEmail.getText() != null) {
						String nickname = tvEmail.getText().toString();
						ModifyNickName dlg = new ModifyNickName(Setting1.this,
								nickname,
								new ModifyNickName.ModifyNicknameCallBack() {

									@Override
									public void ModifyNicknameCallBack(
											String nickname) {
										if (nickname != null) {
											tvEmail.setText(nickname);
											LoginBusiness.SetNickName(nickname);
										}
									}
								});
						dlg.show();
					}
				} else {
					new Login(Setting1.this, new Login.LoginCallBack() {

						@Override
						public void loginCompleteDo(int isSuccess) {
						}
					});
				}
			}
		}
	};

	// 帮助
	private android.view.View.OnClickListener onHelpClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			// Any exception from the cast or jump is only printed, so the tap simply has no
			// effect.
			try {
				((MainApplication) getApplication()).getMain().jump(
						34, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private android.view.View.OnClickListener onAboutClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			try {
				((MainApplication) getApplication()).getMain().jump(
						11, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Both actions trigger the same full init(); any other action is ignored.
	 */
	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("action_login_successful"
					.equals(action)) {
				init();

			} else if ("action_logout_successful"
					.equals(action)) {
				init();
			}
		}

	}

	/** 实现TextWatcher接口 */
	private TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

			LogUtil.Verbose(TAG, "afterTextChanged:" + s);
			// At 140 characters or more the limit toast is shown and the method returns before the
			// newline check. If showing the toast throws, the exception is printed and the newline
			// check still runs.
			if (s.length() > 139) {
				try {
					MyToast.makeText(Setting1.this,
							R.string.reached_the_maximum, Toast.LENGTH_SHORT)
							.show();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (s.length() >= 1 && s.toString().indexOf('\n') >= 0) {
				LogUtil.Verbose(TAG, "onTextChanged:enter");
				InputMethodManager imm;
				try {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					String content = s.toString();
					content.replace("\n", "");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			LogUtil.Verbose(TAG, "beforeTextChanged:" + s);
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			LogUtil.Verbose(TAG, "onTextChanged:" + s);
		}
	};

}
