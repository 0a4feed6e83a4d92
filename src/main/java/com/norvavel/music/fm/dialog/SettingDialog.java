/*
 * Shows a message with an OK button, a cancel button and, when the constructor flag is true, a
 * third hide button. The constructor only stores the message, labels and flag; they are applied to
 * the views in onCreate, after the alert_notice layout is inflated. All three buttons share one
 * click listener, which tells them apart by view id, runs the matching callback if one was set and
 * then dismisses. Callbacks are read at click time, so the setters work whether they are called
 * before or after the dialog is shown.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;

public class SettingDialog  extends AlertDialog {
	
	private Context context;
	private String  okString;
	private String  cancelString;
	private String  message;
	private TextView tvNotice;
	private TextView tvOk;
	private TextView tvCancel;
	private LinearLayout llHide;
	private TextView tvHide;
	Boolean isHideShow=false;
	

	/**
	 * 此回调为空是取消事件
	 */
	public interface OkClickListener{
		public void OnClickListener();
	}
	/**
	 * 此回调为空是取消事件
	 */
	public interface CancelClickListener {
		public void OnClickListener();
	}
	
	public interface HideClickListener {
		public void OnClickListener();
	}
	
	public SettingDialog(Context context, String message, String okString,
			String cancelString, Boolean isHideShow) {
		super(context);
		this.context = context;
		this.message = message;
		this.okString = okString;
		this.cancelString = cancelString;
		this.isHideShow = isHideShow;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_notice);
		tvNotice = (TextView) findViewById(R.id.tv_notice);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		llHide = (LinearLayout) findViewById(R.id.ll_hide);
		tvHide = (TextView) findViewById(R.id.tv_hide);
		
		// The pressed state is read once at creation, so this only picks the starting text color;
		// later presses do not re-run it.
		if (tvOk.isPressed()) {
			tvOk.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			tvOk.setTextColor(context.getResources().getColor(R.color.pop_text));
		}

		if (tvCancel.isPressed()) {
			tvCancel.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			tvCancel.setTextColor(context.getResources().getColor(R.color.pop_text));
		}
		
		tvOk.setOnClickListener(OnClick);
		tvCancel.setOnClickListener(OnClick);
		// With the flag false the hide row is GONE and gets no listener, so only OK and cancel can
		// fire.
		if (isHideShow) {
			llHide.setVisibility(View.VISIBLE);
			if (tvHide.isPressed()) {
				tvHide.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				tvHide.setTextColor(context.getResources().getColor(R.color.pop_text));
			}
			tvHide.setOnClickListener(OnClick);
		} else {
			llHide.setVisibility(View.GONE);
		}

		tvOk.setText(okString);
		tvCancel.setText(cancelString);
		tvNotice.setText(message);
	}
	
	View.OnClickListener OnClick =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Cancel is matched first, then OK, then hide; in each branch the callback runs before
			// dismiss, so it still sees the dialog open.
			if (v.getId() == tvCancel.getId()) {
				if(CancelClickListener!=null){
					CancelClickListener.OnClickListener();
				}
				dismiss();
			}else if(v.getId() == tvOk.getId()){
				if(OkClickListener!=null){
					OkClickListener.OnClickListener();
				}
				dismiss();
			}else if(v.getId() == tvHide.getId()){
				if(HideClickListener!=null){
					HideClickListener.OnClickListener();
				}
				dismiss();
			}
			
		}
	};

	/**
	 * Stays null until setOkClickListener is called; while it is null, a tap on OK only dismisses.
	 */
	private OkClickListener OkClickListener;

	public void setCancelClickListener(CancelClickListener cancelClickListener) {
		CancelClickListener = cancelClickListener;
	}
	private CancelClickListener CancelClickListener;
	
	public void setHideClickListener(HideClickListener hideClickListener) {
		HideClickListener = hideClickListener;
	}
	private HideClickListener HideClickListener;

	public void setOkClickListener(OkClickListener okClickListener) {
		OkClickListener = okClickListener;
	}
}
