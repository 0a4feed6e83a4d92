/*
 * A custom LinearLayout that forms the player panel: it inflates its layout, wires the transport,
 * seek, play-mode, share, favorite, download and report controls, and switches between an
 * album-cover view and a lyrics view. Almost all playback state comes from the PlayerService1
 * passed to setPlayService, and most handlers return early or skip work until it is set. init and
 * setPlayerState re-read the playing MusicPO and the service's source object (an Fm or a String)
 * to refresh labels, icons and button visibility. The static flag ShareData.isLrcOrAlbum records
 * whether lyrics or the cover is showing. A download runs from the download button through a
 * NotWifiDialog confirmation, then downLoadMusicRunable posted on MyHandler, which reports the
 * outcome back to MyHandler as a toast.
 */
package com.norvavel.music.fm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.business.PlayerService1;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.dialog.NotWifiDialog;
import com.norvavel.music.fm.dialog.SelectJoinMyFolder;
import com.norvavel.music.fm.dialog.ShareDiaog;
import com.norvavel.music.fm.dialog.WebDialog;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.lrc.LyricListView;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.FileUtil;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.TimeUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.music.fm.widget.PopwindowForReport;
import com.norvavel.statistic.Statistic;

/**
 * Construction builds every view synchronously; callers then inject the player and download
 * services and call init or setPlayerState to fill in the current track.
 */
public class Player extends LinearLayout {
	/**
	 * Used for inflation, toasts, dialogs, broadcasts, preferences and statistics events.
	 */
	private Context context;
	// 是否isLocalMusic 默认为false.
	private boolean isLocalMusic = false;
	/**
	 * Both counters are set back to 0 by init when the service is actively playing.
	 */
	public int currentPosition = 0;
	public int bufferingPercent = 0;

	public TextView tvSongTitle = null; // 歌曲的名字
	public TextView tvAuthor = null; // 作者
	public TextView tvCurPosition = null; // 当前播放位置：00:00
	public TextView tvDuration = null; // 时长：00:00
	private ImageView ibPrev = null;
	public ImageView ibPlayAndPause = null;
	private ImageView ibNext = null;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so programmatic progress
	 * updates do not rewrite the position label.
	 */
	private boolean isSbCurProgressDraging = false;
	/**
	 * Multiplied by the seek bar progress and divided by 100 to preview the drag position, so
	 * progress is treated as a percentage of this value.
	 */
	public int duration = 0;

	// 指示当前播放的进度
	public SeekBar sbCurProgress = null;
	/**
	 * When true, init copies the track's fmName into featuredStr; when false, init leaves
	 * featuredStr as it was for a non-empty fmName.
	 */
	public boolean isSetFeature = true;
	public LyricListView lvLyric;
	public LinearLayout llContent;

	TextView tvLoading;
	public ImageView ivReport;
	public ImageView ivFmIcon;
	public RelativeLayout rlPlayerCD;
	public ImageView cdImageView;
	public TextView fmNameTextView;
	public TextView tvTrackTag;
	/**
	 * Reloaded from the service by init, setPlayerState and loveEvent; the download, share, seek
	 * and next handlers read whatever value was stored last.
	 */
	public MusicPO musicPO;

	private ImageView sendMessageImageView;

	private ImageView downloadImageView;

	private ImageView loveImageView;

	private PlayerService1 mPlayerService1;

	/**
	 * Optional listener told true when lyrics are shown and false when the cover is shown; every
	 * call site checks it for null.
	 */
	private LyricVisibilityCallBack mLrcVisibilityCallBack;

	private RelativeLayout playRelativeLayout;

	private ImageView ivImageLrc;

	/**
	 * Receives message 203 when the report popup asks for the lyrics to be reloaded.
	 */
	private Handler lrcHandler;
	private RelativeLayout rlNoLrc;

	private TextView tvBegLrc;

	/**
	 * Holds the track's fmName, or the fallback "播放器" when fmName is empty or the literal text
	 * "null".
	 */
	private String featuredStr;

	public boolean isFavorite;

	private ImageView ivPlayerMode;

	private RelativeLayout rlPlayerMode;

	private LinearLayout llBottom;

	private TextView tvLrcTips;

	private DownloadService mDownloadService;

	private PopwindowForReport mPopwindowForWarning;

	private LayoutInflater mLayoutInflater;

	public RelativeLayout rlHint;

	/**
	 * Measured height of the CD area, captured once in the first global layout pass; it stays 0
	 * until that pass runs.
	 */
	private int lrcViewHeight;

	private WebDialog ringDialog;

	/**
	 * initLayout must run before initPlayerControlBar because both look up views in the inflated
	 * layout; lrcHandler is stored afterwards and is only read later, inside click callbacks.
	 */
	public Player(Context context, Handler lrcHandler) {
		super(context);
		this.context = context;
		initLayout();
		initPlayerControlBar();
		this.lrcHandler = lrcHandler;
	}

	/**
	 * Inflates the panel into this view, looks up its children, attaches listeners and schedules a
	 * one-off resize of the CD area once its height is known.
	 */
	private void initLayout() {
		LogUtil.Verbose("onGlobalLayout", "initLayout");
		mLayoutInflater = LayoutInflater.from(context);
		mLayoutInflater.inflate(R.layout.player_panel_flow, this);
		rlPlayerCD = (RelativeLayout) findViewById(R.id.rl_player_cd);

		rlHint = (RelativeLayout) findViewById(R.id.rl_hint_player);
		rlHint.setVisibility(View.GONE);

		ViewGroup.LayoutParams rllp = rlPlayerCD.getLayoutParams();
		// Copies the declared height value into the width so the CD area starts out square before
		// it is measured.
		rllp.width = rllp.height;
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);

		// These spacer views become the lyric list's header and footer, each later sized to half
		// the measured CD area height.
		final ImageView headView = new ImageView(context);
		final ImageView footView = new ImageView(context);
		rlPlayerCD.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first so it runs once; the setLayoutParams
						// call below triggers another layout pass that would otherwise call it
						// again.
						rlPlayerCD.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int ll = rlPlayerCD.getMeasuredHeight();
						lrcViewHeight = ll;
						headView.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT, ll / 2));
						footView.setLayoutParams(new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT, ll / 2));
						// The side is the smaller of the measured height and the screen width,
						// capped at getPixels(context, 250). For example, with a height of 900, a
						// screen width of 720 and a cap of 800, the side is 720; because that
						// equals the screen width, getPixels(context, 20) (say 40) is subtracted,
						// giving 680.
						int size = Math.min(ll,
								MainApplication.getScreenWidth());
						int maxSize = AsyncImageLoader.getPixels(context, 250);
						size = size > maxSize ? maxSize : size;
						if (size == MainApplication.getScreenWidth()) {
							size = size
									- AsyncImageLoader.getPixels(context, 20);
						}
						// Replaces the whole parameter object with LinearLayout.LayoutParams, so
						// the CD area's parent is expected to be a LinearLayout.
						rlPlayerCD.setLayoutParams(new LinearLayout.LayoutParams(
								size, size));
						LogUtil.Verbose("onGlobalLayout", "rlPlayerCD  height:"
								+ rlPlayerCD.getMeasuredHeight() + ";" + "size:" + size);
					}
				});
		ivFmIcon = (ImageView) findViewById(R.id.iv_fm_icon);
		tvSongTitle = (TextView) findViewById(R.id.tv_song_title);
		fmNameTextView = (TextView) findViewById(R.id.tv_fm_name);
		tvTrackTag = (TextView) findViewById(R.id.tv_track_tag);
		tvAuthor = (TextView) findViewById(R.id.tv_author);
		tvCurPosition = (TextView) findViewById(R.id.pp_tv_cur_position);
		tvCurPosition.setText("00:00");
		tvDuration = (TextView) findViewById(R.id.pp_tv_duration);
		tvDuration.setText("00:00");
		loveImageView = (ImageView) findViewById(R.id.iv_player_music_love);
		downloadImageView = (ImageView) findViewById(R.id.iv_player_music_download);
		downloadImageView.setOnClickListener(onDownloadClickListener);
		sendMessageImageView = (ImageView) findViewById(R.id.btn_player_sendmusic);
		sendMessageImageView.setOnClickListener(onSendMessageClickListener);
		cdImageView = (ImageView) findViewById(R.id.iv_player_cd);

		tvLoading = (TextView) findViewById(R.id.tv_loading);
		ivReport = (ImageView) findViewById(R.id.iv_report);
		ivImageLrc = (ImageView) findViewById(R.id.iv_player_music_lrc);
		ivImageLrc.setOnClickListener(onLrcClickListener);
		rlPlayerMode = (RelativeLayout) findViewById(R.id.rl_player_mode);
		ivPlayerMode = (ImageView) findViewById(R.id.iv_player_mode);
		rlPlayerMode.setOnClickListener(playModeClickListener);
		setPlayerModeIcon();
		lvLyric = (LyricListView) findViewById(R.id.lv_lyric);
		lvLyric.addHeaderView(headView);
		lvLyric.addFooterView(footView);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		llContent.setOnClickListener(clickListener);
		rlNoLrc = (RelativeLayout) findViewById(R.id.rl_no_lrc);
		rlNoLrc.setOnClickListener(clickListener);
		tvBegLrc = (TextView) findViewById(R.id.tv_beg_lrc);
		// setFlags sets the paint's whole flag set, so after this call the paint carries only the
		// underline flag.
		tvBegLrc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvBegLrc.setVisibility(View.GONE);
		tvBegLrc.setOnClickListener(clickListener);
		tvLrcTips = (TextView) findViewById(R.id.tv_lrc_tips);
		// Tapping any lyric row, including the spacer header and footer, switches back to the
		// album cover.
		lvLyric.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				showAblumCover();
				if (mLrcVisibilityCallBack != null) {
					mLrcVisibilityCallBack.setLrcVisible(false);
				}
			}
		});
	}

	/**
	 * Shared by the cover content, the no-lyrics panel and the lyric-request text; it branches on
	 * the clicked view's id.
	 */
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == llContent.getId()) {
				showLrcView();
				ivReport.setVisibility(View.VISIBLE);
				if (mLrcVisibilityCallBack != null) {
					mLrcVisibilityCallBack.setLrcVisible(true);
				}
			} else if (v.getId() == rlNoLrc.getId()) {
				showAblumCover();
				if (mLrcVisibilityCallBack != null) {
					mLrcVisibilityCallBack.setLrcVisible(false);
				}
			} else if (v.getId() == tvBegLrc.getId()) {
				if (mPlayerService1 != null
						&& mPlayerService1.getPlayingMusic() != null
						&& !Utils.isEmpty(mPlayerService1.getPlayingMusic()
						.getMusicName())) {
					// The request event is recorded only when a playing track with a non-empty
					// name exists, but the acknowledgement toast below is shown in every case.
					Statistic.getInstance(context).event(
							"liushengji",
							"BegLrc",
							"musicName="
									+ mPlayerService1.getPlayingMusic()
									.getMusicName(), "求歌词",
							LoginBusiness.getTomId());
				}
				MyToast.makeText(context, "已收到您的反馈！", 0).show();
			}

		}
	};

	/**
	 * 初始化控制台
	 */
	private void initPlayerControlBar() {
		// 初始化
		ibPlayAndPause = (ImageView) findViewById(R.id.pp_ib_play_pause);
		ibPrev = (ImageView) findViewById(R.id.pp_ib_prev);
		ibNext = (ImageView) findViewById(R.id.pp_ib_next);
		ibPrev.setOnClickListener(btnPrevOnClickListner);
		ibPlayAndPause.setOnClickListener(btnPlayAndPauseOnClickListner);
		ibNext.setOnClickListener(btnNextOnClickListner);
		// The constructor calls this method while mPlayerService1 is still null, so the check
		// below always picks btn_player_play and this icon is replaced immediately.
		ibPlayAndPause.setBackgroundResource(R.drawable.ic_pause);

		playRelativeLayout = (RelativeLayout) findViewById(R.id.ll_play);
		playRelativeLayout.setClickable(true);

		// The icon and its surrounding layout share one listener, so tapping either toggles
		// playback.
		playRelativeLayout.setOnClickListener(btnPlayAndPauseOnClickListner);

		sbCurProgress = (SeekBar) findViewById(R.id.pp_sb_cur_progress);
		sbCurProgress.setOnSeekBarChangeListener(sbCurProgressOnOnChangeListner);

		if (mPlayerService1 != null && mPlayerService1.getMediaPlayer().isPlaying()) {
			ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_pause);
		} else {
			ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
		}

	}

	/**
	 * 设置管理器
	 *
	 * @param mPlayerService
	 */
	public void setPlayService(PlayerService1 mPlayerService) {
		// With a service present the mode icon is taken from the service instead of the stored
		// preference.
		this.mPlayerService1 = mPlayerService;
		setPlayerModeIcon();
	}

	public void init() {
		if (mPlayerService1 != null) {
			// 重新赋值
			musicPO = mPlayerService1.getPlayingMusic();
			// Any exception from the media player query, such as getMediaPlayer returning null, is
			// printed and init continues with the labels below.
			try {
				if (mPlayerService1 != null && !mPlayerService1.isPause()
						&& mPlayerService1.getMediaPlayer().isPlaying()) {

					ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_pause);
					// Both branches set the same playState text, so only the button icon depends
					// on the playing check.
					mPlayerService1.playState = "播放器";

				} else {
					ibPlayAndPause.setBackgroundResource(R.drawable.btn_player_play);
					mPlayerService1.playState = "播放器";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (musicPO != null) {
			setUser();
			tvAuthor.setText(musicPO.getAuthorName());
			if (tvTrackTag != null) {
				tvTrackTag.setVisibility(View.VISIBLE);
				tvTrackTag.setText(musicPO.getTrackTag());
			} else {
				tvTrackTag.setVisibility(View.INVISIBLE);
			}

			// The source label shows "[name]" for an Fm with a non-empty name, or "[text]" when
			// the source is a non-empty String; for other sources it is left unchanged.
			if (mPlayerService1.getObject() != null
					&& mPlayerService1.getObject() instanceof Fm) {
				Fm f = (Fm) mPlayerService1.getObject();
				if (f != null && !TextUtils.isEmpty(f.getName())) {
					fmNameTextView.setText("[" + f.getName() + "]");
				}
			} else if (mPlayerService1.getObject() != null
					&& mPlayerService1.getObject() instanceof String) {
				if (!TextUtils.isEmpty(mPlayerService1.getObject().toString())) {
					fmNameTextView.setText("["
							+ mPlayerService1.getObject().toString() + "]");
				}
			}

		}
		// The counters and both time labels are reset only while the service is actively playing
		// and not paused; when paused they keep their values.
		if (mPlayerService1 != null && !mPlayerService1.isPause()
				&& mPlayerService1.getMediaPlayer().isPlaying()) {
			currentPosition = 0;
			bufferingPercent = 0;
			tvCurPosition.setText("00:00");
			tvDuration.setText("00:00");

		}
		// An empty fmName, or the text "null", gives "播放器"; any other fmName is copied only when
		// isSetFeature is true.
		if (musicPO != null) {
			if (TextUtils.isEmpty(musicPO.getFmName())
					|| "null".equals(musicPO.getFmName())) {
				featuredStr = "播放器";
			} else if (this.isSetFeature) {
				featuredStr = musicPO.getFmName();
			}
		}
		// setPlayerState recomputes featuredStr without consulting isSetFeature, so whenever a
		// playing track exists the value it sets is the one left after init.
		setPlayerState();
	}

	SeekBar.OnSeekBarChangeListener sbCurProgressOnOnChangeListner = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			// Previews the target time while dragging; for example, with duration 200000 and
			// progress 30, parseTime receives 60000.
			if (isSbCurProgressDraging) {
				tvCurPosition
						.setText(TimeUtil.parseTime(duration * progress / 100));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSbCurProgressDraging = true;
		}

		/**
		 * 拖动结束
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mPlayerService1 != null
					&& mPlayerService1.getMediaPlayer() != null) {
				// The raw seek bar progress is handed to the service, which interprets it; the
				// broadcast afterwards announces the drag to other receivers.
				mPlayerService1.seekTo(seekBar.getProgress());

				Intent intent = new Intent("broadcast_drag_play");
				context.sendBroadcast(intent);
				try {
					// The statistics payload stays empty when no track is loaded, and a failure
					// while building or sending it is printed without undoing the seek.
					String data = "";
					if (musicPO != null) {
						data = "musicId=" + musicPO.getMusicId()
								+ "&musicName=" + musicPO.getMusicName()
								+ "&progress=" + seekBar.getProgress();
					}

					Statistic.getInstance(context).event("liushengji",
							"seekTo", data, "进度条拖拽", LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Cleared even when no service or media player is available, so later progress changes
			// are not shown as drag previews.
			isSbCurProgressDraging = false;
		}
	};




	/**
	 * Adjusts which controls are visible and enabled according to the playing track's state value
	 * and the service's source object; it does nothing until a service with a playing track
	 * exists.
	 */
	public void setPlayerState() {
		if (mPlayerService1 == null) {
			return;
		}
		if (mPlayerService1.getPlayingMusic() == null) {
			return;
		}
		musicPO = mPlayerService1.getPlayingMusic();
		if (null == musicPO) {
			return;
		}
		// 根据播放类型设置播放器功能

		if (musicPO.getState() == 0
				|| musicPO.getState() == 9
				|| musicPO.getState() == 8) {
			// For state values 0, 9 and 8, share, favorite, download and lyrics are hidden; value
			// 9 brings share back, the cover stops opening lyrics, and report shows a toast
			// instead of its popup.
			sendMessageImageView.setVisibility(View.GONE);
			loveImageView.setVisibility(View.GONE);
			downloadImageView.setVisibility(View.GONE);
			ivImageLrc.setVisibility(View.GONE);
			if (musicPO.getState() == 9) {
				sendMessageImageView.setVisibility(View.VISIBLE);
				sendMessageImageView.setClickable(true);
			}

			llContent.setClickable(false);
			ivReport.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MyToast.makeText(context, "本地歌曲暂不支持！", Toast.LENGTH_SHORT).show();

				}
			});
		} else {
			// The other states re-show share, favorite and lyrics; the download button's
			// visibility is not changed in this branch.
			sendMessageImageView.setVisibility(View.VISIBLE);
			loveImageView.setVisibility(View.VISIBLE);
			ivImageLrc.setVisibility(View.VISIBLE);
			llContent.setClickable(true);
			ivReport.setOnClickListener(onReportClickListener);
		}

		sendMessageImageView.setBackgroundResource(R.drawable.btn_player_sendmusic);

		// 分享按钮设置可用
		loveImageView.setClickable(true);
		sendMessageImageView.setClickable(true);

		if (!TextUtils.isEmpty(musicPO.getFmName())
				&& !"null".equals(musicPO.getFmName())) {
			// The source label is updated here only when the source is an Fm with a non-empty
			// name.
			featuredStr = musicPO.getFmName();
			if (mPlayerService1 != null
					&& mPlayerService1.getObject() != null
					&& mPlayerService1.getObject() instanceof Fm) {
				Fm f = (Fm) mPlayerService1.getObject();
				if (f != null && !TextUtils.isEmpty(f.getName())) {
					fmNameTextView.setText("[" + f.getName() + "]");
				} else if (mPlayerService1 != null
						&& mPlayerService1.getObject() != null
						&& mPlayerService1.getObject() instanceof String) {
					if (!TextUtils
							.isEmpty(mPlayerService1.getObject().toString())) {
						fmNameTextView.setText("["
								+ mPlayerService1.getObject().toString() + "]");
					}
				}
			}
		} else {
			featuredStr = "播放器";
		}
		// For state values 1 to 6 and 0 the share button keeps its icon and stays clickable; any
		// other value, such as 8 or 9, clears the cai, ding and love flags.
		if (musicPO.getState() == 1
				|| musicPO.getState() == 0
				|| musicPO.getState() == 5
				|| musicPO.getState() == 6
				|| musicPO.getState() == 4
				|| musicPO.getState() == 3
				|| musicPO.getState() == 2) {

			sendMessageImageView.setBackgroundResource(R.drawable.btn_player_sendmusic);
			sendMessageImageView.setClickable(true);
		} else {

			musicPO.setCai(false);
			musicPO.setDing(false);
			musicPO.setLove(false);
		}
		// For an Fm source whose isTopOrThread is false, the flags are cleared and the favorite
		// icon is disabled; for any non-Fm source, cai and ding are set to true while love is left
		// as it was.
		if (mPlayerService1 != null
				&& mPlayerService1.getObject() != null
				&& mPlayerService1.getObject() instanceof Fm) {
			Fm f = (Fm) mPlayerService1.getObject();
			if (f != null) {
				if (!f.isTopOrThread()) {
					musicPO.setCai(false);
					musicPO.setDing(false);
					musicPO.setLove(false);
					loveImageView.setBackgroundResource(R.drawable.btn_player_favorites_disable);
					loveImageView.setClickable(false);
				}

			}
		} else {
			musicPO.setCai(true);
			musicPO.setDing(true);

		}

		// A favorite listener is attached only for a non-zero state with a non-empty music id;
		// otherwise the favorite button is hidden and disabled.
		if (musicPO.getState() != 0
				&& !Utils.isEmpty(musicPO.getMusicId())) {
			loveImageView.setOnClickListener(onLoveClickListener);
			loveImageView.setBackgroundResource(R.drawable.btn_player_favorites_disable);
		} else {
			loveImageView.setVisibility(View.GONE);
			loveImageView.setClickable(false);
		}


	}

	/**
	 * 播放
	 */
	OnClickListener btnPlayAndPauseOnClickListner = new OnClickListener() {

		// Toggles on the service's own state: when it is not paused and the player reports
		// playing, the track is paused, otherwise play is called. Each statistics call has its own
		// try block so a failure there never stops the pause or play.
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			if (mPlayerService1 == null) {
				return;
			}
			MediaPlayer mp = mPlayerService1.getMediaPlayer();

			try {

				if (mp != null) {
					if (!mPlayerService1.isPause()
							&& mPlayerService1.getMediaPlayer().isPlaying()) {
						try {

							Statistic.getInstance(context)
									.event("liushengji",
											"pause",
											"musicId="
													+ mPlayerService1
													.getPlayingMusic()
													.getMusicId()
													+ "&musicName="
													+ mPlayerService1
													.getPlayingMusic()
													.getMusicName(), "暂停",
											LoginBusiness.getTomId());

						} catch (Exception e) {
							e.printStackTrace();
						}
						mPlayerService1.pause();
						// After pausing, the button shows ic_pause, the same drawable the
						// constructor sets before initPlayerControlBar replaces it.
						ibPlayAndPause
								.setBackgroundResource(R.drawable.ic_pause);
					} else {

						try {
							MusicPO po = mPlayerService1.getPlayingMusic();
							if (po != null) {
								Statistic.getInstance(context).event(
										"liushengji",
										"play",
										"musicId=" + po.getMusicId()
												+ "&musicName="
												+ po.getMusicName() + "&fmId="
												+ po.getFmId(), "播放",
										LoginBusiness.getTomId());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mPlayerService1.play();
						ibPlayAndPause
								.setBackgroundResource(R.drawable.btn_player_pause);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};


	/**
	 * When the application holds a saved jump intent, it is marked not to save the jump state and
	 * replayed at its stored index. Otherwise a default Fm is built from the folder id "34190",
	 * stored as the pending jump and opened at index 25.
	 */
	public void actionCome() {
		int jumpTag = MainApplication.getInstance().getmJumpPlayListIndex();
		Intent intent = MainApplication.getInstance().getmJumpPlayListIntent();
		if (MainApplication.getInstance().getmJumpPlayListIntent() != null) {
			intent.putExtra(ShareData.SP_IS_SAVE_JUMP_STATE, false);
			MainApplication.getMain().jump(jumpTag, intent);
		} else {
			HomeItem hi = new HomeItem();
			hi.setTitle("我的超集榜");
			hi.setTag("hotSong");
			hi.setFolderID("34190");
			Fm mFm = new Fm();
			// Integer.valueOf parses the folder id string set just above, so the Fm id is 34190.
			mFm.setId(Integer.valueOf(hi.getFolderID()));
			Intent intentFM = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("fm", mFm);
			intentFM.putExtras(bundle);
			intentFM.putExtra("from", "MyMusicLib");
			intentFM.putExtra("tag", "hotSong");
			MainApplication.getInstance().setPreJumpPlayListAndIntent(25,
					intentFM);
			MainApplication.getInstance().setJumpPlayListAndIntent();
			MainApplication.getMain().jump(25, intentFM);
		}

	}

	/**
	 * 下一首
	 */

	OnClickListener btnNextOnClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mPlayerService1 == null) {
				return;
			}
			// The service advances before the event is logged, and the logged id comes from the
			// musicPO field, which is not reloaded here.
			mPlayerService1.next(false);

			String musicId = "";
			String name = "";
			// If musicPO is null, the exception is swallowed and both parts stay empty, so the
			// event data is "".
			try {
				musicId = musicPO.getMusicId();
				name = musicPO.getMusicName();
				musicId = "musicId=" + musicId;
				name = "&musicName=" + name;
			} catch (Exception e) {
			}

			Statistic.getInstance(context).event("liushengji", "next",
					musicId + name, "下一首", LoginBusiness.getTomId());
		}
	};

	/**
	 * 上一首
	 */
	OnClickListener btnPrevOnClickListner = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (mPlayerService1 == null) {
				return;
			}
			// The previous-track event is logged with empty data; only the call to prev depends on
			// the service.
			mPlayerService1.prev(false);
			try {
				Statistic.getInstance(context).event("liushengji", "previous",
						"", "上一首", LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	View.OnClickListener playModeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPlayerService1 == null) {
				return;
			}

			// Cycles the mode 1 to 2 to 3 and back to 1, toasting the name of the new mode; any
			// other value is written back unchanged without a toast.
			int mode = mPlayerService1.getPlayMode();
			switch (mPlayerService1.getPlayMode()) {
				case 1:
					mode = 2;
					MyToast.makeText(context, "顺序播放", 0).show();
					break;
				case 2:
					mode = 3;
					MyToast.makeText(context, "单曲播放", 0).show();
					break;
				case 3:
					mode = 1;
					MyToast.makeText(context, "随机播放", 0).show();
					break;
			}
			mPlayerService1.setPlayMode(mode);
			setPlayerModeIcon();
		}
	};

	private View.OnClickListener onReportClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new popup is created on every tap for the currently playing track; its refresh
			// callback sends 203 to lrcHandler whatever isRefresh says.
			mPopwindowForWarning = new PopwindowForReport(ivReport, mPlayerService1.getPlayingMusic());
			mPopwindowForWarning.setRefreshLrcCallBack(new PopwindowForReport.ReloadLrcCallBack() {
				@Override
				public void refreshLrc(boolean isRefresh) {
					lrcHandler.sendEmptyMessage(203);
				}
			});
			mPopwindowForWarning.showPopWindow();
		}
	};

	/**
	 * 收藏
	 */
	private View.OnClickListener onLoveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loveEvent();
		}
	};

	/**
	 * Toggle state for the lyrics button, starting at true so the first tap shows lyrics; only
	 * this listener flips it, and the other paths that switch views leave it as it is.
	 */
	boolean touchFirst = true;
	private View.OnClickListener onLrcClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (touchFirst) {
				showLrcView();
				ivReport.setVisibility(View.VISIBLE);
				if (mLrcVisibilityCallBack != null) {
					mLrcVisibilityCallBack.setLrcVisible(true);
				}
				touchFirst = false;
			} else {
				showAblumCover();
				if (mLrcVisibilityCallBack != null) {
					mLrcVisibilityCallBack.setLrcVisible(false);
				}
				touchFirst = true;
			}
		}
	};

	/**
	 * Opens the folder picker for the playing track and logs a favorite event carrying its id,
	 * name, fm id and playlist type.
	 */
	private void loveEvent() {
		if (mPlayerService1 == null) {
			return;
		}
		if (mPlayerService1.getPlayingMusic() == null) {
			return;
		}
		musicPO = mPlayerService1.getPlayingMusic();

		if (musicPO == null) {
			MyToast.makeText(context, R.string.choose_song, Toast.LENGTH_LONG)
					.show();
			return;
		}

		MusicPO mpo = mPlayerService1.getPlayingMusic();


		// A new picker is created only when none exists or the previous one is no longer showing,
		// so repeated taps do not stack dialogs.
		if (selectJoinMyFolder == null || !selectJoinMyFolder.isShowing()) {

			selectJoinMyFolder = new SelectJoinMyFolder(context, mpo,
					mDownloadService);
			selectJoinMyFolder.show();
		}

		String data = "";

		try {
			if (mpo != null) {
				data = "musicId=" + mpo.getMusicId() + "&musicName="
						+ mpo.getMusicName();
				data += "&fmId=" + mpo.getFmId();
				data += "&playType=" + (mPlayerService1.getPlayListType());
			}

			Statistic.getInstance(context).event("liushengji", "playerLove",
					data, "播放器收藏", LoginBusiness.getTomId());
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * 设置播放器模式图标
	 */
	private void setPlayerModeIcon() {
		// Without a service, the mode comes from preferences named after the app_name string,
		// where -1 means nothing is stored. Modes 1, 2 and 3 map to the random, list-loop and
		// single-loop icons, -1 falls back to list-loop, and any other value leaves the icon
		// unchanged.
		int playMode;
		if (mPlayerService1 == null) {
			SharedPreferences spf = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
			playMode = spf.getInt(ShareData.SP_PLAYER_MODE, -1);
		} else {
			playMode = mPlayerService1.getPlayMode();
		}
		if (playMode != -1) {
			switch (playMode) {
				case 1:
					ivPlayerMode.setBackgroundResource(R.drawable.pp_ib_play_mode_random_pressed);
					break;
				case 2:
					ivPlayerMode.setBackgroundResource(R.drawable.pp_ib_play_mode_list_loop_pressed);
					break;
				case 3:
					ivPlayerMode.setBackgroundResource(R.drawable.pp_ib_play_mode_single_loop_pressed);
					break;
			}
		} else {
			ivPlayerMode.setBackgroundResource(R.drawable.pp_ib_play_mode_list_loop_pressed);
		}


	}

	/**
	 * Lets the host follow which view is showing: true for lyrics, false for the album cover.
	 */
	public interface LyricVisibilityCallBack {
		public void setLrcVisible(boolean isLrcVisble);
	}


	public void setLyricVisibilityCallBack(LyricVisibilityCallBack visibilityCallBack) {
		this.mLrcVisibilityCallBack = visibilityCallBack;
	}

	private View.OnClickListener onSendMessageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The share dialog opens only when a service is set and NetWorkTool.NetWorkStatus
			// returns true, but the share event is logged on every tap.
			if (mPlayerService1 != null && NetWorkTool.NetWorkStatus(context)) {
				ShareDiaog shareDiaog = new ShareDiaog(context, musicPO,
						mPlayerService1.getObject());
				shareDiaog.show();
			}

			try {
				Statistic.getInstance(context).event("liushengji",
						"playerShare", "", "播放器页面分享",
						LoginBusiness.getTomId());
			} catch (Exception e) {
				e.printStackTrace();
			}


		}

	};
	private SelectJoinMyFolder selectJoinMyFolder = null;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * built this view; it also runs downLoadMusicRunable on that thread. Message 0 shows the cache
	 * failure toast, 1 shows cache started and -1 shows the empty-playlist toast.
	 */
	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case 0:
					MyToast.makeText(
							context,
							String.format(
									context.getResources().getString(
											R.string.add_song_to_cachelist_failure),
									musicPO.getMusicName()), Toast.LENGTH_SHORT)
							.show();
					break;
				case 1:
					MyToast.makeText(
							context,
							String.format(
									context.getResources().getString(
											R.string.cache_started), musicPO
											.getMusicName()), Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					MyToast.makeText(context, R.string.playlist_empty,
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;

			}
			super.handleMessage(msg);
		}
	};

	private Handler autoDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj == null || !(msg.obj instanceof FolderInfo)) {
				return;
			}
			FolderInfo folder = (FolderInfo) msg.obj;
			// 判断是否自动下载
			int state = DBUtils.queryAutoDownloadState(context, folder);
			if (state == 1 && musicPO != null && musicPO.getState() != 4) {
				if (musicPO.getState() == 3 || musicPO.getState() == 2) {
					if (mDownloadService != null) {
						musicPO.setState(5);
						// 暂停下载
						DBUtils.updateState(context, musicPO);
					} else {
						musicPO.setState(5);
						DBUtils.updateState(context, musicPO);
					}
				} else if (musicPO.getState() == 5 || musicPO.getState() == 1) {
					if (mDownloadService != null) {
						musicPO.setState(2);
						new Thread(new Runnable() {
							@Override
							public void run() {
								mDownloadService.addAutoDownloadTask(musicPO);
							}
						}).start();

					}

				}
			}

		}
	};

	private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (musicPO != null) {
				String musicId;
				String name;
				String data = "";
				// The track's status is refreshed from the database first, so the state checks
				// below use the stored download state.
				DBUtils.getMusicStatus(context, musicPO);

				// State 4 and states 3 or 2 only show a toast; any other state goes through the
				// storage, free space and network checks before the confirmation dialog.
				if (musicPO.getState() == 4) {
					MyToast.makeText(context, R.string.downloaded,
							Toast.LENGTH_SHORT).show();
				} else if (musicPO.getState() == 3
						|| musicPO.getState() == 2) {
					MyToast.makeText(context, "正在下载……", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (Environment.MEDIA_MOUNTED.equals(
							Environment.getExternalStorageState())) {
						// The SD card free size must exceed 10, in the unit FileUtil returns;
						// otherwise a dialog reports insufficient space.
						if (FileUtil.getSdcardFreeSize() > 10) {
							if (NetWorkTool.NetWorkStatus(context)) {
								new NotWifiDialog(context,
										new NotWifiDialog.CallBack() {
											@Override
											public void callback(boolean isSure) {
												// The download work is posted only when the dialog
												// reports confirmation; declining leaves the track
												// untouched.
												if (isSure) {
													MyHandler
															.post(downLoadMusicRunable);
												}
											}
										});
							}
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setMessage("你的手机SD卡剩余空间不足，无法缓存。");
							builder.setPositiveButton("确认", null);

							builder.show();
						}

					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(R.string.SDCard_error);
						builder.setPositiveButton("确认", null);

						builder.show();
					}
					// The download event is logged once the checks have run, whichever dialog or
					// toast they produced, with the source's fm id and name or its text appended.
					try {
						if (musicPO != null) {
							musicId = "";
							name = "";

							musicId = musicPO.getMusicId();
							name = musicPO.getMusicName();
							musicId = "musicId=" + musicId;
							name = "&musicName=" + name;
							data = musicId + name;

							Object object = mPlayerService1.getObject();

							if (mPlayerService1.getObject() != null) {
								if (object instanceof Fm) {
									Fm f = (Fm) object;

									data += "&fmId=" + f.getId();
									data += "&from=" + f.getName();
								} else if (object instanceof String) {
									data += "&from=" + object.toString();
								}
							}

							Statistic.getInstance(context).event(
									"liushengji",
									"playerDownload",
									data,
									"播放器下载",

									LoginBusiness.getTomId());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

	};

	/**
	 * Registers the current track for download and reports the result to MyHandler: -1 when there
	 * is no track, 0 when it stays in the failed case, 1 once the task has been queued and
	 * broadcast.
	 */
	private Runnable downLoadMusicRunable = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = -1;
			if (musicPO != null) {
				musicPO.setDownLoadNotList("is_download_not_list");
				message.what = 0;
				try {
					// The track is inserted into the database only if its id is not already
					// stored, so repeated downloads do not duplicate the row.
					if (!DBUtils.musicExists(context, musicPO.getMusicId())) {
						DBUtils.addMusic(context, musicPO);
					}
					if (mDownloadService != null) {
						// State 3 is set before the task is queued, matching the in-progress check
						// in the download click handler.
						musicPO.setState(3);
						mDownloadService.addTask(musicPO);
						broadCastDownload(musicPO);
						message.what = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			MyHandler.sendMessage(message);
			// Drops any other queued posts of this same runnable, so several confirmations queued
			// together start a single task.
			MyHandler.removeCallbacks(this);
		}
	};

	/**
	 * 缓存下载广播
	 */
	public void broadCastDownload(MusicPO po) {
		// Broadcasts the track as a Serializable extra under download_music_param so receivers can
		// update their download lists.
		Intent intent = new Intent("download_action");
		Bundle bundle = new Bundle();
		bundle.putSerializable("download_music_param", po);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	public void setViewImage(View v, String url) {
		LogUtil.Verbose(getClass().getSimpleName(), "setViewImage");
		// The view must be an ImageView, otherwise the cast throws ClassCastException.
		ImageLoader.getInstance().displayImage(url, (ImageView) v);
	}

	public void onClose() {
		// Stops and clears the ImageLoader singleton, which affects every user of that loader and
		// not only this panel.
		ImageLoader.getInstance().stop();
		ImageLoader.getInstance().clearMemoryCache();
	}

	public void setShowAlbumOrLrc() {
		// Restores whichever view the shared static flag last recorded, so the choice carries over
		// between panel instances.
		if (ShareData.isLrcOrAlbum) {
			showLrcView();
			ivReport.setVisibility(View.VISIBLE);
			if (mLrcVisibilityCallBack != null) {
				mLrcVisibilityCallBack.setLrcVisible(true);
			}
		} else {
			showAblumCover();
			if (mLrcVisibilityCallBack != null) {
				mLrcVisibilityCallBack.setLrcVisible(false);
			}
		}
	}

	public void showAblumCover() {
		rlNoLrc.setVisibility(View.GONE);
		tvBegLrc.setVisibility(View.GONE);
		llContent.setVisibility(View.VISIBLE);
		lvLyric.setVisibility(View.GONE);
		// The toggle icon switches to its lyrics form while the cover is shown.
		ivImageLrc.setImageResource(R.drawable.btn_player_sendmusic_lrc);

		// Only this method and showLrcView write the shared flag; the loading and no-lyrics views
		// leave it as it is.
		ShareData.isLrcOrAlbum = false;
		LogUtil.Verbose("isLrcOrAlbum", "isLrcOrAlbum showAblumCover:" + ShareData.isLrcOrAlbum);

	}

	public void showLoadLrcView() {
		LogUtil.Verbose("showLyric", "showLoadLrcView");
		tvLrcTips.setText("正在加载中...");
		rlNoLrc.setVisibility(View.VISIBLE);
		tvLrcTips.setVisibility(View.VISIBLE);
		tvBegLrc.setVisibility(View.GONE);
		// The cover is made INVISIBLE rather than GONE, so it keeps its space while the status
		// panel is shown.
		llContent.setVisibility(View.INVISIBLE);
		lvLyric.setVisibility(View.GONE);
	}

	public void showLrcView() {
		LogUtil.Verbose("showLyric", "showLrcView");
		rlNoLrc.setVisibility(View.GONE);
		tvLrcTips.setVisibility(View.GONE);
		tvBegLrc.setVisibility(View.GONE);
		ivReport.setVisibility(View.VISIBLE);
		llContent.setVisibility(View.INVISIBLE);
		lvLyric.setVisibility(View.VISIBLE);
		ivImageLrc.setImageResource(R.drawable.btn_player_sendmusic_photo);
		ShareData.isLrcOrAlbum = true;
		LogUtil.Verbose("isLrcOrAlbum", "isLrcOrAlbum showLrcView:" + ShareData.isLrcOrAlbum);
	}

	public void showNoLrcView() {
		LogUtil.Verbose("showLyric", "showNoLrcView");
		tvLrcTips.setText("暂时没有歌词，");
		rlNoLrc.setVisibility(View.VISIBLE);
		tvLrcTips.setVisibility(View.VISIBLE);
		tvBegLrc.setVisibility(View.VISIBLE);
		llContent.setVisibility(View.INVISIBLE);
		lvLyric.setVisibility(View.GONE);
	}

	public void showNotGetLrcPath() {
		LogUtil.Verbose("showLyric", "showNoLrcView");
		tvLrcTips.setText("网络不稳定，请稍后再试！");
		rlNoLrc.setVisibility(View.VISIBLE);
		tvLrcTips.setVisibility(View.VISIBLE);
		tvBegLrc.setVisibility(View.GONE);
		ivReport.setVisibility(View.VISIBLE);
		llContent.setVisibility(View.INVISIBLE);
		lvLyric.setVisibility(View.GONE);
	}

	public void setDownloadService(DownloadService mDownloadService) {
		this.mDownloadService = mDownloadService;
	}

	public String getFeaturedStr() {
		return featuredStr;
	}

	public void setFeaturedStr(String featuredStr) {
		this.featuredStr = featuredStr;
	}

	public int getLrcViewHeight() {
		return lrcViewHeight;
	}

	/**
	 * For an Fm source with a producer, the title becomes an HTML line naming the producer in
	 * color, using the nickname or, if that is empty, the user name; otherwise the title is
	 * unchanged.
	 */
	public void setUser() {
		if (mPlayerService1 != null
				&& mPlayerService1.getObject() != null
				&& mPlayerService1.getObject() instanceof Fm) {
			Fm fm = (Fm) mPlayerService1.getObject();
			UserInfo user = fm.getProducer();
			if (user != null) {
				String name = TextUtils.isEmpty(user.getUserNickName()) ? user
						.getUserName() : user.getUserNickName();
				String ts = "由 " + "<font color='#ef651d'>" + name + "</font> "
						+ "分享";
				tvSongTitle.setText(Html.fromHtml(ts));
			}
		}
	}

	public void RefreshNetState() {
		// Reads the static NetWorkTool.isConnect value; the hint bar is shown only while it is
		// false.
		if (NetWorkTool.isConnect) {
			rlHint.setVisibility(View.GONE);
		} else {
			rlHint.setVisibility(View.VISIBLE);
		}
	}
}
