/*
 * Lists ChildItem names as title rows. The first getView call installs an item-click listener on
 * the parent ListView. When the network check passes, a tap sends the item's value and name to the
 * main screen's jump with the tag "folderTop".
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.ChildItem;
import com.norvavel.music.fm.util.NetWorkTool;

import java.util.List;

public class RecommendMusicAdapter extends BaseAdapter {

	private List<ChildItem> mChildItem;

	private LayoutInflater mInflater;
	private Context mContext;

	public RecommendMusicAdapter(Context context, List<ChildItem> childItem) {
		this.mInflater = LayoutInflater.from(context);
		this.mChildItem = childItem;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// The count follows the list given to the constructor, which must be non-null.
		return mChildItem.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private ListView listView;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The parent is cast to ListView and the listener is attached only on the first call.
		if (listView == null) {
			listView = (ListView) parent;
			listView.setOnItemClickListener(itemClick);
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.topic_music_adapter, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChildItem item = mChildItem.get(position);
		// A null item leaves the recycled row's title unchanged.
		if (item != null) {
			holder.tvTitle.setText(item.getName());
		}

		return convertView;
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Here the position maps straight to the list index; any exception while opening the
			// folder is caught and logged.
			try {
				if (position >= 0){
					// Nothing happens when NetWorkTool reports no network.
					if(NetWorkTool.NetWorkStatus(mContext)){
						ChildItem item = mChildItem.get(position);
						// The item's value is passed on as the folder ID.
						String folderId = item.getValue();
						String title = item.getName();
						MainApplication application = (MainApplication) mContext
								.getApplicationContext();
						Intent intent = new Intent();
						intent.putExtra("tag", "folderTop");
						intent.putExtra("value", folderId);
						intent.putExtra("name", title);
						MainApplication
						.getMain()
						.jump(38, intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public final class ViewHolder {
		public TextView tvTitle;
	}
}
