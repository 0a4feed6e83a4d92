/*
 * Opens a topic chat: chatHost, chatId and a serialized TopicInfo arrive as intent extras, and a
 * chatModule view built from the first two is added under the top bar. A drawer shows the topic
 * text and, when small pictures exist, a horizontal photo strip whose items open
 * PhotoBrowseActivity at the tapped position. The drawer height is set after the first layout
 * pass, once the topic text has been measured. Swipe-back is turned off here, and the chat module
 * is destroyed with the activity only if it registered a receiver.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.PhotoAdapter;
import com.norvavel.music.fm.po.TopicInfo;
import com.norvavel.music.fm.touchimageview.PhotoBrowseActivity;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.widget.HorizontalListView;
import com.norvavel.music.fm.widget.SlidingDrawer;

import java.util.List;

public class ChatActivity extends Base {
	private RelativeLayout rlChat;
	private chatModule chatModule;
	private String chatHost;
	private String chatId;

	private TextView tvTopics;
	private TopicInfo topicInfo;
	private HorizontalListView mListView;
	private PhotoAdapter mPhotoAdapter;
	private SlidingDrawer drawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		this.InitialTopView(false);

		mListView = (HorizontalListView) findViewById(R.id.lv_photos);
		rlChat = (RelativeLayout) findViewById(R.id.rl_chat);
		drawer = (SlidingDrawer) findViewById(R.id.drawer_top_down);
		tvTopics = (TextView) findViewById(R.id.tv_topics);
		chatHost = getIntent().getStringExtra("chatHost");
		chatId = getIntent().getStringExtra("chatId");
		LogUtil.Verbose(getClass().getSimpleName(), "chatHost:" + chatHost);
		LogUtil.Verbose(getClass().getSimpleName(), "chatId:" + chatId);
		topicInfo = (TopicInfo) getIntent().getSerializableExtra("TopicInfo");
		chatModule = new chatModule(this, chatHost, chatId);
		rlChat.addView(chatModule);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlChat
				.getLayoutParams();
		// The top margin leaves room above the chat view, using getPixels for 35.
		lp.topMargin = AsyncImageLoader.getPixels(this, 35);
		rlChat.setLayoutParams(lp);

		getPhotos();
		// Turns off the right-swipe back gesture from Base for this screen.
		isGestureBack = false;

	}

	private void getPhotos() {
		// Without TopicInfo the drawer, topic text and photo list are left as the layout defines
		// them.
		if (topicInfo != null) {

			tvTopics.setText(topicInfo.getRoomTopic());
			ViewTreeObserver vto = tvTopics.getViewTreeObserver();
			List<String> smallPics = topicInfo.getSmallPicList();
			int drawerHeiht = AsyncImageLoader.getPixels(this, 50);
			if (smallPics != null && smallPics.size() > 0) {
				mPhotoAdapter = new PhotoAdapter(this, smallPics);
				mListView.setAdapter(mPhotoAdapter);
				mListView.setOnItemClickListener(itemClickListener);
				// The photo strip adds the getPixels value for 100 to the base for 50 only when
				// there are small pictures. Example: if these give 100 and 200 and the topic text
				// measures 60, the drawer becomes 360 high, or 160 with no pictures.
				drawerHeiht += AsyncImageLoader.getPixels(this, 100);
			}
			final int finalDrawerHeiht = drawerHeiht;
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself on its first call, so the drawer is sized only
					// once. The measured height of the text is known only after this layout pass.
					tvTopics.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) drawer
							.getLayoutParams();
					lp.height = finalDrawerHeiht + tvTopics.getMeasuredHeight();
					drawer.setLayoutParams(lp);
				}

			});

		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ChatActivity.this,
					PhotoBrowseActivity.class);
			Bundle bundle = new Bundle();
			// The whole TopicInfo and the tapped index are passed on, so the browser can show the
			// full picture set starting from that photo.
			bundle.putSerializable("TopicInfo", topicInfo);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivity(intent);

		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		this.SetState(0);
		// Hides the quick-play area of the top bar on this screen; SetState(0) wires the back
		// button.
		this.rlPlayer.setVisibility(View.INVISIBLE);
		this.tvTitle.setText("话题讨论");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroy is called only when the module reports a registered receiver.
		if (chatModule != null && chatModule.isRegisterReceiver) {
			chatModule.destroy();
		}
	}
}
