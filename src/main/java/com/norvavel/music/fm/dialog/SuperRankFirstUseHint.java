/*
 * Covers the screen with a first-use hint around a setting button. Tapping the background shakes
 * the button, and the close icon hides the overlay. The button opens MyHotSongGridList for a
 * result with request code 3, then records a statistic event. setButtonPostion moves the button to
 * given screen coordinates, and it and the button tap both cast the context, so it must be an
 * Activity.
 */
package com.norvavel.music.fm.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.MyHotSongGridList;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.statistic.Statistic;

/**
 * 自定义我的超级榜按钮提示
 * 
 * 
 */
public class SuperRankFirstUseHint extends RelativeLayout {

	private Context context;
	private LayoutInflater mInflater;
	private ImageView ivClose;
	private RelativeLayout rlOther;
	private ImageView ivSettingButton;
	
	public SuperRankFirstUseHint(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.list_top_fm_cover_rl, this);
		ivClose = (ImageView) this.findViewById(R.id.iv_close);
		ivSettingButton = (ImageView) this.findViewById(R.id.iv_setting);
		rlOther = (RelativeLayout) this.findViewById(R.id.rl_other);
		ivClose.setOnClickListener(CloseClickListener);
		rlOther.setOnClickListener(ShakeClickListener);
		ivSettingButton.setOnClickListener(SettingClickListener);
	}
	
	OnClickListener CloseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// Only hides the overlay; it stays attached to its parent.
				SuperRankFirstUseHint.this.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
	
	OnClickListener ShakeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Animation shake = AnimationUtils.loadAnimation(context,
					R.anim.shake);
			ivSettingButton.startAnimation(shake);
		}
	};
	
	OnClickListener SettingClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, MyHotSongGridList.class);
			// CLEAR_TOP clears any activities above an existing MyHotSongGridList in the task. The
			// activity is started before the event is logged, and a logging failure is caught and
			// printed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			((Activity)context).startActivityForResult(intent, 3);  //跳转到 'MyHotSongGridList.java'
			try {
				Statistic.getInstance(context).event("liushengji",
						"setSuperRank", "", "定制我的超级榜", LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



	public void setButtonPostion(int x,int y){
		//获取状态栏高度
		Rect frame = new Rect();    
		 ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
		 int statusBarHeight = frame.top;  
		 int height = y - statusBarHeight;
		 
		LayoutParams params = (LayoutParams) ivSettingButton.getLayoutParams();
		// y is a screen coordinate, so the status bar height is subtracted to get the top margin,
		// and x becomes the right margin: with y 300, a 75-pixel status bar and x 40, the button
		// sits 225 pixels from the top and 40 from the right.
		params.setMargins(0, height, x, 0);
		ivSettingButton.setLayoutParams(params);
	}
}
