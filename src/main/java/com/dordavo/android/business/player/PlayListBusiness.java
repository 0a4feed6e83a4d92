/*
 * Holds the app's play queue as a static list of music ids, plus the playing bill id, playing
 * index and a playing flag, and keeps bills (stored lists of music ids) in step with the database
 * through DBHelper. getMusicList loads a bill into that shared queue, while getMusicIdsByBillId
 * runs the same query choice into a new list and leaves the queue alone. The add, play and
 * download methods look up or fetch a MusicPO, write bill rows and notify other components by
 * broadcast intents. musicPlayNow keeps a fixed order: stop broadcast, queue update, list
 * broadcast, then index broadcast.
 */
package com.dordavo.android.business.player;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.po.MusicPO;
import com.dordavo.android.util.DBHelper;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayListBusiness {
	public static final String TAG = "PlayListBusiness";
	/**
	 * The three negative ids pick built-in queries, 0 and 999 are read as bill rows with those
	 * ids, and any other value reaches the default branch as a plain bill id.
	 */
	public static final int BILL_TYPE_ALL = -1;
	public static final int BILL_TYPE_LAST = -3; 
	public static final int BILL_TYPE_LOVE = 0;
	public static final int BILL_TYPE_LOTS = -2; 
	public static final int BILL_TYPE_DEFAULT = 999;

	/**
	 * Row limit passed to the last-played and play-count queries.
	 */
	public final static int limitCount=20;	
	private static int playingIndex = -1;
	/**
	 * Starts at -10, which equals none of the BILL_TYPE constants, so no bill counts as playing
	 * until setPlayingBillId is called.
	 */
	private static int playingBillId = PlayListBusiness.BILL_TYPE_ALL-9;
    private static boolean isPlaying = false;
	/**
	 * Public and returned as-is by getMusicIdList, so a change made by any caller is seen by every
	 * method here.
	 */
	public static List<String> musicIdList = new ArrayList<String>();
	
	/**
	 * Clears the queue before querying and then appends column 0 of each row as an id, so a failed
	 * query leaves the queue empty. For example, billID 5 reaches the default branch and loads
	 * queryBillDetbyId(5).
	 */
	public static void getMusicList(Context context,int billID) {    	
    	musicIdList.removeAll(musicIdList);
    	DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
    	Cursor cur = null;
    	try {
			switch (billID) {
				case PlayListBusiness.BILL_TYPE_LAST:
					cur = dbHelper.queryMusicListbyLastTime(limitCount);
					break;
				case PlayListBusiness.BILL_TYPE_LOTS:
					cur = dbHelper.queryMusicListbyPalyCount(limitCount);
					break;
				case PlayListBusiness.BILL_TYPE_ALL:
                    cur = dbHelper.queryAllLocalMusicList();
					break;
				case PlayListBusiness.BILL_TYPE_LOVE:
					cur = dbHelper.queryBillDetbyId(0);
					break;
				case PlayListBusiness.BILL_TYPE_DEFAULT:
					cur = dbHelper.queryBillDetbyId(999);
					break;
				default:
					cur = dbHelper.queryBillDetbyId(billID);
			}
			// If the query throws or returns no cursor, the catch logs it and the queue stays
			// cleared.
			while(cur.moveToNext()) {
				musicIdList.add(cur.getString(0));
			}
			
			cur.close();		
		} catch (Exception e) {
			LogUtil.Error(TAG,"getMusicList:"+e.getMessage());
		}
	}
	/**
	 * Never returns null: on any failure the list is empty or partly filled. deleteMusicByMusicId
	 * and addMusicToBill read bill contents through this method.
	 */
	public static ArrayList<String> getMusicIdsByBillId(Context context,int billID){
		ArrayList<String> musicIds=new ArrayList<String>();
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
    	Cursor cur = null;
    	try {
			switch (billID) {
				case PlayListBusiness.BILL_TYPE_LAST:
					cur = dbHelper.queryMusicListbyLastTime(limitCount);
					break;
				case PlayListBusiness.BILL_TYPE_LOTS:
					cur = dbHelper.queryMusicListbyPalyCount(limitCount);
					break;
				case PlayListBusiness.BILL_TYPE_ALL:
					cur = dbHelper.queryAllLocalMusicList();
					break;
				case PlayListBusiness.BILL_TYPE_LOVE:
					cur = dbHelper.queryBillDetbyId(0);
					break;
				case PlayListBusiness.BILL_TYPE_DEFAULT:
					cur = dbHelper.queryBillDetbyId(999);
					break;
				default:
					cur = dbHelper.queryBillDetbyId(billID);
			}
			while(cur.moveToNext()) {
				musicIds.add(cur.getString(0));
			}
			
			cur.close();		
		} catch (Exception e) {
			LogUtil.Error(TAG,"getMusicIdsByBillId:"+e.getMessage());
		}
		    	
		return musicIds;
	}
	
	/**
	 * The database row is written first. The id is appended to the queue only when no
	 * case-insensitive match is already there, whichever bill is playing.
	 */
	public static void addMusicToUserBill(Context context,int billId, String musicId) {
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
    	try {    		
    		dbHelper.addBillDet(billId, musicId);
    		
    		// Reached only if addBillDet did not throw; otherwise the catch skips the queue
    		// update.
    		boolean isExists = false;
    		for(int i=0;i<musicIdList.size();i++) {
        		if ( musicId.equalsIgnoreCase(musicIdList.get(i).toString())) {
        			isExists = true;
        			break;
        		}        			
        	}    		
    		if (!isExists)         		
    			musicIdList.add(musicId);
    		
    	} catch (Exception e) {
    		LogUtil.Error(TAG,"addMusicToBill:"+e.getMessage());
    	}
	    	
	}

    /**
     * Acts on the first case-insensitive match in the bill's ids. For BILL_TYPE_ALL the music is
     * removed through the one-argument delBillDet and its source is set to 2; for bill ids of 0 or
     * more only that bill's row goes. Ids -2 and -3 change nothing in the database.
     */
    public static void deleteMusicByMusicId(Context context,int billId, String musicId) {
    	ArrayList<String> idlist = PlayListBusiness.getMusicIdsByBillId(context,billId);
    	if ( idlist == null || idlist.size() == 0 ) return;
    	
    	DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
    	
    	for(int i=0;i<idlist.size();i++) {
    		if ( musicId.equalsIgnoreCase(idlist.get(i).toString())) {
    			// 如果是删除所有本地音乐时
    			if (billId == PlayListBusiness.BILL_TYPE_ALL) {
    				try {
						DBHelper.getInstance(
								context.getApplicationContext()).delBillDet(
								musicId);
						dbHelper.updateMusicSource(musicId, 2);
					} catch (Exception e) {
						LogUtil.Error(TAG, "delBillDet:" + e.getMessage());
					}
    			}
    			// Removes from the local copy only; the shared queue is not changed here.
    			idlist.remove(i);
    			// BILL_TYPE_LOVE (0) and BILL_TYPE_DEFAULT (999) pass this test, so they delete by
    			// bill row.
    			if (billId >=0) {
    				try {
						dbHelper.delBillDet(billId, musicId);
					} catch (Exception e) {
						LogUtil.Error(TAG, "delBillDet:" + e.getMessage());
					}
    			}
    			break;    			
    		}    			
    	}    
    }
    
    /**
     * Empties the list in place, so references already handed out by getMusicIdList see the
     * change.
     */
    public static void clearAllMusic() {
    	if (musicIdList == null || musicIdList.size() == 0 ) return;
    	else 
    		musicIdList.removeAll(musicIdList);    	
    }
    
    /**
     * A negative index means the current playingIndex. Returns the string "-1" when the queue is
     * empty or the index is out of range; for example, a queue of 3 with playingIndex 3 yields
     * "-1".
     */
    public static String getPlayingMusicIdByIndex(int index) {
		if( index < 0)
			index = playingIndex;
    	return ( musicIdList == null || musicIdList.size() == 0 || ( index  < 0)  || ( index >= musicIdList.size())) ? "-1" : musicIdList.get(index);
    }
    
    /**
     * Keeps the input order and adds each id at most once, matching a case-sensitive substring of
     * the name first, then the author. Ids with no entry in FullMusicInfoList are skipped.
     */
    public static List<String> searchMusic(ArrayList<String> musicIds, String fileName) {
		List<String> musicList=new ArrayList<String>();
		if (musicIds == null || musicIds.size() < 0) {			
			return musicList;
		}
				
		for(int i=0;i<musicIds.size();i++) {
			String musicId = musicIds.get(i);
			MusicPO musicPO = FullMusicInfoList.getMusicById(musicId);
			
			if ( musicPO == null) continue;
			if (musicPO.getMusicName().indexOf(fileName)>=0) {
				musicList.add(musicId);
			} else if (musicPO.getAuthorName().indexOf(fileName)>=0) {				
				musicList.add(musicId);
			}			
		}		
		return musicList;
	}
 
	/**
	 * While the love bill is playing, the id is appended to the queue if missing so the queue
	 * matches the bill. The database row is written in every case after that.
	 */
	public static void addMusicToLoveBill(Context context, String musicId) {
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
    	try {
    		if (PlayListBusiness.getPlayingBillId() == PlayListBusiness.BILL_TYPE_LOVE) {
				int isFind = 0;
				if ( PlayListBusiness.getMusicIdList() == null || PlayListBusiness.getMusicIdList().size() < 0) {					
				} else {
					for(int i=0;i < PlayListBusiness.getMusicIdList().size();i++) {
						if ( musicId.equalsIgnoreCase(PlayListBusiness.getMusicIdList().get(i).toString())) {
							isFind = 1;
							break;
						}			
					}
				}
				
				if (isFind == 0) {
					PlayListBusiness.getMusicIdList().add(musicId);
				}			
			}    		
			
			dbHelper.addBillDet(PlayListBusiness.BILL_TYPE_LOVE, musicId);
    		
    	} catch (Exception e) {
    		LogUtil.Error(TAG,"addMusicToLoveBill:"+e.getMessage());
    	}
	    	
	} 
	
	/*  Queries the music, adds it to the full list and sends it to the download service.
	 */
	public static void addToDownloadList(Context context,String musicId) {
		MusicPO musicPo;
		Interactive interactive = new Interactive(context);
		try {
			musicPo = interactive.queryResourceInfo(musicId);
			
			// Returning here shows a failure message and sends no broadcast.
			if ( musicPo == null ) {
				MainApplication.showInfo("加入下载列表失败！");
				return;
			}

			musicPo.setMusicSource(0);
			musicPo.setDownState(1);

			FullMusicInfoList.addMusicInfo(context, musicPo);
		} finally {
			
		}
		Intent iAdd=new Intent("com.ghli.player.downservice.cmdaddtask");  
    	// Set down type to download list
		int[] types={0, 1, 2};
	    Bundle bundle = new Bundle();  
	    bundle.putIntArray("com.ghli.player.downservice.paramaddtypes", types);  
	  	// putSerializable requires MusicPO to implement Serializable.
	  	bundle.putSerializable("com.ghli.player.downservice.paramaddtask", musicPo);   
	  	iAdd.putExtras(bundle);		
		context.sendBroadcast(iAdd); 
	}

	/*  If the selected music is not contained in the full music list, then 
	 *  query it and add it into the full list. 
	 */
	public static void musicPlayNow(Context context,String musicId) {
		MusicPO musicPo;

		if (!FullMusicInfoList.isExistsFullMusicList(musicId)) {

			Interactive interactive = new Interactive(context);
			try {
				musicPo = interactive.queryResourceInfo(musicId);
				
				// Returns before the stop broadcast, so current playback is not stopped when the
				// lookup fails.
				if ( musicPo == null ) {
					return;
				}

				musicPo.setMusicSource(0);
				musicPo.setDownState(1);

				FullMusicInfoList.addMusicInfo(context, musicPo);
			} finally {
				
			}
			
		} else {

			musicPo = FullMusicInfoList.getMusicInfoById(musicId);
			
		}
		
		LogUtil.Verbose(TAG, "musicPlayNow:musicPo:"+musicPo);
		
		// Sent before the queue changes. If the full list returns null, this stop is the only
		// effect of the call.
		Intent intent = new Intent("com.dordavo.musicplayerservice.stop");
		context.sendBroadcast(intent);
		
		if ( musicPo != null) {			
			// Because the playing bill is set to BILL_TYPE_DEFAULT here, the test below always
			// passes in this method.
			PlayListBusiness.setPlayingBillId(BILL_TYPE_DEFAULT);
			DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
	    	try {
				if (PlayListBusiness.getPlayingBillId() != PlayListBusiness.BILL_TYPE_ALL) {
					int i=0;
					// Exact, case-sensitive search, unlike the case-insensitive getIndexByMusicId
					// used below.
					while (i < PlayListBusiness.getMusicIdList().size()) {
						if (musicId.equals(PlayListBusiness.getMusicIdList().get(i))) {							
							break;
						}
						i++;
					}
					// i equals the size only when no match was found: the row is added to the
					// default bill and the queue is reloaded from it. If the id was already
					// queued, the queue keeps its current contents.
					if ( i == PlayListBusiness.getMusicIdList().size() ) {
						dbHelper.addBillDet(PlayListBusiness.getPlayingBillId(), musicPo.getMusicId());
						PlayListBusiness.getMusicList(context,PlayListBusiness.getPlayingBillId());
					}
				}	    		
	    	} catch (Exception e) {
	    		LogUtil.Error(TAG,"addBillDet:"+e.getMessage());
	    	}
	    	// The list broadcast goes before the index broadcast, and the index is computed after
	    	// any reload; an id missing from the queue sends -1.
	    	PlayListBusiness.updatePlayerList(context, (ArrayList)PlayListBusiness.getMusicIdList());
			
			Intent iIndex=new Intent("com.dordavo.musicplayerservice.setcurindex");  
			int index = PlayListBusiness.getIndexByMusicId(musicPo.getMusicId());
			iIndex.putExtra("playingIndex", index);  
			context.sendBroadcast(iIndex);
			PlayListBusiness.setPlayingIndex(index);
			PlayListBusiness.setPlaying(true);
		} 
	}
	/*  If the selected music is not contained in the full music list, then 
	 *  query it and add it into the full list. 
	 */
	public static void addMusicToBill(Context context,int billID, String musicId) {

		// Unlike musicPlayNow, this method writes only to the database and leaves the shared queue
		// unchanged.
		MusicPO musicPo;

		if (!FullMusicInfoList.isExistsFullMusicList(musicId)) {

			Interactive interactive = new Interactive(context);
			try {
				musicPo = interactive.queryResourceInfo(musicId);
				
				if ( musicPo == null ) {
					Toast.makeText(context, "加入播放列表失败！", Toast.LENGTH_SHORT).show();
					return;
				}

				musicPo.setMusicSource(0);
				musicPo.setDownState(1);

				FullMusicInfoList.addMusicInfo(context, musicPo);
			} finally {
				
			}
			
		} else {

			musicPo = FullMusicInfoList.getMusicInfoById(musicId);
			
		}
		
		DBHelper dbHelper = DBHelper.getInstance(context.getApplicationContext());
    	try {
    		
			ArrayList<String> musicIds =  PlayListBusiness.getMusicIdsByBillId(context,billID);
			
			// Checks the bill's stored ids, not the queue, so the same music is not added to one
			// bill twice.
			if(musicIds.contains(musicPo.getMusicId())) {
				return;
			} else {
				dbHelper.addBillDet(billID, musicPo.getMusicId());
				
			}
    	} catch (Exception e) {
    		LogUtil.Error(TAG,"addBillDet:"+e.getMessage());
    	}
    		
	}
	
	public static void setPlayingIndex(int index) {
		playingIndex = index;
	}
	
	/**
	 * Returns null for a null input. For id 7, name A and author B it builds
	 * {"type":"mp3","id":"7","name":"A","author":"B"} and logs it.
	 */
	private static String createStatisticJson(MusicPO musicPO) {
		String strJson = null;
		if ( musicPO == null ) return strJson;
		
		strJson = "{";
		strJson += "\"type\":\"mp3\",";					
		strJson += "\"id\":\""+musicPO.getMusicId()+"\",";
		strJson += "\"name\":\""+musicPO.getMusicName()+"\",";
		strJson += "\"author\":\""+musicPO.getAuthorName()+"\"";
		strJson += "}";	
		LogUtil.Verbose(TAG, strJson);
		
		return strJson;
	}
	/**
	 * Returns the position of the first case-insensitive match, or -1 when the queue is empty or
	 * has no match.
	 */
	public static int getIndexByMusicId(String musicId) {
		int position=-1;

		if( musicIdList == null || musicIdList.size() <= 0) return position;
		for(int i=0;i<musicIdList.size();i++) {	   			    		 
			if ( musicId.equalsIgnoreCase(musicIdList.get(i).toString())) {
				position = i;
				break;
			}			
		}		
		
		return position;
	}
	
    /**
     * Receivers read the list under the key "playingList".
     */
    public static void updatePlayerList(Context context,ArrayList<String> musicList) {
    	Intent iList=new Intent("com.dordavo.musicplayerservice.setcurlist");
    	iList.putStringArrayListExtra("playingList",musicList );    	
    	context.sendBroadcast(iList);
    }
	/**
	 * Returns the live list rather than a copy.
	 */
	public static List<String> getMusicIdList() {
		return musicIdList;
	}

	public static int getPlayingIndex() {
		return playingIndex;
	}

	public static int getPlayingBillId() {
		return playingBillId;
	}

	public static void setPlayingBillId(int playingBillId) {
		PlayListBusiness.playingBillId = playingBillId;
	}
	public static boolean isPlaying() {
		return isPlaying;
	}
	public static void setPlaying(boolean isPlaying) {
		PlayListBusiness.isPlaying = isPlaying;
	}
	
}
