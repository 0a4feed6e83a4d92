/*
 * Mutable record for one user's settings and account details: an int user ID, name, IMSI,
 * password, an int flag, phone number and three hint strings. It is filled either through the
 * nine-argument constructor or through the setters. The code never checks, normalizes or links any
 * field to another, so whatever the caller stores is returned unchanged.
 */
package com.dordavo.android.po;

public final class ConfigInfo {
	private int userId;
	private String userName;
	private String imsi;
	private String password;
	/**
	 * The int is stored as given and no range is enforced; a fresh instance made with the
	 * no-argument constructor holds 0 here and 0 in userId.
	 */
	private int bandingcancle;
	private String mobilePhone;
	private String hintVer;
	private String welcomeHint;
	private String sendMsgHint;

	public ConfigInfo() {

	}

	/**
	 * The parameter order is fixed by position only: password comes fourth and bandingcancle
	 * fifth, and the three hint strings come last. A call that swaps two String arguments still
	 * compiles and stores them in the wrong fields.
	 */
	public ConfigInfo(int userId, String userName, String imsi, String password, int bandingcancle, String mobilePhone,
			String hintVer, String welcomeHint, String sendMsgHint) {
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

	public void setBandingcancle(int bandingcancle) {
		this.bandingcancle = bandingcancle;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getHintVer() {
		return hintVer;
	}

	public void setHintVer(String hintVer) {
		this.hintVer = hintVer;
	}

	public String getWelcomeHint() {
		return welcomeHint;
	}

	public void setWelcomeHint(String welcomeHint) {
		this.welcomeHint = welcomeHint;
	}

	public String getSendMsgHint() {
		return sendMsgHint;
	}

	public void setSendMsgHint(String sendMsgHint) {
		this.sendMsgHint = sendMsgHint;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Writes all nine fields as name=value pairs separated by spaces, in the same order as the
		// constructor's parameters. Null strings are printed as "null".
		result.append("userId=" + this.userId).append(" userName=" + this.userName).append(" imsi=" + this.imsi)
				.append(" password=" + this.password).append(" bandingcancle=" + this.bandingcancle)
				.append(" mobilePhone=" + this.mobilePhone).append(" hintVer=" + this.hintVer)
				.append(" welcomeHint=" + this.welcomeHint).append(" sendMsgHint=" + this.sendMsgHint);
		return result.toString();
	}
}
