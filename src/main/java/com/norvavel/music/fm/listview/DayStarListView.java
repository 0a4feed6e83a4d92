/*
 * Shows the song list of one chart entry, page by page, with optional header views filled from
 * that entry. The constructor starts the asynchronous load that BaseListView1 provides. getData
 * looks up the chart by folderID, keeps the first Fm found in the shared fm field, renames it to
 * the given title and fetches its playlist page. setAdapter reads fm and the loaded list to build
 * a PlayListAdapter1 and fill whichever header views the caller assigned. If fm is still null,
 * setAdapter leaves the header untouched.
 */
package com.norvavel.music.fm.listview;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.adapter.PlayListAdapter1;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;

import java.util.List;

/**   
 * 类名称：DayStarListView  
 * 类描述：  每日歌声指定频率,歌单
 */
public class DayStarListView extends BaseListView1<MusicPO> {

	private Context mContext;
	private String folderID;
	public List<MusicPO> mDataList;
	Page<MusicPO> page = new Page<MusicPO>();
	private PlayListAdapter1 mPlayListAdapter1;
	private Fm fm;
	private boolean isNewTrack = false;
    
	
	 public TextView tvTitle1;
	 public TextView tvPlayNum;
	 public 	TextView tvMsg;
	 public 	ImageView ivImg;
	public String strTitle;
	
	public DayStarListView(Context context, String folderID,String strTitle) {
		super(context);
		mContext = context;
		this.folderID =  folderID;
		GetDataAsync();
		this.strTitle = strTitle;
		// The context is cast to Activity to read the intent flag, so this view must be built with
		// an Activity context or the cast throws.
		isNewTrack = ((Activity)mContext).getIntent().getBooleanExtra("isNewTrack", false);
	}

	/**
	 * Releases the adapter only if setAdapter has created one, then stops the base class's loading
	 * state.
	 */
	public void destroy() {
		if (mPlayListAdapter1 != null) {
			mPlayListAdapter1.destroy();

		}
		this.endLoading();
	}

	public BaseAdapter getAdapter() {
		return mPlayListAdapter1;
	}

	/**
	 * Runs the same chart lookup and playlist fetch off the main thread, storing fm and page in
	 * the fields and returning null.
	 */
	class GetDateTask extends AsyncTask<String, String, String>
	{
		 @Override
		protected String doInBackground(String... params) {
			List<Fm> fms =  new Interactive(mContext).queryChart(folderID);
			if(fms != null && fms.size() > 0){
				fm = fms.get(0);
				fm.setName(strTitle);
				page =  new Interactive(mContext).queryFmPlaylistNew(fm,GetPageNo());
			}
			return null;
		}
		
	}
	
	@Override
	protected Page getData() {
		// A null or empty chart result skips the fetch and returns null, leaving fm as it was.
		List<Fm> fms =  new Interactive(mContext).queryChart(folderID);
		if(fms != null && fms.size() > 0){
			fm = fms.get(0);
			fm.setName(strTitle);
			// If the playlist fetch throws, the error is printed and null is returned, but fm has
			// already been replaced.
			try {
				page =  new Interactive(mContext).queryFmPlaylistNew(fm,GetPageNo());
				return page;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	@Override
	protected BaseAdapter setAdapter() {
		mDataList = GetPageList();
		mPlayListAdapter1 = new PlayListAdapter1(mContext,mDataList,fm);
		// Passes the activity's isNewTrack flag on to the adapter.
		mPlayListAdapter1.isNewTrack = isNewTrack;
		if(fm != null){
			UserInfo user = fm.getProducer();
			if(user != null){
				// The producer's nickname is preferred and the user name used when it is empty.
				// For example, an empty nickname and user name "lee" give 由 <font
				// color='#669900'>lee</font> 精选, which Html.fromHtml renders with the name in
				// green.
				String tips = "由 <font color='#669900'>"
							+ (!TextUtils.isEmpty(user.getUserNickName()) ? user.getUserNickName() : user.getUserName())
							+ "</font> 精选";
				// Each header view is a public field set by the caller and may be null, so each is
				// checked on its own.
				if (tvTitle1 != null) {
					tvTitle1.setText(Html.fromHtml(tips));
				}
				if(tvMsg != null){
					tvMsg.setText(fm.getDesc());
					LogUtil.Verbose(this.getClass().getSimpleName(), "fm.getDesc() :"+fm.getDesc());
				}else {
					LogUtil.Verbose(this.getClass().getSimpleName(), "fm.getDesc() :"+"nil");
				}
				if(tvPlayNum != null){
					tvPlayNum.setText("播放次数："+Integer.toString(fm.getPlayNum()));
				}
			}
			
			// The cover image is loaded even when the Fm has no producer.
			if (ivImg != null) {
				ImageLoader.getInstance().displayImage(fm.getImageUrl(),ivImg);
			}
		}
		return mPlayListAdapter1;
	}

	@Override
	public void setListViewHeaderView(View view) {
		super.setListViewHeaderView(view);
	}

	
}
