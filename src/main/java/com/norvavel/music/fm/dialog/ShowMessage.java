/*
 * Builds an inline notice view. It inflates message_show2 and sets the given drawable resource as
 * the icon's background. For a non-empty message it shows the text, plays push_up_in stretched to
 * 3000 ms and hides the message box when the animation ends. For a null or empty message only the
 * icon is set, and the box keeps the visibility it has in the layout.
 */
package com.norvavel.music.fm.dialog;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;

public class ShowMessage extends RelativeLayout{
	private Context mContext;  
	private LayoutInflater mInflater;
	private ImageView ivMsg;
	private TextView tvMsg;
	private RelativeLayout rlMsg;

	public ShowMessage(Context context,String message,int bg) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mInflater.inflate(R.layout.message_show2, this);
		ivMsg = (ImageView)findViewById(R.id.iv_msg);
		tvMsg = (TextView)findViewById(R.id.tv_msg);
		rlMsg = (RelativeLayout)findViewById(R.id.rl_msg);
		
		ivMsg.setBackgroundResource(bg);
		
		if(!TextUtils.isEmpty(message)){
			Animation a = AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
			a.setDuration(3000); 
			a.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					rlMsg.post(new Runnable() { 
				        @Override
				        public void run() {
				      		rlMsg.setVisibility(View.GONE);
				        }
				    });
				}
			});
			
			 rlMsg.clearAnimation();  
			 rlMsg.setAnimation(a);
			 rlMsg.setVisibility(View.VISIBLE);
			 // The message is used as a format string with no arguments, so "%%" becomes "%" and a
			 // lone "%" throws; the result is then parsed as HTML.
			 tvMsg.setText(Html.fromHtml(String.format(message)));
		}
	}
	
}
