/*
 * Lists the music box's charts: a TimeConsumingDialog fetches them through BillTopBusiness in
 * onExecute and, in onComplete, copies each into rows for the adapter. A clicked chart's id and
 * title become the extras of jump 16 on Main.
 */
package com.dordavo.android.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.musicbox.BillTopBusiness;
import com.dordavo.android.po.ComDirListItem;
import com.dordavo.android.po.IconTitleItem;
import com.dordavo.android.views.common.ComDirListAdapter;
import com.dordavo.android.views.common.TimeConsumingDialog;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单: the charts of the music box. A chart opens its songs (jump 16).
 */
public class Top1 extends Base {
	private ListView lvTops;
	/**
	 * Kept in the same order as rows, so the click listener can look a chart up by list position.
	 */
	private List<IconTitleItem> billTops = new ArrayList<IconTitleItem>();
	private List<ComDirListItem> rows = new ArrayList<ComDirListItem>();
	private ComDirListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top1);
		lvTops = (ListView) findViewById(R.id.tp_lv_tops);
		lvTops.setEmptyView(findViewById(R.id.tp_tv_empty));
		adapter = new ComDirListAdapter(this, rows, R.layout.com_dir_adapter);
		lvTops.setAdapter(adapter);
		lvTops.setOnItemClickListener(topClick);

		// Attached to the embedding activity returned by getParent rather than to this page.
		new TimeConsumingDialog(getParent(), "正在获取榜单", new TimeConsumingDialog.TimeConsumingCallBack() {
			// Written in onExecute and read in onComplete, carrying the result between the two
			// callbacks.
			List<IconTitleItem> tops;

			@Override
			public void onTimeOut(Bundle bundle) {
			}

			@Override
			public void onExecute(Bundle bundle) {
				BillTopBusiness business = BillTopBusiness.getInstance(Top1.this);
				business.captureBillTops();
				tops = business.getBillTops();
			}

			@Override
			public void onComplete(Bundle bundle) {
				billTops = tops;
				rows.clear();
				for (IconTitleItem top : tops) {
					rows.add(new ComDirListItem(top.getId(), top.getTitle(), R.drawable.bl_icon_arrow));
				}
				adapter.notifyDataSetChanged();
			}
		}).execute();
	}

	private AdapterView.OnItemClickListener topClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			IconTitleItem top = billTops.get(position);
			Intent intent = new Intent();
			intent.putExtra("topId", top.getId());
			intent.putExtra("topName", top.getTitle());
			try {
				// The catch also covers getMain returning null.
				MainApplication.getMain().jump(16, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
