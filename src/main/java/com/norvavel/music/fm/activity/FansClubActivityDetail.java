/*
 * Shows one fan-club activity page in a WebView and gives the page a JavaScript bridge named
 * fmInterface once the user is known to belong to that club. onCreate checks membership against
 * the stored club, or else asks the server through IsJoinedAsynTask. Non-members get a touch
 * listener that opens a join dialog, and that dialog runs AddFansAsynTask. A successful join
 * installs the bridge, reloads the page and removes the listener. Bridge calls for collecting a
 * song, voting and signing in do their network work in AsyncTasks or a thread, then report back
 * through toasts or the page's voteResult function.
 */
package com.norvavel.music.fm.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.dialog.BoxDialogForJoinFans;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.po.FansClubActivityInfo;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.CustomWebView;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.net.URLEncoder;
import java.util.List;

/**
 * 粉丝团活动页面
 */
public class FansClubActivityDetail extends Base  {
    /**
     * The page view. It receives the fmInterface bridge only for members; non-members get the
     * join-dialog touch listener instead.
     */
    private CustomWebView vpActivityWV;
    /**
     * Read from the intent extra "fansActivityInfo". Its fan-club id decides membership, and its
     * url is the page that gets loaded.
     */
    private FansClubActivityInfo activityInfo;
    /**
     * Set from activityInfo in onCreate. The URL filter reads its host, and the reloads after a
     * membership check or a join use it again.
     */
    private String url;
    /**
     * Written by the bridge's vote call and read by addArtistVoteAnsy, so a vote sent with a blank
     * type reuses the previous type.
     */
    private String voteType;
    private Context mContext;
    private PlayerService1 mPlayerService1;
    /**
     * Created on the UI thread, so posting to it moves work from the bridge or worker threads back
     * onto the UI thread.
     */
    private Handler mHandler = new Handler();
    BoxDialogForJoinFans mBoxDialogForJoinFans;
    /**
     * Picks which branch of AddFansAsynTask records the join event.
     */
    private boolean isFromPush = false;
    FansClubDetails fansGroupDeails;
    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_activity_detail);
        InitialTopView(false);
        mContext = this;
        activityInfo = (FansClubActivityInfo) getIntent().getSerializableExtra("fansActivityInfo");
        vpActivityWV = (CustomWebView) findViewById(R.id.vp_activity_wv);
        FansClubInfo fansCampInfo = LoginBusiness.getFansCampInfo();
        // When the stored club is this activity's club, membership is decided locally. For any
        // other club, the server is asked before the bridge is installed.
        if (fansCampInfo != null && fansCampInfo.getId() == activityInfo.getFansId()) {//如果当前登录用户的粉丝团跟详情的粉丝团是一样的
            if (fansCampInfo.isJoined() || fansCampInfo.isDefault()) {
                // Installed before the first loadUrl below, so the first page load can already see
                // fmInterface.
                vpActivityWV.addJavascriptInterface(new DemoJavaScriptInterface(), "fmInterface");
            } else {
                // Every tap on the page offers the join dialog until the user joins.
                vpActivityWV.setOnTouchListener(onTouchListener);
            }
        } else {
            // The page still loads without the bridge while this runs. A positive result reloads
            // it, because an added bridge object only appears after the next page load.
            new IsJoinedAsynTask().execute();
        }
        // 使webview可以和javascript页面可以交互
        vpActivityWV.getSettings().setJavaScriptEnabled(true);
        vpActivityWV.requestFocus();
        vpActivityWV.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        vpActivityWV.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the activity's own site stays in this view, which carries the fmInterface
                // bridge; a link to any other site opens in the browser.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(FansClubActivityDetail.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    Utils.openUrl(FansClubActivityDetail.this, url);
                }
                return true;
            }
        });
        if (activityInfo != null) {
            url = activityInfo.getUrl();
            if (Utils.isUrl(url)) {
                vpActivityWV.loadUrl(url);
            }
            try {
                // Binds the player service, which conn stores on connect. It is bound only when
                // activityInfo is present, and onDestroy's unbind is guarded for the case where no
                // binding was made.
                bindService(new Intent(FansClubActivityDetail.this, PlayerService1.class), conn, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unbindService(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start: it resets the inherited title bar state, hides the shared player
        // bar and sets the page title.
        SetState(0);
        rlPlayer.setVisibility(View.INVISIBLE);
        tvTitle.setText("粉丝团活动");
    }

   
    /**
     * Returns false, so the WebView still handles the touch normally. The dialog appears on
     * finger-up, next to it.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (activityInfo != null) {
                    // The dialog is built once and anchored to the WebView. Later taps reuse it.
                    if (mBoxDialogForJoinFans == null) {
                        mBoxDialogForJoinFans = new BoxDialogForJoinFans(vpActivityWV, getString(R.string.join_fans_popwindow));
                    }
                    // The callback is set again on every tap. Its only action is to start the join
                    // request, whatever result it receives.
                    mBoxDialogForJoinFans.setJoinNowCallBack(new BoxDialogForJoinFans.JoinFansCallBack() {

                        @Override
                        public void joinNow(boolean result) {
                            //加入粉丝团
                            new AddFansAsynTask().execute();
                        }
                    });

                    // Repeated taps while the dialog is open do not show it a second time.
                    if (!mBoxDialogForJoinFans.isShowing()) {
                        mBoxDialogForJoinFans.show();
                    }
                }
            }
            return false;
        }
    };

    /**
     * 添加投票
     */
    class addArtistVoteAnsy extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the vote index passed from the page. An empty index skips the server
            // call and returns "error", and onPostExecute sends the page no callback for that.
            if (!TextUtils.isEmpty(params[0])) {
                Interactive interactive = new Interactive(FansClubActivityDetail.this);
                Boolean result = interactive.addArtistTextVote(voteType, params[0], 1);
                MainApplication ma = (MainApplication) getApplicationContext();
                if (result) {
                    return "ok";
                } else {
                    return "fail";
                }
            }
            return "error";
        }

        /**
         * 执行完毕的时候回调
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The page hears the result on the UI thread, which the WebView requires.
            if ("ok".equals(result)) {
                vpActivityWV.loadUrl("javascript:voteResult('success')");
            } else if ("fail".equals(result)) {
                vpActivityWV.loadUrl("javascript:voteResult('fail')");
            }
        }
    }

    /**
     * Runs on the UI thread because vote posts it through mHandler, and AsyncTask.execute has to
     * start there.
     */
    public void voteFM(String params) {
        new addArtistVoteAnsy().execute(params);
    }

    /**
     * Can be called from the collect worker thread, because the toast itself is shown on the UI
     * thread through mHandler.
     */
    private void toast(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MyToast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Adds one song to the user's favourites on the server. The background step stores the song in
     * musicPO so onPostExecute can use it.
     */
    class LoveAsyncTask extends AsyncTask<MusicPO, String, String> {
        MusicPO musicPO = null;

        @Override
        protected String doInBackground(MusicPO... params) {
            try {
                if (params == null || params.length <= 0) {
                    return null;
                }
                musicPO = params[0];
                if (musicPO == null) {
                    return null;
                }
                Interactive interactive = new Interactive(mContext);
                String tomid = LoginBusiness.getUserInfo().getTomId();
                // The channel name is URL-encoded as UTF-8 and then lowercased, which lowercases
                // the name's letters and the hex escapes alike. For example, "Top Hits" becomes
                // "Top+Hits" and then "top+hits".
                String result = interactive.saveOrUpdateFvorite(String.valueOf(musicPO.getMusicId()), tomid,
                        URLEncoder.encode(musicPO.getFmName(), "UTF-8").toLowerCase());

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 执行完毕的时候回调
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // "S0001" means newly added: the song is marked loved and a collect event is posted.
            // "repeat" means it was already a favourite, and it is marked loved with a lighter
            // message. Any other result, including null from an exception, shows the failure
            // toast.
            if (result != null && result.equals("S0001")) {
                MyToast.makeText(mContext, "已添加[" + musicPO.getMusicName() + "]到我的喜爱!", Toast.LENGTH_LONG).show();
                musicPO.setLove(true);
                // 收藏动态
                new Interactive(mContext).CollectDynamic(mContext, musicPO.getMusicId(), musicPO.getMusicName(), activityInfo.getType());
            } else if (result != null && result.equals("repeat")) {
                musicPO.setLove(true);
                MyToast.makeText(mContext, "我知道你很爱它了!", Toast.LENGTH_SHORT).show();
            } else {
                MyToast.makeText(mContext, "好像出错了，[" + musicPO.getMusicName() + "]没添加到我的喜爱，请稍后再试!", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * 创建收藏动态
     */
    class collectActivity extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Expects id, name and type in that order, as sign passes them. Fewer than three
            // arguments does nothing.
            if (params != null && params.length >= 3) {
                new Interactive(mContext).CollectDynamic(mContext, params[0], params[1], params[2]);
            }
            return null;
        }
    }

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Keeps the service instance taken from the binder once the bind made in onCreate
            // connects.
            mPlayerService1 = ((PlayerService1.PlayerBinder) service).getService();
        }
    };

    /**
     * Methods called by the page through fmInterface. These calls arrive on the WebView's own
     * thread, not the UI thread, so UI work goes through mHandler or AsyncTask callbacks.
     */
    final class DemoJavaScriptInterface {

        /**
         * 收藏(添加到我的喜爱)
         * 
         * @param fmId 选集ID
         * @param musicId 歌曲ID
         */
        public void collect(final String fmId, final String musicId) {
            // Without a network connection the call ends with no message. Without a login, only a
            // prompt is shown.
            if (NetWorkTool.NetWorkStatus(mContext)) {
                if (!LoginBusiness.isLogin()) {
                    MyToast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    // The chart and its songs are fetched off the UI thread; the toasts go back to it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 记录统计
                            if (null != activityInfo) {
                                if (!Utils.isEmpty(Long.toString(activityInfo.getFansId())) && !Utils.isEmpty(Long.toString(activityInfo.getId()))) {
                                    try {
                                        // The event parameters combine the club id, the channel
                                        // and song ids from the page, and the activity id.
                                        Statistic.getInstance(mContext).event("liushengji", "FansActivityCollect",
                                                "fansId=" + activityInfo.getFansId() + "&folderId=" + fmId + "&trackId=" + musicId + "&activityId=" + activityInfo.getId(), "粉丝团收藏歌曲活动",
                                                LoginBusiness.getTomId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // 保存数据至他歌
                            Interactive interactive = new Interactive(mContext);
                            // Only the first chart returned for fmId is used. Its playlist is
                            // fetched and searched for the requested song.
                            List<Fm> fmList = interactive.queryChart(fmId);

                            if (null != fmList && fmList.size() > 0) {
                                Fm f = fmList.get(0);
                                Interactive ia = new Interactive(mContext);
                                List<MusicPO> list = ia.queryFmPlaylistNew(f);
                                MusicPO musice = null;
                                if (musicId != null && !"".equals(musicId.trim())) {
                                    // Each pass that does not match resets musice to null, so
                                    // after the loop it holds the matching song or null. For
                                    // example, with ids [5, 7] and musicId "7", the first pass
                                    // ends with null and the second breaks with song 7. A blank
                                    // musicId skips the search and leaves null.
                                    for (int i = 0; i < list.size(); i++) {
                                        musice = list.get(i);
                                        if (musicId.equals(musice.getMusicId())) {
                                            break;
                                        }
                                        musice = null;
                                    }
                                }
                                if (null == musice) {
                                    toast("获取推荐歌曲失败");
                                } else {
                                    // 往他歌喜爱添加该歌曲
                                    new LoveAsyncTask().execute(musice);
                                }
                            } else {
                                toast("获取推荐选集失败");
                            }

                            mHandler.removeCallbacks(this);
                        }
                    }).start();
                }
            }
        }

        /**
         * 投票
         * 
         * @param type 区别
         * @param index 位置
         */
        public void vote(String type, final String index) {
            // A blank type keeps the voteType from the previous vote.
            if (type != null && !"".equals(type.trim())) {
                voteType = type;
            }
            // Moves the vote onto the UI thread so that voteFM can start its AsyncTask.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    voteFM(index);
                    mHandler.removeCallbacks(this);
                }
            });
            // 记录统计
            if (null != activityInfo) {
                // The statistic is recorded at once on the bridge thread, before the vote result
                // is known.
                if (!Utils.isEmpty(Long.toString(activityInfo.getFansId())) && !Utils.isEmpty(Long.toString(activityInfo.getId()))) {
                    try {
                        Statistic.getInstance(mContext).event("liushengji", "FansVote", "fansId=" + activityInfo.getFansId() + "&activityId=" + activityInfo.getId(), "粉丝团投票活动",
                                LoginBusiness.getTomId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * 签到
         * 
         * @param id 编号
         * @param activityName 活动名称
         * @param type 类型
         */
        public void sign(String id, String activityName, String type) {
            // The sign-in is recorded as a collect event using the page's id, name and type, and
            // the statistic is then logged with the activity name.
            new collectActivity().execute(id, activityName, type);
            if (null != activityInfo) {
                if (!Utils.isEmpty(Long.toString(activityInfo.getFansId())) && !Utils.isEmpty(Long.toString(activityInfo.getId()))) {
                    try {
                        Statistic.getInstance(mContext).event("liushengji", "FansSign", "fansId=" + activityInfo.getFansId() + "&activityId=" + activityInfo.getId() + "&activityName=" + activityName,
                                "粉丝团签到活动", LoginBusiness.getTomId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

 
    /**
     * Asks the server whether the user belongs to this activity's club, showing a loading dialog
     * until the answer comes.
     */
    private class  IsJoinedAsynTask extends AsyncTask<String, Integer, Boolean>{
        LoadingDialog bar = null;
        @Override
        protected Boolean doInBackground(String... arg0) {
            Interactive interactive=new Interactive(FansClubActivityDetail.this);
            return interactive.isJoined(activityInfo.getFansId());
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            bar = new LoadingDialog(FansClubActivityDetail.this);
            bar.show();
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(bar!=null&&bar.isShowing()){
                bar.dismiss();
                bar=null;
            }
            // A non-member gets the touch listener, so tapping offers the join dialog.
            if(!result ){
                vpActivityWV.setOnTouchListener(onTouchListener);
            }
            if(result){
                // Adds the bridge and then reloads the page so the bridge becomes visible to it.
                // The join listener is removed so members see no dialog.
                vpActivityWV.addJavascriptInterface(new DemoJavaScriptInterface(), "fmInterface");
                vpActivityWV.loadUrl(url);
                vpActivityWV.setOnTouchListener(null);
            }
        }
        
    }
    /**
     * Sends the join request for the activity's club. The returned code is kept in the code field,
     * and onPostExecute reads it there.
     */
    private class AddFansAsynTask extends AsyncTask<String, Integer, String> {
        String code = "";
        @Override
        protected String doInBackground(String... arg0) {
            Interactive ia = new Interactive(FansClubActivityDetail.this);
            code = ia.addFansGroup(activityInfo.getFansId());
            return code;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startLoading(FansClubActivityDetail.this);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            endLoading();
            // "403" is handled the same way as "200": both install the bridge. "402" shows its own
            // message, and any other code shows the generic join failure.
            if(("200".equals(code)) || "403".equals(code) ){
                if(!isFromPush){
                    // The stored club is marked joined only when it is the club just joined.
                    FansClubInfo fansCampInfo = LoginBusiness.getFansCampInfo();
                    // Without braces, only setJoined depends on the club match. The statistic
                    // below runs for any "200" result, whichever club is stored.
                    if (fansCampInfo != null && fansCampInfo.getId() == activityInfo.getFansId())
                        fansCampInfo.setJoined(true);
                        if(("200".equals(code)))//添加成功
                            if (!Utils.isEmpty(LoginBusiness.getTomId()) && !Utils.isEmpty(Long.toString(activityInfo.getFansId()))) {//添加加入记录
                                Statistic.getInstance(mContext).event("liushengji", "joinFans", "fansId="+activityInfo.getFansId(), "加入粉丝团", LoginBusiness.getTomId());
                            }
                }else{
                    // In this branch, the join event is recorded only on "200" and uses the
                    // activity id as the fansId value.
                    if (("200".equals(code)) && !Utils.isEmpty(LoginBusiness.getTomId()) && activityInfo != null && !Utils.isEmpty(Long.toString(activityInfo.getId()))) {
                        Statistic.getInstance(mContext).event("liushengji", "joinFans", "fansId=" + activityInfo.getId(), "加入粉丝团", LoginBusiness.getTomId());
                    }
                }
                // Same steps as a positive membership check: add the bridge, reload so the page
                // can see it, and stop offering the dialog.
                vpActivityWV.addJavascriptInterface(new DemoJavaScriptInterface(), "fmInterface");
                vpActivityWV.loadUrl(url);
                vpActivityWV.setOnTouchListener(null);
            }else if("402".equals(code)){
                MyToast.makeText(mContext, mContext.getString(R.string.join_no_fans), Toast.LENGTH_SHORT).show();
            }else{
                MyToast.makeText(FansClubActivityDetail.this, getString(R.string.join_fans_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
