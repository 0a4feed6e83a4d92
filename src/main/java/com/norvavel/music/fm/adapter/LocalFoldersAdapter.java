/*
 * Lists local music folders to choose from; each row shows the folder name and its song count. The
 * folder whose description plus a slash equals the app's download directory gets a fixed label
 * instead of its name.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.Loading;
import com.norvavel.music.fm.po.FolderInfo;

import java.util.List;

/**
 * 本地音乐选文件夹adapter
 */
public class LocalFoldersAdapter extends BaseAdapter {
    private List<FolderInfo> mFolderInfos;
    private LayoutInflater mInflater;
    private Context mContext;

    public LocalFoldersAdapter(Context context, List<FolderInfo> folderInfos) {
	mInflater = LayoutInflater.from(context);
	mFolderInfos = folderInfos;
	mContext = context;
    }

    @Override
    public int getCount() {
	// The list must be non-null, because it is read without a check.
	return mFolderInfos.size();
    }

    @Override
    public Object getItem(int idx) {
	// Returns the position, not the FolderInfo.
	return idx;
    }

    @Override
    public long getItemId(int idx) {
	return idx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;

	if (convertView != null && convertView.getTag() != null
		&& convertView.getTag() instanceof ViewHolder) {
	    holder = (ViewHolder) convertView.getTag();
	} else {
	    convertView = mInflater
		    .inflate(R.layout.local_folder_item_adapter, null);
	    holder = new ViewHolder();
	    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
	    holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
	    holder.tvDesc = (TextView) convertView
		    .findViewById(R.id.tv_description);
	    convertView.setTag(holder);
	}
	FolderInfo info = mFolderInfos.get(position);
	if (info != null) {
	    holder.tvDesc.setText("共" + info.getNum() + "首");
	    // With the slash appended, a description without a trailing separator can still equal
	    // DOWNLOAD_DIR.
	    if ((info.getDesc() + "/").equals(Loading.DOWNLOAD_DIR)) {
		holder.tvTitle.setText("下载的歌曲");
	    } else {
		holder.tvTitle.setText(info.getName());
	    }
	}
	return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setList(List<FolderInfo> folderInfos) {
	this.mFolderInfos = folderInfos;
    }

    public final class ViewHolder {
	public ImageView ivIcon;
	public TextView tvTitle;
	public TextView tvDesc;
    }

}
