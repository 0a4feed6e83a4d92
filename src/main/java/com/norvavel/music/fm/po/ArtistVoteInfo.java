/*
 * Holds one vote statistic for an artist as a type, quantity, text, percent and total, with plain
 * accessors and no checks.
 */
package com.norvavel.music.fm.po;

public class ArtistVoteInfo {
	private String type;//"type": "day",
	/**
	 * This is a boxed Double, like sum, so both start null, and unboxing either before it is set
	 * throws NullPointerException.
	 */
	private Double quantity;//"quantity": 0.0,  
	private String text;
	private String percent;
	private Double sum;//参与活动的总数
	
	public String getPercent() {
		return percent;
	}
	public Double getQuantity() {
		return quantity;
	}
	public Double getSum() {
		return sum;
	}
	public String getText() {
		return text;
	}
	public String getType() {
		return type;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
	public void setSum(Double sum) {
		this.sum = sum;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
