/*
 * Activity built on Base that only sets the single_song_synchronous layout as its content when
 * created.
 */
package com.dordavo.android.act;

import android.os.Bundle;

import com.norvavel.music.fm.R;

/**
 * 单曲同步
 *
 */
public class SingleSongSynchron extends Base {
private static final String TAG = "SingleSongSynchron";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_song_synchronous);
		
	}

}
