/*
 * Header view for a song list: a banner sized from the screen width that shows the title, the song
 * count, an optional share button and ten square cover tiles. The constructor inflates the layout,
 * sizes the banner and the two tile columns, collects cover URLs from the songs and passes them to
 * SetImageView, which fills the tiles by their integer tags. A share click builds an Fm from the
 * folder name and cloud id for ShareDiaog.
 */
package com.norvavel.music.fm.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.business.LoginBusiness;
import com.norvavel.music.fm.dialog.ShareDiaog;
import com.norvavel.music.fm.po.Fm;
import com.norvavel.music.fm.po.MusicPO;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class PlayListTopView extends RelativeLayout{
	private List<MusicPO> mDataList ;
	private TextView tvPlayNum;
	private TextView tvTitle;
	private ImageView mIvshare;
	private String folderCloudId;
	private String folderName;
	private Context mContext;
	private ImageView img1,img2,img3,img4,img5,img6,img7,img8,img9,img10;
	private LinearLayout llTop;

	/**
	 * showShare is unboxed, so it must not be null; dataList and foldername may be null.
	 */
	public PlayListTopView(Context context,List<MusicPO> dataList,Boolean showShare,String foldername, String foldercloudid) {
		super(context); 
		mContext = context;
		folderCloudId = foldercloudid;
		folderName = foldername;
		mDataList = dataList;
		LayoutInflater.from(mContext).inflate(
				R.layout.play_list_top_view, this);
		RelativeLayout right = (RelativeLayout)findViewById(R.id.rl_right);
		RelativeLayout left = (RelativeLayout)findViewById(R.id.rl_left);
		img1 =  (ImageView)findViewById(R.id.img1);
		img2 =  (ImageView)findViewById(R.id.img2);
		img3 =  (ImageView)findViewById(R.id.img3);
		img4 =  (ImageView)findViewById(R.id.img4);
		img5 =  (ImageView)findViewById(R.id.img5);
		img6 =  (ImageView)findViewById(R.id.img6);
		img7 =  (ImageView)findViewById(R.id.img7);
		img8 =  (ImageView)findViewById(R.id.img8);
		img9 =  (ImageView)findViewById(R.id.img9);
		img10 =  (ImageView)findViewById(R.id.img10);
		
		// Integer tags let the later loops find tiles 1 to 10 with findViewWithTag, which matches
		// by equals against the boxed loop index.
		img1.setTag(1);
		img2.setTag(2);
		img3.setTag(3);
		img4.setTag(4);
		img5.setTag(5);
		img6.setTag(6);
		img7.setTag(7);
		img8.setTag(8);
		img9.setTag(9);
		img10.setTag(10);
		
		ImageView mask = (ImageView)findViewById(R.id.iv_mask);
		tvPlayNum = (TextView)findViewById(R.id.tv_play_num);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		mIvshare = (ImageView)findViewById(R.id.iv_folder_share);
		llTop = (LinearLayout) findViewById(R.id.ll_top);
		
		// The banner keeps a 230:480 height-to-width ratio, and multiplying before dividing limits
		// truncation; with screen width 1080 and getPixels returning 460 and 960, h = 1080*460/960
		// = 517.
		int h = MainApplication.getScreenWidth()*AsyncImageLoader.getPixels(mContext, 230)/AsyncImageLoader.getPixels(mContext, 480);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, h);
		llTop.setLayoutParams(lp);
		
		ViewGroup.LayoutParams lp2 = mask.getLayoutParams();  
		lp2.height = h;
		mask.setLayoutParams(lp2);
		
		int rl_top_h = AsyncImageLoader.getPixels(mContext, 100);
		// Tile side is a third of the screen width after removing getPixels(60); width 1080 with
		// getPixels(60)=120 gives 320.
		int img_top_h = (MainApplication.getScreenWidth() -  AsyncImageLoader.getPixels(mContext, 60))/3;
	 	
		int dy = 0;
		// When the banner is shorter than twice getPixels(100), dy is the shortfall, e.g. h=300
		// against 400 gives dy=100, and both columns get that much extra negative bottom margin.
		if(h < AsyncImageLoader.getPixels(mContext, 100)*2){//距离底部
			dy = (AsyncImageLoader.getPixels(mContext, 100)*2)-h;
		}
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(img_top_h,LinearLayout.LayoutParams.WRAP_CONTENT);   
		layoutParams2.bottomMargin = dy*-1; 
		left.setLayoutParams(layoutParams2);
		
	 	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(img_top_h,LinearLayout.LayoutParams.WRAP_CONTENT);   
	 	// The right column is also pulled up by getPixels(50), which offsets it from the left
	 	// column.
	 	layoutParams1.topMargin = AsyncImageLoader.getPixels(mContext, 50)*-1;
		layoutParams1.bottomMargin = (AsyncImageLoader.getPixels(mContext, 50)+ dy)*-1; 
		right.setLayoutParams(layoutParams1);
		if(mDataList != null && mDataList.size()>0){
			tvPlayNum.setText("共"+mDataList.size()+"首");
		}
		if(folderName != null){
			tvTitle.setText(folderName);
		}
		if(showShare){
			mIvshare.setVisibility(View.VISIBLE);
			mIvshare.setOnClickListener(onShareClick);
		}
		List<String> cover = new ArrayList<String>();
		
		// Collection stops after index 30, so at most 31 songs are scanned; null songs and empty
		// image URLs are skipped.
		for(int i = 0; mDataList != null && i<mDataList.size();i++){
	    	if(i > 30){
	    		break;
	    	}
			MusicPO m = mDataList.get(i);
			if(m !=null){
				String url = Utils.GetMusicImageUrl(m);
				if(!Utils.isEmpty(url)){
					cover.add(url);
				}
			}
			
		}
		for(int i = 1;i<11;i++){
			ImageView  img = (ImageView)findViewWithTag(i);
			if(img != null){
				ViewGroup.LayoutParams lpt = img.getLayoutParams();  
				lpt.width = img_top_h;
				lpt.height = img_top_h;
				img.setLayoutParams(lpt);
				img.setBackgroundResource(R.drawable.local_top_bg);
			}
		}
		
		SetImageView(cover);
		
	}
	
	private OnClickListener onShareClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Fm f = new Fm();
			f.setName(folderName);
			// folderCloudId must hold a decimal integer; parseInt throws NumberFormatException on
			// null or other text.
			f.setId(Integer.parseInt(folderCloudId));
			f.setProducer(LoginBusiness.getUserInfo());
			new ShareDiaog(mContext, f).show();
		}
	};
	
	
	/**
	 * 设置在线图片
	 * @param coverUrl
	 */
	private void SetImageView(List<String> coverUrl){
		// With no covers, the tiles keep the local_top_bg background.
		if(coverUrl.size()>0){
			for(int i = 1;i<11;i++){
				// Tiles cycle through the covers starting at index 1: with three covers, tiles 1
				// to 10 use indices 1,2,0,1,2,0,1,2,0,1.
				int z = i%coverUrl.size();
				ImageView  img = (ImageView)findViewWithTag(i);
				if(img != null){
					String url = coverUrl.get(z);
					if(url.indexOf("http://") != -1){
						ImageLoader.getInstance().displayImage(url, img);
					}else{
						File f = new File(url);
						if(f.exists()){
							try {
							    FileInputStream is = new FileInputStream(f);  
							    Drawable d = Drawable.createFromStream(is, "src");  
							    img.setBackgroundDrawable(d);
							} catch (Exception e) {  
							    e.printStackTrace();  
							    
							}  
						}
					}
				}
			}
		}
		
	}
}
