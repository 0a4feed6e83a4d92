/*
 * A single page of random tracks with three views: a list, a loading animation and a "no data"
 * text that retries when tapped. Each page owns a playlist bill with id index + 800. A load
 * queries random tracks for its index, adds each id to that bill and to musicIds, then shows
 * either the list or the retry text. A broadcast receiver is registered when the page is built. It
 * reloads the list from the stored bill on download or track-change broadcasts, and passes player
 * state to the adapter. The owner must call unregister.
 */
package com.dordavo.android.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.GifView;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.mybills.PlayListAdapter;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class RandomListenItem extends LinearLayout {

	Context context;

	ListView listView;
	PlayListAdapter adapter;

	LayoutInflater mInflater;
	GestureDetector gestureDetector;

	GifView gvLoading;
	TextView tvNoData;

	int index;
	int billId;
	/**
	 * Accumulates every id fetched by this page, and the adapter is first built from this list.
	 */
	ArrayList<String> musicIds = new ArrayList<String>();

	/**
	 * Assigned in doInBackground and read in onPostExecute; null means no result, which shows the
	 * retry text.
	 */
	private List<MusicPO> list = null;
	
	private PlaylistReceiver playlistReceiver;
	
	public RandomListenItem(Context context, int index) {
		super(context, null);
		this.context = context;
		this.index = index;

		// For example, index 2 gives bill 802, so each page keeps a separate bill.
		billId = index + 800;

		LayoutInflater.from(context).inflate(R.layout.random_listen_item, this);
		listView = (ListView) findViewById(R.id.listView);

		gvLoading = (GifView) findViewById(R.id.gv_loading);
		gvLoading.setGifImage(R.drawable.main_loading);
		gvLoading.setGifImageType(GifView.GifImageType.COVER);

		/* 网络连接失败 */
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		tvNoData.setOnClickListener(noDataClickListener);
		
		registerPlaylistReceiver();
	}

	View.OnClickListener noDataClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retries only while nothing is shown and no load is running, so repeated taps start
			// only one task.
			if ((adapter == null || adapter.getCount() == 0)
					&& (mItemAsyncTask == null || mItemAsyncTask.isBusying == false)) {
				mItemAsyncTask = new ItemAsyncTask();
				mItemAsyncTask.execute();
			}
		}
	};

	ItemAsyncTask mItemAsyncTask;

	class ItemAsyncTask extends AsyncTask<String, String, String> {

		/**
		 * Set in onPreExecute and cleared in onPostExecute, and checked before a new task is
		 * started.
		 */
		public boolean isBusying;

		@Override
		protected String doInBackground(String... params) {
			try {
				list = new Interactive(context).queryRandomListen(index);

				if (list != null) {
					for (MusicPO po : list) {
						// Each track is saved to this page's bill as well as recorded locally.
						PlayListBusiness.addMusicToBill(context, billId, po.getMusicId());
						musicIds.add(po.getMusicId());
					}

					// When this page's bill is the one playing, the player's list is refreshed
					// from PlayListBusiness.getMusicIdList().
					if (billId == PlayListBusiness.getPlayingBillId()) {
						PlayListBusiness.updatePlayerList(context,
								(ArrayList<String>) PlayListBusiness
										.getMusicIdList());
					}
					return null;
				}

			} catch (Exception e) {
				// If the query itself threw, list keeps its earlier value, and onPostExecute
				// decides what to show from that value.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (list != null) {
				gvLoading.setVisibility(View.GONE);
				tvNoData.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				// The first successful load creates the adapter, and later loads only refresh it.
				if (adapter == null) {
					adapter = new PlayListAdapter(context, billId, musicIds);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				gvLoading.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				tvNoData.setVisibility(View.VISIBLE);
				
			}
			isBusying = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvNoData.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			gvLoading.setVisibility(View.VISIBLE);
			this.isBusying = true;
		}

	}

	/**
	 * Uses the same guard as the retry click, so calling it again on a loaded or loading page does
	 * nothing.
	 */
	public void getData() {
		if ((adapter == null || adapter.getCount() == 0)
				&& (mItemAsyncTask == null || mItemAsyncTask.isBusying == false)) {
			mItemAsyncTask = new ItemAsyncTask();
			mItemAsyncTask.execute();
		}
	}

	public void updatePlayList() {
		// Reloads the ids from the stored bill rather than from musicIds.
		ArrayList<String> list = PlayListBusiness.getMusicIdsByBillId(context,
				billId);
		if (adapter == null || adapter.getCount() == 0) {
			adapter = new PlayListAdapter(context, billId, list);
			listView.setAdapter(adapter);
		} else {
			// Swaps the adapter's list in place when rows are already showing; otherwise a new
			// adapter is built from the stored list.
			adapter.musicIdList = list;
			adapter.notifyDataSetChanged();
		}
	}
	
	
	private void registerPlaylistReceiver() {
		playlistReceiver = new PlaylistReceiver();
		IntentFilter f = new IntentFilter();
		f.addAction("com.ghli.player.downservice.srvcompletedsong");// 完成下载一首歌
		f.addAction("com.ghli.player.downservice.srvcursong");// 下载的歌曲变更
		f.addAction("com.ghli.player.downservice.srvdeletecompeted");// 删除已下载的歌曲
		f.addAction("com.ghli.player.playerservice.srvchangemusic");// 播放器改变当前歌曲
		f.addAction("com.ghli.player.playerservice.srvstate");
		// Registered against the constructor's context, so unregister must go through that same
		// context.
		context.registerReceiver(playlistReceiver, f);
	}
	
	public void unregister() {
		// RandomListen calls this from its onDestroy.
		context.unregisterReceiver(playlistReceiver);
	}
	
	public class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ghli.player.downservice.srvcompletedsong".equals(action)) {
				// Four of the five actions just reload the list from the stored bill.
				updatePlayList();
			} else if ("com.ghli.player.downservice.srvcursong".equals(action)) {
				updatePlayList();
			} else if ("com.ghli.player.downservice.srvdeletecompeted"
					.equals(action)) {
				updatePlayList();
			} else if ("com.ghli.player.playerservice.srvstate".equals(action)) {
				try {
					// Passes -1 when the state extra is missing. adapter stays null until the
					// first load or update, and the catch keeps an early state broadcast from
					// escaping the receiver.
					adapter.setState(intent.getIntExtra(
							"com.ghli.player.playerservice.paramstate", -1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("com.ghli.player.playerservice.srvchangemusic".equals(action)) {
				updatePlayList();
			}
		}
	}

}
