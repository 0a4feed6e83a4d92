/*
 * Builds the home screen from four sections: a gallery of charts with a caption, a
 * recommended-friends list, a daily-recommendation list and a new-comments list. onCreate only
 * finds views, wires listeners and prepares a TimeConsumingDialog; loading starts in onResume,
 * which executes that dialog whenever any of the four lists is null or empty. onExecute fetches
 * only the missing lists from HomeBusiness2, and onComplete rebuilds all four adapters. Chart taps
 * and the more buttons hand navigation to the Main instance held by MainApplication.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.home.HomeBusiness2;
import com.dordavo.android.po.BillTop;
import com.dordavo.android.po.EveryBodyListen;
import com.dordavo.android.po.EveryBodySay;
import com.norvavel.music.fm.po.UserInfo;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.home.CommandFriendsAdapter;
import com.dordavo.android.views.home.DayCommandAdapter;
import com.dordavo.android.views.home.GalleryFlow;
import com.dordavo.android.views.home.NewCommentsAdapter;
import com.dordavo.android.views.home.TopAdapter;
import com.norvavel.music.fm.R;

import java.util.List;

/**
 * 首页
 */
public class Home2 extends Base {

	private static final String tag= "Home2";
	//ui
	private GalleryFlow gfTops = null;;
	private TextView tvTopName;
	private ImageButton ibTops = null;
	private RelativeLayout rlTops = null;
	private ImageButton ibCommandFriends = null;
	private ListView lvFriends = null;
	private RelativeLayout rlCommandFriends = null;
	private ImageButton ibDayCommand = null;
	private ListView lvDayCommand = null;
	private RelativeLayout rlDayCommand = null;
	private ImageButton ibNewComments = null;
	private ListView lvNewComments = null;
	private RelativeLayout rlNewComments = null;
	//adapter
	private TopAdapter topAdapter = null;
	private CommandFriendsAdapter commandFriendsAdapter;
	private DayCommandAdapter dayCommandAdapter;
	private NewCommentsAdapter newCommentsAdapter;
	//data
	private List<BillTop> billTopList = null;
	private List<UserInfo> commandFriendsList = null;
	private List<EveryBodyListen> dayCommandList = null;
	private List<EveryBodySay> newCommentsList = null;
	//business
	private HomeBusiness2 homeBusiness2;
	//thread
	private TimeConsumingDialog timeConsumingDialog;
	
	/**
	 * Looks up the tapped chart in billTopList by position, which relies on the gallery's adapter
	 * being built over that same list, and passes its id and name to Main.jump with code 16.
	 */
	private AdapterView.OnItemClickListener topItemClick =new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BillTop billTop = billTopList.get(position);
			if (billTop != null) {
				Intent intent = new Intent();
				intent.putExtra("topId", billTop.getTopId());
				intent.putExtra("topName", billTop.getTopName());
				// Any failure reaching Main is only printed, so a tap can quietly do nothing.
				try{
					Main main = MainApplication.getMain();
					main.jump(16, intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
	};
	
	/**
	 * Keeps the caption under the gallery in step with the selected chart and clears it when
	 * nothing is selected.
	 */
	private AdapterView.OnItemSelectedListener topItemSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			BillTop billTop = billTopList.get(position);
			if (billTop != null) {
				tvTopName.setText(billTop.getTopName());
			}else{
				tvTopName.setText("");
			}
			// bringToFront moves the caption above its siblings after each change, so the gallery
			// does not cover it.
			tvTopName.bringToFront();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			tvTopName.setText("");
			tvTopName.bringToFront();
		}
	};
	
	private View.OnClickListener commandFriendsClick = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			try{
				Main main = MainApplication.getMain();
				main.showBillShow();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener topsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try{
				Main main = MainApplication.getMain();
				main.showTop();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home2);
		gfTops = (GalleryFlow) findViewById(R.id.h2_gf_tops);
		ibTops =(ImageButton) findViewById(R.id.hbt_tv_more);
		rlTops = (RelativeLayout) findViewById(R.id.hbt_rl_top);
		tvTopName = (TextView) findViewById(R.id.h2_tv_top_name);
		gfTops.setOnItemClickListener(topItemClick);
		gfTops.setOnItemSelectedListener(topItemSelected);
		// The header's more button and the whole header row share one listener, and the friends
		// header controls below do the same.
		ibTops.setOnClickListener(topsClick);
		rlTops.setOnClickListener(topsClick);
		
		ibCommandFriends =(ImageButton) findViewById(R.id.cf_ib_more);
		lvFriends = (ListView) findViewById(R.id.cf_lv_friends);
		rlCommandFriends = (RelativeLayout) findViewById(R.id.cf_rl_top);
		ibCommandFriends.setOnClickListener(commandFriendsClick);
		rlCommandFriends.setOnClickListener(commandFriendsClick);
		
		ibDayCommand =(ImageButton) findViewById(R.id.dc_ib_more);
		lvDayCommand = (ListView) findViewById(R.id.dc_lv_music);
		rlDayCommand = (RelativeLayout) findViewById(R.id.dc_rl_top);
		
		ibNewComments =(ImageButton) findViewById(R.id.nc_ib_more);
		lvNewComments = (ListView) findViewById(R.id.nc_lv_coments);
		rlNewComments = (RelativeLayout) findViewById(R.id.nc_rl_top);
		
		//business
		homeBusiness2 = new HomeBusiness2(this);
		//thread
		timeConsumingDialog = new TimeConsumingDialog(this, "正在初始化", new TimeConsumingDialog.TimeConsumingCallBack() {
			
			@Override
			public void onTimeOut(Bundle msg) {
			}
			
			@Override
			public void onExecute(Bundle msg) {
				// Each section is fetched only while it is still empty, so a retry from onResume
				// after a partial failure leaves the sections that already loaded alone.
				if (billTopList == null || billTopList.size() == 0){
					billTopList = homeBusiness2.getBillTopList();
				}
				
				if (commandFriendsList == null || commandFriendsList.size() == 0){
					commandFriendsList = homeBusiness2.getCommandFriendsList();
				}
				
				if (dayCommandList == null || dayCommandList.size() == 0){
					dayCommandList = homeBusiness2.getDayCommandList();
				}
				
				if (newCommentsList == null || newCommentsList.size() == 0){
					newCommentsList = homeBusiness2.getNewCommentsList();
				}
				
			}
			
			@Override
			public void onComplete(Bundle msg) {
				topAdapter = new TopAdapter(Home2.this,billTopList);
				gfTops.setAdapter(topAdapter);
				// With at least three charts the gallery opens on index 2; with two or fewer it
				// keeps its default selection.
				if (topAdapter.getCount() > 2){
					gfTops.setSelection(2);
				}
				commandFriendsAdapter = new CommandFriendsAdapter(Home2.this,commandFriendsList);
				lvFriends.setAdapter(commandFriendsAdapter);
				dayCommandAdapter = new DayCommandAdapter(Home2.this,dayCommandList);
				lvDayCommand.setAdapter(dayCommandAdapter);
				newCommentsAdapter = new NewCommentsAdapter(Home2.this,newCommentsList);
				lvNewComments.setAdapter(newCommentsAdapter);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The check runs on every resume, so returning to this screen retries the load until all
		// four lists have data.
		if (billTopList == null || billTopList.size() == 0 || 
				commandFriendsList == null || commandFriendsList.size() == 0 ||
				dayCommandList == null || dayCommandList.size() == 0 ||
				newCommentsList == null || newCommentsList.size() == 0){
			timeConsumingDialog.execute();
		}
		
		// The friends adapter is rebuilt on every resume from whatever commandFriendsList
		// currently holds, and any exception while doing so is only printed.
		try{
			commandFriendsAdapter = new CommandFriendsAdapter(Home2.this,commandFriendsList);
			lvFriends.setAdapter(commandFriendsAdapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * When this screen sits inside a TabActivity, the search request goes to that parent so the
	 * tab host handles it.
	 */
	@Override
    public boolean onSearchRequested() {
        if (getParent() instanceof TabActivity) {
            return ((TabActivity)this.getParent()).onSearchRequested();
        } else {
            return super.onSearchRequested();
        }
    }
}
