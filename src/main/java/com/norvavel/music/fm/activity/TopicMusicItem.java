/*
 * Shows a topic's music list by adding a TopicMusicItemListView to rl_topic_lv. The screen title
 * comes from the "title" intent extra and falls back to built-in text when it is empty. onDestroy
 * calls onClose on the list view so it can end its own work when the activity goes away.
 */
package com.norvavel.music.fm.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.TopicMusicAdapter;
import com.norvavel.music.fm.listview.TopicMusicItemListView;

public class TopicMusicItem extends Base{

	TopicMusicItemListView mTopicMusicItemListView;
	RelativeLayout mRelativeLayout;
	Context context;
	TopicMusicAdapter mAdapter;
	int mLastItem = 0;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topic_music);
		this.InitialTopView(false);
		
		context = this;
		mTopicMusicItemListView = new TopicMusicItemListView(this);
		mRelativeLayout = (RelativeLayout)findViewById(R.id.rl_topic_lv);
		mRelativeLayout.addView(mTopicMusicItemListView);
		// Read once in onCreate; onStart applies it each time the screen becomes visible.
		title = getIntent().getStringExtra("title");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onDestroy that runs before onCreate has built the list view.
		if (mTopicMusicItemListView != null) {
			mTopicMusicItemListView.onClose();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(TextUtils.isEmpty(title))
			tvTitle.setText("分类");
		else
			tvTitle.setText(title);
		SetState(0);
	}
	
}
