/*
 * Lets the user pick photos from a grid of ImageItem objects passed in the "imagelist" extra,
 * shows the picked ones as a horizontal strip of thumbnails, and returns result code 100 when
 * confirmed. Selection state lives in the static ImageGridAdapter.selectedMaps keyed by file path,
 * so earlier picks reappear when the screen is reopened. The grid adapter reports the count
 * through TextCallback; that updates the button text and rebuilds selectBmp from the map, then a
 * message to handler makes the strip adapter redraw.
 */
package com.norvavel.music.fm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.ImageGridAdapter;
import com.norvavel.music.fm.download.AlbumHelper;
import com.norvavel.music.fm.download.ImageItem;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Bimp;
import com.norvavel.music.fm.widget.HorizontalListView;
import com.norvavel.music.fm.widget.MyToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageGridActivity extends Activity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	List<ImageItem> dataList;

	GridView gridView;
	/**
	 * Filled in the iteration order of selectedMaps; the strip adapter reads it by position, so it
	 * must be rebuilt whenever the map changes.
	 */
	private List<Bitmap> selectBmp = new ArrayList<Bitmap>();  //存放选中图片的bitmap信息

	ImageGridAdapter adapter;
	AlbumHelper helper;
	Button btnSend;
	HorizontalListView lvSelectedPhotos;
	SelectedImageviewAdapter seletedAdapter;
	
	private final int MSG_REFRESH_SELECT_PHOTO = 1;
	/**
	 * Handed to ImageGridAdapter; what 0 shows a toast that at most nine pictures may be chosen,
	 * and other codes are ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MyToast.makeText(ImageGridActivity.this, "最多选择9张图片", 400).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 更新被选中图片的UI
	 */
	private void GetSelectPhotoList(){
		// Rebuilt from scratch rather than patched, so paths removed from selectedMaps also drop
		// out of the strip.
		selectBmp.clear();
		Iterator iter = ImageGridAdapter.selectedMaps.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String fpath = (String) entry.getKey();
			Bitmap newBitmap = null;
			try {
				newBitmap = Bimp.revitionImageSize(fpath);
			} catch (IOException e)
			{
				// A path that fails to decode still adds a null entry, keeping the list size equal
				// to the map size; the strip then shows an empty cell.
				e.printStackTrace();
			}
			selectBmp.add(newBitmap);
		}
		Message msg = new Message();
		msg.what = MSG_REFRESH_SELECT_PHOTO;
		// Sent to handler, not mHandler, because only handler's MSG_REFRESH_SELECT_PHOTO case
		// refreshes the strip.
		handler.sendMessage(msg);
	}
	
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		lvSelectedPhotos = (HorizontalListView) findViewById(R.id.lv_photos);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList, mHandler);
		seletedAdapter = new SelectedImageviewAdapter(this);
		// Preloads thumbnails for selections made on an earlier visit, so the strip is filled
		// before the first callback arrives.
		Iterator iter = ImageGridAdapter.selectedMaps.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String fpath = (String) entry.getKey();
			Bitmap newBitmap = null;
			try {
				newBitmap = Bimp.revitionImageSize(fpath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			selectBmp.add(newBitmap);
		}
		
		lvSelectedPhotos.setAdapter(seletedAdapter);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
				// btnSend is assigned in onCreate after initView returns; this callback reads it
				// only when fired later. With count 3 the button reads 确认, a newline, then 3/9.
				if(count >= 0){
					btnSend.setText("确认" + "\n" + count + "/" + 9 );
					//刷新选中的图片列表ui
					 GetSelectPhotoList();
				}
			}
		});

		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
			
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(	EXTRA_IMAGE_LIST);
		initView();
		btnSend = (Button) findViewById(R.id.btn_send);
		// Uses the same text as the callback for selections carried over from a previous visit;
		// with none, the layout's own button text stays.
		if(ImageGridAdapter.selectedMaps != null && ImageGridAdapter.selectedMaps.size() > 0){
			btnSend.setText("确认" + "\n" + ImageGridAdapter.selectedMaps.size() + "/" + 9 );
		}
		btnSend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When Bimp.act_bool is set, PublishedActivity is opened first and the flag is
				// cleared so that happens once; either way result 100 is returned and this screen
				// closes.
				if(Bimp.act_bool){
					Intent intent = new Intent(ImageGridActivity.this,	PublishedActivity.class);
					startActivity(intent);
					Bimp.act_bool = false;
				}
				
				Intent intent=new Intent() ;
				setResult(100, intent);
				
				finish();
			}
		});
	}
	
	/**
	 * 显示选择好的图片的Adapter
	 */
	private class SelectedImageviewAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private int ImageSize = 0;
		private int padingSize = 0;

		public SelectedImageviewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// Cell edge and padding come from AsyncImageLoader.getPixels for 70 and 5, computed
			// once per adapter.
			ImageSize = AsyncImageLoader.getPixels(getApplicationContext(), 70);
			padingSize = AsyncImageLoader.getPixels(getApplicationContext(), 5);
		}

		public int getCount() {
			return (selectBmp != null) ? selectBmp.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates item_published_grida only when no recycled view is given; the holder caches its
		 * ImageView so later calls skip findViewById.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);// 加载布局
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);// 实例化
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			android.view.ViewGroup.LayoutParams params = holder.image.getLayoutParams();
			params.height = ImageSize;
			params.width = ImageSize;
			holder.image.setLayoutParams(params);
			
			convertView.setPadding(padingSize, padingSize, padingSize, padingSize);
			holder.image.setImageBitmap(selectBmp.get(position));// 显示图片
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so the strip adapter is notified there after
	 * GetSelectPhotoList finishes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SELECT_PHOTO:
				seletedAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};
}
