/*
 * Shows up to three announcements of a fan group, with a loading animation while the first fetch
 * runs and an empty image if that fetch yields nothing. onCreate starts the fetch and also a task
 * that rewrites a local timestamp record for the group. When the fetch finishes, it builds an
 * adapter over the page's list and wires pull-to-refresh, which refills that same list in place.
 * Load-more is disabled and its callback does nothing. The adapter draws the first row with its
 * own layout and the rest with a second layout, marking the second row with a tip label.
 */
package com.norvavel.music.fm.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.FansClubNoticeInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.TFansNum;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FansClubNoticeList extends Base {
	public AnimationDrawable animationDrawable;
	private LayoutInflater mInflater;
	private XListView mListView;
	private MyAdapter adapter;
	private Page<FansClubNoticeInfo> page;
	/**
	 * Formats the publish date as month and day only, with no year or time.
	 */
	SimpleDateFormat df = new SimpleDateFormat("MM-dd");
	private long fansGroupId;
	private boolean isloading;
	private RelativeLayout rlLoading;
	private RelativeLayout rlBg;
	private ImageView ivLoading;
	private TextView tvNoticeTitle;
	private TextView tvPublish;
	private TextView tvContent;
	private LinearLayout llNew;
	private TextView tvNew;
	private ImageView ivEmpty;
	private TextView tvTip;

	/**
	 * Must run after showLoading, which sets animationDrawable; it hides the loading overlay
	 * whatever the fetch outcome.
	 */
	private void StopLoading() {
		animationDrawable.stop();
		rlLoading.setVisibility(View.GONE);
	}
	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * 显示loading动画
	 * 
	 */
	private void showLoading() {
		// Takes the animation from the loading image's background and stores it in the field so
		// StopLoading can stop it later.
		rlLoading.setVisibility(View.VISIBLE);
		ImageView ivLoading = (ImageView) this.findViewById(R.id.iv_loading);
		ivLoading.setBackgroundResource(R.anim.loading_anim);
		animationDrawable = (AnimationDrawable) ivLoading.getBackground();
		animationDrawable.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fans_club_notice_list);
		InitialTopView(false);
		// -1 is the fallback when the intent carries no group id; it is passed unchanged to the
		// fetch and the local record.
		fansGroupId = getIntent().getLongExtra("fansGroupId", -1);
		mListView = (XListView) this.findViewById(R.id.lv_fans_notice);
		mListView.setCacheColorHint(0);
		mInflater = LayoutInflater.from(this);
		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		rlBg = (RelativeLayout) findViewById(R.id.rl_bg);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
		ivEmpty = (ImageView) findViewById(R.id.iv_empty);
		ivEmpty.setVisibility(View.GONE);
		// Starts with the bar background; it is switched to white only if the first fetch returns
		// no notices.
		rlBg.setBackgroundColor(getResources().getColor(R.color.topic_bar_bg));
		new getDataAsyn().execute();
		new updateDBFansNumTimeAsynTask().execute();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		tvTitle.setText("公告");
		rlPlayer.setVisibility(View.INVISIBLE);
		SetState(0);
	}

	/**
	 * 获取数据
	 */
	private class getDataAsyn extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Fetches at most three notices and caps the reported total at three, so the count
				// given to the list stays at most three. A null page throws inside the try, is
				// logged, and leads to the empty view.
				page = new Interactive(FansClubNoticeList.this).getFansNotices2Page(fansGroupId, 0, 3, -1);
				if(page.getTotalCount() > 3){
					page.setTotalCount(3);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			StopLoading();
			// Needs at least one row; otherwise the empty image and white background are shown and
			// no refresh listener is attached.
			if(page != null && page.getList() != null && page.getList().size() > 0){
				adapter = new MyAdapter(page.getList());
				mListView.setAdapter(adapter);
				// Turns pull-up loading off after onPreExecute enabled it, which matches the empty
				// onLoadMore below.
				mListView.setPullLoadEnable(false);
				mListView.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						new AsyncTask<Void, Void, Void>(){
							private Page<FansClubNoticeInfo> temp;
							@Override
							protected Void doInBackground(Void... params) {
								try {
									temp = new Interactive(FansClubNoticeList.this).getFansNotices2Page(fansGroupId, 0 , 3, -1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
							
							@Override
							protected void onPostExecute(Void result) {
								// Rows are replaced only on success, and the capped total from the
								// first fetch is kept for refreshHasLoadInfo.
								if (temp != null && temp.getList() != null) {
									page.getList().clear();
									page.getList().addAll(temp.getList());
								}
								adapter.notifyDataSetChanged();
								mListView.refreshHasLoadInfo(adapter.getCount(), page.getTotalCount());
								onLoad();
								mListView.invalidate();
							}
						}.execute();					
					}
					@Override
					public void onLoadMore() {
					}
				});
			}else{
				ivEmpty.setVisibility(View.VISIBLE);
				rlBg.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}

		@Override
		protected void onPreExecute() {
			// Pull-up is enabled before the fetch and disabled again in onPostExecute only when
			// rows arrive; showLoading runs here so StopLoading has an animation to stop.
			mListView.setPullLoadEnable(true);
			super.onPreExecute();
			showLoading();
		}
	}

	/**
	 * Reads rows from the list it is given, by position; getItem and getItemId both return the
	 * position itself.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<FansClubNoticeInfo> list;

		public MyAdapter(List<FansClubNoticeInfo> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FansClubNoticeInfo obj = null;
			if (list != null) {
				obj = list.get(position);
			}
			// Falls back to the parent view when the field is not yet set.
			if(mListView==null){
				mListView=(XListView)parent;
			}
			if (position == 0) {
				NewNoticeHolder holder;
				// BaseAdapter reports a single view type, so both layouts recycle through one
				// pool; a recycled view is reused only if its tag is the matching holder type, and
				// otherwise a fresh view is inflated.
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof NewNoticeHolder) {
					holder = (NewNoticeHolder) convertView.getTag();
				} else {
					holder = new NewNoticeHolder();
					convertView = mInflater.inflate(R.layout.fans_club_notice_new_adapter, null);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_notice_title);
					holder.tvPublish = (TextView) convertView.findViewById(R.id.tv_publish);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					convertView.setTag(holder);
				}
				// 生成dataItem内容
				if (!TextUtils.isEmpty(obj.getTitle())) {
					holder.tvTitle.setText(obj.getTitle());
				}
				if (!TextUtils.isEmpty(obj.getNoticeContent())) {
					holder.tvContent.setText(obj.getNoticeContent());
				}
				// The publish line reads 由<user>发布于<MM-dd> and is set only when a user name
				// exists; getCreateTime must not be null because toLocaleString is called on it.
				if (!TextUtils.isEmpty(obj.getUserName()) && !TextUtils.isEmpty(obj.getCreateTime().toLocaleString())) {
					holder.tvPublish.setText("由" + obj.getUserName() + "发布于" + df.format(obj.getCreateTime()));
				}
			} else {
				NoticeHolder holder;
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof NoticeHolder) {
					holder = (NoticeHolder) convertView.getTag();
				} else {
					holder = new NoticeHolder();
					convertView = mInflater.inflate(R.layout.fans_club_notice_adapter, null);
					holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
					holder.tvPublish = (TextView) convertView.findViewById(R.id.tv_publish);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					holder.tvTips = (TextView) convertView.findViewById(R.id.tv_tip);
					convertView.setTag(holder);
				}
				// Only the second row, the first regular notice, shows the tip label; the others
				// hide it explicitly because a recycled view may still have it visible.
				if (position == 1) {
					holder.tvTips.setVisibility(View.VISIBLE);
				}else{
					holder.tvTips.setVisibility(View.GONE);
				}
				// 生成dataItem内容
				if (!TextUtils.isEmpty(obj.getTitle())) {
					holder.tvTitle.setText(obj.getTitle());
				}
				if (!TextUtils.isEmpty(obj.getNoticeContent())) {
					holder.tvContent.setText(obj.getNoticeContent());
				}
				if (!TextUtils.isEmpty(obj.getUserName()) && !TextUtils.isEmpty(obj.getCreateTime().toLocaleString())) {
					holder.tvPublish.setText("由" + obj.getUserName() + "发布于" + df.format(obj.getCreateTime()));
				}
			}

			return convertView;
		}
	}

	private class NoticeHolder {
		private TextView tvTitle;
		private TextView tvPublish;
		private TextView tvContent;
		private TextView tvTips;
	}
	
	private class NewNoticeHolder {
		private TextView tvTitle;
		private TextView tvPublish;
		private TextView tvContent;
	}
	
	/**
	 * Writes the same kind of timestamp record as the activity list does, here with type 4 for
	 * this group's notices, again deleting before inserting with the same object.
	 */
	private class updateDBFansNumTimeAsynTask extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			TFansNum fansNumObj = new TFansNum();
			fansNumObj.setFansNumTime(formatter.format(new Date(System.currentTimeMillis())));
			fansNumObj.setFansNumfansId(fansGroupId);
			fansNumObj.setFansNumType(4);
			DBUtils.deleteTFansNum(FansClubNoticeList.this, fansNumObj);
			DBUtils.insertTFansNum(FansClubNoticeList.this, fansNumObj);
			return null;
		}
		
	}
}
