/*
 * Describes one FM channel: its id, name, description and image urls, its MusicPO track list,
 * counts for folders, files, listens and plays, vote totals, update info, flags, a producer
 * UserInfo and a RemarkInfo. It is Serializable, and apart from equals each method just stores or
 * returns one field. Two channels are equal only when they have the same id and the same non-empty
 * name.
 */
package com.norvavel.music.fm.po;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * FM
 * 
 */

public final class Fm implements Serializable {

	/**
	 * Kept fixed so that serialized channels stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = -7060210544600564481L;
	/** ID */
	private int id;

	/**
	 * 名称
	 */
	private String name;
	/**
	 * 描述
	 */
	private String Desc;
	/**
	 * 图标地址
	 */
	private String icoUrl;
	/**
	 * 图片
	 */
	private String imageUrl;
	/**
	 * 音乐单曲列表
	 */
	private List<MusicPO> musicList;

	private int folderNum;

	private String updateDate;

	/**
	 * updateNum and isShowUpdateNum both start at 0; isShowUpdateNum is an int, not a boolean.
	 */
	private int updateNum = 0;

	private int isShowUpdateNum = 0;

	private String Type;

	private boolean isSubscription = false;

	private String firstDate;

	/**
	 * Unlike isSubscription and isBelongTrack, this flag starts true, so a channel that never had
	 * setTopOrThread called reports true.
	 */
	private boolean isTopOrThread = true;

	private int topPercent;

	private String ascription;
	private String tag;
	private String isFm;

	private boolean isBelongTrack;

	private int fileCount;

	/**
	 * top and tread are stored counts. topPercent is set separately, and nothing here derives it
	 * from them.
	 */
	private int top;
	private int tread;

	private int listenNum;
	private int playNum;

	/**
	 * producer and remarkInfo hold references to other objects and stay null until set.
	 */
	private UserInfo producer;

	private RemarkInfo remarkInfo;

	/**
	 * Returns true only if o is an Fm whose name is non-empty, equal to this name, and whose id
	 * equals this id. For example, id 3 named "Jazz" equals another id 3 named "Jazz" but not id 4
	 * named "Jazz". Two channels with empty names are never equal, not even a channel compared
	 * with itself.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o instanceof Fm) {
			Fm fm = (Fm) o;
			if (fm != null && !TextUtils.isEmpty(fm.getName())
					&& fm.getName().equals(name) && fm.getId() == id) {
				isEquals = true;
			}
		}
		return isEquals;
	}

	public String getAscription() {
		return ascription;
	}

	public String getDesc() {
		return Desc;
	}

	public int getFileCount() {
		return fileCount;
	}

	public String getFirstDate() {
		return firstDate;
	}

	public int getFolderNum() {
		return folderNum;
	}

	public String getIcoUrl() {
		return icoUrl;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getIsFm() {
		return isFm;
	}

	public int getIsShowUpdateNum() {
		return isShowUpdateNum;
	}

	public int getListenNum() {
		return listenNum;
	}

	public List<MusicPO> getMusicList() {
		return musicList;
	}

	public String getName() {
		return name;
	}

	public int getPlayNum() {
		return playNum;
	}

	public UserInfo getProducer() {
		return producer;
	}

	public RemarkInfo getRemarkInfo() {
		return remarkInfo;
	}

	public String getTag() {
		return tag;
	}

	public int getTop() {
		return top;
	}

	public int getTopPercent() {
		return topPercent;
	}

	public int getTread() {
		return tread;
	}

	public String getType() {
		return Type;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public int getUpdateNum() {
		return updateNum;
	}

	public boolean isBelongTrack() {
		return isBelongTrack;
	}

	public boolean isSubscription() {
		return isSubscription;
	}

	public boolean isTopOrThread() {
		return isTopOrThread;
	}

	public void setAscription(String ascription) {
		this.ascription = ascription;
	}

	public void setBelongTrack(boolean isBelongTrack) {
		this.isBelongTrack = isBelongTrack;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate;
	}

	public void setFolderNum(int folderNum) {
		this.folderNum = folderNum;
	}

	public void setIcoUrl(String icoUrl) {
		this.icoUrl = icoUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setIsShowUpdateNum(int isShowUpdateNum) {
		this.isShowUpdateNum = isShowUpdateNum;
	}

	public void setListenNum(int listenNum) {
		this.listenNum = listenNum;
	}

	public void setMusicList(List<MusicPO> musicList) {
		this.musicList = musicList;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public void setProducer(UserInfo producer) {
		this.producer = producer;
	}

	public void setRemarkInfo(RemarkInfo remarkInfo) {
		this.remarkInfo = remarkInfo;
	}

	public void setSubscription(boolean isSubscription) {
		this.isSubscription = isSubscription;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setTopOrThread(boolean isTopOrThread) {
		this.isTopOrThread = isTopOrThread;
	}

	public void setTopPercent(int topPercent) {
		this.topPercent = topPercent;
	}

	public void setTread(int tread) {
		this.tread = tread;
	}

	public void setType(String type) {
		Type = type;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}

	public void setisFm(String isFm) {
		this.isFm = isFm;
	}

}
