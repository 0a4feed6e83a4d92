/*
 * Shows the about/agreement layout in a dialog that closes when its agree button is tapped.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvavel.music.fm.R;

public class ServiceDialog extends AlertDialog {
	private Context context;
    private Button btnOk;
	
	public ServiceDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_view_new);
		btnOk  = (Button)findViewById(R.id.btn_agree_ok);
		btnOk.setOnClickListener(btnOkOnClickListener);
	}
	
	/**
	 * Errors from dismiss are printed and otherwise ignored, so a tap does not propagate an
	 * exception.
	 */
	View.OnClickListener btnOkOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
