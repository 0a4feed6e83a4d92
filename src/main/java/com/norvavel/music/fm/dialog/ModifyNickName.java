/*
 * Shows a dialog with one text field for changing the user's nickname, pre-filled with the value
 * passed to the constructor. onCreate wires the views, forces the soft keyboard up and loads the
 * logged-in user's info. OK sends the trimmed text to the server through Interactive inside a
 * TimeConsumingDialog; a success code then updates LoginBusiness and the shared preferences. The
 * caller's ModifyNicknameCallBack gets the new name after a successful save, and null on empty
 * input, cancel or a rejected request. The buttons and onTouchEvent all hide the keyboard.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.widget.MyToast;

public class ModifyNickName extends AlertDialog{

	private Button btnOK;
	private Button btnCancel;
	private EditText edtNickname;
	InputMethodManager manager;
	
	private Context context;
	
	public static final String LOCAL_NICKNAME = "LocalNickname";
	private UserInfo userInfo;
	/**
	 * Starting nickname. If the trimmed input equals it, OK closes the dialog without sending a
	 * request.
	 */
	private String mValue;
	
	/**
	 * 回调
	 */
	private ModifyNicknameCallBack callback;
	
	/**
	 * Receives the saved nickname on success. Receives null for empty input, cancel, or any server
	 * code other than "200".
	 */
	public interface ModifyNicknameCallBack{
		public void ModifyNicknameCallBack(String nickname);
	}
	
	public ModifyNickName(Context context,String value,ModifyNicknameCallBack callback) {
		super(context);
		this.context =context;
		mValue = value;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_nickname);
		btnOK = (Button) this.findViewById(R.id.btn_ok);
		btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		edtNickname = (EditText) this.findViewById(R.id.edt_nickname);
		// 开始可以获取焦点并请求其焦点
		edtNickname.setFocusable(true);
		edtNickname.requestFocus();
		// 触屏清除其对输入法的覆盖模式
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// 显示对话框后输入法自动弹出
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);  
		
		// Used only by onTouchEvent; the button handlers look the service up again.
		manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		
		userInfo = LoginBusiness.getUserInfo();
		// Falls back to an empty UserInfo when no user is logged in, so the later getTomId call
		// has an object to read.
		if(userInfo == null){
			userInfo = new UserInfo();
		}
		
		btnOK.setOnClickListener(btnOkOnClickListener);
		btnCancel.setOnClickListener(btnCancelOnClickListener);
		if(!TextUtils.isEmpty(mValue)){
			edtNickname.setText(mValue);
			// Puts the cursor after the pre-filled text so typing appends to it.
			edtNickname.setSelection(edtNickname.length());
		}
	}
	
	View.OnClickListener btnOkOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//隐藏软键盘
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(edtNickname.getWindowToken(), 0);
			}
			try{
				final String nickname = String.valueOf(edtNickname.getText()).trim();
				// Input that is empty after trimming, such as "   ", shows a prompt and reports
				// null, but leaves the dialog open for another try.
				if(TextUtils.isEmpty(nickname)){
					MyToast.makeText(context, "请输入昵称", Toast.LENGTH_SHORT).show();
					if(callback!=null){
						callback.ModifyNicknameCallBack(null);
					}
					return;
				}
				
				
				// With mValue "Tom" and input " Tom ", trimming gives "Tom", so the dialog closes
				// with no request and no callback.
				if(nickname.equals(mValue) || TextUtils.isEmpty(nickname) ){
					dismiss();
					return;
				}
				
				new TimeConsumingDialog(context, "正在加载", new TimeConsumingDialog.TimeConsumingCallBack() {

					String code = null;
					
					@Override
					public void onTimeOut(Bundle paras) {
						
					}
					
					@Override
					public void onExecute(Bundle paras) {
						// The result code is stored in the field so that onComplete can branch on
						// it.
						code = new Interactive(context).UpdateNickName(userInfo.getTomId(), nickname);
					}
					
					@Override
					public void onComplete(Bundle paras) {
						// A null code ends the flow here with no toast and no callback.
						if(code == null)
							return;
						
						// Only "200" is treated as success. The name is then written to the
						// in-memory login state and to the app-named preferences file under the
						// key tom_nickname.
						if(code.equals("200")){
							//设置成功后，要设置内存中保存的值
							LoginBusiness.SetNickName(nickname);
							
							SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
							SharedPreferences.Editor et = settings.edit();
							et.putString("tom_nickname", nickname);
							et.commit();
							
							
							MyToast.makeText(context, "大家会记住你的新昵称的", Toast.LENGTH_LONG).show();
							
							if(callback!=null){
								callback.ModifyNicknameCallBack(nickname);
							}
							
						}else{
							// Code "125" gets its own message and any other code gets a generic
							// one; both report null.
							if(code.equals("125")){
								MyToast.makeText(context, "这昵称被人抢了，有点创意嘛", Toast.LENGTH_LONG).show();
							}else{
								MyToast.makeText(context, "发了下呆…再来一遍好吗…", Toast.LENGTH_LONG).show();
							}
							if(callback!=null){
								callback.ModifyNicknameCallBack(null);
							}
						}
					}
				}).execute();
				
				// The dialog closes once the request has been handed to TimeConsumingDialog; the
				// outcome is reported through the toast and callback in onComplete.
				dismiss();
			}catch (Exception e) {
			}
		}
	};

	View.OnClickListener btnCancelOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				//隐藏软键盘
				InputMethodManager  imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(edtNickname.getWindowToken(), 0);
				}
				// Cancel hides the keyboard, closes the dialog, then reports null.
				dismiss();
				if(callback!=null){
					callback.ModifyNicknameCallBack(null);
				}
			}catch (Exception e) {
				dismiss();
			}
		}
	};

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any ACTION_DOWN that reaches the dialog hides the keyboard of whichever view holds
		// focus, and the event still goes on to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        if (this.getCurrentFocus() != null) {
	            if (this.getCurrentFocus().getWindowToken() != null) {
	                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	        }
	    }
		return super.onTouchEvent(event);
	}
	
}
