/*
 * Builds one icon menu item with an optional update-count label. The constructor stores the icon
 * resource, tags and count, and precomputes a square icon size and a side padding from the screen
 * width. getView inflates the layout once and caches it. On every call it reapplies the tags,
 * background, count and icon size to that same view.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Utils;

public class FansClubDetailMenuView {
	private View view;
	private ImageView ivMenuIcon;
	private TextView tvUpdateNum;
	private RelativeLayout menuItem;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Icon width and height are always equal, and the padding goes on the left and right of the
	 * whole item.
	 */
	private int menuItemWidth,menuItemHeight,menuItemPadding;

	// 图片资源id
	private int imgResource;
	// 更新数量
	private int updateNum = 0;

	// img标签
	private String imgTag;
	// tvNum标签
	private String tvNumTag;

	public FansClubDetailMenuView(Context mContext, int imgResource,
			String imgTag, int updateNum,String tvNumTag) {
		this.mContext = mContext;
		this.imgResource = imgResource;
		this.updateNum = updateNum;
		this.imgTag = imgTag;
		this.tvNumTag = tvNumTag;

		mInflater = LayoutInflater.from(mContext);

		menuItemWidth = AsyncImageLoader.getPixels(mContext, 45);
		menuItemHeight = menuItemWidth;
		// The int cast applies before the division by ten. For a 1080 screen and a width of 135:
		// 1080 − 607.5 = 472.5, cast to 472, then 47 padding on each side.
		menuItemPadding = (int) (MainApplication.getScreenWidth() - menuItemWidth
				* 4.5) / (2 * 5);
	}

	public View getView() {
		if (view == null) {
			view = mInflater.inflate(R.layout.fans_club_detail_menu, null);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			view.setPadding(menuItemPadding, 0, menuItemPadding, 0);

		}
		// Children are looked up again on every call, even when the cached view is reused, so the
		// tags and size are reapplied each time.
		menuItem = (RelativeLayout) view.findViewById(R.id.rl_menu_item);
		ivMenuIcon = (ImageView) view.findViewById(R.id.iv_menu_icon);
		ivMenuIcon.setTag(imgTag);

		tvUpdateNum = (TextView) view.findViewById(R.id.tv_update_num);
		if(!Utils.isEmpty(tvNumTag)){
			tvUpdateNum.setTag(tvNumTag);
		}

		ivMenuIcon.setBackgroundResource(imgResource);
		// A zero or negative count leaves the label's visibility as the layout set it.
		if (updateNum > 0) {
			tvUpdateNum.setVisibility(View.VISIBLE);
			tvUpdateNum.setText(updateNum + "");
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.width = menuItemWidth;
		layoutParams.height = menuItemHeight;
		ivMenuIcon.setLayoutParams(layoutParams);

		return view;
	}

}
