/*
 * Fills the recommended fan club grid cells with a cover image scaled from the screen width, the
 * club name, and an activity badge for clubs that have one. Images load through the shared
 * ImageLoader singleton with a loading drawable as placeholder. The icon and badge sizes are
 * recomputed on every bind from the screen width.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.FansClubInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;

import java.util.List;

/**
 * 推荐粉丝团list Adapter
 */
public class FansClubRecommendAdapter extends BaseAdapter {

	private Context mContext;
	private List<FansClubInfo> dataList;
	private DisplayImageOptions options;
	/**
	 * This is the library-wide singleton, so its memory and disc caches are shared with other
	 * users of the loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater mInflater;

	public FansClubRecommendAdapter(Context context,
			List<FansClubInfo> dataList) {
		super();
		this.mContext = context;
		this.dataList = dataList;
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.showStubImage(R.drawable.fans_recommend_loading) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.fans_recommend_loading) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.fans_recommend_loading)
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		mInflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int idx) {
		return idx;
	}

	@Override
	public long getItemId(int idx) {
		return idx;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendHolder holder;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof AppListAdapter.ViewHolder) {
			holder = (RecommendHolder) convertView.getTag();
		} else {
			holder = new RecommendHolder();
			convertView = mInflater.inflate(R.layout.fans_club_recommend_adapter, null);
			holder.ivCampIcon = (ImageView) convertView
					.findViewById(R.id.iv_camp_icon);
			holder.ivActivity = (ImageView) convertView
					.findViewById(R.id.iv_activity);
			holder.tvCampDesc = (TextView) convertView
					.findViewById(R.id.tv_camp_desc);
			convertView.setTag(holder);
		}
		// Half the screen width after 20dp of margin, with a 248:480 height; on a 1080 px screen
		// at density 3 this gives (1080-60)/2 = 510 wide and 510*248/480 = 263 high.
		int width = (MainApplication.getScreenWidth() - AsyncImageLoader.getPixels(mContext, 20)) / 2;
		int height = width * 248 / 480;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		holder.ivCampIcon.setLayoutParams(lp);
		// Guards against a null list and an out-of-range position; such a cell keeps its sized but
		// unbound views.
		if (dataList != null && dataList.size() > 0 && position >= 0
				&& position < dataList.size()) {
			FansClubInfo info = dataList.get(position);
			if (info != null) {
				String imageSmallUrl = info.getImageSmallUrl();
				// A null or empty URL still goes to the loader, which then shows the loading
				// drawable set for empty URIs.
				imageLoader
						.displayImage(imageSmallUrl, holder.ivCampIcon,
								options);
				if (!TextUtils.isEmpty(info.getName())) {
					holder.tvCampDesc.setText(info.getName());
				}

				if (info.isHasActivity()) {
					RelativeLayout.LayoutParams activityLp = (RelativeLayout.LayoutParams) holder.ivActivity
							.getLayoutParams();
					// The badge is half the icon height, with a 186:108 width ratio; for a 263 px
					// icon that gives 131 high and 131*186/108 = 225 wide.
					activityLp.height = height / 2;
					activityLp.width = (activityLp.height * 186) / 108;
					holder.ivActivity.setLayoutParams(activityLp);
					holder.ivActivity.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}

	private final class RecommendHolder {
		ImageView ivCampIcon;
		ImageView ivActivity;
		TextView tvCampDesc;
	}

}
