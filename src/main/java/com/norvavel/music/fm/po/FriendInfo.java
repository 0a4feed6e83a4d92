/*
 * Holds one contact's name, follow flag, account status, remark, UID, phone number and contact
 * key, with getters and setters, and defines equality on name, UID and phone only.
 */
package com.norvavel.music.fm.po;

public class FriendInfo {
	private String username;
	private int flag;// 1同时关注、0 粉丝、 -1 关注
	private int status; // 1正常，-1冻屏，-2删除
	private String remark;
	private String UID;
	private String mobilephone;
	private String contactKey;

	/**
	 * Two friends are equal when name, UID and phone all match, with null matching null. Flag,
	 * status, remark and contactKey are ignored, and a null or non-FriendInfo argument gives
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		Boolean equal = false;
		FriendInfo friendinfo = o instanceof FriendInfo ? (FriendInfo) o : null;
		if (friendinfo != null) {
			if (same(friendinfo.getName(), username) && same(friendinfo.getUID(), UID) && same(friendinfo.getPhoneNo(), mobilephone)) {
				equal = true;
			}
		}
		return equal;
	}

	/**
	 * Null-safe string compare: true when both are null, otherwise the result of a.equals(b).
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public String getContactKey() {
		return contactKey;
	}

	public int getFlag() {
		return flag;
	}

	public String getName() {
		return username;
	}

	public String getPhoneNo() {
		return mobilephone;
	}

	public String getRemark() {
		return remark;
	}

	public int getStatus() {
		return status;
	}

	public String getUID() {
		return UID;
	}

	public void setContactKey(String contactKey) {
		this.contactKey = contactKey;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setName(String name) {
		this.username = name;
	}

	public void setPhoneNo(String phoneNo) {
		this.mobilephone = phoneNo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUID(String uID) {
		UID = uID;
	}
}
