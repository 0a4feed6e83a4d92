/*
 * Shows an artist's profile in an inner PopupWindow, pop, which the constructor builds and
 * displays centered over the anchor. The popup shows name, birthday, region and description text,
 * plus an avatar loaded through Universal Image Loader. pop is full width, as tall as the
 * star_info_dialog_height dimension and has a transparent background. The close button or any
 * touch outside the popup dismisses it, and show reopens it afterwards.
 */
package com.norvavel.music.fm.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ArtistInfo;
import com.norvavel.music.fm.po.Contact;

import java.util.ArrayList;

public class StarInfoDialog extends PopupWindow {
	private final View root;
	private PopupWindow pop;
	protected final View anchor;// 此控件为基准控件
	private final Context context;
	private MainApplication mainApplication;
	private final LayoutInflater inflater;
	private ImageView ivUser;// 用户头像
	private TextView tvName;// 用户昵称
	private TextView tvBir;// 用户生日
	private TextView tvRegion;// 用户地址
	private TextView edtMsg;// 用户描述
	private ArtistInfo artistInfo;// 用户信息

	public StarInfoDialog(View anchor,ArtistInfo artistInfo) {
		super(anchor);
		this.anchor = anchor;
		this.artistInfo = artistInfo;
		this.context = anchor.getContext();
		// The application object must be a MainApplication, or this cast throws.
		mainApplication = (MainApplication) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.star_info_dialog,null);
		
		Button btnClose = (Button) root.findViewById(R.id.btn_close);
		tvName = (TextView) root.findViewById(R.id.tv_name);
		tvBir = (TextView) root.findViewById(R.id.tv_bir);
		tvRegion = (TextView) root.findViewById(R.id.tv_region);
		ivUser = (ImageView) root.findViewById(R.id.iv_user);
		edtMsg = (TextView) root.findViewById(R.id.edt_msg);
		//设置用户的数据
		if (artistInfo != null) {
			String name = artistInfo.getArtistName();
			String birthday = artistInfo.getBirthday();
			String area = artistInfo.getArea();
			String desc = artistInfo.getDesc();
			tvName.setText(name);

			// A value that is null, empty or the literal text "null" is skipped, so the field
			// keeps its layout text; otherwise the label is prepended to it.
			if (birthday != null && !TextUtils.isEmpty(birthday) && !birthday.equals("null")) {
				tvBir.setText("生日：" + birthday);
			}
			
			if (area != null && !TextUtils.isEmpty(area) && !area.equals("null")) {
				tvRegion.setText("地区："+ area);
			}
			if (desc != null && !TextUtils.isEmpty(desc) && !desc.equals("null")) {
				// Four leading spaces indent the first line of the description.
				edtMsg.setText("    "+ desc);
			}
		}
		// With a null artistInfo no text or avatar is set, so the layout's own values remain.
		if (artistInfo != null) {
			// displayImage fetches the avatar from getIco asynchronously and sets it on ivUser
			// when it is ready.
			ImageLoader.getInstance().displayImage(artistInfo.getIco(), ivUser);
		}
				
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (pop != null) {
					pop.dismiss();
				}
			}
		});
		// getDimension returns pixels as a float; the cast drops the fraction, so 300.75 becomes
		// 300.
		int pHeight = (int) context.getResources().getDimension(R.dimen.star_info_dialog_height);//转换dialog的高度
		pop = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, pHeight);// 设置popwindow
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.update();
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation(anchor, Gravity.CENTER, 0, 0);

		// Outside touches reach this interceptor because pop is outside-touchable; they close pop
		// and are consumed, while every other event returns false and is handled normally.
		pop.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean check = false;
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
					pop.dismiss();
					check = true;
				}
				return check;
			}
		});
	}

	private int getPixels(int dipValue) {
		Resources r = context.getResources();
		float px;
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
				r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Reopens pop after a dismiss, centered, with root passed as the parent view rather than
	 * anchor.
	 */
	public void show() {
		pop.showAtLocation(root, Gravity.CENTER, 0, 0);
	}
	
	GetContactsAsyncTask mGetContactsAsyncTask;
	ArrayList<Contact> mContacts = new ArrayList<Contact>();
	
	class GetContactsAsyncTask extends AsyncTask<String, String, String> {
		
		boolean isBusying = false;

		@Override
		protected String doInBackground(String... params) {
			
			isBusying = true;
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			isBusying = false;
		}
	}
	
	private Boolean isBusy = false;	
	
}
