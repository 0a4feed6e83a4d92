/*
 * Shows the bill names from BillListBusiness.getMusicLib() as title-only rows, reading the shared
 * list on every call. getView inflates default_bill_adapter only when no recycled row is given,
 * and caches the row's title view in a ViewHolder stored as the row's tag.
 */
package com.dordavo.android.views.mybills;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.po.MusicBillPO;
import com.norvavel.music.fm.R;

public class DefaultBillAdapter extends BaseAdapter {
	private Context cont;

	private LayoutInflater mInflater;

	public DefaultBillAdapter(Context context) {
		this.cont = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return BillListBusiness.getMusicLib().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the library list is empty. Otherwise the position must be inside the
		// list.
		if (BillListBusiness.getMusicLib() != null
				&& BillListBusiness.getMusicLib().size() != 0)
			return BillListBusiness.getMusicLib().get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder = null;
        // A recycled row reuses its cached holder, so findViewById runs only once per inflated
        // row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.default_bill_adapter,null);
            holder = new ViewHolder();

            holder.tv_Title = (TextView) convertView.findViewById(R.id.dba_tv_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MusicBillPO musicBill = BillListBusiness.getMusicLib().get(position);
        holder.tv_Title.setText(musicBill.getBillName());
        return convertView;
	}
	
	static class ViewHolder {
        TextView tv_Title;
    }

}
