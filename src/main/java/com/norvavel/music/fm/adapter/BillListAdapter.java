/*
 * Binds a list of HomeItem entries to list rows inflated from a shared layout, and caches each
 * row's child views in a ViewHolder stored as the row's tag so recycled rows skip the lookups. On
 * every bind, getView sets the row's icon, title and description from the item, and shows or hides
 * the arrow, divider and notice views. The arrow follows the isShare flag, which setShareArrow
 * turns on. The divider is hidden only when the list holds one item. The notice icon can appear
 * only on the "hotSong" row, and only when the application's update-date config allows it.
 */
package com.norvavel.music.fm.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.download.DBUtils;
import com.norvavel.music.fm.po.HomeItem;
import com.norvavel.music.fm.po.UpdateDate;
import com.norvavel.music.fm.util.LogUtil;

import java.util.List;

public class BillListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<HomeItem> mHomeItems;
    /**
     * Starts false and is set true only by setShareArrow. The else branch below runs only while it
     * is already false, so nothing shown here turns it back off.
     */
    Boolean isShare = false;

    /**
     * The list is stored as passed, not copied, so getCount and getView read it at call time. It
     * must be non-null, because getCount calls size on it.
     */
    public BillListAdapter(Context context, List<HomeItem> homeItems) {
        mInflater = LayoutInflater.from(context);
        mHomeItems = homeItems;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHomeItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer, not the HomeItem, so callers that need the item must
        // index the list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is reused only when its tag is a ViewHolder. Any other view is replaced by a
        // freshly inflated row.
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.new_home_item_adapter,
                    null);
            viewHolder.dash = (ImageView) convertView.findViewById(R.id.dash);
            viewHolder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.iv_icon);
            viewHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_title);
            viewHolder.tvDescription = (TextView) convertView
                    .findViewById(R.id.tv_description);
            viewHolder.rlContent = (RelativeLayout) convertView
                    .findViewById(R.id.rl_content);
            viewHolder.ivTag = (TextView) convertView.findViewById(R.id.iv_tag);
            viewHolder.btnQuickPlay = (Button) convertView
                    .findViewById(R.id.iv_quick_play);
            viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_kpart_more);
            viewHolder.ivNotice = (ImageView) convertView.findViewById(R.id.iv_notice);

            // The background setup runs only when a row is created. Recycled rows already carry
            // these backgrounds.
            viewHolder.rlContent.setBackgroundDrawable(null);
            convertView.setBackgroundResource(R.drawable.adapter_color_bg);

            convertView.setTag(viewHolder);
        }
        // Visibility is set in both branches on every bind, because a recycled row may still hold
        // the previous row's state.
        if(isShare){
        	viewHolder.ivArrow.setVisibility(View.GONE);
        }else{
        	viewHolder.ivArrow.setVisibility(View.VISIBLE);
        	isShare = false;
        }
        // With one item, the only row hides its divider. With three items, all three rows show it.
        if(mHomeItems.size() == 1){
        	viewHolder.dash.setVisibility(View.GONE);
        }else{
        	viewHolder.dash.setVisibility(View.VISIBLE);
        }
        // Items may be null. In that case only ivTag is reset, and the icon, text and notice keep
        // whatever the recycled row last showed.
        HomeItem item = mHomeItems.get(position);
        // The tag view is hidden on every bind, whether or not the item is null.
        viewHolder.ivTag.setVisibility(View.GONE);
        if (item != null) {
            viewHolder.ivIcon.setImageResource(item.getIcon());
            viewHolder.tvTitle.setText(item.getTitle());
            viewHolder.tvDescription.setText(item.getDescription());
            viewHolder.tvDescription.setVisibility(View.VISIBLE);
            viewHolder.btnQuickPlay.setFocusable(false);
            // The item's tag must be non-null, since equals is called on it. Only "hotSong" rows
            // may show ivNotice; other rows hide it.
            if (item.getTag().equals("hotSong")) {
                // Shows the notice only while the application's update-date config reports news
                // for the user-config type. Otherwise the notice is hidden, so a recycled hotSong
                // row cannot keep a stale notice.
                if (Boolean
                        .valueOf(MainApplication
                                .getInstance()
                                .getUpdateDate()
                                .isShowNews(
                                        UpdateDate.UPDATE_DATE_TYPE.UPDATE_DATE_USER_CONFIG))) {
                    viewHolder.ivNotice.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivNotice.setVisibility(View.GONE);
                }
            } else {
                viewHolder.ivNotice.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Holds the child views found once at inflation. Fields without a modifier are reachable only
     * inside this package.
     */
    public final class ViewHolder {
        public ImageView ivIcon;
        public TextView tvTitle;
        public TextView tvDescription;
        public RelativeLayout rlContent;
        public Button btnQuickPlay;
        TextView ivTag;
        public ImageView ivArrow;
        ImageView dash;
        ImageView ivNotice;
    }

    private View.OnClickListener onWebLoginListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            MainApplication.getMain().jump(65, intent);
        }
    };

    private View.OnClickListener onBtnQuickPlayClick = new View.OnClickListener() {
        public void onClick(View v) {
            String stage = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(stage)) {
                if (DBUtils.getAllLocalAndCachCount(mContext) > 0) {
                    MainApplication.getInstance().setJumpPlayListAndIntent();
                    Intent intent = new Intent(mContext, PlayerPanel2.class);
                    intent.putExtra("isFastPlay", true);
                    LogUtil.Verbose("player test", " BillListAdapter");
                    mContext.startActivity(intent);
                } else {
                    AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                    ab.setMessage("当前没有本地歌曲，请到本地歌曲列表中导入");
                    ab.setPositiveButton("确认", null);
                    ab.show();
                }
            } else {
                AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
                ab.setMessage("你的手机没有SD卡或SD卡无法使用，无法快速播放本地歌曲。");
                ab.setPositiveButton("确认", null);
                ab.show();
            }

        }
    };

    /**
     * Affects only rows bound after the call. Rows already on screen change only when the list
     * re-binds them, for example after notifyDataSetChanged.
     */
    public void setShareArrow(){
    	isShare = true;
    }

}
