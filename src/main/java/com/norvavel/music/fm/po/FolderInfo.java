/*
 * Holds one album's data: name, song count, description, timestamps, sync status,
 * default-collection and auto-download flags, cloud id and a set of TFileInfo entries. The STATE_
 * constants give the values kept in status, from 0 for unsynced through 3 for deleted. Every
 * member is a plain field with a getter and setter. Nothing here checks values or keeps fields in
 * step, so num and the size of tfileSet can differ unless callers update both.
 */
package com.norvavel.music.fm.po;

import java.util.HashSet;
import java.util.Set;

// 专辑实体类
public class FolderInfo {

	/**
	 * These codes are meant for status, but status is an Integer and starts as null, which matches
	 * none of them, until setStatus is called.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_NEW = 1;
	public static final int STATE_MODIFY = 2;
	public static final int STATE_DELETE = 3;

	private Integer folderId;// 专辑id
	private String name; // 专辑名称
	/**
	 * Starts at 0 rather than null, so unboxing getNum to an int on a fresh object does not throw.
	 */
	private Integer num = 0;// 专辑歌数
	private Integer isFm;// 是否是FM
	private String desc;// 描述
	private String updatetime; // 修改时间
	private String createtime; // 创建时间
	private Integer status; // 专辑状态 （0、未同步,1、新增同步、2、修改同步 、3、删除）
	private Integer isDefault;// 是否是默认收藏（0、否 ，1、是）
	private Boolean isSelected = false;// 是不是选中
	private int downloadCount = 0;
	/**
	 * Starts as an empty HashSet, so a new folder never returns null here. Duplicates are judged
	 * by TFileInfo's equals and hashCode.
	 */
	private Set<TFileInfo> tfileSet = new HashSet<TFileInfo>();

	private Integer playNum;// 播放次数
	private String imgUrl;
	private String folderColudId;// 云端专辑id
	private Integer isAutoDownload;// 是否自动下载
	/**
	 * These codes differ from the STATE_ ones: here 1 means modify, while STATE_NEW is 1.
	 */
	private Integer resultStatus;// 保存的时候返回的结果码 0：新增 1：修改

	public String getCreatetime() {
		return createtime;
	}

	public String getDesc() {
		return desc;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public String getFolderColudId() {
		return folderColudId;
	}

	public Integer getFolderId() {
		return folderId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Integer getIsAutoDownload() {
		return isAutoDownload;
	}

	public Integer getIsDefault() {
		return isDefault;
	}

	public Integer getIsFm() {
		return isFm;
	}

	public Boolean getIsSelected() {
		return isSelected;
	}

	public String getName() {
		return name;
	}

	public Integer getNum() {
		return num;
	}

	public Integer getPlayNum() {
		return playNum;
	}

	public Integer getResultStatus() {
		return resultStatus;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * Returns the live set, so adding or removing through it changes this folder's contents.
	 */
	public Set<TFileInfo> getTfileSet() {
		return tfileSet;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setFolderColudId(String folderColudId) {
		this.folderColudId = folderColudId;
	}

	public void setFolderId(Integer folderId) {
		this.folderId = folderId;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setIsAutoDownload(Integer isAutoDownload) {
		this.isAutoDownload = isAutoDownload;
	}

	public void setIsDefault(Integer isDefault) {
		this.isDefault = isDefault;
	}

	public void setIsFm(Integer isFm) {
		this.isFm = isFm;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public void setPlayNum(Integer playNum) {
		this.playNum = playNum;
	}

	public void setResultStatus(Integer resultStatus) {
		this.resultStatus = resultStatus;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTfileSet(Set<TFileInfo> tfileSet) {
		this.tfileSet = tfileSet;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
