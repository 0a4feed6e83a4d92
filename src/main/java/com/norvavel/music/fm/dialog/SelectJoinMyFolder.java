/*
 * Offers a picker for adding one track either to a locally stored folder or to the favourites
 * entry, whose folder id is -100. onCreate makes the window fully transparent and starts
 * myDataSync, which loads the folder list off the UI thread and filters it. Its onPostExecute then
 * does one of three things: goes straight to favourites when that is the only entry left, fills
 * the list and makes the window visible through mHandler, or dismisses. Picking a normal folder
 * writes the track row and the new folder count synchronously. Picking favourites runs
 * LocalLoveAsyncTask, which writes the row in the background and then starts LoveAsyncTask to sync
 * with the server. Both paths end in AutoDownLoadMusic.
 */
package com.norvavel.music.fm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.MyFolderListAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.download.DownloadService;
import com.norvavel.music.fm.po.FolderInfo;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.po.TFileInfo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.MyToast;
import com.norvavel.statistic.Statistic;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 添加到选集对话框
 */
public class SelectJoinMyFolder extends AlertDialog {
	private Context context;
	private MusicPO musicPO;
	private ListView rlContent;
	private MyFolderListAdapter myFolderListAdapter;
	private List<FolderInfo> folders;
	/**
	 * Only used by comparing it with the string "我喜爱的歌曲"; when it matches, myDataSync drops the
	 * favourites entry from the list.
	 */
	private Object mObject;
	/**
	 * Folder currently being added to, set by a click or by myDataSync. LocalLoveAsyncTask reads
	 * its folder id, so it must be set before that task starts.
	 */
	private FolderInfo info;
	private DownloadService mDownloadService;
	private TextView myMusicFinish;
	private TextView myMiddleMusic;
	
	/**
	 * Name of a folder to leave out of the list. myDataSync reads it when the dialog is created,
	 * so setFolderName has to be called before the dialog is shown.
	 */
	private String mFolderName;

	public SelectJoinMyFolder(Context context, MusicPO musicPO,DownloadService downloadService) {
		super(context);
		this.context = context;
		this.musicPO = musicPO;
		this.mDownloadService = downloadService;
	}

	public SelectJoinMyFolder(Context context, MusicPO musicPO,DownloadService downloadService, Object object) {
		super(context);
		this.context = context;
		this.musicPO = musicPO;
		this.mObject = object;
		this.mDownloadService = downloadService;
	}

	/**
	 * Acts only when auto-download is on, a track is set and its state is not 4. States 2 and 3
	 * are moved to 5 and saved, with or without a service. States 5 and 1 are queued with
	 * addAutoDownloadTask on a new thread, but only if a service was given.
	 */
	private void AutoDownLoadMusic(FolderInfo info) {
		if (ShareData.isAutoDownload && musicPO!=null && musicPO.getState() != 4) {
			if (musicPO.getState() == 3|| musicPO.getState() == 2) {
				if (mDownloadService != null) {
					musicPO.setState(5);
					DBUtils.updateState(context, musicPO);
				} else {
					musicPO.setState(5);
					DBUtils.updateState(context, musicPO);
				}
			} else if ((musicPO.getState() == 5 || musicPO.getState() == 1)&& mDownloadService != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mDownloadService.addAutoDownloadTask(musicPO);
						}
					}).start();
			}
		}
	}

	/**
	 * Builds a stand-alone favourites entry with the fixed id -100 and the name used elsewhere to
	 * recognise it.
	 */
	public FolderInfo getFavoriteFolder() {
		FolderInfo folderInfo = new FolderInfo();
		folderInfo.setName("我喜爱的歌曲");
		folderInfo.setFolderId(-100);

		SharedPreferences sp = context.getSharedPreferences(context
				.getResources().getString(R.string.app_name),
				Context.MODE_PRIVATE);
		// The count comes from the preferences file named after the app; -1 is returned when no
		// count was ever stored.
		folderInfo.setNum(sp.getInt(ShareData.SP_FAVORITE_COUNT, -1));

		return folderInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_join_my_folder);
		folders = new ArrayList<FolderInfo>();
		myMusicFinish = (TextView) findViewById(R.id.my_music_finish);
		rlContent = (ListView) findViewById(R.id.rl_content);
		
		myMiddleMusic = (TextView)findViewById(R.id.my_middle_music);
		myMiddleMusic.getPaint().setFakeBoldText(true);
		
		// Starts invisible so nothing flashes when myDataSync ends up adding to favourites
		// directly or dismissing; mHandler later sets alpha to 1 if the list is shown.
		Window window = this.getWindow();
		WindowManager.LayoutParams lay=window.getAttributes();
		lay.alpha=0.0f;
		window.setAttributes(lay);		
		
		rlContent.setOnItemClickListener(itemClickListener);
		myMusicFinish.setOnClickListener(finishClick);
		// The string argument is ignored by doInBackground.
		new myDataSync()
		.execute(new String[] { new String() });
	}
	
	public void setFolderName(String folderName){
		mFolderName = folderName;
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions index into folders, which myDataSync's onPostExecute replaced with the
			// filtered list that the adapter shows.
			info = folders.get(position);
			
			if(info!=null&&(info.getFolderId()==
				-100)){
				// Favourites need a login; without one, or without a track, the click just falls
				// through to dismiss.
				if (LoginBusiness.isLogin() && musicPO != null) {
					if (musicPO.isLove() == false) {
						new LocalLoveAsyncTask().execute();
					} else {
						MyToast.makeText(context, "我知道你很爱它了!",Toast.LENGTH_LONG).show();
					}
					// 喜爱
					try {
						Statistic.getInstance(context).event("liushengji",
								"joinMyLoveMusic",
								"musicId=" + musicPO.getMusicId() + "&musicName=" + musicPO.getMusicName() + "&fmId=" + musicPO.getFmId(), 
								"添加至我的喜爱", LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}else if (musicPO != null && !TextUtils.isEmpty(musicPO.getMusicId())) {
				// 如果已存在就不添加了
				boolean isExist = DBUtils.isFileExsit(context,
						musicPO.getMusicId(),
						info.getFolderId() != null ? String.valueOf(info
								.getFolderId()) : "0");
				// The existence check above uses folder id "0" when the folder has no id, so a
				// track is stored at most once per folder.
				if (isExist == false) {
					TFileInfo fInfo = new TFileInfo();
					fInfo.setAuthor(musicPO.getAuthorName());
					// A null or empty cloud id is normalised to "" before saving.
					if (info.getFolderColudId() != null
							&& !"".equals(info.getFolderColudId())) {
						fInfo.setColudId(info.getFolderColudId());
					} else {
						fInfo.setColudId("");
					}
					fInfo.setFolderId(String.valueOf(info.getFolderId()));
					fInfo.setFileBelong(musicPO.getAlbumName());
					fInfo.setFileCode(musicPO.getMusicId());
					fInfo.setFileName(musicPO.getMusicName());
					fInfo.setImgUrl(Utils.GetMusicImageUrl(musicPO));
					// isCloud is 0 only for state 0 and 1 otherwise; the mp3 path is stored in
					// both cases by the line after this block.
					if (musicPO.getState() == 0) {
						fInfo.setIsCloud(0);
						fInfo.setMap3Path(musicPO.getMp3Path());
					} else {
						fInfo.setIsCloud(1);
					}
					fInfo.setMap3Path(musicPO.getMp3Path());
					fInfo.setStatus(1);
					DBUtils.addFile(context, fInfo);
					// The count is kept in memory and in the database, e.g. a folder holding 4
					// tracks is written back as 5.
					int num = info.getNum();
					num += 1;
					info.setNum(num);
					DBUtils.updateFolderNum(context,
							String.valueOf(info.getFolderId()),
							String.valueOf(info.getNum()));

					// 导入成功
					RelativeLayout layoutCancelSucess = (RelativeLayout) LayoutInflater
							.from(context).inflate(R.layout.reply_dialog, null);// 取得自定义View

					Toast toast = new Toast(context);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.setView(layoutCancelSucess);
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();

					// 首次改变选集更改状态
					SharedPreferences f = context.getSharedPreferences(context
							.getString(R.string.app_name), 0);// 获取本地数据
					// The change flag is only ever switched from false to true here, so later adds
					// skip this write.
					if (f.getBoolean(
							ShareData.SP_DATA_SYNCHRONOUS_CHANAGE, false) == false) {
						SharedPreferences.Editor e = f.edit();
						e.putBoolean(
								ShareData.SP_DATA_SYNCHRONOUS_CHANAGE,
								true);
						e.commit();
					}

					// The change time is refreshed on every successful add, unlike the flag above.
					SharedPreferences.Editor e = f.edit();
					e.putLong(
							ShareData.SP_DATA_SYNCHRONOUS_CHANAGE_DATE,
							new Date().getTime());
					e.commit();

					// Runs only after a new row was written, not when the track was already in the
					// folder.
					AutoDownLoadMusic(info);

				} else {
					MyToast.makeText(context, "已添加过！", Toast.LENGTH_SHORT).show();
				}

				// 导入统计
				try {
					// Recorded whether the track was newly added or already present; a failing
					// statistics call is printed and ignored.
					Statistic.getInstance(context).event(
							"liushengji",
							"joinMyFolder",
							"musicId=" + musicPO.getMusicId() + "&musicName=" + musicPO.getMusicName(),
							"添加至我的选集", LoginBusiness.getTomId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs straight away on every click; in the favourites case LocalLoveAsyncTask keeps
			// running and calls dismiss again when it finishes.
			dismiss();
		}

	};

	private View.OnClickListener finishClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * Switches the window between invisible (0) and visible (1); any other message is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Window window = getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			switch(message.what){
			case 0:
				wl.alpha = 0.0f;  
				window.setAttributes(wl);
				break;
			case 1:
				wl.alpha = 1.0f;  
				window.setAttributes(wl);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Loads the folders in the background, then decides in onPostExecute whether to show the list,
	 * add to favourites straight away or close.
	 */
	class myDataSync extends AsyncTask<String, String, String> {
		
		List<FolderInfo> list;

		@Override
		protected String doInBackground(String... params) {
			DBUtils db = new DBUtils(context);
			list = db.GetFolderList();
			// Removes the favourites entry when the caller passed the favourites name as mObject.
			if (mObject != null&& mObject instanceof String&& mObject.toString().equals("我喜爱的歌曲")) {
				if(list!=null&&list.size()>0){
					for(FolderInfo info : list){
						if(info.getFolderId()==-100){
							// Breaking right after the removal keeps the for-each iterator from
							// advancing over a list that has just changed.
							list.remove(info);
							break;
						}
					}
				}
			}
			
			// Drops the first folder whose name equals mFolderName, again stopping at the first
			// match.
			if(mFolderName!=null){
				for(FolderInfo info : list){
					if(info.getName()!=null&&info.getName().equals(mFolderName)){
						list.remove(info);
						break;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// When favourites is the only entry left there is nothing to choose, so it behaves
			// like a click on it while the window stays hidden (message 0).
			if (list != null && list.size() == 1&&list.get(0).getFolderId()==-100) {
				info = list.get(0);
				mHandler.sendEmptyMessage(0);
				folders = list;
				if (musicPO != null) {
					if (musicPO.isLove() == false) {
						// 如果没喜爱，先本地添加再同步
						new LocalLoveAsyncTask().execute();
					} else {
						MyToast.makeText(context, "我知道你很爱它了!",
								Toast.LENGTH_LONG).show();
						// Already a favourite, so nothing is added and the still-hidden dialog is
						// closed here; otherwise LocalLoveAsyncTask closes it.
						dismiss();
					}
					// 喜爱统计
					try {
						Statistic.getInstance(context).event("liushengji",
								"joinMyLoveMusic",
								"musicId=" + musicPO.getMusicId() + "&musicName=" + musicPO.getMusicName() + "&fmId=" + musicPO.getFmId(), 
								"添加至我的喜爱", LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (list != null && list.size() > 0) {
				// Two or more entries, or one entry that is not favourites: show the list and
				// reveal the window.
				folders = list;
				myFolderListAdapter = new MyFolderListAdapter(context, folders);
				rlContent.setAdapter(myFolderListAdapter);
				rlContent.setDivider(null);
				mHandler.sendEmptyMessage(1);
			} else {
				// Null or empty list: close without showing anything.
				dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 同步到网络
	 */
	class LoveAsyncTask extends AsyncTask<MusicPO, String, String> {

		/**
		 * Sends the track id, the logged-in user's id and the programme name, URL-encoded as UTF-8
		 * and then lower-cased; an exception is printed and returns null.
		 */
		@Override
		protected String doInBackground(MusicPO... params) {
			//在线喜爱歌
			if (musicPO != null)
				try {
					if (Utils.isEmpty(musicPO.getFmName())) {

					}
					return new Interactive(context).saveOrUpdateFvorite(
							String.valueOf(musicPO.getMusicId()),
							LoginBusiness.getUserInfo().getTomId(),
							URLEncoder.encode(musicPO.getFmName(), "UTF-8")
									.toLowerCase());
				} catch (Exception e) {
					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// "S0001" and "repeat" both count as success. Any other reply, including null after an
			// error, marks the local favourite row with status "-1".
			if ((result != null&& result.equals("S0001"))||(result != null&& result.equals("repeat"))) {
			} else {
				// 同步失败，喜爱状态标记为-1
				DBUtils.updateFavoriteFileStatus(context,
						musicPO.getMusicId(), "-1");
			}
		}

	}

	/**
	 * 本地喜爱歌曲
	 */
	private class LocalLoveAsyncTask extends
			AsyncTask<MusicPO, String, Integer> {
		@Override
		protected Integer doInBackground(MusicPO... params) {
			// -1 means failure and stays so if an exception occurs; 0 means a new row was written;
			// 1 means the track was already in favourites.
			Integer code = -1;
			if (musicPO != null) {
					try {
						String strValue = "musicId=" + musicPO.getMusicId() + "&musicName=" + musicPO.getMusicName()
								+ "&fmId=" + musicPO.getFmId() + "&fmName=" + musicPO.getFmName();
						Statistic.getInstance(context).event("liushengji", 
								"addToMyFavorite", 
								strValue, "添加至我喜爱的歌曲", 
								LoginBusiness.getTomId());
					} catch (Exception e) {
						e.printStackTrace();
					}

				try {
					boolean isExist = DBUtils.isFileExsit(context,
							musicPO.getMusicId(),
							"-100");

					if (!isExist) {
						TFileInfo fInfo = new TFileInfo();
						fInfo.setAuthor(musicPO.getAuthorName());
						// For favourites the cloud id field holds the programme id as text.
						fInfo.setColudId(Integer.toString(musicPO.getFmId()));
						// In both callers info is the favourites entry, so this is "-100",
						// matching the existence check above.
						fInfo.setFolderId(String.valueOf(info.getFolderId()));
						fInfo.setFileBelong(musicPO.getAlbumName());
						fInfo.setFileCode(musicPO.getMusicId());
						fInfo.setFileName(musicPO.getMusicName());
						fInfo.setImgUrl(Utils.GetMusicImageUrl(musicPO));
						if (musicPO.getState() == 0) {
							fInfo.setIsCloud(0);
							fInfo.setMap3Path(musicPO.getMp3Path());
						} else {
							fInfo.setIsCloud(1);
						}
						fInfo.setMap3Path(musicPO.getMp3Path());
						DBUtils.addFile(context, fInfo);
						code = 0;
					} else {// 已存在
						code = 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Closes the dialog first in every outcome, then reports the result.
			dismiss();
			if (result == 0) {
				// 喜爱成功

				// 导入成功
				RelativeLayout layoutCancelSucess = (RelativeLayout) LayoutInflater
						.from(context).inflate(R.layout.reply_dialog, null);// 取得自定义View
				Toast toast = new Toast(context);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(layoutCancelSucess);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();

				// 更新喜爱数据库条数
				int num = DBUtils.getFolderMusicsCount(context,
						"-100");
				// The favourites count is recounted from the database rather than incremented.
				// After that the track is queued for auto-download and the server sync is started.
				DBUtils.updateFolderNum(context,
						"-100",
						Integer.toString(num));

				// 喜爱成功后自动添加至下载队列
				AutoDownLoadMusic(info);
				
				//在线添加收藏
				new LoveAsyncTask().execute();
				
				// Set after LoveAsyncTask is started; the flag makes later attempts show the
				// "already loved" toast instead of adding again.
				musicPO.setLove(true);
				
			} else if (result == 1) {// 已喜爱
				musicPO.setLove(true);
				MyToast.makeText(context, "我知道你很爱它了!",Toast.LENGTH_SHORT).show();
			} else {
				MyToast.makeText(context, "添加失败，请重试",Toast.LENGTH_SHORT).show();
			}
		}

	}

	

}
