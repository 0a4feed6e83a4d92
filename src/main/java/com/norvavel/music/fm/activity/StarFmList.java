/*
 * Shows an artist's album list by hosting a StarFmListView built from the ArtistInfo passed under
 * the "artistInfo" extra, and titles the screen with that artist's name followed by 的选集.
 */
package com.norvavel.music.fm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.listview.StarFmListView;
import com.norvavel.music.fm.po.ArtistInfo;

public class StarFmList extends Base {

	private StarFmListView mListView;
	private RelativeLayout rlListview;
	ArtistInfo mArtistInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_fm_list);
		InitialTopView(false);
		// If the extra is missing, this is null: the list view receives null and onStart leaves
		// the title unchanged.
		mArtistInfo = (ArtistInfo) getIntent().getSerializableExtra(
				"artistInfo");
		rlListview = (RelativeLayout) findViewById(R.id.rl_listview);
		mListView = new StarFmListView(this, mArtistInfo);
		rlListview.addView(mListView);

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mArtistInfo != null
				&& !TextUtils.isEmpty(mArtistInfo.getArtistName())) {
			tvTitle.setText(mArtistInfo.getArtistName() + "的选集");
		}
		SetState(0);
	}

}
