/*
 * Runs a background music player: one bound Service owns a single MediaPlayer, the current
 * playlist and an index into it, and clients reach it through PlayerBinder.getService(). Track
 * changes go through setPlayingIndex, which stops playback, picks the song, broadcasts the change
 * and starts ChangeMusicThread. That thread waits until 500 ms pass without another change, then
 * posts to the main-thread handler, which resets the player and calls play(). play() takes a
 * downloaded file, a local path or a network lookup (PlayNetworkSongTask, after an optional
 * non-Wi-Fi dialog) and prepares asynchronously; onPrepared starts the sound, records play history
 * and starts a thread that broadcasts the position. State goes out as broadcasts and a foreground
 * notification, and commands come in from notification buttons, headset unplugs, call state and
 * storage removal.
 */
package com.norvavel.music.fm.business;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.MyDialog;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MessageInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.receiver.MediaButtonReceiver;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.RandomUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

/**
 * The static isPlaying and isPlayBackground can be read without binding; the instance fields hold
 * the playlist, index, mode and MediaPlayer state that the methods below keep in step with each
 * other.
 */
@SuppressWarnings({"deprecation", "unused"})
public class PlayerService1 extends Service {
	// 兼容版本号
	public static final int SDK_VERSION = 15;

	public static final String PARAM_STATE = "com.ghli.player.playerservice.paramstate";
	public static final String PARAM_SONG = "com.ghli.player.playerservice.paramsong";
	private MountReceiver mountReceiver;
	// Duration and current position carry milliseconds as MediaPlayer reports them; buffering
	// percent carries 0 to 100.
	public static final String PARAM_DURATION = "com.ghli.player.playerservice.paramduration";
	public static final String PARAM_CUR_POS = "com.ghli.player.playerservice.paramcurpos";
	public static final String PARAM_BUFFERING_PERCENT = "com.ghli.player.playerservice.parambufferingpercent";
	public static final String PARAM_SONG_ROOM_NAME = "com.ghli.player.playerservice.param_song_room_name";

	/**
	 * 播放器播放状态变化广播 播放 暂停 停音乐 出错
	 */
	public final static String SRV_BROADCAST_PLAY = "broadcast_play";
	// Sent whenever playingMusic or playingIndex changes, including stop(true), which resets the
	// index to -1, so listeners should read the current state back from the service.
	public final static String SRV_BROADCAST_SONG = "broadcast_change_music";
	public final static String SRV_BROADCAST_ROOM_SONG = "broadcast_change_music_room";
	public final static String SRV_BROADCAST_PAUSE = "broadcast_pause";
	public final static String SRV_BROADCAST_DRAG_PLAY = "broadcast_drag_play";
	public final static String SRV_BROADCAST_PLAY_PUSH_FM = "broadcast_play_push_fm";
	public final static String SRV_BROADCAST_PLAY_STAR_FM = "broadcast_play_star_fm";
	public final static String SRV_BROADCAST_DURATION = "broadcast_duration";
	public final static String SRV_BROADCAST_CURPOS = "broadcast_current_pos";// 当前位置
	public final static String SRV_BROADCAST_BUFFING_PER = "broadcast_buffering_percent";// 缓冲进度
	public final static String SRV_MEDIA_START_PLAY = "broadcast_src_media_play";
	public final static String SRV_CHANGE_MODE = "change_mode";
	public final static String SRV_INIT_DEFAULT = "init_default";
	public final static String SRV_BROADCAST_PLAYERLIST_REFRESH = "broadcast_playlist_refresh";
	public final static String SRV_CHANGE_ICON = "broadcast_srv_change_icon";// 底部控制栏更新
	public final static String SRV_CHANGE_CATEGORY = "broadcast_srv_change_category";// 分类信息变化

	// Actions of the notification buttons' PendingIntents; CommandReceiver listens for PAUSE, PREV
	// and NEXT, and PAUSE toggles between pausing and playing.
	public static final String PLAYER_SERVICE_PAUSE = "playerServicePause";
	public static final String PLAYER_SERVICE_PREV = "playerServicePrev";
	public static final String PLAYER_SERVICE_NEXT = "playerServiceNext";
	public static final String PLAYER_SERVICE_JUMP = "playerServiceJump";

	// Static so other components can read them without binding; broadcastPlay, broadcastPause,
	// play and stop keep isPlaying updated.
	public static boolean isPlayBackground = false;
	public static boolean isPlaying = false;

	public static final String PLAY_STATE_PLAY = "播放器";
	public static final String PLAY_STATE_PAUSE = "播放器";
	public static final String PLAY_STATE_WAIT = "播放器";
	// CommandReceiver acts on the notification's next and play/pause buttons only while this is 0.
	public static int curPhoneState = 0;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	// The same id is used by startForeground in msgUpdate and by cancel in cancelNotice, so both
	// address one notification.
	private int messageNotificationID = 1123;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	private RemoteViews contentView = null;

	// Carries a "command" extra of "pause" or "play"; CommandReceiver skips it when the "from"
	// extra equals one fixed value.
	public static final String SERVICECMD = "com.android.music.musicservicecommand";

	// Values are saved under ShareData.SP_PLAYER_MODE. next and prev treat ORDER and LIST_LOOP
	// alike, wrapping at both ends; only onCompletion tells them apart, stopping after the last
	// song in ORDER.
	public static final int PLAY_MODE_NONE = -1;
	public static final int PLAY_MODE_ORDER = 0;
	public static final int PLAY_MODE_RANDOM = 1;
	public static final int PLAY_MODE_LIST_LOOP = 2; // 列表循环
	public static final int PLAY_MODE_SINGLE_LOOP = 3;// 单曲循环

	// -1 means no song selected; stop(true) sets it back to -1, and next from -1 in the order
	// modes goes to 0.
	private int playingIndex = -1;

	private List<MusicPO> mList = null;
	private int playMode = PLAY_MODE_LIST_LOOP;
	private MusicPO playingMusic = null;
	private MediaPlayer mediaPlayer = null;
	private int bufferingPercent = 0;
	// Set before ChangeMusicThread starts and cleared by the handler after play(), so rapid
	// setPlayingIndex calls share one thread and only push changeMusicEndTime forward.
	private boolean isChangeMusicThreadRunning = false;
	// True from onPrepared until stop(); play() resumes the current source only when this and
	// isPause are both true, and otherwise loads the song again.
	private boolean isPrepared = false;
	private TeleListener teleListener;

	// Built lazily from the list size and current index; set back to null when the list or mode
	// changes or a non-random step is taken, so a fresh random sequence starts after that.
	private RandomUtil randomUtil;

	private String tag = "PlayerService";
	public String playState = PLAY_STATE_PLAY;

	// Source of the current list, either an Fm or a String; its id or name is appended as "from"
	// to each statistics event.
	private Object mObject;

	private CommandReceiver commandReceiver;
	private AudioManager mAudioManager;

	private MyDialog notWifiDilog;

	// Handler message codes: play after the debounce delay, go ahead with the network lookup, and
	// pause because non-Wi-Fi playback was declined.
	private final int MSG_CHANGE_MUSIC = 0;
	private final int MSG_PLAY_MUSIC_NOT_WIFI = 1;
	private final int MSG_NOT_PLAY_MUSIC_NOT_WIFI = 2;

	// Saved by setPlayListType, appended as "playType" to statistics, and compared with
	// PLAYLIST_TYPE_MYFOLDER in setObject.
	private String mPlayListType = "";

	List<MessageInfo> mMsgInfos = new ArrayList<MessageInfo>();
	long mDuration = 0;

	/**
	 * 播放网络歌曲
	 */
	private void PlayNetSong() {
		// The dialog appears only when the device is online but not on Wi-Fi and non-Wi-Fi
		// playback hasn't already been allowed; on Wi-Fi or offline the lookup is posted at once.
		if (!NetWorkTool.isWifi(PlayerService1.this)
				&& !ShareData.isListenNotWifi
				&& NetWorkTool.isConnectInternet(PlayerService1.this)) {
			// The dialog and its listeners are built once and reused; both buttons answer by
			// posting to handler, so the player work runs on the main thread.
			if (notWifiDilog == null) {
				notWifiDilog = new MyDialog(PlayerService1.this, getResources()
						.getString(R.string.not_wifi_play_tip), "确定", "取消");
				notWifiDilog.setOkClickListener(new MyDialog.OkayClickListener() {

					@Override
					public void OnClickListener(Object obj) {
						// Kept in ShareData, so later songs skip the dialog while it stays true.
						ShareData.isListenNotWifi = true;
						handler.sendEmptyMessage(MSG_PLAY_MUSIC_NOT_WIFI);
					}
				});
				notWifiDilog.setCancelClickListener(new MyDialog.CancelClickListener() {

					@Override
					public void OnClickListener() {
						ShareData.isListenNotWifi = false;
						handler.sendEmptyMessage(MSG_NOT_PLAY_MUSIC_NOT_WIFI);
					}
				});
			}
			// A service has no activity window, so the dialog is given the system alert window
			// type to be shown from here.
			notWifiDilog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			notWifiDilog.show();
		} else {
			handler.sendEmptyMessage(MSG_PLAY_MUSIC_NOT_WIFI);
		}
	}

	private void broadcastBufferingPercent() {
		Intent intent = new Intent(SRV_BROADCAST_BUFFING_PER);
		intent.putExtra(PARAM_BUFFERING_PERCENT, bufferingPercent);
		sendBroadcast(intent);
	}

	private void broadcastChangerCategory() {
		Intent it = new Intent(SRV_CHANGE_CATEGORY);
		sendBroadcast(it);
	}

	private BroadcastCurrentPosThread broadcastCurrentPosThread;

	// Sends only while playing, so after a pause listeners keep the last position they received.
	private void broadcastCurPos() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				Intent intent = new Intent(SRV_BROADCAST_CURPOS);
				intent.putExtra(PARAM_CUR_POS, getCurrentPosition());
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// getDuration gives 0 unless the player reports playing; onPrepared calls this after start(),
	// when it can.
	private void broadcastDuration() {
		Intent intent = new Intent(SRV_BROADCAST_DURATION);
		intent.putExtra(PARAM_DURATION, getDuration());
		sendBroadcast(intent);
	}

	private void broadcastMediaStartPlay() {

		Intent it = new Intent(SRV_MEDIA_START_PLAY);
		sendBroadcast(it);
	}

	// 暂停
	private void broadcastPause() {
		// Also clears the static isPlaying, so the flag follows what listeners were told.
		Intent intent = new Intent(SRV_BROADCAST_PAUSE);
		sendBroadcast(intent);
		isPlaying = false;

	}

	// 播放
	private void broadcastPlay() {
		Intent intent = new Intent(SRV_BROADCAST_PLAY);
		sendBroadcast(intent);
		isPlaying = true;

	}

	private void broadcastSong() {
		Intent intent = new Intent(SRV_BROADCAST_SONG);
		sendBroadcast(intent);
	}

	/**
	 * 取消通知
	 */
	private void cancelNotice() {
		if (messageNotificatioManager != null) {
			messageNotificatioManager.cancel(messageNotificationID);
		}
		stopForeground(true);
	}

	public void broadcastChangerIcon() {
		Intent it = new Intent(SRV_CHANGE_ICON);
		sendBroadcast(it);
	}

	/**
	 * 初始化通知栏
	 */
	private void initNotification() {
		// Builds the notification object; it is posted only later by msgUpdate, and its two
		// buttons send broadcasts that CommandReceiver handles.
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.player_notify_icon;
		messageNotification.tickerText = "流声机";
		// 定义RemoteView的布局
		contentView = new RemoteViews(getPackageName(),
				R.layout.player_notification);
		messageNotification.contentView = contentView;
		messageNotification.contentView.setOnClickPendingIntent(
				R.id.ibtn_play, msgPlayAndPause());
		messageNotification.contentView.setOnClickPendingIntent(
				R.id.ibtn_next, msgNext());
		// Keeps the user's "clear all" from dismissing the notification.
		messageNotification.flags |= Notification.FLAG_NO_CLEAR;
		messageNotificatioManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		// 定义pandingIntent
		messageIntent = new Intent(this, PlayerPanel2.class);
		messageIntent.putExtra("msg_player_push", true);
		// Tapping the notification opens PlayerPanel2 with "msg_player_push" set;
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent.
		messagePendingIntent = PendingIntent.getActivity(this, 0,
				messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		messageNotification.contentIntent = messagePendingIntent;
		// getSDKVersionNumber returns 0 when the version string doesn't parse, which also hides
		// the buttons.
		Boolean isShow = (getSDKVersionNumber() >= SDK_VERSION);
		if (!isShow) {
			messageNotification.contentView.setViewVisibility(R.id.ibtn_play,
					View.GONE);// 低版本隐藏通知栏按钮
			messageNotification.contentView.setViewVisibility(R.id.ibtn_next,
					View.GONE);
			LogUtil.Verbose(this.getClass().getName(), "version:" + "show()");
		}
	}

	// The three button PendingIntents differ only by action, which keeps them distinct; repeated
	// calls with the same action return the existing PendingIntent.
	private PendingIntent msgNext() {
		Intent intent = new Intent(PLAYER_SERVICE_NEXT);
		LogUtil.Verbose(getClass().getSimpleName(), "msgNext");
		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	private PendingIntent msgPlayAndPause() {
		Intent intent = new Intent(PLAYER_SERVICE_PAUSE);
		LogUtil.Verbose(getClass().getSimpleName(), "msgPlayAndPause");
		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	private PendingIntent msgPlayJump() {
		Intent intent = new Intent(PLAYER_SERVICE_JUMP);
		LogUtil.Verbose(getClass().getSimpleName(), "msgPlayJump");
		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	// Does nothing until initNotification has run and posts only when a song is selected; each
	// call re-enters the foreground with the same id, which replaces the notification already
	// shown.
	private void msgUpdate() {
		if (contentView != null) {
			// The button shows the action it will perform: the pause icon while playing, the play
			// icon while paused.
			Boolean isPlayer = !isPause();
			if (isPlayer) {
				contentView.setImageViewResource(R.id.ibtn_play,
						R.drawable.btn_player_pause);
				LogUtil.Verbose(getClass().getSimpleName(), "pause");
			} else {
				contentView.setImageViewResource(R.id.ibtn_play,
						R.drawable.btn_player_play);
				LogUtil.Verbose(getClass().getSimpleName(), "play");
			}
			if (playingMusic != null) {
				MusicPO po = playingMusic;
				contentView.setTextViewText(R.id.tv_song_title,
						po.getMusicName());
				contentView.setTextViewText(R.id.tv_author, po.getAuthorName());
				messageNotification.tickerText = "当前播放：" + po.getMusicName();
				messageNotification.contentView = contentView;
				messageNotification.contentView.setOnClickPendingIntent(
						R.id.ibtn_play, msgPlayAndPause());
				messageNotification.contentView.setOnClickPendingIntent(
						R.id.ibtn_next, msgNext());

				startForeground(messageNotificationID, messageNotification);
			}
		}
	}

	// Used as the single place that stores the percent and tells listeners.
	private void setBufferingPercent(int percent) {
		bufferingPercent = percent;
		broadcastBufferingPercent();
	}

	// Keeps at most one position thread: a new one starts only when none exists or the last one
	// has ended, which it does as soon as the player stops playing.
	private void startCurrentPosThread() {
		LogUtil.Verbose("BroadcastCurrentPosThread",
				"startCurrentPosThread");

		if (broadcastCurrentPosThread == null
				|| !broadcastCurrentPosThread.isAlive()) {
			LogUtil.Verbose("BroadcastCurrentPosThread",
					"startCurrentPosThread start");

			broadcastCurrentPosThread = new BroadcastCurrentPosThread();
			broadcastCurrentPosThread.start();
		}
	}

	// Adds the song to the database first so the time update has a row to change; any failure is
	// printed and playback carries on.
	private void updateLastestTime() {
		try {
			if (playingMusic != null) {
				// 数据库中没有的歌曲先加入
				if (!DBUtils.musicExists(this, playingMusic.getMusicId())) {
					DBUtils.addMusic(this, playingMusic);
				}
				DBUtils.updateLastestTime(this, playingMusic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getBufferingPercent() {
		return bufferingPercent;
	}

	// Returns -1 when nothing is playing, including while paused, or when the player throws.
	public int getCurrentPosition() {
		int currentPos = -1;
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				currentPos = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentPos;
	}

	// Returns 0 unless the player is playing.
	public int getDuration() {
		int duration = 0;
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				duration = mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}

	public List<MusicPO> getList() {
		return mList;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public Object getObject() {
		return mObject;
	}

	public String getPlayListType() {
		return mPlayListType;
	}

	public int getPlayMode() {
		return playMode;
	}

	public int getPlayingIndex() {
		return playingIndex;
	}

	public MusicPO getPlayingMusic() {
		return playingMusic;
	}

	// Build.VERSION.SDK holds the API level as a string; a value that doesn't parse gives 0.
	public int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		LogUtil.Verbose(this.getClass().getName(), "version:" + sdkVersion);
		return sdkVersion;
	}

	public boolean isPause() {
		return isPause;
	}

	// Picks the following index by play mode and hands it to setPlayingIndex, which stops,
	// switches and schedules playback. isAutoNext is true from onCompletion; a user skip passes
	// false, so single-loop moves on instead of replaying. Example: 5 songs at index 4 in list
	// loop gives 5, which wraps to 0.
	public void next(boolean isAutoNext) {
		if (mList == null || mList.size() == 0) {
			return;
		}
		// A local copy, so turning single-loop into list loop for a manual skip doesn't change the
		// saved mode.
		int playMode = this.playMode;

		// 手动切歌时单曲循环按列表循环处理
		if (!isAutoNext) {
			if (playMode == PLAY_MODE_SINGLE_LOOP) {
				playMode = PLAY_MODE_LIST_LOOP;
			}
		}

		int idx = -1;
		switch (playMode) {
		case PLAY_MODE_ORDER:
			randomUtil = null;

			idx = playingIndex + 1;
			if (idx >= mList.size()) {
				idx = 0;
			}

			break;
		case PLAY_MODE_LIST_LOOP:
			randomUtil = null;

			idx = playingIndex + 1;
			if (idx >= mList.size()) {
				idx = 0;
			}
			break;
		// The RandomUtil keeps the list size and the index from when it was built and is reused
		// until something resets it to null.
		case PLAY_MODE_RANDOM:
			if (randomUtil == null) {
				randomUtil = new RandomUtil(mList.size(), playingIndex);
			}
			idx = randomUtil.getRandomNumber();
			break;
		// Reached only for an automatic advance, and replays the same index.
		case PLAY_MODE_SINGLE_LOOP:
			randomUtil = null;

			idx = playingIndex;
			break;
		default:
			randomUtil = null;

			idx = playingIndex + 1;
			if (idx >= mList.size()) {
				idx = 0;
			}

			break;
		}

		LogUtil.Verbose(tag, "idx:" + idx);

		setPlayingIndex(idx);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One MediaPlayer serves the whole service and is reset() for each song; the partial wake
		// lock keeps the CPU running while it plays with the screen off.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setOnPreparedListener(onPrepareListener);
		mediaPlayer.setOnCompletionListener(onCompleteListener);
		mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mediaPlayer.setOnErrorListener(onErrorListener);
		mediaPlayer.setOnInfoListener(onInfoListener);

		commandReceiver = new CommandReceiver();
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICECMD);
		commandFilter.addAction("exit_action");
		commandFilter.addAction("play_background_action");
		commandFilter.addAction("android.intent.action.HEADSET_PLUG");
		// 添加3个系统通知栏的按钮
		commandFilter.addAction(PLAYER_SERVICE_PAUSE);
		commandFilter.addAction(PLAYER_SERVICE_PREV);
		commandFilter.addAction(PLAYER_SERVICE_NEXT);
		// Every receiver registered here is unregistered in onDestroy. Adding one means adding its
		// unregister there too. Android 13 and later take an export flag. NOT_EXPORTED limits these
		// commands to broadcasts sent from inside this app (the headset one still comes from the
		// system).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commandReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commandReceiver, commandFilter);
		}
		mountReceiver = new MountReceiver();
		IntentFilter mountFilter = new IntentFilter();
		mountFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mountFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Storage eject and removal intents carry the mount path as file data, so without this
		// scheme the filter wouldn't match them.
		mountFilter.addDataScheme("file");
		registerReceiver(mountReceiver, mountFilter);

		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		teleListener = new TeleListener();
		// Call-state changes pause and resume through TeleListener; onDestroy stops listening with
		// LISTEN_NONE.
		telManager.listen(teleListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName mComponentName = new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName());
		// Routes hardware media buttons to MediaButtonReceiver; onDestroy unregisters the same
		// component.
		mAudioManager.registerMediaButtonEventReceiver(mComponentName);
		SharedPreferences preference = this.getSharedPreferences(
				this.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Restores the mode that onDestroy saved; -1 means none was saved and keeps the list-loop
		// default.
		int iMode = preference.getInt(ShareData.SP_PLAYER_MODE, -1);
		if (iMode != -1) {
			playMode = iMode;
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.Verbose(tag, "onDestroy");

		// Undoes onCreate's registrations, saves the play mode, then removes the notification and
		// releases the player.
		unregisterReceiver(commandReceiver);
		unregisterReceiver(mountReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(teleListener, PhoneStateListener.LISTEN_NONE);

		SharedPreferences preference = this.getSharedPreferences(
				this.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(ShareData.SP_PLAYER_MODE, playMode);
		// commit() writes synchronously, so the mode is on disk before the service goes away.
		editor.commit();

		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName mComponentName = new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName());
		mAudioManager.unregisterMediaButtonEventReceiver(mComponentName);

		cancelNotice();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	// Reports a fully heard song, then moves on: in ORDER mode after the last song it stops and
	// resets the index to -1; otherwise it stops without a reset and calls next(true), which keeps
	// single-loop on the same song.
	MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.Verbose("playerservice", "listenSongCompletely");
			try {
				// Statistics failures, including a null playingMusic, are caught here so the
				// advance below still runs.
				String params = "musicId=" + playingMusic.getMusicId()
						+ "&musicName=" + playingMusic.getMusicName();
				if (mObject != null) {
					if (mObject instanceof Fm) {
						Fm fm = (Fm) mObject;
						params += "&fmId=" + fm.getId();
						params += "&from=" + fm.getName();
					} else if (mObject instanceof String) {
						params += "&from=" + mObject.toString();
					}
				}
				params += "&playType=" + mPlayListType;
				LogUtil.Verbose("playerservice", "listenSongCompletely :"
						+ params);
				Statistic.getInstance(PlayerService1.this).event("liushengji",
						"listenSongCompletely", params, "完整听歌",
						LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (playMode == PLAY_MODE_ORDER
					&& playingIndex == mList.size() - 1) {
				stop(true);
			} else {
				stop(false);
				next(true);
			}
		}
	};

	// Called after the prepareAsync started by play() or PlayNetworkSongTask. It starts the sound
	// before sending the duration, because getDuration reports 0 until the player is playing, then
	// records play history and starts the position broadcasts.
	MediaPlayer.OnPreparedListener onPrepareListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer player) {

			try {
				isPrepared = true;
				player.start();
				broadcastDuration();
				LogUtil.Verbose("mediaPlayer", "onPrepared");

				broadcastMediaStartPlay();

				updateLastestTime();

				startCurrentPosThread();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		}
	};

	MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {

			// Repeated 100% updates after a full buffer are dropped so listeners get one final
			// broadcast; every other value is stored and sent.
			if (bufferingPercent == 100 && percent == 100) {
				// ignore
			} else {
				bufferingPercent = percent;
				setBufferingPercent(percent);
				LogUtil.Verbose(tag, "setBufferingPercent:" + percent);
			}

		}
	};

	MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			return false;
		}
	};

	// Returning true marks the error handled, so MediaPlayer doesn't also call onCompletion;
	// next(false) then skips ahead as a user skip would, so a single-loop song isn't retried.
	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {

			stop(false);
			next(false);
			return true;
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		initNotification();
		return super.onStartCommand(intent, flags, startId);
	}

	// Does nothing unless the player is really playing, so isPause and the broadcasts are left
	// unchanged otherwise.
	public void pause() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();

				setPause(true);
				broadcastPause();
				msgUpdate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Two paths: if paused after a prepare, it resumes the same source; otherwise it loads
	// playingMusic afresh. State 0 or 4 marks a local song played from its stored path; any other
	// state first looks for a downloaded copy in the database and falls back to the network
	// lookup. Loading ends in prepareAsync, so sound starts in onPrepared, and msgUpdate refreshes
	// the notification at the end unless no song is selected.
	public void play() {
		isPlaying = true;
		if (isPause() && isPrepared) {
			try {
				mediaPlayer.start();
				setPause(false);
				broadcastPlay();
				startCurrentPosThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (playingMusic == null) {
				return;
			}
			setPause(false);

			LogUtil.Verbose("playmusic",
					"playingMusicName:" + playingMusic.getMusicName()
							+ ";state:" + playingMusic.getState());

			if (playingMusic.getState() != 0
					&& playingMusic.getState() != 4) {// 非本地歌曲，先查找已下载的文件
				MusicPO downLoadMusic = DBUtils.getDownLoadMusic(this,
						playingMusic);
				if (downLoadMusic != null && downLoadMusic.isMp3FileExist()) {
					// The downloaded path is stored on playingMusic, so later code reading the
					// playing song finds the local file.
					playingMusic.setMp3FileExist(true);
					playingMusic.setMp3Path(downLoadMusic.getMp3Path());
					try {
						broadcastChangerIcon();
						// reset() returns the player to the idle state, which setDataSource
						// requires before it accepts a new source.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(playingMusic
								.getMp3Path());
						mediaPlayer.prepareAsync();
						try {
							String params = "musicId="
									+ playingMusic.getMusicId()
									+ "&musicName="
									+ playingMusic.getMusicName();
							if (mObject != null) {
								if (mObject instanceof Fm) {
									Fm fm = (Fm) mObject;
									params += "&fmId=" + fm.getId();
									params += "&from=" + fm.getName();
								} else if (mObject instanceof String) {
									params += "&from=" + mObject.toString();
								}
							}
							params += "&MusicType=" + "local"; // 播放的时候的类型
							params += "&playType=" + mPlayListType;// 播放列表的类型
							Statistic.getInstance(PlayerService1.this)
									.event("liushengji", "playMusic",
											params, "播放歌曲",
											LoginBusiness.getTomId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {// 播放网络歌曲
					broadcastChangerIcon();
					PlayNetSong();
				}
			} else {// 本地歌曲
				// A local song with an empty path isn't loaded; the notification is still
				// refreshed below.
				if (!TextUtils.isEmpty(playingMusic.getMp3Path())) {
					try {
						broadcastChangerIcon();
						mediaPlayer.reset();
						mediaPlayer
								.setDataSource(playingMusic.getMp3Path());
						mediaPlayer.prepareAsync();
						try {
							String params = "musicId="
									+ playingMusic.getMusicId()
									+ "&musicName="
									+ playingMusic.getMusicName();
							if (mObject != null) {
								if (mObject instanceof Fm) {
									Fm fm = (Fm) mObject;
									params += "&fmId=" + fm.getId();
									params += "&from=" + fm.getName();
								} else if (mObject instanceof String) {
									params += "&from=" + mObject.toString();
								}
							}
							params += "&MusicType=" + "local"; // 播放的时候的类型
							params += "&playType=" + mPlayListType;// 播放列表的类型
							Statistic.getInstance(PlayerService1.this)
									.event("liushengji", "playMusic",
											params, "播放歌曲",
											LoginBusiness.getTomId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		msgUpdate();
	}

	// Mirrors next, stepping backwards; from index 0 it wraps to the end, e.g. 5 songs at index 0
	// gives -1, which becomes 4. Random mode draws from the same RandomUtil as next, so it gives
	// another random pick rather than the earlier song.
	public void prev(boolean isAutoNext) {

		if (mList == null || mList.size() == 0) {
			return;
		}

		int playMode = this.playMode;
		if (!isAutoNext) {
			if (playMode == PLAY_MODE_SINGLE_LOOP) {
				playMode = PLAY_MODE_LIST_LOOP;
			}
		}

		int idx = -1;
		switch (playMode) {
		case PLAY_MODE_ORDER:
			randomUtil = null;

			idx = playingIndex - 1;
			if (idx < 0) {
				idx = mList.size() - 1;
			}

			break;
		case PLAY_MODE_LIST_LOOP:
			randomUtil = null;

			idx = playingIndex - 1;
			if (idx < 0) {
				idx = mList.size() - 1;
			}

			break;
		case PLAY_MODE_RANDOM:
			if (randomUtil == null) {
				randomUtil = new RandomUtil(mList.size(), playingIndex);
			}
			idx = randomUtil.getRandomNumber();
			break;
		case PLAY_MODE_SINGLE_LOOP:
			randomUtil = null;

			idx = playingIndex;
			break;
		default:
			randomUtil = null;

			idx = playingIndex - 1;
			if (idx < 0) {
				idx = mList.size() - 1;
			}

			break;
		}

		setPlayingIndex(idx);
	}

	// position is a percentage of the duration: 200000 ms and 25 give 50000 ms. The product is int
	// arithmetic, so at 100 it fits only for durations up to 21474836 ms.
	public void seekTo(int position) {
		try {
			int duration = mediaPlayer.getDuration();
			int seekTime = duration * position / 100;
			mediaPlayer.seekTo(seekTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Selects a song without playing it: clamps the index, stops the player, stores song and
	// index, broadcasts, and leaves isPause true so a later play() loads it. Example: with 3
	// songs, 7 clamps to 2 and -2 clamps to 0. A missing or empty list only stops playback if any.
	public void setIndex(int index) {
		if (mList == null || mList.size() == 0) {
			if (mediaPlayer.isPlaying()) {
				stop(true);
			}
			return;
		}

		if (index >= mList.size()) {
			index = mList.size() - 1;
		} else if (index < 0) {
			index = 0;
		}

		if (playingIndex == index) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// ignore
			}

			playingIndex = index;
		}

		stop(false);

		playingMusic = mList.get(index);
		playingIndex = index;

		broadcastSong();
		setPause(true);
	}

	// Changes only the index, with no stop or broadcast; setList uses it to line up with a song
	// that is already playing.
	public void setIndex2(int index) {
		playingIndex = index;
	}

	// 设置播放列表
	public void setList(List<MusicPO> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		randomUtil = null;
		mList = list;

		if (mediaPlayer.isPlaying()) {
			int i;
			for (i = 0; i < mList.size(); i++) {
				if (mList.get(i) != null && playingMusic != null
						&& !TextUtils.isEmpty(mList.get(i).getMusicId())
						&& mList.get(i).getMusicId()
								.equals(playingMusic.getMusicId())) {
					setIndex2(i);
					break;
				}
			}
			// 新列表中没有正在播放的歌曲
			if (i == mList.size()) {
				stop(true);
				next(true);
			}
		}
	}

	// Stores the list source, announces a category change, and saves it as the latest play object:
	// a String as is unless the list type is the user's own folder, an Fm by its id. The check
	// reads mPlayListType, so the type set before this call decides it.
	public void setObject(Object object) {
		mObject = object;
		broadcastChangerCategory();
		if (object instanceof String) {
			/**
			 * 非自己歌单
			 */
			if (!mPlayListType.equals(ShareData.PLAYLIST_TYPE_MYFOLDER)) {
				Utils.setSharePreString(PlayerService1.this,
						ShareData.SP_LATEST_PLAY_OBJECT, object.toString());
			}
		} else if (object instanceof Fm) {
			/**
			 * fm
			 */
			Fm fm = (Fm) object;
			Utils.setSharePreString(PlayerService1.this,
					ShareData.SP_LATEST_PLAY_OBJECT, "" + fm.getId());
		}
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}

	public void setPlayListType(String type) {
		mPlayListType = type;
		Utils.setSharePreString(PlayerService1.this,
				ShareData.SP_LATEST_PLAY_FROM, type);
	}

	// The new mode isn't saved here; onDestroy writes it to preferences.
	public void setPlayMode(int playMode) {
		randomUtil = null;

		this.playMode = playMode;
	}

	// Entry point for track changes: clamps the index, stops the player, switches playingMusic,
	// broadcasts and clears isPause, then schedules play(). Example: calls at 0 ms and 300 ms
	// leave the deadline at 800 ms, and the one running ChangeMusicThread, polling every 100 ms,
	// posts once after it.
	public void setPlayingIndex(int index) {
		if (mList == null || mList.size() == 0) {
			if (mediaPlayer.isPlaying()) {
				stop(true);
			}
			return;
		}

		if (index >= mList.size()) {
			index = mList.size() - 1;
		} else if (index < 0) {
			index = 0;
		}

		if (playingIndex == index) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// ignore
			}

			playingIndex = index;
		}

		stop(false);

		playingMusic = mList.get(index);
		playingIndex = index;

		broadcastSong();
		setPause(false);

		LogUtil.Verbose(tag, "setPlayingIndex:" + index);

		// 延迟切歌，连续切换时只播放最后一首
		changeMusicEndTime = System.currentTimeMillis() + 500;

		if (!isChangeMusicThreadRunning) {
			// The buffering percent of the old song is cleared before the new one loads.
			bufferingPercent = 0;
			isChangeMusicThreadRunning = true;
			new ChangeMusicThread().start();
		}
	}

	// Runs the same steps as setPlayingIndex(int).
	public void setPlayingIndex(int index, Boolean isPlay, int playMode) {
		if (mList == null || mList.size() == 0) {
			if (mediaPlayer.isPlaying()) {
				stop(true);
			}
			return;
		}

		if (index >= mList.size()) {
			index = mList.size() - 1;
		} else if (index < 0) {
			index = 0;
		}

		if (playingIndex == index) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				// ignore
			}

			playingIndex = index;
		}

		stop(false);

		playingMusic = mList.get(index);
		playingIndex = index;

		broadcastSong();
		setPause(false);

		LogUtil.Verbose(tag, "setPlayingIndex:" + index);

		changeMusicEndTime = System.currentTimeMillis() + 500;

		if (!isChangeMusicThreadRunning) {
			bufferingPercent = 0;
			isChangeMusicThreadRunning = true;
			new ChangeMusicThread().start();
		}

	}

	// Deadline in epoch milliseconds after which ChangeMusicThread posts MSG_CHANGE_MUSIC; each
	// setPlayingIndex call moves it forward.
	private long changeMusicEndTime;

	// Steps one forward with wrap-around whatever the play mode: index 4 of 5 goes to 0.
	public void singleNext() {
		int idx = playingIndex + 1;
		if (idx >= mList.size()) {
			idx = 0;
		}

		setPlayingIndex(idx);
	}

	// Steps one back with wrap-around whatever the play mode: index 0 of 5 goes to 4.
	public void singlePrev() {
		int idx = playingIndex - 1;
		if (idx < 0) {
			idx = mList.size() - 1;
		}

		setPlayingIndex(idx);
	}

	// Both random variants draw from the same RandomUtil, so the "previous" one also gives a
	// random index.
	public void singleRandomNext() {
		if (randomUtil == null) {
			randomUtil = new RandomUtil(mList.size(), playingIndex);
		}

		setPlayingIndex(randomUtil.getRandomNumber());
	}

	public void singleRandomPrev() {
		if (randomUtil == null) {
			randomUtil = new RandomUtil(mList.size(), playingIndex);
		}

		setPlayingIndex(randomUtil.getRandomNumber());
	}

	// 停止
	public void stop(Boolean flag) {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
		}

		if (flag) {
			playingIndex = -1;
			broadcastSong();
		}

		isPlaying = false;
		isPrepared = false;
		bufferingPercent = 0;
		broadcastBufferingPercent();
	}

	// Broadcasts the position about every 1.2 s and ends at the first check that finds the player
	// null, paused or stopped; startCurrentPosThread starts a new one on the next resume or
	// prepare.
	private class BroadcastCurrentPosThread extends Thread {

		@Override
		public void run() {

			while (true) {
				try {
					if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
						break;
					} else {
						LogUtil.Verbose("BroadcastCurrentPosThread",
								"BroadcastCurrentPosThread running");

						Thread.sleep(1200);
						broadcastCurPos();
					}

				} catch (Exception e) {
					break;
				}
			}

		}

	}

	// Polls every 100 ms until the deadline has passed, so play starts 500 to about 600 ms after
	// the last change; the play step is posted to the main-thread handler rather than run on this
	// thread.
	private class ChangeMusicThread extends Thread {

		@Override
		public void run() {

			while (true) {
				try {
					sleep(100);
				} catch (Exception e) {
					// pass
				}

				LogUtil.Verbose(tag, "changeMusicEndTime:"
						+ changeMusicEndTime);

				if (System.currentTimeMillis() > changeMusicEndTime) {
					break;
				}

			}

			handler.sendEmptyMessage(MSG_CHANGE_MUSIC);
		}
	}

	// Created on the service's main thread, so work posted from the helper threads and the dialog
	// runs there.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_MUSIC:
				try {
					// reset() puts the player back in idle whatever state the previous song left
					// it in, before play() loads the new one.
					mediaPlayer.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
				play();

				// Cleared only after play(), so a change arriving after this point starts a new
				// debounce thread.
				isChangeMusicThreadRunning = false;
				break;
			case MSG_PLAY_MUSIC_NOT_WIFI:
				new PlayNetworkSongTask().execute();
				break;
			// Non-Wi-Fi playback was declined: pause anything playing and mark paused, so the
			// notification shows play and the next play() reloads the song.
			case MSG_NOT_PLAY_MUSIC_NOT_WIFI:
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				setPause(true);
				broadcastPause();
				msgUpdate();
				break;

			default:
				break;
			}
		}
	};

	public class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("android.intent.action.HEADSET_PLUG".equals(action)) {
				int state = intent.getIntExtra("state", 0);
				// state 0 in the headset intent means unplugged; plugging back in doesn't resume.
				if (state == 0) {
					pause();
				}
			} else if (SERVICECMD.equals(action)) {

				String command = null;
				String from = intent.getStringExtra("from");
				if (!"TomMusic".equals(from)) {

					command = intent.getStringExtra("command");
					if ("pause".equals(command)) {
						pause();
					} else if ("play".equals(command)) {
						// "play" resumes only when paused, so it never restarts a song that is
						// playing.
						if (isPause()) {
							play();
						}
					}
				}

			} else if ("exit_action".equals(action)) {

				try {
					// Resets the index and asks the service to stop; once no clients are bound,
					// onDestroy releases the player and removes the notification.
					stop(true);
					stopSelf();
				} catch (Exception exp) {
					exp.printStackTrace();
				}

			} else if (PlayerService1.PLAYER_SERVICE_NEXT.equals(action)) {
				if (PlayerService1.curPhoneState == 0) {
					next(false);
					LogUtil.Verbose(getClass().getSimpleName(), "msgNext");
				}
			} else if (PlayerService1.PLAYER_SERVICE_PAUSE.equals(action)) {
				LogUtil.Verbose(getClass().getSimpleName(), "pause");
				if (PlayerService1.curPhoneState == 0) {
					// Pauses only when the player is really playing; in any other case, such as a
					// song still loading, it calls play().
					if (!isPause() && getMediaPlayer().isPlaying()) {
						pause();
					} else {
						play();
					}
				}
			} else if (PlayerService1.PLAYER_SERVICE_PREV.equals(action)) {
				prev(false);
			}

		}
	}

	// Stops playback only for local songs (state 4 or 0) when storage is ejected or removed, as
	// their files may be on it; network songs play on.
	public class MountReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_EJECT.equals(action)
					|| Intent.ACTION_MEDIA_REMOVED.equals(action)) {
				// 存储卡移除时停止播放本地歌曲
				if (playingMusic != null
						&& (playingMusic.getState() == 4 || playingMusic
								.getState() == 0)) {
					stop(true);
				}
			}
		}
	}

	// Read through isPause(); inside TeleListener its own field of the same name hides this one.
	boolean isPause;
	// One binder instance is returned for every bind.
	private final IBinder mBinder = new PlayerBinder();
	private int loadPercent = 0;

	
	// Its isPause field is false only when a call interrupted playback: ringing or off-hook sets
	// it false if the service was playing, then pauses; idle resumes when the service is paused
	// and the field is false, then sets it back to true. Example: playing, phone rings, field
	// false, pause; hang up, play(). Music already paused before the call stays paused.
	class TeleListener extends PhoneStateListener {
		boolean isPause=true;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 挂断
				LogUtil.Verbose(tag, "CALL_STATE_IDLE");

				if (isPause() && !isPause) {
					play();
				}
				isPause=true;

				break;

			case TelephonyManager.CALL_STATE_RINGING:// 来电
				LogUtil.Verbose(tag, "CALL_STATE_RINGING");
				if(!isPause()){
					isPause=false;
				}
				pause();
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:// 拨号
				LogUtil.Verbose(tag, "CALL_STATE_OFFHOOK");
				if(!isPause()){
					isPause=false;
				}
				pause();
				break;
			}
		}
	}

	/**
	 * 网络异步加载类
	 */
	class  PlayNetworkSongTask extends AsyncTask<String, Integer, MusicPO>{

		/**
		 * Runs off the main thread and queries the stream details for the current song's id; any
		 * failure returns null, and onPostExecute then loads nothing.
		 */
		@Override
		protected MusicPO doInBackground(String... params) {
			MusicPO po=null;
			try {
				Interactive intera=new Interactive(PlayerService1.this);
				po=intera.queryMediaPath(playingMusic.getMusicId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return po;
		}
		
		/**
		 * Back on the main thread: stores the stream URL and, if given, the lyrics path on
		 * playingMusic, then prepares the URL asynchronously so onPrepared starts it. An empty URL
		 * leaves nothing loaded.
		 */
		@Override
		protected void onPostExecute(MusicPO result) {
			super.onPostExecute(result);
			
			if(result!=null){
				if(!Utils.isEmpty(result.getMp3Url())){
					try {
						playingMusic.setMp3Url(result.getMp3Url());
						mediaPlayer.reset();
						mediaPlayer.setDataSource(result.getMp3Url());
						mediaPlayer.prepareAsync();
						if(!Utils.isEmpty(result.getLrcPath())){
							playingMusic.setLrcPath(result.getLrcPath());
						}
						try {
							String params = "musicId="
									+ playingMusic.getMusicId()
									+ "&musicName="
									+ playingMusic.getMusicName();
							if (mObject != null) {
								if (mObject instanceof Fm) {
									Fm fm = (Fm) mObject;
									params += "&fmId=" + fm.getId();
									params += "&from=" + fm.getName();
								} else if (mObject instanceof String) {
									params += "&from=" + mObject.toString();
								}
							}
							params += "&MusicType=" + "net"; // 播放的时候的类型
							params += "&playType=" + mPlayListType;// 播放列表的类型
							Statistic.getInstance(PlayerService1.this).event(
									"liushengji", "playMusic", params, "播放歌曲",
									LoginBusiness.getTomId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	// Hands bound clients the service instance itself, so they call its public methods directly.
	public class PlayerBinder extends Binder {
		public PlayerService1 getService() {
			return PlayerService1.this;
		}
	}
}
