/*
 * Shows the latest comments in a list and opens a comment's resource when a row is tapped.
 * initData builds a TimeConsumingDialog whose callback fetches the list through HomeBusiness in
 * onExecute, then binds a CommentsAdapter and the click listener in onComplete. onResume runs that
 * dialog, so the list is fetched again each time the activity resumes. The grandparent activity
 * serves as the context throughout, so this activity must be hosted two levels deep. A tapped
 * row's fields are packed into an Intent and passed to MainApplication.getMain().jump.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.home.HomeBusiness;
import com.dordavo.android.po.EveryBodySay;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.home.CommentsAdapter;
import com.norvavel.music.fm.R;

import java.util.List;

/**
 * 最新评论
 * */
public class NewComments1 extends Base {
	/**
	 * Replaced with a new instance on every fetch, using the grandparent activity as its context.
	 */
	private HomeBusiness homeBusiness;
	/** ListView： 最新评论 */
	private ListView lvNewComments;
	private CommentsAdapter adapter;
	/** 新评论列表 */
	private List<EveryBodySay> newCommentList = null;
	TimeConsumingDialog timeConsumingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_comments1);

		lvNewComments = (ListView) findViewById(R.id.lv_new_comments);
		// The dialog must exist before onResume calls execute on it, and onCreate always runs
		// first.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the comments.
		timeConsumingDialog.execute();
	}

	/** 初始化数据 */
	void initData() {
		timeConsumingDialog = new TimeConsumingDialog(getParent().getParent(), "获取最新评论", new TimeConsumingDialog.TimeConsumingCallBack() {
			
			@Override
			public void onTimeOut(Bundle para) {
			}
			
			@Override
			public void onExecute(Bundle para) {
				homeBusiness = new HomeBusiness(getParent().getParent());
				newCommentList = homeBusiness.getNewCommentsList();
				
			}
			
			@Override
			public void onComplete(Bundle para) {
				// Rebuilt on each completion so the list shows the freshly fetched comments.
				adapter = new CommentsAdapter(getParent().getParent(), newCommentList,
        				lvNewComments);
				lvNewComments.setAdapter(adapter);
				lvNewComments.setOnItemClickListener(newCommentsItemClick);
				
			}
		});
	}

	/** 最新评论 列表监听 */
	private AdapterView.OnItemClickListener newCommentsItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (newCommentList != null) {
				// arg2 is the tapped position, which lines up with the list the adapter was given.
				EveryBodySay everyBodyTalking = newCommentList.get(arg2);
				Intent intent = new Intent();
				// For example, name "Song" and author "Singer" give "Song—Singer", and a null name
				// becomes the text "null".
				intent.putExtra("resourceInfo",
						new StringBuilder(String.valueOf(everyBodyTalking.getResourceName())).append(
								"—").append(
								everyBodyTalking.getResourceAuthor()).toString());
				intent.putExtra("resourceName", everyBodyTalking.getResourceName());
				// The numeric id is sent as a String.
				intent.putExtra("resourceId", String
						.valueOf(everyBodyTalking.getResourceId()));
				intent.putExtra("resourceAuthor", everyBodyTalking
						.getResourceAuthor());
				intent.putExtra("userId", everyBodyTalking.getUserId());
				intent.putExtra("content",
						everyBodyTalking.getContent());
				try {
					
					// Any exception from the jump is only logged, so a failed navigation leaves
					// this screen as it is.
					MainApplication.getMain().jump(6, intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	public boolean onSearchRequested() {
	    // Inside a TabActivity the search key goes to the tab host, and otherwise it is handled
	    // here.
	    return getParent() instanceof TabActivity
	        ? getParent().onSearchRequested()
	        : super.onSearchRequested();
	}
}
