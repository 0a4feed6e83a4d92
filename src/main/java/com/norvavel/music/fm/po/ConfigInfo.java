/*
 * Carries one user's account and hint settings as plain fields. Callers fill them either through
 * the nine-argument constructor or one by one through setters. Nothing is checked or derived: each
 * getter returns exactly what was last stored, an unset String stays null and an unset int stays
 * 0. toString turns the whole object into a single line.
 */
package com.norvavel.music.fm.po;

public final class ConfigInfo {

	private int userId;
	private String userName;
	private String imsi;
	private String password;
	private int bandingcancle;
	private String mobilePhone;

	private String hintVer;
	private String welcomeHint;
	private String sendMsgHint;

	public ConfigInfo() {

	}

	/**
	 * Arguments come in field order and are stored without checks, so null strings stay null.
	 */
	public ConfigInfo(int userId, String userName, String imsi,
			String password, int bandingcancle, String mobilePhone,
			String hintVer, String welcomeHint, String sendMsgHint) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.imsi = imsi;
		this.password = password;
		this.bandingcancle = bandingcancle;
		this.mobilePhone = mobilePhone;
		this.hintVer = hintVer;
		this.welcomeHint = welcomeHint;
		this.sendMsgHint = sendMsgHint;

	}

	public int getBandingcancle() {
		return bandingcancle;
	}

	public String getHintVer() {
		return hintVer;
	}

	public String getImsi() {
		return imsi;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public String getPassword() {
		return password;
	}

	public String getSendMsgHint() {
		return sendMsgHint;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getWelcomeHint() {
		return welcomeHint;
	}

	public void setBandingcancle(int bandingcancle) {
		this.bandingcancle = bandingcancle;
	}

	public void setHintVer(String hintVer) {
		this.hintVer = hintVer;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSendMsgHint(String sendMsgHint) {
		this.sendMsgHint = sendMsgHint;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWelcomeHint(String welcomeHint) {
		this.welcomeHint = welcomeHint;
	}

	/**
	 * Joins all nine fields as name=value pairs separated by single spaces, and prints null
	 * strings as the word null. For example, userId 7 with nothing else set gives "userId=7
	 * userName=null imsi=null ..." and ends in "sendMsgHint=null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("userId=" + userId).append(" userName=" + userName)
				.append(" imsi=" + imsi).append(" password=" + password)
				.append(" bandingcancle=" + bandingcancle)
				.append(" mobilePhone=" + mobilePhone)
				.append(" hintVer=" + hintVer)
				.append(" welcomeHint=" + welcomeHint)
				.append(" sendMsgHint=" + sendMsgHint);
		return builder.toString();
	}

}
