/*
 * Lists the user's bills held in BillListBusiness.getMusicBill(). Every call reads that shared
 * list rather than a copy. getView tags each row's delete area with its position. The delete
 * listener reads that tag, asks for confirmation, then deletes the bill by index through
 * BillListBusiness and refreshes. notifyDataSetChanged also resizes the host ListView so that
 * every row shows at full height.
 */
package com.dordavo.android.views.mybills;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.norvavel.music.fm.R;

public class BillAdapter extends BaseAdapter {
	public BillAdapter(Context context) {
		this.cont = context;
		this.mInflater = LayoutInflater.from(context);
	}

	private Context cont;

	private LayoutInflater mInflater;

	/**
	 * Taken from the first getView's parent. Until a row has been drawn it stays null, and
	 * notifyDataSetChanged then skips the resize.
	 */
	private ListView listView;

	@Override
	public int getCount() {
		return BillListBusiness.getMusicBill().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there are no bills. Otherwise the position must be inside the list.
		if (BillListBusiness.getMusicBill() != null
				&& BillListBusiness.getMusicBill().size() != 0)
			return BillListBusiness.getMusicBill().get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (listView == null)
			listView = (ListView) parent;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bill_adapter, null);
			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.ba_tv_title);

			holder.llDel = (LinearLayout) convertView.findViewById(R.id.ba_ll_delete);
			// The listener is attached once per inflated row. The position tag is rewritten on
			// every bind below, so a recycled row deletes the bill it currently shows.
			holder.llDel.setOnClickListener(deleteBillFormList);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MusicBillPO musicBill = BillListBusiness.getMusicBill().get(position);
		holder.tvTitle.setText(musicBill.getBillName());
		holder.llDel.setTag(position);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;

		LinearLayout llDel;
	}

	private View.OnClickListener deleteBillFormList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the Integer position set in getView, read back through its string
			// form.
			final int index = Integer.parseInt(v.getTag().toString());
			if (index >= 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(cont);
				builder.setTitle("删除提示");
				builder.setMessage("确定删除歌单?");
				builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BillListBusiness.deleteBillInfo(cont, index);
						BillListBusiness.setLastestLocalPlayState(cont);
						notifyDataSetChanged();
						Toast.makeText(cont, R.string.pl_list_delete, Toast.LENGTH_SHORT).show();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		}
	};

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		try {
			if (listView != null) {
				ViewGroup.LayoutParams lp = listView.getLayoutParams();
				// The height is the row count times ba_height, with one row's height when empty.
				// For example, 3 bills at 48px give 144px, and 0 bills give 48px.
				if (getCount() > 0)
					lp.height = getCount()
							* (int) (cont.getResources().getDimension(R.dimen.ba_height));
				else
					lp.height = (int) (cont.getResources().getDimension(R.dimen.ba_height));
				listView.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
