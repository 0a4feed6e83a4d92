/*
 * Shows a registration dialog as soon as it is constructed and drives sign-up from its buttons.
 * The terms link opens a terms dialog: agreeing or cancelling ticks the agreement box, and
 * refusing broadcasts "exit_action". Register validates the fields locally, then runs the server
 * registration through a TimeConsumingDialog. On success it dismisses the form and runs a second
 * TimeConsumingDialog that logs in with the same user name and the password field. Cancel hides
 * the keyboard and dismisses the form.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register1 {
	protected static final String TAG = "Register";
	private Context context;
	private View viewComment;
	public LayoutInflater mInflater;
	private EditText et_userName, et_nickName, et_password,et_passwordConfirm;
	private Button btnRegister;
	private Button btnCancel;
	private TextView tvCheckTerm;
	private CheckBox cbAgreeTerm;
	/**
	 * Kept in a field because the login callback reads it after registration succeeds.
	 */
	private String password;
	private AlertDialog adbDialog;
	
	/**
	 * Stops terms dialogs from stacking. It is set when one is shown and cleared by each of that
	 * dialog's agree, refuse and cancel paths.
	 */
	private boolean isShowingTerm;

	public Register1(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		viewComment = mInflater.inflate(R.layout.register, null);
		btnRegister = (Button) viewComment.findViewById(R.id.register_btn_register);
		btnCancel = (Button) viewComment.findViewById(R.id.register_btn_cancel);
		tvCheckTerm = (TextView) viewComment.findViewById(R.id.register_user_Agreement_tv);
		tvCheckTerm.setText(Html.fromHtml("<u>"+context.getString(R.string.register_user_Agreement_link)+"</u>"));
		tvCheckTerm.setOnClickListener(checkTermClick);
		cbAgreeTerm = (CheckBox) viewComment.findViewById(R.id.register_cb_agree_term);
		btnRegister.setOnClickListener(btnRegisterClick);
		btnCancel.setOnClickListener(btnCancelClick);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("注册");
		builder.setView(viewComment);
		adbDialog = builder.show();
		Window window = adbDialog.getWindow();
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		// Moves the dialog 20 pixels up from where its gravity would place it.
		localLayoutParams.y = -20;
		window.setAttributes(localLayoutParams);

 		// These views were inflated with viewComment before show(), so looking them up afterwards
 		// finds the same instances. They are assigned before the constructor returns, and so
 		// before any click can use them.
 		et_userName = (EditText) viewComment.findViewById(R.id.register_userName_et);
		et_nickName = (EditText) viewComment.findViewById(R.id.register_nickname_et);
		et_password = (EditText) viewComment.findViewById(R.id.register_pwd_et);
		et_passwordConfirm = (EditText) viewComment.findViewById(R.id.register_pwdConfirm_et);


	}

	private View.OnClickListener checkTermClick = new View.OnClickListener() {
			public void onClick(View view) {
				if (!isShowingTerm) {
					AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
					builder3.setTitle(R.string.register_adb_title_term_of_service);
					builder3.setMessage(R.string.register_adb_msg_term_of_service);
					builder3.setPositiveButton(R.string.register_adb_btn_agree_term_of_service, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cbAgreeTerm.setChecked(true);
							isShowingTerm = false;
						}
					});
					builder3.setNegativeButton(R.string.register_adb_btn_not_agree_term_of_service, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent exit = new Intent("exit_action");
							context.sendBroadcast(exit);
							isShowingTerm = false;
						}
					});
					builder3.setOnCancelListener(new DialogInterface.OnCancelListener(){
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// Backing out of the terms dialog counts as agreement, the same as the
							// positive button.
							cbAgreeTerm.setChecked(true);
							isShowingTerm = false;
						}
						
					});
					builder3.show();
					isShowingTerm = true;
				}
			}
		};

	private View.OnClickListener btnRegisterClick = new View.OnClickListener() {
		public void onClick(View view) {
			// Checks run in this order: agreement, all four fields non-empty, user name format,
			// matching passwords, then length. Only the user name is trimmed; the nickname and
			// passwords are taken as typed.
			if (!cbAgreeTerm.isChecked()) {
				MyToast.makeText(context, R.string.register_hint_not_agree_term_of_service, 1).show();
			} else {
				final String userName = et_userName.getText().toString().trim();
				final String nickName = et_nickName.getText().toString();
				password = et_password.getText().toString();
				final String passwordConfirm = et_passwordConfirm.getText().toString();
				if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(passwordConfirm)) {
					// 邮箱格式校验
					Pattern emaailPattern = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
					// Format is checked on the trimmed text, which is the same trimmed userName
					// that gets sent.
					Matcher emailMatcher = emaailPattern.matcher(String.valueOf(et_userName.getText()).trim());
					// 手机号校验：13/14/15/18开头的11位数字，可带前导0
					Pattern telPattern = Pattern.compile("(^0{0,1}13[0-9]{9}$)|(^0{0,1}14[0-9]{9}$)|(^0{0,1}15[0-9]{9}$)|(^0{0,1}18[0-9]{9}$)");
					Matcher matcher = telPattern.matcher(String.valueOf(et_userName.getText()).trim());

					if (!emailMatcher.matches() && !matcher.matches()) {
						MyToast.makeText(context, "用户名必须为手机号或邮箱", 0).show();
						et_userName.requestFocus();
					} else if (!password.equals(passwordConfirm)) {
						MyToast.makeText(context, R.string.register_hint_password, 1).show();
					} else if (password.length() < 6 || password.length() > 16) {
						MyToast.makeText(context, R.string.register_hint_invalid_password_length, 1).show();
						et_password.requestFocus();
					} else {
						// The analytics event is wrapped, so a failure there cannot stop the
						// registration.
						try{
						Statistic.getInstance(context).event("statuser", "login", "userName="+userName, "登录",LoginBusiness.getTomId());
						}catch(Exception ex){
							ex.printStackTrace();
						}
						new TimeConsumingDialog(context, "正在注册...请稍候", new TimeConsumingDialog.TimeConsumingCallBack() {
							// Filled by onExecute and read by onComplete; it stays 0 until the
							// server call assigns it.
							int registerResult = 0;

							@Override
							public void onTimeOut(Bundle params) {
							}

							@Override
							public void onExecute(Bundle params) {
								Interactive interactive = new Interactive(context);
								// passwordConfirm equals password here, as the earlier check
								// requires.
								registerResult = interactive.register(userName, nickName, passwordConfirm);
							}

							@Override
							public void onComplete(Bundle params) {
								// Result codes are 1 success, 2 user name taken, 3 nickname taken
								// and 4 both taken. Any other value, including an unassigned 0,
								// shows the generic failure toast.
								if (registerResult == 1) {
									try {
										InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
										inputMethodManager.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									MyToast.makeText(context, R.string.register_hint_success, 1).show();
									// The form closes before the login starts, so only the login
									// progress and its toast remain.
									adbDialog.dismiss();
									new TimeConsumingDialog(context, "正在登录...请稍候", new TimeConsumingDialog.TimeConsumingCallBack() {
										boolean loginReslut;

										@Override
										public void onTimeOut(Bundle params) {}

										@Override
										public void onExecute(Bundle params) {
											// Logs in with the password field set by this click
											// and the trimmed userName.
											loginReslut = LoginBusiness.loginServer(context, userName, password);
										}

										@Override
										public void onComplete(Bundle params) {
											if (loginReslut) {
												MyToast.makeText(context, R.string.login_successful, 1).show();
											} else {
												MyToast.makeText(context, R.string.login_failed, 1).show();
											}
										}
									}).execute();

								} else if (registerResult == 2) {
									MyToast.makeText(context, "用户名已经在", 1).show();
									et_userName.requestFocus();
								} else if (registerResult == 3) {
									MyToast.makeText(context, "昵称已经存在", 1).show();
									et_nickName.requestFocus();
								} else if (registerResult == 4) {
									MyToast.makeText(context, "用户名和昵称已经存在", 1).show();
									et_userName.requestFocus();
								} else {
									MyToast.makeText(context, R.string.register_hint_fail, 1).show();
								}
							}
						}).execute();
					}
				} else {
					MyToast.makeText(context, R.string.register_hint_null, 1).show();
				}
			}
		}
	};

	private View.OnClickListener btnCancelClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Each step has its own try, so a failure while hiding the keyboard still lets the
			// dismiss run.
			try {
				InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				adbDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

}
