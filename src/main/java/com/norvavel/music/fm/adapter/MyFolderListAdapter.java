/*
 * Builds the rows of a folder list from a list of FolderInfo, showing each folder's icon, title
 * and a summary of its song and download counts. getView reuses the ViewHolder held in a recycled
 * row's tag, or inflates my_folder_item_adapter and caches its child views in a new one. The mode
 * set through setAdapterState switches rows between a plain display and an edit display (value 2),
 * which shows a rename area and a selection tag. Neither setAdapterState nor setList redraws
 * anything, so rows already on screen change only after the caller refreshes the list.
 */
package com.norvavel.music.fm.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.dialog.RenameFolderAnthology;
import com.norvavel.music.fm.po.FolderInfo;

import java.util.List;

public class MyFolderListAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private List<FolderInfo> mRoomItem = null;

	private RenameFolderAnthology reNameFolderActivity;

	/**
	 * Row display mode: 2 selects the edit display, and 1 or any other value gives the plain
	 * display.
	 */
	private int state = 1;

	public MyFolderListAdapter(Context context, List<FolderInfo> roomItem) {
		mInflater = LayoutInflater.from(context);
		mRoomItem = roomItem;
		mContext = context;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read with no check.
		return mRoomItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the FolderInfo, so callers that want the folder index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view is reused only when its tag is a ViewHolder; otherwise the row is
		// inflated and its children are looked up once and cached in the tag.
		if (convertView == null
				|| convertView.getTag() == null
				|| !(convertView.getTag() instanceof ViewHolder)) {
			convertView = mInflater
					.inflate(R.layout.my_folder_item_adapter, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvDesc = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.ivBg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.rlMyfolderRename = (RelativeLayout) convertView
					.findViewById(R.id.rl_myfolder_rename);
			holder.rlMyfolderIco = (RelativeLayout) convertView
					.findViewById(R.id.rl_myfolder_ico);
			holder.tvMyfolderRename = (TextView) convertView
					.findViewById(R.id.tv_myfolder_rename);
			holder.dash = (ImageView) convertView.findViewById(R.id.dash);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FolderInfo item = mRoomItem.get(position);

		// Cleared first because a recycled row may still show another folder's summary, and
		// nothing below writes it when the count is -1 or the item is null.
		holder.tvDesc.setText("");

		if (item != null) {

			// Folder id -100 is the built-in favourites folder
			if (item.getFolderId() == -100) {
				holder.ivIcon.setBackgroundResource(R.drawable.icon_favorite);
				holder.ivTag.setVisibility(View.INVISIBLE);
			} else {
				holder.ivIcon.setBackgroundResource(R.drawable.my_folder_icon);
				holder.ivTag.setVisibility(View.VISIBLE);
			}

			// A count of -1 leaves the summary blank. For example, 12 songs with 12 downloaded
			// shows the all-downloaded text, and 12 with 5 shows both counts; 0 with 0 takes the
			// second form because the first needs a positive count.
			if (item.getNum() != -1) {
				if (item.getNum() > 0
						&& item.getNum() == item.getDownloadCount()) {
					holder.tvDesc.setText("共" + item.getNum() + "首,全部已下载");
				} else {
					holder.tvDesc.setText("共" + item.getNum() + "首,"
							+ item.getDownloadCount() + "首已下载");
				}
			}

			// The favourites folder always gets a fixed title instead of its stored name.
			if (item.getFolderId() == -100) {
				holder.tvTitle.setText("我喜爱的歌曲");
			} else {
				holder.tvTitle.setText(item.getName());
			}

			// In edit mode the icon is hidden for ordinary folders and kept for favourites, and
			// the tag's selected state mirrors the item's isSelected flag.
			if (state == 2) {
				holder.rlMyfolderRename.setVisibility(View.VISIBLE);

				if (item.getFolderId() == -100) {
					holder.ivIcon.setVisibility(View.VISIBLE);
				} else {
					holder.ivIcon.setVisibility(View.GONE);
				}

				if (item.getIsSelected()) {
					holder.ivTag.setSelected(true);
				} else {
					holder.ivTag.setSelected(false);
				}

				// Packs the id and name as "id:name" so the listener can rebuild them from the
				// clicked view; id 7 and name Rock give the dialog "7" and "Rock".
				holder.tvMyfolderRename.setTag(item.getFolderId() + ":"
						+ item.getName());

				holder.tvMyfolderRename
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								String value = (String) v.getTag();

								// mContext must be an Activity, because the dialog's view is
								// inflated through a cast to Activity; only the most recently
								// opened dialog stays referenced in the field.
								reNameFolderActivity = new RenameFolderAnthology(
										mContext, value.split(":")[0],
										value.split(":")[1], "1");
								reNameFolderActivity
										.setView(((Activity) mContext)
												.getLayoutInflater()
												.inflate(
														R.layout.rename_myfolder_dialog,
														null));
								reNameFolderActivity.show();
							}
						});

			} else {
				// Plain mode hides the tag and rename area and restores the icon that edit mode
				// may have hidden on this recycled row.
				holder.ivTag.setVisibility(View.GONE);
				holder.ivIcon.setVisibility(View.VISIBLE);
				holder.rlMyfolderRename.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Does not redraw, so call notifyDataSetChanged afterwards for rows already shown.
	 */
	public void setAdapterState(int s) {
		this.state = s;
	}

	public final class ViewHolder {
		public TextView tvTitle;
		public TextView tvState;
		public TextView tvDesc;
		public ImageView ivBg;
		public ImageView ivIcon;
		public ImageView ivTag;
		public RelativeLayout rlMyfolderRename;
		public RelativeLayout rlMyfolderIco;
		public TextView tvMyfolderRename;
		ImageView dash;
	}

	/**
	 * Replaces the backing list without notifying the list view, so a refresh call must follow.
	 */
	public void setList(List<FolderInfo> list) {
		mRoomItem = list;
	}
}
