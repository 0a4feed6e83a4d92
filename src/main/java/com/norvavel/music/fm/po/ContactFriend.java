/*
 * Holds one contact entry: a UID, a display name and a key, plus two int fields for follow state
 * and contact type whose values nothing here checks. Its accessors start with an upper-case Get or
 * Set, and each one simply stores or returns its field.
 */
package com.norvavel.music.fm.po;

public class ContactFriend {

	private String UID;
	private String contactName;
	private String contactKey;
	private int isFollow;
	private int contactType;

	public String GetContactKey() {
		return contactKey;
	}

	public String GetContactName() {
		return contactName;
	}

	public int GetContactType() {
		return contactType;
	}

	public int GetIsFollow() {
		return isFollow;
	}

	public String GetUID() {
		return UID;
	}

	public void SetContactKey(String contactKey) {
		this.contactKey = contactKey;
	}

	public void SetContactName(String contactName) {
		this.contactName = contactName;
	}

	public void SetContactType(int contactType) {
		this.contactType = contactType;
	}

	public void SetIsFollow(int follow) {
		this.isFollow = follow;
	}

	public void SetUID(String uID) {
		UID = uID;
	}
}
