/*
 * A card that inflates the recommand_star layout into itself. The constructor fills it once with
 * the MusicPO's author and music names and hands imageUrl to the shared ImageLoader to show in its
 * ImageView.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.MusicPO;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 推荐明星卡片：正在播放的歌曲的歌手头像、歌手名和歌名。
 */
public class RecommandStarView extends LinearLayout {

	public RecommandStarView(Context context, String imageUrl, MusicPO po) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.recommand_star, this);
		ImageView ivStar = (ImageView) findViewById(R.id.iv_star_recommand);
		((TextView) findViewById(R.id.tv_recommand_name)).setText(po.getAuthorName());
		((TextView) findViewById(R.id.tv_music_name_recommand)).setText(po.getMusicName());
		ImageLoader.getInstance().displayImage(imageUrl, ivStar);
	}
}
