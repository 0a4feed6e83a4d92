/*
 * Shows the player's current song list, one row per MusicPO, and lets a row tap switch playback.
 * Each row's look is read from the MusicPO at that position and from what PlayerService1 reports:
 * its play list type, its playing music and its current object. The row shows the song title,
 * author, downloaded badge, rank badge, position number and now-playing icon. On the first getView
 * call the adapter takes the parent as its ListView and installs its own item-click listener. That
 * listener maps the tapped row to a list index, passes it to PlayerService1.setPlayingIndex and
 * refreshes the rows so the now-playing icon moves. The more-button opens an ActionListDialog for
 * its row's song.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.ActionListDialog;
import com.norvavel.music.fm.dialog.SelectJoinMyFolder;
import com.norvavel.music.fm.dialog.WebDialog;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

public class PlayerMusicListAdapter extends BaseAdapter {
	private static final String tag = "FmAdapter";
	private DownloadService mDownloadService;
	private LayoutInflater mInflater;
	/**
	 * Replaced by the constructor's list argument; it may be null, which getCount and getView
	 * treat as an empty list.
	 */
	private List<MusicPO> list = new ArrayList<MusicPO>();
	private PlayerService1 mPlayerService1;
	/**
	 * Compared against "top" in getView; when it matches, every row shows its 1-based number.
	 */
	private String mTag;
	private MusicPO currentClickMusicPO;
	/**
	 * Set from the parent on the first getView call, so the item-click listener is attached only
	 * once.
	 */
	private ListView listView;
	private int[] rankIconWH;
	private Context context;
	private WebDialog ringDialog;
	
	public PlayerMusicListAdapter(Context context, List<MusicPO> list,
			PlayerService1 mPlayerService1, String mTag,
			DownloadService mDownloadService) {
		this.context = context;
		this.list = list;
		this.mPlayerService1 = mPlayerService1;
		this.mTag = mTag;
		mInflater = LayoutInflater.from(context);
		this.mDownloadService = mDownloadService;
	}

	@Override
	public int getCount() {
		// Null and empty both give a count of zero.
		return (list == null || list.size() == 0) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return (list == null || list.size() == 0) ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Opens the action dialog for the MusicPO that getView stores as the tag of the row's
	 * more-button; a view with no tag is ignored.
	 */
	View.OnClickListener chooseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MusicPO po = (MusicPO) v.getTag();
			if( po != null ){
				new ActionListDialog(context, po,null,"").show();
			}
		}
	};

	private SelectJoinMyFolder selectJoinMyFolder = null;// 先添加到文件夹

	private View.OnClickListener onLoveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Expects the clicked view's tag to hold the row position as text, e.g. "3" selects
			// list entry 3.
			int positon = Integer.valueOf(v.getTag().toString());
			MusicPO po = list.get(positon);
			selectJoinMyFolder = new SelectJoinMyFolder(context, po,
					mDownloadService);
			selectJoinMyFolder.show();
			// Statistics reporting is wrapped so that a failure there is only logged and does not
			// affect the dialog already shown.
			try {
				Statistic.getInstance(context).event(
						"liushengji",
						"playerMusicListJoinMyFolder",
						"musicId=" + po.getMusicId() + "&musicName="
								+ po.getMusicName() + "&fmId=" + po.getFmId(),
						"播放器歌曲列表添加至按钮", LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			// Row n maps to list entry n-1 and row 0 is ignored, so this listener expects one row
			// above the songs; e.g. tapping row 3 selects entry 2.
			int index = position - 1;
			if (index >= 0) {
				MusicPO po = list.get(index);
				MusicPO pox = null;
				if (mPlayerService1 != null) {
					pox = mPlayerService1.getPlayingMusic();
				}
				// The playing index changes only when the tapped song's music ID differs from the
				// playing one; tapping the song already playing leaves playback and the rows
				// untouched.
				if (po != null && pox != null) {
					if (!pox.getMusicId().equals(po.getMusicId())) {
						mPlayerService1.setPlayingIndex(index);
						notifyDataSetChanged();
					}
				}
				// With no playing music, the tapped index is set as the playing one.
				if (po != null && pox == null) {
					mPlayerService1.setPlayingIndex(index);
					notifyDataSetChanged();
				}
				// The list-change event is reported for every non-null tapped song, even when
				// playback did not change.
				if (po != null) {
					try {
						Statistic.getInstance(context).event(
								"liushengji",
								"listChangePlay",
								"musicId=" + po.getMusicId() + "&musicName="
										+ po.getMusicName() + "&fmId="
										+ po.getFmId(), "播放器列表页换播歌",
								LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
	static final String CHAT_SENDMESSAGE = "javascript:sendMsg(\" %s\" )";	
	
	public void  setDownLoadService(DownloadService mDownloadService){
		this.mDownloadService = mDownloadService;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// The parent is cast to ListView and the listener is hooked up once.
		if (listView == null) {
			listView = (ListView) parent;
			listView.setOnItemClickListener(itemClick);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.player_music_list_adapter, null);
			holder = new ViewHolder();
			holder.songTitleTextView = (TextView) convertView
					.findViewById(R.id.tv_song);
			holder.authorTextView = (TextView) convertView
					.findViewById(R.id.tv_author);
			holder.idTextView = (TextView) convertView.findViewById(R.id.tv_id);
			holder.playImageView = (ImageView) convertView
					.findViewById(R.id.iv_player_play_now);
			holder.ivChoose = (ImageView) convertView
					.findViewById(R.id.iv_choose);
			holder.llMore = (RelativeLayout) convertView
					.findViewById(R.id.ll_more);
			holder.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.ivDivider = (ImageView) convertView
					.findViewById(R.id.iv_dash_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (list != null && list.size() != 0) {
			MusicPO po = list.get(position);
			if (po != null) {
				// Title and author are set only when non-empty; an empty name leaves the text view
				// as it was.
				if (!TextUtils.isEmpty(po.getMusicName())) {
					holder.songTitleTextView.setText(po.getMusicName());
				}
				if (!TextUtils.isEmpty(po.getAuthorName())) {
					holder.authorTextView.setText(po.getAuthorName());
				}
			}

			// 下载状态
			holder.ivTag.setVisibility(View.GONE);
			// State 4 shows the downloaded badge; any other state or a null song hides it, which
			// also clears a badge left on a recycled row.
			if (po != null && po.getState() == 4) {
				holder.ivTag.setVisibility(View.VISIBLE);
				holder.ivTag.setBackgroundResource(R.drawable.icon_download_ok);
			} else {
				holder.ivTag.setVisibility(View.GONE);
			}
			
			// The row's MusicPO is stored on the more-button so chooseClickListener can read it
			// back.
			holder.llMore.setTag(po);
			holder.llMore.setOnClickListener(chooseClickListener);

			if (po != null) {
				// TOP榜单的左侧显示数字
				// 专辑的热门榜也需要显示排名，初始为TOP榜单的背景图
				if (mPlayerService1.getPlayListType().equals(
						ShareData.PLAYLIST_TYPE_RANK)
						|| mPlayerService1.getPlayListType().equals(
								ShareData.PLAYLIST_TYPE_SUPER)) {
					// Rank and super play lists show a rank badge: ranks 1 to 3 get an image
					// background and no text, higher ranks show a plain number. For example,
					// position 4 gives rank 5, no background and the text "5".
					holder.tvRank.setVisibility(View.VISIBLE);
					int mTag = position + 1;
					holder.tvRank.setText(String.valueOf(mTag));
					holder.tvRank.setTextSize(18);
					holder.tvRank.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
					holder.tvRank.setTextColor(context.getResources().getColor(
							R.color.rank_normal));
					// The text set just above is cleared so ranks 1 to 3 show only their image;
					// the default branch writes the number back.
					holder.tvRank.setText("");
					switch (mTag) {
					case 1: {
						holder.tvRank
								.setBackgroundResource(R.drawable.img_topic_rank_1);
						break;
					}
					case 2: {
						holder.tvRank
								.setBackgroundResource(R.drawable.img_topic_rank_2);
						break;
					}
					case 3: {
						holder.tvRank
								.setBackgroundResource(R.drawable.img_topic_rank_3);
						break;
					}
					default:
						holder.tvRank.setBackgroundDrawable(null);
						holder.tvRank.setText(mTag + "");
						break;
					}
				} else {
					holder.tvRank.setVisibility(View.GONE);
				}

				// The position number is 1-based: the first three are orange, the first at size
				// 36, and the rest are black at 18. For example, position 0 shows an orange "1" at
				// 36 and position 3 a black "4" at 18.
				holder.idTextView.setText(String.valueOf(position + 1));
				holder.idTextView.setTextSize(18);
				holder.idTextView.setTextColor(context.getResources().getColor(
						R.color.black));
				if (position + 1 < 4) {
					holder.idTextView.setTextColor(context.getResources()
							.getColor(R.color.orange));
					if ((position + 1) == 1) {
						holder.idTextView.setTextSize(36);
					}
				} else {
					holder.idTextView.setTextColor(context.getResources()
							.getColor(R.color.black));
				}

				// The now-playing icon is shown only on rows whose music ID matches the playing
				// song; with nothing playing, its visibility is left as the view already had it.
				MusicPO mpo = mPlayerService1.getPlayingMusic();
				if (mpo != null) {
					if (mpo.getMusicId().equals(po.getMusicId())) {
						holder.playImageView.setVisibility(View.VISIBLE);
					} else {
						holder.playImageView.setVisibility(View.INVISIBLE);
					}
				}

				// When the service's object is an Fm marked as belonging to a track, the number
				// view is made visible.
				if (mPlayerService1.getObject() != null
						&& mPlayerService1.getObject() instanceof Fm) {
					Fm fm = (Fm) mPlayerService1.getObject();
					if (fm != null && fm.isBelongTrack()) {
						holder.idTextView.setVisibility(View.VISIBLE);
						holder.idTextView.setText(String.valueOf(position + 1));
					}
				}
				// mTag here is the adapter's String field, not the int rank declared inside the
				// block above.
				if (!TextUtils.isEmpty(mTag) && mTag.equals("top")) {
					holder.idTextView.setVisibility(View.VISIBLE);
					holder.idTextView.setText(String.valueOf(position + 1));
				}
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's child views in the row's tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView songTitleTextView;
		TextView authorTextView;
		TextView idTextView;
		ImageView playImageView;
		ImageView ivChoose;
		RelativeLayout llMore;
		TextView tvRank;
		ImageView ivTag;
		ImageView ivDivider;
	}
}
