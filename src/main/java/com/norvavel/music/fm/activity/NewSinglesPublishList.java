/*
 * Shows the new-release page with a horizontal strip of new discs and a vertical list of new
 * singles, and records the newest date found among them. onCreate inflates the layout, hides both
 * sections and starts GetDataAsyncTask. The task fetches data off the UI thread into the fmList,
 * musicList and configItems fields. Its onPostExecute reads those fields to build the adapters and
 * reveal whichever sections have data. The two click listeners later index the same lists by row
 * position, so each list must stay in step with its adapter.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.NewDiscListViewAdapter;
import com.norvavel.music.fm.adapter.NewSinglesListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.ConfigItem;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.SinglesResultInfo;
import com.norvavel.music.fm.po.UpdateDate;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.CustomListView;
import com.norvavel.music.fm.widget.HorizontalListView;
import com.norvavel.statistic.Statistic;

import java.util.List;

/**
 * 最新单曲新上架二级页面
 */
public class NewSinglesPublishList extends Base {
	ImageView dash;
	RelativeLayout rlNewDiscs;
	private HorizontalListView lvNewDisc;
	RelativeLayout rlNewSingles;
	/**
	 * Declared as ListView but filled with a CustomListView in InitView.
	 */
	private ListView lvNewSingles;
	private NewDiscListViewAdapter newDiscListAdapter;
	private NewSinglesListAdapter newSinglesListAdapter;
	private List<ConfigItem> configItems;
	private List<Fm> fmList;
	private List<MusicPO> musicList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_singles_publish_list);
		InitialTopView(false);
		InitView();
		// The URL argument is ignored by doInBackground, which calls Interactive directly.
		GetDataAsyncTask task = new GetDataAsyncTask();
		String urlString = "";
		task.execute(urlString);
		isGestureBack = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if onPostExecute received a non-null singles list, so it can
		// still be null here.
		if (newSinglesListAdapter != null) {
			newSinglesListAdapter.destroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the page, so the title is reset each time the activity becomes
		// visible again.
		SetState(0);
		tvTitle.setText("新歌首发");
	}

	/**
	 * 异步获取最新抢先听的专辑和单曲数据
	 */
	class GetDataAsyncTask extends
			AsyncTask<String, Integer, SinglesResultInfo> {

		@Override
		protected SinglesResultInfo doInBackground(String... params) {
			SinglesResultInfo singlesResult = new Interactive(
					NewSinglesPublishList.this).getNewSinglesPublish();
			// A null result skips both follow-up queries, and onPostExecute then leaves both
			// sections hidden.
			if (singlesResult == null) {
				return singlesResult;
			}
			String discFolderIds = singlesResult.getDiscFolderIds();
			String singlesFolderIds = singlesResult.getSinglesFolderIds();
			// These fields are written on the background thread and read only in onPostExecute,
			// which runs after doInBackground returns.
			configItems = singlesResult.getConfigItems();
			// 获取最新专辑信息
			if (!TextUtils.isEmpty(discFolderIds)) {
				fmList = new Interactive(NewSinglesPublishList.this)
						.queryChart(discFolderIds);
			}
			// 获取最新单曲信息
			if (!TextUtils.isEmpty(singlesFolderIds)) {
				// configItems goes both into this query and into the singles adapter, so both see
				// the same configuration.
				musicList = new Interactive(NewSinglesPublishList.this)
						.getNewSinglesMusics(singlesFolderIds, configItems);
				if (musicList != null) {
					for (MusicPO po : musicList) {
						LogUtil.VerboseWithCurrentDate(po.getMusicName()
								+ "1:" + po.getState());
						// Each track's stored local status is looked up before the list reaches
						// the UI, so the adapter starts from that status.
						DBUtils.getMusicStatus(NewSinglesPublishList.this,
								po);
					}
				}
			}
			return singlesResult;

		}

		@Override
		protected void onPostExecute(SinglesResultInfo result) {
			super.onPostExecute(result);
			endLoading();
			if (result != null) {
				String discsDateString = "";
				String singlesDateString = "";
				// 处理最新专辑信息
				if (fmList != null) {
					String latestDiscDateString = "";
					for(Fm fm : fmList){
						String discDateString = fm.getUpdateDate();
						if(discDateString != null){
							// The first non-null date seeds the running value, so the first
							// comparison is between that date and itself.
							if(latestDiscDateString == ""){
								latestDiscDateString = discDateString;
							}

							// Disc dates may use slashes, and both sides are turned into dashes
							// before comparing. A value like 2020/01/05 becomes 2020-01-05.
							latestDiscDateString = latestDiscDateString.replaceAll("/", "-");
							discDateString = discDateString.replaceAll("/", "-");
							discsDateString = Utils.compareDateString(NewSinglesPublishList.this, discDateString, latestDiscDateString);
							// The comparison result is carried into the next iteration, so after
							// the loop discsDateString holds the fold over every non-null disc
							// date.
							latestDiscDateString = discsDateString;
						}
					}
					if (newDiscListAdapter == null) {
						newDiscListAdapter = new NewDiscListViewAdapter(
								NewSinglesPublishList.this, fmList);

					}
					// 设置横滑列表高度
					int height = 0;
					int pad = AsyncImageLoader.getPixels(
							NewSinglesPublishList.this, 50);
					// Leaves the result of getPixels(50) as horizontal margin and splits the rest
					// into three item widths, then adds getPixels(10). With a 1080 px screen and
					// getPixels returning 150 and 30, the height is (1080 - 150) / 3 + 30 = 340.
					height = (MainApplication.getScreenWidth() - pad) / 3;
					height += AsyncImageLoader.getPixels(
							NewSinglesPublishList.this, 10);
					LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, height);
					lvNewDisc.setLayoutParams(linearParams);
					rlNewDiscs.setVisibility(View.VISIBLE);

					lvNewDisc.setAdapter(newDiscListAdapter);
					lvNewDisc.setOnItemClickListener(itemClickListener);
				}
				// 处理最新单曲信息
				if (musicList != null) {
					String latestSinglesDateString = "";
					for(MusicPO po : musicList){
						String singlesDateTemp = po.getUpdateDate();
						if(singlesDateTemp != null){
							if(latestSinglesDateString == ""){
								latestSinglesDateString = singlesDateTemp;
							}
							// Singles dates are folded the same way as disc dates, but without the
							// slash-to-dash step.
							singlesDateString = Utils.compareDateString(NewSinglesPublishList.this, singlesDateTemp, latestSinglesDateString);
							latestSinglesDateString = singlesDateString;
						}
						
					}
					if (newSinglesListAdapter == null) {
						newSinglesListAdapter = new NewSinglesListAdapter(
								NewSinglesPublishList.this, musicList,
								configItems);
					}
					rlNewSingles.setVisibility(View.VISIBLE);
					lvNewSingles.setAdapter(newSinglesListAdapter);
					lvNewSingles
							.setOnItemClickListener(listItemClickListener);
				}
				
				// 更新日期
				int timeIndex = singlesDateString.indexOf("T");
				// Only the part before any T is kept, so a date-time value is reduced to its date
				// before it is compared with the disc date.
				String singesYearMonthDate = timeIndex >= 0 ? singlesDateString.substring(0, timeIndex) : singlesDateString;
				// If either section was missing, its date string is still empty when passed here.
				String updateDate = Utils.compareDateString(NewSinglesPublishList.this, discsDateString, singesYearMonthDate);
				LogUtil.Verbose("localDateString", "localDateString NewSinglesPublishList:" + updateDate);
				// Stores the combined date under the new-track category on the application-wide
				// UpdateDate.
				MainApplication.getInstance().getUpdateDate()
						.setDateString(updateDate, UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_NEW_TRACK);



			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startLoading(NewSinglesPublishList.this);
		}
	}

	/**
	 * 初始view控件
	 */
	private void InitView() {
		lvNewDisc = (HorizontalListView) (this)
				.findViewById(R.id.lv_new_disc);
		lvNewSingles = (CustomListView) (this)
				.findViewById(R.id.lv_new_singles);
		rlNewDiscs = (RelativeLayout) (this).findViewById(R.id.rl_new_disc);
		rlNewSingles = (RelativeLayout) (this)
				.findViewById(R.id.rl_new_singles);
		// 初始显示层
		rlNewDiscs.setVisibility(View.GONE);
		rlNewSingles.setVisibility(View.GONE);
		dash = (ImageView) (this).findViewById(R.id.dash);
		Utils.fixBackgroundRepeat(dash);
	}

	// 点击专辑条目监听
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps straight into fmList, the same list the disc adapter was built
			// from.
			Fm fm = fmList.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("fm", fm);
			intent.putExtras(bundle);
			intent.putExtra("tag", "newTrack");
			// Statistics errors are caught so a failed event can't block the navigation below.
			try {
				Statistic.getInstance(NewSinglesPublishList.this).event("liushengji",
						"newDiscOnClick", "fmId=" + fm.getId(),
						"新碟上架", LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			MainApplication application = (MainApplication) getApplication();
			try {
				// Opens page code 25 through the main activity, passing the chosen Fm and the
				// newTrack tag.
				MainApplication.getMain().jump(25,
						intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	// 点击单曲条目监听
	AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row positions line up with musicList because the singles adapter was built from that
			// list.
			MusicPO chartMusic = musicList.get(position);

			if (chartMusic != null
					&& !TextUtils.isEmpty(Integer.toString(chartMusic
							.getFmId()))) {
				Intent intent = new Intent();
				intent.putExtra("playFmID", chartMusic.getFmId() + "");
				intent.putExtra("playMusicId", chartMusic.getMusicId());
				intent.putExtra("from", "newTrack");
				intent.putExtra("tag", "newTrack");
				intent.putExtra("isFmPlay", true);

				try {
					Statistic.getInstance(NewSinglesPublishList.this).event(
							"liushengji",
							"newSongOnClick",
							"fmId=" + chartMusic.getFmId() + "&musicId="
									+ chartMusic.getMusicId(), "最新单曲",
							LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Called before the jump below, so the application's play-list state is set before
				// the page opens.
				MainApplication.getInstance().setJumpPlayListAndIntent();
				MainApplication.getMain().jump(
						53, intent);

			}

		}
	};

}
