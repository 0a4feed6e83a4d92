/*
 * Bare activity that shows the same layout as MyProjectActivity but wires no buttons and makes no
 * Statistic calls.
 */
package com.norvavel.statistic.push;

import android.app.Activity;
import android.os.Bundle;

import com.norvavel.music.fm.R;

public class StatisticSDKActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_star_detail);
	}
}
