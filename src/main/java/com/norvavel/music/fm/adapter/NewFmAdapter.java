/*
 * Backs a ListView of Fm entries, building each row from a ViewHolder and filling in the name, the
 * description, a count line, a cover image and an update badge. isSearchMusic picks the row
 * layout, and it also picks the label used for the statistics event. On the first getView the
 * adapter takes the parent ListView and installs its own item click listener. When the network is
 * up, a click forwards the tapped Fm to MainApplication's jump and clears that Fm's badge flag.
 * playFm either broadcasts a play request and finishes the host activity, or opens PlayerPanel2,
 * and then logs a statistics event.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.UserInfo;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

public class NewFmAdapter extends BaseAdapter {
	private final static String tag = "FmAdapter";
	private Context context;
	private List<Fm> list = new ArrayList<Fm>();
	private LayoutInflater mInflater;
	/**
	 * Read when rows are inflated, when the producer line is filled, in playFm and for the
	 * statistics label, so set it before the first getView; rows inflated earlier are reused
	 * whatever the flag is now.
	 */
	public boolean isSearchMusic = false;// 是否搜索
	/**
	 * Only when this and isSearchMusic are both true does playFm broadcast and finish the activity
	 * instead of opening the player.
	 */
	public boolean isPlayer = false;// 是否播放
	/**
	 * Only the value 2 changes the count line, to show the play count; any other value shows the
	 * update date.
	 */
	private int type = 0;
	/**
	 * Also sent as the "tag" extra on item clicks and in playFm.
	 */
	private String strTag; // tag = top，需要处理榜单名称
	private DisplayImageOptions options;
	/**
	 * Null until the first getView, which fills it from that call's parent.
	 */
	private ListView listView;

	/**
	 * The list is kept by reference, so the caller's later changes show up after
	 * notifyDataSetChanged. Images use album_temp both while loading and for an empty URI, and are
	 * cached in memory and on disk.
	 */
	public NewFmAdapter(Context context, List<Fm> fmInfoes) {
		super();
		this.context = context;
		this.list = fmInfoes;
		mInflater = LayoutInflater.from(this.context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.album_temp)
				.showImageForEmptyUri(R.drawable.album_temp)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Same setup as the two-argument constructor, plus strTag.
	 */
	public NewFmAdapter(Context context, List<Fm> fmInfoes, String tag) {
		super();
		this.context = context;
		this.list = fmInfoes;
		strTag = tag;
		mInflater = LayoutInflater.from(this.context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.album_temp)
				.showImageForEmptyUri(R.drawable.album_temp)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Runs the three-argument constructor first, then sets type.
	 */
	public NewFmAdapter(Context context, List<Fm> fmInfoes, String tag, int type) {
		this(context, fmInfoes, tag);
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both count as zero rows.
		if (list == null || list.size() == 0) {
			return 0;
		}
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is null or empty; any other position goes straight to
		// list.get, with no bounds check.
		if (list == null || list.size() == 0) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Only the first call wires the click listener, and it casts the parent, so this adapter
		// must be attached to a ListView.
		if (listView == null) {
			listView = (ListView) parent;
			listView.setOnItemClickListener(itemClick);
		}
		final ViewHolder holder;
		// Views are inflated with a null parent. A recycled view keeps whichever layout was chosen
		// when it was first inflated.
		if (view == null) {
			if (isSearchMusic) {
				view = mInflater.inflate(R.layout.new_fm_adapter_for_search,
						null);
			} else {
				view = mInflater.inflate(R.layout.new_fm_adapter, null);
			}
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.fm_icon);
			holder.tvName = (TextView) view.findViewById(R.id.fm_name);
			holder.tvUpdateDate = (TextView) view
					.findViewById(R.id.fm_updatedate);
			holder.tvfoldercount = (TextView) view
					.findViewById(R.id.tv_folder_count);
			holder.tvUpdataNum = (TextView) view
					.findViewById(R.id.tv_update_num);
			holder.dash = (ImageView) view.findViewById(R.id.dash);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (list != null && list.size() != 0) {
			// The badge is hidden first so that a recycled row does not keep the previous item's
			// badge; it is shown again further down only when the current item qualifies.
			holder.tvUpdataNum.setVisibility(View.GONE);
			final Fm fm = list.get(position);
			if (null != fm) {
				String strIcon = fm.getImageUrl();
				// The text "null" counts as no URL. The count line and the image are filled only
				// inside this branch; otherwise they are cleared.
				if (!TextUtils.isEmpty(strIcon) && !strIcon.equals("null")) {
					// Example: 12 files and a play count of 300 give "12首 | 人气 300"; with any
					// other type the same item reads "12首 | " followed by its update date.
					if (type == 2) {
						holder.tvfoldercount.setText(fm.getFileCount() + "首"
								+ " | " + "人气" + " " + fm.getPlayNum());
					} else {
						holder.tvfoldercount.setText(fm.getFileCount() + "首"
								+ " | " + fm.getUpdateDate());
					}

					// The fade-in runs only when a bitmap actually arrives, not for the stub
					// image.
					ImageLoader.getInstance().displayImage(strIcon, holder.ivIcon,options, new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if(loadedImage != null){
								Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
								holder.ivIcon.setAnimation(animation);
								animation.start();
							}
						}
					});
				} else {
					holder.tvfoldercount.setText("");
					// Loading a null URI lets the loader apply the showImageForEmptyUri drawable,
					// so a recycled row drops the previous item's cover.
					ImageLoader.getInstance().displayImage(null, holder.ivIcon, options);
				}
				// One of the two layouts may lack this view, hence the null checks. An empty
				// description hides the view.
				if (holder.tvUpdateDate != null && fm.getDesc() != null && !TextUtils.isEmpty(fm.getDesc())) {
					holder.tvUpdateDate.setVisibility(View.VISIBLE);
					// Example: a 45-character description shows its first 40 characters plus
					// "..."; a 41-character one shows in full. At exactly 42 characters it is
					// already cut to 40.
					if(fm.getDesc().length() >= 42){
						holder.tvUpdateDate.setText(fm.getDesc().substring(0, 40) + "...");
					}else{
						holder.tvUpdateDate.setText(fm.getDesc());
					}
				} else if (holder.tvUpdateDate != null) {
					holder.tvUpdateDate.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(fm.getName())) {
					// In the "top" list the substring is replaced and written back into the Fm, so
					// a later click or rebind carries the new name.
					if (!TextUtils.isEmpty(strTag) && strTag.equalsIgnoreCase("top")) {
						if (fm.getName().contains("流声榜")) {
							holder.tvName.setText(fm.getName().replace("流声榜",
									"超集榜"));
							fm.setName(holder.tvName.getText().toString());
						} else {
							holder.tvName.setText(fm.getName());
						}
					} else {
						holder.tvName.setText(fm.getName());
					}
				}

				// Runs after the description step and writes to the same TextView, so in search
				// mode a non-empty producer name replaces the description.
				if (isSearchMusic) {
					UserInfo userInfo = fm.getProducer();
					if (userInfo != null) {
						if (!TextUtils.isEmpty(userInfo.getUserName())) {
							holder.tvUpdateDate.setVisibility(View.VISIBLE);
							holder.tvUpdateDate.setText(userInfo.getUserName());
						}
					}
				}
				// The badge is shown only when the count is positive and the flag is 1. Counts
				// above 99 display as "99", so 150 shows "99".
				if (fm.getUpdateNum() > 0
						&& fm.getIsShowUpdateNum() == 1) {
					holder.tvUpdataNum.setVisibility(View.VISIBLE);
					if (fm.getUpdateNum() > 99) {
						holder.tvUpdataNum.setText("99");
					} else {
						holder.tvUpdataNum.setText("" + fm.getUpdateNum());
					}
				}
			}

		}
		return view;
	}

	static class ViewHolder {
		ImageView ivIcon, dash;
		TextView tvName, tvUpdateDate, tvfoldercount, tvUpdataNum;
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Fm fmTem = null;
			// Guards against positions outside the list, such as header or footer rows the
			// ListView may add.
			if (position >= 0 && position < list.size()) {
				fmTem = list.get(position);
			}
			if (null != fmTem) {
				// Nothing happens while offline.
				if (NetWorkTool.NetWorkStatus(context)) {
					Intent intent = new Intent();
					Bundle bl = new Bundle();
					bl.putSerializable("fm", fmTem);
					intent.putExtras(bl);
					intent.putExtra("from", "newFm");
					intent.putExtra("tag", strTag);
					MainApplication mapp = (MainApplication) ((Activity) context)
							.getApplication();
					// An exception from jump is printed and swallowed, and the badge flag is still
					// cleared afterwards.
					try {
						MainApplication.getMain().jump(25, intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The row shows this only when it is bound again, since no
					// notifyDataSetChanged is issued here.
					fmTem.setIsShowUpdateNum(0);
				}
			}
		}
	};

	/**
	 * 播放相应的Fm
	 * 
	 * @param fmid
	 */
	public void playFm(int fmid) {
		// The broadcast carries the id as a string. The cast requires context to be an Activity,
		// which is finished right away.
		if (isPlayer && isSearchMusic) {
			Intent playFmIntent = new Intent("broadcast_play_star_fm");
			playFmIntent.putExtra("fmId", Integer.toString(fmid));
			context.sendBroadcast(playFmIntent);
			((Activity) context).finish();
		} else {
			// The FM id travels to PlayerPanel2 as a string extra, together with strTag.
			MainApplication.getInstance().setJumpPlayListAndIntent();
			Intent intent = new Intent(context, PlayerPanel2.class);
			Bundle bl = new Bundle();
			intent.putExtra("isFmPlay", true);
			intent.putExtra("playFmID", Integer.toString(fmid));
			intent.putExtra("tag", strTag);
			intent.putExtras(bl);
			context.startActivity(intent);
		}

		// 发送统计日志
		try {
			// Search mode and list mode log different event names. Any failure in the statistics
			// call is printed and ignored, so playback has already started regardless.
			if (isSearchMusic) {
				Statistic.getInstance(context).event("liushengji",
						"searchListItemClick", "fmId=" + fmid, "点击搜索选集列表",
						LoginBusiness.getTomId());
			} else {
				Statistic.getInstance(context).event("liushengji",
						"FmlistItemClick", "fmId=" + fmid, "点击选集列表",
						LoginBusiness.getTomId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
