/*
 * Holds one vote record: an int id, an orderLine position, a fileCode and folderId as strings, and
 * int vote and percent values. Every field is a plain property with a getter and setter, and the
 * ints stay 0 until set.
 */
package com.norvavel.music.fm.po;

public class MessageVotePO {
	private int id;
	private int orderLine;
	private String fileCode;
	private int vote;
	private int percent;
	private String folderId;

	public String getFileCode() {
		return fileCode;
	}

	public String getFolderId() {
		return folderId;
	}

	public int getId() {
		return id;
	}

	public int getOrderLine() {
		return orderLine;
	}

	public int getPercent() {
		return percent;
	}

	public int getVote() {
		return vote;
	}

	public void setFileCode(String fileCode) {
		this.fileCode = fileCode;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setOrderLine(int orderLine) {
		this.orderLine = orderLine;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

}
