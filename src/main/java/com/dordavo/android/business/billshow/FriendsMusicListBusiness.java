/*
 * Fetches a friend's song list of a given type from the server as JSON and turns each entry of its
 * "list" array into a MusicPO with id, name and icon.
 */
package com.dordavo.android.business.billshow;

import android.content.Context;

import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 好友我的爱听，我的音乐列表，仓库列表业务控制
 *
 */
public class FriendsMusicListBusiness {

	private static final String TAG = null;

	/**
	 * 好友的歌单
	 */
	public ArrayList<MusicPO> searchFriendsMusicList(Context activity,int userId,int billType) {
		Interactive interact = new Interactive(activity);
		ArrayList<MusicPO> mySongList = new ArrayList<MusicPO>();
		try {	
			// Any billType other than 1, 2 or 3 skips the request and returns an empty list.
			if(billType==1||billType==2||billType==3){
				String resultJSon = interact.queryFriendPlayList(userId,billType);
				try{
					JSONObject obt = new JSONObject(resultJSon);
					JSONArray musicArray = (JSONArray)obt.get("list");
					if(musicArray!=null&&musicArray.length()>0){
						for(int i=0;i<musicArray.length();i++){
							JSONObject json = (JSONObject) musicArray.get(i);
							MusicPO ms = new MusicPO(json.getString("musicId"),json.getString("musicName"),json.getString("musicIcon"));
							mySongList.add(ms);
						}
					}
				}catch(Exception e){
					// A parse failure is only logged, so the caller gets the songs parsed before
					// the bad entry, or an empty list.
					LogUtil.Verbose(TAG, "upload my love error: " + e.getMessage());
				}
			}
			return mySongList;
		} catch (Throwable e) {
			throw e;
		}
	}
}
