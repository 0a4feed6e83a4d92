/*
 * Builds the "more" menu screen: a fixed five-entry list is bound to a ListView, and each tap
 * stores its position in curClickIndex before dealItemClick chooses an action. Entries 0, 3 and 4
 * call jump on the main object held by MainApplication, passing a numeric code. Entries 1 and 2
 * need a login first; if the user is logged out, a Login dialog opens, and its loginComplete
 * callback replays the action using the same stored index. onCreate also builds a
 * TimeConsumingDialog whose callbacks check the login, sync the play state and turn the outcome
 * into a jump or a toast. It also starts a background StatisticsAsyncTask once per creation.
 */
package com.dordavo.android.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.po.ComDirListItem;
import com.dordavo.android.po.PlayState;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.ComDirListAdapter;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.dordavo.android.views.more.ModifyPassword;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class More1 extends Base {
	private static final String TAG = "More1";
	private ListView lvMore;
	private ListAdapter la_MoreList;
	/**
	 * Filled once in onCreate; each entry's position in the list is the index that dealItemClick
	 * and loginComplete switch on.
	 */
	private List<ComDirListItem> listMore = new ArrayList<ComDirListItem>();
	private TimeConsumingDialog timeConsumingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mr_more);

		lvMore = (ListView) findViewById(R.id.mr_lv);

		// The list is filled before the adapter is built, so the adapter shows all five rows from
		// its first draw.
		getMoreList(listMore);
		la_MoreList = new ComDirListAdapter(More1.this, listMore,
				R.layout.com_dir_adapter);
		lvMore.setAdapter(la_MoreList);
		lvMore.setOnItemClickListener(lvMoreOnItemClickListener);
		LogUtil.Verbose(TAG, "GoogleAnalytics:/More");
		
		timeConsumingDialog = new TimeConsumingDialog(this,"正在加载同步信息，请稍后...",
				new TimeConsumingDialog.TimeConsumingCallBack() {
					// These are fields of the anonymous callback so the outcome computed in
					// onExecute is still there in onComplete; the start value 0 matches no branch
					// in onComplete, so nothing happens.
					int result = 0;//2-无需同步 3-需要同步 -1没有歌单  -2网络请求错误
					Bundle bundle1 = null;

					@Override
					public void onTimeOut(Bundle bundle) {
						
					}
					
					@Override
					public void onExecute(Bundle bundle) {
						PlayState playState = null;
						// If the stored client key fails validation, the code first logs in again
						// with the saved user name and password; if that login fails, playState
						// stays null and result ends as -2.
						if (!(new Interactive(More1.this).validLogin(LoginBusiness.getClientKey()))){
							if(LoginBusiness.loginServer(More1.this, LoginBusiness.getConfigInfo().getUserName(), LoginBusiness.getConfigInfo().getPassword())){
								playState = new Interactive(More1.this).synPlayState(LoginBusiness.getClientKey());
							}
						}else {
							playState = new Interactive(More1.this).synPlayState(LoginBusiness.getClientKey());
						}
						
						if(playState != null ){
							bundle1 = new Bundle();
							bundle1.putString("updatedAt", playState.getUpdatedAt());
							bundle1.putString("originType", playState.getOriginType());
							// For state 1 the local play state is compared with the server's using
							// equals: a match gives 2, a difference gives 3, and bundle1
							// (updatedAt, originType) goes with the jump. State 2 calls
							// synUploadPlay, where true gives 2 and false gives -2; any other
							// state gives -1.
							if (playState.getState() == 1) {
								if (BillListBusiness.getLocalPlayState(
										More1.this).equals(playState)) {
									result =2;
								} else {
									result =3;
								}
							}  else if(playState.getState() == 2){
								if(BillListBusiness.synUploadPlay(More1.this)){
									result = 2;
								}else{
									result = -2;
								}
							}else {
								result = -1;
							}
						}else{
							result = -2;
						}
					}
					@Override
					public void onComplete(Bundle bundle) {
						// Maps result to navigation: 2 jumps with code 32, 3 jumps with code 31
						// and bundle1 as extras, -1 jumps with code 30, and -2 shows a toast.
						if(result == 2){
							((MainApplication) getApplication())
							.getMain()
							.jump(32, new Intent());
						}else if(result == 3){
							Intent intent = new Intent();
							intent.putExtras(bundle1);
							((MainApplication) getApplication())
							.getMain()
							.jump(31, intent);
						}else if(result == -1){
							((MainApplication) getApplication())
							.getMain()
							.jump(30, new Intent());
						}else if(result == -2){
							// The duration argument 0 is the value of Toast.LENGTH_SHORT.
							Toast.makeText(More1.this, "无法同步歌单", 0).show();
						}
					}
				});		
		// Runs once per onCreate; its return value is ignored and its exceptions are caught inside
		// doInBackground.
		StatisticsAsyncTask statisticsAsyncTask = new StatisticsAsyncTask();
		statisticsAsyncTask.execute();
	}

	
	/**
	 * 处理列表选项的点击
	 */
	private void dealItemClick() {
		// Indices 0, 3 and 4 navigate without checking login; only the remaining indices 1 and 2
		// reach the login check below.
		if (curClickIndex == 3) {
			Intent intent = new Intent();
			try {
				((MainApplication) getApplication()).getMain().jump(34, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (curClickIndex == 4) {
			Intent intent = new Intent();
			try {
				((MainApplication) getApplication()).getMain().jump(11, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (curClickIndex == 0) {
			Intent intent = new Intent();
			try {
				((MainApplication) getApplication()).getMain().jump(33, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 未登录状态到登录界面
			if (!LoginBusiness.isLogin()) {
				// loginComplete later reads curClickIndex, not a parameter, so the index set by
				// the click must still hold when the login finishes.
				new Login(More1.this, loginComplete);
			} else {
				Intent intent = new Intent();
				switch (curClickIndex) {
				case 1:
					try {
						((MainApplication) getApplication()).getMain().jump(13,
								intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						new ModifyPassword(More1.this,
								R.layout.mr_setting_modify_password);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 填充“更多”页面的选项列表
	 */
	private void getMoreList(List<ComDirListItem> list) {
		list.add(new ComDirListItem(0, "推荐DJ", R.drawable.bl_icon_arrow));
		list.add(new ComDirListItem(1, "个人设置", R.drawable.bl_icon_arrow));
		list.add(new ComDirListItem(2, "修改密码", R.drawable.bl_icon_arrow));
		list.add(new ComDirListItem(3, "帮助", R.drawable.bl_icon_arrow));
		list.add(new ComDirListItem(4, "关于", R.drawable.bl_icon_arrow));
	}

	/**
	 * 当前点击的选项索引
	 * */
	private int curClickIndex;
	AdapterView.OnItemClickListener lvMoreOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored in a field before dealItemClick because both dealItemClick and the login
			// callback read the index from here.
			curClickIndex = position;
			dealItemClick();
		}
	};

	/**
	 * 登录回调函数
	 * */
	private Login.LoginCallBack loginComplete = new Login.LoginCallBack() {
		@Override
		public void loginCompleteDo(int loginFlag) {
			// Only loginFlag 1 continues; any other value leaves the screen unchanged. The switch
			// repeats the logged-in branch of dealItemClick.
			if (loginFlag == 1) {
				Intent intent = new Intent();
				switch (curClickIndex) {
				case 1:
					try {
						((MainApplication) getApplication()).getMain().jump(13,
								intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						new ModifyPassword(More1.this,
								R.layout.mr_setting_modify_password);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}

	};
	
	/**
	 * Calls androidMore off the main thread; its type parameters carry nothing, and doInBackground
	 * always returns null.
	 */
	class StatisticsAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			try {
				Interactive interactive = new Interactive(More1.this);
				interactive.androidMore();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
