/*
 * Runs a bound playback service that loads a track list for an Fm or a vote id and orders it by
 * play count. It plays tracks one after another through a MediaPlayer that it rebuilds for each
 * track. Clients bind through FMBinder to call playFM, next, play and pause, and hear of events
 * through broadcasts that carry only an action: start, next, icon change, error and a half-second
 * position tick. Playback pauses while a phone call rings or is active and resumes when the line
 * goes idle. From onCreate a background loop fetches a message list on a stored interval, and a
 * second task posts those messages as notifications, at most one every ten seconds.
 */
package com.dordavo.android.business.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.po.Fm;
import com.dordavo.android.po.FmMusicPO;
import com.norvavel.music.fm.po.MessageInfo;
import com.norvavel.music.fm.po.MessageList;
import com.dordavo.android.po.VoteInfo;
import com.dordavo.android.po.VoteResultInfo;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.common.Loading;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FMService extends Service {
    /**
     * Action strings for the broadcasts this service sends. The intents carry no extras, so
     * receivers learn only which event happened.
     */
    static public final String FM_CUR_POSITION = "fm_cur_postion";
    static public final String FM_ERROR_ACTION = "fm_error_action";
    static public final String FM_STRART_ACTION = "fm_start_action";
    static public final String FM_NEXT_ACTION = "fm_next_action";
    static public final String FM_CHANGE_ICON_ACTION = "fm_change_action";
    /**
     * Values for playingType, telling which playFM overload started the current list.
     */
    static public final int VOTE_TYPE = 1;
    static public final int FM_TYPE = 2;
    private MediaPlayer mediaPlayer = null;
    private Fm fm = null;
    private VoteInfo voteInfo = null;
    private VoteResultInfo voteResultInfo = null;
    /**
     * Static, so every instance shares it. It stays -1 until a playFM call sets it, and a failing
     * playFM does not reset it.
     */
    static public int playingType = -1;
    /**
     * Queue for the current Fm or vote, kept sorted by fmComparator so that its head is the track
     * next() plays. Each playFM call replaces the whole list.
     */
    private List<FmMusicPO> list = new ArrayList<FmMusicPO>();
    /**
     * Track now loaded in the player. It is set to null when playFM or next finds no track or no
     * path, and when the stop broadcast arrives.
     */
    private FmMusicPO playingMusicPo = null;
    /**
     * Set only by pause() and cleared by play(). play() resumes only while it is true, so a player
     * paused by the call listener is not resumed by play().
     */
    private boolean isPause;
    /**
     * Both flags are reset to false whenever a new list or track starts.
     */
    public boolean isDing = false;
    public boolean isCai = false;
    /**
     * At most one live instance; startCurrentPosThread replaces it only once it has finished.
     */
    private BroadcastCurrentPosThread broadcastCurrentPosThread;

    public void setVoteResultInfo(VoteResultInfo voteResultInfo) {
        this.voteResultInfo = voteResultInfo;
    }

    private String mCurrentPlayingPath;

    /**
     * @return the currentPlayingPath
     */
    public String getCurrentPlayingPath() {
        return mCurrentPlayingPath;
    }

    /**
     * @param currentPlayingPath the currentPlayingPath to set
     */
    public void setCurrentPlayingPath(String currentPlayingPath) {
        mCurrentPlayingPath = currentPlayingPath;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public List<FmMusicPO> getList() {
        return list;
    }

    public Fm getFm() {

        return fm;
    }

    public VoteResultInfo getVoteResultInfo() {
        return voteResultInfo;
    }

    public VoteInfo getVoteInfo() {
        return voteInfo;
    }

    public FmMusicPO getPlayingMusicPo() {
        return playingMusicPo;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean isPause) {
        this.isPause = isPause;
    }

    private final IBinder binder = new FMBinder();
    /**
     * Orders tracks by play count, ascending, so the least-played comes first; ties go to the
     * larger getDing() minus getCai(). Example: counts 2 and 3 give -1, so po1 sorts ahead. With
     * equal counts, po1 at 5-1=4 and po2 at 2-0=2 give 2-4=-2, so po1 again sorts ahead.
     */
    Comparator<FmMusicPO> fmComparator = new Comparator<FmMusicPO>() {

        @Override
        public int compare(FmMusicPO po1, FmMusicPO po2) {
            int result = po1.getPlayTimes() - po2.getPlayTimes();
            if (result == 0) {
                result = po2.getDing() - po2.getCai() - (po1.getDing() - po1.getCai());
            }
            return result;
        }
    };

    /**
     * Every bind gets the same FMBinder, whose getService hands back this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    private FMReceiver fmReceiver;
    private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();

    @Override
    public void onCreate() {
        super.onCreate();
        // Call-state events pause and resume the player; onDestroy removes the same listener with
        // LISTEN_NONE.
        TelephonyManager mTelephonyMgr = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Registers the receiver that stops playback on the startPlay action; onDestroy
        // unregisters it.
        registerFilter();
        {
            if (mGetMessageListAsyncTask == null || mGetMessageListAsyncTask.isBusing) {
                mGetMessageListAsyncTask = new GetMessageListAsyncTask();
                mGetMessageListAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Log.v("FMService", "mGetMessageListAsyncTask");
            }

        }
        Log.v("FMService", "oncreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(fmReceiver);
        ((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Cancelling with interrupt wakes the polling loop from its sleep, and the loop then sees
        // isCancelled and exits.
        mGetMessageListAsyncTask.cancel(true);
    }

    /**
     * Starts a list for the given Fm. Returns 1 once the first track is preparing, -1 if the list
     * is empty, -2 if no entry is flagged as playing, -3 if that track has no media path, and 0 on
     * any exception. On -1, -2 and -3 the track and fm are cleared, and the new player is left
     * without a data source.
     */
    public int playFM(Fm fm) {
        playingType = FM_TYPE;
        broadcastFmStart();
        isDing = false;
        isCai = false;
        try {
            if (list != null) {
                list.clear();
            }
            playingMusicPo = null;
            try {
                // The previous player may be null before the first play or already released. The
                // catch absorbs that, so a new player is still built.
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK); // 设置CPU在播放音乐时保持唤醒
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            this.fm = fm;
            // The starting track is the first entry, after sorting, whose isPlaying() is true.
            list = new Interactive(this).queryFmPlaylist(fm.getId());// 去得先开始播放的歌
            if (null == list || list.size() <= 0) {
                playingMusicPo = null;
                this.fm = null;
                return -1;
            }
            Collections.sort(list, fmComparator);
            for (FmMusicPO fmMusicPO : list) {
                if (fmMusicPO.isPlaying()) {
                    playingMusicPo = fmMusicPO;
                    // The starting track's count is raised and the list re-sorted, which moves it
                    // behind less-played tracks before playback begins.
                    playingMusicPo.setPlayTimes(playingMusicPo.getPlayTimes() + 1);
                    sortMusicList();
                    break;
                }
            }

            if (playingMusicPo == null) {
                playingMusicPo = null;
                this.fm = null;
                return -2;
            }
            mCurrentPlayingPath = new Interactive(this).queryMediaPath(playingMusicPo.getTrackId());
            Log.v(getClass().getSimpleName(), "play path:" + mCurrentPlayingPath);
            // The text "null" is treated the same as an empty path.
            if (TextUtils.isEmpty(mCurrentPlayingPath) || "null".equals(mCurrentPlayingPath)) {
                playingMusicPo = null;
                this.fm = null;
                return -3;
            }
            // Clients are told to change the icon before the asynchronous prepare; playback itself
            // starts in onPreparedListener.
            broadcastChageIcon();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mCurrentPlayingPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return 1;
    }

    /**
     * Starts a list for a vote. The vote query returns an array holding the VoteInfo at index 0,
     * the track list at index 1 and the VoteResultInfo at index 2. Return values match the Fm
     * overload: 1 while preparing, -1 for an empty list, -3 for a missing path and 0 on an
     * exception.
     */
    public int playFM(int voteId) {
        playingType = VOTE_TYPE;
        broadcastFmStart();
        isDing = false;
        isCai = false;
        int result = 1;
        try {
            if (list != null) {
                list.clear();
            }
            playingMusicPo = null;
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK); // 设置CPU在播放音乐时保持唤醒
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);
            Object[] resultArray = new Interactive(this).getVoteInfo(voteId);
            voteInfo = (VoteInfo) resultArray[0];
            list = (ArrayList<FmMusicPO>) resultArray[1];
            voteResultInfo = (VoteResultInfo) resultArray[2];

            if (null == list || list.size() <= 0) {
                playingMusicPo = null;
                this.fm = null;
                return -1;
            }
            // Unlike the Fm overload, the first track is the list head as returned, before any
            // sort. The sort comes after its count is raised.
            playingMusicPo = list.get(0);

            playingMusicPo.setPlayTimes(playingMusicPo.getPlayTimes() + 1);
            sortMusicList();

            if (playingMusicPo == null) {
                playingMusicPo = null;
                this.fm = null;
                return -2;
            }
            mCurrentPlayingPath = new Interactive(this).queryMediaPath(playingMusicPo.getTrackId());
            Log.v(getClass().getSimpleName(), "play path:" + mCurrentPlayingPath);
            if (TextUtils.isEmpty(mCurrentPlayingPath) || "null".equals(mCurrentPlayingPath)) {
                playingMusicPo = null;
                fm = null;

                return -3;
            }

            broadcastChageIcon();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(mCurrentPlayingPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return result;
    }

    /**
     * Shared by every player built here. Playback starts only after the asynchronous prepare
     * finishes, and the position ticker starts with it.
     */
    private OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            startCurrentPosThread();
        }
    };

    /**
     * The tick intent carries no position value; it only signals that the player is still playing.
     */
    private void broadcastCurPos() {
        if (mediaPlayer != null) {
            Intent intent = new Intent(FM_CUR_POSITION);
            sendBroadcast(intent);
        }
    }

    private void startCurrentPosThread() {
        if (broadcastCurrentPosThread == null || broadcastCurrentPosThread.isAlive() == false) {
            broadcastCurrentPosThread = new BroadcastCurrentPosThread();
            broadcastCurrentPosThread.start();
        }

    }

    /**
     * Loops while the player exists and is playing, so a pause or a stop ends it. onPrepared,
     * play() and the call listener each start it again. It sleeps 500 ms before each tick, so
     * ticks arrive about twice a second.
     */
    class BroadcastCurrentPosThread extends Thread {
        @Override
        public void run() {
            while (mediaPlayer != null && mediaPlayer.isPlaying() == true) {
                try {
                    Thread.sleep(500);
                } catch (Exception e1) {
                }
                broadcastCurPos();
            }
        }
    }

    /**
     * When a track ends, next() loads the head of the queue, so playback runs through the list
     * without a client call.
     */
    private OnCompletionListener onCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.v("FMService", "onCompletionListener");
            next();
        }
    };

    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            broadcastFmError();
            try {
                // The catch covers a missing current track or music record; the error broadcast
                // above has already been sent.
                Log.v("FMService", "播放" + playingMusicPo.getMusicPO().getMusicName() + "出错");
                Toast.makeText(MainApplication.getMain(), "播放[" + playingMusicPo.getMusicPO().getMusicName() + "]出错。", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, and an error does not advance to the next track.
            return true;
        }
    };

    /**
     * Advances to the head of the queue. The outgoing track's count is raised and the head is
     * taken as ordered by the last sort. The head's own count is then raised and the list
     * re-sorted. It returns 1 on every path; a missing path is reported by Toast, and the track
     * and fm are cleared.
     */
    public int next() {
        broadcastFmStart();
        try {
            if (playingMusicPo != null) {
                playingMusicPo.setPlayTimes(playingMusicPo.getPlayTimes() + 1);
            }
            isDing = false;
            isCai = false;
            // An empty list makes get throw; the outer catch absorbs that, and the method still
            // returns 1.
            playingMusicPo = list.get(0);
            Log.v(this.getClass().getSimpleName(), "name:" + playingMusicPo.getMusicPO().getMusicName());
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            playingMusicPo.setPlayTimes(playingMusicPo.getPlayTimes() + 1);
            sortMusicList();
            // FM_NEXT is sent after the re-sort and before the path check.
            broadcastFmNext();
            if (playingMusicPo == null) {
                playingMusicPo = null;
                fm = null;
                Toast.makeText(MainApplication.getMain(), "获取当前播放歌曲失败，无法播放此FM", Toast.LENGTH_SHORT).show();
                return 1;
            }
            mCurrentPlayingPath = new Interactive(this).queryMediaPath(playingMusicPo.getTrackId());
            Log.v(getClass().getSimpleName(), "next path:" + mCurrentPlayingPath);
            if (TextUtils.isEmpty(mCurrentPlayingPath) || "null".equals(mCurrentPlayingPath)) {

                playingMusicPo = null;
                fm = null;
                Toast.makeText(MainApplication.getMain(), "获取歌曲地址失败，无法播放此FM", Toast.LENGTH_SHORT).show();
                return 1;
            }
            broadcastChageIcon();
            try {
                // The old player is released and replaced rather than reset, so whatever state it
                // was in, error included, does not carry over to the next track.
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A fresh player with the same wake mode and listeners replaces the old one. It prepares
            // in the background, and onPrepared starts playback.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK); // 设置CPU在播放音乐时保持唤醒
            mediaPlayer.setOnPreparedListener(onPreparedListener);
            mediaPlayer.setOnCompletionListener(onCompletionListener);
            mediaPlayer.setOnErrorListener(onErrorListener);

            mediaPlayer.setDataSource(mCurrentPlayingPath);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Resumes only a player paused through pause() and does nothing otherwise. The ticker is
     * restarted because it ended when playback paused.
     */
    public void play() {
        try {
            if (isPause()) {
                mediaPlayer.start();
                startCurrentPosThread();
                setPause(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a player to exist, because mediaPlayer is used here without a null check.
     */
    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setPause(true);
        }
    }

    /**
     * Clients in the same process cast the binder to this type to reach the service instance
     * directly.
     */
    public class FMBinder extends Binder {
        public FMService getService() {

            return FMService.this;
        }
    }

    void broadcastFmStart() {
        Intent intent = new Intent(FM_STRART_ACTION);
        sendBroadcast(intent);
    }

    void broadcastChageIcon() {
        Intent intent = new Intent(FM_CHANGE_ICON_ACTION);
        sendBroadcast(intent);
    }

    void broadcastFmError() {
        Intent intent = new Intent(FM_ERROR_ACTION);
        sendBroadcast(intent);
    }

    void broadcastFmNext() {
        Intent intent = new Intent(FM_NEXT_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Listens only for the startPlay action, which the receiver treats as a request to stop the
     * current list.
     */
    void registerFilter() {
        fmReceiver = new FMReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dordavo.musicplayerservice.startPlay");
        registerReceiver(fmReceiver, filter);
    }

    class FMReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dordavo.musicplayerservice.startPlay".equals(action)) {// 停止FM
                try {
                    // The player is left stopped, not released; the next playFM or next() releases
                    // it and builds a new one.
                    mediaPlayer.stop();
                    playingMusicPo = null;
                    fm = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * A null or empty list is left alone.
     */
    public void sortMusicList() {
        if (list != null && list.size() > 0) {
            Collections.sort(list, fmComparator);
        }
    }

    /**
     * Its isPause flag is separate from the service's and means the opposite. False means a call
     * paused the player and it should resume when the line goes idle; true means there is nothing
     * to resume. Example: ringing while playing sets false and pauses. Answering then finds the
     * player not playing, so the flag stays false. Hanging up resumes playback and sets it back to
     * true.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        boolean isPause = true;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isPause == false) {
                        // The flag can be false only after a ringing or off-hook state found the
                        // player playing.
                        mediaPlayer.start();
                        startCurrentPosThread();
                    }
                    isPause = true;
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // The flag is set before pausing, because isPlaying() is false once the player
                    // is paused.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        isPause = false;
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        isPause = false;
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    break;
            }
        }
    }

    /**
     * Polling task started in onCreate; it runs until onDestroy cancels it.
     */
    GetMessageListAsyncTask mGetMessageListAsyncTask = null;

    /**
     * Milliseconds to sleep before the next poll: the fetched interval after a fetch, or the time
     * left until the stored limit.
     */
    long mDuration = 0;

    /**
     * Loops until cancelled, fetching the message list at most once per stored interval. The next
     * fetch time is kept in shared preferences under msgListLimit, so the schedule survives a
     * service restart. With no saved value the default is the current time, so the first pass
     * fetches at once.
     */
    class GetMessageListAsyncTask extends AsyncTask<String, String, String> {
        boolean isBusing = false;

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isBusing = false;
        }

        @Override
        protected String doInBackground(String... params) {
            isBusing = true;
            while (!isCancelled()) {
                try {
                    SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                    long limit = preferences.getLong("msgListLimit", System.currentTimeMillis());
                    Log.v("FMService", "limit:" + limit + " current:" + System.currentTimeMillis() + " sub:" + String.valueOf((System.currentTimeMillis() - limit)));
                    if (System.currentTimeMillis() >= limit) {
                        Interactive interactive = new Interactive(getApplicationContext());
                        MessageList list = interactive.getMessageList();
                        Log.v("FMService", "getMessageList");
                        if (list != null) {
                            mMsgInfos = list.getList();
                            if (list.getDuration() > 0) {
                                mDuration = list.getDuration();
                            } else {
                                // With no positive duration from the fetch, the interval falls
                                // back to two minutes, 2 * 60000 ms.
                                mDuration = 2 * 60000;
                            }
                            Editor editor = preferences.edit();
                            // Example: a duration of 300000 at time T stores T+300000. A poll at
                            // T+100000 then sets mDuration to 200000 and sleeps until the limit.
                            editor.putLong("msgListLimit", mDuration + System.currentTimeMillis());
                            editor.commit();
                            if (mMsgInfos != null && mMsgInfos.size() > 0) {
                                // Only one display task runs at a time. A new one starts only when
                                // none exists or the last one has finished and fetched messages
                                // are waiting.
                                if (mShowMsgAysncTask == null || mShowMsgAysncTask.isBusing == false) {
                                    mShowMsgAysncTask = new ShowMsgAysncTask();
                                    mShowMsgAysncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                            }
                        }
                    } else {
                        mDuration = limit - System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    // If no fetch has set mDuration yet, or no time is left, the loop sleeps two
                    // minutes.
                    Thread.sleep(mDuration > 0 ? mDuration : 2 * 60000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Posts one message as a notification that clears itself when tapped and opens the Loading
     * activity. The message id is used as the notification id, so a repeated id replaces the
     * earlier notification. The message is then removed from mMsgInfos.
     */
    void notifyMsg(MessageInfo msgInfo) {
        if (msgInfo != null) {
            Notification n = new Notification(R.drawable.icon, null, System.currentTimeMillis());
            n.flags |= Notification.FLAG_AUTO_CANCEL;// 在启动此通知的通知栏上设置自动取消标志
            n.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.message_notification);
            n.contentView.setTextViewText(R.id.tv_message, msgInfo.getText());
            Intent mIntent = new Intent(FMService.this, Loading.class);
            n.contentIntent = PendingIntent.getActivity(FMService.this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(msgInfo.getId(), n);
            // This removal is why each call in onProgressUpdate is followed by break: continuing
            // the for-each over the changed list would throw ConcurrentModificationException.
            mMsgInfos.remove(msgInfo);
        }

    }

    ShowMsgAysncTask mShowMsgAysncTask = null;
    /**
     * Pending messages; the polling task replaces the list on each fetch and notifyMsg removes
     * each message it posts.
     */
    List<MessageInfo> mMsgInfos = new ArrayList<MessageInfo>();

    /**
     * Wakes every 10 seconds while messages are pending and, on the UI thread, posts at most one
     * message per wake.
     */
    class ShowMsgAysncTask extends AsyncTask<String, String, String> {
        boolean isBusing = false;

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            if (mMsgInfos != null && mMsgInfos.size() > 0) {
                for (MessageInfo msgInfo : mMsgInfos) {
                    SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
                    // The shown flag is stored per message id in preferences, so a message is
                    // posted once even across restarts and refetches.
                    boolean isShowed = preferences.getBoolean("is" + msgInfo.getId() + "showed", false);
                    if (isShowed == false) {// 如果没有显示
                        // A message with both bounds positive is posted only strictly inside its
                        // window: with start 1000 and end 5000 it posts at 3000 but not at 5000.
                        // If either bound is zero or below, the message is posted at once.
                        if (msgInfo.getDisplayStart() > 0 && msgInfo.getDisplayEnd() > 0) {
                            long currentTime = System.currentTimeMillis();
                            Log.v("FMService", "current:" + currentTime + " start:" + msgInfo.getDisplayStart() + " end:" + msgInfo.getDisplayEnd());
                            if (currentTime > msgInfo.getDisplayStart() && currentTime < msgInfo.getDisplayEnd()) {
                                notifyMsg(msgInfo);
                                Editor editor = preferences.edit();
                                editor.putBoolean("is" + msgInfo.getId() + "showed", true);
                                editor.commit();
                                break;
                            }
                        } else {

                            notifyMsg(msgInfo);
                            Editor editor = preferences.edit();
                            editor.putBoolean("is" + msgInfo.getId() + "showed", true);
                            editor.commit();
                            break;
                        }
                    }

                }
            }

        }

        @Override
        protected String doInBackground(String... params) {
            isBusing = true;
            // Ends once the list is empty; publishProgress hands each tick to onProgressUpdate on
            // the UI thread.
            while (mMsgInfos != null && mMsgInfos.size() > 0) {

                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            isBusing = false;
        }
    }
}
