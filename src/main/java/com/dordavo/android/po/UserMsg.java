/*
 * A mutable record of one private message, with id, login name and nickname for both sender and
 * receiver, set and read through plain accessors.
 */
package com.dordavo.android.po;

/**
 * A private message between two users; isNew is true until it is read.
 */
public class UserMsg {

	/**
	 * The key of the message; 0 until set.
	 */
	private int msgId;

	private String content;

	private int senderId;

	private String senderName;

	private String senderNickName;

	private int receiverId;

	private String receiverName;

	private String receiverNickName;

	/**
	 * Kept as text; nothing here parses it or orders messages by it.
	 */
	private String sendTime;

	/**
	 * Defaults to false, so a message built without setNew counts as read.
	 */
	private boolean isNew;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderNickName() {
		return senderNickName;
	}

	public void setSenderNickName(String senderNickName) {
		this.senderNickName = senderNickName;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverNickName() {
		return receiverNickName;
	}

	public void setReceiverNickName(String receiverNickName) {
		this.receiverNickName = receiverNickName;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
