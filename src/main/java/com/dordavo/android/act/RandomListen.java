/*
 * Pages horizontally through three RandomListenItem pages in a HorizontalScrollView, with three
 * indicator images marking the current page. onCreate sizes each page to the screen width and
 * loads only the first page at once. When a touch is released, RandomListenAsyncTask waits 200 ms,
 * then snaps the scroll to the nearest page on the UI thread. It also asks that page to load its
 * data and highlights the matching indicator. Each page registers a broadcast receiver when it is
 * built, and onDestroy unregisters all of them.
 */
package com.dordavo.android.act;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordavo.android.views.widget.BetterGallery;
import com.norvavel.music.fm.R;

public class RandomListen extends Base {

	/**
	 * Used as the width of one page, both when laying out pages and when working out which page to
	 * snap to.
	 */
	int screenWidth;
	LinearLayout ll;

	HorizontalScrollView scrollView;
	ImageView iv1, iv2, iv3;
	BetterGallery gallery;
	int[] indexes;
	GestureDetector gestureDetector;

	RandomListenItem[] items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ramdon_listen);

		scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);

		iv1 = (ImageView) findViewById(R.id.iv_1);
		iv2 = (ImageView) findViewById(R.id.iv_2);
		iv3 = (ImageView) findViewById(R.id.iv_3);

		iv1.setBackgroundResource(R.drawable.here);
		iv2.setBackgroundResource(R.drawable.nohere);
		iv3.setBackgroundResource(R.drawable.nohere);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）

		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.v("RandomListen", "action:" + event.getAction());
				// Only the release starts a snap, and returning false lets the scroll view still
				// scroll on its own.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					new RandomListenAsyncTask().execute();
				}
				return false;
			}
		});

		/* 动态添加 Start */
		ll = (LinearLayout) findViewById(R.id.ll);
		// The strip is ten screens wide while there are only three pages, which is why the snap
		// index is clamped.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth * 10, // width
				FrameLayout.LayoutParams.FILL_PARENT);
		ll.setLayoutParams(params);

		items = new RandomListenItem[3];

		for (int i = 0; i < items.length; i++) {
			items[i] = new RandomListenItem(RandomListen.this, i);
			items[i].setLayoutParams(new LinearLayout.LayoutParams(screenWidth,
					LinearLayout.LayoutParams.FILL_PARENT));
			ll.addView(items[i]);
		}

		// The other pages load lazily, the first time the user settles on them.
		items[0].getData();

		/* 动态添加 End */

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each item registered its receiver against this activity at construction.
		for (RandomListenItem item : items) {
			item.unregister();
		}
	}

	class RandomListenAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// Waits before the scroll position is read, so the scroll view has time to move
				// after the finger lifts.
				Thread.sleep(200);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int scrollX = scrollView.getScrollX();
			// Rounds to the nearest page. With a width of 480, scrollX 700 leaves 220, under 240,
			// so it stays on page 1, while scrollX 760 leaves 280 and goes to page 2.
			int moved = scrollX / screenWidth;
			if (scrollX % screenWidth >= screenWidth / 2)
				moved++;
			// the scroll area is wider than the pages, keep to the last one
			if (moved > items.length - 1)
				moved = items.length - 1;
			// Aligns the page's left edge with the screen.
			scrollView.smoothScrollTo(screenWidth * moved, 0);

			// Does nothing if the page already has rows or a load is running.
			items[moved].getData();

			try {
				// The clamp keeps moved between 0 and 2, one case per indicator.
				switch (moved) {
				case 0:
					iv1.setBackgroundResource(R.drawable.here);
					iv2.setBackgroundResource(R.drawable.nohere);
					iv3.setBackgroundResource(R.drawable.nohere);
					break;

				case 1:
					iv1.setBackgroundResource(R.drawable.nohere);
					iv2.setBackgroundResource(R.drawable.here);
					iv3.setBackgroundResource(R.drawable.nohere);
					break;

				case 2:
					iv1.setBackgroundResource(R.drawable.nohere);
					iv2.setBackgroundResource(R.drawable.nohere);
					iv3.setBackgroundResource(R.drawable.here);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.v("RandomListen", "scrollX:" + scrollX + " index:" + moved);
		}
	}

}
