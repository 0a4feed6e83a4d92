/*
 * Hosts a topic list view inside rl_content; the back button closes the screen and the add button
 * opens PublishedActivity. A receiver registered in onCreate listens for "action_add_topic" and
 * asks the list to reload its data. onDestroy closes the list and unregisters the receiver, so
 * both live exactly as long as the activity.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.listview.TopicItemListView;

/**
 * 畅聊吧
 */

public class FansClubTopics  extends Activity{
	private IntentFilter filter;
	private MsgReceiver mMsgReceiver;
	private TopicItemListView mTopicItemListView;
	private ImageView ivAddTopic;

	/**
	 * Registers the receiver at runtime, only from onCreate; it must be balanced by the unregister
	 * in onDestroy.
	 */
	private void RegisterReceiver() {

		filter = new IntentFilter();
		filter.addAction("action_add_topic");
		mMsgReceiver = new MsgReceiver();
		registerReceiver(mMsgReceiver, filter);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fans_club_topics);

		RelativeLayout mRelativeLayout = (RelativeLayout) this.findViewById(R.id.rl_content);
		mTopicItemListView = new TopicItemListView(this);
		mRelativeLayout.addView(mTopicItemListView);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("畅聊吧");

		ivAddTopic = (ImageView)findViewById(R.id.iv_add_topic);
		ivAddTopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FansClubTopics.this, PublishedActivity.class);
				startActivity(intent);
			}
		});

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		RegisterReceiver();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes the topic list so it can release whatever it holds before the activity goes away.
		if(mTopicItemListView != null){
			mTopicItemListView.onClose();
		}

		if (mMsgReceiver != null) {
			this.unregisterReceiver(mMsgReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The constant is compared first, so an intent with a null action is ignored instead
			// of throwing.
			if("action_add_topic".equals(action)){
				if(mTopicItemListView != null){
					mTopicItemListView.RefreshData();
				}
			}
		}
	}

}
