/*
 * Shows a fixed menu of three bill lists for one user and opens the chosen list through the
 * application's jump call. The constructor inflates the layout, builds the three entries, binds
 * them to a ComDirListAdapter and sizes the ListView to fit them. setUserId and setUserName should
 * be called before any row is clicked, because the click handler copies both values into the
 * Intent it sends.
 */
package com.dordavo.android.views.billshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.po.ComDirListItem;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.views.common.ComDirListAdapter;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

public class FriendsBillList extends LinearLayout {
	private static final String TAG = "FriendsBillList";
	private Context context;

	/**
	 * These keys are stored as each entry's item id and sent as the billType extra; on click they
	 * also select the title.
	 */
	private static final int BILL_LIST_LOTS_KEY = 1;
	private static final int BILL_LIST_LAST_KEY = 2;
	private static final int BILL_LIST_LOVE_KEY = 3;

	private ListView lv_billList;
	private List<ComDirListItem> pBillList;
	public LayoutInflater mInflater;

	private int userId;
	private String userName;

	public FriendsBillList(Context context, AttributeSet att) {
		super(context, att);
		this.context = context;
		LogUtil.Verbose(TAG, "Start ... ");
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.bs_friendsbilllist, this);
		findViews();
		init();
	}

	private void findViews() {
		lv_billList = (ListView) findViewById(R.id.bs_lv_billlist);
	}

	private void init() {
		pBillList = new ArrayList<ComDirListItem>();
		// Each label is this prefix followed by the list name, built into a new string for each
		// entry.
		String ta = context.getString(R.string.bs_billlist_ta);
		ComDirListItem comUser = new ComDirListItem(
				BILL_LIST_LOVE_KEY,
				new StringBuilder(String.valueOf(ta)).append(
						context.getString(R.string.bs_billlist_love))
						.toString(), R.drawable.bl_icon_arrow);

		// Rows appear in insertion order: position 0 is the love list (key 3), position 1 the lots
		// list (key 1) and position 2 the last list (key 2).
		pBillList.add(comUser);

		comUser = new ComDirListItem(BILL_LIST_LOTS_KEY, new StringBuilder(
				String.valueOf(ta)).append(
				context.getString(R.string.bill_mylotmusic)).toString(),
				R.drawable.bl_icon_arrow);

		pBillList.add(comUser);

		comUser = new ComDirListItem(BILL_LIST_LAST_KEY, new StringBuilder(
				String.valueOf(ta)).append(
				context.getString(R.string.bill_mylastmusic)).toString(),
				R.drawable.bl_icon_arrow);

		pBillList.add(comUser);

		lv_billList
				.setAdapter(new ComDirListAdapter(context, pBillList,
						R.layout.com_dir_adapter));
		lv_billList.setOnItemClickListener(listMusicListItemClick);
		ViewGroup.LayoutParams lp = lv_billList.getLayoutParams();
		// getDimension returns a float, and the cast applies before the multiplication, so a row
		// height of 48.6 px gives 48 * 3 + 5 = 149 px, room for exactly three rows.
		lp.height = (int) getResources().getDimension(R.dimen.ba_height) * 3
				+ 5;
		lv_billList.setLayoutParams(lp);
	}

	// Opens the chosen bill list of this user
	private AdapterView.OnItemClickListener listMusicListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The clicked position indexes pBillList directly, which matches the adapter because
			// both use the same list.
			if (null != pBillList) {
				if (pBillList.size() > 0) {
					try {
						ComDirListItem comUser = pBillList.get(arg2);
						Intent intent = new Intent();
						intent.putExtra("userId", userId);
						intent.putExtra("billType", comUser.getId());
						// An id outside the three keys leaves the title empty, so only the user
						// name is sent.
						String title = "";
						switch (comUser.getId()) {
						case BILL_LIST_LOTS_KEY:
							title = context.getString(R.string.bs_billlist_lot);
							break;
						case BILL_LIST_LAST_KEY:
							title = context
									.getString(R.string.bs_billlist_last);
							break;
						case BILL_LIST_LOVE_KEY:
							title = context
									.getString(R.string.bs_billlist_love);
							break;
						default:
							break;
						}
						// If setUserName was never called, userName is null and concatenation
						// yields the text "null" followed by the title; an unset userId is sent as
						// 0.
						intent.putExtra("title", userName + title);
						try {
							// The jump runs only when the view was created with an Activity
							// context; otherwise the click does nothing.
							if (null != FriendsBillList.this.context
									&& FriendsBillList.this.context instanceof Activity) {
								MainApplication.getMain().jump(20, intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
					}
				}
			}
		}
	};

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
