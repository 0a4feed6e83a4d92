/*
 * A list version of the subscribed super set screen. It fetches the sets in an AsyncTask behind a
 * loading dialog, shows them through MyHotSongListAdapter, and on back returns the ids in
 * subscribedList as a comma-joined string. onCreate resets the static mySuperSetStr, InitView
 * replaces subscribedList with an empty list, and the player bar stays hidden.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.MyHotSongListAdapter;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe:我的超级专辑
 */
public class MyHotSongList extends Activity {

	/**
	 * Static baseline that back() compares with the joined ids, trailing comma included, to decide
	 * isChange.
	 */
	public static String mySuperSetStr;
	private ListView lvMyHotSong;
	private List<Fm> dataList;
	private LoadingDialog bar = null;
	private MyHotSongListAdapter mMyHotSongListAdapter;
	/**
	 * Static, and reset to a new empty list by InitView on each creation.
	 */
	public static List<String> subscribedList;
	private RelativeLayout rlPlayer;
	private ImageView ivBack;
	private TextView tvTitle;

	private void InitView() {
		lvMyHotSong = (ListView) findViewById(R.id.lv_my_new_song);
		rlPlayer = (RelativeLayout) findViewById(R.id.rl_player);
		rlPlayer.setVisibility(View.INVISIBLE);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setOnClickListener(clickListener);
		subscribedList = new ArrayList<String>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.my_superset_title));
	}

	/**
	 * doInBackground stores the network result in dataList on a worker thread. onPostExecute then
	 * runs on the main thread, closes the dialog and attaches the adapter.
	 */
	private class getDataAsyn extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading(MyHotSongList.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			dataList = new Interactive(MyHotSongList.this)
					.getSubscribeSuperSet();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			endLoading();
			// Built once around the first fetched list and reused if the task runs again.
			if (mMyHotSongListAdapter == null) {
				mMyHotSongListAdapter = new MyHotSongListAdapter(
						MyHotSongList.this, dataList);
			}
			lvMyHotSong.setAdapter(mMyHotSongListAdapter);
		}
	}

	/**
	 * 结束加载
	 */
	public void endLoading() {
		// Dismisses only a dialog that is showing, and clears bar so the next startLoading creates
		// a fresh one.
		if (bar != null && bar.isShowing()) {
			bar.dismiss();
			bar = null;
		}
	}

	/**
	 * 开始加载
	 */
	public void startLoading(Context context) {
		bar = new LoadingDialog(context);
		bar.show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == ivBack.getId()) {
				back();
			}
		}
	};

	private void back() {
		String str = "";
		boolean isChange = false;
		// For example, ["3","7"] builds "3,7," for the isChange test, then becomes "3,7" once the
		// last comma is removed. An empty list leaves str empty and isChange false.
		if (subscribedList != null && subscribedList.size() > 0) {
			for (String s : subscribedList) {
				str = str + s + ",";
			}
			if (!mySuperSetStr.equals(str)) {
				isChange = true;
			}
			str = str.substring(0, str.length() - 1);
		}
		// An empty result is blocked with a toast only if mySuperSetStr held something. Otherwise
		// result code 2 carries "fodlerIds" and isChange back to the caller.
		if (Utils.isEmpty(str) && !Utils.isEmpty(mySuperSetStr)) {
			MyToast.makeText(this, getString(R.string.superset_is_null),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("fodlerIds", str);
			intent.putExtra("isChange", isChange);
			setResult(2, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the back button, so the result is set before the
		// activity finishes.
		back();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mySuperSetStr = "";
		setContentView(R.layout.my_hot_song_list);
		InitView();
		new getDataAsyn().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
