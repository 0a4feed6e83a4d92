/*
 * Feeds a fan-club feed list whose entries come in five kinds, picked by the entry's type string:
 * notice, folder, activity, member and itinerary. Each kind is bound into its own layout and
 * holder class. getView chooses the branch from the type, reuses a recycled row only when its tag
 * holds the holder class that branch needs, and otherwise inflates the matching layout. The first
 * getView call takes the parent as the CustomListView and attaches the click listener. That
 * listener opens a screen per type and, for three types, logs a statistics event through
 * collectStatistic.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.activity.FansClubNoticeList;
import com.norvavel.music.fm.activity.PlayerPanel2;
import com.norvavel.music.fm.activity.WebViewActivity;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.FansClubDynamicInfo;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.CustomListView;
import com.norvavel.statistic.Statistic;

import java.text.SimpleDateFormat;
import java.util.List;

public class FansClubDynamicListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * One loader instance serves every row kind; which display options go with each call decides
     * the placeholder shown.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private DisplayImageOptions optionsUser;
    /**
     * The caller's list object itself is kept, so later changes to it show once the list is
     * refreshed with notifyDataSetChanged; getView and the click listener both read it.
     */
    List<FansClubDynamicInfo> dynamicDataList;
    private Context mContext;
    /**
     * Stays null until the first row is drawn, so clicks are only wired after that.
     */
    private CustomListView lvDynamicList;

    public FansClubDynamicListAdapter(Context context, List<FansClubDynamicInfo> list) {
        this.mContext = context;
        this.dynamicDataList = list;

        mInflater = LayoutInflater.from(context);
        // Two option sets: options for the activity picture and optionsUser for avatars, each
        // showing its own placeholder while loading, for an empty URI and on failure. The folder
        // cover is loaded without options, so it gets the loader's defaults.
        options = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.fans_recommend_loading)
                .showImageForEmptyUri(R.drawable.fans_recommend_loading).showImageOnFail(R.drawable.fans_recommend_loading)
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
        optionsUser = new DisplayImageOptions.Builder().cacheInMemory().showStubImage(R.drawable.btn_more_default_person_img)
                .showImageForEmptyUri(R.drawable.btn_more_default_person_img).showImageOnFail(R.drawable.btn_more_default_person_img)
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

    }


    public int getCount() {
        // A null list counts as no rows.
        return dynamicDataList == null ? 0 : dynamicDataList.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the entry; the listener reads dynamicDataList directly.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int index, View convertView, ViewGroup parent) {
        // The parent must be a CustomListView or the cast throws. The null check makes the
        // listener get attached only once.
        if (lvDynamicList == null) {
            lvDynamicList = (CustomListView) parent;
            lvDynamicList.setOnItemClickListener(itemClickListener);
        }

        // Only the holder of the chosen branch is assigned; the rest stay null.
        NewsHolder newsHolder = null;
        MusicHolder musicHolder = null;
        ActivityHolder activityHolder = null;
        MemberHolder memberHolder = null;
        RouteHolder routeHolder = null;

        // An index outside the list, or a null list, gives a null entry instead of throwing.
        final FansClubDynamicInfo dynamicPO = (dynamicDataList != null && index >= 0 && index < dynamicDataList.size()) ? dynamicDataList.get(index) : null;
        // A null item or empty type inflates nothing. convertView is returned as passed in, or an
        // empty view if none was passed.
        if (dynamicPO == null || TextUtils.isEmpty(dynamicPO.getType())) {
            if (convertView == null) {
                convertView = new View(mContext);
            }
        } else if ("notice".equals(dynamicPO.getType())) {
            // The adapter keeps BaseAdapter's single view type, so ListView can pass back a row
            // built for another kind. The instanceof test replaces such a row with a fresh notice
            // layout instead of casting the wrong holder.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof NewsHolder)) {
                newsHolder = new NewsHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.fans_club_dynamic_notice_adapter, null);
                newsHolder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
                newsHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
                newsHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                newsHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                newsHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(newsHolder);
            } else {
                newsHolder = (NewsHolder) convertView.getTag();
            }
            // Notice fields are written only when non-empty, so on a reused notice row an empty
            // field keeps the text or avatar the row showed before.
            if (!TextUtils.isEmpty(dynamicPO.getUserLogo())) {
                imageLoader.displayImage(dynamicPO.getUserLogo(), newsHolder.ivUserIcon, optionsUser);
            }
            if (!TextUtils.isEmpty(dynamicPO.getUserName())) {
                newsHolder.tvUserName.setText(dynamicPO.getUserName());
            }
            try {
                // Any failure while formatting, such as a missing time, is caught here and leaves
                // the time text as it was.
                String time = format.format(dynamicPO.getCreateTime());
                newsHolder.tvTime.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(dynamicPO.getContentInfo() != null){
                if(!Utils.isEmpty(dynamicPO.getContentInfo().getTitle())){
                    newsHolder.tvTitle.setText(dynamicPO.getContentInfo().getTitle());
                }
                if(!Utils.isEmpty(dynamicPO.getContentInfo().getContent())){
                    newsHolder.tvContent.setText(dynamicPO.getContentInfo().getContent());
                }
            }
        } else if ("folder".equals(dynamicPO.getType())) {  //文件夹数据
            // Same reuse rule as the notice branch, keyed on MusicHolder. tvTitle here is bound to
            // the prompt view and shows the entry's description.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MusicHolder)) {
                musicHolder = new MusicHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.fans_club_dynamic_music_adapter, null);
                musicHolder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
                musicHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
                musicHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                musicHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_prompt);
                musicHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_content);
                musicHolder.tvFolderName = (TextView) convertView.findViewById(R.id.tv_folder_name);
                musicHolder.tvFileNum = (TextView) convertView.findViewById(R.id.tv_file_num);
                convertView.setTag(musicHolder);
            } else {
                musicHolder = (MusicHolder) convertView.getTag();
            }
            // One try covers the whole folder bind. A null content info throws at its first use,
            // and the catch then skips the cover, folder name, time and count.
            try{
                if (!TextUtils.isEmpty(dynamicPO.getUserLogo())) {
                    imageLoader.displayImage(dynamicPO.getUserLogo(), musicHolder.ivUserIcon, optionsUser);
                }
                if (!TextUtils.isEmpty(dynamicPO.getUserName())) {
                    musicHolder.tvUserName.setText(dynamicPO.getUserName());
                }
                if (!TextUtils.isEmpty(dynamicPO.getDescription())) {
                    musicHolder.tvTitle.setText(dynamicPO.getDescription());
                }

                // The cover loads only if Utils.isUrl accepts the address.
                if(Utils.isUrl(dynamicPO.getContentInfo().getImageUrl())){
                    imageLoader.displayImage(dynamicPO.getContentInfo().getImageUrl(), musicHolder.ivContent);
                }

                if (!TextUtils.isEmpty(dynamicPO.getContentInfo().getFolderName())) {
                    musicHolder.tvFolderName.setText(dynamicPO.getContentInfo().getFolderName());
                }
                try {
                    String time = format.format(dynamicPO.getCreateTime());
                    musicHolder.tvTime.setText(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(dynamicPO.getContentInfo().getCount()+"")) {
                    // The count is shown between a fixed prefix and suffix; a count of 12 puts 12
                    // between them.
                    musicHolder.tvFileNum.setText("共" + dynamicPO.getContentInfo().getCount() + "首");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if ("activity".equals(dynamicPO.getType())) {
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ActivityHolder)) {
                activityHolder = new ActivityHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.fans_club_dynamic_activity_adapter, null);
                activityHolder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
                activityHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
                activityHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                activityHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                activityHolder.ivActivity = (ImageView) convertView.findViewById(R.id.iv_activity);
                // The activity picture is sized once at inflation: height getPixels(80), width in
                // a 225:116 ratio. If getPixels returned 160, the width would be 160*225/116 = 310
                // after integer division.
                LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) activityHolder.ivActivity.getLayoutParams();
                lp.height = AsyncImageLoader.getPixels (mContext, 80);
                lp.width = lp.height * 225/116;
                activityHolder.ivActivity.setLayoutParams(lp);

                convertView.setTag(activityHolder);
            } else {
                activityHolder = (ActivityHolder) convertView.getTag();
            }
            try {
                if(dynamicPO != null){
                    if (!TextUtils.isEmpty(dynamicPO.getUserLogo())) {
                        imageLoader.displayImage(dynamicPO.getUserLogo(), activityHolder.ivUserIcon, optionsUser);
                    }
                    if (!TextUtils.isEmpty(dynamicPO.getUserName())) {
                        activityHolder.tvUserName.setText(dynamicPO.getUserName());
                    }
                    // A null content info throws here, and the outer catch then skips the picture,
                    // time and description that follow.
                    if (!TextUtils.isEmpty(dynamicPO.getContentInfo().getImageUrl())) {  //加载图片
                        imageLoader.displayImage(dynamicPO.getContentInfo().getImageUrl(), activityHolder.ivActivity, options);
                    }
                    try {
                        String time = format.format(dynamicPO.getCreateTime());
                        activityHolder.tvTime.setText(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The description is shown only when the link URL is non-empty. A null link
                    // info throws and is caught, leaving the content text unchanged.
                    if (!TextUtils.isEmpty(dynamicPO.getLinkUrlInfo().getUrl())) {
                        activityHolder.tvContent.setText(dynamicPO.getDescription());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        } else if ("member".equals(dynamicPO.getType())) {
            // Member rows show only avatar, name, time and description, and the click listener has
            // no branch for them.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MemberHolder)) {
                memberHolder = new MemberHolder();
                //根据自定义的Item布局加载布局
                convertView = mInflater.inflate(R.layout.fans_club_dynamic_member_adapter, null);
                memberHolder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
                memberHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
                memberHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                memberHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(memberHolder);
            } else {
                memberHolder = (MemberHolder) convertView.getTag();
            }
            try {
                if(dynamicPO != null){
                    if (!TextUtils.isEmpty(dynamicPO.getUserLogo())) {
                        imageLoader.displayImage(dynamicPO.getUserLogo(), memberHolder.ivUserIcon, optionsUser);
                    }
                    if (!TextUtils.isEmpty(dynamicPO.getUserName())) {
                        memberHolder.tvUserName.setText(dynamicPO.getUserName());
                    }
                    try {
                        // Here the time is checked for null before formatting, rather than leaving
                        // it to the catch.
                        if(dynamicPO.getCreateTime() != null){
                            String time = format.format(dynamicPO.getCreateTime());
                            memberHolder.tvTime.setText(time);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(dynamicPO.getDescription())) {
                        memberHolder.tvContent.setText(dynamicPO.getDescription());
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if ("itinerary".equals(dynamicPO.getType())) {
            // Itinerary rows show two times: the creation time in tvPublishTime and the event's
            // start-to-end range in tvTime.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof RouteHolder)) {
                routeHolder = new RouteHolder();
                convertView = mInflater.inflate(R.layout.fans_club_dynamic_route_adapter, null);
                routeHolder.ivUserIcon = (ImageView) convertView.findViewById(R.id.iv_user_icon);
                routeHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
                routeHolder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
                routeHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                routeHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                routeHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
                routeHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_details);
                convertView.setTag(routeHolder);
            } else {
                routeHolder = (RouteHolder) convertView.getTag();
            }
            // New and reused itinerary rows start with every text cleared, so unset fields stay
            // empty.
            routeHolder.tvUserName.setText("");
            routeHolder.tvPublishTime.setText("");
            routeHolder.tvTitle.setText("");
            routeHolder.tvTime.setText("");
            routeHolder.tvAddress.setText("");
            routeHolder.tvContent.setText("");
            try {
                if(dynamicPO != null){
                    if (!TextUtils.isEmpty(dynamicPO.getUserLogo())) {
                        imageLoader.displayImage(dynamicPO.getUserLogo(), routeHolder.ivUserIcon, optionsUser);
                    }
                    if (!TextUtils.isEmpty(dynamicPO.getUserName())) {
                        routeHolder.tvUserName.setText(dynamicPO.getUserName());
                    }

                    // This formatting has no try of its own. An error here goes to the outer
                    // catch, which skips the title, range, place and details; the earlier clearing
                    // leaves those blank.
                    if (dynamicPO.getCreateTime() != null) {
                        String time = format.format(dynamicPO.getCreateTime());
                        routeHolder.tvPublishTime.setText(time);
                    }

                    if(!Utils.isEmpty(dynamicPO.getContentInfo().getTitle())){
                        routeHolder.tvTitle.setText(dynamicPO.getContentInfo().getTitle());
                    }

                    // Both ends of the range must be present; otherwise the time line stays
                    // cleared.
                    if (dynamicPO.getContentInfo().getStartTime() != null && dynamicPO.getContentInfo().getEndTime() != null) {
                        // This local format shadows the shared field, giving the full
                        // year-month-day form for the range only. A new instance is created on
                        // every bind.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        String start = format.format(dynamicPO.getContentInfo().getStartTime());
                        String end = format.format(dynamicPO.getContentInfo().getEndTime());
                        routeHolder.tvTime.setText("时间:" + start + " ~ " + end);
                    }

                    if (!TextUtils.isEmpty(dynamicPO.getContentInfo().getLocation())) {
                        routeHolder.tvAddress.setText("地点：" + dynamicPO.getContentInfo().getLocation());
                    }

                    if (!TextUtils.isEmpty(dynamicPO.getContentInfo().getDetail())) {
                        routeHolder.tvContent.setText("详情：" + dynamicPO.getContentInfo().getDetail());
                    }


                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return convertView;
    }



    /**
     * Shared by the notice, folder, activity, member and itinerary rows for creation times. The
     * pattern gives a two-digit month and day, then the time on a 24-hour clock.
     */
    SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm");

    /**
     * getView attaches this to the list on its first call. The entry is looked up by click
     * position in dynamicDataList, so the position must match the list index.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Holds the last clicked entry between clicks; each click overwrites it before use.
        FansClubDynamicInfo dynamicPO = null;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (dynamicDataList.get(position) != null) {
                dynamicPO = dynamicDataList.get(position);
                // A null type, "member" and any unknown type do nothing on click.
                if ("folder".equals(dynamicPO.getType())) {
                    //fm 音乐列表
                    MainApplication.getInstance().setJumpPlayListAndIntent();
                    // Opens the player in FM mode with the folder id passed as a string.
                    // setJumpPlayListAndIntent is called on the application before the activity
                    // starts.
                    Intent intent = new Intent();
                    intent.setClass(mContext, PlayerPanel2.class);
                    intent.putExtra("isFmPlay", true);
                    intent.putExtra("playFmID", dynamicPO.getLinkUrlInfo().getFolderId() + "");
                    mContext.startActivity(intent);
                    // Long.toString always yields digits, so this test passes for every group id,
                    // including 0. Whether the event is sent is decided inside collectStatistic.
                    if(!Utils.isEmpty(Long.toString(dynamicPO.getFansGroupId()))){
                        collectStatistic("folder",dynamicPO.getFansGroupId());
                    }
                } else if ("notice".equals(dynamicPO.getType())) {
                    //粉丝公告
                    Intent intent = new Intent(mContext, FansClubNoticeList.class);
                    // The notice list gets the group id as a long extra. The same intent is both
                    // started here and passed to the main screen's jump with code 69.
                    intent.putExtra("fansGroupId", dynamicPO.getFansGroupId());
                    mContext.startActivity(intent);
                    MainApplication.getMain().jump(69, intent);
                    if(!Utils.isEmpty(Long.toString(dynamicPO.getFansGroupId()))){
                        collectStatistic("notice",dynamicPO.getFansGroupId());
                    }
                } else if ("itinerary".equals(dynamicPO.getType())) {
                    //粉丝行程
                    Intent intent = new Intent();
                    // Itinerary clicks go only through the main screen's jump with code 68 and the
                    // group id as fansId; no statistic is logged.
                    intent.putExtra("fansId", dynamicPO.getFansGroupId());
                    MainApplication.getMain().jump(68, intent);
                } else if ("activity".equals(dynamicPO.getType())) {
                    //粉丝活动  跳网页
                    if (dynamicPO.getLinkUrlInfo() == null) {
                        return;
                    }
                    // A null URL inside the link info is still passed to the web view as the url
                    // extra.
                    String url = dynamicPO.getLinkUrlInfo().getUrl();
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
                    if(!Utils.isEmpty(Long.toString(dynamicPO.getFansGroupId()))){
                        collectStatistic("activity",dynamicPO.getFansGroupId());
                    }
                }
            }
        }
    };

    /**
     * Each holder caches one layout's views. getView tells the holders apart by class with
     * instanceof, so each row kind needs its own class.
     */
    private final class NewsHolder {
        ImageView ivUserIcon;
        TextView tvUserName;
        TextView tvTime;
        TextView tvTitle;
        TextView tvContent;
    }

    private final class MusicHolder {
        ImageView ivUserIcon;
        TextView tvUserName;
        TextView tvTime;
        TextView tvTitle;
        ImageView ivContent;
        TextView tvFolderName;
        TextView tvFileNum;
    }

    private final class ActivityHolder {
        ImageView ivUserIcon;
        TextView tvUserName;
        TextView tvTime;
        TextView tvContent;
        ImageView ivActivity;
    }

    private final class MemberHolder {
        ImageView ivUserIcon;
        TextView tvUserName;
        TextView tvTime;
        TextView tvContent;
    }

    private final class RouteHolder {
        ImageView ivUserIcon;
        TextView tvUserName;
        TextView tvPublishTime;
        TextView tvTitle;
        TextView tvTime;
        TextView tvAddress;
        TextView tvContent;
    }

    /**
     * 点击收集统计
     * @param type
     * @param fansGroupId
     */
    private void collectStatistic(String type,long fansGroupId){
        // Sends a click event only when LoginBusiness.getTomId() is non-empty. The label joins the
        // type and the group id: type notice with id 42 gives type=notice,fansId=42.
        if(!Utils.isEmpty(LoginBusiness.getTomId())) {
            Statistic.getInstance(mContext).event("liushengji", "fansDynamicList", "type="+type+",fansId="+fansGroupId, "点击动态列表", LoginBusiness.getTomId());
        }
    }
}
