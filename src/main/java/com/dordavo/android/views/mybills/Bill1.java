/*
 * Shows the songs of one music bill, passed in the launching Intent as the "extra_bill" extra, and
 * lets the user add songs to it. onCreate builds the views, registers a PlaylistReceiver for
 * download and player broadcasts, then setBill loads the bill's music ids through PlayListBusiness
 * into a PlayListAdapter. Later broadcasts reload those ids through updatePlayList or pass a
 * player state to the adapter. The add button either runs a timed local media scan when the bill
 * id is -1, or opens a dialog for picking songs out of bill -1. The isAddBillDialosgShowing flag
 * stops a second dialog from opening while one is up, and onDestroy unregisters the receiver.
 */
package com.dordavo.android.views.mybills;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.act.Base;
import com.dordavo.android.business.player.FullMusicInfoList;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.MusicScan;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;

public class Bill1 extends Base {
	private static final String tag = "playlist";

	private Context context;

	private ListView lvMusicList;

	private ImageButton ibAddMusic;

	/**
	 * Replaced as a whole each time the bill is reloaded, never edited in place.
	 */
	private ArrayList<String> musicIds = new ArrayList<String>(); // 歌曲Idds

	public static final String PL_SHOW_BILLLIST = "com.dordavo.android.view.palyer.PlayList.ShowBillList";
	public static final String PL_SHOW_MUSICPLAYER = "com.dordavo.android.view.palyer.PlayList.ShowMusicPalyer";

	/**
	 * Set only by setBill and stays 0 when no bill extra arrives. The broadcast handlers and both
	 * add paths read it, so it must be set before those can show the right bill.
	 */
	private int curBillId;

	private String curBillName;

	private PlayListAdapter adapter;

	private PlaylistReceiver playlistReceiver;

	/**
	 * Set to true right after an add or import dialog is shown. It is cleared by a successful add,
	 * the Cancel button, cancelling the dialog or the end of an import.
	 */
	private boolean isAddBillDialosgShowing = false;

	/**
	 * Kept in a field because the Add button's listener reads its selected positions after the
	 * dialog is built.
	 */
	private SelectMusicAdapter selectMusicAdapter;

	public LayoutInflater mInflater;

	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The activity itself serves as the Context for every adapter, dialog, toast and business
		// call, including those in inner callbacks.
		context = this;
        
		setContentView(R.layout.bill);

		lvMusicList = (ListView) this.findViewById(R.id.b_lv_music_list);
        
		ibAddMusic = (ImageButton) this.findViewById(R.id.b_ib_addmusic);
        
		tvTitle=(TextView) this.findViewById(R.id.b_tv_subtitle);
        
		ibAddMusic.setOnClickListener(addMusicClick);

		// Registered before the bill is loaded, so a broadcast can arrive while adapter is still
		// null. updatePlayList copes with that by building a new adapter.
		this.registerPlaylistReceiver();

		MusicBillPO curBill = (MusicBillPO) this.getIntent().getSerializableExtra(
				"extra_bill");

		// With no bill extra the list stays empty and curBillId keeps its default of 0.
		if (curBill != null)
			setBill(curBill);
	}

	private void setBill(MusicBillPO curBill) {
		if (curBill != null) {
			this.curBillId = curBill.getBillId();
			this.curBillName = curBill.getBillName();
			// Ids -3 and -2 hide the add button. Every other id shows it.
			if (curBillId != -3 && curBillId != -2) {
				ibAddMusic.setVisibility(View.VISIBLE);
			} else {
				ibAddMusic.setVisibility(View.GONE);
			}
			musicIds = PlayListBusiness.getMusicIdsByBillId(context, this.curBillId);

			adapter = new PlayListAdapter(context, this.curBillId, musicIds);

			lvMusicList.setAdapter(adapter);
			tvTitle.setText(curBillName);
		}
	}

	/**
	 * Reloads the ids for curBillId. A live adapter with rows gets the new list and a notify. A
	 * missing or empty adapter is replaced, so an empty list that now has songs still gets a fresh
	 * adapter.
	 */
	public void updatePlayList() {
		ArrayList<String> ids = PlayListBusiness.getMusicIdsByBillId(context, this.curBillId);
		if (adapter != null && adapter.getCount() != 0) {
			adapter.musicIdList = ids;
			adapter.notifyDataSetChanged();
		} else {
			adapter = new PlayListAdapter(context, this.curBillId, ids);
			lvMusicList.setAdapter(adapter);
		}

	}
	
	/**
	 * 扫描本地目录为本地歌曲
	 */
	private void scanLocalFileToLocalBill() {
		// Exceptions from the scan are logged and swallowed, so the import callback never sees
		// them.
		try {
			MusicScan musicScan = new MusicScan();
			musicScan.scanAllMusic(context);
		} catch (Exception e) {
			LogUtil.Error(tag, "scanLocalFileToLocalBill:" + e.getMessage());
		}
	}

	/**
	 * 添加本地音乐
	 */
	private void addMusicFromLocalBill() {
		try {
			// Returns without doing anything while another add or import dialog is showing.
			if (isAddBillDialosgShowing == false) {
				ArrayList<MusicPO> musicList = new ArrayList<MusicPO>();
				// The songs offered always come from bill -1. If a lookup throws, filling stops
				// silently and the dialog shows the songs gathered so far, or none.
				try {
					ArrayList<String> mids = PlayListBusiness.getMusicIdsByBillId(context,
							-1);
					for (final String musuicPoId : mids)
						musicList.add(FullMusicInfoList.getMusicById(musuicPoId));
				} catch (Exception e) {
				}
				mInflater = LayoutInflater.from(context);
				View viewComment = mInflater.inflate(R.layout.mb_dialog_select_music, null);
				AlertDialog.Builder adb = new AlertDialog.Builder(context);
				adb.setView(viewComment);
				ListView lvSelectMusic = (ListView) viewComment.findViewById(R.id.pl_lv_selectmusic);
				selectMusicAdapter = new SelectMusicAdapter(context, musicList,
						R.layout.list_select_music);
				lvSelectMusic.setAdapter(selectMusicAdapter);
				adb.setCancelable(true);
				adb.setTitle(context.getString(R.string.pl_list_add_music) + curBillName);
				// The dialog reference is kept final so the custom buttons and the cancel listener
				// can dismiss it.
				final AlertDialog alertDialog = adb.show();
				isAddBillDialosgShowing = true;
				// Add and Cancel belong to the inflated layout, not to the dialog's own buttons,
				// so each must dismiss the dialog and clear the flag itself.
				Button btnAdd = (Button) viewComment.findViewById(R.id.pl_btn_add);
				Button btnCancel = (Button) viewComment.findViewById(R.id.pl_btn_cancel);
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (musicList != null) {
							// With nothing selected the user gets a toast and the dialog stays
							// open.
							if (selectMusicAdapter.getSelectedPositions().size() == 0)
								Toast.makeText(context, "请选择歌曲", Toast.LENGTH_SHORT).show();
							else {
								// Positions index musicList, the same list handed to
								// selectMusicAdapter. A failed add is logged and the loop goes on
								// to the rest.
								for (Integer position : selectMusicAdapter.getSelectedPositions()) {
									try {
										PlayListBusiness.addMusicToUserBill(context, curBillId,
												musicList.get(position).getMusicId());
									} catch (Exception e) {
										LogUtil.Error(tag,
												"addMusicToUserBill:" + e.getMessage());
									}
								}
								// When this bill is the one playing, the player's queue is
								// reloaded so that it holds the new songs.
								if (curBillId == PlayListBusiness.getPlayingBillId()) {
									PlayListBusiness.getMusicList(context, curBillId);
									PlayListBusiness.updatePlayerList(context,
											(ArrayList) PlayListBusiness.getMusicIdList());
								}

								// The list adapter is rebuilt only if one already exists.
								if (adapter != null) {
									musicIds = PlayListBusiness.getMusicIdsByBillId(context, curBillId);
									adapter = new PlayListAdapter(context, curBillId, musicIds);
									lvMusicList.setAdapter(adapter);
								}
								Toast.makeText(context, "添加歌曲成功", Toast.LENGTH_SHORT).show();
								alertDialog.dismiss();
								isAddBillDialosgShowing = false;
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
				// Back or an outside touch cancels the dialog, and this clears the flag for that
				// case.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						isAddBillDialosgShowing = false;
					}
				});
			}
		} catch (Exception e) {
			LogUtil.Error(tag, "addMusicFromLocalBill");
		}
	}

	/**
	 * 接收下载服务及播放服务的广播并刷新歌曲列表
	 */
	public class PlaylistReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each handled action either reloads the list or, for the state action, only updates
			// the adapter.
			String action = intent.getAction();
			/** 下载完成 */
			if ("com.ghli.player.downservice.srvcompletedsong".equals(action)) {
				LogUtil.Verbose(tag, "SRV_BROADCAST_COMPLETED_SONG");
				updatePlayList();
			}
			/** 切换当前歌曲 */
			else if ("com.ghli.player.downservice.srvcursong".equals(action)) {
				LogUtil.Verbose(tag, "SRV_BROADCAST_CUR_SONG");
				updatePlayList();
			}
			/** 删除已下载完成的歌曲 */
			else if ("com.ghli.player.downservice.srvdeletecompeted".equals(action)) {
				LogUtil.Verbose(tag, "SRV_BROADCAST_DELETE_COMPLETED");
				updatePlayList();
			}
			/** 播放状态变化 */
			else if ("com.ghli.player.playerservice.srvstate".equals(action)) {
				LogUtil.Verbose(tag, "SRV_BROADCAST_STATE");
				try {
					// If the state extra is missing, -1 is passed. A null adapter throws here, and
					// the catch absorbs it.
					adapter.setState(intent.getIntExtra("com.ghli.player.playerservice.paramstate", -1));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			/** 切换歌曲 */
			else if ("com.ghli.player.playerservice.srvchangemusic".equals(action)) {
				updatePlayList();				
			}
		}
	}

	/** 注册广播 */
	private void registerPlaylistReceiver() {
		playlistReceiver = new PlaylistReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ghli.player.downservice.srvcompletedsong");
		intentFilter.addAction("com.ghli.player.downservice.srvcursong");
		intentFilter.addAction("com.ghli.player.downservice.srvdeletecompeted");
		intentFilter.addAction("com.ghli.player.playerservice.srvchangemusic");
		intentFilter.addAction("com.ghli.player.playerservice.srvstate");
		// Registered on the activity's context. unregister must be called with that same receiver,
		// which onDestroy does.
		context.registerReceiver(playlistReceiver, intentFilter);
	}

	/**
	 * onCreate registers the receiver and onDestroy unregisters it through this method. Later calls
	 * do nothing once the receiver has been unregistered.
	 */
	public void unregister() {
		/** 卸载广播 */
		if (playlistReceiver != null) {
			context.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy makes sure no broadcast reaches a destroyed
		// activity.
		unregister();
		super.onDestroy();
	}

	/**
	 * Bill -1 gets a confirm dialog that imports local media. Other bills get the song selection
	 * dialog from addMusicFromLocalBill.
	 */
	private View.OnClickListener addMusicClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (curBillId == -1) {
				if (isAddBillDialosgShowing == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("提示");
					builder.setMessage("是否导入本地媒体库");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// TimeConsumingDialog runs the scan in onExecute, then calls
									// onComplete to refresh, or onTimeOut to show a toast.
									new TimeConsumingDialog(context,
											"歌曲正在导入",
											new TimeConsumingDialog.TimeConsumingCallBack() {
												@Override
												public void onTimeOut(Bundle bundle) {
													Toast.makeText(context,
															"导入歌曲超时",
															Toast.LENGTH_SHORT).show();
												}

												@Override
												public void onExecute(Bundle bundle) {
													scanLocalFileToLocalBill();
												}

												@Override
												public void onComplete(Bundle bundle) {
													// When the imported bill is playing, its list and
													// the player's queue are reloaded as well.
													if (curBillId == PlayListBusiness
															.getPlayingBillId()) {
														PlayListBusiness.getMusicList(context,
																curBillId);
														PlayListBusiness
																.updatePlayerList(
																		context,
																		(ArrayList) PlayListBusiness
																				.getMusicIdList());
													}
													musicIds = PlayListBusiness
															.getMusicIdsByBillId(context, curBillId);
													// An empty result still gets an empty adapter
													// attached, after a toast that no local music was
													// found.
													if (musicIds == null || musicIds.size() == 0)
														Toast.makeText(context, "本地暂无音乐文件",
																Toast.LENGTH_SHORT).show();
													adapter = new PlayListAdapter(context,
															curBillId, musicIds);
													lvMusicList.setAdapter(adapter);
													isAddBillDialosgShowing = false;
												}
											}).execute();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									isAddBillDialosgShowing = false;
								}
							});
					AlertDialog cur = builder.show();
					cur.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							isAddBillDialosgShowing = false;
						}
					});
					// The flag is set only after show returns, once the dialog is really on
					// screen.
					isAddBillDialosgShowing = true;
				}
			} else if (curBillId != -3 || curBillId != -2) {
				addMusicFromLocalBill();
			}
		}
	};

}
