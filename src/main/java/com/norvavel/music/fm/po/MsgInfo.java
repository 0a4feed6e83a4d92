/*
 * Holds one message: id, type, title, date-time text, content, grade, flag, user and FM icon URLs,
 * a millisecond time, values text, artist, FM and music ids, and an ad URL. It implements
 * Cloneable and overrides clone as public so callers can copy a message. All fields are set and
 * read through accessors that do no checks.
 */
package com.norvavel.music.fm.po;

public class MsgInfo implements Cloneable {
	private String id;
	private String type;
	private String title;
	private String sDateTime;
	private String content;
	private String grade;
	private String flag;
	private String userIconUrl;
	private String fmIconUrl;
	private long millisecond;
	private String values;
	private String artistId;
	private String fmID;
	private String musicID;
	private String advUrl;

	/**
	 * These seven capitalised Get/Set accessors do not match the JavaBeans getX/setX pattern.
	 * Tools that find properties that way see none of these fields.
	 */
	public String GetContent() {
		return content;
	}

	public String GetDateTime() {
		return sDateTime;
	}

	public String GetFlag() {
		return flag;
	}

	public String GetGrade() {
		return grade;
	}

	public String GetID() {
		return id;
	}

	public String GetTitle() {
		return title;
	}

	public String GetType() {
		return type;
	}

	public void SetContent(String sContent) {
		this.content = sContent;
	}

	public void SetDateTime(String sDateTime) {
		this.sDateTime = sDateTime;
	}

	public void SetFlag(String sFlag) {
		this.flag = sFlag;
	}

	public void SetGrade(String sGrade) {
		this.grade = sGrade;
	}

	public void SetID(String sID) {
		this.id = sID;
	}

	public void SetTitle(String sTitle) {
		this.title = sTitle;
	}

	public void SetType(String sType) {
		this.type = sType;
	}

	/**
	 * 重写clone方法
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow field-by-field copy. Every field is a String or a long, so
		// the copy shares only immutable values. The declared exception is not thrown, because the
		// class implements Cloneable.
		return super.clone();
	}

	public String getAdvUrl() {
		return advUrl;
	}

	public String getArtistId() {
		return artistId;
	}

	public String getFmID() {
		return fmID;
	}

	public String getFmIconUrl() {
		return fmIconUrl;
	}

	public long getMillisecond() {
		return millisecond;
	}

	public String getMusicID() {
		return musicID;
	}

	public String getUserIconUrl() {
		return userIconUrl;
	}

	public String getValues() {
		return values;
	}

	public void setAdvUrl(String advUrl) {
		this.advUrl = advUrl;
	}

	public void setArtistId(String artistId) {
		this.artistId = artistId;
	}

	public void setFmID(String fmID) {
		this.fmID = fmID;
	}

	public void setFmIconUrl(String fmIconUrl) {
		this.fmIconUrl = fmIconUrl;
	}

	public void setMillisecond(long millisecond) {
		this.millisecond = millisecond;
	}

	public void setMusicID(String musicID) {
		this.musicID = musicID;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	public void setValues(String values) {
		this.values = values;
	}
}
