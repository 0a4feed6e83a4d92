/*
 * Singer index screen: on every resume, init() sets the singer1 layout and attaches one click
 * listener to each index button it finds in the table. A click puts the button's text into an
 * Intent as the "singer" extra and passes it to MainApplication's jump with target 17.
 */
package com.dordavo.android.act;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.R;

/**
 * 歌唱家索引
 *
 */
public class Singer1 extends Base{
	private static final String tag = "Singer1";
	
	private TableLayout tlIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(tag,"orientation:"+getResources().getConfiguration().orientation+" time:"+System.currentTimeMillis());
		init();
	}
	
	/**
	 * The layout is reset on every call, so listeners are rebound to fresh views on each resume;
	 * rows or cells without the expected ids are skipped.
	 */
	public void init(){
		setContentView(R.layout.singer1);
		tlIndex=(TableLayout)findViewById(R.id.mb_tb_index);
		if(tlIndex!=null){
			for (int i = 0; i < tlIndex.getChildCount(); i++) {
				TableRow tr = (TableRow)tlIndex.getChildAt(i).findViewById(R.id.mb_tr_index);//每部分索引的TableRow
				if(tr!=null){
					for (int j = 0; j < tr.getChildCount(); j++) {
						Button btn_index=(Button)tr.getChildAt(j).findViewById(R.id.mb_btn_index);
						if(btn_index!=null){
							btn_index.setOnClickListener(btnIndexClick);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Forwards the search key to a TabActivity parent, as the search screen does.
	 */
	public boolean onSearchRequested() {
		return (this.getParent() instanceof TabActivity) ? this.getParent().onSearchRequested() : super.onSearchRequested();
	}
	
	private View.OnClickListener btnIndexClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String singer=(String)((Button)v).getText();
			if(!singer.equals(null)){
				Intent intent=new Intent(); 
				intent.putExtra("singer", singer);
				// Errors from jump are only printed, so a failed navigation leaves the user on the
				// index.
				try {
					// 跳转到歌手列表页面
					MainApplication.getMain().jump(17, intent);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	

}
