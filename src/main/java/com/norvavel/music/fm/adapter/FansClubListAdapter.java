/*
 * Binds a list of fan club records to ListView rows, each showing a cover image, level badges,
 * name, member count and leader name. getView inflates or reuses a row through a ViewHolder. On
 * its first call it also takes the parent ListView and installs the adapter's own click listener.
 * A click turns the tapped club's id into a Message for the handler given at construction and,
 * when a user id is present, records a statistics event. The list and the handler are shared by
 * reference with the caller.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.FansClubLevelView;
import com.norvavel.statistic.Statistic;

import java.util.List;

/**
 * 粉丝团列表
 */
public class FansClubListAdapter extends BaseAdapter {
	/**
	 * Held by reference and read on every call; getCount calls size() on it without a check, so it
	 * must be non-null.
	 */
	private List<FansClubInfo> dataList;
	private LayoutInflater mInflater;
	/**
	 * Set from the parent on the first getView call, which is also where the click listener is
	 * attached, so rows respond to clicks only after a row has been drawn.
	 */
	private ListView listView;
	private DisplayImageOptions options;
	private Context mContext;
	/**
	 * May be null; clicks are then ignored and no statistics event is sent.
	 */
	private Handler mHandler;

	public FansClubListAdapter(Context context, List<FansClubInfo> list,
			Handler handler) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		dataList = list;
		mHandler = handler;
		// The stub, empty-URI and failure states all show the same default drawable, and RGB_565
		// stores two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.showStubImage(R.drawable.fans_all_default)
				.showImageForEmptyUri(R.drawable.fans_all_default)
				.showImageOnFail(R.drawable.fans_all_default).cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int idx) {
		// Returns the position itself, not the FansClubInfo; code that needs the record must index
		// dataList.
		return idx;
	}

	@Override
	public long getItemId(int idx) {
		return idx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (listView == null) {
			listView = (ListView) parent;
			listView.setOnItemClickListener(itemClick);
		}

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fans_club_list_adapter, null);
			holder.ivFansCampIcon = (ImageView) convertView
					.findViewById(R.id.iv_fansCampIcon);
			holder.tvFansCampName = (TextView) convertView
					.findViewById(R.id.tv_fansCampName);
			holder.ivLevelIcons = (LinearLayout) convertView
					.findViewById(R.id.iv_fansCampLevelIcons);
			holder.tvMembers = (TextView) convertView
					.findViewById(R.id.tv_fansCampMemberNum);
			holder.tvLeaderLikeName = (TextView) convertView
					.findViewById(R.id.tv_fansCampLeaderLikeName);
			// size the icon from an 80dp height and a 225:136 ratio, minus 30dp

			int height = AsyncImageLoader.getPixels(mContext, 80);
			// At density 1 the height is 80 px, and the width is 80*225/136 = 132 after integer
			// division, minus 30, giving 102 px.
			int width = height * 225 / 136 - AsyncImageLoader.getPixels(mContext, 30);
			RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) holder.ivFansCampIcon
					.getLayoutParams();
			pl.width = width;
			pl.height = height;
			int margin = AsyncImageLoader.getPixels(mContext, 10);
			pl.setMargins(margin, margin, margin, margin);
			holder.ivFansCampIcon.setLayoutParams(pl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cleared before loading so a recycled row does not show the previous club's cover while
		// the new one loads.
		holder.ivFansCampIcon.setImageDrawable(null);
		final FansClubInfo info = dataList.get(position);
		// Level badges are added fresh on each bind, so the container is emptied first; otherwise
		// badges from a reused row would pile up.
		holder.ivLevelIcons.removeAllViews();
		if (info != null) {
			// load image
			if (Utils.isUrl(info.getImageSmallUrl())) {
				ImageLoader.getInstance().displayImage(
						info.getImageSmallUrl(),
						holder.ivFansCampIcon, options);
			} else {
				holder.ivFansCampIcon.setImageResource(R.drawable.fans_all_default);
			}
			if (!TextUtils.isEmpty(Integer.toString(info.getMember()))
					&& info.getMember() > 0) {
				holder.ivLevelIcons.removeAllViews();
			}
			// Only a positive level adds a badge view; a level of 0 or below leaves the container
			// empty.
			if (!TextUtils.isEmpty(Integer.toString(info.getLevel()))
					&& info.getLevel() > 0) {
				FansClubLevelView view = new FansClubLevelView(mContext, info.getLevel());
				holder.ivLevelIcons.addView(view.getView());
			}
			if (!TextUtils.isEmpty(info.getName())) {
				holder.tvFansCampName.setText(info.getName());
			}
			// The string form of an int always has digits, so this branch always runs; fansCall,
			// when non-empty, replaces the default label before the count.
			if (!TextUtils.isEmpty("" + info.getMember())) {
				if (!Utils.isEmpty(info.getFansCall()))
					holder.tvMembers.setText(info.getFansCall() + "：" + info.getMember());
				else 
					holder.tvMembers.setText("会员：" + info.getMember());
			}
			if (!TextUtils.isEmpty(info.getUserName())) {
				holder.tvLeaderLikeName.setText("团长：" + info.getUserName());
			}
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView ivFansCampIcon;
		public TextView tvFansCampName;
		public LinearLayout ivLevelIcons;
		public TextView tvMembers;
		public TextView tvLeaderLikeName;
		
	}

	/**
	 * Sends a fresh Message whose obj is the club id and whose what stays 0; the click position
	 * indexes dataList directly.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Message msg = new Message();
			msg.obj = dataList.get(position).getId();
			if (mHandler != null) {
				mHandler.sendMessage(msg);
				// The event is logged only after a message was sent, and only for a non-empty user
				// id.
				if(!Utils.isEmpty(LoginBusiness.getTomId())){
					Statistic.getInstance(mContext).event("liushengji", "fansClubDetails", "type=all,fansId=" + dataList.get(position).getId(), "点击粉丝团列表项", LoginBusiness.getTomId());
				}
			}
		}
	};

}
