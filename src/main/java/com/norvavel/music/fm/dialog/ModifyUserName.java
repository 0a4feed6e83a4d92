/*
 * Runs the nickname-change flow from a dialog built in the constructor. An AlertDialog is shown at
 * once and its window content is replaced with the pop_setup_name layout, whose text, image and
 * edit views act as OK, cancel and input. OK trims the text, skips empty or unchanged names, and
 * sends the rest to the server through Interactive inside a TimeConsumingDialog. A "200" code
 * updates LoginBusiness and the tom_nickname preference. The caller's ModifyNicknameCallBack gets
 * the new name on success, and null on empty input, cancel or a non-200 code.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.widget.MyToast;

public class ModifyUserName extends RelativeLayout{

	private Context mContext;
	private TextView tvOkay;
	private ImageView ivCancel;
	private EditText edtUserName;
	private String mValue;
	
	private UserInfo userInfo;
	private ModifyNicknameCallBack callback;
	private AlertDialog modifyUserNameDialog;
	public interface ModifyNicknameCallBack{
		public void ModifyNicknameCallBack(String nickname);
	}
	public ModifyUserName(Context context, String hint,ModifyNicknameCallBack callback) {
		super(context);
		this.mContext = context;
		this.mValue = hint;
		this.callback = callback;
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setCancelable(true);
		modifyUserNameDialog = b.show();
		// setContentView on the window after show() replaces the builder's default layout.
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the soft keyboard.
		Window window = modifyUserNameDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.pop_setup_name);
		tvOkay = (TextView) window.findViewById(R.id.tv_okay);
		ivCancel = (ImageView) window.findViewById(R.id.iv_cancel);
		edtUserName = (EditText) window.findViewById(R.id.edt_nickname);
		// Any non-null hint, including an empty one, is written into the field with the cursor at
		// its end.
		if (hint!=null) {
			edtUserName.setText(hint);
			edtUserName.setSelection(edtUserName.length());
		}
		userInfo = LoginBusiness.getUserInfo();
		// Falls back to an empty UserInfo when no user is logged in, so getTomId has an object to
		// read.
		if(userInfo == null){
			userInfo = new UserInfo();
		}
		tvOkay.setOnClickListener(OkOnClickListener);
		ivCancel.setOnClickListener(CancelOnClickListener);
		
	}	

	/**
	 * 确定按钮
	 */
	private OnClickListener OkOnClickListener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(edtUserName.getWindowToken(), 0);
			}
			try{
				final String nickname = String.valueOf(edtUserName.getText()).trim();
				// Blank input shows a prompt and reports null but keeps the dialog open.
				if(TextUtils.isEmpty(nickname)){
					MyToast.makeText(mContext, "请输入昵称", Toast.LENGTH_SHORT).show();
					if(callback!=null){
						callback.ModifyNicknameCallBack(null);
					}
					return;
				}
				
				
				// A trimmed name equal to the hint closes the dialog with no request and no
				// callback.
				if(nickname.equals(mValue) || TextUtils.isEmpty(nickname) ){
					modifyUserNameDialog.cancel();
					return;
				}
				
				new TimeConsumingDialog(mContext, "正在加载", new TimeConsumingDialog.TimeConsumingCallBack() {

					String code = null;
					
					@Override
					public void onTimeOut(Bundle paras) {
						
					}
					
					@Override
					public void onExecute(Bundle paras) {
						// The server code is stored in the field for onComplete.
						code = new Interactive(mContext).UpdateNickName(userInfo.getTomId(), nickname);
					}
					
					@Override
					public void onComplete(Bundle paras) {
						// A null code ends the flow silently, with no toast and no callback.
						if(code == null)
							return;
						
						// "200" is success: the name goes to the in-memory login state and to the
						// preferences file named after the app.
						if(code.equals("200")){
							//设置成功后，要设置内存中保存的值
							LoginBusiness.SetNickName(nickname);
							
							SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.app_name), 0);
							SharedPreferences.Editor et = settings.edit();
							et.putString("tom_nickname", nickname);
							et.commit();
							
							
							MyToast.makeText(mContext, "大家会记住你的新昵称的", Toast.LENGTH_LONG).show();
							
							if(callback!=null){
								callback.ModifyNicknameCallBack(nickname);
							}
							
						}else{
							// "125" gets a distinct message and any other code a generic one; both
							// report null.
							if(code.equals("125")){
								MyToast.makeText(mContext, "这昵称被人抢了，有点创意嘛", Toast.LENGTH_LONG).show();
							}else{
								MyToast.makeText(mContext, "发了下呆…再来一遍好吗…", Toast.LENGTH_LONG).show();
							}
							if(callback!=null){
								callback.ModifyNicknameCallBack(null);
							}
						}
					}
				}).execute();
				
				// Closes once the request has been handed off; the outcome is reported later
				// through onComplete.
				modifyUserNameDialog.cancel();
			}catch (Exception e) {
			}
		}
	};
	/**
	 * 取消按钮
	 */
	private OnClickListener CancelOnClickListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			try{
				// Closes the dialog, then reports null.
				modifyUserNameDialog.cancel();
				if(callback!=null){
					callback.ModifyNicknameCallBack(null);
				}
			}catch (Exception e) {
				modifyUserNameDialog.cancel();
			}
		
		}	
	};
}
