/*
 * Feeds a ListView of FM stations: each row is drawn from a shared list of Fm objects, station
 * icons load in the background, and the station that the bound FMService is playing gets a mark.
 * The constructor binds to FMService through the application object. The ServiceConnection fills
 * fmService once the binding arrives, so rows drawn before then show no playing mark. The first
 * getView call adopts the parent ListView and installs the item click handler. That handler shows
 * a network-type dialog, then a timed dialog that calls playFM and reports the result when it
 * completes.
 */
package com.dordavo.android.act;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.player.FMService;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.dordavo.android.views.common.NotWifiDialog;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rotate3d.RotationHelper;

public class FmAdapter extends BaseAdapter {
	private static final String tag = "FmAdapter";
	private LayoutInflater mInflater;
	private List<Fm> list = new ArrayList<Fm>();
	private Context context;
	private ListView listView;
	private FMService fmService = null;
	/**
	 * Icon cache keyed by row position, not by station id; soft references let the system reclaim
	 * icons, after which getView removes the entry and shows the default icon.
	 */
	Map<Integer, SoftReference<Drawable>> drawableMap = new HashMap<Integer, SoftReference<Drawable>>();
	private AsyncImageLoader mImageLoader1;

	public FmAdapter(Context context, List<Fm> list) {
		this.context = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		mImageLoader1 = new AsyncImageLoader();
		// BIND_AUTO_CREATE starts the service if needed, but the binder only arrives later through
		// conn, so fmService stays null until then.
		Intent mIntent = new Intent(MainApplication.getMain(), FMService.class);
		MainApplication.getMain().bindService(mIntent, conn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Releases the binding made at construction; the adapter's owner calls it when it is destroyed.
	 */
	public void unbind() {
		// An exception from unbindService, such as the IllegalArgumentException Android throws for
		// a connection that is not registered, is only logged.
		try {
			MainApplication.getMain().unbindService(conn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		return list != null && list.size() != 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.size() != 0 ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// The adapter has no ListView reference until its first draw, so the click handler is
		// attached here, once, on the parent passed in; the cast assumes that parent is a
		// ListView.
		if (listView == null) {
			listView = (ListView) parent;
			listView.setOnItemClickListener(itemClick);
		}
		ViewHolder vh;
		// A row is inflated, and its child views cached in a ViewHolder tag, only when there is no
		// view to reuse. A reused row still shows an earlier station, so every field below is set
		// again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fm_adapter, null);
			vh = new ViewHolder();
			vh.ivIcon = (ImageView) convertView.findViewById(R.id.fm_icon);
			vh.tvName = (TextView) convertView.findViewById(R.id.fm_name);
			vh.ivIsPlaying = (ImageView) convertView
					.findViewById(R.id.fm_is_playing);
			vh.tvAscription = (TextView) convertView
					.findViewById(R.id.fm_ascription);
			vh.tvListenNum = (TextView) convertView
					.findViewById(R.id.fm_listener_num);
			vh.tvPlayNum = (TextView) convertView.findViewById(R.id.fm_play_num);
			vh.pbTopPercent = (ProgressBar) convertView.findViewById(R.id.fm_pb_top_percent);
			
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		if (list != null && list.size() != 0) {
			final Fm fm = list.get(position);
			// There are three cases. A live cached icon is shown. A cached entry whose drawable
			// was reclaimed is removed and the default icon is shown. With no entry, the default
			// icon is shown and a load starts, which fills the cache and redraws the list.
			if (drawableMap.containsKey(position)) {
				if (drawableMap.get(position).get() == null) {
					drawableMap.remove(position);
					vh.ivIcon
							.setBackgroundResource(R.drawable.fm_default_icon);
				} else {
					vh.ivIcon
							.setBackgroundDrawable(drawableMap.get(position)
									.get());
				}
			} else {
				vh.ivIcon.setBackgroundResource(R.drawable.fm_default_icon);
				setViewImage(position, fm.getImageUrl());
			}

			vh.tvName.setText(fm.getName());
			vh.tvListenNum.setText("听众人数:"+fm.getListenNum());

			// The playing mark needs a bound service whose current station has a positive id, and
			// it goes only on the matching row; e.g. service station id 7 marks just the row whose
			// Fm id is 7.
			if (fmService != null && fmService.getFm() != null
					&& fmService.getFm().getId() > 0) {
				if (fm.getId() == fmService.getFm().getId()) {
					vh.ivIsPlaying.setVisibility(View.VISIBLE);
				} else {
					vh.ivIsPlaying.setVisibility(View.INVISIBLE);
				}
			} else {
				vh.ivIsPlaying.setVisibility(View.INVISIBLE);
			}
			// A missing producer or nickname throws here; the exception is swallowed and the label
			// is not set.
			try {
				vh.tvAscription.setText("由 " + fm.getProducer().getUserNickName()
						+ " 精选");
			}catch (Exception e) {
			}

			vh.tvPlayNum.setText("播放次数:" + fm.getPlayNum());
			vh.tvListenNum.setText("收听人数:" + fm.getListenNum());
			vh.pbTopPercent.setProgress(fm.getTopPercent());
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivIcon, ivIsPlaying;
		TextView tvName;
		TextView tvListenNum;
		TextView tvPlayNum;
		TextView tvAscription;
		ProgressBar pbTopPercent;
	}

	/**
	 * The callback caches a drawable only when it has a positive intrinsic width, stores it under
	 * the position the request was made for, then redraws the list. Because a null or zero-width
	 * result stores nothing, the next draw of that row asks for the icon again.
	 */
	void setViewImage(final int position, String url) {
		mImageLoader1.loadDrawable(url,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null
								&& imageDrawable.getIntrinsicWidth() > 0) {
							drawableMap.put(position,
									new SoftReference<Drawable>(imageDrawable));
							notifyDataSetChanged();
						}
					}
				});
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Each tap first shows NotWifiDialog; playback goes ahead only when its callback
			// passes isNext as true.
			new NotWifiDialog(context, new NotWifiDialog.CallBack() {

				@Override
				public void callback(boolean isNext) {
					if (isNext) {
						try {
							final Fm fm = list.get(position);
							TimeConsumingDialog tc = new TimeConsumingDialog(
									context, "正在获取FM信息并播放,请稍候",
									new TimeConsumingDialog.TimeConsumingCallBack() {

										// Holds playFM's return code from onExecute to onComplete.
										// onComplete maps -1, -2 and -3 to failure toasts (play
										// list, current song, song address) and 1 to success.
										int result = 1;

										@Override
										public void onTimeOut(Bundle bundle) {

										}

										@Override
										public void onExecute(Bundle bundle) {
											// onExecute only calls playFM and stores its code; any
											// response on screen is left to onComplete.
											if (fmService != null) {
												result = fmService
														.playFM(fm);
											}

										}

										@Override
										public void onComplete(Bundle bundle) {
											switch (result) {
											case -1:
												Toast.makeText(context,
														"获取FM播放列表失败，无法播放此FM",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case -2:
												Toast.makeText(context,
														"获取当前播放歌曲失败，无法播放此FM",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case -3:
												Toast.makeText(context,
														"获取歌曲地址失败，无法播放此FM",
														Toast.LENGTH_SHORT)
														.show();
												break;
											// On success the list is redrawn so the playing mark
											// moves to this station, then a RotationHelper is
											// applied to the main object's rlMain with the
											// arguments 0 and -90.
											case 1:
												FmAdapter.this
														.notifyDataSetChanged();
												((MainApplication) context
														.getApplicationContext())
														.getMain();
												RotationHelper rh = new RotationHelper(
														MainApplication
																.getMain(), 5);
												rh.applyFirstRotation(
														((MainApplication) context
																.getApplicationContext())
																.getMain().rlMain,
														0, -90);
												break;
											}

										}

									});

							// Exceptions from reading the list or starting the dialog are logged,
							// and the tap is dropped.
							tc.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			});
		}
	};

	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the binder to be FMService's FMBinder. fmService is set only here
			// and is read by getView and the click handler.
			FMService.FMBinder fmBinder = (FMService.FMBinder) service;
			fmService = fmBinder.getService();
		}

	};

}
