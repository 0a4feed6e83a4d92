/*
 * Shows a list of MusicPO songs in a ListView in one of two row layouts, chosen by state: normal
 * rows carry rank badges, download tags, a playing marker and a slide-open operation area, and
 * manager rows carry a checkbox for batch deletion. The constructor registers a broadcast receiver
 * and binds PlayerService1 and DownloadService. Rows then stay current through that receiver,
 * through per-song ContentObservers on the Music provider, and through an AsyncTask that reloads
 * download status. Taps either hand a copy of the list to the player service and open
 * PlayerPanel2, or toggle selection in manager mode. Deletions run on worker threads and post
 * results to Handlers that change mList and refresh the rows. destroy() must be called to release
 * the receiver, bindings, observers and task.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.ActionListDialog;
import com.norvavel.music.fm.dialog.BoxDialogForSearchMusic;
import com.norvavel.music.fm.dialog.BoxDialogForSearchMusic.DismissCallBack;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.dialog.SelectJoinMyFolder;
import com.norvavel.music.fm.dialog.TimeConsumingDialog;
import com.norvavel.music.fm.dialog.TimeConsumingDialog.TimeConsumingCallBack;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.download.DownloadService.DownloadBinder;
import com.norvavel.music.fm.download.Music;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.FmFolder;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 歌单基础适配器，支持普通模式和批量管理模式
 */
public class PlayListAdapter1 extends BaseAdapter {
	static final String CHAT_SENDMESSAGE = "javascript:sendMsg(\" %s\" )";
	/**
	 * Only the values "top" and "hotSong" are acted on here: either one turns on rank numbering in
	 * getView.
	 */
	String tag;
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private Context mContext;

	RelativeLayout rlMore;
	/**
	 * Set by setPlaylistType for PLAYLIST_TYPE_SEARCH. play() then appends from=SearchMusic to its
	 * statistic label and sends "broadcast_get_search_music".
	 */
	private boolean isSearchMusic = false;
	private PlayerService1 mPlayerService1;
	// 排行图标的宽高
	private int[] rankIconWH;
	/**
	 * When true, getView shows a 1-based rank per row, with images for the first three.
	 */
	private boolean isRank = false;
	/**
	 * Identifies where this list came from. It is compared with PlayerService1.getObject() to
	 * decide whether the player is playing this list. An FmFolder value makes updateMusicStatus
	 * skip its work. getView in normal state calls mObject.equals, so it must be non-null there.
	 */
	private Object mObject;
	private SelectCallBack mSelectCallBack;
	private DeleteCallBack mDeleteCallBack;
	private SetMaskCallBack mSetMaskCallBack;
	/**
	 * Taken from the parent of the first getView call, which also installs itemClickListener on
	 * it.
	 */
	private ListView mListView;
	ImageView ivChoose;
	TextView tvRank;
	/** 当前选中的位置 */
	int mSelectedLocation = -1;
	/**
	 * Row whose operation area is slid open; -1 means every row is collapsed.
	 */
	int mExpandLocation = -1;
	LinearLayout llRank;
	int actionTag;
	private boolean isLastestPlay = false;
	public boolean isNewTrack = false;
	public boolean isLocalPlay = false;
	public String mPlayListType = "";
	private String searchKey;// 搜索的关键字
	/**
	 * Width of the hidden operation area. An expanded row uses it as rlTop's right margin, and
	 * moreClickListener compares against it.
	 */
	public int lyOperateWidth = -1;
	/**
	 * Number of songs the current batch delete removed successfully; reset by deleteSelectMusics
	 * and shown in the final toast.
	 */
	private int DelCount = 0;
	/**
	 * Set when a song being deleted is the one the player is on; handler case 2 then gives the
	 * player the trimmed list.
	 */
	private boolean isPlayerList;// 是否是播放列表中删除歌曲
	public boolean isPlayer = false;
	/**
	 * Guards registerPlaylistReceiver and destroy so the receiver is registered and unregistered
	 * at most once each.
	 */
	public boolean isRegistServer = false;
	private PlaylistReceiver playlistReceiver;
	public static final int STATE_NORML = 1;// 正常模式
	public static final int STATE_MANAGER = 2;// 管理模式
	public static final int STATE_SEARCH = 3;// 搜索模式
	/**
	 * getView and itemClickListener act only on STATE_NORML and STATE_MANAGER; the constructor
	 * sets STATE_NORML.
	 */
	int state = 0;
	/** 列表歌曲数据 */
	public List<MusicPO> mList;
	/**
	 * Rebuilt on each play() as a new ArrayList holding mList's elements. The player gets this
	 * copy, so later edits to mList do not change the service's list.
	 */
	public List<MusicPO> mPlayList;

	/**
	 * Screen width in pixels; moreClickListener compares a row's right edge against it.
	 */
	private int screenW;
	private MusicPO currentClickMusicPO;

	/** 选中歌曲数 */
	private int selCount = 0;

	/** 正在删除歌曲标志 */
	private boolean isOnDelete = false;

	/**
	 * Message codes for mDeleteMusicHandler. Its case 0 is a third code, meaning delete the
	 * MusicPO in msg.obj.
	 */
	private final int MSG_DELETE_OK = 2;
	private final int MSG_DELETE_FAIL = 3;
	/**
	 * At most one observer per song, since RegisterDownloadObserver skips songs already watched.
	 * The deletion paths and destroy remove entries from this list.
	 */
	private List<MusicObserver> mMusicObserverList = new ArrayList<PlayListAdapter1.MusicObserver>();

	private SelectJoinMyFolder selectJoinMyFolder = null;
	/**
	 * Reads the row index from the view's tag as a string and opens SelectJoinMyFolder for that
	 * song. mDownloadService is null until that service connects.
	 */
	private View.OnClickListener onLoveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag1 = Integer.valueOf(v.getTag().toString());
			MusicPO musicPO = mList.get(tag1);
			selectJoinMyFolder = new SelectJoinMyFolder(mContext, musicPO,
					mDownloadService);
			selectJoinMyFolder.show();
		}
	};
	/**
	 * Loading dialog shown while a batch delete runs.
	 */
	private LoadingDialog bar = null;

	/**
	 * Uses the tag to decide on rank display. For rank lists it also measures the first rank icon,
	 * and those sizes are only logged here.
	 */
	public PlayListAdapter1(Context mContext, List<MusicPO> mList,
			Object object, String tag) {
		this(mContext, mList, object);
		this.tag = tag;
		if (!Utils.isEmpty(tag)) {
			if (tag.equals("top")) {
				isRank = true;
			}
			if (tag.equals("hotSong")) {
				isRank = true;
			}
		}
		if (isRank) {
			rankIconWH = AsyncImageLoader.computeWH(mContext.getResources(),
					R.drawable.img_topic_rank_1);
			LogUtil.Verbose("rankIconWH", "w:"
					+ rankIconWH[0] + ";h:" + rankIconWH[1]);
		}
	}

	/**
	 * The context must be an Activity, because it is cast to get the display width. A non-empty
	 * list starts with row 0 selected.
	 */
	public PlayListAdapter1(Context mContext, List<MusicPO> mList,
			Object object) {
		state = STATE_NORML;
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.mList = mList;
		this.mObject = object;

		lyOperateWidth = (int) mContext.getResources().getDimension(
				R.dimen.playlist_adapter_ly_operate_width);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenW = dm.widthPixels;
		// With an empty or null list there is no selection, so the selection index stays at -1.
		if (this.mList != null && this.mList.size() > 0) {
			mSelectedLocation = 0;
		} else {
			mSelectedLocation = -1;
		}
		// Registers the receiver before binding, so play-state and download broadcasts refresh
		// rows from the start.
		registerPlaylistReceiver();
		// Both bindings go through the application object and connect asynchronously.
		// mPlayerService1 and mDownloadService therefore stay null until onServiceConnected runs,
		// and code that reads them must allow for that.
		try {
			MainApplication
					.getMain()
					.bindService(new Intent(this.mContext,
							PlayerService1.class), conn, Context.BIND_AUTO_CREATE);
			MainApplication
					.getMain()
					.bindService(
							new Intent(this.mContext, DownloadService.class),
							serviceConnection, Context.BIND_AUTO_CREATE);
			// Set only if both bind calls returned without throwing; destroy unbinds only when it
			// is true.
			isRegistConnServer = true;
			// Starts the first background reload of each song's download status.
			updateMusicStatus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isRegistConnServer = false;
	/**
	 * Receives the PlayerService1 instance once bound; disconnects leave the old reference in
	 * place.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {

		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			// 服务与Activity之间的会话
			PlayerService1.PlayerBinder binder = (PlayerService1.PlayerBinder) arg1;
			mPlayerService1 = binder.getService();

		}
	};

	/**
	 * The tag on rlTop is the row position as an Integer, set in getView. A tap selects that row,
	 * redraws the list, then plays it.
	 */
	OnClickListener selClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				int position = 0;
				position = Integer.valueOf(v.getTag().toString());
				if (position >= 0) {
					mSelectedLocation = position;
					notifyDataSetChanged();
					play(position);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Opens or closes a row's operation area by reading where the row's top layout ends. Example:
	 * with screenW 1080 and lyOperateWidth 240, a right edge of 840 means the row is open, so it
	 * collapses; 1080 means it is closed, so this row opens. Any other value keeps mExpandLocation
	 * but still redraws.
	 */
	OnClickListener moreClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int position = Integer.valueOf(v.getTag().toString());
				mSelectedLocation = position;
				RelativeLayout rlTop = (RelativeLayout) v.getParent();
				int rightMargin = rlTop.getRight();
				if (rightMargin == screenW - lyOperateWidth) {
					mExpandLocation = -1;
				} else if (rightMargin == screenW) {
					mExpandLocation = mSelectedLocation;
				}
				notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Converts dp to pixels for the current display; 0 dp gives 0.
	 */
	private int getPixels(int dipValue) {
		Resources r = mContext.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return px;
	}

	/**
	 * rlMore's tag is the MusicPO itself. The dialog receives mDeleteMusicHandler, whose case 0
	 * runs deleteMyMusicPO on a MusicPO carried in msg.obj. The download service is passed after
	 * show(), and it may still be null.
	 */
	OnClickListener chooseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj != null) {
				MusicPO musicObj = (MusicPO) obj;
				ActionListDialog mListDialog = new ActionListDialog(mContext,
						musicObj, mObject, mPlayListType);
				mListDialog.setDeleteHandler(mDeleteMusicHandler);
				mListDialog.show();
				mListDialog.setDownloadService(mDownloadService);
			}

		}
	};

	/**
	 * Plays the position stored in the rlPlay tag.
	 */
	OnClickListener playClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				int position = Integer.valueOf(v.getTag().toString());
				MyToast.makeText(mContext, "playClickListener:" + position, 0)
						.show();
				play(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * One rotation shared by every row in state 3 or 8: 0 to 359 degrees around the view's centre,
	 * once per second at linear speed, repeating without end.
	 */
	private void initialDownLoadAnimation() {
		rotateAnimation = new RotateAnimation(0, 359,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
	}

	private Animation rotateAnimation;

	/**
	 * Deletes one song on a worker thread. It stops watching the song, cancels a pending or
	 * running download, and notes whether the player is on it. It then removes it by list type and
	 * posts OK or FAIL to mDeleteMusicHandler. With an empty mPlayListType nothing is posted. A
	 * type other than favorite, local music or my-folder posts FAIL.
	 */
	private void deleteMyMusicPO(MusicPO musicPO) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!Utils.isEmpty(mPlayListType)) {
					MusicObserver downloadObserver = null;
					for (MusicObserver op : mMusicObserverList) {
						if (op.getMusicPO().equals(musicPO)) {
							downloadObserver = op;
							break;
						}
					}

					// Unregistering first stops the observer from redrawing a row that is about to
					// disappear.
					if (downloadObserver != null
							&& downloadObserver.getMusicPO() != null
							&& downloadObserver.getMusicPO().equals(musicPO)) {
						mContext.getContentResolver().unregisterContentObserver(
								downloadObserver);
						mMusicObserverList.remove(downloadObserver);
					}
					// States 2 and 3 are the ones manager rows show as waiting to cache and normal
					// rows show with the spinning tag, so only those have a task to cancel.
					if ((musicPO.getState() == 2 || musicPO.getState() == 3)
							&& mDownloadService != null) {
						LogUtil.Verbose("delMusic", "deleteTask");
						mDownloadService.deleteTask(musicPO);
					}
					if (mPlayerService1 != null
							&& musicPO.equals(mPlayerService1.getPlayingMusic()))
						isPlayerList = true;

					boolean isDeleteSuccess = false;
					if (mPlayListType.equals(ShareData.PLAYLIST_TYPE_FAVORITE)) {
						isDeleteSuccess = deleteFavorite(musicPO);
					} else if (mPlayListType
							.equals(ShareData.PLAYLIST_TYPE_LOCAL_MUSIC)) {
						isDeleteSuccess = delete(musicPO);
					} else if (mPlayListType
							.equals(ShareData.PLAYLIST_TYPE_MYFOLDER)) {
						isDeleteSuccess = deleteMyFodlerMusicPO(musicPO);
						LogUtil.Verbose("getview", "isDeleteSuccess:"
								+ isDeleteSuccess);
					}
					// The result goes to the Handler because mList and the ListView must be
					// changed on the thread that owns the Handler, not on this worker.
					if (isDeleteSuccess) {
						Message msg = new Message();
						msg.obj = musicPO;
						msg.what = MSG_DELETE_OK;
						mDeleteMusicHandler.sendMessage(msg);
					} else {
						mDeleteMusicHandler.sendEmptyMessage(MSG_DELETE_FAIL);
					}

				}
			}
		}).start();
	}

	/**
	 * The server call (Interactive.deleteLoveMusic with the user's uid) runs first, and only when
	 * the song has a music id. Only after it succeeds does the local folder "-100" lose the file
	 * entry, get its count recomputed and stored, and the song leave the player.
	 */
	private boolean deleteFavorite(MusicPO musicPO) {
		boolean flag = false;
		if (!TextUtils.isEmpty(musicPO.getMusicId())) {
			flag = new Interactive(mContext).deleteLoveMusic(
					musicPO.getMusicId(), LoginBusiness.getUid(mContext));
		}
		if (flag) {
			DBUtils.deleteFile(mContext, musicPO.getMusicId(),
					"-100");
			int count = DBUtils.getFolderMusicsCount(
					mContext, "-100");
			DBUtils.updateFolderNum(mContext,
					"-100",
					Integer.toString(count));
			deletePlayMusic(musicPO);
		}
		return flag;
	}

	/**
	 * Cancels the download task, deletes the DB record, clears the selection, drops the song from
	 * the player and removes its lyric file. ok becomes true right after the DB delete. An
	 * exception before that, such as an unbound mDownloadService, returns false; one after it
	 * still returns true.
	 */
	private boolean delete(MusicPO musicPO) {
		boolean ok = false;
		if (musicPO != null) {
			try {
				LogUtil.Verbose("delMusic", "deleteMusic:"
						+ musicPO.getMusicName());
				mDownloadService.deleteTask(musicPO);
				DBUtils.deleteMusic(mContext, musicPO);
				ok = true;
				mSelectedLocation = -1;
				deletePlayMusic(musicPO);
				deleteLocalLrc(musicPO);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * The lyric path is LRC_ROOT_PATH + musicId + ".lrc", for example id 123 gives root +
	 * "123.lrc". Only an existing regular file is deleted.
	 */
	private void deleteLocalLrc(MusicPO musicPO) {
		if (musicPO != null && !Utils.isEmpty(musicPO.getMusicId())) {
			String path = ShareData.LRC_ROOT_PATH + musicPO.getMusicId()
					+ ".lrc";
			File f = new File(path);
			if (f != null && f.exists() && f.isFile()) {
				f.delete();
			}
		}
	}

	/**
	 * The folder count is written as mList.size() - 1 because the song is still in mList here; the
	 * Handler removes it later. Example: 5 songs stores "4". The count is written whatever
	 * deleteMyFolderMusic returned.
	 */
	private boolean deleteMyFodlerMusicPO(MusicPO musicPO) {
		boolean flag = false;
		flag = deleteMyFolderMusic(musicPO);
		if (mList.size() > 0) {
			int size = mList.size() - 1;
			String fmId = Integer.toString(musicPO.getFmId());
			if (!TextUtils.isEmpty(fmId)) {
				LogUtil.Verbose("getview", "del updateFolderNum:" + size);
				DBUtils.updateFolderNum(mContext, fmId,
						Integer.toString(size));
				LogUtil.Verbose("getview", "del updateFolderNum ok");
			}
		}
		if (flag)
			deletePlayMusic(musicPO);
		return flag;
	}

	/**
	 * Acts only when the player has a non-empty list of the same playlist type and is on this
	 * exact song. It then removes the song from the service list, stops playback and sets the
	 * index to -1, so playback resumes nowhere.
	 */
	private void deletePlayMusic(MusicPO musicPO) {
		if (mPlayerService1 != null && mPlayerService1.getList() != null
				&& mPlayerService1.getList().size() > 0) {
			if (mPlayerService1.getPlayListType() != null
					&& mPlayListType != null
					&& mPlayListType.equals(mPlayerService1.getPlayListType())
					&& musicPO.equals(mPlayerService1.getPlayingMusic())) {
				mPlayerService1.getList().remove(musicPO);
				mPlayerService1.stop(true);
				mPlayerService1.setPlayingIndex(-1);
			}
		}
	}

	/**
	 * Runs on the looper of the thread that built the adapter. It applies single-song delete
	 * results to mList and the ListView, and turns case 0 requests into deleteMyMusicPO calls.
	 */
	private Handler mDeleteMusicHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (null != msg) {
				switch (msg.what) {
				case MSG_DELETE_OK:
					LogUtil.Verbose("getview", "delete MSG_DELETE_OK");
					if (msg.obj != null && msg.obj instanceof MusicPO) {
						// Removal uses MusicPO.equals; then the owner is told the remaining count.
						mList.remove((MusicPO) msg.obj);
					}
					notifyDataSetChanged();
					MyToast.makeText(mContext, "删除歌曲成功", 0)
							.show();
					if (mDeleteCallBack != null) {
						mDeleteCallBack.onDeleteCallBack(mList.size());
					}

					break;
				case MSG_DELETE_FAIL:
					MyToast.makeText(mContext, "删除歌曲失败，请重试",
							0).show();
					break;
				case 0:
					if (msg.obj != null && msg.obj instanceof MusicPO) {
						deleteMyMusicPO((MusicPO) msg.obj);
					}
					break;
				}
			}
		};
	};

	/**
	 * Null until serviceConnection connects. delete and deleteMyFolderMusic call it directly, so
	 * an unbound service makes them throw.
	 */
	DownloadService mDownloadService;
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			DownloadBinder binder = (DownloadBinder) service;
			mDownloadService = binder.getService();
		}
	};

	/**
	 * The row tag is the MusicPO. The dialog's onExecute joins the song's FM ids into one
	 * comma-separated string and queries charts with it; onComplete shows the results in a
	 * BoxDialogForSearchMusic over mListView. Its dismissal is forwarded to mSetMaskCallBack.
	 */
	private OnClickListener onGetFmList = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// final because the dialog callbacks below capture it.
			final MusicPO musicPO = (MusicPO) v.getTag();
			if (musicPO != null) {
				try {
					// 统计：搜索相关选集
					Statistic.getInstance(mContext)
							.event("liushengji",
									"searchRelativeList",
									"musicId=" + musicPO.getMusicId()
											+ "&musicName="
											+ musicPO.getMusicName(),
									"搜索相关选集", LoginBusiness.getTomId());
				} catch (Exception e) {
				}
			}
			TimeConsumingDialog dialog = new TimeConsumingDialog(mContext,
					"正在加载", new TimeConsumingCallBack() {
						List<Fm> fmList;
						String fmIDs = null;

						@Override
						public void onComplete(Bundle cb) {
							BoxDialogForSearchMusic dialog = new BoxDialogForSearchMusic(
									mListView);
							dialog.initView(fmList, musicPO.getMusicName(),
									isPlayer);
							dialog.setOnDismissCallBack(new DismissCallBack() {

								@Override
								public void onDismiss(boolean isDismiss) {
									if (mSetMaskCallBack != null) {
										mSetMaskCallBack.setMaskCallBack(isDismiss);
									}
								}
							});
							dialog.show();
						}

						@Override
						public void onExecute(Bundle arg0) {
							if (musicPO != null && musicPO.getFmIdList() != null) {
								for (String s : musicPO.getFmIdList()) {
									// The first id goes in without a comma: ids 12, 34, 56 become
									// "12,34,56". With no id list fmIDs stays null for queryChart.
									if (fmIDs == null) {
										fmIDs = s;
									} else {
										fmIDs += ("," + s);
									}
								}
							}
							Interactive interactive = new Interactive(mContext);
							fmList = interactive.queryChart(fmIDs);
						}

						@Override
						public void onTimeOut(Bundle arg0) {

						}
					});
			dialog.execute();
		}
	};
	/**
	 * Batch delete on its own thread, in two passes. The first pass visits every row: it
	 * unregisters its observer, selected or not, collects selected songs, and pauses the player if
	 * it is on one. It posts a redraw and sleeps 100 ms per row. The second pass deletes each
	 * collected song and sleeps 100 ms after each. Example: 50 rows with 3 selected take at least
	 * about 5.3 s.
	 */
	private Runnable deleteRunnable = new Runnable() {

		@Override
		public void run() {
			// isOnDelete makes itemClickListener ignore taps until handler case 2 clears it.
			selCount = 0;
			isOnDelete = true;
			for (int i = 0; i < mList.size(); i++) {
				MusicPO musicPO = mList.get(i);
				MusicObserver downloadObserver = null;
				for (MusicObserver op : mMusicObserverList) {
					if (op.getMusicPO().equals(musicPO)) {
						downloadObserver = op;
						break;
					}
				}
				if (downloadObserver != null
						&& downloadObserver.getMusicPO() != null
						&& downloadObserver.getMusicPO().equals(musicPO)) {
					mContext.getContentResolver().unregisterContentObserver(
							downloadObserver);
					mMusicObserverList.remove(downloadObserver);
				}

				if (musicPO.isSeclected()) {
					if (mPlayerService1 != null
							&& mPlayerService1.getPlayingMusic() == musicPO) {
						isPlayerList = true;
						mPlayerService1.setPause(true);
					}
					musicPOList.add(musicPO);
				}
				Message msg = new Message();
				msg.what = 1;
				myHandler.sendMessage(msg);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			for (int i = 0; i < musicPOList.size(); i++) {
				MusicPO musicPO = musicPOList.get(i);
				// A failed song is taken out of musicPOList so handler case 2 keeps it in mList.
				// The i-- after the removal keeps the loop on the next element: with [A,B,C] and B
				// failing, i goes from 1 back to 0 and then to 1, which is C.
				if (delete(musicPO)) {
					DelCount++;
				} else {
					musicPOList.remove(i--);
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// what 2 tells myHandler to drop the deleted songs and close the loading dialog.
			Message msg = new Message();
			msg.what = 2;
			myHandler.sendMessage(msg);
			myHandler.removeCallbacks(this);
		}
	};

	/**
	 * Refreshes the song's status from the DB, then watches its own row URI. For example, id 42
	 * gives CONTENT_URI/42, and descendants are not included. Songs already watched by an equal
	 * MusicPO are skipped, so repeated broadcasts add no second observer.
	 */
	private void RegisterDownloadObserver(MusicPO musicPO) {
		if (musicPO != null) {
			try {
				LogUtil.Verbose("downloadObserver", "register:"
						+ musicPO.getMusicName());
				boolean exist = false;
				for (MusicObserver op : mMusicObserverList) {
					if (op.getMusicPO().equals(musicPO)) {
						exist = true;
						break;
					}
				}
				if (!exist) {
					DBUtils.getMusicStatus(mContext, musicPO);
					MusicObserver downloadObserver = new MusicObserver(musicPO);
					Uri uri = ContentUris.withAppendedId(Music.CONTENT_URI,
							musicPO.getId());
					mContext.getContentResolver().registerContentObserver(uri,
							false, downloadObserver);
					mMusicObserverList.add(downloadObserver);
					notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each release step sits in its own try, so a failure in one does not skip the rest.
	 * removeCallbacks only drops pending posts of deleteRunnable on myHandler; a batch delete
	 * already running on its thread keeps going. Observers are unregistered, but
	 * mMusicObserverList itself is not emptied.
	 */
	public void destroy() {
		try {
			if (isRegistServer) {
				mContext.unregisterReceiver(playlistReceiver);
				isRegistServer = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rotateAnimation != null) {
			rotateAnimation = null;
		}
		isOnDelete = false;
		myHandler.removeCallbacks(deleteRunnable);
		try {
			if (isRegistConnServer) {
				isRegistConnServer = false;
				MainApplication.getMain().unbindService(conn);
				MainApplication.getMain().unbindService(serviceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mGetMusicStatusAysncTask != null) {
				mGetMusicStatusAysncTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			for (MusicObserver op : mMusicObserverList) {
				mContext.getContentResolver().unregisterContentObserver(op);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMask(SetMaskCallBack setMaskCallBack) {
		mSetMaskCallBack = setMaskCallBack;
	}

	/**
	 * Receives deleteRunnable's messages: what 1 redraws rows during the scan. what 2 finishes the
	 * batch: it removes the deleted songs, gives the player the remaining list if it was on one of
	 * them, saves the new count, closes the dialog and reports how many were removed.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;
			case 2:
				try {
					mSelectedLocation = -1;
					mList.removeAll(musicPOList);
					notifyDataSetChanged();
					if (mPlayerService1 != null && isPlayerList) {
						// Unlike play(), this hands the service the adapter's own list rather than
						// a copy.
						mPlayerService1.setList(mList);
					}
					// The local-music count is stored under the preferences file named after
					// app_name, whatever the playlist type is.
					SharedPreferences sp = mContext.getSharedPreferences(
							mContext.getResources().getString(
									R.string.app_name),
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt(ShareData.SP_LOCAL_MUSIC_COUNT, mList.size());
					editor.commit();
					endLoading();
					isOnDelete = false;
					MyToast.makeText(mContext,
							"删除" + String.valueOf(DelCount) + "首成功!",
							1).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An empty or null list yields null. Out-of-range positions in a non-empty list throw from
		// List.get.
		return mList == null || mList.size() == 0 ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getState() {
		return state;
	}

	/**
	 * Replaces the list reference only: it neither reloads statuses nor resets the selected or
	 * expanded row.
	 */
	public void setList(List<MusicPO> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	/**
	 * 更新各歌曲状态：
	 * 和本地音乐数据库数据交互
	 */
	public void updateMusicStatus() {
		// Skipped for FmFolder sources. Each call starts a new task, and only the latest is kept
		// for destroy to cancel.
		if (mObject == null || !(mObject instanceof FmFolder)) {
			LogUtil.Verbose("PlayListAdapter", "updateMusicStatus");
			mGetMusicStatusAysncTask = new GetMusicStatusAysncTask();
			mGetMusicStatusAysncTask.execute();
		}
	}

	GetMusicStatusAysncTask mGetMusicStatusAysncTask;

	/**
	 * In the background it reloads the status of every song whose state is not 0. On the UI thread
	 * it then watches only the first song with an id above 0 and state 3. Example: states
	 * [0,4,3,3] register only index 2. Others get an observer only when a download_action or
	 * upload_action broadcast names them.
	 */
	class GetMusicStatusAysncTask extends AsyncTask<String, String, String> {
		boolean isBusying;

		@Override
		protected String doInBackground(String... params) {
			isBusying = true;
			if (mList != null) {
				for (MusicPO musicPO : mList) {
					if (musicPO.getState() != 0) {
						DBUtils.getMusicStatus(mContext, musicPO);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mList != null) {
				for (MusicPO musicPO : mList) {
					if (musicPO.getId() > 0 && musicPO.getState() == 3) {
						LogUtil.Verbose("downloadObserver",
								"GetMusicStatusAysncTask:"
										+ musicPO.getMusicName());
						RegisterDownloadObserver(musicPO);
						break;
					}
				}
			}
			notifyDataSetChanged();
			if (mUpdateMusicsStateCallBack != null) {
				mUpdateMusicsStateCallBack.UpdateMusicsState();
			}
			isBusying = false;
		}
	}

	/**
	 * Watches one song's row in the Music provider. Its Handler is created on the thread that
	 * builds it, so onChange runs on that thread's looper. RegisterDownloadObserver builds it from
	 * the receiver or onPostExecute.
	 */
	class MusicObserver extends ContentObserver {
		private MusicPO musicPO;

		public MusicPO getMusicPO() {
			return musicPO;
		}

		public MusicObserver(MusicPO musicPO) {
			super(new Handler());
			this.musicPO = musicPO;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// under musicPO's lock, so that a running download's steps see none of it half done
			if (musicPO != null) synchronized (musicPO) {
				LogUtil.Verbose("autoDownload", "MusicObserver onChange:"
						+ musicPO.getMusicName() + ",state:"
						+ musicPO.getState());
				// Only these four columns are copied back into the MusicPO.
				final String[] proj = { "state", "position",
						"size", "mp3_path" };
				Cursor cursor = null;
				try {
					// A null cursor makes moveToNext throw, which the catch absorbs; close in
					// finally is wrapped for the same case.
					cursor = mContext.getContentResolver().query(
							Uri.parse(Music.CONTENT_URI + "/" + musicPO.getId()),
							proj, null, null, null);
					if (cursor.moveToNext()) {
						musicPO.setState(cursor.getInt(cursor
								.getColumnIndexOrThrow("state")));
						musicPO.setPosition(cursor.getLong(cursor
								.getColumnIndexOrThrow("position")));
						musicPO.setSize(cursor.getLong(cursor
								.getColumnIndexOrThrow("size")));
						musicPO.setMp3Path(cursor.getString(cursor
								.getColumnIndexOrThrow("mp3_path")));

						// For states 0 and 4 the file-exists flag is recomputed from the fresh
						// mp3_path, so rows match what is on disk.
						if (musicPO != null
								&& (musicPO.getState() == 0 || musicPO
										.getState() == 4)) {
							if (!TextUtils.isEmpty(musicPO.getMp3Path())
									&& new File(musicPO.getMp3Path()).exists()) {
								musicPO.setMp3FileExist(true);
							} else {
								musicPO.setMp3FileExist(false);
							}
						}
						LogUtil.Verbose("autoDownload", "MusicObserver changed:"
								+ musicPO.getMusicName() + ",state:"
								+ musicPO.getState());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Redraws even when the query failed, so the list shows whatever the MusicPO now
				// holds.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 删除选中的歌曲
	 */
	public void deleteSelectMusics() {
		// Needs selCount > 0, which only manager-mode taps raise. It resets the counters, reuses
		// or creates musicPOList and shows the loading dialog before the worker starts. It should
		// run on the UI thread because it shows a dialog.
		if (mList != null) {
			LogUtil.Verbose("delMusic", "deleteSelectMusics");
			if (selCount > 0) {
				DelCount = 0;
				if (musicPOList == null) {
					musicPOList = new ArrayList<MusicPO>();
				} else {
					musicPOList.clear();
				}
				isPlayerList = false;
				startLoading(mContext);
				new Thread(deleteRunnable).start();
			} else {
				MyToast.makeText(mContext, "请选择要删除的歌曲！", 0)
						.show();
			}
		}
	}

	/**
	 * Selected songs gathered by deleteRunnable; after the second pass it holds only those
	 * actually deleted, which handler case 2 removes from mList.
	 */
	List<MusicPO> musicPOList;

	/**
	 * Each call makes a new dialog; endLoading dismisses only the latest one.
	 */
	public void startLoading(Context context) {
		bar = new LoadingDialog(context);
		bar.show();
	}

	public void endLoading() {
		if (bar != null && bar.isShowing()) {
			bar.dismiss();
			bar = null;
		}
	}

	/**
	 * 普通模式列表项的视图缓存
	 */
	private class ExpandedHolder {
		ImageView ivHq;
		RelativeLayout rlRank;
		TextView tvRank;
		TextView tvRankCount;
		TextView tvName;
		TextView tvTime;
		TextView tvAuthor;
		TextView tvpaenew;
		ImageView ivPlaying;
		RelativeLayout rlPlay;
		RelativeLayout rlFmCount;
		TextView tvFmCount;
		ImageView ivChoose;
		ImageView ivBtn;
		RelativeLayout rlTop;
		RelativeLayout rlMore;
		ImageView ivTag;
		ImageView ivDashLine;
	}

	/**
	 * Row view cache for manager rows; being the row's tag tells getView which layout a recycled
	 * view holds.
	 */
	private class ManagerHolder {
		RelativeLayout rlMore;
		TextView tvName;
		TextView tvAuthor;
		Button btnDeleteComfirm;
		ImageView ivPlaying;
		ImageView ivDelete;
		RelativeLayout rlDelete;
	}

	/**
	 * The callback fires after each status reload finishes and the list has redrawn.
	 */
	public void setUpdateMusicsStateCallBack(
			UpdateMusicsStateCallBack updateMusicsStateCallBack) {
		this.mUpdateMusicsStateCallBack = updateMusicsStateCallBack;
	}

	public interface UpdateMusicsStateCallBack {
		void UpdateMusicsState();
	};

	/**
	 * Receives the running number of selected songs after each manager-mode tap.
	 */
	public interface SelectCallBack {
		void onSelectCallBack(int selCount);
	};

	/**
	 * Receives the list size left after a single-song delete.
	 */
	public interface DeleteCallBack {
		void onDeleteCallBack(int count);
	}

	/**
	 * Receives the dismiss flag from the search-related-lists dialog.
	 */
	public interface SetMaskCallBack {
		void setMaskCallBack(Boolean isDismiss);
	};

	private UpdateMusicsStateCallBack mUpdateMusicsStateCallBack;

	/**
	 * Marks the folder file with status "3" in the DB instead of removing the row, and raises the
	 * sync-change flag if not already set. It then cancels the download task. ok is set only after
	 * every step has run, so an exception from any step reaches the caller instead of a false
	 * return.
	 */
	boolean deleteMyFolderMusic(MusicPO musicPO) {
		boolean ok = false;
		if (musicPO != null) {
			DBUtils.updateFileStatus(mContext, musicPO.getFileId(), 3 + "");
			SharedPreferences sp = mContext.getSharedPreferences(
					mContext.getString(R.string.app_name),
					Context.MODE_PRIVATE);
			if (!sp.getBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false)) {
				SharedPreferences.Editor ep = sp.edit();
				ep.putBoolean(ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, true);
				ep.commit();
			}
			mDownloadService.deleteTask(musicPO);
			LogUtil.Verbose("getview", "remove listSize:" + mList.size());
			mSelectedLocation = -1;
			ok = true;
		}
		return ok;
	}

	/**
	 * Records a play statistic first. Example: an Fm source with id 7 named X, not from search,
	 * gives "musicId=..&musicName=..&fmId=7&from=X". Songs in state 0 or 4 need an existing mp3
	 * file, or an alert is shown and nothing plays. The rest depends on the player service.
	 */
	public void play(int position) {

		MusicPO musicPO = mList.get(position);
		try {
			String label = "musicId=" + musicPO.getMusicId() + "&musicName="
					+ musicPO.getMusicName();
			if (mObject != null && mObject instanceof Fm) {
				if (mObject instanceof Fm) {
					Fm fm = (Fm) mObject;
					label += ("&fmId=" + fm.getId());
					if (isSearchMusic) {
						label += "&from=SearchMusic";
					} else {
						label += ("&from=" + fm.getName());
					}

				} else if (mObject instanceof String) {
					label += "&from=" + mObject.toString();
				}
			}

			Statistic.getInstance(mContext).event("liushengji",
					"itemPlay", label, "列表项播!",
					LoginBusiness.getTomId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.Verbose(getClass().getSimpleName(), "musicPO.getState() :"
				+ musicPO.getState());
		if (musicPO.getState() == 4 || musicPO.getState() == 0) {
			LogUtil.Verbose(getClass().getSimpleName(), "musicPO.getMp3Path() :"
					+ musicPO.getMp3Path());
			if (TextUtils.isEmpty(musicPO.getMp3Path())
					|| !new File(musicPO.getMp3Path()).exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("没有找到Mp3文件，请确认后再播放!");
				builder.setPositiveButton("确认", null);
				builder.show();
				return;
			}
		}
		// If the player service is not bound yet, only the statistic and the file check happen.
		if (mPlayerService1 != null) {
			Object obj = mPlayerService1.getObject();
			mPlayList = new ArrayList<MusicPO>();
			mPlayList.addAll(mList);
			if (obj != null) {
				// Same source as the player. If the service has no list, it is installed and
				// playback starts at position. If it has a list and its index differs, playback
				// restarts there. If the index matches, the panel just reopens without stopping,
				// and search lists broadcast isSendBroad true.
				if (obj.equals(mObject)) {
					if (mPlayerService1.getList() == null) {
						mPlayerService1.setList(mPlayList);
						mPlayerService1.stop(true);
						mPlayerService1.setPlayingIndex(position);
						MainApplication.getInstance().setJumpPlayListAndIntent();
						Intent intent = new Intent(mContext,
								PlayerPanel2.class);
						intent.putExtra("PlayListType", mPlayListType);
						mContext.startActivity(intent);
					} else {
						// Compares by index only, so a different song at the same index in a
						// changed list counts as the same.
						if (mPlayerService1.getPlayingIndex() != position) {
							mPlayerService1.stop(true);
							mPlayerService1.setList(mPlayList);
							mPlayerService1.setPlayingIndex(position);
							MainApplication.getInstance()
									.setJumpPlayListAndIntent();
							if (isSearchMusic) {// 如果是搜索类型的列表点击选歌，就告诉搜索活动
												// 列表播放变更了
								Intent i = new Intent(
										"broadcast_get_search_music");
								i.putExtra("isSendBroad", false);
								mContext.sendBroadcast(i);

							}
							Intent intent = new Intent(mContext,
									PlayerPanel2.class);
							intent.putExtra("PlayListType", mPlayListType);
							mContext.startActivity(intent);
						} else {
							MainApplication.getInstance()
									.setJumpPlayListAndIntent();
							if (isSearchMusic) {// 如果是搜索类型的列表点击选歌，就告诉搜索活动
												// 列表播放没有变更
								Intent i = new Intent(
										"broadcast_get_search_music");
								i.putExtra("isSendBroad", true);
								mContext.sendBroadcast(i);
							}
							Intent intent = new Intent(mContext,
									PlayerPanel2.class);
							intent.putExtra("PlayListType", mPlayListType);
							mContext.startActivity(intent);
						}
					}
				} else {
					// A different source takes over the player: type, list and source object are
					// set before stop and the new index.
					MainApplication.getInstance().setJumpPlayListAndIntent();
					mPlayerService1.setPlayListType(mPlayListType);
					mPlayerService1.setList(mPlayList);
					mPlayerService1.setObject(mObject);
					mPlayerService1.stop(true);
					mPlayerService1.setPlayingIndex(position);
					if (isSearchMusic) {// 如果是搜索类型的列表点击选歌，就告诉搜索活动 列表播放变更了
						Intent i = new Intent("broadcast_get_search_music");
						i.putExtra("isSendBroad", false);
						mContext.sendBroadcast(i);
					}
					Intent intent = new Intent(mContext, PlayerPanel2.class);
					intent.putExtra("PlayListType", mPlayListType);
					mContext.startActivity(intent);
				}
			} else {
				// The player has no source yet, so this list is installed the same way.
				MainApplication.getInstance().setJumpPlayListAndIntent();
				mPlayerService1.setPlayListType(mPlayListType);
				mPlayerService1.setObject(mObject);
				mPlayerService1.setList(mPlayList);
				mPlayerService1.stop(true);
				mPlayerService1.setPlayingIndex(position);
				if (isSearchMusic) {// 如果是搜索类型的列表点击选歌，就告诉搜索活动 列表播放变更了
					Intent i = new Intent("broadcast_get_search_music");
					i.putExtra("isSendBroad", false);
					mContext.sendBroadcast(i);
				}
				Intent intent = new Intent(mContext, PlayerPanel2.class);
				intent.putExtra("PlayListType", mPlayListType);
				mContext.startActivity(intent);
			}
		}

	}

	/**
	 * In normal state taps are ignored here, because row parts carry their own listeners. In
	 * manager state, unless a batch delete is running, a tap flips the song's selected flag and
	 * reports the new count.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				if (position >= 0 && position < mList.size()) {
					switch (state) {
					case 1:
						break;
					case 2:
						if (mList != null && position >= 0
								&& position < mList.size() && !isOnDelete) {
							MusicPO currentMusic = mList.get(position);
							if (currentMusic != null) {
								if (currentMusic.isSeclected()) {
									// The count is adjusted from the old flag before the flag
									// flips, so it always equals the number of selected songs.
									selCount--;
								} else {
									selCount++;
								}
								currentMusic
										.setSeclected(currentMusic.isSeclected() ? false
												: true);
								notifyDataSetChanged();
							}
							if (mSelectCallBack != null) {
								mSelectCallBack.onSelectCallBack(selCount);
							}
						}
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Play, pause and song-change broadcasts only redraw rows so the playing marker moves.
	 * Download and upload broadcasts carry a serialized MusicPO, a different instance from the
	 * list's. It is found with indexOf (equals), and the list's own object is watched so that
	 * observer updates reach the drawn row.
	 */
	public class PlaylistReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("broadcast_change_music".equals(action)) {
				notifyDataSetChanged();
			} else if ("broadcast_play".equals(action)) {
				notifyDataSetChanged();
			} else if ("broadcast_pause".equals(action)) {
				notifyDataSetChanged();
			} else if ("download_action".equals(action)) {
				MusicPO musicPO = (MusicPO) intent
						.getSerializableExtra("download_music_param");
				
				if (musicPO != null && mList != null) {
					LogUtil.Verbose("autoDownload",
							"receive musicName :" + musicPO.getMusicName());
					int pos = mList.indexOf(musicPO);
					if (pos >= 0) {
						LogUtil.Verbose("autoDownload",
								"receive contains :" + musicPO.getMusicName());
						RegisterDownloadObserver(mList.get(pos));
					}
				}
			} else if ("upload_action".equals(action)) {
				MusicPO musicPO = (MusicPO) intent
						.getSerializableExtra("upload_music_param");
				if (musicPO != null && mList != null) {
					LogUtil.Verbose("autoDownload",
							"receive musicName :" + musicPO.getMusicName());
					int pos = mList.indexOf(musicPO);
					if (pos >= 0) {
						LogUtil.Verbose("autoDownload",
								"receive contains :" + musicPO.getMusicName());
						RegisterDownloadObserver(mList.get(pos));
					}
				}
			}
		}
	}

	private void registerPlaylistReceiver() {
		if (!isRegistServer) {
			playlistReceiver = new PlaylistReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("broadcast_change_music");
			filter.addAction("broadcast_play");
			filter.addAction("broadcast_pause");
			filter.addAction("download_action");
			filter.addAction("upload_action");
			// On API 33 and later the receiver is not exported, so it gets only broadcasts from
			// this app's own package.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(playlistReceiver, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(playlistReceiver, filter);
			}
			isRegistServer = true;
		}
	}

	public void setDeleteCallBack(DeleteCallBack deleteCallBack) {
		mDeleteCallBack = deleteCallBack;
	}

	/**
	 * Each flag is only ever set, never cleared, so a later call with another type leaves an
	 * earlier flag true. A null type throws. mPlayListType also selects the delete path and is
	 * passed to the player.
	 */
	public void setPlaylistType(String mPlayListType) {
		this.mPlayListType = mPlayListType;

		if (this.mPlayListType.equals(ShareData.PLAYLIST_TYPE_SEARCH)) {
			isSearchMusic = true;
		} else if (this.mPlayListType.equals(ShareData.PLAYLIST_TYPE_LATEST)) {
			this.isLastestPlay = true;
		} else if (this.mPlayListType
				.equals(ShareData.PLAYLIST_TYPE_LOCAL_MUSIC)) {
			this.isLocalPlay = true;
		}
	}

	public void setSearchKey(String key) {
		this.searchKey = key;
	}

	public void setSelectCallBack(SelectCallBack selectCallBack) {
		this.mSelectCallBack = selectCallBack;
	}

	/**
	 * A real state change clears the selected row and the selection count. Entering normal state
	 * also clears every song's selected flag, even when the state did not change.
	 */
	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			mSelectedLocation = -1;
			notifyDataSetChanged();
			selCount = 0;
		}
		if (state == STATE_NORML) {
			clearSelectSate();
			notifyDataSetChanged();
		}
	}

	/**
	 * The first call takes parent as the ListView and installs the item listener, so parent must
	 * be a ListView. Rows are rebuilt from mList for the current state.
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ExpandedHolder expandedHolder = null;
		ManagerHolder managerHolder = null;
		if (mListView == null) {
			mListView = (ListView) parent;
			mListView.setOnItemClickListener(itemClickListener);
		}
		LogUtil.Verbose("playerAdapter", "state" + state);
		switch (state) {
		case STATE_NORML:
			// A recycled view is reused only if its tag is the holder for this state; otherwise
			// the layout is inflated afresh, as after a state switch.
			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof ExpandedHolder)) {
				LogUtil.Verbose("playerAdapter :", "STATE_NORML");
				view = mInflater.inflate(R.layout.playlist_adapter_expanded,
						null);
				expandedHolder = new ExpandedHolder();
				expandedHolder.ivHq = (ImageView) view.findViewById(R.id.iv_hq);
				expandedHolder.rlRank = (RelativeLayout) view
						.findViewById(R.id.rl_rank);
				expandedHolder.tvRank = (TextView) view
						.findViewById(R.id.tv_rank);
				expandedHolder.tvRankCount = (TextView) view
						.findViewById(R.id.tv_rank_count);
				expandedHolder.tvName = (TextView) view
						.findViewById(R.id.tv_name);
				expandedHolder.tvTime = (TextView) view
						.findViewById(R.id.tv_time);
				expandedHolder.tvAuthor = (TextView) view
						.findViewById(R.id.tv_author);
				expandedHolder.ivPlaying = (ImageView) view
						.findViewById(R.id.iv_playing);
				expandedHolder.rlPlay = (RelativeLayout) view
						.findViewById(R.id.rl_play);
				expandedHolder.rlFmCount = (RelativeLayout) view
						.findViewById(R.id.rl_fm_count);
				expandedHolder.ivChoose = (ImageView) view
						.findViewById(R.id.iv_choose);
				expandedHolder.ivBtn = (ImageView) view
						.findViewById(R.id.iv_btn);
				expandedHolder.rlTop = (RelativeLayout) view
						.findViewById(R.id.rl_top);
				expandedHolder.tvpaenew = (TextView) view
						.findViewById(R.id.tv_pae_new);
				expandedHolder.tvFmCount = (TextView) view
						.findViewById(R.id.tv_fm_count);
				expandedHolder.ivTag = (ImageView) view
						.findViewById(R.id.iv_tag);
				expandedHolder.ivDashLine = (ImageView) view
						.findViewById(R.id.dash_line);
				expandedHolder.rlPlay.setClickable(true);
				expandedHolder.rlPlay.setOnClickListener(playClickListener);
				expandedHolder.ivBtn.setOnClickListener(moreClickListener);
				expandedHolder.rlTop.setOnClickListener(selClickListener);

				expandedHolder.rlMore = (RelativeLayout) view
						.findViewById(R.id.rl_more);
				view.setTag(expandedHolder);
			} else {
				expandedHolder = (ExpandedHolder) view.getTag();
			}
			// Recycled rows keep old settings, so rank, lift and background are reset before this
			// song is drawn.
			expandedHolder.ivDashLine.setVisibility(View.GONE);
			expandedHolder.rlRank.setVisibility(View.GONE);
			expandedHolder.tvRankCount.setVisibility(View.GONE);
			expandedHolder.rlTop.setBackgroundResource(R.drawable.adapter_color_bg);
			expandedHolder.ivDashLine.setVisibility(View.VISIBLE);
			// Ranks are 1-based: position 0 gets rank_1's image with empty text, and position 4
			// shows the text "5" with no background.
			if (isRank) {
				int rankCount = 0;
				rankCount = position + 1;
				expandedHolder.rlRank.setVisibility(View.VISIBLE);
				expandedHolder.tvRank.setText(String.valueOf(rankCount));
				expandedHolder.tvRank.setTextSize(18);
				expandedHolder.tvRank.setTypeface(Typeface.DEFAULT,
						Typeface.ITALIC);
				expandedHolder.tvRank.setTextColor(mContext.getResources()
						.getColor(R.color.rank_normal));
				expandedHolder.tvRank.setText("");
				switch (rankCount) {
				case 1:
					expandedHolder.tvRank
							.setBackgroundResource(R.drawable.img_topic_rank_1);
					break;
				case 2:
					expandedHolder.tvRank
							.setBackgroundResource(R.drawable.img_topic_rank_2);
					break;
				case 3:
					expandedHolder.tvRank
							.setBackgroundResource(R.drawable.img_topic_rank_3);
					break;
				default:
					expandedHolder.tvRank.setBackgroundDrawable(null);
					expandedHolder.tvRank.setText(rankCount + "");
					break;
				}
			}

			expandedHolder.ivHq.setVisibility(View.INVISIBLE);

			// Rows of the source "最近播放" hide the more area. A null mObject throws here.
			if (mObject.equals("最近播放")) {
				expandedHolder.rlMore.setVisibility(View.GONE);
			} else {
				expandedHolder.rlMore.setVisibility(View.VISIBLE);
			}

			if (mList != null && position < mList.size()) {
				MusicPO musicPO = mList.get(position);
				if (musicPO != null) {
					expandedHolder.rlMore.setOnClickListener(chooseClickListener);
					expandedHolder.rlMore.setTag(musicPO);
					if (musicPO.getIsHq() == 1) {
						expandedHolder.ivHq.setVisibility(View.VISIBLE);
					}
					// "+3" shows "3" with the up icon in orange, "-2" shows "2" with the down
					// icon, and "new" shows only the new-song icon. replace strips every '+' or
					// '-' in the string, not just the first.
					if (!TextUtils.isEmpty(musicPO.getLift())) {
						expandedHolder.tvRankCount.setVisibility(View.VISIBLE);
						if (musicPO.getLift().startsWith("+")) {
							String lift = musicPO.getLift().replace("+", "");
							expandedHolder.tvRankCount.setText(Utils
									.getNotNull(lift));
							Drawable d = mContext.getResources().getDrawable(
									R.drawable.up);
							d.setBounds(
									0,
									0,
									AsyncImageLoader.getPixels(mContext, 11),
									AsyncImageLoader.getPixels(mContext, 12));
							expandedHolder.tvRankCount.setCompoundDrawables(d,
									null, null, null);
							expandedHolder.tvRankCount.setTextColor(mContext
									.getResources().getColor(R.color.orange));
						} else if (musicPO.getLift().startsWith("-")) {
							String lift = musicPO.getLift().replace("-", "");
							expandedHolder.tvRankCount.setText(Utils
									.getNotNull(lift));
							expandedHolder.tvRankCount.setTextColor(mContext
									.getResources().getColor(R.color.rank_down));
							Drawable d = mContext.getResources().getDrawable(
									R.drawable.down);
							d.setBounds(
									0,
									0,
									AsyncImageLoader.getPixels(mContext, 11),
									AsyncImageLoader.getPixels(mContext, 12));
							expandedHolder.tvRankCount.setCompoundDrawables(d,
									null, null, null);
						} else if (musicPO.getLift().equals("new")) {
							expandedHolder.tvRankCount.setText("");
							Drawable d = mContext.getResources().getDrawable(
									R.drawable.new_song);
							d.setBounds(
									0,
									0,
									AsyncImageLoader.getPixels(mContext, 25),
									AsyncImageLoader.getPixels(mContext, 9));
							expandedHolder.tvRankCount.setCompoundDrawables(d,
									null, null, null);
						}
					}
					expandedHolder.rlFmCount.setTag(musicPO);
					expandedHolder.tvFmCount.setText(Utils.getNotNull(musicPO
							.getFmCount()));

					// && binds before ||, so new-track lists always show a time, and latest-play
					// lists show one only when a last play time exists.
					if (isLastestPlay && !TextUtils.isEmpty(musicPO
							.getLastPlayTime()) || isNewTrack) {
						expandedHolder.tvTime.setVisibility(View.VISIBLE);
						SimpleDateFormat formateTime = new SimpleDateFormat("",
								Locale.SIMPLIFIED_CHINESE);
						formateTime.applyPattern("yyyy-MM-dd HH:mm:ss");
						// The release date is read as yyyy-MM-dd and shown as yyyy/MM/dd. A parse
						// failure leaves the text as it was.
						if (isNewTrack) {
							try {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy/MM/dd");
								String time = musicPO.getReleaseDate();
								Date date;
								date = new SimpleDateFormat("yyyy-MM-dd")
										.parse(time);
								expandedHolder.tvTime.setText(sdf.format(date));
							} catch (Exception e) {
							}

						} else {
							// The last play time must be a numeric millisecond string, because
							// these conversions sit outside the try. It is formatted to whole
							// seconds and parsed back, so milliseconds are dropped before the age
							// is measured from now.
							String current = formateTime.format(System
									.currentTimeMillis());
							formateTime.format(Long.valueOf(musicPO
									.getLastPlayTime()));
							String lastPlayTime = formateTime.format(Long
									.valueOf(musicPO.getLastPlayTime()));

							Date currentTime;
							Date lastPlayTimeFormated;
							try {
								currentTime = formateTime.parse(lastPlayTime);
								lastPlayTimeFormated = new Date();
								long ms = lastPlayTimeFormated.getTime()
										- currentTime.getTime();
								// Thresholds run largest first. At 7,300 s old, 7300/86400 is 0
								// and 7300/3600 is 2, giving "2小时前". At 45 s, 45/60 is 0, giving
								// "刚刚". A future time such as -120 s gives -2, which is outside
								// 0..1, so the date is shown.
								long times = ms / 1000;
								long x;
								if ((x = times / (24 * 60 * 60)) >= 1) {
									formateTime.applyPattern("yyyy-MM-dd");
									String time = formateTime.format(Long
											.valueOf(musicPO.getLastPlayTime()));
									expandedHolder.tvTime.setText(time);
								} else if ((x = times / (60 * 60)) >= 1) {
									int num = (int) x;
									expandedHolder.tvTime.setText(num + "小时前");
								} else if ((x = times / 60) >= 1) {
									int num = (int) x;
									expandedHolder.tvTime.setText(num + "分钟前");
								} else if (times / 60 >= 0 && times / 60 <= 1) {
									expandedHolder.tvTime.setText("刚刚");
								} else {
									formateTime.applyPattern("yyyy-MM-dd");
									String time = formateTime.format(Long
											.valueOf(musicPO.getLastPlayTime()));
									expandedHolder.tvTime.setText(time);
								}
							} catch (Exception e) {
								e.printStackTrace();
								formateTime.applyPattern("yyyy-MM-dd");
								String time = formateTime.format(Long
										.valueOf(musicPO.getLastPlayTime()));
								expandedHolder.tvTime.setText(time);
							}
						}

					} else {
						expandedHolder.tvTime.setVisibility(View.GONE);
					}

					// 展开
					if (mExpandLocation >= 0
							&& mExpandLocation == position) {
						LogUtil.Verbose("playlist", "getview:"
								+ mExpandLocation);
						MarginLayoutParams params = (MarginLayoutParams) expandedHolder.rlTop
								.getLayoutParams();
						params.rightMargin = lyOperateWidth;
						expandedHolder.rlTop.setLayoutParams(params);
						expandedHolder.ivBtn.setSelected(true);
						expandedHolder.tvTime.setVisibility(View.GONE);
					} else {
						MarginLayoutParams params = (MarginLayoutParams) expandedHolder.rlTop
								.getLayoutParams();
						params.rightMargin = getPixels(0);
						expandedHolder.rlTop.setLayoutParams(params);
						expandedHolder.ivBtn.setSelected(false);
					}
					expandedHolder.tvName.setText(Utils.getNotNull(musicPO
							.getMusicName()));
					expandedHolder.tvAuthor.setTextColor(mContext.getResources()
							.getColor(R.color.c666666));

					// The tests check whether options is a substring of each literal, not the
					// reverse. Example: "[u]" is not inside "[NoSign]", matches "[u]" for the rise
					// icon, and is inside "[s][u][d][e]", so it is shown. "[x]" matches no case
					// and is hidden.
					String options = musicPO.getOptions();
					expandedHolder.tvpaenew.setText("");
					expandedHolder.tvpaenew.setVisibility(View.GONE);
					if (options != null
							&& !"[NoSign]".contains(options)
							&& !"".equals(options.trim())) {
						if ("[s]".contains(options)) {
							expandedHolder.tvpaenew.setText("独家");
							expandedHolder.tvpaenew
									.setBackgroundResource(R.drawable.new_block);

						} else if ("[u]".contains(options)) {
							expandedHolder.tvpaenew
									.setBackgroundResource(R.drawable.play_list_rise_icon);

						} else if ("[d]".contains(options)) {
							expandedHolder.tvpaenew
									.setBackgroundResource(R.drawable.play_list_decrease_icon);

						} else if ("[e]".contains(options)) {
							expandedHolder.tvpaenew
									.setBackgroundResource(R.drawable.play_list_nochange_icon);
						}

						if (options != null
								&& "[s][u][d][e]".contains(options)) {
							expandedHolder.tvpaenew.setVisibility(View.VISIBLE);
						} else {
							expandedHolder.tvpaenew.setVisibility(View.GONE);
						}
					} else {
						expandedHolder.tvpaenew.setVisibility(View.GONE);
					}

					LogUtil.Verbose(getClass().getName(),
							"music.getState():" + musicPO.getState());

					// A recycled row may still be spinning from another song, so the animation is
					// cleared before the tag is decided.
					expandedHolder.ivTag.clearAnimation();
					expandedHolder.ivTag.setVisibility(View.GONE);
					expandedHolder.tvAuthor.setText(Utils.getNotNull(musicPO
							.getAuthorName()));
					expandedHolder.tvAuthor.setVisibility(View.VISIBLE);
					// States 3 and 8 share the spinning sync icon and its one animation; 4 shows
					// download done and 9 upload done. Any other state leaves the tag hidden.
					switch (musicPO.getState()) {
					case 3:
						expandedHolder.ivTag.setVisibility(View.VISIBLE);
						expandedHolder.ivTag
								.setBackgroundResource(R.drawable.music_list_sync_sign_normal);
						if (rotateAnimation == null) {
							initialDownLoadAnimation();
						}
						expandedHolder.ivTag.startAnimation(rotateAnimation);
						break;
					case 4:
						expandedHolder.ivTag
								.setBackgroundResource(R.drawable.icon_download_ok);
						expandedHolder.ivTag.setVisibility(View.VISIBLE);
						break;
					case 8:
						expandedHolder.ivTag.setVisibility(View.VISIBLE);
						expandedHolder.ivTag
								.setBackgroundResource(R.drawable.music_list_sync_sign_normal);
						if (rotateAnimation == null) {
							initialDownLoadAnimation();
						}
						expandedHolder.ivTag.startAnimation(rotateAnimation);
						break;
					case 9:
						expandedHolder.ivTag
								.setBackgroundResource(R.drawable.icon_upload_ok);
						expandedHolder.ivTag.setVisibility(View.VISIBLE);
						break;
					}

					// The marker appears only when this list is the player's source and this song
					// is the playing one, whether or not playback is paused.
					if (mPlayerService1 != null
							&& mObject != null
							&& mObject.equals(mPlayerService1
									.getObject())) {
						if (musicPO.equals(mPlayerService1
								.getPlayingMusic())) {
							if (mPlayerService1.isPause()) {
								expandedHolder.ivPlaying
										.setVisibility(View.VISIBLE);
							} else {
								expandedHolder.ivPlaying
										.setVisibility(View.VISIBLE);
							}
						} else {
							expandedHolder.ivPlaying
									.setVisibility(View.INVISIBLE);
						}
					} else {
						expandedHolder.ivPlaying.setVisibility(View.INVISIBLE);
					}

					// These position tags are what playClickListener, selClickListener and
					// moreClickListener read back.
					expandedHolder.rlPlay.setTag(position);
					expandedHolder.rlTop.setTag(position);
					expandedHolder.ivBtn.setTag(position);
				}
			}

			break;
		case STATE_MANAGER:
			if (view == null || view.getTag() == null
					|| !(view.getTag() instanceof ManagerHolder)) {
				view = mInflater.inflate(R.layout.playlist_adapter_manager,
						null);
				managerHolder = new ManagerHolder();
				managerHolder.tvName = (TextView) view
						.findViewById(R.id.tv_name);
				managerHolder.tvAuthor = (TextView) view
						.findViewById(R.id.tv_author);
				managerHolder.ivPlaying = (ImageView) view
						.findViewById(R.id.iv_playing);
				managerHolder.btnDeleteComfirm = (Button) view
						.findViewById(R.id.btn_delete_comfirm);
				managerHolder.rlDelete = (RelativeLayout) view
						.findViewById(R.id.rl_delete);
				managerHolder.ivDelete = (ImageView) view
						.findViewById(R.id.iv_delete);
				view.setTag(managerHolder);
			} else {
				managerHolder = (ManagerHolder) view.getTag();
			}
			if (mList != null && position < mList.size()) {
				MusicPO musicPO = mList.get(position);
				if (musicPO != null) {
					managerHolder.tvName.setText(Utils.getNotNull(musicPO
							.getMusicName()));
					managerHolder.tvAuthor.setTextColor(mContext.getResources()
							.getColor(R.color.c666666));

					// States 0 and 1 show the author, 2 waiting to cache, 3 hides the line, 4
					// cached, 5 paused and 6 failed with a retry hint. Other states keep whatever
					// the recycled view last showed.
					switch (musicPO.getState()) {
					case 0:
						managerHolder.tvAuthor.setText(Utils
								.getNotNull(musicPO.getAuthorName()));
						managerHolder.tvAuthor.setVisibility(View.VISIBLE);
						break;
					case 1:
						managerHolder.tvAuthor.setText(Utils
								.getNotNull(musicPO.getAuthorName()));
						managerHolder.tvAuthor.setVisibility(View.VISIBLE);
						break;
					case 2:
						managerHolder.tvAuthor.setText("等待缓存");
						managerHolder.tvAuthor.setVisibility(View.VISIBLE);
						break;
					case 3:
						managerHolder.tvAuthor.setVisibility(View.GONE);
						managerHolder.tvAuthor.setText("");
						break;
					case 4:
						managerHolder.tvAuthor.setText("缓存完成");
						managerHolder.tvAuthor.setVisibility(View.VISIBLE);
						break;
					case 5:
						managerHolder.tvAuthor.setText("缓存暂停");

						managerHolder.tvAuthor.setVisibility(View.VISIBLE);
						break;
					case 6:
						managerHolder.tvAuthor.setText("没缓存到哦，再点缓存试试!");
						managerHolder.tvAuthor.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					if (mPlayerService1 != null
							&& mObject != null
							&& mObject.equals(mPlayerService1
									.getObject())) {
						if (musicPO.equals(mPlayerService1
								.getPlayingMusic())) {
							if (mPlayerService1.isPause()) {
								managerHolder.ivPlaying
										.setVisibility(View.VISIBLE);
							} else {
								managerHolder.ivPlaying
										.setVisibility(View.VISIBLE);
							}
						} else {
							managerHolder.ivPlaying
									.setVisibility(View.INVISIBLE);
						}
					} else {
						managerHolder.ivPlaying.setVisibility(View.INVISIBLE);
					}
					// Selection is toggled by itemClickListener; the checkbox image only mirrors
					// isSeclected.
					managerHolder.rlDelete.setTag(position);
					if (musicPO.isSeclected()) {
						managerHolder.ivDelete
								.setImageResource(R.drawable.check_box_checked);
					} else {
						managerHolder.ivDelete
								.setImageResource(R.drawable.check_box_normal);
					}
				}
			}

			break;
		}

		return view;
	}

	/** 管理状态清除选择状态 */
	public void clearSelectedState() {
		// Tolerates a null list and neither redraws nor resets selCount.
		if (mList != null) {
			for (MusicPO po : mList) {
				po.setSeclected(false);
			}
		}
	}

	/**
	 * Used by setState. Unlike clearSelectedState it throws when mList is null.
	 */
	public void clearSelectSate() {
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).setSeclected(false);
		}
	}
}
