/*
 * Shows the user's subscribed super sets in a grid, where items can be selected one at a time or
 * all at once, and returns the chosen ids to the caller. onCreate resets the static mySuperSetStr
 * and InitView replaces subscribedList, then an AsyncTask fetches the sets and builds the adapter
 * on the main thread. The adapter reports selection counts through TextCallback, which updates the
 * count text and the select-all icon. Both the back button and the back key go through back(),
 * which joins subscribedList into a comma-separated string and returns it with setResult.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.MyHotSongGridListAdapter;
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
public class MyHotSongGridList extends Activity {

	/**
	 * Static baseline that back() compares with the joined ids to set isChange. onCreate resets it
	 * to empty.
	 */
	public static String mySuperSetStr;
	private GridView mGridView;
	private List<Fm> dataList;
	private LoadingDialog bar = null;
	private MyHotSongGridListAdapter myHotSongGridListAdapter;
	/**
	 * Static, and replaced with a new empty list by InitView each time this screen is created.
	 */
	public static List<String> subscribedList;
	private TextView tvCount;
	private ImageView ivClick;
	private ImageView ivBack;
	private TextView tvTitle;

	private void InitView() {
		mGridView = (GridView) findViewById(R.id.grid_my_new_song);
		tvCount = (TextView) findViewById(R.id.tv_count);
		ivClick = (ImageView) findViewById(R.id.iv_click);
		ivClick.setOnClickListener(ivClickListener);
		ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setOnClickListener(clickListener);
		subscribedList = new ArrayList<String>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.my_superset_title));
		if (subscribedList != null && subscribedList.size() > 0) {
			tvCount.setText("已选择" + subscribedList.size() + "个榜单");
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
	 * dataList is written on the worker and read only after it finishes.
	 */
	private class getDataAsyn extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading(MyHotSongGridList.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			dataList = new Interactive(MyHotSongGridList.this)
					.getSubscribeSuperSet();
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			endLoading();
			// The adapter is built once, around the list from the first fetch, and reused after
			// that.
			if (myHotSongGridListAdapter == null) {
				myHotSongGridListAdapter = new MyHotSongGridListAdapter(
						MyHotSongGridList.this, dataList);
			}
			mGridView.setAdapter(myHotSongGridListAdapter);
			myHotSongGridListAdapter
					.setTextCallback(new MyHotSongGridListAdapter.TextCallback() {
						@Override
						public void onListen(int count, int all) {
							// Both numbers come from the adapter. The icon is selected only when
							// every item is chosen, so 5 of 5 selects it and 4 of 5 clears it.
							if (count >= 0) {
								tvCount.setText("已选择" + count + "个榜单");
							}
							ivClick.setSelected(all == count ? true : false);
						}
					});

			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					myHotSongGridListAdapter.notifyDataSetChanged();
				}
			});
			if (subscribedList != null && subscribedList.size() > 0) {
				tvCount.setText("已选择" + subscribedList.size() + "个榜单");
				// Exactly 12 entries in subscribedList also marks the select-all icon as selected.
				if (subscribedList.size() == 12) {
					ivClick.setSelected(true);
				}
			}
		}
	}

	/**
	 * 结束加载
	 */
	public void endLoading() {
		if (bar != null && bar.isShowing()) {
			bar.dismiss();
			bar = null;
		}
	}

	/**
	 * 开始加载
	 */
	public void startLoading(Context context) {
		// Each call shows a new dialog, and endLoading dismisses it and clears bar. The two calls
		// must therefore alternate, or an earlier dialog loses its reference.
		bar = new LoadingDialog(context);
		bar.show();
	}

	public void setSelect(boolean state) {
	}

	private View.OnClickListener ivClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the icon first, then passes the new state, read back from the same view, to
			// the adapter's setAll.
			if (v.isSelected()) {
				ivClick.setSelected(false);
			} else {
				ivClick.setSelected(true);
			}
			myHotSongGridListAdapter.setAll(v.isSelected());
		}
	};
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
		// For example, ["3","7"] builds "3,7,", which is compared with mySuperSetStr to set
		// isChange. The trailing comma is then cut, leaving "3,7".
		if (subscribedList != null && subscribedList.size() > 0) {
			for (String s : subscribedList) {
				str = str + s + ",";
			}
			if (!mySuperSetStr.equals(str)) {
				isChange = true;
			}
			str = str.substring(0, str.length() - 1);
		}
		// An empty selection is refused with a toast only when mySuperSetStr was non-empty.
		// Otherwise the string, which may be empty, goes back with result code 2 under
		// "fodlerIds", along with isChange.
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
		back();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mySuperSetStr = "";
		setContentView(R.layout.my_hot_song_grid_list);
		InitView();
		new getDataAsyn().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
