/*
 * Shows the songs of a folder as a list, copying them into a bill passed in the intent and loading
 * them page by page, 20 per page. onCreate reads the bill, starts the first load at once and
 * prepares a second loader that an upward fling at the end of the list triggers. The first load
 * fetches the folder's file ids; each load joins one page of those ids with commas, queries the
 * files, adds each one to the bill and to musicIds, then binds musicIds to a PlayListAdapter. When
 * the bill is the one playing, the player's list is updated after each page. PlaylistReceiver
 * rebuilds the list from the bill's stored contents when download or player broadcasts arrive.
 */
package com.dordavo.android.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.mybills.PlayListAdapter;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class FileList extends Base implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final String tag = "FileList";	
	
	TimeConsumingDialog timeConsumingDialog;
	TimeConsumingDialog timeConsumingDialog1;
	
	private ListView listView;
	private GestureDetector detector;
	private PlaylistReceiver playlistReceiver;	
	private RelativeLayout rlEmpty;	
	private TextView tvTitle;
	private List<MusicPO> list = null;
	/**
	 * All file ids of the folder, fetched once by the first load; later pages index into it.
	 */
	private List<String> ids = null;
	private PlayListAdapter pAdapter;
	/**
	 * Ids shown by the adapter; the first load clears it and each later page appends to it.
	 */
	List<String> musicIds= new ArrayList<String>();
	/**
	 * pageNo counts the pages loaded so far, pageNum is the page size and totalNum the number of
	 * folder ids; the next page starts at index pageNum*pageNo.
	 */
	private int pageNo = 1 , pageNum = 20 ,totalNum = 0 ;
	MusicBillPO musicBillPO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_list);
		rlEmpty = (RelativeLayout) findViewById(R.id.rl_empty);
		listView = (ListView) findViewById(R.id.lv_file_list);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		detector = new GestureDetector(this);
		listView.setOnTouchListener(this);

		registerPlaylistReceiver();

		// The bill must be in the intent under "bill"; without it getBillName() is called on null
		// and throws.
		musicBillPO = (MusicBillPO) getIntent().getSerializableExtra("bill");
		tvTitle.setText(musicBillPO.getBillName());
		
		timeConsumingDialog = new TimeConsumingDialog(this, "获取歌曲列表", new TimeConsumingDialog.TimeConsumingCallBack() {
			
			public void onTimeOut(Bundle bundle) {
				
			}
			
			// loads the first page of files and adds them to the bill
			public void onExecute(Bundle bundle) {
				try {
					// folderId falls back to 0 when the extra is missing.
					ids = new Interactive(FileList.this).queryFileIds(getIntent().getIntExtra("folderId", 0));
					if(ids != null && ids.size() > 0){
						totalNum = ids.size();
					
						StringBuilder strIds = new StringBuilder();
						// Takes at most one page from the start: with 45 ids the string holds ids
						// 0 to 19, with 7 ids it holds all 7, and no comma follows the last one.
						if(totalNum > pageNum){
							for(int i = 0; i< pageNum ;i++){
								if(i == pageNum -1){
									strIds.append(ids.get(i));
								}else{
									strIds.append(ids.get(i)).append(",");
								}
								
							}
						}else{
							for(int i = 0; i< totalNum ;i++){
								if(i == totalNum -1){
									strIds.append(ids.get(i));
								}else{
									strIds.append(ids.get(i)).append(",");
								}
								
							}
						}
						
						if(!TextUtils.isEmpty(strIds.toString())){
							list = new Interactive(FileList.this).queryFileList(strIds.toString());
							
							if(list != null && list.size() > 0){
								musicIds.clear();
								for(MusicPO m : list){
									// Files are added to the bill one at a time; the player list
									// is refreshed only once, and only if this bill is the one
									// playing.
									PlayListBusiness.addMusicToBill(FileList.this, musicBillPO.getBillId(), m.getMusicId());
									musicIds.add(m.getMusicId());
								}
								if(musicBillPO.getBillId() == PlayListBusiness.getPlayingBillId()){
									PlayListBusiness.updatePlayerList(FileList.this, (ArrayList<String>)PlayListBusiness.getMusicIdList());
								}
							}
							// pageNo becomes 1 even when the query found nothing, so a later fling
							// still requests the second page.
							pageNo = 1;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			public void onComplete(Bundle bundle) {
				// The adapter is created once; later loads only swap its list and notify it.
				if(pAdapter == null){
					listView.setEmptyView(rlEmpty);
					pAdapter = new PlayListAdapter(FileList.this, musicBillPO.getBillId(), musicIds);
					listView.setAdapter(pAdapter);
				}else{
					pAdapter.musicIdList = musicIds;
					pAdapter.notifyDataSetChanged();
				}
				
			}
		});
		timeConsumingDialog.execute();
		
		timeConsumingDialog1 = new TimeConsumingDialog(this, "获取歌曲列表", new TimeConsumingDialog.TimeConsumingCallBack() {
			
			public void onTimeOut(Bundle bundle) {
				
			}
			
			// loads the next page of files and appends them to the bill
			public void onExecute(Bundle bundle) {
				try {
					
					if(ids != null && ids.size() > 0){

						StringBuilder strIds = new StringBuilder();
						// Takes the slice from pageNum*pageNo up to the next page end or the list
						// end. With 45 ids, pageNo 1 gives indices 20 to 39 and pageNo 2 gives 40
						// to 44. When no ids remain, the string stays empty and nothing is
						// queried.
						if(totalNum > pageNum*pageNo){
							if(totalNum > pageNum*(pageNo+1)){
								for(int i = pageNum*pageNo; i< pageNum*(pageNo+1) ;i++){
									if(i == pageNum*(pageNo+1) -1){
										strIds.append(ids.get(i));
									}else{
										strIds.append(ids.get(i)).append(",");
									}
									
								}
							}else{
								for(int i = pageNum*pageNo; i< totalNum ;i++){
									if(i == totalNum -1){
										strIds.append(ids.get(i));
									}else{
										strIds.append(ids.get(i)).append(",");
									}
									
								}
								
							}
						}
						Log.v(tag, "strIds:"+strIds);
						if(!TextUtils.isEmpty(strIds.toString())){
							List<MusicPO>  list1 = new Interactive(FileList.this).queryFileList(strIds.toString());
							if(list1 != null && list1.size() > 0){
								if(list == null){
									list = new ArrayList<MusicPO>();
								}
								// list collects every loaded MusicPO; it can still be null here
								// when the first query returned nothing.
								list.addAll(list1);
							
								for(MusicPO m : list1){
									// Later pages use addMusicToUserBill, while the first page
									// uses addMusicToBill.
									PlayListBusiness.addMusicToUserBill(FileList.this, musicBillPO.getBillId(), m.getMusicId());
									musicIds.add(m.getMusicId());
								}
								if(musicBillPO.getBillId() == PlayListBusiness.getPlayingBillId()){
									PlayListBusiness.updatePlayerList(FileList.this, (ArrayList<String>)PlayListBusiness.getMusicIdList());
								}
							}
							// pageNo advances whenever ids were sent, even if the query returned
							// no files, so a page that yields nothing is passed over on the next
							// fling rather than requested again.
							pageNo++;
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			public void onComplete(Bundle bundle) {
				Log.v(tag, "list.size():" + (list == null ? 0 : list.size()));
				if (pAdapter == null) {
					listView.setEmptyView(rlEmpty);
					pAdapter = new PlayListAdapter(FileList.this, musicBillPO.getBillId(), musicIds);
					listView.setAdapter(pAdapter);
				} else {
					pAdapter.musicIdList = musicIds;
					pAdapter.notifyDataSetChanged();
				}
				
			}
		});
		
	}

	/**
	 * Reads the ids from the bill's stored contents rather than from musicIds, so the list shows
	 * songs added or removed elsewhere; a missing or empty adapter is replaced by a new one.
	 */
	public void updatePlayList() {
		ArrayList<String> musicIdList = PlayListBusiness.getMusicIdsByBillId(this, musicBillPO.getBillId());
		if (pAdapter == null || pAdapter.getCount() == 0) {
			pAdapter = new PlayListAdapter(this,musicBillPO.getBillId(), musicIdList);
			listView.setAdapter(pAdapter);
		} else {
			pAdapter.musicIdList = musicIdList;
			pAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Registered in onCreate; it stays registered until unregister() is called.
	 */
	private void registerPlaylistReceiver() {
		playlistReceiver = new PlaylistReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.ghli.player.downservice.srvcompletedsong");
		intent.addAction("com.ghli.player.downservice.srvcursong");
		intent.addAction("com.ghli.player.downservice.srvdeletecompeted");
		intent.addAction("com.ghli.player.playerservice.srvchangemusic");
		intent.addAction("com.ghli.player.playerservice.srvstate");	
		registerReceiver(playlistReceiver, intent);
	}
	
	public void unregister(){
		unregisterReceiver(playlistReceiver);
	}

	public class PlaylistReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ghli.player.downservice.srvcompletedsong"
					.equals(action)) {
				LogUtil.Verbose(tag, "SRV_BROADCAST_COMPLETED_SONG");
				updatePlayList();
			} else if ("com.ghli.player.downservice.srvcursong".equals(action)) {
				LogUtil.Verbose(tag, "SRV_BROADCAST_CUR_SONG");
				updatePlayList();
			} else if ("com.ghli.player.downservice.srvdeletecompeted"
					.equals(action)) {
				LogUtil.Verbose(tag, "SRV_BROADCAST_DELETE_COMPLETED");
				updatePlayList();
			} else if("com.ghli.player.playerservice.srvstate".equals(action)){
				LogUtil.Verbose(tag, "SRV_BROADCAST_STATE");
				try{
					// pAdapter is null until a load completes, so the catch covers a state
					// broadcast that arrives before then; -1 is passed when the extra is absent.
					pAdapter.setState(intent.getIntExtra("com.ghli.player.playerservice.paramstate", -1));
				}catch(Exception e){
					e.printStackTrace();
				}
			}else if("com.ghli.player.playerservice.srvchangemusic".equals(action)){
				updatePlayList();
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Touches on the list go to the gesture detector, which calls onFling; an exception
			// from the detector is printed and the touch reported as not handled.
			return detector.onTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean onDown(MotionEvent e) {

		return false;
	}

	// an upward fling at the end of the list loads the next page
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Loads another page only when ids remain (with 45 ids, pageNo 3 gives 60 and stops it),
		// the finger moved up by more than 20 pixels, and the last row of the list is visible.
		if(pageNo*pageNum < totalNum){
			if ((e1.getY() - e2.getY()) > 20) {
				if ((listView.getLastVisiblePosition() + 1) >= listView.getCount()) {
					timeConsumingDialog1.execute();
				}
			}
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
