/*
 * Binds a list of ComUserListItem entries to rows that show a title and an icon, loading icons
 * asynchronously. The first getView call creates the icon cache, the default bitmap and the
 * loader. After that, each row either shows a cached bitmap for its position or shows the default
 * and requests a load tagged with the position string. The load callback stores the bitmap under
 * that key and updates whichever view in listView still carries the tag. recycleBitmap releases
 * the default bitmap and every cached one, so it belongs at the end of the adapter's use.
 */
package com.dordavo.android.views.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavo.android.po.ComUserListItem;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComUserAdapter extends BaseAdapter {
    private static final String tag = "ComUserAdapter";

    /**
     * Replaced by the constructor argument, which may be null; every reader checks for null or
     * empty before indexing.
     */
    private List<ComUserListItem> list = new ArrayList<ComUserListItem>();
    private int layoutReid;
    private LayoutInflater mInflater;
    private Context context;

    private AsyncImageLoader imageLoader;
    /**
     * Icon cache keyed by position string, not by photo path, so entries follow row positions;
     * created lazily in getView.
     */
    private Map<String, Bitmap> icons;
    private Bitmap defaultBitmap;
    /**
     * Searched by the load callback with findViewWithTag to reach the row that requested an icon.
     */
    private ListView listView;

    /**
     * Kept in each row's tag so a recycled row reuses its looked-up views instead of calling
     * findViewById again.
     */
    static class ViewHolder {
        TextView tv_Title;
        ImageView iv_Icon;
    }

    /**
     * Receives taps on a row icon; it is only attached when a non-null implementation is passed
     * in.
     */
    public interface BtnIconClick {
        public void onClick(View v);
    }

    private final BtnIconClick btniconClick;

    public ComUserAdapter(Context context, List<ComUserListItem> list,
                          ListView listview, int layoutReid, BtnIconClick btnIconClick) {
        this.context = context;
        this.list = list;
        this.layoutReid = layoutReid;
        this.btniconClick = btnIconClick;
        this.mInflater = LayoutInflater.from(context);
        this.listView = listview;
    }

    /**
     * With no click handler, btniconClick stays null and icons get no click listener.
     */
    public ComUserAdapter(Context context, List<ComUserListItem> list,
                          ListView listview, int layoutReid) {
        this.context = context;
        this.list = list;
        this.layoutReid = layoutReid;
        this.btniconClick = null;
        this.mInflater = LayoutInflater.from(context);
        this.listView = listview;
        System.gc();
    }

    public int getCount() {
        if (list != null && list.size() != 0) return list.size();
        return 0;
    }

    public Object getItem(int position) {
        // Returns null for a null or empty list; for a non-empty list, an out-of-range position
        // throws from list.get.
        if (list != null && list.size() != 0) return list.get(position);
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // These three are set up on first use; before any getView, icons is null and
        // recycleBitmap's loop fails inside its try and only logs.
        if (icons == null) {
            icons = new HashMap<String, Bitmap>();
        }

        if (defaultBitmap == null) {
            defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.com_user_defaut);
        }

        if (imageLoader == null) {
            imageLoader = new AsyncImageLoader(context);
        }

        if (convertView == null) {
            convertView = mInflater.inflate(layoutReid, null);
            holder = new ViewHolder();

            holder.tv_Title = (TextView) convertView.findViewById(R.id.com_dl_tv_title);
            holder.iv_Icon = (ImageView) convertView.findViewById(R.id.com_dl_iv_icon);

            // The listener is set only when the row is created, so recycled rows keep it;
            // btniconClick is final, so this never goes stale.
            if (btniconClick != null) {
                holder.iv_Icon.setOnClickListener(btnIconClickListener);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (list != null && list.size() != 0) {
            ComUserListItem item = list.get(position);
            String title = item.getNickName();
            // Title falls back from nickname to user name to user id, e.g. empty nickname, null
            // user name and id 42 shows "42".
            if (TextUtils.isEmpty(title)) {
                title = item.getUserName();
            }
            if (TextUtils.isEmpty(title)) {
                title = String.valueOf(item.getUserId());
            }
            holder.tv_Title.setText(title);

            // the position tag lets the image callback find this view again
            holder.iv_Icon.setTag(String.valueOf(position));
            LogUtil.Verbose(tag, "location:" + position);

            final Bitmap btm = defaultBitmap;
            // Clears a recycled row first so it does not briefly show the icon of the row it was
            // last used for.
            holder.iv_Icon.setImageBitmap(null);

            // Example: position 3 with a photo path, first time, starts a load for "3", stores the
            // default as a placeholder and shows it; later calls find "3" and show the stored
            // bitmap, which the callback replaces once loaded. With no photo path nothing is
            // stored and the default is shown every time.
            if (!icons.containsKey(String.valueOf(position))) {
                if (!TextUtils.isEmpty(item.getPhotoPath())) {
                    imageLoader.loadDrawableWithId(item.getPhotoPath(), String.valueOf(position), imageCallBack);

                    icons.put(String.valueOf(position), btm);
                }
                holder.iv_Icon.setImageBitmap(defaultBitmap);
            } else {
                holder.iv_Icon.setImageBitmap(icons.get(String.valueOf(position)));
            }

        }
        return convertView;
    }

    /**
     * Receives a loaded icon. The id is the position string set as the ImageView tag. A loaded
     * bitmap is cached for that position and applied while some visible view still carries that
     * tag. A null bitmap changes nothing.
     */
    private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID() {
        @Override
        public void imageLoaded(Bitmap imageDrawable, String id) {
            try {
                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(id);
                if (imageDrawable != null) {
                    icons.put(id, imageDrawable);
                }
                if (imageViewByTag != null) {
                    LogUtil.Verbose(tag, "imageViewByTag id:" + id);
                    if (imageDrawable != null) {
                        imageViewByTag.setImageBitmap(imageDrawable);
                    }
                }
            } catch (Exception e) {
                LogUtil.Error(tag, e.toString());
            }

        }
    };

    /**
     * The default bitmap and the cached icons are recycled in separate try blocks, so a failure in
     * one still lets the other run.
     */
    public void recycleBitmap() {
        if (defaultBitmap != null) {
            try {
                defaultBitmap.recycle();
            } catch (Exception e) {
                LogUtil.Error(tag, "recycleBitmap:" + e.getMessage());
            }
        }
        try {
            for (Bitmap bitmap : icons.values()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            LogUtil.Error(tag, "recycleBitmap:" + e.getMessage());
        }
    }

    /**
     * Forwards icon taps to the caller's BtnIconClick, if one was given.
     */
    private View.OnClickListener btnIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (btniconClick != null) {
                btniconClick.onClick(v);
            }
        }
    };

}
