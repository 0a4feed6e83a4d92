/*
 * Builds and immediately shows a registration dialog over the given Context, then runs sign-up
 * from its buttons. The constructor inflates the register layout, wires the terms link and the two
 * buttons, and shows the dialog before looking up the four text fields, which the listeners only
 * read later on click. The register listener validates input in a fixed order and calls
 * Interactive.register inside a TimeConsumingDialog. On result code 1 it closes the dialog and
 * starts a second TimeConsumingDialog that logs in with the same user name and the stored
 * password.
 */
package com.dordavo.android.act;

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
import android.widget.Toast;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.regex.Pattern;

public class Register1 {
	protected static final String TAG ="Register";
	private EditText et_userName;//用户名
	private EditText et_nickName;//昵称
	private EditText et_password;//密码
	private EditText et_passwordConfirm;//确认密码
	private Button btnRegister;//注册按钮
	private Button btnCancel;//取消按钮
	private TextView tvCheckTerm;//用户服务协议链接
	private CheckBox cbAgreeTerm;//是否同意服务协议
	/**
	 * Set while the terms dialog is open so repeated taps on the link don't stack more dialogs;
	 * all three ways out of that dialog clear it.
	 */
	private boolean isShowingTerm;//是否显示服务协议对话框标志
	private Context context;
	/**
	 * Kept in a field rather than a local so the nested login callback can read the password after
	 * registration succeeds.
	 */
	private String password;//用户的密码
	private AlertDialog adbDialog;//注册对话框
	 /// <summary>
    /// Inflate对象
    /// </summary>
    public LayoutInflater mInflater;
	private View viewComment; //注册对话框的View
	
	public Register1(Context context){
		this.context = context;
		// 获得一个LayoutInflate对象
        this.mInflater = LayoutInflater.from(context);
		
		viewComment = mInflater.inflate(R.layout.register, null);
		btnRegister = (Button)viewComment.findViewById(R.id.register_btn_register);
		btnCancel = (Button)viewComment.findViewById(R.id.register_btn_cancel);
		tvCheckTerm = (TextView)viewComment.findViewById(R.id.register_user_Agreement_tv);
		// Wrapping the string in <u> and passing it through Html.fromHtml underlines it so the
		// TextView looks like a link; the click itself comes from the listener set next.
		String linkText = "<u>" + context.getString(R.string.register_user_Agreement_link) + "</u>"; 
		tvCheckTerm.setText(Html.fromHtml(linkText));//设置用户服务协议为链接格式
		tvCheckTerm.setOnClickListener(checkTermClick);
		cbAgreeTerm = (CheckBox)viewComment.findViewById(R.id.register_cb_agree_term);
		
		btnRegister.setOnClickListener(btnRegisterClick);
		btnCancel.setOnClickListener(btnCancelClick);
		
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("注册");
		adb.setView(viewComment);//设置注册的窗口
		// show() both creates and displays the dialog, so constructing a Register1 is enough to
		// put it on screen; the returned dialog is kept so both buttons can dismiss it later.
		adbDialog = adb.show();
		
		//设置窗口的位置
		Window dialogWindow = adbDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Offsets the window by -20 on the y axis from where its gravity would otherwise place it.
		lp.y = -20;//窗口y方向移动位置
		dialogWindow.setAttributes(lp);
		
		// These lookups can follow show() because the fields are only read inside click handlers.
		et_userName = (EditText) viewComment.findViewById(R.id.register_userName_et);
		et_nickName = (EditText) viewComment.findViewById(R.id.register_nickname_et);
		et_password = (EditText) viewComment.findViewById(R.id.register_pwd_et);
		et_passwordConfirm = (EditText) viewComment.findViewById(R.id.register_pwdConfirm_et);
	}
	

	 private View.OnClickListener checkTermClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!isShowingTerm){
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle(R.string.register_adb_title_term_of_service);

	            builder.setMessage(R.string.register_adb_msg_term_of_service);
	            
	            // Agreeing, like cancelling the dialog with back, ticks the agreement box so the
	            // register button's first check passes.
	            builder.setPositiveButton(R.string.register_adb_btn_agree_term_of_service, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cbAgreeTerm.setChecked(true);
						isShowingTerm=false;
					}
				});
	            builder.setNegativeButton(R.string.register_adb_btn_not_agree_term_of_service, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
		            	// Declining leaves the box unticked and sends an "exit_action" broadcast
		            	// to any receiver registered for that action.
		            	Intent i = new Intent("exit_action");
		            	context.sendBroadcast(i);
						isShowingTerm=false;
					}
				});
	            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cbAgreeTerm.setChecked(true);
						isShowingTerm=false;
					}
				});
	            builder.show();
	            // Set after show() returns; the three dialog handlers reset it when the dialog
	            // ends.
	            isShowingTerm=true;
				}
			}
		}; 

	
	/**
	 * 点击注册事件
	 */
	private View.OnClickListener btnRegisterClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Checks run in this order and stop at the first failure: agreement ticked, no field
			// empty, user name matching one of two patterns, passwords equal, length 6 to 16.
			if(!cbAgreeTerm.isChecked()){
				Toast.makeText(context, R.string.register_hint_not_agree_term_of_service, Toast.LENGTH_SHORT).show();
				
			}else{
			// Only the user name is trimmed; spaces in the nickname and passwords count as
			// characters, so a password of six spaces passes the emptiness and length checks.
			final String userName=et_userName.getText().toString().trim();
			final String nickName=et_nickName.getText().toString();
			password=et_password.getText().toString();
			final String passwordConfirm=et_passwordConfirm.getText().toString();
			
			if(TextUtils.isEmpty(userName)||TextUtils.isEmpty(nickName)||TextUtils.isEmpty(password)||TextUtils.isEmpty(passwordConfirm)){
				Toast.makeText(context, R.string.register_hint_null, Toast.LENGTH_SHORT).show();
			}else{
				//email: ^([a-zA-Z0-9_\-\.]+)@((\[[0-9]{1,3}\.[0-9]{1,3}\.[0-9]{1,3}\.)|(([a-zA-Z0-9\-]+\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\]?)$  
				if((!Pattern.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$",String.valueOf(et_userName.getText()).trim()))&&(!Pattern.matches("(^0{0,1}13[0-9]{9}$)|(^0{0,1}14[0-9]{9}$)|(^0{0,1}15[0-9]{9}$)|(^0{0,1}18[0-9]{9}$)",String.valueOf(et_userName.getText()).trim()))){
					
				Toast.makeText(context, "用户名必须为手机号或邮箱", Toast.LENGTH_SHORT).show();
				et_userName.requestFocus();
				}else{
				if(!password.equals(passwordConfirm)){
					Toast.makeText(context, R.string.register_hint_password, Toast.LENGTH_SHORT).show();
				}else if (!(password.length()>=6&&password.length()<=16)) {
						Toast.makeText(context, R.string.register_hint_invalid_password_length, Toast.LENGTH_SHORT).show();
				
						et_password.requestFocus();
				}else{
					
					new TimeConsumingDialog(context,"正在注册...请稍候" , new TimeConsumingDialog.TimeConsumingCallBack() {
						// Starts at 0, so if onExecute never assigns it the result falls to the
						// generic failure branch.
						int registerResult=0;
						@Override
						public void onTimeOut(Bundle parameters) {
							
						}
						
						@Override
						public void onExecute(Bundle parameters) {
							// passwordConfirm is sent here; by this point it is known to equal
							// password.
							registerResult =  new Interactive(context).register(userName,nickName, passwordConfirm);
						}
						
						@Override
						public void onComplete(Bundle parameters) {
							// Result codes: 1 success, 2 user name taken, 3 nickname taken, 4 both
							// taken; any other value shows the generic failure message.
							if(registerResult==1){
								
								try {
									
									// Hides the soft keyboard before the dialog goes away; any
									// exception is only printed so the success path continues.
									InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
								Toast.makeText(context, R.string.register_hint_success, Toast.LENGTH_SHORT).show();
								
								adbDialog.dismiss();
								//自动登录
								
								new TimeConsumingDialog(context,"正在登录...请稍候" , new TimeConsumingDialog.TimeConsumingCallBack() {
									boolean loginReslut;
									@Override
									public void onTimeOut(Bundle parameters) {
										
									}
									
									@Override
									public void onExecute(Bundle parameters) {
										// Logs in with the trimmed user name and the password
										// field, so registration is followed by an automatic
										// sign-in whose outcome only shows as a toast.
										loginReslut = LoginBusiness.loginServer(context,userName,password);
										
									}
									
									@Override
									public void onComplete(Bundle parameters) {
										if(loginReslut){
											Toast.makeText(context, R.string.login_successful, Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(context, R.string.login_failed, Toast.LENGTH_SHORT).show();
										}
									}}).execute();
							}else if (registerResult==2) {
								Toast.makeText(context, "用户名已经在", Toast.LENGTH_SHORT).show();
								et_userName.requestFocus();
							}else if (registerResult==3) {
								Toast.makeText(context, "昵称已经存在", Toast.LENGTH_SHORT).show();
								et_nickName.requestFocus();
							}else if (registerResult==4) {
								Toast.makeText(context, "用户名和昵称已经存在", Toast.LENGTH_SHORT).show();
								et_userName.requestFocus();
							}else{
								Toast.makeText(context, R.string.register_hint_fail, Toast.LENGTH_SHORT).show();
							}
						}
					}).execute();
				}	
				}
			}
			}
		}
	};
	
	/**
	 * 点击取消按钮
	 */
	private View.OnClickListener btnCancelClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Each step is wrapped separately so a failure while hiding the keyboard still lets
			// the dialog be dismissed.
			try {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_userName.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				adbDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	

}
