/*
 * Decides, as soon as it is constructed, whether playback may go on over the current network, and
 * reports the answer through CallBack. With no active network it reports false and shows a toast.
 * With Wi-Fi, or a mobile subtype that isConnectionFast accepts, it reports true at once, inside
 * the constructor. On any other network it shows a dialog, and the continue and cancel buttons
 * report true or false later. Continue also saves the checkbox state under "nextDonotHint" in the
 * preferences file named after the app.
 */
package com.norvavel.music.fm.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.widget.MyToast;

public class NotWifiDialog {
	/**
	 * The views, cbNext and adbDialog are only assigned in the slow-network branch, and the click
	 * listeners that use them are only attached there.
	 */
	private View viewComment;
	public LayoutInflater mInflater;
	private CheckBox cbNext;
	private AlertDialog adbDialog;
	private Button btnContinue;
	private Button btnCancel;
	private final CallBack callBack;
	private Context context;

	public interface CallBack {
		
		/**
		 * 
		 * @ClassName: CallBack 
		 * @Description: 回调函数，入参参数为是台继续播放，false为停止播放
		 */
		public void callback(boolean isContinue);
	}

	/**
	 * callBack is used without a null check in the first two branches, so it must be non-null
	 * unless the network is slow.
	 */
	public NotWifiDialog(Context context, CallBack callBack) {
		
		this.callBack = callBack;
		this.context = context;
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		if (activeNetInfo == null) {
			callBack.callback(false);
			MyToast.makeText(context, R.string.network_instability, 1).show();
		}else if(isConnectionFast(activeNetInfo.getType(),activeNetInfo.getSubtype())){
			callBack.callback(true);
		}else{
			mInflater = LayoutInflater.from(context);
			viewComment = mInflater.inflate(R.layout.not_wifi_dialog, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setView(viewComment);
			builder.setTitle("操作提示");
			adbDialog = builder.show();
			// The cast needs context to be an Activity whenever the slow-network dialog is shown;
			// any other Context throws ClassCastException here.
			adbDialog.setOwnerActivity((Activity)context);
			cbNext = (CheckBox) viewComment.findViewById(R.id.cb_next);
			// The box starts unchecked on every showing, so the saved flag stays false unless the
			// user ticks it before pressing continue.
			cbNext.setChecked(false);
			btnContinue = (Button) viewComment.findViewById(R.id.btn_continue);
			btnContinue.setOnClickListener(continueClickListener);
			btnCancel = (Button) viewComment.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(cancelClickListener);
		}
	}
	private View.OnClickListener continueClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Written with commit(), which saves synchronously, before the dialog closes and the
			// callback fires.
			SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("nextDonotHint", cbNext.isChecked());
			editor.commit();
			adbDialog.cancel();
			if(callBack!=null){
				callBack.callback(true);
			}

		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			adbDialog.cancel();
			if(callBack!=null){
				callBack.callback(false);
			}
		}
	};

	/**
	 * Wi-Fi is fast, every type other than Wi-Fi or mobile is slow, and mobile depends on the
	 * subtype table below. isFast starts true, so a mobile subtype absent from the switch returns
	 * true. Example: (TYPE_MOBILE, NETWORK_TYPE_EDGE) gives false, while (TYPE_MOBILE,
	 * NETWORK_TYPE_LTE) gives true.
	 */
	public static boolean isConnectionFast(int type, int subType){
    	boolean isFast = true;
	    if(type==ConnectivityManager.TYPE_WIFI){
	        System.out.println("CONNECTED VIA WIFI");
	    }else if(type==ConnectivityManager.TYPE_MOBILE){
	        switch(subType){
	            // The split follows the rough rates noted on each case: subtypes around 100 kbps
	            // or less are slow, and those from about 400 kbps up are fast; UNKNOWN is treated
	            // as slow.
	            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
	                    isFast = false;
	                    break;
	            case TelephonyManager.NETWORK_TYPE_1xRTT:
	                    isFast = false; //~ 50-100 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_CDMA:
	                    isFast = false; // ~ 14-64 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_EDGE:
	                    isFast = false; // ~ 50-100 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                    isFast = true; // ~ 400-1000 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                    isFast = true; // ~ 600-1400 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_GPRS:
	                    isFast = false; // ~ 100 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_HSDPA:
	                    isFast = true; // ~ 2-14 Mbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_HSPA:
	                    isFast = true; // ~ 700-1700 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_HSUPA:
	                    isFast = true; // ~ 1-23 Mbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_UMTS:
	                    isFast = true; // ~ 400-7000 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_EHRPD: //第三代移动通信标准的演进版本服务
	                    isFast = true; // ~ 1-2 Mbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_EVDO_B:  //EVDO的演进版本服务。
	                    isFast = true; // ~ 5 Mbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_HSPAP:
	                    isFast = true; // ~ 10-20 Mbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_IDEN: //集群移动通信网
	                    isFast = false; // ~25 kbps
	                    break;
	            case TelephonyManager.NETWORK_TYPE_LTE:
	                    isFast = true; // ~ 10+ Mbps
	                    break;
	        }
	    }else{
	        isFast = false;
	    }

	 return isFast;   
	}
}
