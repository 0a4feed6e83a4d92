/*
 * Binds a list of MusicPO items to rows of the music_adapter layout in a ListView and handles taps
 * on those rows. The constructors register itemClick on the list, so tapping a row plays that
 * track through a TimeConsumingDialog. The ops and comment buttons in each row carry their
 * position as a tag. They either pass it to a MusicCallBack or fall back to MusicOpsDialog or an
 * app jump. Row icons load asynchronously into a map keyed by position string, with one shared
 * default bitmap as placeholder, and recycleBitmap frees both.
 */
package com.dordavo.android.views.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.player.PlayListBusiness;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.AsyncImageLoader;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicListAdapter extends BaseAdapter
{
	private static final String tag = "MusicListAdapter";
	private AsyncImageLoader imageLoader;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<MusicPO> list;
	/**
	 * Icon cache keyed by row position as a string, not by track. Each entry holds either a loaded
	 * bitmap or defaultBitmap as a placeholder for a load in flight. It is created lazily in
	 * getView.
	 */
	private Map<String, Bitmap> icons;
	private ListView listView;
	private Bitmap defaultBitmap;
	private MusicCallBack callBack;
	/**
	 * When false, getView hides the state and playing icons on every row; when true, the layout's
	 * own visibility for them is left as it is.
	 */
	private boolean isShowState = false;
	private boolean isShowPlaying = false;

	public void setShowState(boolean isShowState)
	{
		this.isShowState = isShowState;
	}
	public void setShowPlaying(boolean isShowPlaying)
	{
		this.isShowPlaying = isShowPlaying;
	}
	/**
	 * Registers itemClick on the list view, so the list view must be non-null. Without a callback,
	 * button taps use the fallbacks in commentClick and opsClick.
	 */
	public MusicListAdapter(Context context, ArrayList<MusicPO> list, ListView listview)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
		this.listView = listview;
		this.listView.setOnItemClickListener(itemClick);
	}
	public MusicListAdapter(Context context, ArrayList<MusicPO> list, ListView listview, MusicCallBack callBack)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
		this.listView = listview;
		this.callBack = callBack;
		this.listView.setOnItemClickListener(itemClick);
		System.gc();
	}
	
	/**
	 * Replaces the backing list without touching icons, so cached icons stay tied to positions,
	 * not to the new items; callers notify the adapter themselves.
	 */
	public void setList(ArrayList<MusicPO> list)
	{
		this.list = list;
	}
	
	/**
	 * Lets the host take over the comment and ops buttons; each method receives the row position
	 * stored in the tapped button's tag.
	 */
	public static interface MusicCallBack
    {
		public void onComentClick(int position);
		public void onOpsClick(int position);
    }
	
	@Override
	public int getCount()
	{
		// Stays -1 if reading the size throws, as it does when list is null.
		int result = -1;
		try
		{
			result = this.list.size();
		}
		catch(Exception ex)
		{
			LogUtil.Verbose(tag, "getCount:" + ex.getMessage());
		}
		return result;
	}

	@Override
	public MusicPO getItem(int position)
	{
		// Throws for a position outside the list, as ArrayList.get does.
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so rows can't be told apart by id; itemClick works from position
		// instead.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) 
	{
		// These are set up lazily on the first row because they need the context's resources;
		// later rows reuse them.
		if(this.icons == null) this.icons = new HashMap<String, Bitmap>();
		if(this.defaultBitmap == null) this.defaultBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.com_icon_music);
		if(this.imageLoader == null) this.imageLoader = new AsyncImageLoader(context);
		ViewHolder holder = null;
		// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once for each
		// inflated row.
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.music_adapter, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ma_iv_icon);
			holder.tvNname = (TextView) convertView.findViewById(R.id.ma_tv_name);
			holder.ivState = (ImageView) convertView.findViewById(R.id.ma_iv_state);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.ma_tv_author);
			holder.ivPlaying = (ImageView) convertView.findViewById(R.id.ma_iv_playing);
			holder.ibOps = (ImageButton) convertView.findViewById(R.id.ma_ib_ops);
			holder.ibComment = (ImageButton) convertView.findViewById(R.id.ma_ib_comment);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MusicPO item = this.list.get(position);
		try
		{
			if(item != null)
			{
				holder.tvNname.setText(item.getMusicName());
				holder.tvAuthor.setText(item.getAuthorName());
				// The icon's tag is the position string, which imageCallBack later searches for
				// with findViewWithTag to update the right row.
				holder.ivIcon.setTag(String.valueOf(position));
				LogUtil.Verbose(tag, "location:" + position);
				// Clears any bitmap left over from the row this view showed before.
				holder.ivIcon.setImageBitmap(null);
				// Example: position 4 has an icon path and no entry, so it starts one load with id
				// "4" and caches the placeholder. Redrawing row 4 before the load ends then reuses
				// the placeholder instead of starting another load. An empty path caches nothing
				// and just shows the default.
				if(!this.icons.containsKey(String.valueOf(position)))
				{
					if(!TextUtils.isEmpty(item.getIconPath()))
					{
						LogUtil.Verbose(tag, "music.getIconPath():" + item.getIconPath());
						this.imageLoader.loadDrawableWithId(item.getIconPath(), String.valueOf(position), this.imageCallBack);
						this.icons.put(String.valueOf(position), this.defaultBitmap);
					}
					holder.ivIcon.setImageBitmap(this.defaultBitmap);
				}
				else
				{
					holder.ivIcon.setImageBitmap(icons.get(String.valueOf(position)));
				}
				if(!this.isShowPlaying)
				{
					holder.ivPlaying.setVisibility(View.INVISIBLE);
				}
				if(!this.isShowState)
				{
					holder.ivState.setVisibility(View.GONE);	
				}
				// Ids without the "ghli" prefix get GONE, which keeps no space, plus the position
				// tag and the commentClick listener. Ids with the prefix get INVISIBLE, which
				// keeps the button's space.
				if(!item.getMusicId().startsWith("ghli"))
				{
					holder.ibComment.setVisibility(View.GONE);
					holder.ibComment.setTag(Integer.valueOf(position));
					holder.ibComment.setOnClickListener(this.commentClick);
				}else
				{
					holder.ibComment.setVisibility(View.INVISIBLE);
				}
				
				// Set on every bind, since a recycled row's old tag would point at a different
				// position.
				holder.ibOps.setTag(Integer.valueOf(position));
				holder.ibOps.setOnClickListener(this.opsClick);
			}
		}
		catch(Throwable ex)
		{
			throw ex;
		}
		return convertView;
	}
	
	public void recycleBitmap()
	{
		// Placeholder entries in icons are the same object as defaultBitmap, so this method can
		// call recycle on that bitmap twice. If getView never ran, icons is null, and the
		// exception this raises is only logged.
		if(this.defaultBitmap != null)
		{
			try{
				this.defaultBitmap.recycle();
			}
			catch(Exception ex)
			{
				LogUtil.Error(tag, "recycleBitmap:" + ex.getMessage());
			}
		}
		try{
			Iterator<Bitmap> j = this.icons.values().iterator();
			while(j.hasNext())
			{
				j.next().recycle();
			}	
		}catch(Exception ex)
		{
			LogUtil.Error(tag, "recycleBitmap:" + ex.getMessage());
		}
	}
	
	/**
	 * The id is the position string from getView. A loaded bitmap is cached for that position and
	 * shown at once if a visible view still carries that tag.
	 */
	private AsyncImageLoader.ImageCallbackWithID imageCallBack = new AsyncImageLoader.ImageCallbackWithID()
	{
		@Override
		public void imageLoaded(Bitmap imageDrawable, String id)
		{
			try
			{
				if (imageDrawable != null)
				{
					// A null bitmap leaves the placeholder cached, so that position is not loaded
					// again while its entry stays.
					icons.remove(id);
					icons.put(id, imageDrawable);
				}
				// Only the icon view carries a String tag; the button tags are Integers. A match
				// on the id string therefore finds the icon of the row now showing that position,
				// or nothing if it has scrolled away.
				ImageView child = (ImageView) listView.findViewWithTag(id);
				if (child != null)
				{
					LogUtil.Verbose(tag, "imageViewByTag id:" + id);
					if (imageDrawable != null)
					{
						child.setImageBitmap(imageDrawable);
					}
				}
			}
			catch(Exception ex)
			{
				LogUtil.Error(tag, ex.toString());
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
        {	
        	// The result flag is shared by onExecute and onComplete. It starts false and turns
        	// true only if musicPlayNow returns without throwing; otherwise onComplete shows the
        	// failure toast.
        	TimeConsumingDialog dialog = new TimeConsumingDialog(context,"正在获取歌曲信息",new TimeConsumingDialog.TimeConsumingCallBack()
        	{
        		boolean result = false;
        		@Override
        		public void onTimeOut(Bundle bundle)
        		{}
        		@Override
        		public void onExecute(Bundle bundle)
        		{
        			try
        			{
        				PlayListBusiness.musicPlayNow(context, list.get(position).getMusicId());
        				result = true;
        			}
        			catch(Exception e)
        			{
        				result = false;
        			}
        		}
        		@Override
        		public void onComplete(Bundle bundle)
        		{
        			if(!result)
					{
			        	Toast.makeText(context, R.string.com_play_now_failed, Toast.LENGTH_SHORT).show();
					}
        		}
        	});
        	dialog.execute();
        }
	};
	private View.OnClickListener commentClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Reads the row position from the Integer tag set in getView; a missing tag throws
				// and is logged by the outer catch.
				int position = Integer.parseInt(v.getTag().toString());
				if(callBack != null)
				{
					callBack.onComentClick(position);
				}
				else
				{
					try
					{
						MusicPO item = list.get(position);
						Intent intent = new Intent();
						// resourceInfo joins name and author with a dash: name "A" and author "B"
						// give "A—B". String.valueOf turns a null name into "null".
						intent.putExtra("resourceInfo", new StringBuilder(String.valueOf(item.getMusicName())).append("—").append(item.getAuthorName()).toString());
						intent.putExtra("resourceName",item.getMusicName());
						intent.putExtra("resourceId",String.valueOf(item.getMusicId()));
						intent.putExtra("resourceAuthor",String.valueOf(item.getAuthorName()));
						// The jump happens only for an Activity context; for any other context the
						// tap has no effect.
						if((MusicListAdapter.this.context instanceof Activity))
						{	
							MainApplication.getMain().jump(6, intent);
						}
					}
					catch(Exception e)
					{
						LogUtil.Error(tag, "hotSongListClick:" + e.getMessage());
					}
				}
			}
			catch(Exception ex)
			{
				LogUtil.Error(tag, "commentClick:" + ex.getMessage());
			}
		}
	};
	private View.OnClickListener opsClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Same Integer tag as in commentClick; a position no longer in the list throws and
				// is logged.
				int position = Integer.parseInt(v.getTag().toString());
				// Without a callback, this opens the two-argument MusicOpsDialog, which has
				// download, play-now and add-to-bill buttons.
				if(callBack != null)
				{
					callBack.onOpsClick(position);
				}
				else
				{
					MusicOpsDialog amd = new MusicOpsDialog(context, list.get(position).getMusicId());
					amd.show();
				}
			}
			catch(Exception ex)
			{
				LogUtil.Error(tag, "opsClick:" + ex.getMessage());
			}
		}
	};
	/**
	 * Holds a row's child views so that rebinding a recycled row skips the lookups.
	 */
	private class ViewHolder
	{
		ImageView ivIcon;
		TextView tvNname;
		ImageView ivState;
		TextView tvAuthor;
		ImageView ivPlaying;
		ImageButton ibOps;
		ImageButton ibComment;
	}
}
