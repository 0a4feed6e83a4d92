/*
 * Runs the radio player screen, which binds to FMService through the application context and shows
 * the station name, the current track, its ding and cai counts, playback progress and a list of
 * the station's tracks. onServiceConnected fills the screen from the service's state the first
 * time, and FMPlayerReceiver refreshes it as the service broadcasts start, position, error and
 * change actions. Play, pause and next are passed to the service. A station ding goes through
 * login and then TopOrTreadAsyncTask, while a ding or cai on a list row calls Interactive directly
 * and may open a lottery dialog. Entry and exit are animated by RotationHelper on rlFmPlayer.
 */
package com.dordavo.android.views.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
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
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.util.TimeUtil;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import rotate3d.RotationHelper;

/**
 * 电台播放界面
 */
public class FMPlayerPanel1 extends Activity {

	/**
	 * Shared by MusicAdapter for row layouts and by showLotteryDialog for the dialog layout.
	 */
	LayoutInflater mInflater;
	private AsyncImageLoader mImageLoader1;
	    
	/**
	 * Stays null until onServiceConnected runs, so every handler below checks it before use.
	 */
	private FMService fmService = null;
	/**
	 * Kept as a field so onDestroy unregisters the same instance that registerReceiver created.
	 */
	private FMPlayerReceiver fmPlayerReceiver = null;
	
	public RelativeLayout rlFmPlayer;
	ListView listView;
	// 电台名称
	TextView tvTitle = null;
	// 当前歌曲名称
	TextView tvName = null;
	// 进度
	TextView tvProgress = null;
	// 总时长
	TextView tvDuration = null;
	// 进度条
	ProgressBar pbProgress = null;
	// 顶按钮
	ImageButton ibDing;
	// 分享按钮
	ImageButton ibShare;
	// 播放暂停按钮
	ImageButton ibPlayPause;
	// 下一首按钮
	ImageButton ibNext;
	// 当前歌曲头像
	ImageView ivIcon;
	// 当前歌曲作者
	TextView tvAuthor;
	// 当前歌曲顶数
	TextView tvCurrentDing;
	// 当前歌曲踩数
	TextView tvCurrentCai;
	// 返回按钮
	ImageButton ibBack;
	//歌曲列表适配器
	MusicAdapter musicAdapter;
	
	/**
	 * Bound in onCreate after all views are looked up, because onServiceConnected writes straight
	 * into them.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The isCai check runs before the isDing check, so if both flags are set the later
			// btn_ding_click image is the one shown; either flag removes the click listener so the
			// station cannot be voted on twice.
			fmService = ((FMService.FMBinder) service).getService();
			
			// 控制顶踩按钮
			if (fmService != null && fmService.isCai) {
				ibDing.setOnClickListener(null);
				ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
			}
			if (fmService != null && fmService.isDing) {
				ibDing.setOnClickListener(null);
				ibDing.setBackgroundResource(R.drawable.btn_ding_click);
			}
			
			// Builds the title from the station name plus the producer's nickname when it has one,
			// e.g. station "Jazz" with nickname "host1" gives "Jazz - host1"; with no producer
			// only "Jazz" is shown.
			try {
				if (fmService != null && fmService.getFm() != null) {
					String title = fmService.getFm().getName();
					if (fmService.getFm().getProducer() != null && !TextUtils.isEmpty(fmService.getFm().getProducer().getUserNickName())) {
						title += " - " + fmService.getFm().getProducer().getUserNickName();
					}
					tvTitle.setText(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Fills the current-track views only when the whole chain of service, playing item and
			// MusicPO is non-null.
			try {
				if (fmService != null && fmService.getPlayingMusicPo() != null && fmService.getPlayingMusicPo().getMusicPO() != null) {
					tvName.setText(fmService.getPlayingMusicPo().getMusicPO().getMusicName());
					tvAuthor.setText(fmService.getPlayingMusicPo().getMusicPO().getAuthorName());
					tvCurrentCai.setText(String.valueOf(fmService.getPlayingMusicPo().getCai()));
					tvCurrentDing.setText(String.valueOf(fmService.getPlayingMusicPo().getDing()));
					
					if (!TextUtils.isEmpty(fmService.getPlayingMusicPo().getMusicPO().getIconPath())) {
						ivIcon.setImageResource(R.drawable.pr_img_default_icon);
					}
					
					// The adapter is created lazily on the first update that has a playing track;
					// later updates only ask the list to redraw from the service's list.
					if (musicAdapter == null) {
						musicAdapter = new MusicAdapter();
						listView.setAdapter(musicAdapter);
					} else {
						musicAdapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Station ding: sends type 1 to TopOrTreadAsyncTask, logging the user in first if needed.
	 */
	View.OnClickListener dingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (LoginBusiness.isLogin()) {
				// The button is disabled before the task starts so a second tap cannot send
				// another vote; onPostExecute restores it if the request fails.
				ibDing.setOnClickListener(null);
				ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
				new TopOrTreadAsyncTask().execute(1);
				
			} else {
				new Login(FMPlayerPanel1.this, new Login.LoginCallBack() {
					@Override
					public void loginCompleteDo(int state) {
						if (state == 1) {
							ibDing.setOnClickListener(null);
							ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
							new TopOrTreadAsyncTask().execute(1);
						}
					}
				});
			}
		}
	};
	/**
	 * Same flow as dingClickListener but sends type 2 (cai); it also disables the ding button
	 * while the task runs.
	 */
	View.OnClickListener caiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (LoginBusiness.isLogin()) {
				ibDing.setOnClickListener(null);
				ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
				new TopOrTreadAsyncTask().execute(2);
			} else {
				new Login(FMPlayerPanel1.this, new Login.LoginCallBack() {
					@Override
					public void loginCompleteDo(int state) {
						if (state == 1) {
							ibDing.setOnClickListener(null);
							ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
							new TopOrTreadAsyncTask().execute(2);
						}
					}
				});
			}
		}
	};

	/**
	 * Passes the playing track's MusicPO to the Share activity as the serializable "musicPO"
	 * extra, or shows a toast when nothing is playing.
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MusicPO musicPO = null;
			if (fmService != null && fmService.getPlayingMusicPo() != null) {
				musicPO = fmService.getPlayingMusicPo().getMusicPO();
			}
			if (musicPO != null) {
				Intent intent = new Intent(FMPlayerPanel1.this,
						Share.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("musicPO", musicPO);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(FMPlayerPanel1.this, "当前没有播放任何歌曲,无法分享",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Toggles the service between play and pause and switches the button image to the opposite
	 * action.
	 */
	View.OnClickListener playPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (fmService != null) {
					if (fmService.isPause()) {
						fmService.play();
						ibPlayPause.setBackgroundResource(R.drawable.fmpp_ib_pause);
					} else {
						fmService.pause();
						ibPlayPause.setBackgroundResource(R.drawable.fmpp_ib_play);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Clears the current-track views before asking for the next track, so stale data is not shown
	 * while the service switches.
	 */
	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (fmService != null) {
					pbProgress.setProgress(0);
					tvProgress.setText("00:00");
					tvDuration.setText("00:00");
					tvName.setText("");
					tvAuthor.setText("");
					tvCurrentCai.setText("");
					tvCurrentDing.setText("");
					ivIcon.setImageResource(R.drawable.pr_img_default_icon);
					// Shows the pause image because the next track is expected to start playing.
					ibPlayPause.setBackgroundResource(R.drawable.fmpp_ib_pause);

					// fmService.next() runs in the dialog's onExecute callback, and the list is
					// redrawn in onComplete after the service has moved on; onTimeOut does
					// nothing.
					new TimeConsumingDialog(FMPlayerPanel1.this,
							"播放下一首...",
							new TimeConsumingDialog.TimeConsumingCallBack() {
								@Override
								public void onTimeOut(Bundle bundle) {

								}
								@Override
								public void onExecute(Bundle bundle) {
									fmService.next();
								}
								@Override
								public void onComplete(Bundle bundle) {
									if (musicAdapter != null) {
										musicAdapter.notifyDataSetChanged();
									}
								}
							}).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles the gift result: state 1 shows the success toast, state 0 the failure toast, and any
	 * other value is ignored.
	 */
	private Gift.GiftCallBack giftCallBack = new Gift.GiftCallBack() {
		@Override
		public void gift(int state) {
			if (state == 1) {
				Toast.makeText(FMPlayerPanel1.this, R.string.pr_info_gift_successful, Toast.LENGTH_SHORT).show();
			} else if (state == 0) {
				Toast.makeText(FMPlayerPanel1.this, R.string.pr_info_gift_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Plays the exit rotation from 0 to 90 degrees on the player layout, the same animation used
	 * by onBackPressed.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				rotateHelper = new RotationHelper(FMPlayerPanel1.this, 8);
				rotateHelper.applyFirstRotation(rlFmPlayer,
						0.0f, 90.0f);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	  /**
	   * Replaced with a new helper on each rotation; showView uses 7 for the entry animation and
	   * the back paths use 8.
	   */
	  RotationHelper rotateHelper;
	/**
	 * Looks up all views before attaching listeners, running showView and binding the service, so
	 * that later callbacks find them set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_player_panel1);
		mInflater = LayoutInflater.from(this);
		mImageLoader1 = new AsyncImageLoader();
		rlFmPlayer = (RelativeLayout) findViewById(R.id.rl_fm_player);
		listView = (ListView) findViewById(R.id.listView);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		tvDuration = (TextView) findViewById(R.id.tv_duration);
		pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
		ibDing = (ImageButton) findViewById(R.id.btn_ding);
		ibShare = (ImageButton) findViewById(R.id.btn_share);
		ibPlayPause = (ImageButton) findViewById(R.id.ib_play_pause);
		ibNext = (ImageButton) findViewById(R.id.ib_next);
		ibBack = (ImageButton) findViewById(R.id.btn_back);
		// 当前歌曲头像
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		// 当前歌曲作者
		tvAuthor = (TextView) findViewById(R.id.tv_author);
		// 当前歌曲顶数
		tvCurrentDing = (TextView) findViewById(R.id.tv_current_ding);
		// 当前歌曲踩数
		tvCurrentCai = (TextView) findViewById(R.id.tv_current_cai);

		ibDing.setOnClickListener(dingClickListener);
		ibShare.setOnClickListener(shareClickListener);
		ibPlayPause.setOnClickListener(playPauseClickListener);
		ibNext.setOnClickListener(nextClickListener);
		ibBack.setOnClickListener(backClickListener);
		
		showView();
		
		registerReceiver();
		
		// Binds through the application context, and onDestroy unbinds through that same context,
		// since a binding must be released on the context that created it.
		MainApplication.getMain().bindService(new Intent(MainApplication.getMain(), FMService.class), conn, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Failures while unbinding or unregistering are caught so that destruction always
			// completes.
			MainApplication.getMain().unbindService(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(fmPlayerReceiver);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Subscribes to the four service actions that FMPlayerReceiver handles.
	 */
	void registerReceiver(){
		fmPlayerReceiver = new FMPlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("fm_start_action");
		filter.addAction("fm_cur_postion");
		filter.addAction("fm_error_action");
		filter.addAction("fm_change_action");
		registerReceiver(fmPlayerReceiver, filter);
	}
	
    /** 销毁此activity，并跳转到主界面*/
    public void jumpToMain(){
		  // Returns RESULT_OK with an empty intent to the caller and then closes the activity.
		  Intent i = new Intent();
		  setResult(RESULT_OK,i);
		  finish();
	}
    /**
     * Holds the "front" extra read by showView; it stays empty when the activity is started
     * without extras.
     */
    String tag1 ="";
    /**接收不同的传递值*/
    
    public void showView(){
    	// Plays the entry rotation from 90 to 0 degrees only when the "front" extra equals
    	// "First"; a missing or null extra skips the animation.
    	Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		tag1 = bundle.getString("front");
    	}
    	System.out.println("bundle ="+tag1);
    	if("First".equals(tag1)) {
    		rotateHelper = new RotationHelper(this, 7);
			rotateHelper.applyLastRotation(rlFmPlayer,
					90.0f, 0.0f);
    	}
    	
    }
    /**
     * Replaces the default back behaviour with the exit rotation; super is not called, so this
     * method does not finish the activity itself.
     */
    @Override
    public void onBackPressed() {
    	try {
			rotateHelper = new RotationHelper(this, 8);
			rotateHelper.applyFirstRotation(rlFmPlayer,
					0.0f, 90.0f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps the screen in step with the service while the activity is alive; each action is
	 * handled independently.
	 */
	class FMPlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new track has started, so the station ding button is re-enabled and the progress
			// is reset before the new track data is shown.
			if ("fm_start_action".equals(action) || "fm_next_action".equals(action)) {
				if (fmService != null) {
					ibDing.setOnClickListener(dingClickListener);
					ibDing.setBackgroundResource(R.drawable.fm_btn_ding);
					
					pbProgress.setProgress(0);
					tvProgress.setText("00:00");
					tvDuration.setText("00:00");
					
					try {
						String title = fmService.getFm().getName();
						// The producer nickname is appended in its own try block, so a missing
						// producer still leaves the station name in the title.
						try {
							title += " - " + fmService.getFm().getProducer().getUserNickName();
						} catch (Exception e) {
							e.printStackTrace();
						}
						tvTitle.setText(title);
						
						// A null anywhere in the playing-track chain throws into the outer catch
						// and skips the remaining updates.
						tvName.setText(fmService.getPlayingMusicPo().getMusicPO().getMusicName());
						tvAuthor.setText(fmService.getPlayingMusicPo().getMusicPO().getAuthorName());
						tvCurrentDing.setText(String.valueOf(fmService.getPlayingMusicPo().getDing()));
						tvCurrentCai.setText(String.valueOf(fmService.getPlayingMusicPo().getCai()));
						if (!TextUtils.isEmpty(fmService.getPlayingMusicPo().getMusicPO().getIconPath())) {
							ivIcon.setImageResource(R.drawable.pr_img_default_icon);
						}
						
						if (musicAdapter == null) {
							musicAdapter = new MusicAdapter();
							listView.setAdapter(musicAdapter);
						} else {
							musicAdapter.notifyDataSetChanged();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					
			} else if ("fm_cur_postion".equals(action)) {
				if (fmService != null) {
					try {
						// Updates only while the player is playing, so a paused track keeps its
						// last shown position.
						if (fmService.getMediaPlayer().isPlaying()) {
				    	   
					    	   int curPostion = fmService.getMediaPlayer().getCurrentPosition();
					    	   int duration = fmService.getMediaPlayer().getDuration();
							   // Percentage is position times 100 divided by duration, e.g. 45000
							   // of 180000 gives 25; a duration of 0 or less leaves it at 0
							   // instead of dividing by zero.
							   int percentage = 0;
							   if (duration > 0) {
								   percentage = curPostion * 100 / duration;
							   }
							   pbProgress.setProgress(percentage);
					           tvProgress.setText(TimeUtil.parseTime(curPostion));
					           tvDuration.setText(TimeUtil.parseTime(duration));
				    	   }
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if ("fm_error_action".equals(action)) {
				
				// Playback failed, so progress and track text are cleared and the icon is reset to
				// the default.
				pbProgress.setProgress(0);
				tvProgress.setText("00:00");
				tvDuration.setText("00:00");
				
				tvName.setText("");
				tvAuthor.setText("");
				
				ivIcon.setImageResource(R.drawable.pr_img_default_icon);
				
			} else if ("fm_change_action".equals(action)) {
				ivIcon.setImageResource(R.drawable.pr_img_default_icon);
			}
		}
	}
	
	
	//下面的listView的适配器
	class MusicAdapter extends BaseAdapter {
		/**
		 * Reads the service's list directly, so the adapter holds no copy and shows 0 rows until
		 * the service and its list exist.
		 */
		@Override
		public int getCount() {
			return fmService != null && fmService.getList() != null ? fmService.getList().size() : 0;
		}
		@Override
		public FmMusicPO getItem(int position) {
			return fmService != null && fmService.getList() != null ? fmService.getList().get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are located by position, which the ding and cai buttons
			// carry in their tags.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The playing track gets an empty layout and every other track gets a full row.
			if (fmService != null && fmService.getList() != null) {
				FmMusicPO fmMusicPO = fmService.getList().get(position);
				if (fmMusicPO != null) {
					if (fmMusicPO.equals(fmService.getPlayingMusicPo())) {
						// The adapter reports a single view type, so a recycled view may come from
						// either layout; the tag's holder type decides whether it can be reused or
						// must be inflated again.
						if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof EmptyHoder)) {
							convertView = mInflater.inflate(R.layout.fm_music_empty_adapter, null);
							EmptyHoder holder = new EmptyHoder();
							convertView.setTag(holder);
						} else {
							EmptyHoder holder = (EmptyHoder)convertView.getTag();
						}
					} else {
						ViewHoder holder;
						
						if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHoder)) {
							convertView = mInflater.inflate(R.layout.fm_music_adapter, null);
							holder = new ViewHoder();
							holder.tvAuthor = (TextView)convertView.findViewById(R.id.tv_author);
							holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
							holder.tvAlbumName = (TextView)convertView.findViewById(R.id.tv_album_name);
							holder.tvDing = (TextView)convertView.findViewById(R.id.tv_ding);
							
							holder.tvCai = (TextView)convertView.findViewById(R.id.tv_cai);
							holder.ivPlaying = (ImageView)convertView.findViewById(R.id.iv_playing);
							
							// The name and album views are disabled once, when the row is first
							// built.
							holder.tvName.setEnabled(false);
							holder.tvAlbumName.setEnabled(false);
							
							convertView.setTag(holder);
						} else {
							holder = (ViewHoder)convertView.getTag();
						}
						
						// The playing indicator is always hidden in full rows, because the playing
						// track is drawn with the empty layout instead.
						holder.ivPlaying.setVisibility(View.INVISIBLE);
						
						String ding = "";
						// Counts above 100000 are shown as the fixed label "10W+": 100000 shows as
						// "100000", while 100001 shows as "10W+".
						if (fmMusicPO.getDing() > 100000) {
							ding = "10W+";
						} else {
							ding = String.valueOf(fmMusicPO.getDing());
						}
						holder.tvDing.setText(ding);
						
						String cai = "";
						if (fmMusicPO.getCai() > 100000) {
							cai = "10W+";
						} else {
							cai = String.valueOf(fmMusicPO.getCai());
						}
						holder.tvCai.setText(cai);
						MusicPO musicPO = fmMusicPO.getMusicPO();
						if (musicPO != null) {
							holder.tvAuthor.setText(musicPO.getAuthorName());
							holder.tvName.setText(musicPO.getMusicName());
							holder.tvAlbumName.setText(musicPO.getAlbumName());
							// The position tags let musicDingClickListener and
							// musicCaiClickListener find the row's track in the service list.
							holder.tvCai.setTag(position);
							holder.tvDing.setTag(position);
							// A track already voted cai shows the cai highlight and a disabled
							// ding; both buttons lose their listeners so the track cannot be voted
							// again.
							if (fmMusicPO.isCai()) {
								holder.tvDing.setBackgroundResource(R.drawable.fmpp_tv_operation_disabled);
								holder.tvCai.setBackgroundResource(R.drawable.fmpp_tv_operation_cai);
								Drawable drawable = getResources().getDrawable(R.drawable.fm_music_ding_disabled);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
								holder.tvDing.setCompoundDrawables(null, drawable, null, null);
								
								drawable = getResources().getDrawable(R.drawable.fm_music_cai);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
								holder.tvCai.setCompoundDrawables(null, drawable, null, null);
								
								holder.tvDing.setOnClickListener(null);
								holder.tvCai.setOnClickListener(null);
								holder.tvDing.setEnabled(false);
								holder.tvCai.setEnabled(false);
								
							} else if (fmMusicPO.isDing()) {
								// A track already voted ding shows the ding highlight and a
								// disabled cai, and both buttons stop responding.
								holder.tvDing.setBackgroundResource(R.drawable.fmpp_tv_operation_ding);
								holder.tvCai.setBackgroundResource(R.drawable.fmpp_tv_operation_disabled);
								
								Drawable drawable = getResources().getDrawable(R.drawable.fm_music_ding);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
								holder.tvDing.setCompoundDrawables(null, drawable, null, null);
								
								drawable = getResources().getDrawable(R.drawable.fm_music_cai_disabled);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
								holder.tvCai.setCompoundDrawables(null, drawable, null, null);
								
								holder.tvDing.setOnClickListener(null);
								holder.tvCai.setOnClickListener(null);
								holder.tvDing.setEnabled(false);
								holder.tvCai.setEnabled(false);
							} else{
								holder.tvDing.setBackgroundResource(R.drawable.fmpp_tv_operation_normal);
								holder.tvCai.setBackgroundResource(R.drawable.fmpp_tv_operation_normal);
								
								Drawable drawable = getResources().getDrawable(R.drawable.fm_music_ding);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
								holder.tvDing.setCompoundDrawables(null, drawable, null, null);
								
								drawable = getResources().getDrawable(R.drawable.fm_music_cai);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
								holder.tvCai.setCompoundDrawables(null, drawable, null, null);
								
								holder.tvDing.setOnClickListener(musicDingClickListener);
								holder.tvCai.setOnClickListener(musicCaiClickListener);
								holder.tvDing.setEnabled(true);
								holder.tvCai.setEnabled(true);
							}
						}
						
					}
				}
			}
			return convertView;
		}
		/**
		 * Marker tag only, used to recognise a recycled view built from the empty layout for the
		 * playing track.
		 */
		class EmptyHoder {
		}
		/**
		 * Caches a full row's child views so a recycled view is not searched again with
		 * findViewById.
		 */
		class ViewHoder {
			TextView tvAuthor;
			TextView tvName;
			
			TextView tvAlbumName;
			
			TextView tvDing;
			TextView tvCai;
			ImageView ivPlaying;
		}
	}
	/**
	 * Votes on the current station in the background: type 1 is a ding and type 2 is a cai.
	 */
	class TopOrTreadAsyncTask extends AsyncTask<Integer, Integer, Boolean> {
		/**
		 * Set in doInBackground and read in onPostExecute to choose which image and service flag
		 * to set.
		 */
		int type = -1;
		@Override
		protected Boolean doInBackground(Integer... params) {
			boolean result = false;
			try {
				type = params[0];
				// Without a service, station and playing track, the result stays false and
				// onPostExecute re-enables the button.
				if (fmService != null && fmService.getFm() != null && fmService.getPlayingMusicPo() != null) {
					//1、顶线路
					result = new Interactive(FMPlayerPanel1.this).updateTopOrTread(type, fmService.getFm().getId());
					// The favourite is saved only after the vote succeeds, so the result is true
					// only when both requests succeed.
					if (result) {
						//2、收藏路
						result = new Interactive(FMPlayerPanel1.this).saveOrUpdateFavorite(fmService.getPlayingMusicPo().getTrackId(), LoginBusiness.getTomId(), fmService.getFm().getName());
					}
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
			// On failure the ding button gets its listener and normal image back, so the user can
			// try again.
			if (!result) {
				ibDing.setOnClickListener(dingClickListener);
				ibDing.setBackgroundResource(R.drawable.fm_btn_ding);
			} else {
				if (type == 1) {
					ibDing.setBackgroundResource(R.drawable.btn_ding_click);
					// The flag is stored on the service, so onServiceConnected keeps the button
					// disabled when the panel is opened again.
					fmService.isDing = true;
				} else if (type == 2) {
					ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
					fmService.isCai = true;
				} 
			}
		}
	}

	//抽奖用的对话框
	Dialog lotteryDialog;
	/**
	 * Starts Share with the lottery id taken from the button's tag, then closes the lottery
	 * dialog; ids of 0 or less do nothing.
	 */
	View.OnClickListener shareClickListener1 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int lotteryId = Integer.valueOf(v.getTag().toString());
			if (lotteryId > 0) {
				Intent intent = new Intent(FMPlayerPanel1.this,
						Share.class);
				intent.putExtra("lotteryId", lotteryId);
				startActivity(intent);
				
				try {
					lotteryDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	void showLotteryDialog(int id) {
		RelativeLayout rlDialog = (RelativeLayout) mInflater.inflate(R.layout.lottery_dialog, null);
		lotteryDialog = new Dialog(this, R.style.NobackDialog);
		// The dialog is shown before its window content is replaced with the lottery layout.
		lotteryDialog.show();
		lotteryDialog.getWindow().setContentView(rlDialog);
		Button btnShare = (Button) rlDialog.findViewById(R.id.btn_share);
		btnShare.setOnClickListener(shareClickListener1);
		btnShare.setTag(id);
	}
	
	//对歌曲的踩和顶
	void musicDing(int position) {
		try {
			if (fmService != null && fmService.getList() != null) {
				FmMusicPO fmMusicPO = fmService.getList().get(position);
				if (fmMusicPO != null) {
					// Sends the ding (type 1) for the track at this position, using its track and
					// station ids.
					boolean result = new Interactive(FMPlayerPanel1.this).fileTopOrTread(fmMusicPO.getTrackId(), fmMusicPO.getFmId(), 1);
					if (result) {
						// On success the local count goes up by one and the track is marked as
						// voted, so the adapter shows the result without a reload.
						fmService.getList().get(position).setDing(fmMusicPO.getDing() + 1);
						fmService.getList().get(position).setDing(true);
						// Sorting can move tracks to new positions, so the list is redrawn to
						// re-tag every row with its new position.
						fmService.sortMusicList();
						
						if (musicAdapter != null) {
							musicAdapter.notifyDataSetChanged(); 
						}
						
					// After a successful vote a lottery is requested, and any id other than -1
					// opens the lottery dialog.
					int id = new Interactive(this).lottery();
					if (id != -1) {
						showLotteryDialog(id);
							}
					}else {
						Toast.makeText(FMPlayerPanel1.this, "顶失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	void musicCai(int position) {
		try {
			if (fmService != null && fmService.getList() != null) {
				FmMusicPO fmMusicPO = fmService.getList().get(position);
				if (fmMusicPO != null) {
					// Same as musicDing with type 2, updating the cai count and flag instead.
					boolean result = new Interactive(FMPlayerPanel1.this).fileTopOrTread(fmMusicPO.getTrackId(), fmMusicPO.getFmId(), 2);
					if (result) {
						
						fmService.getList().get(position).setCai(fmMusicPO.getCai() + 1);
						fmService.getList().get(position).setCai(true);
						fmService.sortMusicList();
						if (musicAdapter != null) {
							musicAdapter.notifyDataSetChanged();
						}
						
					int id = new Interactive(this).lottery();
					if (id != -1) {
						showLotteryDialog(id);
						}
					} else {
						Toast.makeText(FMPlayerPanel1.this, "踩失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Reads the row position from the view's tag, then votes at once if logged in, or after a
	 * successful login (state 1).
	 */
	View.OnClickListener musicDingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int position = Integer.valueOf(v.getTag().toString());
			if (LoginBusiness.isLogin()) {
				musicDing(position);
			} else {
				new Login(FMPlayerPanel1.this, new Login.LoginCallBack() {
					@Override
					public void loginCompleteDo(int state) {
						if (state == 1) {
							musicDing(position);
						}
					}
				});
			}
		}
	};
	View.OnClickListener musicCaiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int position = Integer.valueOf(v.getTag().toString());
			if (LoginBusiness.isLogin()) {
				musicCai(position);
			} else {
				new Login(FMPlayerPanel1.this, new Login.LoginCallBack() {
					@Override
					public void loginCompleteDo(int state) {
						if (state == 1) {
							musicCai(position);
						}
					}
				});
			}
		}
	};

}
