/*
 * Shows the songs of one music bill in a list and lets the user add songs to it. setBill stores
 * the bill id and name, loads the song ids through PlayListBusiness and installs a
 * PlayListAdapter; until it runs, curBillId stays 0 and adapter stays null. The add button either
 * offers to scan the device into bill -1 or opens a dialog to pick songs from bill -1, and a
 * shared flag stops either dialog from opening while one is already up. A broadcast receiver
 * registered in the constructor reloads the list or passes player state to the adapter, and
 * unregister must be called to release it.
 */
package com.dordavo.android.views.mybills;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.business.player.FullMusicInfoList;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.MusicScan;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;

/**
 * 播放列表
 * 
 */
public class Bill extends LinearLayout {

    public static final String PL_SHOW_MUSICPLAYER = "com.dordavo.android.view.palyer.PlayList.ShowMusicPalyer";

    public static final String PL_SHOW_BILLLIST = "com.dordavo.android.view.palyer.PlayList.ShowBillList";

    /**
     * Log tag for every LogUtil call in this view and in its receiver.
     */
    private final static String tag = "playlist";

    private ListView lvMusicList;

    private PlayListAdapter adapter;

    /**
     * Song ids of the current bill as last loaded; each reload replaces the whole list rather than
     * editing it in place.
     */
    private ArrayList<String> musicIds = new ArrayList<String>();

    /**
     * Adapter of the open selection dialog; the Add handler reads its selected positions.
     */
    private SelectMusicAdapter selectMusicAdapter;

    /**
     * Assigned again each time the selection dialog is built.
     */
    public LayoutInflater mInflater;
    
    private ImageButton ibAddMusic;
    
    private TextView tvTitle;

    /**
     * Set by setBill; -1 sends the add button to the import path, and -3 and -2 hide the button.
     * It stays 0 before setBill.
     */
    private int curBillId;

    private String curBillName;

    /**
     * True while the import prompt or the selection dialog is up, so another tap on the add button
     * does nothing. Every close route has to reset it by hand.
     */
    private boolean isAddBillDialosgShowing = false;

    private PlaylistReceiver playlistReceiver;

    private Context context;
    
    /**
     * Views are found before init attaches the click listener to ibAddMusic. The receiver is
     * registered here, so each instance needs a matching unregister call.
     */
    public Bill(Context context, AttributeSet att) {
        super(context,att);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.bill, this);
        findViews();
        registerPlaylistReceiver();
        init();
    }

    private void findViews() {
        lvMusicList = (ListView)findViewById(R.id.b_lv_music_list);
        ibAddMusic = (ImageButton)findViewById(R.id.b_ib_addmusic);
        tvTitle = (TextView)findViewById(R.id.b_tv_subtitle);
    }

    private void init() {
        ibAddMusic.setOnClickListener(addMusicClick);
    }

    /**
     * A null bill is ignored and leaves the previous bill shown. For any other bill a new adapter
     * is always built, so switching bills drops the old adapter and its state.
     */
    public void setBill(MusicBillPO musicBillPO) {
        if(musicBillPO!=null){
            curBillId=musicBillPO.getBillId();
            curBillName=musicBillPO.getBillName();
            if (curBillId == -3 || curBillId == -2) {
                ibAddMusic.setVisibility(View.GONE);
            } else {
                ibAddMusic.setVisibility(View.VISIBLE);
            }
            musicIds=PlayListBusiness.getMusicIdsByBillId(context, curBillId);
            adapter = new PlayListAdapter(context, curBillId,musicIds);
            lvMusicList.setAdapter(adapter);
            tvTitle.setText(curBillName);
        }
    }

    /**
     * Reloads the ids for curBillId. An adapter that already has rows gets the new list and a
     * notify. A missing or empty adapter is replaced, so a bill that goes from 0 to 3 songs gets a
     * fresh PlayListAdapter. Before setBill this queries id 0.
     */
    public void updatePlayList() {
        ArrayList<String> musicIdList = PlayListBusiness.getMusicIdsByBillId(context, curBillId);
        if (adapter != null && adapter.getCount() != 0) {
            adapter.musicIdList = musicIdList;
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PlayListAdapter(context, curBillId, musicIdList);
            lvMusicList.setAdapter(adapter);
        }
    }

    /**
     * Scans the device through MusicScan; any exception is logged and not passed on to the caller.
     */
    private void scanLocalFileToLocalBill() {
        try {
            new MusicScan().scanAllMusic(context);
        } catch (Exception e) {
            LogUtil.Error(tag, "scanLocalFileToLocalBill:" + e.getMessage());
        }
    }

    /**
     * 从本地歌单添加歌曲
     */
    private void addMusicFromLocalBill() {
        try {
            // While another add dialog is open, nothing happens.
            if (this.isAddBillDialosgShowing == false) {
                final ArrayList<MusicPO> musicList = new ArrayList<MusicPO>();
                // The candidate songs are the entries of bill -1 resolved through
                // FullMusicInfoList. A failure partway through keeps the songs resolved so far,
                // and the dialog still opens.
                try {
                    ArrayList<String> localMusicList = PlayListBusiness.getMusicIdsByBillId(this.context, -1);
                    for (String musuicPoId : localMusicList) {
                        musicList.add(FullMusicInfoList.getMusicById(musuicPoId));
                    }
                } catch (Exception e) {
                }
                mInflater = LayoutInflater.from(this.context);
                final View viewComment = mInflater.inflate(R.layout.mb_dialog_select_music,
                        null);
                final AlertDialog.Builder adb = new AlertDialog.Builder(this.context);
                adb.setView(viewComment);

                ListView lvSelectMusic = (ListView)viewComment.findViewById(R.id.pl_lv_selectmusic);
                // Positions in this adapter index musicList, and the Add handler relies on that.
                selectMusicAdapter = new SelectMusicAdapter(this.context, musicList,
                        R.layout.list_select_music);
                lvSelectMusic.setAdapter(selectMusicAdapter);

                adb.setCancelable(true);
                // The title is the string resource followed by the current bill name.
                adb.setTitle(this.context.getString(R.string.pl_list_add_music)
                        + this.curBillName);
                final AlertDialog alertDialog = adb.show();
                // The flag is set only after show returns.
                this.isAddBillDialosgShowing = true;

                final Button btnAdd = (Button)viewComment.findViewById(R.id.pl_btn_add);
                final Button btnCancel = (Button)viewComment.findViewById(R.id.pl_btn_cancel);

                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (musicList != null) {
                            // An empty selection shows a prompt toast and keeps the dialog open.
                            if (selectMusicAdapter.getSelectedPositions().size() != 0) {
                                // Each selected position maps back to musicList. With positions 0
                                // and 2, the ids of the first and third songs are added to
                                // curBillId. A failure on one song is logged, and the rest are
                                // still tried.
                                for (Integer position : selectMusicAdapter.getSelectedPositions()) {
                                    try {
                                        PlayListBusiness.addMusicToUserBill(context,
                                                curBillId, musicList.get(position)
                                                        .getMusicId());
                                    } catch (Exception e) {
                                        LogUtil.Error(tag, "addMusicToUserBill:"
                                                + e.getMessage());
                                    }
                                }

                                // 刷新当前正在播放的播放列表
                                if (curBillId == PlayListBusiness.getPlayingBillId()) {
                                    // getMusicList is called for this bill before getMusicIdList
                                    // is read and handed to the player; its return value is not
                                    // kept.
                                    PlayListBusiness.getMusicList(context, curBillId);
                                    PlayListBusiness.updatePlayerList(context,
                                            (ArrayList<String>)PlayListBusiness.getMusicIdList());
                                }
                                
                                // Called once per successful Add click, after all songs have been
                                // written.
                                BillListBusiness.setLastestLocalPlayState(context);
                                
                                // The list is reloaded into a new adapter only when one already
                                // exists, that is, after setBill has run.
                                if (adapter != null) {
                                    musicIds = PlayListBusiness.getMusicIdsByBillId(context, curBillId);
                                    adapter = new PlayListAdapter(context, curBillId,musicIds);
                                    lvMusicList.setAdapter(adapter);
                                }
                                Toast.makeText(context, "添加歌曲成功", Toast.LENGTH_SHORT).show();
                                // dismiss does not fire the cancel listener, so the flag is reset
                                // here by hand.
                                alertDialog.dismiss();
                                isAddBillDialosgShowing = false;
                            } else {
                                Toast.makeText(context, "请选择歌曲", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        isAddBillDialosgShowing = false;
                    }
                });

                // A back press cancels the dialog without touching either button; this listener is
                // the only reset on that route.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isAddBillDialosgShowing = false;
                    }
                });
            }
        } catch (Exception e) {
            // Any other failure while building the dialog is logged under this fixed text only.
            LogUtil.Error(tag, "addMusicFromLocalBill");
        }
    }

    //增加歌曲
    private OnClickListener addMusicClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Bill -1 is filled by scanning the device instead of picking songs, after a yes/no
            // prompt.
            if (curBillId == -1) {
                if (isAddBillDialosgShowing == false) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示");
                    builder.setMessage("是否导入本地媒体库");
                    builder.setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The scan runs in onExecute. onComplete then refreshes the
                                    // player if this bill is playing and rebuilds the list
                                    // adapter.
                                    new TimeConsumingDialog( context, "歌曲正在导入",
                                            new TimeConsumingDialog.TimeConsumingCallBack() {
                                                @Override
                                                public void onExecute(Bundle bundle) {
                                                    scanLocalFileToLocalBill();
                                                }

                                                @Override
                                                public void onComplete(Bundle bundle) {
                                                    if (curBillId == PlayListBusiness
                                                            .getPlayingBillId()) {
                                                        PlayListBusiness.getMusicList(
                                                                context, curBillId);
                                                        PlayListBusiness.updatePlayerList(
                                                                context,
                                                                (ArrayList<String>)PlayListBusiness.getMusicIdList());
                                                    }
                                                    musicIds=PlayListBusiness.getMusicIdsByBillId(context,curBillId);
                                                    // An empty result shows a toast and still installs
                                                    // an adapter over the empty list.
                                                    if (musicIds == null
                                                            || musicIds.size() == 0) {
                                                        Toast.makeText(context,
                                                                "本地暂无音乐文件",
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                    adapter = new PlayListAdapter(context, curBillId,
                                                    musicIds);
                                                    lvMusicList.setAdapter(adapter);
                                                    // The import route clears the flag only here, once
                                                    // the scan has completed.
                                                    isAddBillDialosgShowing = false;
                                                }

                                                @Override
                                                public void onTimeOut(Bundle bundle) {
                                                    Toast.makeText(context, "导入歌曲超时", Toast.LENGTH_SHORT).show();
                                                }
                                            }).execute();
                                }
                            });
                    builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    isAddBillDialosgShowing = false;
                                }
                            });

                    // The flag is set after show. Confirm leaves it true until onComplete runs,
                    // while Cancel and a back press clear it.
                    AlertDialog alertDialog = builder.show();
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isAddBillDialosgShowing = false;
                        }

                    });
                    isAddBillDialosgShowing = true;
                }
            } else if (curBillId != -3 || curBillId != -2) {
                // Every other bill opens the selection dialog.
                addMusicFromLocalBill();
            }
        }
    };
    
    /**
     * These five actions are the same ones PlaylistReceiver checks, so a new action has to be
     * added in both places.
     */
    private void registerPlaylistReceiver() {
        playlistReceiver = new PlaylistReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction("com.ghli.player.downservice.srvcompletedsong");
        intentFilter.addAction("com.ghli.player.downservice.srvcursong");
        intentFilter.addAction("com.ghli.player.downservice.srvdeletecompeted");
        intentFilter.addAction("com.ghli.player.playerservice.srvchangemusic");
        intentFilter.addAction("com.ghli.player.playerservice.srvstate");
        context.registerReceiver(playlistReceiver, intentFilter);
    }

    /**
     * Must be called once per instance when the view is finished with. Unregistering a receiver
     * that is not registered throws IllegalArgumentException.
     */
    public void unregister(){
        context.unregisterReceiver(playlistReceiver);
    }
    
    /**
     * A receiver registered without a handler runs on the main thread, so it can touch adapter and
     * the list view directly.
     */
    public class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Download completion, current song, deletion and song change all lead to the same
            // full reload through updatePlayList.
            if ("com.ghli.player.downservice.srvcompletedsong".equals(action)) {
                LogUtil.Verbose(tag, "SRV_BROADCAST_COMPLETED_SONG");
                updatePlayList();
            } else if ("com.ghli.player.downservice.srvcursong".equals(action)) {
                LogUtil.Verbose(tag, "SRV_BROADCAST_CUR_SONG");
                updatePlayList();
            } else if ("com.ghli.player.downservice.srvdeletecompeted"
                    .equals(action)) {
                LogUtil.Verbose(tag, "SRV_BROADCAST_DELETE_COMPLETED");
                updatePlayList();
            } else if ("com.ghli.player.playerservice.srvstate".equals(action)) {
                LogUtil.Verbose(tag, "SRV_BROADCAST_STATE");
                try {
                    // The player state goes to the adapter, or -1 if the extra is absent. The
                    // catch keeps a broadcast that arrives before setBill, while adapter is still
                    // null, from escaping onReceive.
                    adapter.setState(intent.getIntExtra(
                            "com.ghli.player.playerservice.paramstate", -1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("com.ghli.player.playerservice.srvchangemusic"
                    .equals(action)) {
                updatePlayList();
            }
        }

    }

}
