/*
 * Shows the device's images in a grid, grouped by their MediaStore bucket. loadBuckets runs once
 * in onCreate and turns every image's id, path and bucket name into ImageBucket objects held in
 * buckets. BucketAdapter draws one cell per bucket from that list. A tap hands the chosen bucket's
 * items to ImageGridActivity and closes this screen.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.download.ImageBucket;
import com.norvavel.music.fm.download.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: the phone's pictures grouped by album; an album opens ImageGridActivity to pick from it.
 */
public class AlbumActivity extends Activity {
	/**
	 * Filled only by loadBuckets, before the adapter is attached. Both the adapter and the click
	 * listener read it by position.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album_activity);
		((TextView) findViewById(R.id.tv_title)).setText("相册");
		findViewById(R.id.rl_player).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loading must come before setAdapter, because getCount reads the list directly and no
		// data change is ever notified.
		loadBuckets();
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(new BucketAdapter());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AlbumActivity.this, ImageGridActivity.class);
				// The cast works because loadBuckets creates every imageList as an ArrayList,
				// which is Serializable.
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, (Serializable) buckets.get(position).imageList);
				startActivity(intent);
				// Finishing here means that back from the image grid does not return to this album
				// list.
				finish();
			}
		});
	}

	private void loadBuckets() {
		// LinkedHashMap keeps buckets in the order their first image appears in the cursor. Rows
		// with equal bucket names share one bucket, e.g. rows A, B, A, A give two buckets, A with
		// count 3 and B with count 1.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// With no cursor, buckets stays empty and the grid shows nothing.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// Column indexes follow the projection order: 0 is the id, 1 the file path, 2 the
			// bucket name.
			String name = cursor.getString(2);
			ImageBucket bucket = map.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			bucket.imageList.add(item);
			// count is incremented alongside each add, so it always equals imageList.size().
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	private class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.item_image_bucket, null);
			}
			ImageBucket bucket = buckets.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The cell shows the bucket's first image decoded at one eighth of each side, e.g. a
			// 4000×3000 photo as 500×375, which keeps a grid of thumbnails small in memory.
			options.inSampleSize = 8;
			((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(
					BitmapFactory.decodeFile(bucket.imageList.get(0).imagePath, options));
			((TextView) convertView.findViewById(R.id.item_image_grid_text)).setText(bucket.bucketName + "("
					+ bucket.count + ")");
			return convertView;
		}
	}
}
