/*
 * Shows up to 50 topics from the first page of the current user's fans club, and opens a topic's
 * chat screen when an item is tapped. The constructor builds a custom empty view whose image
 * starts PublishedActivity, turns off the loading indicator and starts loading. getData fills
 * mDataList. setAdapter wraps that list and also installs the item-click handler, which reads the
 * same list by position.
 */
package com.norvavel.music.fm.listview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.PublishedActivity;
import com.norvavel.music.fm.adapter.TopicListAdapter;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.TopicInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;

import java.util.List;

public class TopicItemListView extends BaseListView1<TopicInfo>{
	private Context mContext;
	private List<TopicInfo> mDataList;
	public TopicItemListView(Context context) {
		super(context);
		mContext = context;
		
		// The empty view's image and background replace the default text, so the user can start a
		// new post directly from an empty topic list.
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		View emptyView = mLayoutInflater.inflate(R.layout.local_folder_list_empty, null);
		LinearLayout ll = (LinearLayout)emptyView.findViewById(R.id.ly_fav_empty);
		ll.setBackgroundResource(R.color.topic_bar_bg);
		ImageView iv = (ImageView)emptyView.findViewById(R.id.iv_empty);
		iv.setBackgroundResource(R.drawable.nonetalk_but_addtalk);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(mContext, PublishedActivity.class);
				mContext.startActivity(intent);
			}
		});
		setBackgroundColor(getResources().getColor(R.color.topic_bar_bg));
		TextView tv =  (TextView)emptyView.findViewById(R.id.tv_localmusic_title1);
		// Both title views are cleared, so only the drawable background carries the empty-state
		// message.
		tv.setText("");
		tv.setBackgroundResource(R.drawable.nonetalk_words);
		tv.setVisibility(View.VISIBLE);
		TextView tv1 =  (TextView)emptyView.findViewById(R.id.tv_localmusic_title);
		tv1.setText("");
		SetSpEmptyView(emptyView);
		SetShowLoading(false);
		GetDataAsync();
	}
	@Override
	protected Page<TopicInfo> getData() {
		Page<TopicInfo> page;
		try{
			page = new Page<TopicInfo>();
			// Without fans camp info, no fetch happens and mDataList keeps its earlier value,
			// which is null before any load. In that case a Page with no list set is returned, not
			// null, unlike the failure case below.
			if (LoginBusiness.getFansCampInfo() != null) {
				Interactive interactive = new Interactive(mContext);
				mDataList = interactive.getFansClubTopics(LoginBusiness.getFansCampInfo()
						.getId(), 1, 50);
			}
			if(mDataList!=null){
				page.setNum(mDataList.size());//设置一页总数
				page.setList(mDataList);//设置当前页需显示的数据
				page.setTotalCount(mDataList.size());//设置总条目数
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any error during the fetch returns null instead of a partly filled page.
			page=null;
		}
		return page;
	}

	/**
	 * Lets the owner stop the loading state when the screen closes.
	 */
	public void onClose(){
		endLoading();
	}

	@Override
	protected BaseAdapter setAdapter() {
		TopicListAdapter adapter=new TopicListAdapter(mContext, mDataList);
		// The click handler is installed each time an adapter is created, and each new one
		// replaces the previous handler.
		GetListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mDataList != null && mDataList.size() > 0) {
					try {
						// Position indexes mDataList, the same list the adapter was built from. An
						// out-of-range index is caught below.
						TopicInfo topicInfo = mDataList.get(position);
						if (topicInfo != null) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// The chat host and chat id are put in the bundle as separate strings
							// alongside the whole serialized topic.
							bundle.putSerializable("TopicInfo", topicInfo);
							bundle.putString("chatHost", topicInfo.getRoomChatHost());
							bundle.putString("chatId",
									topicInfo.getRoomChatId());
							intent.putExtras(bundle);
							LogUtil.Verbose("chatModule", "itemclick chatHost:" + topicInfo.getRoomChatHost());
							LogUtil.Verbose("chatModule", "itemclick chatId:" + topicInfo.getRoomChatId());
							MainApplication.getMain().jump(44, intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return adapter;
	}

}
