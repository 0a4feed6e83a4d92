/*
 * Builds and immediately shows an AlertDialog for changing the login password, using a layout
 * resource supplied by the caller. That layout must contain the three mr_et_* fields and the
 * mr_btn_ok and mr_btn_cancel buttons. OK checks the old password against the locally stored one,
 * and the new entry against its confirmation, before anything reaches the network. The request
 * runs inside a TimeConsumingDialog: it validates the session key and, if that fails, logs in
 * again with the stored credentials before calling modifyPassword. An "ok" result saves the new
 * password locally and closes the dialog.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.widget.MyToast;

public class ModifyPassword extends LinearLayout {
	private Context context;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etComfirmPwd;
	
	private Button btnOK;
	private Button btnCancel;
	
	private AlertDialog adbDialog;
	
	public LayoutInflater mInflater;
	private View viewComment;
	/**
	 * Creating the object is enough to display the dialog; the LinearLayout itself only supplies
	 * the context and the listener type.
	 */
	public ModifyPassword(Context context,int resource) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		viewComment = mInflater.inflate(resource, null);
		
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		b.setView(viewComment);
		b.setTitle(R.string.mr_setting_modify_password);
		b.setCancelable(true);
		
		// show() returns the created dialog, which is kept so that cancel and a successful
		// onComplete can close it.
		adbDialog = b.show();
		
		
		
		btnOK = (Button) viewComment.findViewById(R.id.mr_btn_ok);
		btnCancel = (Button) viewComment.findViewById(R.id.mr_btn_cancel);
		
		etOldPwd = (EditText) viewComment.findViewById(R.id.mr_et_old_pwd);
		etNewPwd = (EditText) viewComment.findViewById(R.id.mr_et_new_pwd);
		etComfirmPwd = (EditText) viewComment.findViewById(R.id.mr_et_comfirm_pwd);
		
		btnOK.setOnClickListener(btnOkOnClickListener);
		btnCancel.setOnClickListener(btnCancelOnClickListener);
	}
	
	
	private OnClickListener btnOkOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				final String oldPwd = String.valueOf(etOldPwd.getText()).trim();
				final String newPwd = String.valueOf(etNewPwd.getText()).trim();
				String comfirmPwd = String.valueOf(etComfirmPwd.getText()).trim();
				
				if(TextUtils.isEmpty(oldPwd)){
					MyToast.makeText(context, R.string.mr_info_old_pwd_empty, Toast.LENGTH_LONG).show();
					return;
				}
				// Typed input is trimmed before comparing, so a stored "abc1" matches a typed "
				// abc1 ".
				String pwd = LoginBusiness.getLoginPassword(context);
				if(!oldPwd.equals(pwd) ){
					MyToast.makeText(context, R.string.mr_info_old_pwd_invalid, Toast.LENGTH_LONG).show();
					etOldPwd.requestFocus();
					return;
				}

				if(TextUtils.isEmpty(newPwd)){
					MyToast.makeText(context, R.string.mr_info_new_pwd_empty, Toast.LENGTH_LONG).show();
					return;
				}
				// An empty confirmation fails here, because newPwd is already known to be
				// non-empty.
				if(!newPwd.equals(comfirmPwd)){
					MyToast.makeText(context, R.string.mr_info_comfirm_pwd_invalid, Toast.LENGTH_LONG).show();
					return;
				}
				
				new TimeConsumingDialog(context, "正在修改密码...请稍候", new TimeConsumingDialog.TimeConsumingCallBack() {

					// Starts empty, so a failed re-login, which leaves result untouched, ends in
					// the generic failure toast.
					private String result = "";
					
					@Override
					public void onTimeOut(Bundle paras) {
					}
					
					@Override
					public void onExecute(Bundle paras) {
						// Checks the current session key first. A failed check triggers a fresh
						// login with the saved username and password before the change is sent.
						boolean isOk = new Interactive(context).validLogin(LoginBusiness.getUserInfo().getClineKey());
						if(isOk){
							result = new Interactive(context).modifyPassword(newPwd,oldPwd);
						}else{
							if(LoginBusiness.loginServer(context, LoginBusiness.getLoginUsername(context), LoginBusiness.getLoginPassword(context))){
								result = new Interactive(context).modifyPassword(newPwd,oldPwd);
							}
						}
						
						
					}
					
					@Override
					public void onComplete(Bundle paras) {
						// "ok" is the only success value. Any other non-empty result is shown to
						// the user as the message text.
						if("ok".equals(result)){
							LoginBusiness.saveUserInfo(context,LoginBusiness.getLoginUsername(context),newPwd);
							
							// Only success closes the dialog; on error the fields stay open for
							// correction.
							adbDialog.cancel();
							MyToast.makeText(context, R.string.mr_info_modify_pwd_successful, Toast.LENGTH_LONG).show();
						}else{
							if(TextUtils.isEmpty(result)){
								MyToast.makeText(context, R.string.mr_info_modify_pwd_failed, Toast.LENGTH_LONG).show();
							}else{
								MyToast.makeText(context, result, Toast.LENGTH_LONG).show();
							}
						}
					}
				}).execute();
			}catch (Exception e) {
				// Any exception while reading input or starting the request shows the generic
				// failure message.
				MyToast.makeText(context, R.string.mr_info_modify_pwd_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	private OnClickListener btnCancelOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				adbDialog.cancel();
			}catch (Exception e) {
				adbDialog.cancel();
			}
		}
	};
}
