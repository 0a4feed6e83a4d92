/*
 * Shows the bitmaps in the shared Bimp.bmp list in a swipeable pager, with a position counter as
 * the title. One ImageView per bitmap is built up front and handed to PageAdapter, and the page
 * listener updates the counter on every swipe.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.util.Bimp;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览: the pictures picked for a topic (Bimp.bmp), one a page, from the one at index "ID".
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		findViewById(R.id.rl_player).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		List<View> views = new ArrayList<View>();
		// The pages reflect the list as it is now, while the counter reads Bimp.bmp.size() each
		// time it is drawn.
		for (int i = 0; i < Bimp.bmp.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(Bimp.bmp.get(i));
			views.add(iv);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PageAdapter(views));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tvTitle.setText((position + 1) + "/" + Bimp.bmp.size());
			}
		});
		// "ID" counts from 0 and the counter adds one, e.g. ID 2 of five pictures shows "3/5". The
		// title is also set directly, because selecting the item already current, such as 0, fires
		// no onPageSelected.
		int id = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(id);
		tvTitle.setText((id + 1) + "/" + Bimp.bmp.size());
	}
}
