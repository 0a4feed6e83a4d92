/*
 * Binds a list of fan-club activity entries to list rows. Each row shows a wide banner image, a
 * status badge, a title and a description. The constructor fixes the banner size once from the
 * screen width and a 480:248 shape, and getView applies that size on every bind. The badge is
 * sized to a third of the banner height only when a row is first inflated. Rows are recycled
 * through a ViewHolder kept in the view tag. Images load through the shared ImageLoader, whose
 * options show a default picture while loading, for an empty URI and on failure.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.FansClubActivityInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FansClubActivityAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ListView listView;
    /**
     * The constructor replaces this list with its argument, which may be null; getCount treats
     * null as an empty list.
     */
    private List<FansClubActivityInfo> dataList = new ArrayList<FansClubActivityInfo>();
    private Context mContext;
    private DisplayImageOptions options;

    private int mImageW;
    private int mImageH;

    public FansClubActivityAdapter(Context mContext, List<FansClubActivityInfo> dataList, ListView listView) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.dataList = dataList;
        this.listView = listView;

        options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.default_picture)
                .showImageForEmptyUri(R.drawable.default_picture).showImageOnFail(R.drawable.default_picture).cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Banner width is the screen width less getPixels(50), and the height keeps the 248:480
        // ratio. Multiplying before dividing matters: with getPixels returning 248 and 480 and a
        // width of 1030, 248*1030/480 gives 532, while 248/480 in integer math would already be 0.
        mImageW = MainApplication.getScreenWidth() - AsyncImageLoader.getPixels(mContext, 50);
        mImageH = AsyncImageLoader.getPixels (mContext, 248) * mImageW / AsyncImageLoader.getPixels (mContext, 480);
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 rows.
        return (dataList != null && dataList.size() > 0 ? dataList.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; code that needs the data reads dataList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (listView == null) {
            listView = (ListView) parent;
        }
        ViewHolder holder;
        // A view is reused only if its tag holds a ViewHolder; otherwise a fresh row is inflated
        // and its child views are looked up once.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fans_club_activity_adapter, null);
            holder.ivActivityIcon = (ImageView) convertView.findViewById(R.id.iv_activityIcon);
            holder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.ivState.getLayoutParams();
            // The badge is square, a third of the banner height; with a 532-pixel banner it is 177
            // by 177. This runs only at inflation, so recycled rows keep the size.
            lp.height = mImageH/3;
            lp.width = lp.height;
            holder.ivState.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FansClubActivityInfo info = dataList.get(position);

        if (info != null) {
            ViewGroup.LayoutParams params = holder.ivActivityIcon.getLayoutParams();
            params.height = mImageH;
            params.width = mImageW;
            holder.ivActivityIcon.setLayoutParams(params);
            String imageMiddleUrl = info.getImageMiddleUrl();
            int state = info.getState();
            // The badge is cleared first so a recycled row does not keep the previous entry's
            // badge. It is set again only for states 2, 21 and 22, and only when the entry has an
            // image URL.
            holder.ivState.setImageDrawable(null);
            // An empty URL or the literal text null counts as no image.
            if (!TextUtils.isEmpty(imageMiddleUrl) && !imageMiddleUrl.equals("null")) {
                ImageLoader.getInstance().displayImage(imageMiddleUrl, holder.ivActivityIcon, options);
                if (state == 2) {
                    holder.ivState.setImageResource(R.drawable.fans_group_activity_playing);
                }else if (state == 21) {
                    holder.ivState.setImageResource(R.drawable.fans_group_activity_winning);
                }else if (state == 22) {
                    holder.ivState.setImageResource(R.drawable.fans_group_activity_ended);
                }
            } else {
                // Passing an empty URI makes the loader show the picture set by
                // showImageForEmptyUri, replacing whatever a recycled row displayed.
                ImageLoader.getInstance().displayImage("", holder.ivActivityIcon, options);
            }
            // Name and description are set only when non-empty. Otherwise the view is cleared.
            if (!Utils.isEmpty(info.getName())) {
                holder.tvTitle.setText(info.getName());
            } else {
                holder.tvTitle.setText("");
            }
            if (!Utils.isEmpty(info.getDescription())) {
                holder.tvDesc.setText(info.getDescription());
            } else {
                holder.tvDesc.setText("");
            }
        }

        return convertView;
    }

    public final class ViewHolder {
        ImageView ivActivityIcon;
        ImageView ivState;
        TextView tvTitle;
        TextView tvDesc;
    }
}
