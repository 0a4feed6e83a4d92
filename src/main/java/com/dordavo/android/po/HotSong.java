/*
 * Mutable record for one song in a list: an int resource ID, name, author, an int comment count
 * and an icon path. It is filled through the five-argument constructor or the setters and prints
 * itself on one line.
 */
package com.dordavo.android.po;

public final class HotSong {

	private int resourceId;
	private String resourceName;
	private String resourceAuthor;
	private int commentCount;
	private String sourceIcoPath;

	public HotSong() {

	}

	/**
	 * Values are stored as given; commentCount is not checked for being negative.
	 */
	public HotSong(int resourceId, String resourceName, String resourceAuthor, int commentCount, String sourceIcoPath) {
		this.resourceId = resourceId;
		this.resourceName = resourceName;
		this.resourceAuthor = resourceAuthor;
		this.commentCount = commentCount;
		this.sourceIcoPath = sourceIcoPath;

	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getResourceAuthor() {
		return resourceAuthor;
	}

	public void setResourceAuthor(String resourceAuthor) {
		this.resourceAuthor = resourceAuthor;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getSourceIcoPath() {
		return sourceIcoPath;
	}

	public void setSourceIcoPath(String sourceIcoPath) {
		this.sourceIcoPath = sourceIcoPath;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Pairs are separated by spaces in constructor order, so ID 7 with 12 comments prints
		// "resourceId=7 resourceName=... resourceAuthor=... commentCount=12 sourceIcoPath=...".
		result.append("resourceId=" + this.resourceId).append(" resourceName=" + this.resourceName)
				.append(" resourceAuthor=" + this.resourceAuthor).append(" commentCount=" + this.commentCount)

		.append(" sourceIcoPath=" + this.sourceIcoPath);

		return result.toString();
	}
}
