/*
 * Shows the music list for the user id and bill type passed in the launching intent, under the
 * intent's title. onCreate reads the extras and calls findViews before init, because init writes
 * to the title view and starts the load. The load runs through a TimeConsumingDialog built in
 * createThread: onExecute asks FriendsMusicListBusiness for the list and stores it in pSong, and
 * onComplete binds it to the list view. onDestroy releases the adapter's bitmaps and drops the
 * references.
 */
package com.dordavo.android.act;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.billshow.FriendsMusicListBusiness;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.MusicListAdapter;
import com.dordavo.android.views.common.MusicOpsDialog;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;

public class FriendsMusicList1 extends Base {
	
	private static final String tag="FriendsMusicList";
	private ListView lv_musicList;
	private FriendsMusicListBusiness friendsMusicListBusiness;
	private MusicListAdapter adapter;
	private ArrayList<MusicPO> pSong;
	private TimeConsumingDialog tcd_play_list;
	private int userId;
	private int billType;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bs_friendsmusiclist);
		// Both extras default to 0 when absent and are passed unchanged to the search.
		userId=getIntent().getIntExtra("userId", 0);
		billType=getIntent().getIntExtra("billType", 0);
		
		pSong= new ArrayList<MusicPO>();
		findViews();
		init();
	}

	public void findViews(){
		lv_musicList=(ListView) this.findViewById(R.id.bs_lv_billlist);
		tv_title=(TextView)findViewById(R.id.bs_tv_musiclist_title);
	}
	
	public void init(){
		tv_title.setText(this.getIntent().getStringExtra("title"));
		
		friendsMusicListBusiness=new FriendsMusicListBusiness();
		pSong= new ArrayList<MusicPO>();
		//加载歌曲列表
		createThread();
		tcd_play_list.execute();
	}
	
	//ListView item点击事件
	private AdapterView.OnItemClickListener listMusicListItemClick = new AdapterView.OnItemClickListener(){
		public void onItemClick(final AdapterView<?> parent,final View view,final int position,final long id){
			//只有当列表不为空时才可进行
			if(pSong!= null&&pSong.size()>0){
				MusicPO musicPO =pSong.get(position);
				if (musicPO != null) {
					MusicOpsDialog mod = new MusicOpsDialog(FriendsMusicList1.this, musicPO.getMusicId());
					mod.show();
				}
			}
		}
	};
	
	@Override
	public void onDestroy(){
		// Bitmaps are recycled while the adapter reference still exists, before it is cleared
		// below.
		if(adapter!=null)
			adapter.recycleBitmap();
		lv_musicList=null;
		pSong=null;
		friendsMusicListBusiness=null;
		adapter=null;
		super.onDestroy();

	}
	
	private void createThread(){
		tcd_play_list=new TimeConsumingDialog(this, "正在获取歌曲列表", new TimeConsumingDialog.TimeConsumingCallBack() {
			@Override
			public void onTimeOut(Bundle msg) {
				Toast.makeText(FriendsMusicList1.this, "获取歌曲列表超时", Toast.LENGTH_SHORT).show();
				
			}
			@Override
			public void onExecute(Bundle msg) {
				pSong=friendsMusicListBusiness.searchFriendsMusicList(FriendsMusicList1.this,userId, billType);
				LogUtil.Error(tag, "pSong.size():"+pSong.size());
			}
			@Override
			public void onComplete(Bundle msg) {
				// The first completion builds the adapter over the fetched list; later completions
				// only ask the existing adapter to refresh.
				if(adapter==null){
					adapter = new MusicListAdapter(FriendsMusicList1.this, pSong, lv_musicList);
					LogUtil.Error(tag, "adapter.getCount():"+adapter.getCount());
					lv_musicList.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}		
			
			}
		});
	}

}
