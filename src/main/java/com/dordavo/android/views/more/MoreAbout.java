/*
 * Shows the about screen, using the more_about layout.
 */
package com.dordavo.android.views.more;

import android.app.Activity;
import android.os.Bundle;

import com.norvavel.music.fm.R;

/**
 * 关于
 * 
 */
public class MoreAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);

	}

}
