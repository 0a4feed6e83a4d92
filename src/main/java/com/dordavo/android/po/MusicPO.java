/*
 * Serializable record for one track: its ID, name, author, counts, length, mp3 and lyric paths,
 * icon, album, size and category. Two int fields take values from the class's constants, one for
 * where the track comes from and one for its download state. The three-argument constructor fills
 * every other field with an empty string or 0 and sets the source and download state to their
 * first constants. The no-argument constructor leaves everything at Java defaults.
 */
package com.dordavo.android.po;

import java.io.Serializable;

public class MusicPO implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;
	private String musicId;
	private String musicName; // name
	private String authorName; // author
	private int downCount; // downcount
	private int musicLength; // size
	private String mp3Path; // mp3Path
	private String lrcPath; // lrcPath
	private String iconPath; // logo

	private int playCount; // playCount
	private String publishTime; // creationtime
	private int commentCount; // commentcount

	private int lastPlayTime; // lastplaytime

	/**
	 * Unlike the other fields this name starts with a capital letter, and the getter and setter
	 * use the same spelling.
	 */
	private String AlbumName; // 专辑名称
	private int resourceSize;// 资源文件大小
	private String categoryName;// 分类国家

	/**
	 * Takes SOURCE_NETWORK (0) or SOURCE_LOCAL (1). The setter does not check the value, so any
	 * int can be stored.
	 */
	private int musicSource;

	/**
	 * Takes the DOWNSTATE constants: 1 waiting, 2 completed, 3 downloading. After the no-argument
	 * constructor it holds 0, which matches none of them.
	 */
	private int downState;

	// 资源来自网络

	public static final int SOURCE_NETWORK = 0;
	// 资源来自本地
	public static final int SOURCE_LOCAL = 1;
	public String getAlbumName() {
		return AlbumName;
	}

	public void setAlbumName(String AlbumName) {
		this.AlbumName=AlbumName;
	}
	// 等待下载
	public static final int DOWNSTATE_WAITTING = 1;
	// 下载完成
	public static final int DOWNSTATE_COMPLETED = 2;
	// 正在下载
	public static final int DOWNSTATE_DOWNLOADING = 3;

	private int status;// 0 可在线播放 1 可本地播放 2 不可播放 3 不可下载

	/**
	 * Leaves every String null and every int 0. As a result musicSource already equals
	 * SOURCE_NETWORK, while downState is 0 and matches no DOWNSTATE constant.
	 */
	public MusicPO() {

	}

	/**
	 * Strings other than the three arguments are set to "" rather than null, so callers can
	 * concatenate them without a null check. AlbumName and status are not set here and stay null
	 * and 0.
	 */
	public MusicPO(String musicId, String musicName, String iconPath) {
		this.musicId = musicId;
		this.musicName = musicName;
		this.authorName = "";
		this.downCount = 0;
		this.musicLength = 0;
		this.mp3Path = "";
		this.lrcPath = "";
		this.iconPath = iconPath;
		this.playCount = 0;
		this.publishTime = "";
		this.commentCount = 0;
		this.lastPlayTime = 0;
		this.resourceSize = 0;
		this.categoryName = "";
		this.musicSource = SOURCE_NETWORK;
		this.downState = DOWNSTATE_WAITTING;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Puts one field per line, "musicId=...\nmusicName=...", ending with downState. AlbumName,
		// resourceSize, categoryName, musicSource and status do not appear in the output.
		result.append("musicId=" + this.musicId).append("\n" + "musicName=" + this.musicName)
				.append("\n" + "authorName=" + this.authorName).append("\n" + "downCount=" + this.downCount)
				.append("\n" + "musicLength=" + this.musicLength).append("\n" + "mp3Path=" + this.mp3Path)
				.append("\n" + "lrcPath=" + this.lrcPath).append("\n" + "iconPath=" + this.iconPath)
				.append("\n" + "playCount=" + this.playCount).append("\n" + "publishTime=" + this.publishTime)
				.append("\n" + "commentCount=" + this.commentCount).append("\n" + "lastPlayTime=" + this.lastPlayTime)
				.append("\n" + "downState=" + this.downState);

		return result.toString();
	}

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public int getMusicLength() {
		return musicLength;
	}

	public void setMusicLength(int musicLength) {
		this.musicLength = musicLength;
	}

	public String getMp3Path() {
		return mp3Path;
	}

	public void setMp3Path(String mp3Path) {
		this.mp3Path = mp3Path;
	}

	public String getLrcPath() {
		return lrcPath;
	}

	public void setLrcPath(String lrcPath) {
		this.lrcPath = lrcPath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public int getResourceSize() {
		return resourceSize;
	}

	public void setResourceSize(int resourceSize) {
		this.resourceSize = resourceSize;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLastPlayTime() {
		return lastPlayTime;
	}

	public void setLastPlayTime(int lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}

	public int getDownState() {
		return downState;
	}

	public void setDownState(int downState) {
		this.downState = downState;
	}

	public int getMusicSource() {
		return musicSource;
	}

	public void setMusicSource(int musicSource) {
		this.musicSource = musicSource;
	}
}
