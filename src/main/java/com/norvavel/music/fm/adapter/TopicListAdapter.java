/*
 * Binds a list of TopicInfo objects to feed rows that show the author, topic text, counters, a
 * relative post time, and either one picture or a grid of thumbnails laid out three to a row. The
 * constructor fixes the thumbnail edge length once from the screen width. getView then sizes each
 * row's GridView from that length and gives it a fresh ImageItemGridAdapter. Each grid carries its
 * TopicInfo as its tag, so ItemClickListener can open PhotoBrowseActivity at the tapped thumbnail.
 * Tapping the like icon sends the praise request on an AsyncTask; on a 200 result the topic is
 * marked liked, and the list is redrawn either way.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.TopicInfo;
import com.norvavel.music.fm.touchimageview.PhotoBrowseActivity;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.widget.MyToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TopicListAdapter extends BaseAdapter {

	/**
	 * Edge length in pixels of one thumbnail, shared by every row's grid adapter and used to
	 * compute each grid's height.
	 */
	private int mImageW;
	private ListView mlistView;
	private LayoutInflater mInflater;
	private List<TopicInfo> mTopics;
	private Context mContext;
	private ImageItemGridAdapter imageItemGridAdapter;
	private DisplayImageOptions options;
	private DisplayImageOptions  normalOptions;

	/**
	 * Shows a toast when a message with what 0 arrives; other message codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				MyToast.makeText(mContext, "最多选择9张图片", 400).show();
				break;
			}
		}
	};

	/**
	 * The context is cast to Activity to read the display metrics, so it must be an Activity
	 * context or the cast throws ClassCastException.
	 */
	public TopicListAdapter(Context mContext, List<TopicInfo> mTopics) {
		this.mContext = mContext;
		this.mTopics = mTopics;
		 mInflater = LayoutInflater.from(mContext);
		// The small placeholder options are used for the avatar, and normalOptions with the larger
		// placeholder for the single topic picture; RGB_565 uses half the bitmap memory of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory().showImageForEmptyUri(R.drawable.loadingpic_small)
		.showImageOnFail(R.drawable.loadingpic_small).cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		normalOptions = new DisplayImageOptions.Builder()
		.cacheInMemory().showImageForEmptyUri(R.drawable.loadingpic_normal)
		.showImageOnFail(R.drawable.loadingpic_normal).cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// For example, a 1080-pixel-wide screen where 50dp converts to 150 pixels gives (1080 -
		// 150) / 3 = 310 pixels per thumbnail; integer division drops any remainder.
		int width = dm.widthPixels;
		// three thumbnails per row, minus 50dp of margins
		mImageW = (width - AsyncImageLoader.getPixels(mContext, 50)) / 3;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		if (mTopics != null)
			return mTopics.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only swaps the tapped ImageView to the liked icon and shows a toast; it sends no request.
	 */
	View.OnClickListener onTopClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MyToast.makeText(mContext, "顶成功", 0).show();
			((ImageView) v).setImageResource(R.drawable.icon_like);
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the adapter to be attached to a ListView.
		if (mlistView == null)
			mlistView = (ListView) parent;
		ViewHolder holder;
		// Child views are looked up only for newly inflated rows; recycled rows reuse the
		// ViewHolder stored in their tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.topic_item_adapter_new,
					null);
			holder = new ViewHolder();
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			holder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.iv_user_photo);
			holder.tvDing = (TextView) convertView.findViewById(R.id.tv_ding);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tvAttendNum = (TextView) convertView.findViewById(R.id.tv_attend_num);
			holder.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_num);
			holder.tvShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
			holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tv_reply_count);
			holder.tvDing = (TextView) convertView.findViewById(R.id.tv_ding);
			holder.gridView= (GridView) convertView.findViewById(R.id.grid_view_item);
			holder.ivLike=(ImageView)convertView.findViewById(R.id.iv_like);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// Every field below is rebound on each call because a recycled row still shows the
		// previous topic's values.
		final TopicInfo topicInfo = mTopics.get(position);
		if (topicInfo != null){
		// A non-null thumbnail list shows the grid and hides the single picture; a null list does
		// the reverse.
		List<String> thums = topicInfo.getSmallPicList();
		if(thums != null){
			ImageItemGridAdapter imageItemGridAdapter =new ImageItemGridAdapter(mContext, thums);
			imageItemGridAdapter.setImageW(mImageW);
			ViewGroup.LayoutParams layoutParams=holder.gridView.getLayoutParams();
			// The row count is the ceiling of size / 3: 5 thumbnails give 5 / 3 = 1, plus 1 for
			// the remainder, so 2 rows.
			int rowCount = thums.size()/3;
			if(thums.size()%3 != 0)
				rowCount++;
			// An empty list leaves rowCount at 0, so the grid keeps one thumbnail's height.
			layoutParams.height = mImageW;
			// With 2 rows, a 310-pixel thumbnail and 5dp as 15 pixels, the height is 310 * 2 + 15
			// * 1 = 635.
			if(rowCount>0){
				// rows of thumbnails plus 5dp spacing between rows
				layoutParams.height = mImageW * rowCount + AsyncImageLoader.getPixels(mContext, 5)*(rowCount-1);
			}
			holder.gridView.setLayoutParams(layoutParams);
			holder.gridView.setAdapter(imageItemGridAdapter);
			// The listener holds no row state; it reads the topic from the grid's tag.
			holder.gridView.setOnItemClickListener(new ItemClickListener());
			holder.gridView.setVisibility(View.VISIBLE);
			holder.ivPhoto.setVisibility(View.GONE);
		}else{
			holder.gridView.setVisibility(View.GONE);
			holder.ivPhoto.setVisibility(View.VISIBLE);
		}
		// The tag is set on every bind, even when the grid is hidden, so it always matches the
		// topic this row now shows.
		holder.gridView.setTag(topicInfo);

         // The single picture is requested even when the grid is shown and this ImageView is
         // hidden.
         ImageLoader.getInstance().displayImage(topicInfo.getImgUrl(), holder.ivPhoto,
                 normalOptions);
		holder.tvTime.setText(topicInfo.getUpdateTime()+"小时前更新");

		
		
		
		
		
		String updateTime="";
		 // The update time is formatted to a string and parsed straight back, so milliseconds are
		 // dropped; a ParseException falls back to a fixed text.
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 updateTime = formatter.format(new Date(topicInfo.getUpdateTime()
					.getTime()));
		 if(updateTime != null && !TextUtils.isEmpty(updateTime)){
			 SimpleDateFormat  sf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d;
			try {
				d = sf.parse(updateTime);
				// Elapsed seconds are compared against 30 days (2592000), 1 day (86400), 1 hour
				// and 1 minute, largest first. For example, 90000 seconds gives 0 months but 90000
				// / 86400 = 1 day. A future time gives a negative difference and falls through to
				// the just-published text.
				long ms=(new Date()).getTime()-d.getTime();
				long ms_seconds=ms/1000;
				// show the elapsed time in months, days, hours or minutes
				if(ms_seconds/2592000>=1){
					int month=(int) (ms_seconds/2592000);
				  holder.tvTime.setText(month+"个月以前");
				}else if(ms_seconds/86400>=1){
					int day=(int) (ms_seconds/86400);
					holder.tvTime.setText(day+"天以前");
				}else if(ms_seconds/3600>=1){
					int hourse=(int) (ms_seconds/3600);
					holder.tvTime.setText(hourse+"小时以前");
				}else if(ms_seconds/60>=1){
					int min=(int) (ms_seconds/60);
					holder.tvTime.setText(min+"分钟以前");
				}else{
					holder.tvTime.setText("刚刚发布");
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
				holder.tvTime.setText("年代久远");
			}
			
		 }
		
		
		
		
		
		
		// The like icon follows isLike, which the click handler below sets before the list is
		// redrawn.
		if(topicInfo.isLike()){
			holder.ivLike.setImageResource(R.drawable.icon_like);
		}else{
			holder.ivLike.setImageResource(R.drawable.talk_but_good_normal);
		}
		holder.tvTopic.setText(""+topicInfo.getRoomTopic());
		holder.tvAttendNum.setText("关注:"+topicInfo.getAttendNumber()+"人");

		// A zero count shows a label instead of the number; the reply count below works the same
		// way.
		if(topicInfo.getPraiseNumber() == 0){
			holder.tvLikeCount.setText("赞");
		}else{
		holder.tvLikeCount.setText(""+topicInfo.getPraiseNumber());
		}
		
		
		holder.tvUsername.setText(topicInfo.getUserName());
		holder.tvShareCount.setText("分享");
		if(topicInfo.getChatNumber() == 0){
			holder.tvReplyCount.setText("评论");
		}else{
		holder.tvReplyCount.setText(""+topicInfo.getChatNumber());
		}
		if(TextUtils.isEmpty(topicInfo.getDescription())){
			holder.tvDescription.setVisibility(View.GONE);
		}else{
			holder.tvDescription.setVisibility(View.VISIBLE);
			holder.tvDescription.setText(topicInfo.getDescription());
		}
      ImageLoader.getInstance().displayImage(topicInfo.getUserPhoto(), holder.ivUserPhoto,
				options);
       
		// The listener captures this row's final topicInfo, and each bind installs a new one, so a
		// recycled row likes the topic it now shows.
		holder.ivLike.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				new AsyncTask<Long, Void, Integer>() {

					@Override
					protected Integer doInBackground(Long... id) {
						// The request runs off the UI thread; onPostExecute compares its integer
						// result with 200.
						Interactive interactive = new Interactive(mContext);
						return interactive.setPraiseTopic(topicInfo.getId());
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						if(result == 200){
						MyToast.makeText(mContext, "赞成功", 0)
								.show();
						topicInfo.setLike(true);
						}else{
							MyToast.makeText(mContext, "顶失败", 0)
							.show();
						}
						
						// The list is redrawn on both success and failure, and getView picks the
						// like icon from isLike.
						notifyDataSetChanged();
					}
				}.execute();
			}
			
		});
			}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {
		ImageView ivLike;
		ImageView ivPhoto;
		TextView tvTopic;
		TextView tvTime;
		TextView tvShareCount;
		TextView tvReplyCount;
		TextView tvDing;
		TextView tvDescription;
		TextView tvAttendNum;
		TextView tvLikeCount; 
		TextView tvUsername;
		ImageView ivUserPhoto;
		GridView gridView;

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent;
			// The tag is the TopicInfo set on the grid in getView, and position is the index of
			// the tapped thumbnail, sent as the "position" extra; putSerializable requires
			// TopicInfo to be Serializable.
			TopicInfo gv = (TopicInfo) parent.getTag();
			intent = new Intent(mContext, PhotoBrowseActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("TopicInfo", gv);
			b.putInt("position", position);
			intent.putExtras(b);
			mContext.startActivity(intent);

		}
	}

}
