/*
 * Opens a star list for the artist passed in the "ArtistInfo" serializable extra. It takes the
 * screen title from the artist's name and hosts a StarListView in rl_content. The view receives
 * type 2 when the artist's type is "grassroots" and type 0 otherwise. If the extra is missing, no
 * list view is added and onStart falls back to the default title.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.listview.StarListView;
import com.norvavel.music.fm.po.ArtistInfo;

import java.util.List;

public class StarList extends Base {

	List<ArtistInfo> list;
	LinearLayout llDetails;
	String mArtistIds = "";
	/**
	 * Static, so it can be read elsewhere while this activity lives. onDestroy sets it back to
	 * null.
	 */
	public static Context context;
	Boolean isGotoDetails;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.star_list);
		InitialTopView(false);
		context = this;
		Intent intent = getIntent();
		ArtistInfo artistInfo = (ArtistInfo) intent.getSerializableExtra("ArtistInfo");
		int type = 0;
		if(artistInfo != null){
			title = artistInfo.getArtistName();
			String flag = artistInfo.getType();
			// Only an exact "grassroots" selects type 2. Null, empty or any other value keeps 0.
			if(!TextUtils.isEmpty(flag)){
				if(flag.equals("grassroots"))
					type = 2;
			}
			RelativeLayout rlContent = (RelativeLayout) findViewById(R.id.rl_content);
			rlContent.addView(new StarListView(context, type));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		context = null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty title, from a missing extra or an empty name, falls back to the built-in text.
		if(TextUtils.isEmpty(title))
			tvTitle.setText("明星列表");
		else
			tvTitle.setText(title);
		SetState(0);
	}
}
