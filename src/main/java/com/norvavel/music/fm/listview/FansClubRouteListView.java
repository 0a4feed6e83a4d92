/*
 * Lists the schedule of one fan club, page by page, from Interactive.getFansRoute. When the
 * schedule is empty, an inflated layout replaces the base class's empty view. That layout holds a
 * button which shows a custom toast at the bottom and logs a schedule-request event with the club
 * id. getData stores each fetched page in the page field, which setAdapter then reads.
 */
package com.norvavel.music.fm.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.adapter.FansRouteListAdapter;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.po.FansClubRouteInfo;
import com.norvavel.music.fm.po.Page;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.statistic.Statistic;

import java.util.List;

/**   
 * 类名称：FansClubRouteListView  
 * 类描述：粉丝团直播预告
 */
public class FansClubRouteListView extends BaseListView1<FansClubRouteInfo>{

	private Context mContext;
	private Page<FansClubRouteInfo> page = new Page<FansClubRouteInfo>();	
	private List<FansClubRouteInfo> mDataList;
	private long fansId;

	private LayoutInflater mLayoutInflater;
	private ImageView requestRoute;
	
	/**
	 * 构造函数
	 * @param context
	 * @param fansId
	 */
	public FansClubRouteListView(Context context,long fansId) {
		super(context);		
		
		mContext = context;		
		this.fansId = fansId;
		
		// Hides the base class's own empty view so only the inflated layout appears for an empty
		// list.
		rlEmpty.setVisibility(View.GONE);
		mLayoutInflater =LayoutInflater.from(mContext);
		View view = mLayoutInflater.inflate(R.layout.fans_club_route_empty, null);
		
		requestRoute = (ImageView)view.findViewById(R.id.iv_request_route);
		requestRoute.setOnClickListener(requestRouteClickListener);        
        
        view.setVisibility(View.VISIBLE);
        this.SetSpEmptyView(view);
        
		GetDataAsync();
	}

	public void destroy() {		
		if (this.GetAdapter() != null) {
		}
	}

	@Override
	protected Page<FansClubRouteInfo> getData() {
		try {
			// Fetches the current page number with the page size from GetPageNum, passing 0L as
			// the last argument.
			page=new Interactive(mContext).getFansRoute(fansId,GetPageNo(), GetPageNum(), 0L);
			// When mDataList is set, its items replace the fetched list, and its size becomes both
			// the page count and the total count.
			if(mDataList!=null){
			    page.setNum(mDataList.size());
			    page.setList(mDataList);
			    page.setTotalCount(mDataList.size());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return page;
	}

	@Override
	protected BaseAdapter setAdapter() {
		// Reads the page field, so the adapter shows whatever list getData stored last.
		return new FansRouteListAdapter(mContext, page.getList());
	}
	
	/**
	 * 请求粉丝团的行程
	 */
	View.OnClickListener requestRouteClickListener = new View.OnClickListener() {	
        @SuppressLint("WrongViewCast")
		@Override
        public void onClick(View v) {
            // The listener reacts only to clicks on the schedule-request button.
            if (v.getId() == requestRoute.getId()){
            	LayoutInflater inflater = LayoutInflater.from(mContext);
                // The toast layout is inflated with a root looked up inside this list view by
                // R.id.iv_toast.
                View layout = inflater.inflate(R.layout.fans_activity_toast, (ViewGroup)findViewById(R.id.iv_toast));    
                    
                Statistic.getInstance(mContext).event("liushengji", "routeRequest",
						"fansId="+fansId, "粉丝团求行程", LoginBusiness.getTomId());
                
                Toast toast = new Toast(mContext);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                
                // Places the toast at the bottom center with no offset.
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                
            }                
        }
    };
}
