/*
 * Hosts an FmMusicListView for the Fm passed in the intent and keeps the title bar in sync with
 * it. The title comes from the Fm's name in onStart or, when the name is empty, from a
 * MSG_GET_FM_INFO message the list view posts to the handler. A result for
 * MY_SUPER_LSIT_REQUEST_CODE with MY_SUPER_LIST_RESULT_CODE carries folder ids that make the list
 * reload, and onResume and onDestroy forward refresh and cleanup to the list view.
 */
package com.norvavel.music.fm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.listview.FmMusicListView;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;

public class FmMusicList extends Base {
	private FmMusicListView mFmMusicListView;
	private RelativeLayout mRelativeLayout;
	private Fm fm;
	private String mtag = "";
	public static final int MSG_GET_FM_INFO = 1;
	public static final int MY_SUPER_LIST_RESULT_CODE = 2;
	public static final int MY_SUPER_LSIT_REQUEST_CODE = 3;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only MSG_GET_FM_INFO is handled; its obj must be a non-empty String, otherwise the
			// title is left as it is.
			switch( msg.what ) {
				case MSG_GET_FM_INFO:
					
					if( msg != null && msg.obj != null && msg.obj instanceof String  ){
						String strFmName = msg.obj.toString();
						if(!TextUtils.isEmpty(strFmName) && tvTitle != null){
							tvTitle.setText(strFmName);
						}
					}
					
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match; any other result gets only the base handling.
		if(requestCode == MY_SUPER_LSIT_REQUEST_CODE && resultCode ==  MY_SUPER_LIST_RESULT_CODE){
			
			if(mFmMusicListView != null){
				mFmMusicListView.RemoveHintView();
			}
			if(mFmMusicListView != null && mFmMusicListView.GetAdapter()!=null){
				String fodlerIds = data.getStringExtra("fodlerIds");
				boolean b = data.getBooleanExtra("isChange", false);
				LogUtil.Verbose("onactivityresult ischange:", ""+b);
				// Reloads only when folder ids are present and the caller flagged a change; an
				// unchanged or empty result keeps the current list.
				if(!Utils.isEmpty(fodlerIds)&&b){
					mFmMusicListView.setSetSuperSet(true);
					mFmMusicListView.setMySuperListFolderIds(fodlerIds);
					mFmMusicListView.RefreshData();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.Verbose("FmMusicList", "onCreate");
		setContentView(R.layout.fm_music_list);
		InitialTopView(false);
		this.fm = (Fm) getIntent().getSerializableExtra("fm");
		this.mtag = getIntent().getStringExtra("tag");
		// With no Fm extra no list view is created, so the screen stays empty and the later null
		// checks skip all list work.
		if(fm!=null){
			mRelativeLayout = (RelativeLayout)findViewById(R.id.rl_listview);
			// Without a name, the list view reports it through the handler
			if(TextUtils.isEmpty(fm.getName())){
				mFmMusicListView = new FmMusicListView(this,fm,handler,mtag);
			}else{
				mFmMusicListView = new FmMusicListView(this,fm,null,mtag);
			}
			mRelativeLayout.addView(mFmMusicListView);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.Verbose("FmMusicList", "onDestroy");
		if(mFmMusicListView != null){
			mFmMusicListView.destroy();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clears any hint and redraws rows so changes made in other screens show on return.
		if(mFmMusicListView != null){
			mFmMusicListView.RemoveHintView();
		}
		if(mFmMusicListView != null&& mFmMusicListView.GetAdapter()!=null){
			mFmMusicListView.GetAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.Verbose("FmMusicList", "onStart");
		SetState(0);
		
		// Named stations get their title here each time the screen starts; unnamed ones wait for
		// the handler message.
		if(fm!=null&&!TextUtils.isEmpty(fm.getName())){
			tvTitle.setText(fm.getName());
		}
	
	}
}
