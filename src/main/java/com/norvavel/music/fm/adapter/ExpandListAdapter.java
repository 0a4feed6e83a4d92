/*
 * Shows share records in an expandable list. Each group is a ShareMusicPo with its date, counts,
 * type and channel icons and likers. Its children are that group's ShareMusicDetail entries, each
 * with its visitor, remark and a relative age. When a group has more details than are loaded, its
 * last child row shows a load-more bar. Tapping the bar sets the group's isLoadingMore flag,
 * redraws the list and starts GetMoreShare, which fetches up to 10 more in the background.
 * GetMoreShare then appends them, clears the flag and redraws again. The flag and the details list
 * on each ShareMusicPo are the state that the click handler, the task and both view builders
 * share.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.po.ShareLike;
import com.norvavel.music.fm.po.ShareMusicDetail;
import com.norvavel.music.fm.po.ShareMusicPo;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.Utils;
import com.norvavel.music.fm.widget.CustomImageView;
import com.norvavel.music.fm.widget.MyToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 类名：ExpandListAdapter.java 描述：分享记录的可展开列表适配器
 */
public class ExpandListAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Group data, kept as the reference passed in, so changes made by its owner appear after
	 * notifyDataSetChanged.
	 */
	private List<ShareMusicPo> mDataList;
	/**
	 * Shared by group icons and child user icons: shows icon_share_default while loading or for an
	 * empty URI, and caches in memory and on disc.
	 */
	private DisplayImageOptions options;
	private LayoutInflater mInflater;//得到一个LayoutInfalter对象用来导入布局
	
	public ExpandListAdapter(Context context, List<ShareMusicPo> list) {
		this.context = context;
		this.mDataList = list;
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.icon_share_default) //图片加载过程中显示的占位图片
        .showImageForEmptyUri(R.drawable.icon_share_default) //设置图片Uri为空或是错误的时候显示的图片
        .cacheInMemory() //设置下载的图片是否缓存在内存中
        .cacheOnDisc() //设置下载的图片是否缓存在SD卡中
        .build();//构建完成
		this.mInflater = LayoutInflater.from(context);//绑定布局
	}
	/**
	 * A separate class from ViewHolderExpand so the instanceof checks can tell child rows from
	 * group rows when a view is recycled.
	 */
	public final class ViewHolder{//子项
		 TextView tvLine;
		 TextView tvDate;
		 TextView tvInfo;
		 TextView tvContent;
		 RelativeLayout rlContent;
		 ImageView ivDash;
		 RelativeLayout rlBottom;
		 ProgressBar progressBarLoading;
		 CustomImageView ivUserIcon;
		 
	}
	public final class ViewHolderExpand{//标头
		 TextView tvMusicName;
		 ImageView ivIcon;
		 TextView tvCount;
		 TextView tvListenCount;
		 TextView tvShareCount;
		 ImageView ivListenView;
		 ImageView ivShareCount;
		 ImageView ivShare;
		 RelativeLayout rlPraiser;
		 ImageView ivSelector;
		 ImageView dash1;
		 ImageView dash2;
		 ImageView ivTypeIcon;
		 ImageView ivMore;
		 TextView tvLike;
		 TextView tvFraction;
		 ImageView ivFb;
		 
	}
	/**
	 * The view's tag is the group's ShareMusicPo, set in getChildView. The isLoadingMore flag
	 * blocks a second request for the same group while one is running. notifyDataSetChanged runs
	 * before the task starts so the progress bar appears at once.
	 */
	private View.OnClickListener onLoadingMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object tag =v.getTag();
			if(tag!=null && tag instanceof ShareMusicPo){
				ShareMusicPo shareMusicPo=(ShareMusicPo)tag;
				if(!shareMusicPo.isLoadingMore()){
					shareMusicPo.setIsLoadingMore(true);
					notifyDataSetChanged();
					new GetMoreShare().execute(new ShareMusicPo[]{shareMusicPo});
				}else{
					MyToast.makeText(context, "已经在加载，请稍后...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * doInBackground stores the group and the fetched list in fields, and onPostExecute reads them
	 * back on the UI thread.
	 */
	class GetMoreShare extends AsyncTask<ShareMusicPo, Void, Void>{
		private ShareMusicPo target;
		private List<ShareMusicDetail> loaded;

		@Override
		protected Void doInBackground(ShareMusicPo... params) {
			if(params.length>0){
				ShareMusicPo shareMusicPo=params[0];
				if(shareMusicPo!=null){
					String tartgetKey=shareMusicPo.getTartgetKey();
					String schannel =shareMusicPo.getSchannel();
					String targetType=shareMusicPo.getTargetType();
					// The start index counts from 1: with 3 details loaded, the request asks for
					// 10 items starting at 4.
					int startIndex=shareMusicPo.getDetails().size()+1;
					Interactive interactive=new Interactive(context);
					List<ShareMusicDetail> list=interactive.getMoreShareDetail(tartgetKey, targetType,startIndex,10,schannel);
					target=shareMusicPo;
					loaded=list;
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
				// target stays null when no group was passed in. The list is still redrawn, but no
				// flag is cleared.
				if(target!=null){
					target.getDetails().addAll(loaded);
					target.setIsLoadingMore(false);
				}
				notifyDataSetChanged();
			super.onPostExecute(result);
		}
		
	}
	
	/** 
	* @Title: getChild 
	* @Description: 获取child项的子项，此处不提供子项对象
	* @param groupPosition 父项
	* @param childPosition 子项
	* @return null
	*/  
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null; getChildView reads details straight from mDataList instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	/** 
	* @Title: getChildView 
	* @Description: 填充child项视图，您还可以在该方法中根据childPosition判断哪个视图需要创建.
	* @param groupPosition  父项的位置
	* @param childPosition 子项的位置 
	* @return  子项 
	*/  
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Reuses a view only when its tag is a child ViewHolder; anything else is replaced by a
		// fresh inflation.
		if (convertView != null && convertView.getTag()!=null && convertView.getTag() instanceof ViewHolder) {//判断是否可复用缓存的expand_list_item布局
			holder = (ViewHolder) convertView.getTag();//如果存在直接使用缓存
		} else {
			convertView = mInflater.inflate(R.layout.expand_list_item, null);//否则新建，其中expand_list_item是一个布局文件
			holder = new ViewHolder();//新建一个ViewHolder
			holder.tvLine = (TextView) convertView
					.findViewById(R.id.tv_line);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_date);
			holder.tvInfo = (TextView) convertView
					.findViewById(R.id.tv_info);
			holder.rlContent = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			holder.ivDash= (ImageView) convertView
					.findViewById(R.id.iv_dash);
			holder.rlBottom= (RelativeLayout) convertView
					.findViewById(R.id.rl_bottom);
			holder.progressBarLoading = (ProgressBar)convertView.findViewById(R.id.progressBar1);
			// Setting the tag before the last two lookups is fine, because the tag is the same
			// holder object that they fill.
			convertView.setTag(holder);//在convertView中缓存一个Tag
			holder.ivUserIcon = (CustomImageView) convertView
					.findViewById(R.id.iv_user_icon);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
		
		}
		ShareMusicPo shareMusicPo=mDataList.get(groupPosition);
		if(shareMusicPo!=null && shareMusicPo.getDetails()!=null){
			// With exactly one detail the load-more bar is never shown, even when getDetailCount
			// is larger, and the divider is shown.
			if(shareMusicPo.getDetails().size()==1){//如果当前分享的子回传列表元素大小是1条数据
				holder.rlBottom.setVisibility(View.GONE);
				holder.ivDash.setVisibility(View.VISIBLE);//分割线显示
			}else{
				// Example: 3 details loaded, a detail count of 8 and childPosition 2 together show
				// the bar. The spinner is visible only while the group is loading.
				if(shareMusicPo.getDetails().size()-1==childPosition &&
						shareMusicPo.getDetailCount() > shareMusicPo.getDetails().size()){ //如果当前的位置是最后一个且还有更多
					holder.rlBottom.setVisibility(View.VISIBLE);
					if(shareMusicPo.isLoadingMore()){
						holder.progressBarLoading.setVisibility(View.VISIBLE);
					}else{
						holder.progressBarLoading.setVisibility(View.GONE);
					}
				}else{//其它位置
					holder.rlBottom.setVisibility(View.GONE); //其他位置不显示更多
				}
				
				// With two or more details, the divider is shown only under the last child.
				if(childPosition==0){//第一个
					holder.ivDash.setVisibility(View.GONE); //分割线隐藏
				}else{
					if(shareMusicPo.getDetails().size()-1==childPosition){
						holder.ivDash.setVisibility(View.VISIBLE);
					}else{
						holder.ivDash.setVisibility(View.GONE);
					}
				}
			}
			LogUtil.VerboseWithCurrentDate("shareMusicPo.getTrendsUpdateNum():"+shareMusicPo.getTrendsUpdateNum());
			// The first getTrendsUpdateNum children get a point marker: a value of 2 marks
			// children 0 and 1.
			if(childPosition<shareMusicPo.getTrendsUpdateNum()){
				holder.ivUserIcon.setShowPoint(true);
			}else{
				holder.ivUserIcon.setShowPoint(false);
			}
			
			final ShareMusicDetail shareMusicDetail=shareMusicPo.getDetails().get(childPosition);
			
			// Every row gets the group as its tag and the shared listener, but only the last row's
			// bar can be visible to tap.
			holder.rlBottom.setTag(shareMusicPo);
			holder.rlBottom.setOnClickListener(onLoadingMoreClick);
			// Resetting to the default first stops a recycled row from showing the previous
			// visitor's icon until the new one loads.
			holder.ivUserIcon.setImageResource(R.drawable.icon_share_default);
			if(!TextUtils.isEmpty(shareMusicDetail.getVisitorIcon())){//如果用户访问的ICON是有存在的，
				//调用	ImageLoader加载器
				ImageLoader.getInstance().displayImage(shareMusicDetail.getVisitorIcon(),
						holder.ivUserIcon,options,new SimpleImageLoadingListener() {
						 // The fade-in runs only when a bitmap actually arrives.
						 @Override			   
					 	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							//一旦图片加载成功完成
						  if(loadedImage!=null){//判断图片是否加载完成，不为空
							  Animation a = AnimationUtils.loadAnimation(context, R.anim.fade_in);//创建图片执行动画效果
								holder.ivUserIcon.setAnimation(a);//将这个动画设置为IMV的Animation
								a.start();//启动动画显示．
						  }
					      
					 }});
			}
			holder.tvInfo.setText(Utils.getNotNull(shareMusicDetail.getVisitorName())+":");//用户名
			holder.tvContent.setText(Utils.getNotNull(shareMusicDetail.getRemark()));//分享内容

			
			if(	shareMusicDetail.getShareDate()!=null){	
				try {
					Date date=shareMusicDetail.getShareDate();
			        // The age uses whole-unit integer division, with a month counted as 30 days
			        // (2,592,000 s). Example: 90,000,000 ms is 90,000 s, which gives 1 day, so
			        // "1天以前". A share date in the future gives a negative difference and lands in
			        // "刚刚发布".
			        long diff = new Date().getTime() - date.getTime();//这样得到的差值是毫秒级别
			        long second = diff/1000;
			        if(second/(60*60*24*30)>=1){
			        	int month=(int) (second/(60*60*24*30));
			        	holder.tvDate.setText(month+"个月以前");//设置分享日期为 个月以前
			        }else if(second/(60*60*24)>=1){
			        	int day=(int) (second/(60*60*24));
			        	holder.tvDate.setText(day+"天以前");//设置分享日期为 天以前
			        }else if(second/(60*60)>=1){
			        	int hour=(int) (second/(60*60));
			        	holder.tvDate.setText(hour+"小时以前");//设置分享日期为 小时以前
			        }else if(second/(60)>=1){
			        	int min=(int) (second/(60));
			        	holder.tvDate.setText(min+"分钟以前");//设置分享日期为 分钟以前
			        }else{
			        	holder.tvDate.setText("刚刚发布");//不足一分钟
			        }	
				} catch (Exception e) {
				}
			}
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for a null data list, a null group or a null details list.
		return mDataList!=null && mDataList.get(groupPosition)!=null && mDataList.get(groupPosition).getDetails()!=null ? mDataList.get(groupPosition).getDetails().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null; getGroupView reads mDataList directly.
		return null;
	}

	/** 
	* @Title: getGroupCount 
	* @Description: 父项的个数
	* @return 数据源项的个数
	*/  
	@Override
	public int getGroupCount() {
		return mDataList!=null && mDataList.size()>0 ? mDataList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}



	/** 
	* @Title: getGroupView 
	* @Description: 设置父控件 
	*/  
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ViewHolderExpand holder;
		// Same type check as for children, so only a view carrying a ViewHolderExpand is reused.
		if (convertView != null && convertView.getTag()!=null && convertView.getTag() instanceof ViewHolderExpand) {
			holder = (ViewHolderExpand) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.share_with_friends_adapter, null);//其中share_with_friends_adapter是一个布局文件
			holder = new ViewHolderExpand();
			holder.tvMusicName = (TextView) convertView
					.findViewById(R.id.tv_music_name);
			holder.tvCount=(TextView) convertView
					.findViewById(R.id.tv_count);
			holder.tvListenCount=(TextView)convertView.findViewById(R.id.tv_listen_count);
			holder.tvShareCount=(TextView)convertView.findViewById(R.id.tv_share_count);
			holder.ivShareCount=(ImageView)convertView.findViewById(R.id.iv_share_count);
			holder.rlPraiser = (RelativeLayout) convertView
					.findViewById(R.id.rl_praiser);
			holder.ivSelector = (ImageView) convertView
					.findViewById(R.id.iv_selector);
			holder.dash1=(ImageView) convertView
					.findViewById(R.id.dash);
			holder.dash2=(ImageView) convertView
					.findViewById(R.id.dash2);
			holder.ivShare=(ImageView) convertView
					.findViewById(R.id.iv_share);
			holder.ivTypeIcon=(ImageView) convertView
					.findViewById(R.id.iv_type_icon);
			holder.ivMore=(ImageView) convertView
					.findViewById(R.id.iv_more);
			holder.ivIcon=(ImageView) convertView
			.findViewById(R.id.iv_icon);
			holder.ivListenView = (ImageView) convertView
					.findViewById(R.id.iv_listen_count);
			holder.tvLike=(TextView)convertView.findViewById(R.id.tv_likes);
			holder.ivFb=(ImageView)convertView.findViewById(R.id.iv_1);
			holder.tvFraction=(TextView)convertView.findViewById(R.id.tv_fraction);
			
			convertView.setTag(holder);
		}
		
		// With a null data list, the inflated or recycled view is returned without being filled.
		if(mDataList!=null){
			ShareMusicPo shareMusicPo=mDataList.get(groupPosition);
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			//得到格式化的创建时间，并显示
			String f="";
			// A null creation time shows an empty date. Otherwise it is shown as yyyy-MM-dd.
			if(shareMusicPo.getCreateTime()!=null){
				f=sdf.format(shareMusicPo.getCreateTime());
			}
			holder.tvCount.setText(Utils.getNotNull(f));//显示时间
			holder.tvListenCount.setText(String.valueOf(shareMusicPo.getPv()));//收听/浏览数量
			holder.tvShareCount.setText(String.valueOf(shareMusicPo.getPf()));//分享数量
			// A count of 0 hides both its icon and its number.
			if(shareMusicPo.getPv()==0){
				holder.ivListenView.setVisibility(View.GONE);
				holder.tvListenCount.setVisibility(View.GONE);
			}else{
				holder.ivListenView.setVisibility(View.VISIBLE);
				holder.tvListenCount.setVisibility(View.VISIBLE);
			}
			if(shareMusicPo.getPf()==0){
				holder.ivShareCount.setVisibility(View.GONE);
				holder.tvShareCount.setVisibility(View.GONE);
			}else{
				holder.ivShareCount.setVisibility(View.VISIBLE);
				holder.tvShareCount.setVisibility(View.VISIBLE);
			}
			// track and folder use the listen icon, while photo and activity use the views icon.
			// Any other type leaves the backgrounds a recycled row already had.
			if(!TextUtils.isEmpty(shareMusicPo.getTargetType())){
				if(shareMusicPo.getTargetType().equals("track")){//歌曲
					holder.ivTypeIcon.setBackgroundResource(R.drawable.icon_share_music);
					holder.ivListenView.setBackgroundResource(R.drawable.image_listen_gray);//收听量图标
				}else if(shareMusicPo.getTargetType().equals("folder")){//歌单
					holder.ivTypeIcon.setBackgroundResource(R.drawable.incon_share_fm);
					holder.ivListenView.setBackgroundResource(R.drawable.image_listen_gray);
				}else if(shareMusicPo.getTargetType().equals("photo")){//相册
					holder.ivTypeIcon.setBackgroundResource(R.drawable.icon_share_portrait);
					holder.ivListenView.setBackgroundResource(R.drawable.image_views_gray);
				}else if(shareMusicPo.getTargetType().equals("activity")){//活动
					holder.ivTypeIcon.setBackgroundResource(R.drawable.icon_share_activity);
					holder.ivListenView.setBackgroundResource(R.drawable.image_views_gray);
				}
			}
			holder.ivIcon.setImageResource(R.drawable.icon_share_default);
			if(!TextUtils.isEmpty(shareMusicPo.getIcon())){
				ImageLoader.getInstance().displayImage(shareMusicPo.getIcon(), holder.ivIcon,options,new SimpleImageLoadingListener() {
					@Override			   
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						//一旦图片加载成功完成
						if(loadedImage!=null){//判断图片是否加载完成，不为空
							Animation a = AnimationUtils.loadAnimation(context, R.anim.fade_in);  
							holder.ivIcon.setAnimation(a); 
							a.start();  
						}

					}});
			}
			// Liker names are joined with gray commas, and the first getLikeUpdateNum names are
			// orange, the rest gray. Example: likers A, B and C with an update number of 1 give
			// orange A, then gray B and gray C.
			if(shareMusicPo.getLikes()!=null && shareMusicPo.getLikes().size()>0){
				holder.rlPraiser.setVisibility(View.VISIBLE);
				int index=0;
				String str="";
				for(ShareLike shareLike:shareMusicPo.getLikes()){
					if(index<shareMusicPo.getLikeUpdateNum()){
						str+="<font color='#f16420'> "+shareLike.getVisitorName()+"</font>";
					}else{
						str+="<font color='#888888'> "+shareLike.getVisitorName()+"</font>";
					}
					index++;
					if(index<shareMusicPo.getLikes().size()){
						str+="<font color='#888888'>,</font>";
					}	
				}
				holder.tvLike.setText(Html.fromHtml(str));
			}else{
				holder.rlPraiser.setVisibility(View.GONE);
			}
			// Appends a gray " -author" only when an author is present. An empty music name leaves
			// the previous text in place.
			if(!Utils.isEmpty(shareMusicPo.getMusicName())){
				String str="";
				if(Utils.isEmpty(shareMusicPo.getAuthorName())){
					str=shareMusicPo.getMusicName();
				}else{
					str=shareMusicPo.getMusicName()+"<font color='#888888'> -"+shareMusicPo.getAuthorName()+"</font>";
				}			
				holder.tvMusicName.setText(Html.fromHtml(str));
			}
		    // dash1 shows only when there are no children. When hidden it stays INVISIBLE, so it
		    // keeps its space; dash2, by contrast, is GONE whenever there are no children.
		    if(shareMusicPo.getDetails()==null || shareMusicPo.getDetails().size()==0){//如果没有子项
		    	holder.dash1.setVisibility(View.VISIBLE);
		    }else{
		    	holder.dash1.setVisibility(View.INVISIBLE);
		    }
	       if(shareMusicPo.getDetails()!=null && shareMusicPo.getDetails().size()>0 ){
	    	   holder.dash2.setVisibility(View.VISIBLE);
		    }else{
		    	holder.dash2.setVisibility(View.GONE);
		    }
	       // Only qq, weixin and fc set a channel icon; other values keep whatever the view had.
	       if(!Utils.isEmpty(shareMusicPo.getSchannel())){
	    	   if(shareMusicPo.getSchannel().equals("qq")){
	    		   holder.ivShare.setBackgroundResource(R.drawable.share_qq);
	    	   }else if(shareMusicPo.getSchannel().equals("weixin")){
	    		   holder.ivShare.setBackgroundResource(R.drawable.share_wx);
	    	   }else if(shareMusicPo.getSchannel().equals("fc")){
	    		   holder.ivShare.setBackgroundResource(R.drawable.share_pyq);
	    	   }
	       }
	       // A number of 0 hides both the number and its icon.
	       if(shareMusicPo.getFenbNumber()==0){
	    	   holder.tvFraction.setVisibility(View.GONE);
	    	   holder.ivFb.setVisibility(View.GONE);
	       }else{
	    	   holder.tvFraction.setVisibility(View.VISIBLE);
	    	   holder.ivFb.setVisibility(View.VISIBLE);
	    	   holder.tvFraction.setText(String.valueOf(shareMusicPo.getFenbNumber()));
	       }

		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which change when details are appended, so they are not
		// reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; the load-more action works through its own listener on
		// rlBottom instead.
		return false;
	}
	@Override
	public void notifyDataSetChanged() {
		// Only delegates to the base class. It is called from the click listener and from
		// onPostExecute, both on the UI thread.
		super.notifyDataSetChanged();
	}

}
