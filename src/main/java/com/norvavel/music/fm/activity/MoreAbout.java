/*
 * Shows the About screen: the update check, the terms of service and a hidden CK/Channel line.
 * Clicks on the version text go through a timer-based detector. The first click starts a 350 ms
 * wait on a background thread, and a second click before the wait ends counts as a double click
 * that reveals the hidden line. The update link delegates to MainApplication.checkUpdate, and the
 * terms link opens a ServiceDialog.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.dialog.ServiceDialog;
import com.norvavel.music.fm.util.LogUtil;

public class MoreAbout extends Activity
{
	/**
	 * True while no first click is pending. Both the click listener and the timer thread read and
	 * write it.
	 */
	private boolean waitDouble = true;
	/**
	 * Wait in milliseconds for a second click on the version text.
	 */
	private static final int DOUBLE_CLICK_TIME = 350;
	private Dialog dialog;

	TextView tvCk;
	TextView tvUpdate;
	private void doubleClick()
	{
		System.out.println("double");
		// Reached from the click listener on the UI thread, so changing the view here is allowed.
		tvCk.setVisibility(View.VISIBLE);
	}
	private void singleClick()
	{
		System.out.println("single");
	}
	private View.OnClickListener onTvTermServiceClick =new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ServiceDialog dialog=new ServiceDialog(MoreAbout.this);
			dialog.show();
		}
	};
	View.OnClickListener listener = new View.OnClickListener()
	{
		public void onClick(View v)
		{

			if (waitDouble)
			{
				waitDouble = false;

				// a second click within the wait time counts as a double click
				new Thread()
				{
					public void run()
					{
						try
						{
							// After the wait, a still-false flag means no second click came. For
							// example, clicks at 0 and 200 ms give one double click, while a lone
							// click at 0 ms gives a single click at about 350 ms.
							sleep(DOUBLE_CLICK_TIME);
							if (!waitDouble)
							{
								waitDouble = true;
								// singleClick runs on this background thread, not on the UI
								// thread.
								singleClick();
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}.start();
			}
			else
			{
				// Setting the flag back to true makes the sleeping thread skip singleClick when it
				// wakes.
				waitDouble = true;
				doubleClick();
			}
		}
	};
	private View.OnClickListener onBtnOKClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (dialog != null) {
				dialog.cancel();
			}
		}
	};
	/**
	 * 检查更新
	 */
	View.OnClickListener btnUpdateClickListener  = new  View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MainApplication.getMain().checkUpdate(MoreAbout.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);
		tvCk=(TextView)findViewById(R.id.tv_ck);
		tvUpdate=(TextView)findViewById(R.id.tv_update);

		TextView aboutTV = (TextView) findViewById(R.id.tv_version);
		aboutTV.setOnClickListener(listener);

		tvUpdate.setOnClickListener(btnUpdateClickListener);
		findViewById(R.id.tv_term_of_service).setOnClickListener(onTvTermServiceClick);

		// The line stays hidden until a double click on the version text. The HTML br tag puts the
		// device ID and the channel on separate lines.
		tvCk.setVisibility(View.GONE);
		tvCk.setText(Html.fromHtml("CK : "+MainApplication.getDeviceID()+"<br> Channel : "+MainApplication.CHANNEL));

		LogUtil.VerboseWithCurrentDate(MainApplication.getDeviceID());
	}

}
