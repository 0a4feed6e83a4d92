/*
 * Shows a modal dialog with a frame animation and an optional message. onCreate inflates the
 * layout, sets the animation as the image background and shows the message only when it is
 * non-empty. The animation starts once the window focus changes, after the view is attached.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;

/**
 * 进度提示
 * 
 * 
 */
public class LoadingDialog extends AlertDialog {
	protected String Message = "";
	private TextView tvMsg;

	public LoadingDialog(Context context) {
		super(context);
		Message = "";
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param theme
	 *            样式;
	 * @param msg
	 *            显示的信息
	 */
	public LoadingDialog(Context context, int theme, String msg) {
		super(context, theme);
		this.Message = msg;

	}

	public AnimationDrawable animationDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_for_loading);
		ImageView cavLoading = (ImageView) this.findViewById(R.id.iv_loading);
		tvMsg = (TextView) this.findViewById(R.id.tv_msg);
		cavLoading.setBackgroundResource(R.anim.notice_loading_anim);
		animationDrawable = (AnimationDrawable) cavLoading.getBackground();
		// The one-argument constructor leaves Message empty, so that dialog shows only the
		// animation.
		if (TextUtils.isEmpty(Message)) {
			tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(Message);
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// start is called on every focus change, whether focus is gained or lost.
		animationDrawable.start();
		super.onWindowFocusChanged(hasFocus);
	}

}
