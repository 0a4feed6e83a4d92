/*
 * Lists three fixed share targets built by getData under a banner. A tap passes the chosen item's
 * tag as shareType and its title to the main navigator's jump with code 75. The banner height is
 * scaled from the screen width in a 248:480 ratio.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.BillListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareFriendsActivity extends Base {

	private ListView rlContent;
	private BillListAdapter shareFriendsAdapter;
	private List<HomeItem> list;
	private ImageView ivBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_friends_list);
		InitialTopView(false);
		rlContent = (ListView) findViewById(R.id.rl_content);
		// getData builds a new three-item list on every call, so the adapter is always created
		// here.
		list = this.getData();
		if (list != null) {
			shareFriendsAdapter = new BillListAdapter(this, list);
			shareFriendsAdapter.setShareArrow();

			rlContent.setAdapter(shareFriendsAdapter);
			rlContent.setDivider(null);
			rlContent.setOnItemClickListener(itemClickListener);
		}

		ivBanner = (ImageView) findViewById(R.id.iv_banner);
		// Width × px(248) / px(480) keeps the banner at the 248:480 shape, and the multiply comes
		// before the integer divide to keep precision. For example, if getPixels gives 744 and
		// 1440 on a 1080-pixel-wide screen, h = 1080 × 744 / 1440 = 558.
		int h = (MainApplication.getScreenWidth()
				* AsyncImageLoader.getPixels(this, 248) / AsyncImageLoader
					.getPixels(this, 480));
		// The cast needs iv_banner to sit inside a RelativeLayout in the layout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivBanner
				.getLayoutParams();
		lp.height = h;
		ivBanner.setLayoutParams(lp);
		ivBanner.setBackgroundResource(R.drawable.defalut_share);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SetState(0);
		tvTitle.setText("和好友一起听歌");
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// No header views are added to this list, so position indexes list directly.
			HomeItem homeItem = list.get(position);
			Intent intent = new Intent();
			intent.putExtra("shareType", homeItem.getTag());
			intent.putExtra("title", homeItem.getTitle());
			MainApplication.getMain().jump(
					75, intent);

		}

	};

	/**
	 * Item order here is the order shown; the tags fc, weixin and qq are what reaches the next
	 * screen as shareType.
	 */
	List<HomeItem> getData() {

		List<HomeItem> mData = new ArrayList<HomeItem>();

		HomeItem itemNet = new HomeItem();
		itemNet = new HomeItem();
		itemNet.setTitle("在朋友圈一起听歌");
		itemNet.setIcon(R.drawable.share_pyq);
		itemNet.setDescription("分享后可以在这里看到好友有没有收听哦");
		itemNet.setTag("fc");
		mData.add(itemNet);

		itemNet = new HomeItem();
		itemNet.setTitle("和微信好友一起听歌");
		itemNet.setIcon(R.drawable.share_wx);
		itemNet.setDescription("分享后可以在这里看到好友有没有收听哦");
		itemNet.setTag("weixin");
		mData.add(itemNet);

		itemNet = new HomeItem();
		itemNet.setTitle("和QQ好友一起听歌");
		itemNet.setIcon(R.drawable.share_qq);
		itemNet.setDescription("分享后可以在这里看到好友有没有收听哦");
		itemNet.setTag("qq");
		mData.add(itemNet);

		return mData;
	}

}
