/*
 * Shows a loading animation in an AlertDialog. onCreate binds the frame animation from the
 * layout's image view, each focus change starts it, and stopLoading halts it.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.norvavel.music.fm.R;

public class NoticeDialog extends AlertDialog {
	public AnimationDrawable animationDrawable;

	public NoticeDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_notice);

		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
		ivLoading.setBackgroundResource(R.anim.notice_loading_anim);
		animationDrawable = (AnimationDrawable) ivLoading.getBackground();
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, whether gained or lost. animationDrawable is only set once
		// onCreate has run, so calling stopLoading before the dialog is shown throws.
		animationDrawable.start();
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void stopLoading(){
		animationDrawable.stop();
	}
	
}
