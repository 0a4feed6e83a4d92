/*
 * Test screen for the push service: opening it starts LogService, one button starts
 * TomPushMsgService, and the other sends a broadcast asking the service to stop and never restart.
 */
package com.norvavel.pushmsg.pull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvavel.music.fm.R;

public class TomPushMsgTestActivity extends Activity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_star_detail);
		// LogService starts on every onCreate, before either button is pressed.
		startService(new Intent(this, LogService.class));
		Button btn = (Button ) findViewById(R.id.btnCreateEVENT);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TomPushMsgTestActivity.this,TomPushMsgService.class);
				startService(i);
			}
		});
		

		//停止服务,不再重启
		btn = (Button) findViewById(R.id.btnStartFM);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stop request is an implicit broadcast carrying a mode extra; any receiver
				// registered for this action can act on it.
				Intent i = new Intent("action_stop_service");
				i.putExtra("param_stop_mode", "stop_mode_never_restart");
				TomPushMsgTestActivity.this.sendBroadcast(i);
			}
		});

	}
}
