/*
 * A mutable id-and-name pair for one bill.
 */
package com.dordavo.android.po;

import java.io.Serializable;

/**
 * A bill (playlist): its id and name. It travels in intents as a Serializable extra.
 */
public class MusicBillPO implements Serializable {

	/**
	 * Fixed at 1 so a serialized bill still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int billId;

	private String billName;

	public int getBillId() {
		return billId;
	}

	public void setBillId(int billId) {
		this.billId = billId;
	}

	public String getBillName() {
		return billName;
	}

	public void setBillName(String billName) {
		this.billName = billName;
	}
}
