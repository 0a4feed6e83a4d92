/*
 * Carries one user's point-account record: identifiers, timestamps kept as strings, and several
 * point counters. Each setter stores its value as given, so no counter is derived from another.
 * For example, availablePoint isn't computed from totalPoint and frozenPoint and must be set by
 * whoever fills the object. With no constructor, int fields start at 0 and String fields at null
 * until set.
 */
package com.norvavel.music.fm.po;

public class UserPoint {

	private String tomOnlyid;
	private int id;
	private String pointType;
	/**
	 * creatTime and updateTime are plain strings that this class never parses or checks.
	 */
	private String creatTime;
	private String updateTime;
	private String version;
	/**
	 * The point counters are plain ints with no bounds checks, so negative values or totals that
	 * don't add up are stored unchanged.
	 */
	private int frozenPoint;
	private int maxmiumPoint;
	private int totalPoint;
	/**
	 * A String here, unlike the int userId in UserInfo.
	 */
	private String userId;
	/**
	 * Independent of the counters and of UserPointList.totalNum; each is set separately.
	 */
	private int totalNum;
	private String remark;
	private String tomEmail;
	private String event;
	private int availablePoint;
	private String source;
	private String status;
	/**
	 * Stored and returned as given; nothing in this class creates or checks it.
	 */
	private String cryptograph;
	private int willbePoint;
	private int expiredPoint;
	private int willExpiredPoint;

	public int getAvailablePoint() {
		return availablePoint;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public String getCryptograph() {
		return cryptograph;
	}

	public String getEvent() {
		return event;
	}

	public int getExpiredPoint() {
		return expiredPoint;
	}

	public int getFrozenPoint() {
		return frozenPoint;
	}

	public int getId() {
		return id;
	}

	public int getMaxmiumPoint() {
		return maxmiumPoint;
	}

	public String getPointType() {
		return pointType;
	}

	public String getRemark() {
		return remark;
	}

	public String getSource() {
		return source;
	}

	public String getStatus() {
		return status;
	}

	public String getTomEmail() {
		return tomEmail;
	}

	public String getTomOnlyid() {
		return tomOnlyid;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getTotalPoint() {
		return totalPoint;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getVersion() {
		return version;
	}

	public int getWillExpiredPoint() {
		return willExpiredPoint;
	}

	public int getWillbePoint() {
		return willbePoint;
	}

	public void setAvailablePoint(int availablePoint) {
		this.availablePoint = availablePoint;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public void setCryptograph(String cryptograph) {
		this.cryptograph = cryptograph;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setExpiredPoint(int expiredPoint) {
		this.expiredPoint = expiredPoint;
	}

	public void setFrozenPoint(int frozenPoint) {
		this.frozenPoint = frozenPoint;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMaxmiumPoint(int maxmiumPoint) {
		this.maxmiumPoint = maxmiumPoint;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTomEmail(String tomEmail) {
		this.tomEmail = tomEmail;
	}

	public void setTomOnlyid(String tomOnlyid) {
		this.tomOnlyid = tomOnlyid;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public void setTotalPoint(int totalPoint) {
		this.totalPoint = totalPoint;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setWillExpiredPoint(int willExpiredPoint) {
		this.willExpiredPoint = willExpiredPoint;
	}

	public void setWillbePoint(int willbePoint) {
		this.willbePoint = willbePoint;
	}

}
