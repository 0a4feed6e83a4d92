/*
 * Lets the user write a text post, attach photos from the album or camera, and upload it. Selected
 * photos live in shared static structures: Bimp.drr holds file paths, Bimp.bmp holds decoded
 * bitmaps, and ImageGridAdapter.selectedMaps is keyed by path. GridAdapter.loading rebuilds the
 * two lists from selectedMaps on a worker thread, and onActivityResult appends a camera shot
 * directly. Publish uploads on a worker thread and reports back through the Handler, which runs UI
 * work on the main thread. All three structures are cleared on back and in onDestroy, so a later
 * visit starts with no selection.
 */
package com.norvavel.music.fm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.ImageGridAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.LoadingDialog;
import com.norvavel.music.fm.dialog.Login;
import com.norvavel.music.fm.dialog.ModifyUserName;
import com.norvavel.music.fm.util.Bimp;
import com.norvavel.music.fm.util.FileUtils;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.widget.MyToast;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PublishedActivity extends Activity {

	/** 编辑用户名行为 */
	public static final String ACTION_EDIT_NICKNAME = "action_edit_nickname";

	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private GridView noScrollgridview;
	/** 相册按钮 **/
	private ImageButton imgBtnAlbum;
	/** 照相按钮 **/
	private ImageButton imgBtnCamera;
	/** 自定义的网格布局适配器 **/
	private GridAdapter adapter;
	/** 发送按钮 */
	private TextView tvSend;
	/** 编辑说说内容控件 **/
	private EditText edtContent;
	/** 消息处理器 **/
	private Handler handler;
	/** 发布结果 **/
	private final int MSG_PUBLISH_RESULT = 2;
	/**
	 * Output file path chosen in photo() before the camera starts; onActivityResult reads it back
	 * because the camera result intent is not used.
	 */
	private String path = "";
	/**
	 * Set by either startLoading overload and cleared by endLoading; each startLoading replaces
	 * the previous reference.
	 */
	private LoadingDialog bar = null;
	

	public PublishedActivity() {
		// Created in the constructor, so it is bound to the thread that builds the activity.
		// Worker threads post here so dialog, adapter and toast work runs on that thread. what 1
		// means the image lists were reloaded; MSG_PUBLISH_RESULT carries arg1 1 for success and 0
		// for failure.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					endLoading();
					adapter.notifyDataSetChanged();
					LogUtil.Verbose("publishedActivity",
							"adapter.notifyDataSetChanged()");
					break;
				case MSG_PUBLISH_RESULT:
					endLoading();
					if (1 == msg.arg1) {
						MyToast.makeText(PublishedActivity.this, "发布成功", 0).show();
						//发送广播.来更新
						Intent intent = new Intent("action_add_topic");
						PublishedActivity.this.sendBroadcast(intent);
						finish();
					} else {
						MyToast.makeText(PublishedActivity.this, "发布失败", 0).show();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/** 发布说说 */
	private void Publish() {
		startLoading(this);
		// An empty text field falls back to the field's hint, so a photo-only post still sends
		// topic text.
		String topic = "";
		if (TextUtils.isEmpty(edtContent.getText().toString())) {
			topic = edtContent.getHint().toString();
		} else {
			topic = edtContent.getText().toString();
		}
		try {
			// Topic and nickname are URL-encoded as UTF-8. The encoded nickname is then
			// lowercased, which affects its ASCII letters and the hex digits of escapes; for
			// example %E4 becomes %e4.
			final String actionUrl = getString(R.string.upload_topic) + "?fansGroupId="
					+ LoginBusiness.getFansCampInfo().getId() + "&topic="
					+ URLEncoder.encode(topic, "UTF-8") + "&uid="
					+ LoginBusiness.getUserInfo().getTomId() + "&userName="
					+ URLEncoder.encode(LoginBusiness.getUserInfo().getUserNickName(), "UTF-8").toLowerCase()+"&format=json";
			// Snapshot of the selected paths, so the upload thread is unaffected if Bimp.drr is
			// cleared or rebuilt while it runs.
			final ArrayList<String> drrCopy = new ArrayList<String>(Bimp.drr);
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean result = new Interactive(PublishedActivity.this)
							.PublishTopic(actionUrl, drrCopy);
					Message msg = new Message();
					msg.what = MSG_PUBLISH_RESULT;
					msg.arg1 = result ? 1 : 0;
					handler.sendMessage(msg);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up views, so it must run after setContentView. adapter.update() starts the first
	 * background image load.
	 */
	public void Init() {

		noScrollgridview = (GridView) findViewById(R.id.gridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imgBtnAlbum = (ImageButton) findViewById(R.id.iv_btn_album);
		imgBtnCamera = (ImageButton) findViewById(R.id.iv_btn_camera);
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// The cell just past the last bitmap is the add tile and opens the album picker.
				// Any other cell opens PhotoActivity with its index as the ID extra.
				if (position == Bimp.bmp.size()) {
					Intent intent = new Intent(PublishedActivity.this,
							AlbumActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(PublishedActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});

		tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//检查是否有内容信息
				if (TextUtils.isEmpty(edtContent.getText().toString())
						&& (null == Bimp.drr || Bimp.drr.size() <= 0)) {
					MyToast.makeText(PublishedActivity.this, "您还没有输入任何内容", 0).show();
				} else {
					//有内容信息

					//检查网络
					boolean isNetEnable = NetWorkTool
							.NetWorkStatus(PublishedActivity.this);
					if (isNetEnable) {
						//有网络

						if (LoginBusiness.isLogin()) {
							//已经登录
							if (LoginBusiness.getUserName(
									PublishedActivity.this)
									.equals(LoginBusiness.getDefaultUserName())) {
								//用户没有设置过昵称
								new ModifyUserName(PublishedActivity.this, "",
										new ModifyUserName.ModifyNicknameCallBack() {

											@Override
											public void ModifyNicknameCallBack(
													String newNickname) {
												if (null != newNickname) {
													LoginBusiness
															.SetNickName(newNickname);
													Intent intent = new Intent(
															ACTION_EDIT_NICKNAME);
													sendBroadcast(intent);

													Publish();
												}
											}
										});
							} else {
								Publish();
							}
						} else {
							//没有登录 弹出登陆框
							new Login(PublishedActivity.this,
									new Login.LoginCallBack() {

										@Override
										public void loginCompleteDo(int result) {

										}
									});
						}

					}

					
					// Runs for every non-empty send attempt, including when there is no network or
					// no login.
					FileUtils.deleteDir(); //删除maps 暂时存储图片的文件夹
				}
			}
		});
		
		imgBtnAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishedActivity.this,
						AlbumActivity.class);
				startActivity(intent);
			}
		});
		

		imgBtnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photo();

			}
		});
	}

	/**
	 * Does nothing when no dialog is showing, so both handler cases can call it unconditionally.
	 */
	public void endLoading() {
		if (bar != null && bar.isShowing()) {
			bar.dismiss();
			bar = null;
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private LayoutInflater inflater;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// An empty selection gives zero cells, so no add tile appears either. For example, 3
			// bitmaps give 4 cells, and index 3 is the add tile.
			return (Bimp.bmp.size() <= 0) ? 0 : Bimp.bmp.size() + 1;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				// Position 9 means nine bitmaps are already shown, so the add tile is hidden.
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else if (position >= 0 && position < Bimp.bmp.size()) {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Captures the drr size and a copy of the selectedMaps entries on the main thread, then
		 * decodes each path on a worker thread. Each bitmap is saved through FileUtils.saveBitmap
		 * under the file name without its extension: /a/b/pic.jpg is saved as pic, and a name with
		 * no dot after the last slash keeps its whole tail.
		 */
		public void loading() {
			startLoading(PublishedActivity.this);
			final int drrSize = Bimp.drr.size();
			final List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(
					ImageGridAdapter.selectedMaps.entrySet());
			new Thread(new Runnable() {

				@Override
				public void run() {
					LogUtil.Verbose("publishedActivity", Bimp.max + ":"
							+ drrSize);
					// When Bimp.max equals the current count, the lists are left untouched and
					// only the refresh message is sent.
					if (Bimp.max == drrSize) {
					} else {
						final List<Bitmap> bmps = new ArrayList<Bitmap>();
						final List<String> drrs = new ArrayList<String>();
						Iterator<Map.Entry<String, String>> iter = entries.iterator();
						while (iter.hasNext()) {
							Map.Entry<String, String> entry = iter.next();
							String key = entry.getKey();
							Bitmap bitmap = null;
							try {
								bitmap = Bimp.revitionImageSize(key);
							} catch (IOException e) {
								e.printStackTrace();
							}
							// A failed decode still adds a null bitmap, so bmps and drrs stay
							// index-aligned.
							bmps.add(bitmap);
							drrs.add(key);
							int start = key.lastIndexOf("/") + 1;
							int end = key.lastIndexOf(".");
							if (end < start) {
								end = key.length();
							}
							FileUtils
									.saveBitmap(
											bitmap,
											""
													+ key.substring(
															start,
															end));
						}						
						// The swap is posted to the main thread's queue ahead of the refresh
						// message sent below, so the lists are replaced before the grid redraws.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// A photo taken meanwhile (onActivityResult) keeps the lists as
								// they are.
								if (Bimp.drr.size() != drrSize) {
									return;
								}
								Bimp.bmp.clear();
								Bimp.drr.clear();
								Bimp.bmp.addAll(bmps);
								Bimp.drr.addAll(drrs);
							}
						});
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Only TAKE_PICTURE with RESULT_OK is handled. The grid refresh is sent even when the
	 * nine-photo check blocks the add.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.Verbose("onactivityResult", "resultCode:" + resultCode);
		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				if (ImageGridAdapter.selectedMaps.size() < 9) {
					Bimp.drr.add(path);
					Bitmap bitmap = null;
					try {
						bitmap = Bimp.revitionImageSize(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					Bimp.bmp.add(bitmap);
					// Adding the path to selectedMaps as well means a later loading() rebuild,
					// such as from onRestart, keeps this photo.
					ImageGridAdapter.selectedMaps.put(path, path);
				}
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);

				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		edtContent = (EditText) findViewById(R.id.et_content);
		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 清空选择的图片
				Bimp.bmp.clear();
				Bimp.drr.clear();
				ImageGridAdapter.selectedMaps.clear();
				finish();
			}
		});
		// Runs after edtContent is assigned, because Init's send listener reads it.
		Init();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清空选择的图片
		Bimp.bmp.clear();
		Bimp.drr.clear();
		ImageGridAdapter.selectedMaps.clear();
		// Removes the folder of saved copies written by loading().
		FileUtils.deleteDir();
	}

	@Override
	protected void onRestart() {
		// Reloads the grid when the activity comes back to the front, picking up changes made to
		// selectedMaps while another screen was on top.
		adapter.update();
		super.onRestart();
	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file is named after the current time in milliseconds, and missing parent directories
		// are created before the camera is asked to write there.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/637fm/myimage/" + System.currentTimeMillis() + ".jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public void startLoading(Context context) {
		bar = new LoadingDialog(context);
		bar.show();
	}

	public void startLoading(Context context, String progressString) {
		bar = new LoadingDialog(context, R.style.mydialog, progressString);
		bar.show();
	}
}
