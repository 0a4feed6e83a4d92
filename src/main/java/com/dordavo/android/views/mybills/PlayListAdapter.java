/*
 * Binds the music ids of one bill to rows showing name, author, a cached icon, a download badge
 * and a playing marker, looking each id up through FullMusicInfoList in getView. The first getView
 * captures the parent ListView and attaches the row click listener. A row click passes through
 * NotWifiDialog and TimeConsumingDialog into musicPlayNow. The ops button opens MusicOpsDialog,
 * whose play and delete callbacks lead to musicPlayNow and deleteMusicFormBill. curPosition is the
 * shared selection those paths read, oldPosition lets a failed play restore it, and the Handler
 * turns play results into toasts or a refresh.
 */
package com.dordavo.android.views.mybills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.act.Main;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.download.DownloadService;
import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.business.player.FullMusicInfoList;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicPO;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.MusicOpsDialog;
import com.dordavo.android.views.common.NotWifiDialog;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rotate3d.RotationHelper;

/**
 * 列表Adapter
 * 
 */
public class PlayListAdapter extends BaseAdapter {

	private final static String tag = "PlayListAdapter";

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Music ids in row order; getView indexes it by position, and deleteMusicFormBill replaces the
	 * reference with a reloaded list.
	 */
	public List<String> musicIdList = new ArrayList<String>();

	/**
	 * Created by the first getView, so setViewImage has a loader whenever rows are being built.
	 */
	private AsyncImageLoader imageLoader;

	/**
	 * Taken from the first getView's parent; until then no row click listener is attached.
	 */
	private ListView listView;

	/**
	 * Player state, read at construction and changed through setState; value 4 makes the playing
	 * marker use the pause icon instead of the playing icon.
	 */
	private int state = -1;

	private int billId;

	// icon cache
	Map<Integer, SoftReference<Drawable>> drawableMap = new HashMap<Integer, SoftReference<Drawable>>();

	/**
	 * Row last chosen by a row click or the ops button; musicPlayNow plays this index, and -1
	 * means nothing chosen.
	 */
	private int curPosition = -1;

	/**
	 * Selection before the latest row click, restored by musicPlayNow when the chosen song cannot
	 * be played.
	 */
	int oldPosition = -1;

	/**
	 * Keeps the caller's list reference as the row data and snapshots the current player state
	 * from MainApplication.
	 */
	public PlayListAdapter(Context context, int billId, List<String> musicList) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.musicIdList = musicList;
		this.billId = billId;
		this.state = MainApplication.getPlayerState();
		System.gc();
	}

	@Override
	public int getCount() {
		return musicIdList.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list yields null here instead of an index exception.
		return musicIdList == null || musicIdList.size() == 0 ? null
				: musicIdList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Refreshes only when the state leaves or enters 4, for example 4 to 1 or 1 to 4, since
	 * getView only compares state against 4; a change from 1 to 2 is stored without a refresh.
	 */
	public void setState(int state) {

		// 当原状态是暂停的时候
		if (this.state == 4) {
			this.state = state;
			dataChange();
		} else {
			this.state = state;
			if ( state == 4){
				dataChange();;
			}
		}
	}

	private class ViewHolder {
		ImageView ivIcon;
		TextView tvNname;
		ImageView ivState;
		TextView tvAuthor;
		ImageView ivPlaying;
		ImageButton ibOps;
		ImageButton ibComment;
	}

	@Override
	public View getView(int location, View convertView, ViewGroup viewGroup) {

		// Assumes the parent passed in is a ListView and wires the row click listener on first
		// use.
		if (listView == null) {
			listView = (ListView) viewGroup;
			listView.setOnItemClickListener(itemClick);
		}
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader();
		}

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.music_adapter, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ma_iv_icon);
			holder.tvNname = (TextView) convertView
					.findViewById(R.id.ma_tv_name);
			holder.ivState = (ImageView) convertView
					.findViewById(R.id.ma_iv_state);
			holder.tvAuthor = (TextView) convertView
					.findViewById(R.id.ma_tv_author);
			holder.ivPlaying = (ImageView) convertView
					.findViewById(R.id.ma_iv_playing);
			holder.ibOps = (ImageButton) convertView.findViewById(R.id.ma_ib_ops);
			holder.ibComment = (ImageButton)convertView.findViewById(R.id.ma_ib_comment);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A row whose id is empty or has no MusicPO skips all binding below and returns the view
		// as it was.
		String musicId = musicIdList.get(location);
		if (!TextUtils.isEmpty(musicId)) {
			MusicPO musicPO = FullMusicInfoList.getMusicById(musicId);
			if (musicPO != null) {
				holder.tvNname.setText(musicPO.getMusicName());
				holder.tvAuthor.setText(musicPO.getAuthorName());

				// 加载icon
				if (drawableMap.containsKey(location)) {
					// A soft reference can be cleared under memory pressure; dropping the entry
					// sends the next getView for this row down the else branch, which reloads the
					// icon.
					if (drawableMap.get(location).get() == null) {
						drawableMap.remove(location);
						holder.ivIcon
								.setBackgroundResource(R.drawable.com_icon_music);
					} else {
						holder.ivIcon.setBackgroundDrawable(drawableMap.get(
								location).get());
					}

				} else {
					// Shows the default icon now; the async load caches the drawable under this
					// row position and refreshes the list when it arrives.
					holder.ivIcon
							.setBackgroundResource(R.drawable.com_icon_music);
					setViewImage(location, musicPO.getIconPath());
				}

				// 判断是否下载好
				switch (musicPO.getDownState()) {
				// Down state 1 always shows the waiting badge, state 3 shows the downloading badge
				// only while DownloadService.state is 2 and the waiting badge otherwise, and any
				// other state hides the badge.
				case 1:// 队列中
					holder.ivState
							.setBackgroundResource(R.drawable.pl_icon_waitdown);
					holder.ivState.setVisibility(View.VISIBLE);
					break;
				case 3:
					if (DownloadService.state == 2) {
						holder.ivState
								.setBackgroundResource(R.drawable.pl_btn_downloading);
						holder.ivState.setVisibility(View.VISIBLE);
					} else {
						holder.ivState
								.setBackgroundResource(R.drawable.pl_icon_waitdown);
						holder.ivState.setVisibility(View.VISIBLE);
					}
					break;
				default:
					holder.ivState.setVisibility(View.GONE);
					break;
				}

				// 判断当前正在播放
				if (billId == -3 || billId == -2) {
					// For bills -3 and -2 the marker matches by music id against MainApplication's
					// current MusicPO rather than by index; any exception during that check hides
					// the marker.
					try {
						
						if (billId == PlayListBusiness.getPlayingBillId()) {
							
							if (musicId.equals(MainApplication.getMusicPO().getMusicId())) {
								holder.ivPlaying.setVisibility(View.VISIBLE);
								if (state == 4) {
									holder.ivPlaying
											.setBackgroundResource(R.drawable.pl_icon_pause);
								} else {
									holder.ivPlaying
											.setBackgroundResource(R.drawable.pl_icon_playing);
								}
							} else {
								holder.ivPlaying.setVisibility(View.INVISIBLE);
							}
						}else {
							holder.ivPlaying.setVisibility(View.INVISIBLE);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						holder.ivPlaying.setVisibility(View.INVISIBLE);
					}

				} else {
					// For other bills the marker is matched by index: the row must sit at
					// PlayListBusiness's playing index within the playing bill.
					if (billId == PlayListBusiness.getPlayingBillId()&&PlayListBusiness.getPlayingIndex() == location) {
						holder.ivPlaying.setVisibility(View.VISIBLE);
						if (state == 4) {
							holder.ivPlaying
									.setBackgroundResource(R.drawable.pl_icon_pause);
						} else {
							holder.ivPlaying
									.setBackgroundResource(R.drawable.pl_icon_playing);
						}
					} else {
						holder.ivPlaying.setVisibility(View.INVISIBLE);
					}
				}
				
				
				//ghli开头的歌曲不绑定评论点击
				if(!musicId.startsWith("ghli")){
					holder.ibComment.setVisibility(View.GONE);
					// The row position travels in the tag so commentClick can look up the music
					// id.
					holder.ibComment.setTag(location);
					holder.ibComment.setOnClickListener(commentClick);
				}else{
					holder.ibComment.setVisibility(View.GONE);
				}
				

				// The ops button carries its row position as a tag; opsClick parses it back to
				// index musicIdList.
				holder.ibOps.setTag(location);
				holder.ibOps.setOnClickListener(opsClick);

			}
		}
		return convertView;
	}

	/**
	 * Only a non-null drawable with positive intrinsic width is cached; otherwise the row keeps
	 * the default icon. Each cached icon triggers notifyDataSetChanged so getView picks it up from
	 * drawableMap.
	 */
	void setViewImage(final int position, String url) {

		imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {

				if (imageDrawable != null
						&& imageDrawable.getIntrinsicWidth() > 0) {
					drawableMap.put(position, new SoftReference<Drawable>(
							imageDrawable));

					notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * 列表点击事件
	 */
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Playback starts only when the NotWifiDialog callback reports isNext true; otherwise
			// the click changes nothing.
			new NotWifiDialog(MainApplication.getMain(), new NotWifiDialog.CallBack() {
				@Override
				public void callback(boolean isNext) {
					if (isNext) {
						oldPosition = curPosition;
						curPosition = position;

						// musicPlayNow runs in onExecute; onComplete starts the first rotation of
						// the main layout from 0 to -90 degrees, and onTimeOut shows a play error
						// toast.
						new TimeConsumingDialog(context, "正在播放音乐",
								new TimeConsumingDialog.TimeConsumingCallBack() {
									@Override
									public void onComplete(Bundle result) {
										Main main= MainApplication.getMain();
										RotationHelper rotateHelper = new RotationHelper(main, 1);
										rotateHelper.applyFirstRotation(MainApplication.getMain().rlMain,  0.0F, -90.0F);
									}

									@Override
									public void onExecute(Bundle result) {
										musicPlayNow();
									}

									@Override
									public void onTimeOut(Bundle result) {
										Toast.makeText(context , "播放音乐出错了", Toast.LENGTH_SHORT).show();
									}
								}).execute();
					}
				}
			});
		}
	};

	/**
	 * 操作按钮事件
	 */
	private View.OnClickListener opsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {

				// The tag set in getView holds the row index; curPosition is set here so a later
				// play callback plays this row.
				int location = Integer.parseInt(v.getTag().toString());
				curPosition = location;
				String musicId = musicIdList.get(location);

				MusicPO musicPO = FullMusicInfoList.getMusicById(musicId);

				// Add-to-bill is always offered. Bill -1 offers delete only; bills -3 and -2 never
				// offer delete and offer download only for source 0 with down state 1; any other
				// bill always offers delete and adds download under that same condition.
				boolean showAddToBill = true;
				boolean showDelete = false;
				boolean showDownload = false;

				if (billId == -1) {

					showDelete = true;

				} else if (billId == -3
						|| billId == -2) {// 这两类列表不显示删除按钮

					if (musicPO.getMusicSource() == 0
							&& musicPO.getDownState() == 1) {
						showDownload = true;
					}

				} else {

					if (musicPO.getMusicSource() == 0
							&& musicPO.getDownState() == 1) {
						showDownload = true;
						showDelete = true;
					} else {
						showDelete = true;
					}
				}

				MusicOpsDialog mod = new MusicOpsDialog(context, billId,
						musicId, showDelete, showDownload, showAddToBill);

				mod.setPlayNowCallback(playNowCallback);
				// The delete callback is attached only when delete is offered.
				if (showDelete) {
					mod.setDeleteCallback(deleteCallback);
				}
				mod.show();

			} catch (Exception ex) {

				// Any exception while preparing the dialog is only logged, and no dialog is shown.
				LogUtil.Error(tag, "opsClick:" + ex.getMessage());
			}
		}
	};

	/**
	 * 点播
	 */
	private MusicOpsDialog.PlayNowCallback playNowCallback = new MusicOpsDialog.PlayNowCallback() {
		@Override
		public void playNow(String musicId) {
			// musicId is ignored; the song played is the one at curPosition, set by opsClick when
			// the dialog opened.
			musicPlayNow();
		}
	};

	/**
	 * 删除
	 */
	private MusicOpsDialog.DeleteCallback deleteCallback = new MusicOpsDialog.DeleteCallback() {
		@Override
		public void delete(final String musicId) {
			if (!TextUtils.isEmpty(musicId)) {
				// Only bill -1 asks first, with a dialog whose checkbox value becomes
				// isDeleteLocalFile; other bills delete from the bill straight away without
				// touching the music info.
				if (billId == -1) {

					final AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					LinearLayout ll = (LinearLayout) LayoutInflater.from(
							context).inflate(
							R.layout.delete_local_music_dialog, null);
					final CheckBox cbIsDeleteLocalFile = (CheckBox) ll
							.findViewById(R.id.dlmd_cb_is_delete_local_file);
					builder.setView(ll);
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									if (cbIsDeleteLocalFile.isChecked()) {
										deleteMusicFormBill(musicId, true);
									} else {
										deleteMusicFormBill(musicId, false);
									}
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} else {
					deleteMusicFormBill(musicId, false);
				}
			}
		}
	};

	/**
	 * 音乐评论
	 */
	private View.OnClickListener commentClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {

				// Builds extras from the MusicPO, with resourceInfo joining name and author by a
				// dash, and calls jump(6, intent) on the main screen only when the context is an
				// Activity.
				int location = Integer.parseInt(v.getTag().toString());
				String musicId = musicIdList.get(location);
				MusicPO musicPO = FullMusicInfoList.getMusicById(musicId);
				Intent intent = new Intent();
				intent.putExtra("resourceInfo", new StringBuilder().append(musicPO.getMusicName())
						.append("—").append(musicPO.getAuthorName()).toString());

				intent.putExtra("resourceName", musicPO.getMusicName());
				intent.putExtra("resourceId", String.valueOf(musicPO.getMusicId()));
				intent.putExtra("resourceAuthor", String.valueOf(musicPO.getAuthorName()));
				if (context instanceof Activity) {
					MainApplication.getMain().jump(6, intent);
				}
			} catch (Exception ex) {
				LogUtil.Error(tag, "commentClick:" + ex.getMessage());
			}
		}
	};

	/**
	 * Handles the codes musicPlayNow sends: 100, 200 and 300 show toasts for a lookup exception,
	 * missing storage and a missing file, and 400 refreshes the rows. Built with no Looper
	 * argument, it runs these on the thread that created the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
                Toast.makeText(context, "立即播放失败！", Toast.LENGTH_SHORT).show();
				break;
				case 200:
			                Toast.makeText(context, "存储卡不存在,无法播放本地歌曲", Toast.LENGTH_SHORT).show();
						break;
				case 300:
					      Toast.makeText(context, "歌曲路径不存在,无法播放歌曲", Toast.LENGTH_SHORT).show();
							break;
			case 400:
				dataChange();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 重新加载数据
	 */
	private void dataChange() {
		// Any exception thrown during the refresh is printed and does not reach the caller.
		try {
			
			notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the row at curPosition: validates it, stops the player by broadcast, reloads the
	 * player list when needed, broadcasts the new index, updates PlayListBusiness and posts a
	 * refresh. A lookup exception, unmounted storage or a missing file restores oldPosition and
	 * posts code 100, 200 or 300; a null MusicPO returns without a message.
	 */
	private void musicPlayNow() {
		
		
		int index = curPosition;
		if (index != -1) {
			MusicPO selectedMusic;
			try {
				
				selectedMusic = FullMusicInfoList.getMusicById(musicIdList.get(curPosition));
				if (selectedMusic == null) {
					return;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				curPosition = oldPosition;
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
				return;
			}
			
			//在本地路径播放时检验路径是否存在
			if (selectedMusic.getDownState() == 2
					|| selectedMusic.getMusicSource() == 1 ) {
				
				// Songs played from disk, with down state 2 or source 1, need mounted external
				// storage and an existing mp3 path.
				boolean sdCardExit=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				if(!sdCardExit){
					curPosition = oldPosition;
					Message msg = new Message();
					msg.what = 200;
					handler.sendMessage(msg);
					return;
				}
				 
				// An exception while checking the path is swallowed, and playback continues.
				try {
					File file= new File(selectedMusic.getMp3Path());
					if (file== null
							|| !file.exists()) {
						curPosition = oldPosition;
						Message msg = new Message();
						msg.what = 300;
						handler.sendMessage(msg);
						return;
				}
				} catch (Exception e) {
				
				}
				
			}
			
			// The player service is stopped before its list and index change.
			Intent intent = new Intent("com.dordavo.musicplayerservice.stop");
			context.sendBroadcast(intent);
			
			// Bills -3 and -2 always reload; other bills reload only when a different bill is
			// playing. After getMusicList for this bill, getMusicIdList supplies the ids pushed to
			// the player.
			if (billId == -3
					|| billId == -2
					|| billId != PlayListBusiness.getPlayingBillId()) {
				PlayListBusiness.getMusicList(context, billId);
				PlayListBusiness.setPlayingBillId(billId);
				PlayListBusiness.updatePlayerList(context,
						(ArrayList<String>) PlayListBusiness.getMusicIdList());
			}
			
			// The row position is sent as the player's current index.
			intent = new Intent("com.dordavo.musicplayerservice.setcurindex");
			intent.putExtra("playingIndex", curPosition);
			context.sendBroadcast(intent);
			
			PlayListBusiness.setPlayingIndex(curPosition);
			PlayListBusiness.setPlaying(true);		
			// Code 400 makes the handler refresh the rows so the playing marker moves to the new
			// row.
			Message msg = new Message();
			msg.what = 400;
			handler.sendMessage(msg);
			
		}
		
	}

	/**
	 * 删除音乐
	 * 
	 * @param musicId
	 * @param isDeleteLocalFile
	 */
	private void deleteMusicFormBill(String musicId, boolean isDeleteLocalFile) {
		// Removes the song from the bill, optionally drops its music info, then reloads
		// musicIdList. If this bill is playing, the player list is pushed again and the playing
		// index drops by one when curPosition is before it: with playing index 5, deleting row 2
		// sends 4, while deleting row 7 keeps 5.
		try {

			PlayListBusiness.deleteMusicByMusicId(context, billId, musicId);

			if (isDeleteLocalFile) {
				FullMusicInfoList.deleteMusicInfo(context,musicId);
			}

			BillListBusiness.setLastestLocalPlayState(context);

			if (billId == PlayListBusiness.getPlayingBillId()) {

				PlayListBusiness.getMusicList(context, billId);

				musicIdList = PlayListBusiness.getMusicIdList();

				PlayListBusiness.updatePlayerList(context, (ArrayList<String>) musicIdList);
				Intent intent = new Intent("com.dordavo.musicplayerservice.setcurindex");
				if (curPosition < PlayListBusiness.getPlayingIndex()) {
					intent.putExtra("playingIndex",PlayListBusiness.getPlayingIndex() - 1);
					PlayListBusiness.setPlayingIndex(PlayListBusiness.getPlayingIndex() - 1);
				} else {
					intent.putExtra("playingIndex",PlayListBusiness.getPlayingIndex());
				}
				context.sendBroadcast(intent);
				PlayListBusiness.setPlaying(true);
				
			} else {
				// A bill that is not playing only reloads the adapter's own id list.
				musicIdList = PlayListBusiness.getMusicIdsByBillId(context,billId);
			}
			notifyDataSetChanged();

			Toast.makeText(context, R.string.pl_list_delete, Toast.LENGTH_SHORT)
					.show();

		} catch (Exception ex) {
			LogUtil.Error(tag, "delete:" + ex.getMessage());
		}
	}

	
}
