/*
 * Runs music playback in the background: one MediaPlayer is driven by broadcast commands, and the
 * service keeps a playlist of music ids, a current index, a play mode and a state code that it
 * broadcasts on every setState call. CommandReceiver maps each incoming action to a private
 * method. Song changes go through setPlayingIndex, which starts ChangeMusicThread; that thread
 * waits for changeMusicEndTime to pass and then posts to handler, which resets the player and
 * calls play. play either resumes the player, prepares a local path, or runs PlayNetworkSongTask
 * to fetch a URL first; onPrepareListener then starts sound and the position thread, and
 * onCompleteListener moves on through next. The main thread, these worker threads and the
 * AsyncTask all read the same fields.
 */
package com.dordavo.android.business.player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.RandomUtil;
import com.norvavel.music.fm.R;

import java.util.List;

public class PlayerService extends Service {
	// 变量
	private AudioManager audioManager;							// 音频管理器对象
	/**
	 * Replaced by startCurrentPosThread only when it is null or has finished.
	 */
	private BroadcastCurrentPosThread broadcastCurrentPosThread;// 广播当前播放进度线程
	/**
	 * Wall-clock deadline in ms. Each setPlayingIndex pushes it 500 ms ahead, so quick repeated
	 * skips keep ChangeMusicThread waiting and only the last chosen song gets loaded.
	 */
	private long changeMusicEndTime;							// 切歌完成定时器
	private CommandReceiver commandReceiver;					// 命令广播接收器
	private MountReceiver mountReceiver;						
	/**
	 * Built lazily in next/prev for random mode from the list size and the current index. It is
	 * set back to null whenever the list or mode changes, so a fresh sequence is built.
	 */
	private RandomUtil randomUtil;   		
	
	// 播放参数
    private boolean isNextOrPrev = false;						// 是否手动切歌
	/**
	 * -1 means no song selected; stop(true) puts it back to -1.
	 */
	private int playingIndex = -1;								// 播放列表当前播放歌曲的下标
	/**
	 * Holds music ids; each is turned into a MusicPO through FullMusicInfoList.getMusicById.
	 */
	private List<String> playingList = null;					// 当前播放列表
	private int playMode = 0;									// 播放模式，0顺序播放，1随机播放，2列表循环，3单曲循环
	private MusicPO playingMusic = null;						// 当前播放歌曲
	private MediaPlayer mediaPlayer = null;	                	// 播放器对象
	private int bufferingPercent = 0;							// 缓存百分比，用于网络歌曲的缓冲进度
	private int bufferStatus = 0;								// 缓存状态
	/**
	 * Keeps a second ChangeMusicThread from starting; set before the thread starts and cleared by
	 * handler after play.
	 */
	private boolean isChangeMusicThreadRunning = false;			// 切换歌曲子线程是否运行
    private Lyric lyric = new Lyric();							//歌词同步
    private String tag = "PlayerService";						//查找log标签
    /**
     * Uses the STATE_* codes below; -1 is STATE_IDLE.
     */
    private int state = -1;                                   // 播放状态
    private Boolean isClickPlay = false;						// 是否由用户手动点击开始播放
	
	/**
	 * In order mode the last track ends with stop(true), which resets the index to -1. Otherwise
	 * stop(false) keeps the index so next can step from it. For example, with 3 songs at index 2:
	 * order mode stops, while list-loop mode computes 3 and wraps to 0.
	 */
	MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			LogUtil.Verbose(tag, "onCompleteListener");
			setState(STATE_PLAYBACK_COMPLETED);
			//停止上一首歌曲
			if(playMode == PLAY_MODE_ORDER && playingIndex == playingList.size()-1) {//顺序播放模式最后一首歌播完则停止
				stop(true);
			} else {
				stop(false);
				next(false);
			}
		}
	};
 
	/**
	 * Reached after prepareAsync from play or PlayNetworkSongTask. State is set to STARTED before
	 * startCurrentPosThread, because that thread loops only while state is STARTED and would exit
	 * at once if started first.
	 */
	MediaPlayer.OnPreparedListener onPrepareListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			try {
				notifyBackgroundPlay();
				broadcastDuration();
				mp.start();					// 准备缓冲完毕，开始播放
				broadStartPlay();
				setState(STATE_STARTED);
				startCurrentPosThread();		// 启动广播当前位置线程
			} catch (IllegalStateException e) {
				Log.e(tag, "start IllegalStateException:" + e.getMessage());
			}
		}
	};
	
	/**
	 * Each buffering update is stored and broadcast straight away.
	 */
	MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
	    public void onBufferingUpdate(MediaPlayer mp, int percent) {
	        setBufferingPercent(percent);
	    }
	};

	/**
	 * Returning false marks every info event as not handled.
	 */
	MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		// Besides suppressing the dialog, returning true means MediaPlayer does not go on to call
		// onCompleteListener, so an error leaves state at ERROR instead of advancing to the next
		// song.
		public boolean onError(MediaPlayer mp, int what, int extra) {
			setState(STATE_ERROR);
			return true;  // true表示本对象以及解决了错误，这个错误的dialog不在彈出
		}
	};
	
	/**
	 * Created with the no-argument constructor, so messages run on the Looper of the thread that
	 * built the service. Setting state to IDLE directly (without a broadcast) makes play take its
	 * fresh-load path instead of resuming the old track.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				mediaPlayer.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			state = STATE_IDLE;
			play();
			// Cleared only after play, so the next setPlayingIndex can start a new waiting thread.
			isChangeMusicThreadRunning = false;
		}		
	};
	
	/**
	 * Command actions handled by CommandReceiver; each one must also be added to the filter in
	 * onCreate to be received.
	 */
	public static final String CMD_UP = "com.dordavo.musicplayerservice.Up";
	public static final String CMD_DOWN = "com.dordavo.musicplayerservice.Down";
	public static final String CMD_PLAY = "com.dordavo.musicplayerservice.play";
	public static final String CMD_PAUSE = "com.dordavo.musicplayerservice.pause";
	public static final String CMD_STOP = "com.dordavo.musicplayerservice.stop";
	public static final String CMD_NEXT = "com.dordavo.musicplayerservice.next";
	public static final String CMD_PREV = "com.dordavo.musicplayerservice.prev";
	public static final String CMD_SET_CUR_PLAYING_LIST = "com.dordavo.musicplayerservice.setcurlist";
	public static final String CMD_SET_CUR_PLAYING_INDEX = "com.dordavo.musicplayerservice.setcurindex";
	public static final String CMD_SET_PLAY_MODE = "com.dordavo.musicplayerservice.setplaymode";
	public static final String CMD_SEEK_TO = "com.dordavo.musicplayerservice.seekto";
	public static final String CMD_PLAYER_INIT = "com.dordavo.musicplayerservice.playerInit"; 	// service收到后广播当前播放状态和当前播放歌曲
	public static final String CMD_SET_LRC_POSITION = "com.dordavo.musicplayerservice.setLrcPosition";
	public static final String CMD_NOTIFY = "com.dordavo.musicplayerservice.notify";// 更新Notify
	public static final String CMD_BROADCAST_DURATION = "com.dordavo.musicplayerservice.broadcastduration";
	/**
	 * Action shared with other players. broadcastStartPlay sends "pause" on it tagged from
	 * "TomMusic", and CommandReceiver ignores messages carrying that tag.
	 */
	public static final String SERVICECMD = "com.android.music.musicservicecommand";
	/**
	 * The SRV_* actions are outgoing broadcasts sent by the service to its screens.
	 */
	public static final String SRV_CHANGE_MODE = "com.dordavo.musicplayerservice.changemode";//播放模式相关
	public static final String SRV_CHANGE_LIST = "com.dordavo.musicplayerservice.changelist";//设置播放列表相关
	public static final String SRV_CHANGE_MUSIC = "com.dordavo.musicplayerservice.changemusic";//切歌相关
	public static final String SRV_CHANGE_ICON = "com.dordavo.musicplayerservice.changeIcon";//切歌修改图片相关
	public static final String SRV_START_PLAY = "com.dordavo.musicplayerservice.startPlay";//开始播放
	public static final String SRV_SET_LRC_POSITION_COMPLETE = "com.dordavo.musicplayerservice.setLrcPositionComplete";//设置歌词时间点返回
	public static final String SRV_UP_RESULT = "com.dordavo.musicplayerservice.UpResult";//加入我喜欢音乐返回
	public static final String SRV_UPDATE_STATUS = "com.dordavo.musicplayerservice.updateStatus";//更新状态
	public static final String SRV_ERROR_INFO = "com.dordavo.musicplayerservice.ErrorInfo";//错误信息
	public static final String SRV_Hint_INFO = "com.dordavo.musicplayerservice.HintInfo";//提示信息，只用于通知栏
	// PlayerService广播
	public static final String SRV_BROADCAST_STATE = "com.ghli.player.playerservice.srvstate";						// service播放状态广播
	public static final String SRV_BROADCAST_DURATION = "com.ghli.player.playerservice.srvduration";				// service歌曲最大值广播
	public static final String SRV_BROADCAST_LOAD_LYRIC = "com.ghli.player.playerservice.srvloadlrc";				// service歌词广播
	public static final String SRV_BROADCAST_CURPOS = "com.ghli.player.playerservice.srvcurrentpos";				// service当前播放时间值广播
	public static final String SRV_BROADCAST_SONG = "com.ghli.player.playerservice.srvchangemusic";					// service歌曲改变广播
	public static final String SRV_BROADCAST_BUFFING_PER = "com.ghli.player.playerservice.srvbufferingpercent";	// service缓存广播
	// Intent参数
	public static final String PARAM_STATE = "com.ghli.player.playerservice.paramstate";
	public static final String PARAM_DURATION = "com.ghli.player.playerservice.paramduration";
	public static final String PARAM_CUR_POS = "com.ghli.player.playerservice.paramcurpos";
	public static final String PARAM_SONG = "com.ghli.player.playerservice.paramsong";
	public static final String PARAM_BUFFERING_PERCENT = "com.ghli.player.playerservice.parambufferingpercent";
	public static final String PARAM_ISLOOPING = "com.ghli.player.playerservice.paramislooping";
	public static final String PARAM_SEEK_TO = "com.ghli.player.playerservice.paramseekto";
		
	// 播放模式常量
	public static final int PLAY_MODE_ORDER = 0;		// 顺序播放
	public static final int PLAY_MODE_RANDOM = 1;		// 随机播放
	public static final int PLAY_MODE_LIST_LOOP = 2;	// 列表循环
	public static final int PLAY_MODE_SINGLE_LOOP = 3;	// 单曲循环

	// 播放状态常量
	public static final int STATE_IDLE = -1;
	public static final int STATE_INITIALIZED=0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED=2;
	/**
	 * BroadcastCurrentPosThread keeps running only while state equals this value.
	 */
	public static final int STATE_STARTED = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_STOPED = 5;
	public static final int STATE_PLAYBACK_COMPLETED = 6;
	public static final int STATE_ERROR=7;
	// 缓存状态常量
	public static final int BUFFER_STATUS_NOBUFFER = 0;
	public static final int BUFFER_STATUS_BUFFERING = 1;
	public static final int BUFFER_STATUS_COMPLETED = 2;
	
	// 业务控制常量
	private NotificationManager notificationManager = null;			// 通知栏管理器
	/**
	 * Id passed to NotificationManager.cancel in cancelBackgroundPlayNotification.
	 */
	public static final int BACKGROUND_PLAY_NOTIFICATION = 21;		// 后台播放通知id
	/**
	 * Set true by "play_background_action" in CommandReceiver.
	 */
	public static boolean isPlayBackground = false;					// 是否处于后台运行状态
	
	// 播放状态变量
	public static boolean isUpdateStatus = false;	// 是否初始设置
	
	public enum MediaPlayerErrorCode{
		/**
		 *  @title <p>媒体错误定义</p>
		 */
		// 本地错误
		mperr_null,					// 无错误
		mperr_path,					// 媒体文件没有找到或文件错误
		
		// 网络错误
		mperr_net,					// 网络不可用
		mperr_timeout,				// 网络连接超时
		mperr_load,					// 网络缓冲失败
	};
	
	/**
	 * <p>切换音乐子线程，等待切歌定时结束后开始播放</p>
	 */
	private class ChangeMusicThread extends Thread {		
		/**
		 * Polls every 100 ms. The do-while means at least one sleep, even if the deadline has
		 * already passed. For skips at t=0 and t=300 the deadline becomes 800, so a single message
		 * is posted at roughly 800–900 ms.
		 */
		public void run() {
			do { // 等待，直到切歌定时结束
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				LogUtil.Verbose(tag, "changeMusicEndTime:" + changeMusicEndTime);
			} while (System.currentTimeMillis() <= changeMusicEndTime);
			// The empty message only wakes handler; reset and play then run on handler's thread
			// instead of this worker.
			handler.sendMessage(new Message());
		}
	}
	
	public class CommandReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread, so every command below touches the player from
			// there.
			String action = intent.getAction();
			LogUtil.Verbose(tag, "CommandReceiver 0000: " + action);
			if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
				// This local shadows the field only inside this branch; the check further down
				// reads the service's playback state.
				int state = intent.getIntExtra("state", 0);
				if (state == 0) {//unplugged
					pause();
				}
			} else if (SERVICECMD.equals(action)) {
				String cmd = intent.getStringExtra("from");
                // Skips the service's own pause request from broadcastStartPlay. A foreign "play"
                // resumes only from PAUSED, so it cannot start a song that was never loaded.
                if(!"TomMusic".equals(cmd)) {
                	cmd = intent.getStringExtra("command");
    				if ("pause".equals(cmd)) {
    					pause();
    				} else if ("play".equals(cmd)) {
    					if(state == STATE_PAUSED) {
    						play();
    					}
    				}
    			}
			} else if(action.equals(CMD_PLAY)) {
				isClickPlay = true;
				play();
			} else if(action.equals(CMD_PAUSE)) {
				pause();
			} else if(action.equals(CMD_STOP)) {
				stop(true);
			} else if(action.equals(CMD_NEXT)) {
				next(true);
			} else if(action.equals(CMD_PREV)) {
				prev(true);
			} else if(action.equals(CMD_SET_CUR_PLAYING_LIST)) {
				setPlayingList(intent.getStringArrayListExtra("playingList"));
			} else if(action.equals(CMD_SET_CUR_PLAYING_INDEX)) {
				// A missing extra gives -1, which setPlayingIndex clamps to 0.
				setPlayingIndex(intent.getIntExtra("playingIndex", -1), true);
			} else if(action.equals(CMD_SET_PLAY_MODE)) {
				// Stores the new mode and broadcasts it with isToast true.
				broadcastPlayMode(intent.getIntExtra("playMode", 0), true);	
			} else if(action.equals(CMD_SEEK_TO)) {
				seekTo(intent.getIntExtra("progress", 0));
			} else if(action.equals(CMD_PLAYER_INIT)) {
				playerInit();
			} else if(action.equals(CMD_SET_LRC_POSITION)) {
				setLrcCurPosition(intent.getIntExtra("lrcPosition", 0));
			} else if(action.equals(CMD_UP)) {
				up();
			} else if(action.equals(CMD_DOWN)) {
				down();
			} else if (CMD_NOTIFY.equals(action)) {
				notifyBackgroundPlay();	
			} else if("exit_action".equals(action)){// 退出广播
				// Cancels the notification and stops playback; stopSelf then leads to onDestroy,
				// which releases the player.
				try {
					cancelBackgroundPlayNotification();	
					stop(true);
					setState(STATE_IDLE);
					stopSelf();
				} catch (Exception e) {
					LogUtil.Error(tag, "BROADCAST_EXIT:" + e.getMessage());
				}		
			} else if ("play_background_action".equals(action)) { 
				PlayerService.isPlayBackground = true;
				notifyBackgroundPlay();
	        } else if (CMD_BROADCAST_DURATION.equals(action)){ //发送当前播放的歌曲的总时长
	        	broadcastDuration();
			}else if("fm_start_action".equals(action)){ //当FM启动的时候，pause当前音乐
				// Errors from pause are dropped here.
				try{
					pause();
				}catch(Exception e){
					
				}
			}
		}
	}
	
	public class MountReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Stops only a file-based song: source 1 or downState 2, the same test play uses to
			// pick the local path.
			if (Intent.ACTION_MEDIA_EJECT.equals(action) || Intent.ACTION_MEDIA_REMOVED.equals(action)) {//卸载存储卡或移除SD卡
				if(playingMusic != null
						&& (playingMusic.getMusicSource() == 1//是本地或已下载好的歌曲
						|| playingMusic.getDownState() == 2)) {			
					stop(true);	
				}
			}
		}
	}
	
	/**
	 * @tag PlayerService.PlayNetworkSongTask
	 * @description 播放在线歌曲，根据歌曲id访问接口获取mp3播放路径
	 */
	class PlayNetworkSongTask extends AsyncTask<String, Integer, String> {
		/**
		 * Runs off the main thread and returns null when the URL lookup throws, which sends
		 * onPostExecute to its error branch.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try { // 获取播放链接
				result = new Interactive(PlayerService.this).queryMediaPath(playingMusic.getMusicId());
				LogUtil.Verbose(tag, "mp3 url:" + result);
			} catch (Exception e) {
				LogUtil.Error(tag, "queryMediaPath:" + e.getMessage());
			}
			return result;
		}

		/**
		 * Same reset, setDataSource, prepareAsync order as the local path in play, with the state
		 * broadcast after each step (IDLE, INITIALIZED, PREPARING). An exception in the try is
		 * dropped, leaving state at the last step reached. A null or empty URL gives STATE_ERROR
		 * plus SRV_ERROR_INFO.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					broadcastLoadLrc();
					changeIcon();
					mediaPlayer.reset();
					setState(STATE_IDLE);
					mediaPlayer.setDataSource(result);
					setState(STATE_INITIALIZED);
					mediaPlayer.prepareAsync();
					setState(STATE_PREPARING);
					PlayListBusiness.setPlaying(true); // 设置playing状态
				} catch (Exception ex) {
				}
			} else {
				setState(STATE_ERROR);
				sendBroadcast(new Intent(SRV_ERROR_INFO));
			}
		}
	} 
	
	/** 设置播放列表当前播放选中项 */
	private void setPlayingIndex(int idx, Boolean isClick) {
		// An empty or null list stops any loaded song. broadcastSong then fails its lookup inside
		// its try, so the broadcast carries a null song.
		if (playingList == null || playingList.size() == 0) {		
			if(STATE_STARTED == state ||STATE_PAUSED == state 
					||STATE_PREPARED == state ||STATE_PREPARING == state) {
				stop(true);
			}
			broadcastSong();
			return;
		}

		// Clamps into range: with 5 songs, 9 becomes 4 and -1 becomes 0.
		if (idx >= playingList.size())
			idx = playingList.size() - 1;
		else if (idx < 0)
			idx = 0;
		String id = playingList.get(idx);
		
		// If the same song is still loaded (not stopped, completed or in error), only the index is
		// updated and playback goes on uninterrupted, as when setPlayingList finds the current
		// song at a new position.
		if(playingMusic != null 
				&& playingMusic.getMusicId().equals(id)
				&& STATE_STOPED != state && STATE_PLAYBACK_COMPLETED != state && STATE_ERROR != state) {//点击播放的是当前歌曲
			playingIndex = idx;
			PlayListBusiness.setPlayingIndex(playingIndex);
		} else {
			LogUtil.Verbose(tag, "setPlayingIndex index:" + idx + " id:" + id);
			if(STATE_STARTED == state ||STATE_PAUSED == state 
					||STATE_PREPARED == state ||STATE_PREPARING == state) {
				// stop(false) keeps playingIndex; playingMusic is cleared by stop and set again
				// just below.
				stop(false);
			}
			
			// playingMusic and playingIndex must be set before broadcastSong, which reads both.
			playingMusic = FullMusicInfoList.getMusicById(id);
			playingIndex = idx;
			broadcastSong();
			LogUtil.Verbose(tag, "setPlayingIndex:" + idx);
			changeMusicEndTime = System.currentTimeMillis() + 500;// 播放并非立即返回，需延长
			isClickPlay = isClick;
			// While a thread is already waiting, only the deadline moves; that thread plays
			// whatever playingMusic holds when the deadline passes.
			if(!isChangeMusicThreadRunning) {
				bufferingPercent = 0;
				bufferStatus = BUFFER_STATUS_NOBUFFER;
				isChangeMusicThreadRunning = true;
				new ChangeMusicThread().start();	// 启动播放页面切换音乐控制线程
			}		
		}
	}

	/**
	 * 设置当前播放列表
	 * 
	 * @param playingList
	 */
	private void setPlayingList(List<String> playingList) {
		// A null list is ignored, with no changeList broadcast. For a loaded song the new list is
		// searched for its id. A match calls setPlayingIndex(i, false), which takes the same-song
		// branch and only moves the index.
		if (playingList != null) {
			randomUtil = null;
			this.playingList = playingList;
			if(STATE_STARTED == state ||STATE_PAUSED == state 
					||STATE_PREPARED == state ||STATE_PREPARING == state) {
				int i;
				for(i = 0; i < this.playingList.size(); i++) {
					if(playingList.get(i) == null || playingMusic == null) {
						continue;
					}
					if(!TextUtils.isEmpty(playingList.get(i)) && playingList.get(i).equals(playingMusic.getMusicId())) {//仍然存在当前歌曲
						//防止当前选中歌曲删除掉后。进入续播下一首歌曲
						setPlayingIndex(i, false);
						LogUtil.Verbose(tag, "playingIndex:" + playingIndex);
						break;
					}
				}
				// i reaches the size only when the loop ends without a match (or playingMusic is
				// null). stop(true) then resets the index to -1, so next in order mode picks 0.
				if(i == this.playingList.size()) {//不存在当前歌曲，下一首
					stop(true);
					next(false);		
				}
			} 			
			changeList();
		}
	}

	/**
	 * 下一曲
	 */
	private void next(Boolean isClick) {
		// Does nothing on an empty list. Order and list-loop wrap the same way here; stopping at
		// the end in order mode is done by onCompleteListener. For example, with 4 songs, index 3
		// becomes 0.
		if (playingList == null || playingList.size() == 0)
			return;
		LogUtil.Verbose(tag, "playingList:" + playingList.size());
		int idx = -1;
		switch (playMode) {
		case PLAY_MODE_ORDER:
			randomUtil = null;
			idx = playingIndex + 1;
			if (idx >= playingList.size())
				idx = 0;
			break;
		case PLAY_MODE_RANDOM:
			// The same generator is reused until the list or mode changes.
			if(randomUtil == null) {
				randomUtil = new RandomUtil(playingList.size(), playingIndex);
			}
			idx = randomUtil.getRandomNumber();
			break;
		case PLAY_MODE_LIST_LOOP:
			randomUtil = null;
			idx = playingIndex + 1;
			if (idx >= playingList.size())
				idx = 0;
			break;
		case PLAY_MODE_SINGLE_LOOP:
			randomUtil = null;	
			// After an automatic completion the same index is chosen. Since stop has just cleared
			// playingMusic, setPlayingIndex takes its load branch and replays the song from the
			// start.
			if(isClick) {//上一首下一首按钮，继续下一首
				idx = playingIndex + 1;
				if (idx >= playingList.size())
					idx = 0;
			} else {//单曲播放完成，继续播放
				idx = playingIndex;
			}
			break;
		default:
			randomUtil = null;	
			idx = playingIndex + 1;
			if (idx >= playingList.size())
				idx = 0;
			break;
		}
		LogUtil.Verbose(tag, "idx:" + idx);
		isNextOrPrev = true;
		setPlayingIndex(idx, isClick);
	}

	/**
	 * 上一曲
	 */
	private void prev(Boolean isClick) {
		// Mirrors next: index 0 in a list of 4 wraps to 3. Random mode draws from the same
		// generator as next.
		if (playingList == null || playingList.size() == 0)
			return;
		int idx = -1;
		switch (playMode) {
		case PLAY_MODE_ORDER:
			randomUtil = null;
			idx = playingIndex - 1;
			if (idx < 0)
				idx = playingList.size() - 1;
			break;
		case PLAY_MODE_RANDOM:
			if(randomUtil == null) {
				randomUtil = new RandomUtil(playingList.size(), playingIndex);
			}
			idx = randomUtil.getRandomNumber();
			break;
		case PLAY_MODE_LIST_LOOP:
			randomUtil = null;
			idx = playingIndex - 1;
			if (idx < 0)
				idx = playingList.size() - 1;
			break;
		case PLAY_MODE_SINGLE_LOOP:
			randomUtil = null;	
			if(isClick) {//上一首下一首按钮，继续上一首
				idx = playingIndex - 1;
				if (idx < 0)
					idx = playingList.size() - 1;
			} else {//单曲播放完成，继续播放
				idx = playingIndex;
			}
			break;
		default:
			randomUtil = null;	
			idx = playingIndex - 1;
			if (idx < 0)
				idx = playingList.size() - 1;
			break;
		}
		isNextOrPrev = true;
		setPlayingIndex(idx, isClick);
	}
	
	/**
	 * 播放
	 */
	private void play() {
		LogUtil.Verbose(tag, "play state:" + state);
		// Loaded states resume with start(). Any other state (IDLE, STOPED, ERROR and the rest)
		// falls through to loading playingMusic from scratch.
		if(STATE_PREPARED == state || STATE_STARTED == state || 
				STATE_PAUSED == state || STATE_PLAYBACK_COMPLETED == state) {
			try {
				broadcastStartPlay();
				mediaPlayer.start();
				broadStartPlay();
				setState(STATE_STARTED);
				notifyBackgroundPlay();
				startCurrentPosThread();
			} catch (Exception e) {
				LogUtil.Error(tag, "mediaPlayer.Start :"+e.getMessage());
			}
			return;
		} 
		LogUtil.Verbose(tag, "play start");
		try {
			//网络歌曲先查询网络，然后再显示图标缓冲页
			if (playingMusic != null) {
				// Source 1 or downState 2 means a local file path; anything else is fetched over
				// the network.
				if (playingMusic.getMusicSource() == 1 || playingMusic.getDownState() == 2) {
					LogUtil.Verbose(tag, "local getMusicSource:"+playingMusic.getMusicSource());
					LogUtil.Verbose(tag, "local getDownState:"+playingMusic.getDownState());
					// 本地音乐
					String strMp3Path = playingMusic.getMp3Path();
					LogUtil.Verbose(tag, "local mp3 path:" + strMp3Path);
					LogUtil.Verbose(tag, "strMp3Path:" + strMp3Path);
					// An empty path leaves state unchanged, and nothing plays.
					if (!TextUtils.isEmpty(strMp3Path)) {
						try {
							// Asks other players to pause through SERVICECMD before this one
							// loads.
							broadcastStartPlay();
							broadcastLoadLrc();// 显示歌词信息
							changeIcon();
							// reset comes first because MediaPlayer accepts setDataSource only in
							// its idle state.
							mediaPlayer.reset();
							setState(STATE_IDLE);
							mediaPlayer.setDataSource(strMp3Path);
							setState(STATE_INITIALIZED);
							mediaPlayer.prepareAsync();
							setState(STATE_PREPARING);
							PlayListBusiness.setPlaying(true); // 设置playing状态
						} catch (Exception ex) {					
							
						}
					}
				} else {
					// 网络音乐
					broadcastStartPlay();
					// The URL lookup runs in the background, and loading continues in
					// onPostExecute.
					new PlayNetworkSongTask().execute();
				}
			}
		} catch (IllegalArgumentException e) {
			LogUtil.Verbose(tag, "IllegalArgumentException" + e.getMessage());
		}
	}
	
	/** 暂停 */
	private void pause() {
    	// State becomes PAUSED only if pause() does not throw; the playing flag is cleared in
    	// every case.
    	try {
    		mediaPlayer.pause();
    		setState(STATE_PAUSED);		
    		notifyBackgroundPlay();
    	} catch (Exception e) {	
    	}
    	PlayListBusiness.setPlaying(false);
	}
	
	/** 停止播放 */
	private void stop(Boolean isResetPlayingIndex) {
		// Errors from stop() are dropped. playingMusic is always cleared, so a later
		// setPlayingIndex never sees the same song as still loaded. With isResetPlayingIndex false
		// the index is kept for next/prev to step from. The method always ends in STATE_STOPED
		// with buffering and duration zeroed.
		try {
    		mediaPlayer.stop();
    	} catch (Exception e) {	
    	}
		playingMusic = null;
		notifyBackgroundPlay();
		if(isResetPlayingIndex) {
			playingIndex = -1;
			broadcastSong();				
		}

		PlayListBusiness.setPlaying(false);
		bufferingPercent = 0;
		bufferStatus = 0;
		broadcastBufferingPercent();
		MainApplication.setDuration(0);
		setState(STATE_STOPED);
	}
	
	/**
	 * 播放列表改变，广播播放列表大小
	 */
	private void changeList() {
		// A null list is broadcast as size 0.
		int playingListSize = 0;
		try {
			playingListSize = playingList.size();
		} catch (Exception ex) {
		}
		Intent iChangeList = new Intent(SRV_CHANGE_LIST);
		iChangeList.putExtra("playingListSize", playingListSize);
		sendBroadcast(iChangeList);
	}
	
	/**
	 * 设置歌词播放进度
	 */
	private void setLrcCurPosition(long curPos) {
		// Falls back to 7 rows if the dimension lookup throws; the float dimension is cast to int.
		int lyricRowsCount = 7;
		try {
			lyricRowsCount = (int)getResources().getDimension(R.dimen.lyric_rows_count);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String lyricStr = lyric.getCurPosString(curPos, lyricRowsCount);
		Intent iLyricPos = new Intent(SRV_SET_LRC_POSITION_COMPLETE);
		iLyricPos.putExtra("lyricStr", lyricStr);
		sendBroadcast(iLyricPos);
	}
	
	/**
	 * 广播当前播放状态、播放模式，正在播放时再广播当前歌曲和总时长
	 */
	private void playerInit() {
		// Lets a newly opened screen sync. Song and duration are sent only when a song is loaded.
		LogUtil.Verbose(tag, "playerInit");
		broadcastState();
		broadcastPlayMode(playMode, false);
		if(STATE_PREPARED == state ||STATE_PREPARING == state 
				||STATE_STARTED == state ||STATE_PAUSED == state) {
			broadcastSong();//初始化提示当前歌曲
			broadcastDuration();//初始化提示当前歌曲总时长
		}
	}
	
	/**
	 * 设置播放进度
	 * @param progress
	 */
	private void seekTo(int progress) {
		// progress is a percentage of the duration. Multiplying before dividing keeps integer
		// precision: 25 with a 200000 ms song seeks to 50000 ms. If getDuration throws, dur stays
		// 0 and the seek goes to 0.
		if(state == STATE_PREPARED || state == STATE_STARTED || 
				state == STATE_PAUSED || state == STATE_PLAYBACK_COMPLETED) {
			int dur = 0;
			try {
				dur = mediaPlayer.getDuration();
			} catch (Exception e) {	
			}
			mediaPlayer.seekTo(progress * dur / 100);
		}
	}
	
	/**
	 * 修改歌曲图标
	 */
	private void changeIcon() {
		// Sends a null iconPath when no song is loaded.
		String iconPath = null;
		try {
			if (playingMusic != null) {
				iconPath = playingMusic.getIconPath();
				LogUtil.Verbose(tag, "changeIcon:iconPath:" + iconPath);
			}
		} catch (Exception ex) {
			LogUtil.Verbose(tag, ex.getMessage());
		}
		Intent iChangeIcon = new Intent(SRV_CHANGE_ICON);
		iChangeIcon.putExtra("iconPath", iconPath);
		sendBroadcast(iChangeIcon);
	}
	
	/**
	 * 加入我喜欢音乐
	 */
	private void up() {
		// Broadcasts result 1 on success and 0 if either call throws; nothing is sent when no song
		// is loaded.
		if(playingMusic != null) {
			LogUtil.Verbose(tag, "up");
			Intent iUp = new Intent(SRV_UP_RESULT);
			try {
				PlayListBusiness.addMusicToLoveBill(this, playingMusic.getMusicId());
				// 设置最近播放列表数据标识
				BillListBusiness.setLastestLocalPlayState(this);
			} catch(Exception e) {
				iUp.putExtra("result", 0);
				sendBroadcast(iUp);
				return;
			}
			iUp.putExtra("result", 1);
			sendBroadcast(iUp);
		}
	}
	
	private void down() {
		// Skips ahead when more than one song remains and stops on a one-song list. The toast
		// shows whenever a song is loaded, even if the list is null.
		if(playingMusic != null) {
			if(playingList != null) {	
				if (playingList.size() > 1) {
					next(true);
				} else if (playingList.size() == 1) {
					stop(true);
				}
			}
			Toast.makeText(this, R.string.pr_info_down_successful, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * @param percent
	 * 设置播放器缓冲load百分比
	 */
	private void setBufferingPercent(int percent) {
		// Updates from MediaPlayer are broadcast one by one as they arrive.
		bufferingPercent = percent;
		broadcastBufferingPercent();
	}
	/**
	 * @param state
	 * 设置播放器状态
	 */
	private void setState(int state) {
		// Every call broadcasts and mirrors state into MainApplication. Direct assignments to
		// state in handler, onCreate and onDestroy skip that broadcast.
		this.state = state;
		broadcastState();
	}
	/**
	 * 获取歌曲总时长
	 */
	private int getDuration() {
		// Returns 0 if the player throws.
		int duration = 0;
		try {
			duration = mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return duration;
	}
	
	/**
	 * 当前播放时间
	 */
	private int getCurrentPosition() {
		// -1 means there is no meaningful position in the current state.
		if (mediaPlayer == null
				|| (state != STATE_PAUSED
						&& state != STATE_STARTED && state != STATE_PLAYBACK_COMPLETED)) {
			return -1;
		}

		return mediaPlayer.getCurrentPosition();
	}
	
	/**
	 * 发送播放状态广播
	 */
	private void broadcastState() {
		Intent intent = new Intent(SRV_BROADCAST_STATE);
		intent.putExtra(PARAM_STATE, state);
		sendBroadcast(intent);
		MainApplication.setPlayerState(state);
		LogUtil.Verbose(tag, "broadcastState:" + state);
	}
	
	/**
	 * 发送歌曲长度广播
	 */
	private void broadcastDuration() {
		// getDuration is queried twice, once for the intent and once for MainApplication.
		Intent intent = new Intent(SRV_BROADCAST_DURATION);
		intent.putExtra(PARAM_DURATION, getDuration());
		sendBroadcast(intent);
		MainApplication.setDuration(getDuration());
	}
	
	/**
	 * 广播加载歌词
	 */
	private void broadcastLoadLrc() { // 读取新的音乐的歌词信息
		Intent intent = new Intent(SRV_BROADCAST_LOAD_LYRIC);
		sendBroadcast(intent);
	}
	
	/**
	 * 当前播放时间广播
	 */
	private void broadcastCurPos() {
		// Same state test as getCurrentPosition, so this broadcast never carries -1.
		if (mediaPlayer == null
				|| (state != STATE_PAUSED
						&& state != STATE_STARTED && state != STATE_PLAYBACK_COMPLETED)) {
			return;
		}

		Intent intent = new Intent(SRV_BROADCAST_CURPOS);
		intent.putExtra(PARAM_CUR_POS, getCurrentPosition());
		sendBroadcast(intent);
	}
	
	/**
	 * 广播当前播放的歌曲
	 */
	private void broadcastSong() {
		// The song sent comes from list and index, and is null when the index is -1 or the list is
		// missing. MainApplication is given the playingMusic field instead, so the two can differ;
		// after stop(true) the field is null.
		Intent intent = new Intent(SRV_BROADCAST_SONG);
		Bundle bundle = new Bundle();
		MusicPO musicPO = null;
		try {
			musicPO = FullMusicInfoList.getMusicById(playingList.get(playingIndex));
			FullMusicInfoList.updateMusicPalyCountAndTime(this, musicPO.getMusicId());
		} catch (Exception ex) {	
		}

		bundle.putSerializable(PARAM_SONG, musicPO);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		// 更新bindPlayingIndex
		PlayListBusiness.setPlayingIndex(playingIndex);
		MainApplication.setMusicPO(playingMusic);
	}
	
	/**
	 * 广播当前播放的歌曲缓冲百分比
	 */
	private void broadcastBufferingPercent() {
		Intent intent = new Intent(SRV_BROADCAST_BUFFING_PER);
		intent.putExtra(PARAM_BUFFERING_PERCENT, bufferingPercent);
		sendBroadcast(intent);
	}
	
	/**
	 * 广播当前播放模式
	 */
	private void broadcastPlayMode(int mode, boolean isToast) {
		// Storing the mode here also resets the random sequence. playerInit passes isToast false
		// to suppress the toast.
		playMode = mode;		
		randomUtil = null;
		Intent iChangeMode = new Intent(SRV_CHANGE_MODE);
		iChangeMode.putExtra("playMode", playMode);
		iChangeMode.putExtra("isToast", isToast);
		sendBroadcast(iChangeMode);
		MainApplication.setPlayMode(mode);
	}
	
	private void broadcastStartPlay() {
		// Uses the shared SERVICECMD action so other players that listen to it pause; the "from"
		// tag lets CommandReceiver skip this message.
		Intent intent = new Intent().setAction(SERVICECMD);
		intent.putExtra("command", "pause");
		intent.putExtra("from", "TomMusic");
		sendBroadcast(intent);
	}
	
	/**
	 * Sent right after mediaPlayer.start() succeeds, in play and in onPrepareListener.
	 */
	private void broadStartPlay() {
		Intent intent = new Intent(SRV_START_PLAY);
		sendBroadcast(intent);
	}
	
	/**
	 * For in-process binding: clients get the running service object directly.
	 */
	public class LocalBinder extends Binder {  
        public PlayerService getService() {  
            return PlayerService.this;  
        }  
    }  
	  
    private final IBinder mBinder = new LocalBinder(); 
    
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	  
	/** 广播当前播放位置线程 */
	private class BroadcastCurrentPosThread extends Thread {
		/**
		 * Broadcasts the position about every 1.2 s while STARTED. If state leaves STARTED during
		 * a sleep, one more call is made; that call still sends a position when the state is
		 * PAUSED.
		 */
		public void run() {
			while (state == STATE_STARTED) {
				try {
					Thread.sleep(1200);
				} catch (Exception e) {
				}
				broadcastCurPos();// 广播当前播放歌曲的位置
			}
		}
	} 
	/**
	 * <p>启动、更新 当前播放时间线程</p>
	 */
	private void startCurrentPosThread() {
		// Keeps at most one live thread; a new one starts only when none exists or the previous
		// one has ended.
		if (broadcastCurrentPosThread == null
				|| !broadcastCurrentPosThread.isAlive()) {
			broadcastCurrentPosThread = new BroadcastCurrentPosThread();
			broadcastCurrentPosThread.start();
		}
	}   
	
	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The player is created once per service life. The partial wake lock keeps the CPU running
		// during playback, which needs the WAKE_LOCK permission.
		mediaPlayer = new MediaPlayer();
        // 增加wakeLock
        mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(onPrepareListener);
        mediaPlayer.setOnCompletionListener(onCompleteListener);
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        state = STATE_IDLE;
        
		commandReceiver = new CommandReceiver();
		IntentFilter ifCmd = new IntentFilter();
		ifCmd.addAction(PlayerService.SERVICECMD);
		ifCmd.addAction(PlayerService.CMD_UP);
		ifCmd.addAction(PlayerService.CMD_DOWN);
		ifCmd.addAction(PlayerService.CMD_PLAY);
		ifCmd.addAction(PlayerService.CMD_PAUSE);
		ifCmd.addAction(PlayerService.CMD_STOP);
		ifCmd.addAction(PlayerService.CMD_NEXT);
		ifCmd.addAction(PlayerService.CMD_PREV);
		ifCmd.addAction(PlayerService.CMD_SET_PLAY_MODE);
		ifCmd.addAction(PlayerService.CMD_SET_CUR_PLAYING_LIST);
		ifCmd.addAction(PlayerService.CMD_SET_CUR_PLAYING_INDEX);
		ifCmd.addAction(PlayerService.CMD_SEEK_TO);	
		ifCmd.addAction(PlayerService.CMD_PLAYER_INIT);
		ifCmd.addAction(PlayerService.CMD_SET_LRC_POSITION);
		ifCmd.addAction(PlayerService.CMD_NOTIFY);
		ifCmd.addAction("exit_action");	
		ifCmd.addAction("play_background_action");
		ifCmd.addAction(PlayerService.CMD_BROADCAST_DURATION);//let the activity know the duration of music.
		ifCmd.addAction(Intent.ACTION_HEADSET_PLUG);
		ifCmd.addAction("fm_start_action");
		// Android 13 and later take an export flag. NOT_EXPORTED limits these commands to
		// broadcasts sent from inside this app (the headset one still comes from the system).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commandReceiver, ifCmd, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commandReceiver, ifCmd);
		}
		mountReceiver = new MountReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media eject/removed intents carry a file URI, so without this scheme the filter would
		// not match them.
		intentFilter.addDataScheme("file");  
		registerReceiver(mountReceiver, intentFilter);
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call states drive TeleListener, which pauses for calls and resumes afterwards.
		mTelephonyMgr.listen(new TeleListener(), PhoneStateListener.LISTEN_CALL_STATE);			
	}
	
	@Override
	public void onDestroy() {
		// State goes to IDLE first so the position thread's loop ends. interrupt wakes its sleep,
		// and join waits for it before the player is released.
		LogUtil.Verbose(tag, "onDestroy");
		PlayerService.isUpdateStatus = true;
		unregisterReceiver(commandReceiver);
		state = STATE_IDLE;
		if (broadcastCurrentPosThread != null) {
			broadcastCurrentPosThread.interrupt();
			try {
				broadcastCurrentPosThread.join();
			} catch (InterruptedException e) {
			}
		}
		mediaPlayer.release();// 释放播放器资源
	}
	
	private void notifyBackgroundPlay() {
	}
	
	/**
	 * 取消播放通知
	 */
	private void cancelBackgroundPlayNotification() {
		try {
			notificationManager.cancel(BACKGROUND_PLAY_NOTIFICATION);
		} catch (Exception ex) {		
		}
	}
	
	class TeleListener extends PhoneStateListener {  
		  
		/**
		 * True means do not resume after the call. It turns false when a call begins while not
		 * already paused. Trace: playing, RINGING sets false and pauses; OFFHOOK keeps false; IDLE
		 * sees PAUSED and false, so it calls play and resets to true. A song paused by the user
		 * before the call stays paused.
		 */
		boolean isPause = true;
        /**
         * The state parameter here is the call state and shadows the field, hence
         * PlayerService.this.state below.
         */
        public void onCallStateChanged(int state, String incomingNumber) {  
            super.onCallStateChanged(state, incomingNumber);  
            switch (state) {  
            case TelephonyManager.CALL_STATE_IDLE:
            	Log.v(tag, "CALL_STATE_IDLE");
            	if(PlayerService.this.state == STATE_PAUSED && !isPause) {
            		play();        		
            	}
            	isPause = true;
                break;  
            case TelephonyManager.CALL_STATE_OFFHOOK: 
            	Log.v(tag, "CALL_STATE_OFFHOOK");
            	if(PlayerService.this.state != STATE_PAUSED) {
            		isPause = false;
            	}
            	if(PlayerService.this.state == STATE_STARTED) {
            		pause();
            	}   
                break;  
            case TelephonyManager.CALL_STATE_RINGING: 
            	Log.v(tag, "CALL_STATE_RINGING");  
            	if(PlayerService.this.state != STATE_PAUSED) {
            		isPause = false;
            	}
            	if(PlayerService.this.state == STATE_STARTED) {
            		pause();
            	}
                break;  
            default:  
                break;  
            }  
        }  
    }
}
