/*
 * Shows a full-screen, dimmed popup that invites the user to join a fans group, with an optional
 * description text. Although the class extends PopupWindow, what the user sees is the inner window
 * pop, sized to the screen. show and dismiss both act on that inner window. The close and "later"
 * buttons only dismiss it, while "join now" dismisses it and then calls the registered
 * JoinFansCallBack with true.
 */
package com.norvavel.music.fm.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.Utils;

public class BoxDialogForJoinFans extends PopupWindow {
	private Button btnJoinNow;
	private View root;
	private LayoutInflater mInflater;
	private final Context context;
	private PopupWindow pop;
	private int screenWidth;
	private int screenHeight;
	protected final View anchor;
	private Button btnJoinLater;
	private JoinFansCallBack joinFansCallBack;

	/**
	 * The anchor's context must be an Activity to read the screen size. Otherwise the exception is
	 * caught, width and height stay 0, and the inner window is created with zero size.
	 */
	public BoxDialogForJoinFans(View anchor, String desc) {
		super(anchor);
		this.anchor = anchor;
		this.context = anchor.getContext();
		mInflater = LayoutInflater.from(context);
		root = mInflater.inflate(R.layout.box_dialog_join_fans_group, null);

		btnJoinNow = (Button) root.findViewById(R.id.btn_join_now);
		btnJoinNow.setOnClickListener(clickListener);
		btnJoinLater = (Button) root.findViewById(R.id.btn_join_later);
		Button btnClose = (Button) root.findViewById(R.id.btn_close);
		TextView tvDesc = (TextView) root.findViewById(R.id.tv_desc);
		// When desc is empty, the description text from the layout is kept.
		if (!Utils.isEmpty(desc)) {
			tvDesc.setText(desc);
		}
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		btnJoinLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		try {
			Activity activity = (Activity) context;
			Display display = activity.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}

		pop = new PopupWindow(root, screenWidth, screenHeight);
		pop.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black80)));
		pop.update();
		// Being focusable lets the popup receive key events. Turning off outside touch means taps
		// outside it do not dismiss it.
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setTouchable(true);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
	}

	@Override
	public void dismiss() {
		if (pop != null) {
			pop.dismiss();
		}
	}

	/**
	 * The popup is dismissed before the callback runs, so the callback never sees it still
	 * showing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pop != null) {
				pop.dismiss();
			}
			if (joinFansCallBack != null) {
				joinFansCallBack.joinNow(true);
			}
		}
	};

	public void setJoinNowCallBack(JoinFansCallBack joinFansCallBack) {
		this.joinFansCallBack = joinFansCallBack;
	}

	/**
	 * Centres the inner window in the anchor's window. It must not be called before the
	 * constructor has created pop.
	 */
	public void show() {
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	public interface JoinFansCallBack {
		public void joinNow(boolean isJoinFans);
	}
}
