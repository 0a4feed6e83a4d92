/*
 * Demo screen that drives the Statistic singleton: onCreate sets up two buttons and calls
 * init(null), the event button records one fixed event, the other button opens NextActivity, and
 * each resume sends three startPage calls while each pause sends one endPage.
 */
package com.norvavel.statistic.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.norvavel.music.fm.R;

public class MyProjectActivity extends Activity {
	Button btnCreateEVENT;
	Button btnNextPage;
	CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_star_detail);
		btnCreateEVENT = (Button) findViewById(R.id.btnCreateEVENT);
		btnNextPage = (Button) findViewById(R.id.btnNextPage);
		btnCreateEVENT.setOnClickListener(onCreateEventListener);
		btnNextPage.setOnClickListener(onNextPageListener);
		// init runs after both listeners are set, and it gets the activity itself as its context,
		// while every later call passes the application context.
		Statistic.getInstance(this).init(null);
	}

	View.OnClickListener onNextPageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(MyProjectActivity.this,NextActivity.class));
		}
	};

	View.OnClickListener onCreateEventListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Statistic.getInstance(MyProjectActivity.this.getApplicationContext()).event(
					"cd0001", "helleoEvent1", "fdsfasf", "fdsfas",null);
			
		}
	};

	@Override
	 protected void onPause()
	 {
	  super.onPause();
	  Statistic.getInstance(getApplicationContext()).endPage(this);
	 }

	@Override
	 protected void onResume()
	 {
			// All three page starts are sent before super.onResume, and the third one passes null
			// for every string argument.
			Statistic.getInstance(getApplicationContext()).startPage(this, "cd0001", "helloPageName1",
					"uid=1&pid=2", "tl", "uids");	
			 Statistic.getInstance(getApplicationContext()).startPage(this, "cd0001", "helloPageName2",
						"fasfa=3", "tl", "uids");
			Statistic.getInstance(getApplicationContext()).startPage(this, null, null,
					null, null, null);
	  super.onResume();
	 }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
