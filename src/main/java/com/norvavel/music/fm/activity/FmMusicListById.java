/*
 * Looks up an Fm by the fmId intent extra and shows its music list once the lookup finishes.
 * MsgFmAsyncTask queries off the main thread, keeps the first result in fm, then builds the
 * FmMusicListView and sets the title; until then the title stays blank from onStart.
 */
package com.norvavel.music.fm.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.listview.FmMusicListView;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.Interactive;

import java.util.List;

public class FmMusicListById extends Base {
	private FmMusicListView mFmMusicListView;
	private Fm fm;
	private String fmId;
	private RelativeLayout mRelativeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_music_list);
		InitialTopView(false);
		fmId = getIntent().getStringExtra("fmId");
		mRelativeLayout = (RelativeLayout)findViewById(R.id.rl_listview);
		
		// An empty id skips the lookup, leaving the screen blank.
		if(!TextUtils.isEmpty(fmId)){
			new MsgFmAsyncTask().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mFmMusicListView != null){
			mFmMusicListView.destroy();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		SetState(4);
		tvTitle.setText("");  
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	class MsgFmAsyncTask extends AsyncTask<String,String,Fm>{
	
		protected Fm doInBackground(String... params) {
	
			try{
			
				List<Fm> listFm = new Interactive(FmMusicListById.this).queryChart(fmId);
				// Only the first returned Fm is used; an empty or failed query leaves fm null, so
				// onPostExecute adds nothing.
				if(listFm!=null && listFm.size()>0){
					fm = listFm.get(0);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return fm;
		}
	
		protected void onPostExecute(Fm f) {
			super.onPostExecute(f);
			if(fm!=null){
				tvTitle.setText(fm.getName());
				mFmMusicListView = new FmMusicListView(FmMusicListById.this,fm,null,null);
				mRelativeLayout.addView(mFmMusicListView);
				tvTitle.setText(fm.getName());
			}
		
		}
	}
}
