/*
 * Builds a centered toast whose view is the inflated reply_dialog layout, with its icon hidden and
 * the message in its text field, wrapped so callers can chain makeText(...).show(). If building
 * the view fails, the returned wrapper holds no Toast and show() does nothing.
 */
package com.norvavel.music.fm.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;

public class MyToast {
	private Toast mToast;
	private Context mContext;
	
	public MyToast(Context c){
		
	}
	
	public static MyToast makeText(Context c, int strId,int duration){
		// The resource id is resolved to text here so both overloads share one layout path.
		String str =c.getResources().getString(strId);
		return makeText(c, str, duration);
	}
	
	public static MyToast makeText(Context c, String str,int duration){
		MyToast myToast;
		
		try{
			// The cast needs an Activity context; any other context throws ClassCastException and
			// ends in the catch below.
			LayoutInflater inflater = ((Activity)c).getLayoutInflater();
			View layout = inflater.inflate(R.layout.reply_dialog,
			        null);
			
			myToast = new MyToast(c);
			
			Toast toast=Toast.makeText(c, str, duration);
			//镶嵌自己的布局
			layout.findViewById(R.id.iv_show).setVisibility(8);
			((TextView)layout.findViewById(R.id.tv_show)).setText(str);
			toast.setGravity(Gravity.CENTER, 0, 0);
			myToast.setmToast(toast);
			toast.setView(layout);

		}catch(Exception e){
			myToast = new MyToast(MainApplication.getInstance().getMain().getApplicationContext());
		}

		return myToast;

	}
	
	public void setmToast(Toast t){
		mToast = t;
	}
	
	public void show(){
		if(mToast != null)
			mToast.show();
	}
}
