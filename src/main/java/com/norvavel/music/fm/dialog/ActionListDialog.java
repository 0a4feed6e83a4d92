/*
 * Shows a full-width popup menu of actions for a single song. getData chooses the items from the
 * song's stored state and from the playlist it was opened in, which is either an Fm or a String
 * list name, plus the type in mTag. onCreate binds those items to a list. The click listener
 * dispatches on each item's tag: 0 adds to a folder, 1 shares, 2 downloads or toggles a queued
 * download, 3 asks to confirm a delete, and 4 uploads. Callers set the download service and delete
 * handler before the menu is used, because the resume, upload and delete paths call them. The
 * download path posts a Runnable to MyHandler, which turns the result codes -1, 0 and 1 into
 * toasts.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.ActionItemAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.ActionItem;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.FileUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

public class ActionListDialog extends AlertDialog {
    private ListView listView;
    private TextView tvSongName;
    private MusicPO musicPO;
    private Context context;
    private ActionItemAdapter mActionItemAdapter;
    /**
     * Holds the tag of the most recently clicked item.
     */
    int tag;
    private DownloadService mDownloadService;
    /**
     * Built once in onCreate; click positions index straight into this list because the adapter is
     * built from the same list.
     */
    private List<ActionItem> nActionItems;

    /**
     * The playlist context: an Fm for a station, or a String list name that getData compares
     * against fixed list names.
     */
    Object object;
    private Handler mDeleteHandler;
    private MyDialog mDeleteDialog;
    SelectJoinMyFolder selectJoinMyFolder;
    /**
     * The playlist type; matching ShareData.PLAYLIST_TYPE_MYFOLDER marks one of the user's own
     * folders.
     */
    String mTag;

    public ActionListDialog(Context context, MusicPO musicPO, Object object, String tag) {
        super(context);
        this.context = context;
        this.musicPO = musicPO;
        this.object = object;
        this.mTag = tag;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            ActionItem tempItem = nActionItems.get(position);
            // Null or disabled items swallow the click.
            if (tempItem == null || !tempItem.isEnable()) {
                return;
            }
            tag = tempItem.getTag();
            if (tag == 0) {
                if (musicPO != null) {
                    // Prevents a second folder chooser from opening while one is already showing.
                    if (selectJoinMyFolder == null || !selectJoinMyFolder.isShowing()) {
                        selectJoinMyFolder = new SelectJoinMyFolder(context, musicPO, mDownloadService, object);
                        if (null != object && object instanceof String) {
                            // Inside one of the user's own folders, the chooser is also given that
                            // folder's name.
                            if (!TextUtils.isEmpty(mTag) && mTag.equals(ShareData.PLAYLIST_TYPE_MYFOLDER)) {
                                selectJoinMyFolder.setFolderName(object.toString());
                            }
                        }
                        selectJoinMyFolder.show();
                        dismiss();
                    }
                }
            } else if (tag == 1) {
                if (musicPO != null) {
                    ShareDiaog dialog = new ShareDiaog(context, musicPO, object);
                    dialog.show();
                    dismiss();
                    // Statistics failures are caught so they can never interrupt sharing.
                    try {
                        Statistic.getInstance(context).event("liushengji",
                                "actionListShare", "", "功能菜单页面分享",
                                LoginBusiness.getTomId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (tag == 2) {
                // State 4 only shows the "downloaded" toast and stops.
                if (musicPO != null && musicPO.getState() == 4) {
                    MyToast.makeText(context, R.string.downloaded,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (musicPO != null) {
                    // States 2 and 3 are moved to 5 and saved, while 5 goes back to 3 and is
                    // re-queued, so repeated taps toggle between them. Both branches of the
                    // service check do the same thing.
                    if (musicPO.getState() == 3
                            || musicPO.getState() == 2) {
                        if (mDownloadService != null) {
                            musicPO.setState(5);
                            DBUtils.updateState(context, musicPO);
                        } else {
                            musicPO.setState(5);
                            DBUtils.updateState(context, musicPO);
                        }
                        return;
                    } else if (musicPO.getState() == 5) {
                        musicPO.setState(3);
                        DBUtils.updateState(context, musicPO);
                        mDownloadService.addTask(musicPO);
                        return;
                    }
                }
                // Any other state starts a new download, which needs mounted external storage,
                // FileUtil.getSdcardFreeSize() above 10 and NetWorkTool.NetWorkStatus true. If the
                // network check fails, nothing happens.
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    if (FileUtil.getSdcardFreeSize() > 10L) {
                        if (NetWorkTool.NetWorkStatus(context)) {
                            NotWifiDialog dialog = new NotWifiDialog(context,
                                    new NotWifiDialog.CallBack() {

                                        @Override
                                        public void callback(boolean isok) {
                                            // The download Runnable is posted only when the
                                            // NotWifiDialog callback reports true.
                                            if (isok) {
                                                MyHandler
                                                        .post(downLoadMusicRunable);
                                            }
                                        }
                                    });
                        }
                    } else {
                        AlertDialog.Builder builder = new Builder(context);
                        builder.setMessage("你的手机SD卡剩余空间不足，无法缓存。");
                        builder.setPositiveButton("确认", null);
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new Builder(context);
                    builder.setMessage(R.string.SDCard_error);
                    builder.setPositiveButton("确认", null);
                    builder.show();
                }
                // This runs whether or not a download started. For example, a song with id 12 in
                // an Fm with id 3 yields "musicId=12&musicName=...&fmId=3&from=..." and a String
                // list yields only "&from=" plus its name.
                try {
                    if (musicPO != null) {
                        String params = "musicId=" + musicPO.getMusicId()
                                + "&musicName=" + musicPO.getMusicName();
                        if (object != null) {
                            if (object instanceof Fm) {
                                Fm fm = (Fm) object;
                                params += "&fmId=" + fm.getId();
                                params += "&from=" + fm.getName();
                            } else if (object instanceof String) {
                                params += "&from=" + object.toString();
                            }

                        }
                        Statistic.getInstance(context).event("liushengji",
                                "listDownload", params, "列表下载",
                                LoginBusiness.getTomId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (tag == 3) {
                // The confirm dialog is created once and reused. Its OK button only sends what=0
                // with the song to mDeleteHandler, so the owner of that handler does the actual
                // deletion.
                if (mDeleteDialog == null) {
                    mDeleteDialog = new MyDialog(context, "确定要删除这首歌吗？", "删除", "取消");
                    mDeleteDialog
                            .setOkClickListener(new MyDialog.OkayClickListener() {

                                @Override
                                public void OnClickListener(Object object) {
                                    Message localMessage = new Message();
                                    localMessage.what = 0;
                                    localMessage.obj = musicPO;
                                    mDeleteHandler
                                            .sendMessage(localMessage);
                                }
                            });
                }
                if (!mDeleteDialog.isShowing()) {
                    mDeleteDialog.show();
                }
                dismiss();
            } else if (tag == 4) {
                // The menu is dismissed before queuing the upload. Any exception, even one thrown
                // before the toast, is swallowed.
                try {
                    dismiss();
                    mDownloadService.addUploadTask(musicPO);
                    MyToast.makeText(context, "开始上传",
                            Toast.LENGTH_SHORT).show();

                    Statistic.getInstance(context).event(
                            "liushengji",
                            "actionListUpload",
                            "musicName=" + musicPO.getMusicName(),
                            "本地上传", LoginBusiness.getTomId());
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Turns the download Runnable's result codes into toasts: -1 means there is no song, 0 means
     * adding to the cache list failed, and 1 means caching started. Codes 0 and 1 format the song
     * name into the message.
     */
    private Handler MyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    MyToast.makeText(context,
                            R.string.playlist_empty, Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    MyToast.makeText(context,
                            String.format(
                                    context.getResources().getString(
                                            R.string.add_song_to_cachelist_failure),
                                    musicPO.getMusicName()),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    MyToast.makeText(context,
                            String.format(
                                    context.getResources().getString(
                                            R.string.cache_started),
                                    musicPO.getMusicName()),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The result code starts at -1, becomes 0 once a song is present, and becomes 1 only after the
     * song is handed to the download service. Any exception leaves it at 0, which produces the
     * failure toast.
     */
    private Runnable downLoadMusicRunable = new Runnable() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = -1;
            if (musicPO != null) {
                musicPO.setDownLoadNotList("is_download_not_list");
                msg.what = 0;
                try {
                    // A song not yet in the database is added first. After that both branches set
                    // state 3, queue the song and broadcast in the same way.
                    if (!DBUtils.musicExists(context, musicPO.getMusicId())) {
                        DBUtils.addMusic(context, musicPO);
                        if (mDownloadService != null) {
                            musicPO.setState(3);
                            mDownloadService.addTask(musicPO);
                            broadCastDownload(musicPO);
                            msg.what = 1;
                        }
                    } else {
                        if (mDownloadService != null) {
                            musicPO.setState(3);
                            mDownloadService.addTask(musicPO);
                            broadCastDownload(musicPO);
                            msg.what = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            MyHandler.sendMessage(msg);
            dismiss();
            // Drops any further pending posts of this Runnable, so one tap produces a single queue
            // attempt.
            MyHandler.removeCallbacks(this);
        }
    };

    /**
     * Announces a queued download with the "download_action" broadcast, with the song stored as a
     * Serializable under "download_music_param".
     */
    public void broadCastDownload(MusicPO music) {
        Intent intent = new Intent("download_action");
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_music_param", music);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * DBUtils.getMusicStatus runs before any state is read. States 0, 8 and 9 get no add, share or
     * download items in the first block. Other states get an add item (tag 0), then share (tag 1),
     * then download (tag 2) only for state 1.
     */
    List<ActionItem> getData() {
        List<ActionItem> nActionItems = new ArrayList<ActionItem>();
        if (musicPO != null) {
            DBUtils.getMusicStatus(context, musicPO);
            if (musicPO.getState() == 0 || musicPO.getState() == 8
                    || musicPO.getState() == 9) {

            } else {
                ActionItem Action1 = new ActionItem();
                Action1.setTag(0);

                // In the local, favourites or user-folder lists this becomes "add to another
                // list". In a user folder it is always shown, and with exactly one folder it reads
                // "add to (my favourite songs)". Elsewhere it is shown only if at least one folder
                // exists. Any other context gets "collect into my favourite songs".
                if (object instanceof String
                        && (object.toString().equals("本地音乐") || object
                        .toString().equals("我喜爱的歌曲"))
                        || (!TextUtils.isEmpty(mTag) && mTag
                        .equals(ShareData.PLAYLIST_TYPE_MYFOLDER))) {
                    Action1.setTitle("添加到其他歌单");
                    Action1.setIcon(R.drawable.action_add_other);
                    int size = new DBUtils(context).GetMyFolderList().size();
                    if (!TextUtils.isEmpty(mTag)
                            && mTag.equals(ShareData.PLAYLIST_TYPE_MYFOLDER)) {
                        if (size == 1) {
                            Action1.setIcon(R.drawable.action_add);
                            Action1.setTitle(String
                                    .format(context
                                                    .getResources()
                                                    .getString(
                                                            R.string.font_format_one),
                                            "添加到", "(我喜爱的歌曲)"));
                        }
                        nActionItems.add(Action1);
                    } else {
                        if (size > 0) {
                            nActionItems.add(Action1);
                        }
                    }

                } else {

                    Action1.setIcon(R.drawable.action_add);
                    Action1.setTitle(String.format(context.getResources()
                            .getString(R.string.font_format_one), "收藏", "(我喜爱的歌曲)"));
                    nActionItems.add(Action1);
                }

                ActionItem Action3 = new ActionItem();
                Action3.setTitle(String.format(
                        context.getResources().getString(R.string.pop_share),
                        "分享"));
                Action3.setIcon(R.drawable.action_share);
                Action3.setTag(1);
                nActionItems.add(Action3);
                if (musicPO.getState() == 1) {
                    ActionItem Action2 = new ActionItem();
                    Action2.setTitle("下载");
                    Action2.setIcon(R.drawable.ic_list_download);
                    Action2.setTag(2);
                    nActionItems.add(Action2);
                }
            }
        }
        // Because && binds tighter than ||, state 9 adds share and upload in any list, while
        // states 0 and 8 add them only in the local-music list. The first block skipped all three
        // of these states, so share is never listed twice.
        if ((object instanceof String && object.toString().equals("本地音乐"))
                && (musicPO.getState() == 0 || musicPO.getState() == 8)
                || musicPO.getState() == 9) {
            ActionItem Action3 = new ActionItem();
            Action3.setTitle(String.format(
                    context.getResources().getString(R.string.pop_share),
                    "分享"));
            Action3.setIcon(R.drawable.action_share);
            Action3.setTag(1);
            nActionItems.add(Action3);

            ActionItem Action1 = new ActionItem();
            Action1.setTitle("上传");
            Action1.setTag(4);
            Action1.setIcon(R.drawable.action_upload);
            nActionItems.add(Action1);
        }

        // The instanceof String test covers all three cases, so a user folder gets the delete item
        // only when object is a String.
        if (object instanceof String
                && (object.toString().equals("本地音乐") || object.toString().equals(
                "我喜爱的歌曲")
                || (!TextUtils.isEmpty(mTag) && mTag
                .equals(ShareData.PLAYLIST_TYPE_MYFOLDER)))) {
            ActionItem Action1 = new ActionItem();
            Action1.setTitle("删除");
            Action1.setTag(3);
            Action1.setIcon(R.drawable.action_delete);
            nActionItems.add(Action1);
        }
        return nActionItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pop_music_function);
        listView = (ListView) findViewById(R.id.listview);
        tvSongName = (TextView) findViewById(R.id.tv_song_name);
        tvSongName.setText(musicPO.getMusicName());
        // Clearing these flags lets the window take focus and the input method. It is then made
        // fullscreen and stretched to the screen width.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Items are computed here, when the dialog is first created, so they reflect the database
        // state at that moment.
        nActionItems = getData();

        if (null != nActionItems) {
            mActionItemAdapter = new ActionItemAdapter(context, nActionItems,
                    musicPO);
            listView.setAdapter(mActionItemAdapter);
            listView.setDivider(context.getResources().getDrawable(
                    R.drawable.solid_line_action));
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Required before the resume, upload or download paths run.
     */
    public void setDownloadService(DownloadService downloadService) {
        this.mDownloadService = downloadService;
    }

    /**
     * Receives the what=0 delete request sent after the user confirms.
     */
    public void setDeleteHandler(Handler handler) {
        this.mDeleteHandler = handler;
    }
}
