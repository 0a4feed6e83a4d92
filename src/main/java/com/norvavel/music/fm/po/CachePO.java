/*
 * Record for one cached response: an id, a key string, the stored content, update and read time
 * strings, and an integer refresh code.
 */
package com.norvavel.music.fm.po;

public class CachePO {
	/**
	 * Starts at -1 until setId is called.
	 */
	private int id = -1;
	private String uriMd5;
	/** 内容 */
	private String content;
	/** 更新时间 */
	private String updateTime;
	/** 读取时间 */
	private String readTime;
	/** 多久就更新 1 小时 2 天 3 周 -1 不更新*/
	private int time = 0;

	public String getContent() {
		return content;
	}

	public int getId() {
		return id;
	}

	public String getReadTime() {
		return readTime;
	}

	/**
	 * Returns 0 unless set, and 0 is outside the codes listed for this field.
	 */
	public int getTime() {
		return time;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getUriMd5() {
		return uriMd5;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUriMd5(String uriMd5) {
		this.uriMd5 = uriMd5;
	}
	
}
