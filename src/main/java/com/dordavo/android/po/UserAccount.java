/*
 * Mutable record of a user's billing account: transaction counts, two amounts per charge, balance,
 * billing type, last message state and the user code. It has only the default constructor and
 * getter and setter pairs, and it does no arithmetic, so the counts are never checked against one
 * another.
 */
package com.dordavo.android.po;

public class UserAccount {

	private int toalCount; // int -- 总交易次数，包括退费次数
	private int payedCount; // int --已付费的次数
	private int levelFreeCount; // int --返费次数
	/**
	 * The accessors keep the digit-1 spelling, getLeve1Count and setLeve1Count, while the next
	 * field is spelled level2Count; renaming the field means renaming them too.
	 */
	private int leve1Count; // int -- 包月资费金额数，点一次扣除的金额
	private int level2Count; // int -- 内容交易资费金额数，下载一次扣除的金额
	private int balance; // int -- 账户余额
	/**
	 * A new instance holds 0 in every int field. For billingType and state, 0 is also a code the
	 * notes define, so an unset account cannot be told apart from one that really has those
	 * values.
	 */
	private int billingType; // int --0 包月 1内容交易
	private int state; // int -最近短彩信发送状态，只有命中是0，其余都为失败
	private String userCode; // string -- 用户imsi

	public int getLeve1Count() {
		return leve1Count;
	}

	public void setLeve1Count(int leve1Count) {
		this.leve1Count = leve1Count;
	}

	public int getLevel2Count() {
		return level2Count;
	}

	public void setLevel2Count(int level2Count) {
		this.level2Count = level2Count;
	}

	public int getLevelFreeCount() {
		return levelFreeCount;
	}

	public void setLevelFreeCount(int levelFreeCount) {
		this.levelFreeCount = levelFreeCount;
	}

	public int getPayedCount() {
		return payedCount;
	}

	public void setPayedCount(int payedCount) {
		this.payedCount = payedCount;
	}

	public int getToalCount() {
		return toalCount;
	}

	public void setToalCount(int toalCount) {
		this.toalCount = toalCount;
	}

	public int getBillingType() {
		return billingType;
	}

	public void setBillingType(int billingType) {
		this.billingType = billingType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

}
