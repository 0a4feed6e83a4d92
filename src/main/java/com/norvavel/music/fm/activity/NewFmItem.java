/*
 * Shows a list of FM items chosen by the tag and value extras of the launching intent. The tag
 * decides which extra holds the value and which list view is built: "folderTop" gets a
 * RecommendItemListView, and every other tag, including none, gets a NewFmItemListView. A
 * non-empty title extra replaces the header text on each start. After the screen has been paused
 * once, each resume redraws the rows of the NewFmItemListView.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.NewFmAdapter;
import com.norvavel.music.fm.listview.NewFmItemListView;
import com.norvavel.music.fm.listview.RecommendItemListView;
import com.norvavel.music.fm.po.ChildItem;
import com.norvavel.music.fm.po.Fm;

import java.util.ArrayList;
import java.util.List;

public class NewFmItem extends Base {
	RelativeLayout mRelativeLayout;
	NewFmItemListView mNewFmItemListView;
	RecommendItemListView mRecommendItemListView;
	NewFmAdapter mAdapter;
	View mFooterView;
	boolean isGetData = false;
	List<Fm> fmList = new ArrayList<Fm>();
	List<ChildItem> ChildList = new ArrayList<ChildItem>();
	int mLastItem = 0;
	Context context;

	String mValue;
	String mTag;
	String mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_fm_item);
		this.InitialTopView(false);
		context = this;

		Intent intent = getIntent();
		mTag = intent.getStringExtra("tag");
		if (mTag != null && mTag.equals("topic")) {
			// a topic carries no value
		} else if (mTag != null && mTag.equals("folderTop")) {
			mValue = intent.getStringExtra("value");
			mTitle = intent.getStringExtra("title");
		} else if (mTag != null && mTag.equals("topicItem")) {
			mValue = intent.getStringExtra("value");
		} else if (mTag != null && mTag.equalsIgnoreCase("top")) {
			mValue = intent.getStringExtra("value");
		} else if (mTag != null && mTag.equalsIgnoreCase("hotSong")) {
			// For "hotSong" the value comes from the playFmID extra instead of value; the "topic"
			// branch leaves mValue null.
			mValue = intent.getStringExtra("playFmID");
		} else
			mValue = intent.getStringExtra("value");

		// This runs for every tag, so it overwrites the title read in the folderTop branch with
		// the same extra.
		mTitle = getIntent().getStringExtra("title");
		mRelativeLayout = (RelativeLayout) findViewById(R.id.rl_fm_lv);

		if (mTag != null && mTag.equalsIgnoreCase("folderTop")) {
			mRecommendItemListView = new RecommendItemListView(this, mValue,
					mTag);
			mRelativeLayout.addView(mRecommendItemListView);
		} else {
			if (mValue != null)
				mValue = mValue.replace(",34190", "").replace("34190,", "");
			mNewFmItemListView = new NewFmItemListView(this, mValue, mTag);
			mRelativeLayout.addView(mNewFmItemListView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mNewFmItemListView != null) {
			// Only the NewFmItemListView gets a close call; the recommend list view is not closed
			// here.
			mNewFmItemListView.Onclose();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the screen has been left, so the next onResume refreshes the rows; the first
		// resume after onCreate skips the refresh.
		isGetData = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isGetData && mNewFmItemListView != null
				&& mNewFmItemListView.GetAdapter() != null)
			mNewFmItemListView.GetAdapter().notifyDataSetChanged();

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!TextUtils.isEmpty(mTitle)) {
			tvTitle.setText(mTitle);
		}
		SetState(0);
	}

}
