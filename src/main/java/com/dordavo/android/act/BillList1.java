/*
 * Shows the user's favorite folders in a ListView and records each folder name in BillListBusiness
 * the first time it is seen. Loading runs through a TimeConsumingDialog. Its onExecute callback
 * queries the folders via Interactive and registers new names, and its onComplete callback creates
 * or refreshes the FmFolderAdapter. The load starts at once when the user is logged in, and
 * otherwise only after the Login dialog reports success. A separate AsyncTask makes an
 * androidMyLib call through Interactive each time the activity is created.
 */
package com.dordavo.android.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.BillListBusiness;
import com.norvavel.music.fm.po.FmFolder;
import com.dordavo.android.util.Interactive;
import com.dordavo.android.views.common.Login;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class BillList1 extends Base {

	protected static final String TAG = "BillList";
	
	public static final String EXTRA_BIll = "extra_bill";

	private ListView lvFms;

	/**
	 * Starts as an empty list, so the first onComplete has a list to hand the adapter even if the
	 * query fails before assigning it.
	 */
	private List<FmFolder> list = new ArrayList<FmFolder>();

	private FmFolderAdapter fmFolerAdapter;

	private Context context;

	private TimeConsumingDialog timeConsumingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_list);

		context = this;

		lvFms = (ListView) findViewById(R.id.bl_lv_fms);

		timeConsumingDialog = new TimeConsumingDialog(this, "正在获取我的歌单...",
				new TimeConsumingDialog.TimeConsumingCallBack() {

					@Override
					public void onTimeOut(Bundle data) {
					}

					@Override
					public void onExecute(Bundle data) {
						try {
							list = new Interactive(BillList1.this).queryFolder();
							for (FmFolder fmFolder : list) {
								// Folders with no name, or whose name BillListBusiness already
								// has, are skipped, so repeating the load adds no duplicate names.
								if (fmFolder != null
										&& !TextUtils.isEmpty(fmFolder
												.getFavoriteName())
										&& !BillListBusiness
												.checkBillNameExist(fmFolder
														.getFavoriteName())) {
									BillListBusiness.addBillInfo(context,
											fmFolder.getFavoriteName());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onComplete(Bundle data) {
						if (fmFolerAdapter == null) {
							fmFolerAdapter = new FmFolderAdapter(BillList1.this,
									list);
							lvFms.setAdapter(fmFolerAdapter);
						} else {
							fmFolerAdapter.notifyDataSetChanged();
						}
					}
				});

		if (LoginBusiness.isLogin()) {
			timeConsumingDialog.execute();
		} else {
			// 尚未登陆
			new Login(BillList1.this, new Login.LoginCallBack() {

				@Override
				public void loginCompleteDo(int type) {
					// Only type 1 counts as a successful login; any other result leaves the list
					// unloaded.
					if (type == 1) {
						// 登陆成功
						timeConsumingDialog.execute();
					}
				}
			});
		}
		// Runs whichever login branch was taken; its result is ignored and its failures are only
		// printed.
		new StatisticsAsyncTask().execute();
	}

	class StatisticsAsyncTask extends AsyncTask<String, String, String> {
		protected String doInBackground(String... k) {
			try {
				new Interactive(BillList1.this).androidMyLib();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
