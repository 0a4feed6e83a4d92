/*
 * Shows a list of downloadable apps, each with an action button whose label and enabled state
 * follow the AppInfo's numeric state, and starts downloads, installs and launches from that
 * button. The constructor binds GameDownloadService and starts a background task that loads each
 * app's stored status. That task then registers one ContentObserver per app with a non-negative
 * id, and each observer re-reads its database row on change and redraws the list.
 * oprationClickListener reads the row position from the button tag and dispatches on state.
 * unRegisterContentObserver and unbindService release what the constructor and clicks acquire.
 */
package com.norvavel.music.fm.adapter;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.NotWifiDialog;
import com.norvavel.music.fm.download.GameDBUtils;
import com.norvavel.music.fm.download.GameDownloadService;
import com.norvavel.music.fm.download.Music;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.FileUtil;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.NetWorkTool;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.statistic.Statistic;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

	private List<AppInfo> mList; // 应用列表
	private LayoutInflater mInflater;// 视图容器
	private Context mContext;
	private AsyncImageLoader mImageLoader;
	/**
	 * Captured from the parent on the first getView call, then used by the image callback to find
	 * the row whose icon tag still matches the loaded URL.
	 */
	private ListView listView;
	private Boolean isDownload = false;
	/**
	 * Null until onServiceConnected runs and again after unbindService. The click paths check it
	 * before queueing a task.
	 */
	GameDownloadService downloadService;
	/**
	 * Position of the last clicked row, parsed from the button tag.
	 */
	int pos = -1;
	/**
	 * One observer per AppInfo, compared with equals. Both registration paths scan this list first
	 * so an app is never registered twice, and unRegisterContentObserver empties it.
	 */
	ArrayList<AppInfoObserver> mAppInfoObservers = new ArrayList<AppInfoObserver>();

	public AppListAdapter(Context context, List<AppInfo> mList) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = mList;
		this.mContext = context;
		this.mImageLoader = new AsyncImageLoader();
		// Binding is asynchronous, so downloadService stays null for a while after construction
		// while the status task runs in parallel.
		context.bindService(new Intent(context, GameDownloadService.class), serviceConnection, Context.BIND_DEBUG_UNBIND);
		new GetAppinfoStatusAysncTask().execute();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (listView == null) {
			listView = (ListView) parent;
		}
		ViewHolder holder;
		// Only new rows get the click listener; recycled rows keep it and learn their position
		// from the button tag set at the end of binding.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.game_app_adapter, null);

			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_app);
			holder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
			holder.tvDowmCount = (TextView) convertView.findViewById(R.id.tv_download_count);
			holder.tvSalePrice = (TextView) convertView.findViewById(R.id.tv_sale_price);
			holder.btnOperation = (Button) convertView.findViewById(R.id.btn_operation);
			holder.btnOperation.setOnClickListener(oprationClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppInfo info = mList.get(position);
		if (info != null) {
			// Reset to green on every bind because states 6 and 7 switch to other backgrounds,
			// which a recycled button would otherwise keep.
			holder.btnOperation.setBackgroundResource(R.drawable.btn_green);
			holder.tvAppName.setText(info.GetTitle());
			holder.tvDowmCount.setText("下载次数： " + info.GetDownCount());
			holder.tvSalePrice.setText("售价：" + info.GetPrice());
			// 下载图片
			holder.ivIcon.setImageResource(R.drawable.download_app_default);
			if (!TextUtils.isEmpty(info.GetIconUrl()) && !info.GetIconUrl().equals("null")) {
				
				String imageUrl = info.GetIconUrl();
				// The URL tag records which image this row now wants. If the row is recycled
				// before the load finishes, its tag changes, findViewWithTag no longer finds it
				// and the late image is dropped. An empty URL and the literal text "null" both
				// count as no icon.
				holder.ivIcon.setTag(imageUrl);
				Drawable cacheImage = mImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
				// A non-null result is shown at once; null leaves the default icon for the
				// callback to replace.
				if (cacheImage == null) {
					holder.ivIcon.setImageResource(R.drawable.download_app_default);
				} else {
					holder.ivIcon.setImageDrawable(cacheImage);
				}

			}
			
			// States 1 and 2 disable the button. States 0, 3, 5, 6 and 7 keep it active, matching
			// the cases onClick acts on.
			switch (info.getState()) {
			case 0:
				holder.btnOperation.setEnabled(true);
				 holder.btnOperation.setText(R.string.state_normal);
				break;
			case 1:
				holder.btnOperation.setEnabled(false);
				 holder.btnOperation.setText(R.string.state_waitting);
				break;
			case 2:
				holder.btnOperation.setEnabled(false);
				 holder.btnOperation.setText(R.string.state_downloading);
				break;
			case 3:
				holder.btnOperation.setEnabled(true);
				 holder.btnOperation.setText(R.string.state_pause);
				break;
			case 5:
				holder.btnOperation.setEnabled(true);
				 holder.btnOperation.setText(R.string.state_fault);
				break;
			case 6:
				holder.btnOperation.setEnabled(true);
				 holder.btnOperation.setText(R.string.state_complete);
				 holder.btnOperation.setBackgroundResource(R.drawable.btn_blue);
				break;
			case 7:
				holder.btnOperation.setBackgroundResource(R.drawable.btn_orange);
				holder.btnOperation.setEnabled(true);
				// Version codes choose the label. With apk 12 and local 10 it reads local update.
				// With apk 10, remote 11 and local 10 it reads network update. When all three are
				// 10 it reads installed. onClick makes the same comparison, so the label and the
				// action agree.
				if (info.getApkVersionCode() > info.getLocalVersionCode()) {
					LogUtil.Verbose(getClass().getSimpleName(), "getApkVersionCode:" + info.getApkVersionCode() + " getLocalVersionCode:" + info.getLocalVersionCode());
					holder.btnOperation.setText(R.string.state_local_update);
				} else if (info.getVersionCode() > info.getLocalVersionCode()) {
					holder.btnOperation.setText(R.string.state_network_update);
					holder.btnOperation.setEnabled(true);
				} else {
					holder.btnOperation.setText(R.string.state_install_complete);
				}
				LogUtil.Verbose("gamelist", "getVersionCode:" + info.getVersionCode() + ";getLocalVersionCode" + info.getLocalVersionCode());
				break;
			}
			// Stored for onClick, which parses it back with Integer.parseInt.
			holder.btnOperation.setTag(position);
		}
		return convertView;
	}

	/**
	 * Checks run in order: external storage mounted, then getSdcardFreeSize above 100, then
	 * NetWorkTool.NetWorkStatus. A failing storage check shows an alert and calls
	 * notifyDataSetChanged, so getView rebinds the button that onClick disabled. If NetWorkStatus
	 * is false, nothing further happens here.
	 */
	private void stratDownloadTask(final AppInfo aInfo) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (FileUtil.getSdcardFreeSize() > 100L) {
				if (NetWorkTool.NetWorkStatus(mContext)) {// 断网判定提示并有继续按钮
					new NotWifiDialog(mContext, new NotWifiDialog.CallBack() {

						@Override
						public void callback(boolean isSure) {
							// The task is queued only on confirmation with a bound service;
							// otherwise the list is rebound to restore the button.
							if (isSure && downloadService != null) {
								downloadService.addTask(aInfo);
							} else {
								AppListAdapter.this.notifyDataSetChanged();
							}
						}
					});
				}
			} else {
				AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
				ab.setMessage("你的手机SD卡剩余空间不足，无法缓存。");
				ab.setPositiveButton("确认", null);
				ab.show();
				AppListAdapter.this.notifyDataSetChanged();
			}
		} else {
			AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
			ab.setMessage(R.string.SDCard_error);
			ab.setPositiveButton("确认", null);
			ab.show();
			AppListAdapter.this.notifyDataSetChanged();
		}

	}

	View.OnClickListener oprationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// A missing or non-numeric tag throws and is caught below, so the click has no
				// effect.
				pos = Integer.parseInt(v.getTag().toString());
				final AppInfo info = mList.get(pos);
				if (info == null || TextUtils.isEmpty(info.GetFileUrl())) {
					return;
				}

				Statistic.getInstance(mContext).event("liushengji", "downloadApp", "appName="+info.getPackageName(), "下载应用", LoginBusiness.getTomId());
				// Disabled at once to block repeated taps; getView sets it again from the state on
				// the next rebind.
				v.setEnabled(false);
				switch (info.getState()) {
				case 0:
				
						// A new app is first inserted into the games table and observed through
						// the returned Uri, so state changes written there reach this row. Its
						// download then starts only if the service is already bound. An app
						// already in the table starts straight away.
						if (!GameDBUtils.appInfoExists(mContext, info.getPackageName())) {
							Uri uti = GameDBUtils.insertAppInfo(mContext, info);
							if (uti != null) {
								boolean exist = false;
								for (AppInfoObserver appInfoObserver : mAppInfoObservers) {
									if (appInfoObserver.getAppInfo().equals(info)) {
										exist = true;
										break;
									}
								}
								if (!exist) {
									AppInfoObserver observer = new AppInfoObserver(info);
									mAppInfoObservers.add(observer);
									LogUtil.Verbose(getClass().getSimpleName(), "registerContentObserver:" + uti.toString());
									mContext.getContentResolver().registerContentObserver(uti, false, observer);
								}
							}
							if (downloadService != null) {
								stratDownloadTask(info);
							}
						} else {
							stratDownloadTask(info);
						}
					 
					break;
				case 3:
				case 5:
					((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(info.getId());
					stratDownloadTask(info);
					break;
				case 6:
					((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(info.getId());
					Utils.installApp(mContext, info.getApkPath());
					break;
				case 7:
					((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(info.getId());
					// Same comparison as in getView: a newer local apk is installed, a newer
					// remote version is downloaded, otherwise the installed app is launched.
					if (info.getApkVersionCode() > info.getLocalVersionCode()) {
						Utils.installApp(mContext, info.getApkPath());
					} else if (info.getVersionCode() > info.getLocalVersionCode()) {
						stratDownloadTask(info);
					} else {
						launchPackage(info.getPackageName());
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public void launchPackage(String packageName) {
		try {
			// getLaunchIntentForPackage returns null for a package with no launcher entry, and the
			// resulting exception is caught. FLAG_ACTIVITY_NEW_TASK is required to start an
			// activity from a non-activity context.
			Intent intent2 = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final class ViewHolder {
		public ImageView ivIcon;
		public TextView tvAppName;
		public TextView tvDowmCount;
		public TextView tvSalePrice;
		public Button btnOperation;
	}

	/**
	 * Rereads every app's status in the background and registers observers for any ids not yet
	 * observed.
	 */
	public void refreshState() {
		new GetAppinfoStatusAysncTask().execute();
	}

	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// onServiceDisconnected leaves this reference in place.
			downloadService = ((GameDownloadService.DownloadBinder) service).getService();

		}
	};

	class AppInfoObserver extends ContentObserver {
		private AppInfo mAppInfo;

		public AppInfoObserver(AppInfo AppInfo) {
			// The Handler binds to the current thread's looper. Both creation sites run on the UI
			// thread, so onChange runs there and may touch the adapter.
			super(new Handler());
			mAppInfo = AppInfo;
		}

		public AppInfo getAppInfo() {
			return mAppInfo;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// under mAppInfo's lock, so that a running download's last steps see none of it half done
			if (mAppInfo != null) synchronized (mAppInfo) {
				LogUtil.Verbose(getClass().getSimpleName(), "applistView:" + String.valueOf(listView) + " name:" + mAppInfo.GetTitle());
				Cursor cursor = null;
				String cols[] = new String[] { "state", "position", "fileSize"
						, "apkPath", "localVersionCode"
						, "apkVersionCode"
				};
				try {
					// Reads one row by id. A null cursor or a missing column throws and is caught,
					// leaving the remaining fields unchanged, and the close in finally has its own
					// catch.
					cursor = mContext.getContentResolver().query(Uri.parse(Music.CONTENT_GAMES_URI + "/" + mAppInfo.getId()), cols, null, null, null);
					if (cursor.moveToNext()) {
						mAppInfo.setState(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
						mAppInfo.setPosition(cursor.getLong(cursor
								.getColumnIndexOrThrow("position")));
						mAppInfo.SetFileSize(cursor.getLong(cursor
								.getColumnIndexOrThrow("fileSize")));
						mAppInfo.setApkPath(cursor.getString(cursor
								.getColumnIndexOrThrow("apkPath")));
						mAppInfo.setLocalVersionCode(cursor.getInt(cursor
								.getColumnIndexOrThrow("localVersionCode")));
						mAppInfo.setApkVersionCode(cursor.getInt(cursor
								.getColumnIndexOrThrow("apkVersionCode")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs even when no row was found, redrawing from whatever values the AppInfo now
				// holds.
				notifyDataSetChanged();
			}
		}

	}

	class GetAppinfoStatusAysncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread, passing each AppInfo to GameDBUtils.getAppinfoStatus so the
			// database lookups do not block the list.
			if (mList != null) {
				for (AppInfo appInfo : mList) {
					GameDBUtils.getAppinfoStatus(mContext, appInfo);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mList != null) {
				for (AppInfo appInfo : mList) {
					// Only apps with a non-negative id are observed. The URI is the games content
					// URI with that id appended, the same row that onChange queries.
					if (appInfo.getId() >= 0) {
						boolean exist = false;
						for (AppInfoObserver appInfoObserver : mAppInfoObservers) {
							if (appInfoObserver.getAppInfo().equals(appInfo)) {
								exist = true;
								break;
							}
						}
						if (!exist) {
							AppInfoObserver observer = new AppInfoObserver(appInfo);
							mAppInfoObservers.add(observer);
							Uri uti = ContentUris.withAppendedId(Music.CONTENT_GAMES_URI, appInfo.getId());
							LogUtil.Verbose(getClass().getSimpleName(), "registerContentObserver:" + uti.toString());
							mContext.getContentResolver().registerContentObserver(uti, false, observer);
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears the list after unregistering, so a later refreshState registers fresh observers.
	 */
	public void unRegisterContentObserver() {
		for (AppInfoObserver appInfoObserver : mAppInfoObservers) {
			LogUtil.Verbose(getClass().getSimpleName(), "unRegisterContentObserver:" + appInfoObserver.getAppInfo().getId());
			mContext.getContentResolver().unregisterContentObserver(appInfoObserver);
		}
		mAppInfoObservers.clear();
	}

	public void unbindService() {
		// The null check skips unbinding before onServiceConnected has run. Clearing the field
		// stops later clicks from queueing tasks.
		if (downloadService != null) {
			mContext.unbindService(serviceConnection);
			downloadService = null;
		}
	}
	
	/**
	 * Binds again with the same connection, for example after unbindService; downloadService is
	 * set again once the service connects.
	 */
	public void bindService(){
		mContext.bindService(new Intent(mContext, GameDownloadService.class), serviceConnection, Context.BIND_DEBUG_UNBIND);
	}

}
