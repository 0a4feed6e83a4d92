/*
 * A confirmation dialog. onCreate inflates pop_delete, fills in the message and the OK and cancel
 * labels, and sends both buttons through one click listener that calls the matching listener and
 * then dismisses. The caller can attach any object with setObject, and it is handed back to the OK
 * listener. Listeners are read on each click, so they can be set at any time before one. An empty
 * cancel label hides the cancel button and its divider, leaving a single-button notice.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;

public class MyDialog extends AlertDialog {
	private Context context;
	private TextView tvCancel;
	private TextView tvOk;
	private TextView tvTip;
	private ImageView line;
	private String message;
	private String okString;
	private String cancelString;
	private Object object;
	
	private OkayClickListener OkClickListener;
	public interface OkayClickListener{
		public void OnClickListener(Object Object);
	}
	
	private CancelClickListener CancelClickListener;
	public interface CancelClickListener{
		public void OnClickListener();
	}
	
	public MyDialog(Context context,String message) {
		super(context);
		this.context = context;
		this.message = message;
		// Default labels come from the pb_ok and pb_cancel string resources.
		okString = context.getResources().getString(R.string.pb_ok);
		cancelString = context.getResources().getString(R.string.pb_cancel);
	}
	
	/**
	 * cancelString must not be null, because onCreate calls equals on it. Passing "" hides the
	 * cancel button and the line.
	 */
	public MyDialog(Context context,String message,String okString,String cancelString) {
		super(context);
		this.context = context;
		this.message = message;
		this.okString = okString;
		this.cancelString = cancelString;
	}
	
	public Object getObject() {
		return object;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pop_delete);
		tvCancel = (TextView) this.findViewById(R.id.tv_cancel);
		tvOk = (TextView) this.findViewById(R.id.tv_ok);
		line = (ImageView)this.findViewById(R.id.line);
		if(tvOk.isPressed()){
			tvOk.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			tvOk.setTextColor(context.getResources().getColor(R.color.pop_text));
		}
		
		// An empty label removes both the cancel view and the divider, so OK is left alone.
		if(cancelString.equals("")){
			tvCancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}else{
			tvCancel.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		
		if(tvCancel.isPressed()){
			tvCancel.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			tvCancel.setTextColor(context.getResources().getColor(R.color.pop_text));
		}
		
		tvTip = (TextView) this.findViewById(R.id.tv_tip);
		
		tvOk.setOnClickListener(OnClick);
		tvCancel.setOnClickListener(OnClick);
		
		tvOk.setText(okString);
		
		tvCancel.setText(cancelString);
		
		
		tvTip.setText(message);
	}

	View.OnClickListener OnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Buttons are told apart by view id, so the two views need distinct ids in the layout.
			if(v.getId() == tvCancel.getId()){
				if(CancelClickListener!=null){
					CancelClickListener.OnClickListener();
				}
				// Dismiss runs after the listener returns, and also when no listener is set.
				MyDialog.this.dismiss();
			}else if(v.getId() == tvOk.getId()){
				if(OkClickListener!=null){
					// Passes whatever setObject last stored, or null if it was never called.
					OkClickListener.OnClickListener(object);
				}
				MyDialog.this.dismiss();
			}
		}
	};

	public void setOkClickListener(OkayClickListener okClickListener) {
		OkClickListener = okClickListener;
	}

	public void setCancelClickListener(CancelClickListener cancelClickListener) {
		CancelClickListener = cancelClickListener;
	}
	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
		
	}
	/**
	 * Stored until the OK click, then handed to OkayClickListener unchanged.
	 */
	public void setObject(Object object) {
		this.object = object;
	}
}
