/*
 * Keeps one process-wide set of per-category cache durations and moves it between memory, local
 * key-value storage and a network request. getCacheConfigPO hands out the in-memory copy, swapping
 * in values rebuilt from local storage whenever its clean time is -1. getInternetConfig only
 * fetches; the result is kept only when a caller passes it to setCacheConfigPO. setCacheConfigPO
 * replaces the in-memory copy and writes every field back through CacheManager, so that a later
 * getLocalConfig returns the same values.
 */
package com.norvavel.music.fm.download;

import android.content.Context;

import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.po.CacheConfigPO;
import com.norvavel.music.fm.util.Interactive;

/**
 * 读取缓存配置信息(如果清理时间为-1,则从本地缓存读取配置)
 */
public class CacheConfigManager {
	/**
	 * Application base context taken once at construction; it is used only to build the
	 * Interactive request in getInternetConfig.
	 */
	private Context mContext;
	/**
	 * In-memory configuration returned to callers; it is replaced by getCacheConfigPO,
	 * getLocalConfig results and setCacheConfigPO.
	 */
	private CacheConfigPO mCacheConfigPO;
	/**
	 * Lazily created single instance, guarded by the synchronized getter below.
	 */
	private static CacheConfigManager mCacheConfigManager;
	
	private CacheConfigManager(){
		// Needs MainApplication.getInstance() to be non-null, so the first getCacheConfigManager
		// call must come after the application object exists.
		mContext=MainApplication.getInstance().getBaseContext();
		mCacheConfigPO=new CacheConfigPO();
	}
	
	/**
	 * Synchronized on the class so two threads racing on the first call cannot build two managers.
	 */
	public synchronized static CacheConfigManager getCacheConfigManager(){
		if(mCacheConfigManager==null){
			mCacheConfigManager=new CacheConfigManager();
		}
		return mCacheConfigManager;
	}
	
	/**
	 * Returns the live object rather than a copy, so callers that mutate it change what every
	 * later caller sees until setCacheConfigPO or a local reload replaces it.
	 */
	public CacheConfigPO getCacheConfigPO(){
		if(mCacheConfigPO==null){
			mCacheConfigPO=new CacheConfigPO();
		}
		// -1 is the marker for values that have not been loaded. If the value read back from
		// storage is also -1, this branch runs again on the next call and storage is re-read each
		// time.
		if(mCacheConfigPO.getTimeClean()==-1L){
			mCacheConfigPO=getLocalConfig();
		}
		return mCacheConfigPO;
	}
	
	/**
	 * 从网络接口中读取配置信息
	 * */
	public CacheConfigPO getInternetConfig(){
		// Builds a new Interactive on each call and does not touch mCacheConfigPO.
		return new Interactive(mContext).getCacheConfig();
	}
	
	
	/**
	 * 从本地缓存中读取配置信息
	 * */
	public CacheConfigPO getLocalConfig(){
	    // Builds a new object each time; the instance field is left unchanged here.
	    CacheConfigPO cacheConfigPO=new CacheConfigPO();
	    CacheManager cacheManager=CacheManager.getCacheManager();
	    // Each line reads one key as text, using the string form of the matching ShareData
	    // constant as the default, and parses it with Long.valueOf. For example, a stored "3600"
	    // becomes 3600L, and an absent key falls back to the constant's own value. Text that is
	    // not a decimal long makes Long.valueOf throw NumberFormatException and aborts the whole
	    // load.
	    cacheConfigPO.setTimeActivitiesInfo(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ACTIVITIES_INFO, String.valueOf(ShareData.TIME_ACTIVITIES_INFO))));
	    cacheConfigPO.setTimeADSInfo(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ADS_INFO, String.valueOf(ShareData.TIME_ADS_INFO))));
	    cacheConfigPO.setTimeArtisteInfo(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ARTISTE_INFO, String.valueOf(ShareData.TIME_ARTISTE_INFO))));
	    cacheConfigPO.setTimeArtistes(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ARTISTES, String.valueOf(ShareData.TIME_ARTISTES))));
	    cacheConfigPO.setTimeChart(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_CHART, String.valueOf(ShareData.TIME_CHART))));
	    // The clean time loaded here decides whether getCacheConfigPO keeps this result or reloads
	    // on its next call.
	    cacheConfigPO.setTimeClean(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ClEAN, String.valueOf(ShareData.TIME_ClEAN))));
	    cacheConfigPO.setTimeFanItems(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FANS_ITEMS, String.valueOf(ShareData.TIME_FANS_ITEMS))));
	    cacheConfigPO.setTimeFansDetails(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FANS_DETAILS, String.valueOf(ShareData.TIME_FANS_DETAILS))));
	    cacheConfigPO.setTimeFavoriteList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FAVORITE_LIST, String.valueOf(ShareData.TIME_FAVORITE_LIST))));
	    cacheConfigPO.setTimeFileIDs(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FILE_IDS, String.valueOf(ShareData.TIME_FILE_IDS))));
	    cacheConfigPO.setTimeFMPlayList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FM_PLAY_LIST, String.valueOf(ShareData.TIME_FM_PLAY_LIST))));
	    cacheConfigPO.setTimeFMPlayListNew(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FM_PLAY_LIST_NEW, String.valueOf(ShareData.TIME_FM_PLAY_LIST_NEW))));
	    cacheConfigPO.setTimeResourceInfo(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_RESOURCE_INFO, String.valueOf(ShareData.TIME_RESOURCE_INFO))));
	    cacheConfigPO.setTimeRoomList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ROOM_LIST, String.valueOf(ShareData.TIME_ROOM_LIST))));
	    cacheConfigPO.setTimeSearchMusic(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_SEARCH_MUSIC, String.valueOf(ShareData.TIME_SEARCH_MUSIC))));
	    cacheConfigPO.setTimeAnthologyList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ANTHOLOGY_LIST, String.valueOf(ShareData.TIME_ANTHOLOGY_LIST))));
	    cacheConfigPO.setTimeFileList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FILE_LIST, String.valueOf(ShareData.TIME_FILE_LIST))));
	    // These two keys lack the SP_TIME_ prefix; setCacheConfigPO writes under the same two
	    // names, so the pair must change together.
	    cacheConfigPO.setTimeNewHomeItems(Long.valueOf(cacheManager.getCacheString(ShareData.SP_NEW_HOME_ITEMS, String.valueOf(ShareData.TIME_NEW_HOME_ITEMS))));
	    cacheConfigPO.setTimeChildItems(Long.valueOf(cacheManager.getCacheString(ShareData.SP_CHILD_ITEMS, String.valueOf(ShareData.TIME_CHILD_ITEMS))));
	    
	    //粉丝信息缓存时间
	    cacheConfigPO.setTimeDynamicList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_DYNAMIC_LIST, String.valueOf(ShareData.TIME_DYNAMIC_LIST))));
	    cacheConfigPO.setTimeRecommendFansList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_RECOMMEND_FANS_LIST, String.valueOf(ShareData.TIME_RECOMMEND_FANS_LIST))));
	    cacheConfigPO.setTimeAllFansList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_ALL_FANS_LIST, String.valueOf(ShareData.TIME_ALL_FANS_LIST))));
	    cacheConfigPO.setTimeFansClubActivityList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FANS_CLUB_ACTIVITY_LIST, String.valueOf(ShareData.TIME_FANS_CLUB_ACTIVITY_LIST))));
	    cacheConfigPO.setTimeFansClubNoticeList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FANS_CLUB_NOTICE_LIST, String.valueOf(ShareData.TIME_FANS_CLUB_NOTICE_LIST))));
	    cacheConfigPO.setTimeFansClubRouteList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_FANS_CLUB_ROUTED_LIST, String.valueOf(ShareData.TIME_FANS_CLUB_ROUTE_LIST))));
	    cacheConfigPO.setTimeMyFansList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_MY_FANS_LIST, String.valueOf(ShareData.TIME_MY_FANS_LIST))));
	    
	    //我的新歌信息缓存时间
	    cacheConfigPO.setTimeNewSingles(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_NEW_SINGLES, String.valueOf(ShareData.TIME_NEW_SINGLES))));
	    cacheConfigPO.setTimeNewSinglesMusics(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_NEW_SINGLES_MUSICS, String.valueOf(ShareData.TIME_NEW_SINGLES_MUSICS))));
	    
	    //我的超声团及分享信息缓存时间
	    cacheConfigPO.setTimeMySuperList(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_MY_SUPER_LIST, String.valueOf(ShareData.TIME_MY_SUPER_LIST))));
	    cacheConfigPO.setTimeShareDetail(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_SHARE_DETAIL, String.valueOf(ShareData.TIME_SHARE_DETAIL))));
	    cacheConfigPO.setTimeShareNew(Long.valueOf(cacheManager.getCacheString(ShareData.SP_TIME_SHARE_NEW, String.valueOf(ShareData.TIME_SHARE_NEW))));
	    
		// Read order does not matter because each field comes from its own key.
		return cacheConfigPO;
	}
	
	/**
	 * 更新配置并写入本地缓存
	 * 
	 * */
	public void setCacheConfigPO(CacheConfigPO cacheConfigPO){
		// The argument must be non-null, since every line below calls a getter on it. The field is
		// assigned before storage is written, so readers see the new values even while the writes
		// below are still running.
		mCacheConfigPO=cacheConfigPO;
		CacheManager cacheManager=CacheManager.getCacheManager();
		// Each field is stored as its decimal string under the same key that getLocalConfig reads.
		// The write order differs from the read order, which is harmless because every key is
		// independent.
		cacheManager.setCache(ShareData.SP_TIME_ACTIVITIES_INFO, String.valueOf(cacheConfigPO.getTimeActivitiesInfo()));
		cacheManager.setCache(ShareData.SP_TIME_ADS_INFO, String.valueOf(cacheConfigPO.getTimeADSInfo()));
		cacheManager.setCache(ShareData.SP_TIME_ARTISTES, String.valueOf(cacheConfigPO.getTimeArtistes()));
		cacheManager.setCache(ShareData.SP_TIME_ARTISTE_INFO, String.valueOf(cacheConfigPO.getTimeArtisteInfo()));
		cacheManager.setCache(ShareData.SP_TIME_FANS_DETAILS, String.valueOf(cacheConfigPO.getTimeFansDetails()));
		cacheManager.setCache(ShareData.SP_TIME_FANS_ITEMS, String.valueOf(cacheConfigPO.getTimeFanItems()));
		cacheManager.setCache(ShareData.SP_TIME_FAVORITE_LIST, String.valueOf(cacheConfigPO.getTimeFavoriteList()));
		cacheManager.setCache(ShareData.SP_TIME_FILE_IDS, String.valueOf(cacheConfigPO.getTimeFileIDs()));
		cacheManager.setCache(ShareData.SP_TIME_ROOM_LIST, String.valueOf(cacheConfigPO.getTimeRoomList()));
		cacheManager.setCache(ShareData.SP_TIME_CHART, String.valueOf(cacheConfigPO.getTimeChart()));
		// Storing a clean time of -1 means that a later getLocalConfig returns -1, and
		// getCacheConfigPO then re-reads storage on every call.
		cacheManager.setCache(ShareData.SP_TIME_ClEAN, String.valueOf(cacheConfigPO.getTimeClean()));
		cacheManager.setCache(ShareData.SP_TIME_FM_PLAY_LIST_NEW, String.valueOf(cacheConfigPO.getTimeFMPlayListNew()));
		cacheManager.setCache(ShareData.SP_TIME_FM_PLAY_LIST, String.valueOf(cacheConfigPO.getTimeFMPlayList()));
		cacheManager.setCache(ShareData.SP_TIME_SEARCH_MUSIC, String.valueOf(cacheConfigPO.getTimeSearchMusic()));
		cacheManager.setCache(ShareData.SP_TIME_RESOURCE_INFO, String.valueOf(cacheConfigPO.getTimeResourceInfo()));
		cacheManager.setCache(ShareData.SP_TIME_ANTHOLOGY_LIST, String.valueOf(cacheConfigPO.getTimeAnthologyList()));
		cacheManager.setCache(ShareData.SP_TIME_FILE_LIST, String.valueOf(cacheConfigPO.getTimeFileList()));
		// Uses the same unprefixed keys as the read side; renaming one side alone would make
		// getLocalConfig fall back to the defaults.
		cacheManager.setCache(ShareData.SP_NEW_HOME_ITEMS, String.valueOf(cacheConfigPO.getTimeNewHomeItems()));
		cacheManager.setCache(ShareData.SP_CHILD_ITEMS, String.valueOf(cacheConfigPO.getTimeChildItems()));
		
		// These fan, new-single and share durations follow the same string round-trip as the
		// fields above.
		cacheManager.setCache(ShareData.SP_TIME_DYNAMIC_LIST, String.valueOf(cacheConfigPO.getTimeDynamicList()));
		cacheManager.setCache(ShareData.SP_TIME_RECOMMEND_FANS_LIST, String.valueOf(cacheConfigPO.getTimeRecommendFansList()));
		cacheManager.setCache(ShareData.SP_TIME_ALL_FANS_LIST, String.valueOf(cacheConfigPO.getTimeAllFansList()));
		cacheManager.setCache(ShareData.SP_TIME_FANS_CLUB_ACTIVITY_LIST, String.valueOf(cacheConfigPO.getTimeFansClubActivityList()));
		cacheManager.setCache(ShareData.SP_TIME_FANS_CLUB_NOTICE_LIST, String.valueOf(cacheConfigPO.getTimeFansClubNoticeList()));
		cacheManager.setCache(ShareData.SP_TIME_FANS_CLUB_ROUTED_LIST, String.valueOf(cacheConfigPO.getTimeFansClubRouteList()));
		cacheManager.setCache(ShareData.SP_TIME_MY_FANS_LIST, String.valueOf(cacheConfigPO.getTimeMyFansList()));
		
		cacheManager.setCache(ShareData.SP_TIME_NEW_SINGLES, String.valueOf(cacheConfigPO.getTimeNewSingles()));
		cacheManager.setCache(ShareData.SP_TIME_NEW_SINGLES_MUSICS, String.valueOf(cacheConfigPO.getTimeNewSinglesMusics()));
		
		cacheManager.setCache(ShareData.SP_TIME_MY_SUPER_LIST, String.valueOf(cacheConfigPO.getTimeMySuperList()));
		cacheManager.setCache(ShareData.SP_TIME_SHARE_DETAIL, String.valueOf(cacheConfigPO.getTimeShareDetail()));
		cacheManager.setCache(ShareData.SP_TIME_SHARE_NEW, String.valueOf(cacheConfigPO.getTimeShareNew()));
	}
}
