/*
 * Fills a grid of emoticon cells from a list of Emoticon objects. Each cell is made square, one
 * fifth of the screen width after subtracting AsyncImageLoader.getPixels(mContext, 8). Its picture
 * is a drawable resource found by the image file name with its extension cut off. The cell size is
 * computed once in the constructor, so getView depends on that call having run first.
 */
package com.norvavel.music.fm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.util.AsyncImageLoader;
import com.norvavel.music.fm.util.Emoticon;
import com.norvavel.music.fm.util.Utils;

import java.util.List;

/**
 * 类名：ChatExpressionAdapter.java 描述：表情图标适配器
 * 
 */

public class ChatExpressionAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private EditText edtSendMsg = null;
	private List<Emoticon> chatExpression;
	 private DisplayImageOptions options;

	public ChatExpressionAdapter(Context context,
			 List<Emoticon> chatExpression) {
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.edtSendMsg = edtSendMsg;
		this.chatExpression=chatExpression;
		initImageW();
		 options = new DisplayImageOptions.Builder()
         .showStubImage(R.drawable.starnormal) //图片加载过程中显示的占位图片
         .showImageForEmptyUri(R.drawable.starnormal) //设置图片Uri为空或是错误的时候显示的图片
         .cacheInMemory() //设置下载的图片是否缓存在内存中
         .cacheOnDisc() //设置下载的图片是否缓存在SD卡中
         .build();
	}

	/**
	 * Side length in pixels of every cell, set once by initImageW; it stays 0 when the context is
	 * null. Example: screen width 720 and getPixels returning 16 give (720 - 16) / 5 = 140.
	 */
	private int mImageW;

	private void initImageW() {
		if (mContext != null) {
			mImageW = (MainApplication.getScreenWidth() - AsyncImageLoader
					.getPixels(mContext, 8)) / 5;
		}
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 cells.
		return chatExpression!=null && chatExpression.size()>0 ? chatExpression.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Emoticon at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chat_expression_adapter,
					null);
			holder = new ViewHolder();
			holder.ivChatExpressionPic = (ImageView) convertView
					.findViewById(R.id.iv_chat_expression_pic);
			holder.rlChatExpression = (RelativeLayout) convertView
					.findViewById(R.id.rl_chat_expression);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Emoticon eo=chatExpression.get(position);
		// When the entry is null, a recycled view keeps its previous size and picture.
		if (eo != null) {
			ViewGroup.LayoutParams params = holder.rlChatExpression.getLayoutParams();
			params.width = mImageW;
			params.height = mImageW;
			holder.rlChatExpression.setLayoutParams(params);
			String imageName=eo.getImageName();
			holder.ivChatExpressionPic.setTag(imageName);
			// The name must contain a dot, because the text before the first dot is the resource
			// name: "smile.png" becomes "smile".
			int emoResource = Utils.getResourceId(imageName.substring(0, imageName.indexOf(".")));
			// A result of 0 means no resource was found, so the background is left as it was,
			// possibly from a recycled cell.
			if(emoResource!=0){
				holder.ivChatExpressionPic.setBackgroundResource(emoResource);
			}
		}
		
		return convertView;
	}

	public final class ViewHolder {
		ImageView ivChatExpressionPic;
		RelativeLayout rlChatExpression;
	}

}
