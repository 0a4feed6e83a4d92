package com.dordavo.android.views.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.act.Share;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.FMService;
import com.dordavo.android.po.FmMusicPO;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.po.VoteInfo;
import com.dordavo.android.po.VoteResultInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.util.TimeUtil;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import rotate3d.RotationHelper;

/**
 * Panel for the vote playlist played by FMService. It shows the current track, its progress, and
 * the ranked track list with ding counts, plus ding, share, play/pause and next controls. It is
 * driven by the service connection and FMService broadcasts.
 */
public class VotePlayerPanel extends Activity {
	
	MusicAdapter musicAdapter;
	private FMService fmService = null;
	private FMPlayerReceiver fmPlayerReceiver = null;
	TextView tvTitle = null;//歌单标题
	TextView tvName = null;//歌名
	TextView tvProgress = null;//播放进度
	TextView tvDuration = null;//总时长
	ProgressBar pbProgress = null;//播放进度条
	ImageButton ibDing;//顶歌
	ImageButton ibShare;//分享
	ImageButton ibPlayPause;//暂停
	ImageButton ibNext;//下一首
	ImageButton ibBack;
	ImageView ivIcon;//封面图片
	TextView tvAuthor;//作者名称
	RelativeLayout rlContent;//背景图片所在的布局
	ImageView ivContentBg;//背景图片
	ListView listView;
	LayoutInflater mInflater;
	Dialog lotteryDialog;
	//点击顶歌触发的事件
	View.OnClickListener dingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(LoginBusiness.isLogin()){
				
				// The button is disabled before the request starts so a second tap cannot send a
				// second request. onPostExecute restores it only on failure.
				VotePlayerPanel.this.ibDing.setOnClickListener(null);
				VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
				new TopOrTreadAsyncTask().execute(1);
			}else{
				new Login(VotePlayerPanel.this, new Login.LoginCallBack() {
					
					@Override
					public void loginCompleteDo(int state) {
						if(state == 1){
							VotePlayerPanel.this.ibDing.setOnClickListener(null);
							VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
							new TopOrTreadAsyncTask().execute(1);
						}
					}
				});
			}
		}
	};
	View.OnClickListener caiClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(LoginBusiness.isLogin()){
				VotePlayerPanel.this.ibDing.setOnClickListener(null);
				VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
				new TopOrTreadAsyncTask().execute(2);
			}else{
				new Login(VotePlayerPanel.this, new Login.LoginCallBack() {
					
					@Override
					public void loginCompleteDo(int state) {
						if(state == 1){
							VotePlayerPanel.this.ibDing.setOnClickListener(null);
							VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
							new TopOrTreadAsyncTask().execute(2);
						}
					}
				});
			}
		}
	};
	//点击分享触发的事件
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sharing needs a playing track. A failure to read the vote info still shares, only
			// without a voteId.
			MusicPO musicPO = (VotePlayerPanel.this.fmService != null && VotePlayerPanel.this.fmService.getPlayingMusicPo() != null)
					? VotePlayerPanel.this.fmService.getPlayingMusicPo().getMusicPO() : null;
			if(musicPO != null){
				Intent intent = new Intent(VotePlayerPanel.this, Share.class);
				try {
					VoteInfo voteInfo = VotePlayerPanel.this.fmService.getVoteInfo();
					if(voteInfo != null){
						intent.putExtra("voteId", String.valueOf(voteInfo.getId()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("musicPO", musicPO);
				intent.putExtras(bundle);
				VotePlayerPanel.this.startActivity(intent);
			}else{
				Toast.makeText(VotePlayerPanel.this, "当前没有播放任何歌曲,无法分享", Toast.LENGTH_SHORT).show();
			}
		}
	};
	//点击暂停/播放触发的事件
	View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if(VotePlayerPanel.this.fmService != null){
					if(!VotePlayerPanel.this.fmService.isPause()){
						VotePlayerPanel.this.fmService.pause();
						VotePlayerPanel.this.ibPlayPause.setBackgroundResource(R.drawable.fmpp_ib_play);
					}else{
						VotePlayerPanel.this.fmService.play();
						VotePlayerPanel.this.ibPlayPause.setBackgroundResource(R.drawable.fmpp_ib_pause);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	//下一首歌曲触发的事件
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if(VotePlayerPanel.this.fmService != null){
					// The display is cleared before next() runs so the old track's details are not
					// shown while the next one loads.
					VotePlayerPanel.this.pbProgress.setProgress(0);
					VotePlayerPanel.this.tvProgress.setText("00:00");
					VotePlayerPanel.this.tvDuration.setText("00:00");
					VotePlayerPanel.this.tvName.setText("");
					VotePlayerPanel.this.tvAuthor.setText("");
					VotePlayerPanel.this.ivIcon.setImageResource(R.drawable.pr_img_default_icon);
					VotePlayerPanel.this.ibPlayPause.setBackgroundResource(R.drawable.fmpp_ib_pause);
					
					new TimeConsumingDialog(VotePlayerPanel.this, "播放下一首...", new TimeConsumingDialog.TimeConsumingCallBack() {
						
						@Override
						public void onTimeOut(Bundle bundle) {
							
						}
						
						@Override
						public void onExecute(Bundle bundle) {
							VotePlayerPanel.this.fmService.next();
						}
						
						@Override
						public void onComplete(Bundle bundle) {
							// Refreshing moves the grey highlight to the newly playing row.
							if(VotePlayerPanel.this.musicAdapter != null){
								VotePlayerPanel.this.musicAdapter.notifyDataSetChanged();
							}
						}
					}).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				rotateHelper = new RotationHelper(VotePlayerPanel.this, 10);
				rotateHelper.applyFirstRotation(rlFmPlayer, 0, 90);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public RelativeLayout rlFmPlayer;
	RotationHelper rotateHelper;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.vote_player_panel);
		mInflater = LayoutInflater.from(this);
		rlFmPlayer=(RelativeLayout)findViewById(R.id.rl_fm_player);
		listView = (ListView)this.findViewById(R.id.listView);
		tvTitle = (TextView)this.findViewById(R.id.tv_title);
		tvName = (TextView)this.findViewById(R.id.tv_name);
		tvProgress = (TextView)this.findViewById(R.id.tv_progress);
		tvDuration = (TextView)this.findViewById(R.id.tv_duration);
		pbProgress = (ProgressBar)this.findViewById(R.id.pb_progress);
		ibDing = (ImageButton)findViewById(R.id.btn_ding);
		ibShare = (ImageButton)findViewById(R.id.btn_share);
		ibPlayPause = (ImageButton)findViewById(R.id.ib_play_pause);
		ibNext = (ImageButton)findViewById(R.id.ib_next);
		ibBack=(ImageButton)findViewById(R.id.btn_back);
		ivIcon = (ImageView)findViewById(R.id.iv_icon);
		tvAuthor = (TextView)findViewById(R.id.tv_author);
		rlContent = (RelativeLayout)findViewById(R.id.rl_content);
		ivContentBg = (ImageView)findViewById(R.id.iv_content_bg);
		
		this.ibDing.setOnClickListener(dingClickListener);
		this.ibShare.setOnClickListener(shareClickListener);
		this.ibPlayPause.setOnClickListener(playPauseClickListener);
		this.ibNext.setOnClickListener(nextClickListener);
		this.ibBack.setOnClickListener(backClickListener);
		
		showView();
		
		this.registerReceiver();
		// The service is bound through the application context. The panel fills in only once conn
		// receives the binder, and until then the list is empty.
		MainApplication.getMain().bindService(new Intent(MainApplication.getMain(), FMService.class), conn, Context.BIND_AUTO_CREATE);
	}
	
	private void openUrl(String url){
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregistering is wrapped so that a receiver that is not registered does not fail
			// onDestroy.
			this.unregisterReceiver(fmPlayerReceiver);
		} catch (Exception e) {
		}
		try {
			MainApplication.getMain().unbindService(conn);
		} catch (Exception e) {
		}
	}
	/**
	 * 注册接收FMService发送过来的广播
	 */
	void registerReceiver(){
		fmPlayerReceiver = new FMPlayerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("fm_start_action");//FM开始广播
		intentFilter.addAction("fm_cur_postion");//FM播放进度广播
		intentFilter.addAction("fm_error_action");//FM播放出错广播
		intentFilter.addAction("fm_change_action");//切换歌单广播
		this.registerReceiver(fmPlayerReceiver, intentFilter);
	}
	/**
	 * 跳转到主页
	 */
	public void jumpToMain(){
		Intent i = new Intent();
		// The result is set before finish so the caller receives RESULT_OK.
		this.setResult(RESULT_OK, i);
		this.finish();
	}
	/**
	 * 注册服务之后的回调
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {}
		public void onServiceConnected(ComponentName name, IBinder service) {
			fmService = ((FMService.FMBinder)service).getService();
			
			// The isDing check comes second, so when both flags are set the button ends up with
			// the dinged image.
			if((fmService != null)&&(fmService.isCai)){
				VotePlayerPanel.this.ibDing.setOnClickListener(null);
				VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
			}
			if((fmService != null)&&(fmService.isDing)){
			 	VotePlayerPanel.this.ibDing.setOnClickListener(null);
			 	VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_click);
			}
			
			try {
				if(fmService != null && fmService.getVoteInfo() != null){
					String title = fmService.getVoteInfo().getName();
					VotePlayerPanel.this.tvTitle.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Each level is checked because the service, the playing item and its MusicPO may
				// each be absent right after connecting.
				if(fmService != null && fmService.getPlayingMusicPo() != null && fmService.getPlayingMusicPo().getMusicPO() != null){
					VotePlayerPanel.this.tvName.setText(VotePlayerPanel.this.fmService.getPlayingMusicPo().getMusicPO().getMusicName());
					VotePlayerPanel.this.tvAuthor.setText(VotePlayerPanel.this.fmService.getPlayingMusicPo().getMusicPO().getAuthorName());
					if(!TextUtils.isEmpty(VotePlayerPanel.this.fmService.getPlayingMusicPo().getMusicPO().getIconPath())){
						
						VotePlayerPanel.this.ivIcon.setImageResource(R.drawable.pr_img_default_icon);
					}
					
					// The adapter is created on the first connection, or on a start broadcast, and
					// only refreshed after that.
					if(VotePlayerPanel.this.musicAdapter == null){
						VotePlayerPanel.this.musicAdapter = new MusicAdapter();
						VotePlayerPanel.this.listView.setAdapter(VotePlayerPanel.this.musicAdapter);
					}else {
						VotePlayerPanel.this.musicAdapter.notifyDataSetChanged();
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The background image loads asynchronously. A null drawable keeps the current
			// background.
			if((fmService != null) && (fmService.getVoteInfo() != null) && (!TextUtils.isEmpty(fmService.getVoteInfo().getBg()))){
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				asyncImageLoader.loadDrawable(fmService.getVoteInfo().getBg(), new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if(imageDrawable != null){
							VotePlayerPanel.this.ivContentBg.setImageDrawable(imageDrawable);
						}
					}
				});
			}
		}
	};
	/**
	 * FM广复接收器
	 * @ClassName: FMPlayerReceiver
	 * @Description: FM广复接收器
	 */
	class FMPlayerReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(("fm_start_action".equals(action))||("fm_next_action".equals(action))){
				if(fmService == null){
					return;
				}
				// Each new track re-arms the ding button and resets progress, since ding state
				// belongs to the previous track.
				VotePlayerPanel.this.ibDing.setOnClickListener(dingClickListener);
				VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.fm_btn_ding);
				VotePlayerPanel.this.pbProgress.setProgress(0);
				VotePlayerPanel.this.tvProgress.setText("00:00");
				VotePlayerPanel.this.tvDuration.setText("00:00");
				
				// No null checks here. A missing vote info or track throws, is caught, and leaves
				// the remaining fields as they were.
				try {
					String title = fmService.getVoteInfo().getName();
					VotePlayerPanel.this.tvTitle.setText(title);
					
					VotePlayerPanel.this.tvName.setText(VotePlayerPanel.this.fmService.getPlayingMusicPo().getMusicPO().getMusicName());
					VotePlayerPanel.this.tvAuthor.setText(VotePlayerPanel.this.fmService.getPlayingMusicPo().getMusicPO().getAuthorName());
					
					if(!TextUtils.isEmpty(VotePlayerPanel.this.fmService.getPlayingMusicPo().getMusicPO().getIconPath())){
						
						VotePlayerPanel.this.ivIcon.setImageResource(R.drawable.pr_img_default_icon);
					}
					if(VotePlayerPanel.this.musicAdapter == null){
						VotePlayerPanel.this.musicAdapter = new MusicAdapter();
						VotePlayerPanel.this.listView.setAdapter(VotePlayerPanel.this.musicAdapter);
					}else {
						VotePlayerPanel.this.musicAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if("fm_cur_postion".equals(action)){
				if(fmService != null){
					try {
						if(fmService.getMediaPlayer().isPlaying()){
							int curPosition = fmService.getMediaPlayer().getCurrentPosition();
							int duration = fmService.getMediaPlayer().getDuration();
							int progress = 0;
							if(duration > 0){
								// Progress is a percentage of the track. For example, 90000 ms
								// played of 180000 ms gives 50. A duration of 0 or less leaves it
								// at 0 so the division never runs on zero.
								progress = curPosition * 100 / duration;
							}
							VotePlayerPanel.this.pbProgress.setProgress(progress);
							VotePlayerPanel.this.tvProgress.setText(TimeUtil.parseTime(curPosition));
							VotePlayerPanel.this.tvDuration.setText(TimeUtil.parseTime(duration));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if("fm_error_action".equals(action)){
				// A playback error clears all track details and shows the default cover.
				VotePlayerPanel.this.pbProgress.setProgress(0);
				VotePlayerPanel.this.tvProgress.setText("00:00");
				VotePlayerPanel.this.tvDuration.setText("00:00");
				VotePlayerPanel.this.tvName.setText("");
				VotePlayerPanel.this.tvAuthor.setText("");
				VotePlayerPanel.this.ivIcon.setImageResource(R.drawable.pr_img_default_icon);
			}else if("fm_change_action".equals(action)){
				// A playlist change only resets the cover image. The other fields update on the
				// next start broadcast.
				VotePlayerPanel.this.ivIcon.setImageResource(R.drawable.pr_img_default_icon);
			}
		}
	}
	/**
	 * 歌曲列表适配器
	 * @ClassName: MusicAdapter
	 * @Description: 歌曲列表适配器
	 */
	class MusicAdapter extends BaseAdapter{
		
		public int getCount() {
			// The list stays empty until the service is bound and has a list.
			return VotePlayerPanel.this.fmService != null && VotePlayerPanel.this.fmService.getList() != null ? VotePlayerPanel.this.fmService.getList().size() : 0;
		}

		public FmMusicPO getItem(int position) {
			return VotePlayerPanel.this.fmService != null && VotePlayerPanel.this.fmService.getList() != null ? VotePlayerPanel.this.fmService.getList().get(position) : null;
		}

		/**
		 * Every row reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if(VotePlayerPanel.this.fmService == null || VotePlayerPanel.this.fmService.getList() == null){
				return convertView;
			}
			FmMusicPO recommendMusicPO = VotePlayerPanel.this.fmService.getList().get(position);
			if(recommendMusicPO == null){
				return convertView;
			}
			ViewHoder viewHoder = null;
			// Only a view inflated by this method, tagged with a ViewHoder, is reused. Anything
			// else is inflated fresh.
			if((convertView == null) || (convertView.getTag() == null) || !(convertView.getTag() instanceof ViewHoder)){
				convertView = VotePlayerPanel.this.mInflater.inflate(R.layout.vote_music_adapter, null);
				viewHoder = new ViewHoder();
				viewHoder.tvAuthor = (TextView)convertView.findViewById(R.id.tv_author);
				viewHoder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				viewHoder.tvAlbumName = (TextView)convertView.findViewById(R.id.tv_album_name);
				viewHoder.tvDing = (TextView)convertView.findViewById(R.id.tv_ding);
				viewHoder.ivPlaying = (ImageView)convertView.findViewById(R.id.iv_playing);
				viewHoder.tvName.setEnabled(false);
				viewHoder.tvAlbumName.setEnabled(false);
				
				convertView.setTag(viewHoder);
			}
			viewHoder = (ViewHoder)convertView.getTag();
			
			// Rows are recycled, so every per-row state is reset here before it is set for this
			// track.
			viewHoder.ivPlaying.setVisibility(View.INVISIBLE);
			String ding = "";
			// Counts above 100000 collapse to "10W+". 100000 itself still shows as the plain
			// number.
			if(recommendMusicPO.getDing() > 100000){
				ding = "10W+";
			}else{
				ding = String.valueOf(recommendMusicPO.getDing());
			}
			viewHoder.tvDing.setText(ding);
			MusicPO musicPO = recommendMusicPO.getMusicPO();
			if(musicPO == null){
				return convertView;
			}
			viewHoder.tvAuthor.setText(musicPO.getAuthorName());
			viewHoder.tvName.setText(musicPO.getMusicName());
			viewHoder.tvAlbumName.setText(musicPO.getAlbumName());
			// The row position rides on the ding view so musicDingClickListener can find the track
			// in the service list.
			viewHoder.tvDing.setTag(position);
			
			// The row matching the service's playing item is greyed; all others use the normal
			// item background.
			if(recommendMusicPO.equals(VotePlayerPanel.this.fmService.getPlayingMusicPo())){
				convertView.setBackgroundColor(Color.GRAY);				
			}else{
				convertView.setBackgroundColor(VotePlayerPanel.this.getResources().getColor(R.color.item_bg));
			}
			
			//判断投票是否开始
			if((fmService.getVoteInfo() != null) && (fmService.getVoteInfo().getStartVote() < System.currentTimeMillis()) && (System.currentTimeMillis() < fmService.getVoteInfo().getEndVote())){
				
				//判断是否还有投票机会
				if((fmService.getVoteResultInfo() != null) && (fmService.getVoteResultInfo().getVoteSurplusCount() > 0)){
					viewHoder.tvDing.setBackgroundResource(R.drawable.fmpp_tv_operation_normal);
					Drawable dingDrawable = VotePlayerPanel.this.getResources().getDrawable(R.drawable.vote_music_ding);
					// setCompoundDrawables draws nothing unless the drawable has bounds, so bounds
					// are set to its minimum size first.
					dingDrawable.setBounds(0, 0, dingDrawable.getMinimumWidth(), dingDrawable.getMinimumHeight());
					viewHoder.tvDing.setCompoundDrawables(null, dingDrawable, null, null);
					viewHoder.tvDing.setOnClickListener(musicDingClickListener);
					
					viewHoder.tvDing.setBackgroundResource(R.drawable.fmpp_tv_operation_ding);
				}else{
					Drawable dingDrawable = VotePlayerPanel.this.getResources().getDrawable(R.drawable.vote_music_ding_disabled);
					dingDrawable.setBounds(0, 0, dingDrawable.getMinimumWidth(), dingDrawable.getMinimumHeight());
					viewHoder.tvDing.setCompoundDrawables(null, dingDrawable, null, null);
					viewHoder.tvDing.setOnClickListener(null);
					
					viewHoder.tvDing.setBackgroundResource(R.drawable.fmpp_tv_operation_disabled);
				}
			}else{
				Drawable dingDrawable = VotePlayerPanel.this.getResources().getDrawable(R.drawable.vote_music_ding_disabled);
				dingDrawable.setBounds(0, 0, dingDrawable.getMinimumWidth(), dingDrawable.getMinimumHeight());
				viewHoder.tvDing.setCompoundDrawables(null, dingDrawable, null, null);
				viewHoder.tvDing.setOnClickListener(null);
				
				viewHoder.tvDing.setBackgroundResource(R.drawable.fmpp_tv_operation_disabled);
			}
			
			return convertView;
		}
		class EmptyHoder{
		}
		class ViewHoder{
			TextView tvAuthor;
			TextView tvAlbumName;
			TextView tvName;
			TextView tvDing;
			ImageView ivPlaying;
		}
	}
	View.OnClickListener shareClickListener1 = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the lottery id set in showLotteryDialog. A non-numeric tag throws, and
			// only ids above 0 open Share.
			int lotteryId = Integer.valueOf(v.getTag().toString());
			if(lotteryId > 0){
				Intent intent = new Intent(VotePlayerPanel.this, Share.class);
				intent.putExtra("lotteryId", lotteryId);
				VotePlayerPanel.this.startActivity(intent);
				try {
					lotteryDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	};
	String tag1="";
	/**
	 * Each call makes a new dialog, and lotteryDialog keeps only the latest one for dismissal.
	 */
	void showLotteryDialog(int id){
		RelativeLayout rlDialog = (RelativeLayout)mInflater.inflate(R.layout.lottery_dialog, null);
		lotteryDialog = new Dialog(VotePlayerPanel.this, R.style.NobackDialog);
		lotteryDialog.show();
		lotteryDialog.getWindow().setContentView(rlDialog);
		Button btnShare = (Button)rlDialog.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(shareClickListener1);
		btnShare.setTag(id);
		
	}
	/**
	 * 顶首歌事件
	 * @Title: musicDingClickListener
	 * @Description: 顶首歌事件
	 * @void
	 */
	View.OnClickListener musicDingClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int position = Integer.valueOf(v.getTag().toString());
			if(LoginBusiness.isLogin()){
				VotePlayerPanel.this.musicDing(position);
			}else{
				new Login(VotePlayerPanel.this, new Login.LoginCallBack() {
					
					@Override
					public void loginCompleteDo(int state) {
						if(state == 1){
							VotePlayerPanel.this.musicDing(position);
						}
					}
				});
			}
		}
	};
	/**
	 * 根据启动参数决定是否播放翻转进入动画
	 * @Title: showView
	 * @Description: 根据启动参数决定是否播放翻转进入动画
	 * @void
	 */
	public void showView(){
		Bundle bundle = this.getIntent().getExtras();	
		if(bundle != null){
			tag1=bundle.getString("front");	
		}
		System.out.println("bundle =" +tag1);
		// Only the "First" extra plays the entering rotation from 90 to 0 degrees. Any other value
		// or no extras shows the panel unrotated.
		if("First".equals(tag1)){
			rotateHelper = new RotationHelper(this, 11);
			rotateHelper.applyLastRotation(rlFmPlayer, 90, 0);
		}
	}
	/**
	 * Back does not call super. The key only starts the 0 to 90 degree exit rotation, the same one
	 * the back button starts.
	 */
	public void onBackPressed() {
		try {
			rotateHelper = new RotationHelper(this, 10);
			rotateHelper.applyFirstRotation(rlFmPlayer, 0, 90);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	class TopOrTreadAsyncTask extends AsyncTask<Integer, Integer ,Boolean>{
		int type = -1;
		protected Boolean doInBackground(Integer... params) {
			boolean result = false;
			try {
				type = params[0];
				if((fmService == null) || (fmService.getVoteInfo() == null) || (fmService.getPlayingMusicPo() == null)){
					result = false;
				}else{
					result = new Interactive(VotePlayerPanel.this).saveOrUpdateFavorite(fmService.getPlayingMusicPo().getTrackId(), LoginBusiness.getTomId(),fmService.getVoteInfo().getName());
				}
			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On any failure, for either type, the ding button becomes clickable again with its
			// normal image.
			if(!result){
				VotePlayerPanel.this.ibDing.setOnClickListener(VotePlayerPanel.this.dingClickListener);
				VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.fm_btn_ding);
			}else{
				// Success with type 1 marks the track as dinged on the service and type 2 as
				// cai'd. onServiceConnected reads these flags to restore the button when the panel
				// reopens.
				if(type==1){
					VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_click);
					VotePlayerPanel.this.fmService.isDing=true;
				}else if(type==2){
					VotePlayerPanel.this.ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
					VotePlayerPanel.this.fmService.isCai=true;
				}
				
			}
		}
		
	}
	/**
	 * Does nothing when the service or its list is missing. A null result from vote shows the
	 * failure toast and changes no counts.
	 */
	void musicDing(int position){
		try {
			
			if(fmService == null || fmService.getList() == null){
				return;
			}
			FmMusicPO fmMusicPO = fmService.getList().get(position);
			if(fmMusicPO == null){
				return;
			}
			VoteResultInfo voteResultInfo = new Interactive(VotePlayerPanel.this).vote(fmMusicPO.getFmId(), fmMusicPO.getTrackId());
			if(voteResultInfo != null){
				// The new result replaces the old one, so remaining votes shown in rows follow
				// this response.
				fmService.setVoteResultInfo(voteResultInfo);
				// The count grows by the number the server credited. For example, 120 dings with a
				// vote number of 3 becomes 123.
				fmService.getList().get(position).setDing(fmMusicPO.getDing() + voteResultInfo.getVoteNum());
				// Marks this track as voted on in the service's list.
				fmService.getList().get(position).setDing(true);//记录顶过的歌单
				// Sorting can move tracks to new positions. The row positions stored as tags stay
				// stale until notifyDataSetChanged rebinds every row.
				fmService.sortMusicList();
				if(musicAdapter != null){
					musicAdapter.notifyDataSetChanged();
				}
				
				Toast.makeText(VotePlayerPanel.this, "顶歌成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(VotePlayerPanel.this, "顶歌失败", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
