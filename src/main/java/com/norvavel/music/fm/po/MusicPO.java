/*
 * Holds one song, local or from the network, with its ids, names, remote and local paths, image
 * links, playback position, download progress, sync and download codes, vote counts, sharing flags
 * and the FM album it belongs to. The int constants give the values used for sync status, local or
 * net origin, played status and download progress. Equality and hashing both go by musicId, so
 * sets and maps treat two objects with the same musicId as one song. The class is Serializable,
 * and its NewSinglesPO field is too.
 */
package com.norvavel.music.fm.po;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class MusicPO implements Serializable {

	/**
	 * Fixed so serialized songs keep loading after the class changes. Changing it makes earlier
	 * serialized data unreadable.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	/**
	 * FILE_FAVORITE_FAIL 为云端同步失败
	 */
	public static final int FILE_NORMAL = 0;
	/**
	 * Sync codes run 0 normal, 1 new, 2 modify and 3 delete, with -1 for a failed cloud sync. They
	 * use the same numbers as FolderInfo's STATE_ codes.
	 */
	public static final int FILE_NEW = 1;
	public static final int FILE_MODIFY = 2;
	public static final int FILE_DELETE = 3;
	public static final int FILE_FAVORITE_FAIL = -1;

	/**
	 * 本地文件与网络文件
	 */
	public static final int STATE_LOCAL = 0;
	/**
	 * STATE_NET shares the value 1 with STATE_SEEN, and STATE_LOCAL shares 0 with STATE_NO_SEE. A
	 * stored 0 or 1 therefore tells the two pairs apart only by context.
	 */
	public static final int STATE_NET = 1;

	/**
	 * 是否已经被用户播放过了
	 */
	public static final int STATE_NO_SEE = 0;
	public static final int STATE_SEEN = 1;

	/**
	 * 下载状态
	 */
	public static final int STATE_WAIT = 2;
	/**
	 * Download and upload codes start at 2, so they never equal the 0 and 1 used by the origin and
	 * played codes.
	 */
	public static final int STATE_CACHING = 3;
	public static final int STATE_COMPLETED = 4;
	public static final int STATE_PAUSE = 5;
	public static final int STATE_FAULT = 6;
	public static final int STATE_UPLOADING = 8;
	public static final int STATE_UPLOAD_COMPLETED = 9;

	/**
	 * Stays -1 until setId is called, so a value of -1 shows no key has been set.
	 */
	private int id = -1;// 垃圾桶主键ID

	private String musicId;// 歌曲ID

	private int favoriteId;// 智能列表或专辑ID

	private String musicName;// 歌曲名称

	private String AlbumName; // 专辑名称

	private String mp3Url;// 歌曲地址

	private String ringUrl;// 设置铃声时 为要下载的铃声的地址

	private String authorName;// 歌手名称

	private int playCount;// 播放次数

	private String roomID;

	private String imageUrlSmall;// 歌曲小图片

	private String imageUrlBig;// 歌曲大图片
	private String imageUrlIcon;// 歌曲缩略图

	private String desc;// 描述

	private String fileId; // 文件ID 即：fileName
	private String updateDate; // 修改时间

	private String mp3md5; // 歌曲md5
	private String lrcPath; // 本地歌词存放路径
	private String iconPath; // 图标本地路径
	private String fmIconPath; // FM图标本地路径
	private String mp3Path; // mp3本地路径
	private long size;
	private long position; // 上次播放点
	/**
	 * Held as a String rather than a number, so no arithmetic is done on it here.
	 */
	private String percent; // 下载百分比

	private String lastPlayTime; // 最近播放该歌曲的时间

	/**
	 * 针对本地，表示本地定义的顺序，通过操作！改变上下顺序，该值也改变！对应于服务器的orderLine
	 */
	private int offset;
	/**
	 * 歌曲的歌词以及上传到时间戳 对应于服务器的releaseDate
	 */
	private String releaseDate;
	/***
	 * 歌曲进行下载状态标示 0、下载 1、歌曲为云端已有标示
	 *** */
	private int downCount;

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/** 下载过程中标示歌曲，与其他无关 **/
	private String downLoadNotList;
	/** 上传时标示歌曲优劣项【0中介，1推荐，2稍次】，与其他无关 **/
	private String options;
	/** 是不是高品质 */
	private int isHq = 0;

	/**
	 * 关联fm
	 */
	private int fmId;
	private String fmName;
	private String fmCount;
	private String fmAuthorName;// FM作者
	/**
	 * May stay null until setFmIdList is called. For serialization to succeed, the list placed
	 * here must itself be serializable.
	 */
	private List<String> fmIdList;

	/** 发现歌曲上传歌曲人名称 */
	private String lift;
	/**
	 * 表示该项歌曲对应于FM专辑信息，一个MusicPO对应于FM的一个Track项
	 */
	private NewSinglesPO newSinglesPO;

	public NewSinglesPO getNewSinglesPO() {
		return newSinglesPO;
	}

	/**
	 * Stores the reference as given. It is serialized with the song because NewSinglesPO is
	 * Serializable.
	 */
	public void setNewSinglesPO(NewSinglesPO newSinglesPO) {
		this.newSinglesPO = newSinglesPO;
	}

	/**
	 * 音乐文件是否存在 true表示存在，默认为false不存在
	 */
	private boolean mp3FileExist = false;

	public boolean isMp3FileExist() {
		return mp3FileExist;
	}

	public void setMp3FileExist(boolean mp3FileExist) {
		this.mp3FileExist = mp3FileExist;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this song.
	 */
	public List<String> getFmIdList() {
		return fmIdList;
	}

	public void setFmIdList(List<String> fmIdList) {
		this.fmIdList = fmIdList;
	}

	public String getFmAuthorName() {
		return fmAuthorName;
	}

	public void setFmAuthorName(String fmAuthorName) {
		this.fmAuthorName = fmAuthorName;
	}

	public int getFmId() {
		return fmId;
	}

	public void setFmId(int fmId) {
		this.fmId = fmId;
	}

	public String getFmName() {
		return fmName;
	}

	public void setFmName(String fmName) {
		this.fmName = fmName;
	}

	public String getFmCount() {
		return fmCount;
	}

	public void setFmCount(String fmCount) {
		this.fmCount = fmCount;
	}

	public String getFmIconPath() {
		return fmIconPath;
	}

	public void setFmIconPath(String fmIconPath) {
		this.fmIconPath = fmIconPath;
	}

	public String getImageUrlIcon() {
		return imageUrlIcon;
	}

	public void setImageUrlIcon(String imageUrlIcon) {
		this.imageUrlIcon = imageUrlIcon;
	}

	/**
	 * dingCount and caiCount start at 0 and are separate from the isDing and isCai flags. Setting
	 * one does not change the other.
	 */
	private int dingCount;

	private int caiCount;

	/**
	 * Starts at -1 rather than the 0 a plain int would get, so an unset vote can be told from a
	 * zero vote.
	 */
	private int vote = -1;

	public String getLift() {
		return lift;
	}

	public void setLift(String lift) {
		this.lift = lift;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public int getIsHq() {
		return isHq;
	}

	/**
	 * 是否分享给好友，默认分享
	 */
	private boolean isShare = true;

	/**
	 * isDing and isCai default to true, like isShare and isSendMessage, while isLove and
	 * isSeclected default to false.
	 */
	private boolean isDing = true;

	private boolean isCai = true;

	private boolean isLove = false;

	private boolean isSendMessage = true;// 是否发消息给好友

	private boolean isSeclected = false;// 是不是选中

	private String trackTag; // 歌曲标签

	public boolean isSendMessage() {
		return isSendMessage;
	}

	public void setSendMessage(boolean isSendMessage) {
		this.isSendMessage = isSendMessage;
	}

	public void setIsHq(int isHq) {
		this.isHq = isHq;
	}

	/**
	 * Replaces a null value with an empty string and stores it. This getter never returns null,
	 * and the field stays non-null until it is set to null again.
	 */
	public String getDownLoadNotList() {
		if (downLoadNotList == null) {
			downLoadNotList = "";
		}
		return downLoadNotList;
	}

	public void setDownLoadNotList(String downLoadNotList) {
		this.downLoadNotList = downLoadNotList;
	}

	private int state;// 判断是不是本地的 MusicPO.STATE_LOCAL 是本地

	public String getAlbumName() {
		return AlbumName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public int getCaiCount() {
		return caiCount;
	}

	public String getDesc() {
		return desc;
	}

	public int getDingCount() {
		return dingCount;
	}

	public int getFavoriteId() {
		return favoriteId;
	}

	public String getFileId() {
		return fileId;
	}

	public String getIconPath() {
		return iconPath;
	}

	public int getId() {
		return id;
	}

	public String getImageUrlBig() {
		return imageUrlBig;
	}

	public String getImageUrlSmall() {
		return imageUrlSmall;
	}

	public String getLastPlayTime() {
		return lastPlayTime;
	}

	public String getLrcPath() {
		return lrcPath;
	}

	public String getMp3md5() {
		return mp3md5;
	}

	public String getMp3Path() {
		return mp3Path;
	}

	public String getMp3Url() {
		return mp3Url;
	}

	public String getMusicId() {
		return musicId;
	}

	public String getMusicName() {
		return musicName;
	}

	public String getPercent() {
		return percent;
	}

	public int getPlayCount() {
		return playCount;
	}

	public long getPosition() {
		return position;
	}

	public String getRingUrl() {
		return ringUrl;
	}

	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public String getTrackTag() {
		return trackTag;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public boolean isCai() {
		return isCai;
	}

	public boolean isDing() {
		return isDing;
	}

	public boolean isLove() {
		return isLove;
	}

	public boolean isSeclected() {
		return isSeclected;
	}

	public boolean isShare() {
		return isShare;
	}

	public void setAlbumName(String albumName) {
		this.AlbumName = albumName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setCai(boolean isCai) {
		this.isCai = isCai;
	}

	public void setCaiCount(int caiCount) {
		this.caiCount = caiCount;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDing(boolean isDing) {
		this.isDing = isDing;
	}

	public void setDingCount(int dingCount) {
		this.dingCount = dingCount;
	}

	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrlBig(String imageUrlBig) {
		this.imageUrlBig = imageUrlBig;
	}

	public void setImageUrlSmall(String imageUrlSmall) {
		this.imageUrlSmall = imageUrlSmall;
	}

	public void setLastPlayTime(String lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}

	public void setLove(boolean isLove) {
		this.isLove = isLove;
	}

	public void setLrcPath(String lrcPath) {
		this.lrcPath = lrcPath;
	}

	public void setMp3md5(String mp3md5) {
		this.mp3md5 = mp3md5;
	}

	public void setMp3Path(String mp3Path) {
		this.mp3Path = mp3Path;
	}

	public void setMp3Url(String mp3Url) {
		this.mp3Url = mp3Url;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public void setRingUrl(String ringUrl) {
		this.ringUrl = ringUrl;
	}

	public void setSeclected(boolean isSeclected) {
		this.isSeclected = isSeclected;
	}

	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTrackTag(String trackTag) {
		this.trackTag = trackTag;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getRoomID() {
		return roomID;
	}

	public void setRoomID(String roomID) {
		this.roomID = roomID;
	}

	@Override
	public boolean equals(Object obj) {
		// Two songs are equal when the argument's musicId is non-empty and equals this one's; no
		// other field is compared. Example: musicId "a" on both gives true.
		boolean isEquals = false;

		if (obj instanceof MusicPO) {
			MusicPO msgInfo = (MusicPO) obj;
			if (msgInfo != null) {
				// TextUtils.isEmpty treats both null and a zero-length string as empty. An
				// argument with either gives false, and the equals call is reached only with a
				// real id.
				if (!TextUtils.isEmpty(msgInfo.getMusicId()) && msgInfo.getMusicId().equals(this.musicId)) {
					isEquals = true;
				}
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Matches equals: equal songs share the same non-empty musicId and so the same hash. A
		// null musicId hashes to 0.
		return musicId == null ? 0 : musicId.hashCode();
	}

	/**
	 * @return the vote
	 */
	public int getVote() {
		return vote;
	}

	/**
	 * @param vote
	 *            the vote to set
	 */
	public void setVote(int vote) {
		this.vote = vote;
	}

}
