/*
 * Carries one recharge setting as plain fields set and read through accessors; hint alone has a
 * setter only, so nothing here reads it back.
 */
package com.dordavo.android.po;

/**
 * The recharge setting of one carrier (yys: "dx" telecom, "yd" mobile, "lt" unicom): the amount is
 * paid in count SMS orders, each sent with code to channel.
 */
public class ChargeSetting {

	/**
	 * Any value other than the three carrier codes is stored as given; nothing here checks it.
	 */
	private String yys;

	private String code;

	private String channel;

	private int count;

	private int amount;

	private String hint;

	public String getYys() {
		return yys;
	}

	public void setYys(String yys) {
		this.yys = yys;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}
}
