/*
 * Shows a full-screen guide dialog over an Activity that points at a settings image. onCreate
 * inflates the layout and wires three listeners: the close image dismisses the dialog, a tap on
 * the stretched background area shakes the settings image as a hint, and tapping the settings
 * image starts MyHotSongGridList for a result. setButtonPostion moves that image to given
 * coordinates and must run after onCreate, because it uses the views found there.
 */
package com.norvavel.music.fm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.MyHotSongGridList;

/**
 * 首次进入时显示的引导dialog
 * 
 * 
 */
public class FirstEnterDialog extends AlertDialog {
	private Context context;
	private ImageView ivClose;
	private ImageView ivSettingButton;
	private ImageView bjArrow;
	private RelativeLayout rlOther;

	View.OnClickListener CloseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any exception from dismiss is caught and printed, so it does not escape the click
			// handler.
			try {
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener ShakeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Animation shake = AnimationUtils.loadAnimation(context,
					R.anim.shake);
			ivSettingButton.startAnimation(shake);
		}
	};

	View.OnClickListener SettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MyHotSongGridList.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses a running MyHotSongGridList in the task and closes
			// activities above it; request code 3 is what the owning Activity's onActivityResult
			// receives.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity) context).startActivityForResult(intent, 3);
		}
	};

	/**
	 * 创建对象
	 * 
	 * @param context
	 */
	public FirstEnterDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		// The context must be an Activity; it is cast here and again when starting
		// MyHotSongGridList.
		setOwnerActivity((Activity) context);
		this.context = context;
	}

	/**
	 * 初始化dialog界面并设置点击监听
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_top_fm_cover_rl);
		ivClose = (ImageView) this.findViewById(R.id.iv_close);
		ivSettingButton = (ImageView) this.findViewById(R.id.iv_setting);
		bjArrow = (ImageView) this.findViewById(R.id.bj_arrow);
		rlOther = (RelativeLayout) this.findViewById(R.id.rl_other);

		ivClose.setOnClickListener(CloseClickListener);

		rlOther.setOnClickListener(ShakeClickListener);
		ivSettingButton.setOnClickListener(SettingClickListener);
		// The background area is stretched to fill its parent so it covers the whole dialog and
		// takes taps that no other view handles.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlOther.setLayoutParams(lp);
	}

	/**
	 * 设置排行榜按钮的位置
	 * 
	 * @param rightMargin
	 * @param topMargin
	 */
	public void setButtonPostion(int rightMargin, int topMargin) {

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// The visible frame's top, taken as the status bar height, is subtracted from the given
		// top margin; topMargin 200 with a top of 50 places the image at 150.
		int realTopMargin = (topMargin - statusBarHeight);

		RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams) ivSettingButton
				.getLayoutParams();
		lyp.setMargins(0, realTopMargin, rightMargin, 0);
		ivSettingButton.setLayoutParams(lyp);
	}

}
