/*
 * Loading indicator that inflates its layout into itself and plays a frame animation set as an
 * image background, with an optional message. The constructors set animId and msg before calling
 * initialView, which reads both. showLoading and StopLoading then toggle the container and the
 * animation together.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;

public class LoadingView extends RelativeLayout {

	public AnimationDrawable animationDrawable;
    private int animId;
    private Context mContext;
	private LayoutInflater inflater;
	private ImageView ivLoading;
	private TextView tvLoading;
	private String msg;
	private RelativeLayout rlLoading;
	
	public LoadingView(Context context) {
		super(context);
		// The one-argument constructor leaves msg null, so the message text is empty.
		animId=R.anim.loading_anim;
		mContext = context;
		initialView();
    }
	
	public LoadingView(Context context,String message,int animId) {
		super(context);
		msg = message;
		this.animId = animId;
		mContext = context;
		initialView();
    }

	/**
	 * 初始化布局
	 */
	private void initialView() {
		    inflater = LayoutInflater.from(mContext);
		    inflater.inflate(R.layout.loading_view, this);
		    ivLoading=(ImageView) findViewById(R.id.iv_loading);
		    tvLoading = (TextView) findViewById(R.id.tv_loading);
		    rlLoading= (RelativeLayout) findViewById(R.id.rl_loading);
		    ivLoading.setBackgroundResource(animId);//加载动画
			// The cast needs animId to be an animation-list drawable; any other resource throws
			// ClassCastException.
			animationDrawable = (AnimationDrawable)ivLoading.getBackground();//加载动画
			tvLoading.setText(msg);
	}
	
	/**
	 * 停止loading动画
	 */
	public void StopLoading() {
		animationDrawable.stop();
		rlLoading.setVisibility(View.GONE);
	}
	
	/**
	 * 显示loading动画
	 */
	public void showLoading() {
		rlLoading.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}
	
	
	
	
}
