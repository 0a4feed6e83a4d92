/*
 * Shows a star's description in an inner PopupWindow, pop, which the constructor builds and
 * displays centered over the anchor right away. pop is screen-sized with a black80 backdrop, and
 * its content box is set to three quarters of the screen height. The text scrolls inside that box,
 * and the close icon dismisses pop. dismiss and show act on pop rather than on this window itself.
 */
package com.norvavel.music.fm.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.Utils;

/**
 * 大牌歌手介绍窗口
 *
 */
public class ShowStarDescWindow extends PopupWindow {
	private LayoutInflater mInflater;
	private PopupWindow pop;
	private View root;
	private RelativeLayout rlContent;
	private TextView tvStarDesc;
	private ImageView ivClose;
	private int screenWidth;
	private int screenHeight;
	protected final View anchor;
	private final Context context;
	public ShowStarDescWindow(View anchor,String desc) {
		super(anchor);
		this.anchor = anchor;
		this.context = anchor.getContext();
		mInflater = LayoutInflater.from(context);
		root = mInflater.inflate(R.layout.show_star_desc, null);
		rlContent = (RelativeLayout)root.findViewById(R.id.rl_content);
		tvStarDesc = (TextView)root.findViewById(R.id.tv_star_desc);
		// Lets a description longer than the box scroll inside the TextView.
		tvStarDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
		ivClose = (ImageView)root.findViewById(R.id.iv_close);
		
		if(!Utils.isEmpty(desc)){
			tvStarDesc.setText(desc);
		}
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pop !=null){
					pop.dismiss();
				}
			}
		});
		
		// Screen size comes from the anchor's Activity; if the context is not an Activity, the
		// exception is printed and both sizes stay 0, so pop and its content box get zero size.
		try {
			Activity activity = (Activity) context;
			Display display = activity.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlContent.getLayoutParams();
		// Integer math: a 1920-pixel-high screen gives a 1440-pixel box.
		layoutParams.height = screenHeight * 3 / 4;
		rlContent.setLayoutParams(layoutParams);
		
		
		// 设置popwindow
		pop = new PopupWindow(root, screenWidth,screenHeight);
		pop.setBackgroundDrawable(new ColorDrawable(context.getResources()
				.getColor(R.color.black80)));
		pop.update();
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setTouchable(true);
		// Touches outside do not close pop; being focusable, it receives key events.
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	@Override
	public void dismiss(){
		if(pop != null){
			this.pop.dismiss();
		}	
	}
	
	public void show(){
		pop.showAtLocation(anchor, Gravity.CENTER, 0,0);
	}
}
