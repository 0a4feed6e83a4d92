/*
 * An AlertDialog with the network-failure layout, whose cancel text closes it. The listener is
 * attached in onCreate, so it only works once the dialog has been shown.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.music.fm.R;

public class NoticeNetFailDialog extends AlertDialog {
	private Context context;
	private TextView tvCancel;
	public NoticeNetFailDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_net_fail);
		
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		
		tvCancel.setOnClickListener(cancelClickListener);
		
	}
	
	View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any exception from dismiss is printed and swallowed, so a failed close never reaches
			// the click dispatcher.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
