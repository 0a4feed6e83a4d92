/*
 * Binds an account using a key taken from a scanned URL, and offers replacing or cancelling that
 * binding. onCreate reads the scanUrl extra and starts BindAsyncTask, which sends the key and the
 * check flag to Interactive.bindInfo and updates the UI according to the response code. A 203
 * response sets check to false, so a later ModifyBinding call asks for a replacement. A 200
 * response starts modifyUserInfoAsyncTask, which stores the bind flag, updates LoginBusiness and
 * broadcasts login success. onResume resets the UI and check, and onStop finishes the activity.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.APIResult;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Scan extends Activity {
	private RelativeLayout rlPlayer;
	private TextView tvTitle, tv_state;
	private ImageView ivBack,iv_guide, iv_guide2;
	private Button btn_cancel_bind, btn_modify_binding, btn_synchronous;
	/**
	 * Each task's onPreExecute takes the text after the last "=" as the key. For example,
	 * ...?code=abc gives abc; a URL with no "=" gives the whole string, since lastIndexOf returns
	 * -1 and -1 + 1 is 0.
	 */
	private String scanurl;
	/** false替换绑定，true初始绑定(默认) **/
	private boolean check = true;

	private void initView() {
		rlPlayer = (RelativeLayout) findViewById(R.id.rl_player);

		// 返回按钮
		ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setOnClickListener(backClick);

		// 标题
		tvTitle = (TextView) findViewById(R.id.tv_title);

		iv_guide = (ImageView) findViewById(R.id.iv_guide);

		iv_guide2 = (ImageView) findViewById(R.id.iv_guide2);

		btn_cancel_bind = (Button) findViewById(R.id.btn_cancel_binding);
		btn_synchronous = (Button) findViewById(R.id.btn_synchronous);
		btn_modify_binding = (Button) findViewById(R.id.btn_modify_binding);
		btn_cancel_bind = (Button) findViewById(R.id.btn_cancel_binding);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_state.setText(R.string.scan);
	}

	/**
	 * 设置当前全屏标题
	 */
	private void setPageTitle() {
		tvTitle.setText(R.string.scan_title1);
	}

	// 取消绑定
	public void CancelBinding(View v) {

		// Without network nothing happens. Otherwise the request starts and the activity finishes
		// at once, so a failure toast uses the application context after this screen is gone.
		if (NetWorkTool.NetWorkStatus(this)) {
			new CancelBindingAsyncTask().execute();
			this.finish();
		}
	}

	// 替换绑定
	public void ModifyBinding(View v) {
		if (NetWorkTool.NetWorkStatus(this)) {
			// Reruns binding with the current check value, which a previous 203 response set to
			// false.
			new BindAsyncTask().execute();
		}

	}

	public void ToSynchronous(View v) {
		MainApplication mainApp=(MainApplication)this.getApplication();
		Intent intent = new Intent();
		// Hands navigation to the main screen held by MainApplication, passing code 64 and an
		// empty intent.
		mainApp.getMain().jump(64, intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		initView();
		scanurl = getIntent().getStringExtra("scanUrl");
		// Binding starts as soon as the screen is created, without any user action.
		new BindAsyncTask().execute();
	}

	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == ivBack.getId()) {
				finish();
			}
		}
	};

	@Override
	protected void onResume() {
		// Hides every guide and button and restores check to true, so each visit starts as an
		// initial bind until a result says otherwise.
		iv_guide.setVisibility(View.GONE);
		iv_guide2.setVisibility(View.GONE);
		btn_cancel_bind.setVisibility(View.GONE);
		btn_modify_binding.setVisibility(View.GONE);
		btn_synchronous.setVisibility(View.GONE);
		tv_state.setText(R.string.scan);
		check=true;
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setPageTitle();
		// 不显示播放器
		rlPlayer.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any move to the background ends the activity instead of keeping it for a return.
		this.finish();
	}

	// 预扫描
	public void preScan(View v) {
		if (NetWorkTool.NetWorkStatus(this)) {
			// Opens the code scanner only when the network is up.
			Intent intent = new Intent(this, TwoDimensionCodeActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	private class BindAsyncTask extends AsyncTask<String, Object, Integer> {

		// 服务器返回的结果
		APIResult result = null;
		private String promptStr, key;

		@Override
		protected Integer doInBackground(String... arg0) {

			// Runs off the main thread and reads key, which onPreExecute set, and the activity's
			// current check value.
			result = new Interactive(getApplicationContext()).bindInfo(key,check);
			Log.e("scan", "result " + result);
			// A null APIResult maps to a null code, which onPostExecute reports as a bind error.
			if (null == result || TextUtils.isEmpty(result.getRspCode() + "")) {
				return null;
			}else{
				return result.getRspCode();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (null == result) {
				MyToast.makeText(getApplicationContext(), R.string.bind_error,
						Toast.LENGTH_LONG).show();
			}else{
				switch (result.intValue()) {
				// Success shows the synchronise button and fills bind_success with the content's
				// channelName, or with a fixed fallback when it is missing or empty. The same
				// APIResult is then passed to modifyUserInfoAsyncTask.
				case 200:
					iv_guide.setVisibility(View.GONE);
					iv_guide2.setVisibility(View.GONE);
					btn_cancel_bind.setVisibility(View.GONE);
					btn_modify_binding.setVisibility(View.GONE);
					btn_synchronous.setVisibility(View.VISIBLE);
					String content = (String) (this.result.getContent());
					try {
						if (!Utils.isEmpty(content)) {
							JSONObject jsonContent = new JSONObject(content);

							if (jsonContent.isNull("channelName")
									|| Utils.isEmpty(jsonContent
											.getString("channelName"))) {

								promptStr = getString(R.string.bind_success);
								promptStr = String.format(promptStr, "这个账号");
								tv_state.setText(Html
										.fromHtml(promptStr));
							} else {
								promptStr = getString(R.string.bind_success);
								promptStr = String.format(promptStr,
										jsonContent.getString("channelName"));
								tv_state.setText(Html.fromHtml(promptStr));
							}
						}
					} catch (Exception e) {
						Log.e("BIND", e.getMessage());
					}
					if (null != this.result) {
						new modifyUserInfoAsyncTask().execute(this.result);
					}
					break;
				// Shows the first guide with an out_of_time toast and hides every action button.
				case 201:
					iv_guide.setVisibility(View.VISIBLE);
					iv_guide2.setVisibility(View.GONE);
					btn_cancel_bind.setVisibility(View.GONE);
					btn_modify_binding.setVisibility(View.GONE);
					btn_synchronous.setVisibility(View.GONE);
					MyToast.makeText(getApplicationContext(),
							R.string.out_of_time, Toast.LENGTH_LONG).show();
					break;
				case 202:
					// 您已绑定为XXXX官方账号
					tv_state.setText(R.string.is_bind);
					iv_guide.setVisibility(View.GONE);
					iv_guide2.setVisibility(View.GONE);
					btn_cancel_bind.setVisibility(View.GONE);
					btn_modify_binding.setVisibility(View.GONE);
					btn_synchronous.setVisibility(View.VISIBLE);
					break;
				// The content here is a map whose oldbind and newbind values are JSON strings, and
				// their channelName values fill change_bind_account. The cancel and modify buttons
				// appear only when both names are non-empty; otherwise a bind error toast is
				// shown.
				case 203:
					// 更改绑定
					Map<String, String> obj = (Map<String, String>) (this.result
							.getContent());
					JSONObject oldBbj, newObj;
					String oldbind = "", newbind = "";
					try {
						if (null != obj.get("oldbind")) {
							oldBbj = new JSONObject(
									obj.get("oldbind"));
							if (!oldBbj.isNull("channelName")) {
								oldbind = oldBbj.getString("channelName");
							}
						}

						if (null != obj.get("newbind")) {
							newObj = new JSONObject(
									obj.get("newbind"));
							if (!newObj.isNull("channelName")) {
								newbind = newObj.getString("channelName");
							}
						}
					} catch (JSONException e) {
						Log.e("Bind", e.getMessage());
					}
					promptStr = getString(R.string.change_bind_account);
					promptStr = String.format(promptStr, oldbind, newbind);
					// Set whichever branch follows, so a ModifyBinding retry sends false.
					check = false;
					if (Utils.isEmpty(oldbind) || Utils.isEmpty(newbind)) {
						iv_guide.setVisibility(View.GONE);
						iv_guide2.setVisibility(View.GONE);
						btn_cancel_bind.setVisibility(View.GONE);
						btn_modify_binding.setVisibility(View.GONE);
						btn_synchronous.setVisibility(View.GONE);
						MyToast.makeText(Scan.this, getString(R.string.bind_error), Toast.LENGTH_SHORT).show();
					}else{
						tv_state.setText(Html.fromHtml(promptStr));
						iv_guide.setVisibility(View.GONE);
						iv_guide2.setVisibility(View.GONE);
						btn_cancel_bind.setVisibility(View.VISIBLE);
						btn_modify_binding.setVisibility(View.VISIBLE);
						btn_synchronous.setVisibility(View.GONE);
						
					}
					
					break;

				default:
					break;
				}
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onPreExecute() {
			if (null != scanurl)
				key = scanurl.substring(scanurl.lastIndexOf("=") + 1);
			super.onPreExecute();
		}
	}

	// 取消绑定
	private class CancelBindingAsyncTask extends AsyncTask<String, Object, String> {
		// 服务器返回的结果
		private APIResult result = null;
		private String promptStr, key;

		@Override
		protected String doInBackground(String... arg0) {
			result = new Interactive(getApplicationContext())
					.cancelBind(key);
			return result != null ? result.getMsg() : null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a message exactly equal to "ok" counts as success. Success shows nothing,
			// because CancelBinding has already finished the activity.
			if (null == result || !"ok".equals(result)) {
				MyToast.makeText(getApplicationContext(),
						R.string.cancel_bind_error, Toast.LENGTH_LONG).show();
			} else {
				super.onPostExecute(result);
			}

		}

		@Override
		protected void onPreExecute() {
			if (null != scanurl)
				key = scanurl.substring(scanurl.lastIndexOf("=") + 1);
			super.onPreExecute();
		}
	}

	// modifyUserInfoAsyncTask 修改用户信息 内部类
	private class modifyUserInfoAsyncTask extends
			AsyncTask<APIResult, Object, Integer> {

		@Override
		protected Integer doInBackground(APIResult... results) {
			if (null != results && results.length > 0) {
				APIResult result = results[0];
				// 保存绑定状态
				SharedPreferences preferences = getSharedPreferences(
						getResources().getString(R.string.app_name),
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(ShareData.SP_IS_BIND, true);
				editor.commit();
				try {
					// getString throws JSONException for a missing key, so one absent field skips
					// everything after it: the user info, the login confirmation and the
					// broadcast.
					if (result.getRspCode() == 200) {
						String content = (String) result.getContent();
						JSONObject jsonContent = new JSONObject(content);
						UserInfo userInfo = new UserInfo();
						if (!TextUtils.isEmpty(jsonContent
								.getString("userNickname"))) {
							userInfo.setUserNickName(jsonContent
									.getString("userNickname"));
						}
						if (!TextUtils.isEmpty(jsonContent
								.getString("userPhotoPath"))) {
							userInfo.setUserIconUrl(jsonContent
									.getString("userPhotoPath"));
						}

						if (!TextUtils
								.isEmpty(jsonContent.getString("uid"))) {
							userInfo.setTomId(jsonContent.getString("uid"));
						}

						if (!TextUtils.isEmpty(jsonContent
								.getString("userName"))) {
							userInfo.setUserName(jsonContent
									.getString("userName"));
						}

						LoginBusiness.setUserInfo(userInfo);
						// Confirms the login with the current and old device IDs and the default
						// user name, then broadcasts action_login_successful.
						new Interactive(Scan.this).comfirmLogin(
								MainApplication.getDeviceID(),
								LoginBusiness.getDefaultUserName(),
								MainApplication.getOldDeviceID());

						// 如果是绑定则发送登录成功的广播
						Intent intent = new Intent(
								"action_login_successful");
						sendBroadcast(intent);
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			return null;
		}
	}
}
