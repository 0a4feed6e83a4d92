/*
 * Describes one artist held on the client: identity and display strings, image URLs, an online
 * state, an album list and an activity count, along with layout ints (row, col and spans) and
 * update-count display settings. Every member is a plain field with a getter and setter that store
 * and return values unchanged, with no validation. The class is Java-serializable with a fixed
 * serialVersionUID. For that to work, everything it holds, including the album list, must be
 * serializable.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;
import java.util.List;

public class ArtistInfo implements Serializable {
	
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -7460210544600564481L;
	
	/**
	 * Both start at 0; since a non-zero isShowUpdateNum hides the count, a fresh object has the
	 * count shown.
	 */
	private int isShowUpdateNum = 0; // 非0 代表不显示
	private int updateNum = 0; // 更新数量
	
	/**
	 * These default to 0 and accept any int, including negative spans; nothing here checks them
	 * against each other.
	 */
	private int row;
	private int col;
	private int rowSpan;
	private int colSpan;	//接口返回字段
	
	private String artistName;//"artistName": "Super",
	private String artistID;//"artistID": "110156030",
	private String imageUrl;//"ImageUrl": "",
	private String desc;//"Desc": "十年前后的感觉。。。",
	/**
	 * sets and set are two distinct fields with their own accessors; setSets never changes set,
	 * and getSet reads only set.
	 */
	private String sets;//"Sets": 0,
	/**
	 * Held as a String although the sample value is a bare number.
	 */
	private String type;//"Type": 1,
	private int onlineState;//"onlineState": 1

	private String area;//地区
	private String birthday;//"Birthday"生日
	private String target;
	private String wallImageUrl;
	private String bigUrl;
	private String smallUrl;
	private String set; // fansnum,followingnum,musicnum
	private String quote;
	private String activityMobile;
	private String ico;
	private String artistComment;
	/**
	 * For ArtistInfo to serialize, the list object itself must be Serializable (an ArrayList is);
	 * its ArtistAlbumInfo elements already are.
	 */
	private List<ArtistAlbumInfo> album;
	private int joinActivityCount; // 参加活动次数
	
	/**
	 * Leaves every field at its default: the counters and layout ints at 0, and the strings and
	 * album list at null.
	 */
	public ArtistInfo() {
		
	}
	
	public int getIsShowUpdateNum() {
		return isShowUpdateNum;
	}
	public int getUpdateNum() {
		return updateNum;
	}
	public int getRow() {
		return row;
	}
	public int getCol() {
		return col;
	}
	public int getRowSpan() {
		return rowSpan;
	}
	public int getColSpan() {
		return colSpan;
	}
	public void setIsShowUpdateNum(int isShowUpdateNum) {
		this.isShowUpdateNum = isShowUpdateNum;
	}
	public void setUpdateNum(int updateNum) {
		this.updateNum = updateNum;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public void setCol(int col) {
		this.col = col;
	}
	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}
	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}
	
	/**
	 * 获取艺人ID
	 * @return
	 */
	public String getArtistID() {
		return artistID;
	}

	/**
	 * 设置艺人ID
	 * @param artistID
	 */
	public void setArtistID(String artistID) {
		this.artistID = artistID;
	}

	/**
	 * 获取艺人姓名
	 * @return
	 */
	public String getArtistName() {
		return artistName;
	}

	/**
	 * 设置艺人姓名
	 * @param artistName
	 */
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	/**
	 * 获取艺人头像URL
	 * @return
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * 设置艺人头像URL
	 * @param imageUrl
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 获取艺人介绍
	 * @return
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * 设置艺人介绍
	 * @param desc
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * 获取其它参数
	 * @return
	 */
	public String getSets() {
		return sets;
	}
	
	/**
	 * Returns set, not sets.
	 */
	public String getSet() {
		return set;
	}

	/**
	 * 设置其它参数
	 * @param sets
	 */
	public void setSets(String sets) {
		this.sets = sets;
	}

	/**
	 * 获取艺人类型
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置艺人类型
	 * @param artistType
	 */
	public void setType(String artistType) {
		// The parameter is named artistType but is stored in type.
		this.type = artistType;
	}

	/**
	 * 获取在线状态
	 * @return
	 */
	public int getOnlineState() {
		return onlineState;
	}

	/**
	 * 设置在线状态
	 * @param onlineState
	 */
	public void setOnlineState(int onlineState) {
		this.onlineState = onlineState;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getTarget() {
		return target;
	}

	public String getArea() {
		return area;
	}

	public String getBirthday() {
		return birthday;
	}
	
	public String getWallImageUrl() {
		return wallImageUrl;
	}

	public void setWallImageUrl(String wallImageUrl) {
		this.wallImageUrl = wallImageUrl;
	}

	public String getBigUrl() {
		return bigUrl;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getQuote() {
		return quote;
	}

	public void setQuote(String quote) {
		this.quote = quote;
	}

	public String getActivityMobile() {
		return activityMobile;
	}

	public void setActivityMobile(String activityMobile) {
		this.activityMobile = activityMobile;
	}

	public String getIco() {
		return ico;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getArtistComment() {
		return artistComment;
	}

	public void setArtistComment(String artistComment) {
		this.artistComment = artistComment;
	}

	public List<ArtistAlbumInfo> getAlbum() {
		return album;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list show
	 * through getAlbum.
	 */
	public void setAlbum(List<ArtistAlbumInfo> album) {
		this.album = album;
	}

	public void setSet(String set) {
		this.set = set;
	}	
	
	public int getJoinActivityCount() {
		return joinActivityCount;
	}

	/**
	 * Any int is stored, including negative counts.
	 */
	public void setJoinActivityCount(int joinActivityCount) {
		this.joinActivityCount = joinActivityCount;
	}

}
