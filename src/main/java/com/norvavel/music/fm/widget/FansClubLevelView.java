/*
 * Turns a level number into a horizontal row of small icons. Levels 1 to 5 show that many stars,
 * 10 to 50 show level/10 gems, and 100 to 500 show level/100 crowns; any other value gives an
 * empty row. The constructor only configures an inner row. getView fills and returns that row, and
 * the caller must place it, because it is never added to this view itself. Each icon comes from
 * one of three init methods, which share setImageLayout for sizing.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.AsyncImageLoader;

import java.util.List;

public class FansClubLevelView extends LinearLayout {
	private List<ImageView> viewList;

	private LinearLayout ll_level;

	private Context mContext;
	private int level;

	public FansClubLevelView(Context context, int level) {
		super(context);
		this.mContext = context;
		this.level = level;
		// This padding is in raw pixels, unlike the icon size, which goes through getPixels.
		ll_level = new LinearLayout(context);
		ll_level.setGravity(Gravity.CENTER_VERTICAL);
		ll_level.setPadding(5, 5, 5, 5);
		ll_level.setOrientation(LinearLayout.HORIZONTAL);
	}

	public LinearLayout getView() {
		// Clearing first means repeated calls rebuild the row instead of appending to it, so level
		// 3 called twice still shows three stars.
		ll_level.removeAllViews();
		switch (level) {
		case 1:
			ImageView star = initStarImage();
			ll_level.addView(star);
			break;
		case 2:
			for (int i = 0; i < 2; i++) {
				ImageView star0 = initStarImage();
				// Inserting at index i in ascending order gives the same result as appending.
				ll_level.addView(star0, i);
			}
			break;
		case 3:
			for (int i = 0; i < 3; i++) {
				ImageView star1 = initStarImage();
				ll_level.addView(star1, i);
			}
			break;
		case 4:
			for (int i = 0; i < 4; i++) {
				ImageView star2 = initStarImage();
				ll_level.addView(star2, i);
			}
			break;
		case 5:
			for (int i = 0; i < 5; i++) {
				ImageView star3 = initStarImage();
				ll_level.addView(star3, i);
			}
			break;
		// Only the exact values listed match. Level 30 gives three gems, while 15 or 60 falls to
		// default and leaves the row empty.
		case 10:
			ImageView gem = initGemImage();
			ll_level.addView(gem);
			break;
		case 20:
			for (int i = 0; i < 2; i++) {
				ImageView gem0 = initGemImage();
				ll_level.addView(gem0, i);
			}
			break;
		case 30:
			for (int i = 0; i < 3; i++) {
				ImageView gem1 = initGemImage();
				ll_level.addView(gem1, i);
			}
			break;
		case 40:
			for (int i = 0; i < 4; i++) {
				ImageView gem2 = initGemImage();
				ll_level.addView(gem2, i);
			}
			break;
		case 50:
			for (int i = 0; i < 5; i++) {
				ImageView gem3 = initGemImage();
				ll_level.addView(gem3, i);
			}
			break;
		case 100:
			ImageView crown = initCrownImage();
			ll_level.addView(crown);
			break;
		case 200:
			for (int i = 0; i < 2; i++) {
				ImageView crown0 = initCrownImage();
				ll_level.addView(crown0, i);
			}
			break;
		case 300:
			for (int i = 0; i < 3; i++) {
				ImageView crown1 = initCrownImage();
				ll_level.addView(crown1, i);
			}
			break;
		case 400:
			for (int i = 0; i < 4; i++) {
				ImageView crown2 = initCrownImage();
				ll_level.addView(crown2, i);
			}
			break;
		case 500:
			for (int i = 0; i < 5; i++) {
				ImageView crown3 = initCrownImage();
				ll_level.addView(crown3, i);
			}
			break;

		default:
			break;
		}
		return ll_level;
	}

	public ImageView initCrownImage() {
		ImageView crown = new ImageView(mContext);
		crown.setBackgroundResource(R.drawable.fans_group_level_crown);
		setImageLayout(crown);
		return crown;
	}

	public ImageView initGemImage() {
		ImageView gem = new ImageView(mContext);
		gem.setBackgroundResource(R.drawable.fans_group_level_gem);
		setImageLayout(gem);
		return gem;
	}

	public ImageView initStarImage() {
		ImageView star = new ImageView(mContext);
		star.setBackgroundResource(R.drawable.fans_group_level_star);
		setImageLayout(star);
		return star;
	}

	/**
	 * Every icon is a square of the same getPixels(12) size in both width and height.
	 */
	public void setImageLayout(ImageView image) {
		int imgWidth = AsyncImageLoader.getPixels(mContext, 12);
		image.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
	}

}
