/*
 * Shows a small popup above an anchor view that lists three actions: report a lyric error, report
 * a song error and refresh lyrics. The constructor inflates the list into the inner pop window and
 * binds the rows from getData; clicks are dispatched by each row's tag. A report runs
 * reportLrcOrSongErrorAsyn, which logs a statistics event and sends the report through
 * Interactive. Refresh logs an event and calls the callback registered with setRefreshLrcCallBack.
 * Every click closes the popup.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.WarningListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.ReportDetail;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

public class PopwindowForReport extends PopupWindow {
	/**
	 * showPopWindow, dissMiss and the click handler all act on this window.
	 */
	private PopupWindow pop;
	protected final View anchor;
	private View root;
	private final Context context;
	private final LayoutInflater inflater;
	private ListView listView;
	private List<ReportDetail> list;
	WarningListAdapter warningListAdapter;
	private ReloadLrcCallBack reloadLrcCallBack;
	public interface ReloadLrcCallBack {
		void refreshLrc(boolean isFresh);
	}
	private MusicPO music;

	public PopwindowForReport(View anchor,MusicPO music) {
		super(anchor);
		this.anchor = anchor;
		this.context = anchor.getContext();
		this.inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.warning_list, null);
		listView = (ListView) root.findViewById(R.id.listview);
		initPopView();
		list = getData();
		if (list != null) {
			warningListAdapter = new WarningListAdapter(context, list);
			listView.setAdapter(warningListAdapter);
			listView.setOnItemClickListener(itemClickListener);
		}
		// music is stored after the listener is set and is read only on a click or in the task; if
		// it is null, no events or reports are sent.
		this.music = music;
	}

	private void initPopView() {
		pop = new PopupWindow(root, AsyncImageLoader.getPixels(context, 150),
				AsyncImageLoader.getPixels(context, 170));
		// A ColorDrawable with color 0 gives a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0);
		pop.setBackgroundDrawable(dw);
		pop.update();
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		pop.setTouchable(true);
		pop.setOutsideTouchable(false);
		pop.setFocusable(true);
	}

	
	public void dissMiss() {
		if (pop.isShowing())
			pop.dismiss();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row tags are the fixed strings set in getData, so they are never null here.
			final String tag = list.get(position).getTag();
			if(tag.equals("errorLrc")){
				MyToast.makeText(context, "报错信息已发送!", Toast.LENGTH_SHORT).show();
				new reportLrcOrSongErrorAsyn().execute("lrc_error");
			}else if(tag.equals("freshSong")){
				if(music != null && !Utils.isEmpty(music.getMusicName())){
					Statistic.getInstance(context).event("liushengji", "RefreshLrc", "musicName="+music.getMusicName(), "刷新歌词", LoginBusiness.getTomId());
				}
				// If no callback is registered, the refresh row only logs the event.
				if(reloadLrcCallBack != null){
					reloadLrcCallBack.refreshLrc(true);
				}
				
			}else if(tag.equals("errorSong")) {
				new reportLrcOrSongErrorAsyn().execute("track_error");
				MyToast.makeText(context, "报错信息已发送!", Toast.LENGTH_SHORT).show();
			}
			if(pop.isShowing())
			{
				pop.dismiss();
			}
		}
	};

	/**
	 * Row order is lyric error, song error, refresh, and adapter positions map onto this order.
	 */
	List<ReportDetail> getData() {
		List<ReportDetail> list = new ArrayList<ReportDetail>();
		ReportDetail detail = new ReportDetail();
		ReportDetail detail2 = new ReportDetail();
		detail = new ReportDetail();
		detail.setIcon(R.drawable.ic_warning_lrc);
		detail.setDescription("歌词报错");
		detail.setTag("errorLrc");
		list.add(detail);
		detail2 = new ReportDetail();
		detail2.setIcon(R.drawable.ic_warning_song);
		detail2.setDescription("歌曲报错");
		detail2.setTag("errorSong");
		list.add(detail2);
		detail2 = new ReportDetail();
		detail2.setIcon(R.drawable.ic_fresh);
		detail2.setDescription("刷新歌词");
		detail2.setTag("freshSong");
		list.add(detail2);
		return list;
	}
	
	public void setRefreshLrcCallBack(ReloadLrcCallBack callback) {
		this.reloadLrcCallBack = callback;
	}


	public void showPopWindow() {
		if (!pop.isShowing()) {
			int off = (MainApplication.getScreenWidth() - pop.getWidth() - anchor.getWidth() - (AsyncImageLoader.getPixels(context, 15)))/2;
			// Screen coordinates with NO_GRAVITY place the popup's right edge 10 px right of the
			// anchor's center and its bottom 5 px above the anchor's top; with popup width 300 and
			// an anchor 80 wide at x=900, dx=-250, so the popup spans 650 to 950.
			int dx = (pop.getWidth() - anchor.getWidth()/2 - 10)*-1;
			int dy = -(pop.getHeight())-5;
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			pop.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]+dx, location[1]+dy);
		}
	}

	private class reportLrcOrSongErrorAsyn extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			if (params != null && params.length > 0) {
				String errorType = params[0];
				if(errorType.equals("lrc_error")) {  
					if(music != null && !Utils.isEmpty(music.getMusicName())){
						Statistic.getInstance(context).event("liushengji", "ReportLrcError", "musicName="+music.getMusicName(), "歌词报错", LoginBusiness.getTomId());
					}
               }else if (errorType.equals("track_error")) {
               	if(music != null && !Utils.isEmpty(music.getMusicName())){
									Statistic.getInstance(context).event("liushengji", "ReportSongError", "musicName="+music.getMusicName(), "歌曲报错", LoginBusiness.getTomId());
								}
               }
				// The report is sent only when the song has a non-empty id; in that case the task
				// returns the report result, otherwise false, as it also does with no params.
				if(music != null && !Utils.isEmpty(music.getMusicId())){
					return new Interactive(context).reportLrcOrSongError(
							music.getMusicId(), errorType);
				}
				
			}
			return false;
		}
	}
	
}
