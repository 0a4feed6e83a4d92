/*
 * Holds one long value for each cached area of the app (explore page, artists, search, charts, fan
 * lists, chat rooms and more), plus the time of the last cache clean. Each of the 31 fields has
 * exactly one getter and one setter, which read or store it with no check, so negative and zero
 * values are kept as given. Every field starts at 0 except timeClean, which starts at -1, so an
 * unset timeClean differs from one set to 0.
 */
package com.norvavel.music.fm.po;

/**
 * 缓存配置 PO
 * 
 *
 */
public class CacheConfigPO {

	/**
	 * No unit is fixed in this class; every getter returns exactly what its setter last stored.
	 */
	private long timeNewHomeItems;	// 探索页面
	private long timeChildItems;	// 艺人
	private long timeResourceInfo;	// 小马独家
	private long timeSearchMusic;	// 搜索
	private long timeActivitiesInfo;	// 主题 活动
	private long timeShareNew;	// 点滴 分享页面
	/**
	 * -1 is what getTimeClean returns before setTimeClean is first called.
	 */
	private long timeClean = -1;	// 清缓存的最后一次时间
	/**
	 * Separate from timeFMPlayListNew; setting one leaves the other as it was.
	 */
	private long timeFMPlayList;
	private long timeFileIDs;	//删除下载
	private long timeFileList;	//我的文件和待播放音乐列表
	/**
	 * timeFanItems and timeAllFansList are two independent fields even though both cover a list of
	 * the same kind of users; each keeps its own value.
	 */
	private long timeFanItems;//所有梦想实现者列表
	/**
	 * Separate from timeNewSingles on the next line; the two are read and written through
	 * different accessors.
	 */
	private long timeNewSinglesMusics;		// 单曲下载页歌曲列表
	private long timeNewSingles;		// 单曲下载页的列表
	private long timeFMPlayListNew;//探索页的fm歌曲列表
	private long timeArtisteInfo;//明星app的信息（通过id获取的）
	private long timeChart;//排行榜
	private long timeRecommendFansList;
	private long timeAllFansList;//梦想实现者的列表
	private long timeDynamicList;//查询回复信息列表接口----梦想实现者的动态信息
	private long timeMyFansList;//我的粉丝列表
	private long timeMySuperList;//我的超级粉丝
	private long timeFansDetails;//梦想实现者的详情
	/**
	 * Separate from timeShareNew, which covers the share page itself rather than one share's
	 * detail.
	 */
	private long timeShareDetail;//点滴的详情信息
	private long timeAnthologyList;//作品选集列表
	/**
	 * timeArtistes and timeArtisteInfo differ by one word but are unrelated fields, so take care
	 * to call the matching accessor.
	 */
	private long timeArtistes;//探索 艺人列表
	private long timeADSInfo;//广告信息
	private long timeFavoriteList;
	private long timeFansClubActivityList;//引路人活动列表
	private long timeFansClubNoticeList;//引路人通知列表
	private long timeFansClubRouteList;//引路人路线
	private long timeRoomList;//聊天房间列表
	
	/**
	 * Returns 0 until setTimeADSInfo is called, as for every field except timeClean.
	 */
	public long getTimeADSInfo() {
		return timeADSInfo;
	}

	public long getTimeActivitiesInfo() {
		return timeActivitiesInfo;
	}

	/**
	 * Returns timeAllFansList, which setTimeFanItems does not change.
	 */
	public long getTimeAllFansList() {
		return timeAllFansList;
	}
	
	public long getTimeAnthologyList() {
		return timeAnthologyList;
	}
	
	public long getTimeArtisteInfo() {
		return timeArtisteInfo;
	}
	
	public long getTimeArtistes() {
		return timeArtistes;
	}
	
	public long getTimeChart() {
		return timeChart;
	}
	
	public long getTimeChildItems() {
		return timeChildItems;
	}
	
	/**
	 * Returns -1 until setTimeClean is called.
	 */
	public long getTimeClean() {
		return timeClean;
	}
	
	public long getTimeDynamicList() {
		return timeDynamicList;
	}
	
	/**
	 * Reads timeFMPlayList, not timeFMPlayListNew; the two getters sit together but return
	 * different fields.
	 */
	public long getTimeFMPlayList() {
		return timeFMPlayList;
	}
	public long getTimeFMPlayListNew() {
		return timeFMPlayListNew;
	}
	public long getTimeFanItems() {
		return timeFanItems;
	}
	
	public long getTimeFansClubActivityList() {
		return timeFansClubActivityList;
	}
	
	public long getTimeFansClubNoticeList() {
		return timeFansClubNoticeList;
	}
	
	public long getTimeFansClubRouteList() {
		return timeFansClubRouteList;
	}
	
	public long getTimeFansDetails() {
		return timeFansDetails;
	}
	
	public long getTimeFavoriteList() {
		return timeFavoriteList;
	}
	
	public long getTimeFileIDs() {
		return timeFileIDs;
	}
	
	public long getTimeFileList() {
		return timeFileList;
	}
	
	public long getTimeMyFansList() {
		return timeMyFansList;
	}
	
	public long getTimeMySuperList() {
		return timeMySuperList;
	}

	public long getTimeNewHomeItems() {
		return timeNewHomeItems;
	}

	public long getTimeNewSingles() {
		return timeNewSingles;
	}

	public long getTimeNewSinglesMusics() {
		return timeNewSinglesMusics;
	}
	

	public long getTimeRecommendFansList() {
		return timeRecommendFansList;
	}
	
	public long getTimeResourceInfo() {
		return timeResourceInfo;
	}
	
	public long getTimeRoomList() {
		return timeRoomList;
	}
	
	public long getTimeSearchMusic() {
		return timeSearchMusic;
	}
	
	public long getTimeShareDetail() {
		return timeShareDetail;
	}
	
	public long getTimeShareNew() {
		return timeShareNew;
	}
	public void setTimeADSInfo(long timeADSInfo) {
		this.timeADSInfo = timeADSInfo;
	}
	public void setTimeActivitiesInfo(long timeActivitiesInfo) {
		this.timeActivitiesInfo = timeActivitiesInfo;
	}
	public void setTimeAllFansList(long timeAllFansList) {
		this.timeAllFansList = timeAllFansList;
	}
	public void setTimeAnthologyList(long timeAnthologyList) {
		this.timeAnthologyList = timeAnthologyList;
	}
	/**
	 * Writes timeArtisteInfo only; setTimeArtistes writes the other artist field.
	 */
	public void setTimeArtisteInfo(long timeArtisteInfo) {
		this.timeArtisteInfo = timeArtisteInfo;
	}
	public void setTimeArtistes(long timeArtistes) {
		this.timeArtistes = timeArtistes;
	}
	public void setTimeChart(long timeChart) {
		this.timeChart = timeChart;
	}
	public void setTimeChildItems(long timeChildItems) {
		this.timeChildItems = timeChildItems;
	}
	/**
	 * Accepts any long; storing -1 returns the field to its starting value.
	 */
	public void setTimeClean(long timeClean) {
		this.timeClean = timeClean;
	}
	public void setTimeDynamicList(long timeDynamicList) {
		this.timeDynamicList = timeDynamicList;
	}
	
	/**
	 * Stores timeFanItems only; timeAllFansList is set through its own setter.
	 */
	public void setTimeFanItems(long timeFanItems) {
		this.timeFanItems = timeFanItems;
	}
	public void setTimeFansClubActivityList(long timeFansClubActivityList) {
		this.timeFansClubActivityList = timeFansClubActivityList;
	}
	public void setTimeFansClubNoticeList(long timeFansClubNoticeList) {
		this.timeFansClubNoticeList = timeFansClubNoticeList;
	}
	public void setTimeFansClubRouteList(long timeFansClubRouteList) {
		this.timeFansClubRouteList = timeFansClubRouteList;
	}
	public void setTimeFansDetails(long timeFansDetails) {
		this.timeFansDetails = timeFansDetails;
	}
	public void setTimeFavoriteList(long timeFavoriteList) {
		this.timeFavoriteList = timeFavoriteList;
	}
	public void setTimeFileIDs(long timeFileIDs) {
		this.timeFileIDs = timeFileIDs;
	}
	public void setTimeFileList(long timeFileList) {
		this.timeFileList = timeFileList;
	}
	public void setTimeMyFansList(long timeMyFansList) {
		this.timeMyFansList = timeMyFansList;
	}
	public void setTimeMySuperList(long timeMySuperList) {
		this.timeMySuperList = timeMySuperList;
	}
	public void setTimeFMPlayList(long timeFMPlayList) {
		this.timeFMPlayList = timeFMPlayList;
	}
	public void setTimeFMPlayListNew(long timeFMPlayListNew) {
		this.timeFMPlayListNew = timeFMPlayListNew;
	}

	public void setTimeNewHomeItems(long timeNewHomeItems) {
		this.timeNewHomeItems = timeNewHomeItems;
	}

	public void setTimeNewSingles(long timeNewSingles) {
		this.timeNewSingles = timeNewSingles;
	}
	
	/**
	 * Writes the song-list field only; setTimeNewSingles writes the page-list field.
	 */
	public void setTimeNewSinglesMusics(long timeNewSinglesMusics) {
		this.timeNewSinglesMusics = timeNewSinglesMusics;
	}
	
	public void setTimeRecommendFansList(long timeRecommendFansList) {
		this.timeRecommendFansList = timeRecommendFansList;
	}
	
	public void setTimeResourceInfo(long timeResourceInfo) {
		this.timeResourceInfo = timeResourceInfo;
	}
	public void setTimeRoomList(long timeRoomList) {
		this.timeRoomList = timeRoomList;
	}
	public void setTimeSearchMusic(long timeSearchMusic) {
		this.timeSearchMusic = timeSearchMusic;
	}
	/**
	 * Writes the detail field; the share page field changes only through setTimeShareNew.
	 */
	public void setTimeShareDetail(long timeShareDetail) {
		this.timeShareDetail = timeShareDetail;
	}
	public void setTimeShareNew(long timeShareNew) {
		this.timeShareNew = timeShareNew;
	}
}
