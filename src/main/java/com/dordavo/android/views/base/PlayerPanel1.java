/*
 * A playback panel screen that mirrors a separate player service purely through broadcasts: user
 * actions (play/pause, prev/next, seek, mode change) are sent out as intents, and the
 * ServiceReceiver applies the service's replies to the shared fields and views. onCreate wires the
 * views, registers the receiver and then fills in a snapshot from MainApplication. After that,
 * state, duration, playMode and musicPO change only when broadcasts arrive. A 3D rotation animates
 * the panel in when launched with the "First" extra and out on back or the back button.
 */
package com.dordavo.android.views.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.act.Share;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.dordavo.android.util.DBHelper;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.TimeUtil;
import com.norvavel.music.fm.R;

import rotate3d.RotationHelper;

public class PlayerPanel1 extends Activity {
	
	/**
	 * Log tag shared by every log call in this screen.
	 */
	private static final String tag = "PlayerPanel1";
	private ImageButton ibPrev = null;
	private ImageButton ibPlayAndPause = null;
	private ImageButton ibNext = null;
	private ImageButton ibPlayMode = null;
	private TextView tvSongTitle = null;
	private TextView tvTitle = null;
	private TextView tvAuthor = null;
	private TextView tvCurPosition = null;
	private TextView tvDuration = null;
	private SeekBar sbCurProgress = null;
	private ImageView ivIcon = null;
	private ImageButton ibBack = null;
	ImageButton ibDing;
	ImageButton ibCai;
	ImageButton ibShare;

	/**
	 * Player state as last reported; -1 until init copies it from MainApplication, then
	 * overwritten by each srvstate broadcast.
	 */
	private int state = -1;
	/**
	 * Position and duration in the same units the service sends; used to turn the seek bar's
	 * 0..100 percent scale into a position and back.
	 */
	private int currentPosition = 0;
	private int duration = 0;
	private int bufferingPercent = 0;
	/**
	 * Only changed by changeMode, so a click on the mode button changes nothing locally until the
	 * service answers with a changemode broadcast.
	 */
	private int playMode = 0;
	private MusicPO musicPO;
	private ServiceReceiver serviceReceiver = null;
	private Toast toast;
	/**
	 * True between start and stop of a seek-bar drag; it makes position broadcasts leave the bar
	 * and label alone so they don't jump under the user's finger.
	 */
	private boolean isSbCurProgressDraging = false;
	private AsyncImageLoader mImageLoader1;

	public RelativeLayout rlPlayerPanel;
	
	/**
	 * Recreated on every rotation, shared by showView, the back button and onBackPressed.
	 */
	RotationHelper rotateHelper;

	// SeekBar的拖拽监听事件
	SeekBar.OnSeekBarChangeListener sbCurProgressOnOnChangeListner = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// No seek request is sent in state 5, but the drag flag is still cleared below so
			// position updates resume.
			if (state != 5) {
				Intent iSeekTo = new Intent("com.dordavo.musicplayerservice.seekto");
				LogUtil.Debug(tag, "seektoprogress:" + seekBar.getProgress()); // 获取第一SeekBar的值
				int sbProgress = seekBar.getProgress();
				iSeekTo.putExtra("progress", sbProgress);
				sendBroadcast(iSeekTo); // 通知PlayerService，调整播放位置
			}
			isSbCurProgressDraging = false;

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSbCurProgressDraging = true;

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (isSbCurProgressDraging) {
				// Preview only: with duration 240000 and progress 25 this gives 60000, shown in
				// the label and sent as the lyric position; the actual seek happens on release.
				int curPos = duration * progress / 100;
				tvCurPosition.setText(TimeUtil.parseTime(curPos));
				Intent iLrcPos = new Intent("com.dordavo.musicplayerservice.setLrcPosition");
				iLrcPos.putExtra("lrcPosition", curPos);
				PlayerPanel1.this.sendBroadcast(iLrcPos);
			}
		}

	};

	// 播放/暂停 按钮的事件监听器(单击)
	View.OnClickListener btnPlayAndPauseOnClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// States 0 to 4 act on the current song; any other state, including the initial -1 and
			// 5, asks the service to load the playlist's playing index instead.
			if (state == 4 || state == 3
					|| state == 0
					|| state == 1
					|| state == 2) {
				LogUtil.Verbose(tag, "state:" + state);
				if (musicPO != null) {
					// State 3 is the one where the button shows the pause drawable, so a click
					// pauses; states 2 and 4 resume, while 0 and 1 send nothing.
					if (state == 3) {
						Intent intent = new Intent("com.dordavo.musicplayerservice.pause");
						PlayerPanel1.this.sendBroadcast(intent);
					} else if (state == 4
							|| state == 2||state==6) {
						Intent intent = new Intent("com.dordavo.musicplayerservice.play");
						PlayerPanel1.this.sendBroadcast(intent);
					}
				}
			} else {
				Intent iIndex = new Intent("com.dordavo.musicplayerservice.setcurindex");
				iIndex.putExtra("playingIndex",
						PlayListBusiness.getPlayingIndex());
				sendBroadcast(iIndex);
			}
		}

	};

	/**
	 * 向后一首按钮监听器
	 */
	View.OnClickListener btnNextOnClickListner = new View.OnClickListener() {
		/**
		 * 点击播放下一首歌曲
		 */
		@Override
		public void onClick(View v) {
			// Skipping needs at least two songs in the list; clear() resets progress, times and
			// icon before the service reports the new song.
			if (PlayListBusiness.getMusicIdList() != null
					&& PlayListBusiness.getMusicIdList().size() > 1) {
				clear();
				Intent iNext = new Intent("com.dordavo.musicplayerservice.next");
				PlayerPanel1.this.sendBroadcast(iNext);
			}
		}
	};

	/**
	 * 上一首按钮监听器
	 */
	View.OnClickListener btnPrevOnClickListner = new View.OnClickListener() {

		/***
		 * 点击播放上一首歌曲
		 */
		@Override
		public void onClick(View v) {
			if (PlayListBusiness.getMusicIdList() != null
					&& PlayListBusiness.getMusicIdList().size() > 1) {
				clear();
				Intent iPrev = new Intent("com.dordavo.musicplayerservice.prev");
				PlayerPanel1.this.sendBroadcast(iPrev);
			}
		}
	};
	/**
	 * 播放模式按钮点击监听器
	 */
	View.OnClickListener btnPlayModeOnClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cycles 0→1→2→3→0; an unknown current mode falls back to 0 because tmpMode starts
			// there.
			int tmpMode = 0;
			switch (playMode) {
			case 0:
				tmpMode = 1;
				break;
			case 1:
				tmpMode = 2;
				break;
			case 2:
				tmpMode = 3;
				break;
			case 3:
				tmpMode = 0;
				break;
			}
			Intent iPlayMode = new Intent("com.dordavo.musicplayerservice.setplaymode");
			iPlayMode.putExtra("playMode", tmpMode);
			sendBroadcast(iPlayMode);
		}
	};
	/**
	 * 点击分享按钮
	 */
	View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The current song goes to the Share screen as a serializable extra; with no song,
			// only a toast is shown.
			if (musicPO != null) {
				Intent intent = new Intent(PlayerPanel1.this,
						Share.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("musicPO", musicPO);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(PlayerPanel1.this, "当前没有播放任何歌曲,无法分享",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 点击送礼物按钮回调接口
	 */
	private Gift.GiftCallBack giftCallBack = new Gift.GiftCallBack() {
		@Override
		public void gift(int state) {
			// Result 1 shows the success toast and 0 the failure toast; any other value shows
			// nothing.
			if (state == 1) {
				Toast.makeText(PlayerPanel1.this,
						R.string.pr_info_gift_successful, Toast.LENGTH_SHORT)
						.show();
			} else if (state == 0) {
				Toast.makeText(PlayerPanel1.this, R.string.pr_info_gift_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 点击返回播放界面
	 */
	
	View.OnClickListener backClickListener = new View.OnClickListener(){
	

		@Override
		public void onClick(View v) {
			try{
				// Rotates the panel out from 0 to +90 degrees, same as the back key; any failure
				// while animating is only printed.
				rotateHelper=new RotationHelper(PlayerPanel1.this,4);
				rotateHelper.applyFirstRotation(rlPlayerPanel, 0f, +90f);
			}catch(Exception e){
			e.printStackTrace();
			}
			
			
		}
		
	} ;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 播放器面板
		setContentView(R.layout.player_panel1);
		
		// Views are looked up first because showView needs rlPlayerPanel for its rotation and init
		// writes into the text views.
		mImageLoader1=new AsyncImageLoader();
		rlPlayerPanel = (RelativeLayout) findViewById(R.id.pp_rl_player_panel);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ibPlayAndPause = (ImageButton) findViewById(R.id.pp_ib_play_pause);
		ibPrev = (ImageButton) findViewById(R.id.pp_ib_prev);
		ibNext = (ImageButton) findViewById(R.id.pp_ib_next);
		ibPlayMode = (ImageButton) findViewById(R.id.pp_ib_play_mode);
		tvSongTitle = (TextView) findViewById(R.id.tv_song_title);
		tvAuthor = (TextView) findViewById(R.id.tv_author);
		tvCurPosition = (TextView) findViewById(R.id.pp_tv_cur_position);
		tvCurPosition.setText("00:00");

		tvDuration = (TextView) findViewById(R.id.pp_tv_duration);
		tvDuration.setText("00:00");
		sbCurProgress = (SeekBar) findViewById(R.id.pp_sb_cur_progress);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		ibBack = (ImageButton) findViewById(R.id.btn_back);

		ibDing = (ImageButton) findViewById(R.id.btn_ding);
		ibCai = (ImageButton) findViewById(R.id.btn_cai);
		ibShare = (ImageButton) findViewById(R.id.btn_share);
		ibPrev.setOnClickListener(btnPrevOnClickListner);
		ibPlayAndPause.setOnClickListener(btnPlayAndPauseOnClickListner);
		ibNext.setOnClickListener(btnNextOnClickListner);
		ibPlayMode.setOnClickListener(btnPlayModeOnClickListner);
		sbCurProgress
				.setOnSeekBarChangeListener(sbCurProgressOnOnChangeListner);
		
		ibDing.setBackgroundResource(R.drawable.btn_ding_disable);
		ibCai.setBackgroundResource(R.drawable.btn_cai_disable);
		ibShare.setOnClickListener(shareClickListener);
		ibBack.setOnClickListener(backClickListener);

		ibPlayAndPause.setBackgroundResource(R.drawable.pp_ib_play); // 播放/暂停
																		// 按钮
		ibPlayMode.setBackgroundResource(R.drawable.pp_ib_play_mode_order); // 播放模式按钮

		// Registration comes before init; receivers run on the main thread, so no broadcast is
		// handled until onCreate returns, by which time init has filled in the snapshot.
		showView();
		register();

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// If unregister() already ran, this second unregister throws and the exception is
			// ignored.
			unregisterReceiver(serviceReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Each action listed here needs a matching branch in ServiceReceiver.onReceive; an action not
	 * listed never reaches it.
	 */
	private void register() {
		serviceReceiver = new ServiceReceiver();
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.ghli.player.playerservice.srvcurrentpos");
		intent.addAction("com.ghli.player.playerservice.srvbufferingpercent");
		intent.addAction("com.ghli.player.playerservice.srvduration");
		intent.addAction("com.ghli.player.playerservice.srvchangemusic");
		intent.addAction("com.ghli.player.playerservice.srvstate");
		intent.addAction("com.dordavo.musicplayerservice.updateStatus");
		intent.addAction("com.dordavo.musicplayerservice.changemode");
		intent.addAction("com.dordavo.musicplayerservice.changelist");
		intent.addAction("com.ghli.player.playerservice.srvloadlrc");
		intent.addAction("com.dordavo.musicplayerservice.setLrcPositionComplete");
		intent.addAction("com.dordavo.musicplayerservice.changeIcon");
		intent.addAction("com.dordavo.musicplayerservice.ErrorInfo");
		intent.addAction("com.dordavo.musicplayerservice.UpResult");
		intent.addAction("com.dordavo.musicplayerservice.HintInfo");
		registerReceiver(serviceReceiver, intent);
	}

	private void init() {
		try {
			// Bill ids of 800 and up get a fixed title without a database lookup; smaller ids read
			// the title from column 1 of the bill row.
			if (PlayListBusiness.getPlayingBillId() >= 800) {
				tvTitle.setText("随便听听");
			} else {
				DBHelper db = DBHelper.getInstance(this);
				Cursor cursor = db.queryBillbyId(PlayListBusiness
						.getPlayingBillId());
				// With no matching row the title view keeps its layout text; any exception (for
				// example a null cursor) falls back to the plain library title.
				if (cursor.moveToFirst()) {
					String title = cursor.getString(1);
					if (TextUtils.isEmpty(title)) {
						tvTitle.setText("我的乐库");
					} else {
						tvTitle.setText("我的乐库" + "->" + title);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			tvTitle.setText("我的乐库");
		}
		state = MainApplication.getPlayerState();
		// State 5 clears all progress fields and views so nothing stale from an earlier song
		// remains.
		if (state == 5) {
			duration = 0;
			currentPosition = 0;
			bufferingPercent = 0;
			tvCurPosition.setText("00:00");
			tvDuration.setText("00:00");
			sbCurProgress.setProgress(0);
			sbCurProgress.setSecondaryProgress(0);
		}
		if (state == 3) {
			ibPlayAndPause.setBackgroundResource(R.drawable.pp_ib_pause);
		} else {
			ibPlayAndPause.setBackgroundResource(R.drawable.pp_ib_play);
		}
		// Duration is read after the state-5 reset, so it replaces the zero written there with the
		// stored value.
		duration = MainApplication.getDuration();
		tvDuration.setText(TimeUtil.parseTime(duration));

		musicPO = MainApplication.getMusicPO();
		if (musicPO != null) {
			tvSongTitle.setText(musicPO.getMusicName());
			tvAuthor.setText(musicPO.getAuthorName());
		}
		// false suppresses the mode toast when only restoring the saved mode on screen open.
		changeMode(MainApplication.getPlayMode(), false);
	}

	/**
	 * 注销广播接收器
	 */
	public void unregister() {
		// Guarded because unregistering a receiver that isn't registered throws; the error is only
		// logged.
		try {
			if (serviceReceiver != null)
				unregisterReceiver(serviceReceiver);
		} catch (Exception e) {
			LogUtil.Error(tag, "unregister:" + e.getMessage());
		}
	}

	/**
	 * 改变播放模式
	 * 
	 * @param mode
	 * @param isToast
	 */
	private void changeMode(int mode, boolean isToast) {
		// The mode is stored before the switch, so even an unknown value is kept in playMode while
		// the order icon is shown and no toast appears.
		playMode = mode;
		switch (playMode) {
		case 0:
			ibPlayMode.setBackgroundResource(R.drawable.pp_ib_play_mode_order); // 顺序播放模式
			break;
		case 1:
			ibPlayMode.setBackgroundResource(R.drawable.pp_ib_play_mode_random); // 随机播放模式
			break;
		case 2:
			ibPlayMode.setBackgroundResource(R.drawable.pp_ib_play_mode_list_loop); // 列表循环播放模式
			break;
		case 3:
			ibPlayMode.setBackgroundResource(R.drawable.pp_ib_play_mode_single_loop); // 单曲循环播放模式
			break;
		default:
			ibPlayMode.setBackgroundResource(R.drawable.pp_ib_play_mode_order);
			return;
		}

		if (isToast) {
			// Builds a custom centered toast naming the new mode; the icon is set again here with
			// the same drawable as the first switch.
			toast = new Toast(this);
			LayoutInflater inflater = LayoutInflater.from(this);
			View layout = inflater.inflate(R.layout.pr_toast_playmode,
					(ViewGroup) findViewById(R.id.pr_toast_layout_root));

			TextView text = (TextView) layout.findViewById(R.id.text);
			switch (playMode) {
			case 0:
				ibPlayMode
						.setBackgroundResource(R.drawable.pp_ib_play_mode_order); // 顺序播放模式
				text.setText(getString(R.string.pr_play_mode_order));
				break;
			case 1:
				ibPlayMode
						.setBackgroundResource(R.drawable.pp_ib_play_mode_random); // 随机播放模式
				text.setText(getString(R.string.pr_play_mode_random));
				break;
			case 2:
				ibPlayMode
						.setBackgroundResource(R.drawable.pp_ib_play_mode_list_loop); // 列表循环播放模式
				text.setText(getString(R.string.pr_play_mode_list_loop));
				break;
			case 3:
				ibPlayMode
						.setBackgroundResource(R.drawable.pp_ib_play_mode_single_loop); // 单曲循环播放模式
				text.setText(getString(R.string.pr_play_mode_sing_loop));
				break;
			default:
				ibPlayMode
						.setBackgroundResource(R.drawable.pp_ib_play_mode_order);
				return;
			}
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
	}

	/**
	 * 清除状态
	 */
	private void clear() {
		// 清除SeekBar的状态
		try {
			// Resets only the views; duration and currentPosition stay as they are until the
			// service sends new values.
			sbCurProgress.setProgress(0);
			sbCurProgress.setSecondaryProgress(0);
			tvCurPosition.setText("00:00");
			tvDuration.setText("00:00");
			ivIcon.setBackgroundResource(R.drawable.pr_img_default_icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 接收播放服务发出的广播
	 */
	public class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Position updates are ignored for the bar while dragging; e.g. position 60000 with
			// duration 240000 sets progress 25, and a zero duration leaves progress at 0.
			if (action.equals("com.ghli.player.playerservice.srvcurrentpos")) { // 单前播放进度
				if (!isSbCurProgressDraging) {
					currentPosition = intent
							.getIntExtra("com.ghli.player.playerservice.paramcurpos", 0);
					int progress = 0;
					if (duration > 0) {
						progress = currentPosition * 100 / duration;
					}
					sbCurProgress.setProgress(progress);
					tvCurPosition.setText(TimeUtil
							.parseTime(currentPosition));
				}
				// A duration label still at "00:00" means no duration has been shown yet, so it is
				// filled from the field and the service is asked to broadcast the duration again.
				if ("00:00".equals(tvDuration.getText().toString()
						.trim())) {
					tvDuration.setText(TimeUtil.parseTime(duration));
					Intent intent1 = new Intent("com.dordavo.musicplayerservice.broadcastduration");
					sendBroadcast(intent1); // 通知PlayerService
					Log.v(tag, "00:00" + duration);
				}
				Log.v(tag, "current position:" + currentPosition);

			} else if (action.equals("com.ghli.player.playerservice.srvbufferingpercent")) {// 缓冲百分比
				// Buffering percent is applied only in states 1 to 4; otherwise the field keeps
				// its old value, which is what gets logged.
				if (state == 3
						|| state == 4
						|| state == 2
						|| state == 1) {
					bufferingPercent = intent.getIntExtra(
							"com.ghli.player.playerservice.parambufferingpercent", 0);

					sbCurProgress.setSecondaryProgress(bufferingPercent);
				}
				Log.v(tag, "buffering percent:" + bufferingPercent);

			} else if (action.equals("com.ghli.player.playerservice.srvduration")) { // 播放时长
				duration = intent.getIntExtra("com.ghli.player.playerservice.paramduration", 0);
				tvDuration.setText(TimeUtil.parseTime(duration));
				Log.v(tag, "duration:SRV_BROADCAST_DURATION:" + duration);
			} else if (action.equals("com.ghli.player.playerservice.srvchangemusic")) {// 当前歌曲改变
				// A null song leaves the old title and author text, but the progress views and
				// icon are reset either way.
				musicPO = (MusicPO) intent
						.getSerializableExtra("com.ghli.player.playerservice.paramsong");
				if (musicPO != null) {
					tvSongTitle.setText(musicPO.getMusicName());
					tvAuthor.setText(musicPO.getAuthorName());

				}
				sbCurProgress.setProgress(0);
				sbCurProgress.setSecondaryProgress(0);
				tvCurPosition.setText("00:00");
				tvDuration.setText("00:00");
				ivIcon.setBackgroundResource(R.drawable.pr_img_default_icon);

			} else if (action.equals("com.ghli.player.playerservice.srvstate")) { // 播放状态
				// A missing extra reads as state 0; state 5 also blanks the title and author,
				// unlike the reset in init.
				state = intent.getIntExtra("com.ghli.player.playerservice.paramstate", 0);
				if (state == 5) {
					duration = 0;
					currentPosition = 0;
					bufferingPercent = 0;
					tvCurPosition.setText("00:00");
					tvDuration.setText("00:00");
					sbCurProgress.setProgress(0);
					sbCurProgress.setSecondaryProgress(0);
					Log.v(tag, "duration:SRV_BROADCAST_STATE:" + duration);
					tvSongTitle.setText("");
					tvAuthor.setText("");
				}
				if (state == 3) {
					ibPlayAndPause.setBackgroundResource(R.drawable.pp_ib_pause); // 播放/暂停
																					// 按钮
				} else {
					ibPlayAndPause.setBackgroundResource(R.drawable.pp_ib_play);
				}
				Log.v(tag, "state:" + state);
			} else if (action.equals("com.dordavo.musicplayerservice.changemode")) {// 播放模式改变
				changeMode(intent.getIntExtra("playMode", 0),
						intent.getBooleanExtra("isToast", false));
			} else if (action.equals("com.dordavo.musicplayerservice.changeIcon")) {
				// The default icon is shown at once and replaced only if the asynchronous load
				// yields a usable image.
				String iconPath = intent.getStringExtra("iconPath");
				ivIcon.setBackgroundResource(R.drawable.pr_img_default_icon);
				setViewImage(ivIcon, iconPath);
				LogUtil.Verbose(tag, "MusicPlayer:iconPath:" + iconPath);
			} else if (action.equals("com.dordavo.musicplayerservice.UpResult")) {
				// Only a result of 1 counts as success; a missing extra reads as 0 and shows the
				// failure toast.
				if (intent.getIntExtra("result", 0) == 1) {
					Toast.makeText(PlayerPanel1.this,
							R.string.pr_info_up_successful, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(PlayerPanel1.this, R.string.pr_info_up_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals("com.dordavo.musicplayerservice.HintInfo")) {
				// Toast text comes from a string resource id sent by the service; 0 means none and
				// shows nothing.
				int resid = intent.getIntExtra("HintResID", 0);
				if (resid != 0)
					Toast.makeText(PlayerPanel1.this, resid, Toast.LENGTH_SHORT)
							.show();
			} else if (action.equals("com.dordavo.musicplayerservice.ErrorInfo")) {
				Toast.makeText(PlayerPanel1.this, "加载歌曲错误，请重试",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 设置背景图片
	 * 
	 * @param v
	 * @param url
	 */
	public void setViewImage(final View v, final String url) {
		// Loading is asynchronous; the callback sets the background only for a non-null drawable
		// with positive intrinsic width, so a failed load keeps the default icon.
		mImageLoader1.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					if (imageDrawable.getIntrinsicWidth() > 0)
						v.setBackgroundDrawable(imageDrawable);
				}
			}
		});
	}

	public void jumpToMain() {
		// Returns RESULT_OK with an empty intent to the caller and closes this screen.
		Intent i = new Intent();

		setResult(RESULT_OK, i);
		finish();
	}
	
	String tag1="";
	
	public void showView()
	{ 
		// The "front" extra decides whether the panel rotates in; without extras tag1 stays "".
		Bundle bundle = this.getIntent().getExtras(); 
		if(bundle!=null)
		 tag1=bundle.getString("front");
		
		System.out.println("bundle ="+tag1);
		if("First".equals(tag1)){
		// Rotates the panel in from +90 to 0 degrees.
		rotateHelper=new RotationHelper(this,3);
		rotateHelper.applyLastRotation(rlPlayerPanel, +90f, 0f);
		}
	}

/**
 * super is not called, so back doesn't finish the activity here; it only starts the same outward
 * rotation as the back button.
 */
@Override
public void onBackPressed(){
	
	try{
		rotateHelper=new RotationHelper(this,4);
		rotateHelper.applyFirstRotation(rlPlayerPanel, 0f, +90f);
	}catch(Exception e){
	e.printStackTrace();
	}
	
}

}
