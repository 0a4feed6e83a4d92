/*
 * Shows a share-success popup with a single "see now" button. A tap acts only when
 * NetWorkTool.NetWorkStatus returns true: it passes an empty intent with code 74 to the
 * application's jump method, reports true to the optional callback and closes. Otherwise nothing
 * happens and the dialog stays open. Pressing back always closes it and reports true as well.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.util.NetWorkTool;

public class ShareSuccessDiaog extends AlertDialog {
	
	private Context mContext;
	private TextView tvSeeNow;
	private DismissDialogCallBack dismissDialogCallBack;

	public ShareSuccessDiaog(Context context) {
		super(context);
		mContext = context;

	}
	
	@Override
	public void onBackPressed() {
		// On back the dialog is dismissed before the callback runs, the reverse of the button
		// path.
		dismiss();
		if (dismissDialogCallBack != null) {
			dismissDialogCallBack.dismiss(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_share_success);
		tvSeeNow = (TextView) findViewById(R.id.tv_see_now);
		tvSeeNow.setOnClickListener(listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (NetWorkTool.NetWorkStatus(mContext)) {
				Intent intent = new Intent();
				MainApplication.getMain().jump(74, intent);
				if (dismissDialogCallBack != null) {
					dismissDialogCallBack.dismiss(true);
				}
				dismiss();
			}
		}
	};
	
	public interface DismissDialogCallBack{
		void dismiss(boolean isDismiss);
	}

	public void setDismissDialogCallBack(
			DismissDialogCallBack dismissDialogCallBack) {
		this.dismissDialogCallBack = dismissDialogCallBack;
	}
	
}
