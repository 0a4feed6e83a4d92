/*
 * Mutable record for one singer: an int ID, name, the singerNameAb string, a photo path and an int
 * type. It is filled through the five-argument constructor or the setters and prints itself on one
 * line.
 */
package com.dordavo.android.po;

public final class Singer {
	private int singerId;
	private String singerName;
	private String singerNameAb;
	private String photoPath;
	private int singerType;

	public Singer() {

	}

	/**
	 * Arguments are assigned by position with no checks; singerType accepts any int.
	 */
	public Singer(int singerId, String singerName, String singerNameAb, String photoPath, int singerType) {
		this.singerId = singerId;
		this.singerName = singerName;
		this.singerNameAb = singerNameAb;
		this.photoPath = photoPath;
		this.singerType = singerType;

	}

	public int getSingerId() {
		return singerId;
	}

	public void setSingerId(int singerId) {
		this.singerId = singerId;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSingerNameAb() {
		return singerNameAb;
	}

	public void setSingerNameAb(String singerNameAb) {
		this.singerNameAb = singerNameAb;
	}

	public int getSingerType() {
		return singerType;
	}

	public void setSingerType(int singerType) {
		this.singerType = singerType;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// The output lists pairs in constructor order separated by spaces, so ID 5 of type 2
		// prints "singerId=5 singerName=... singerNameAb=... photoPath=... singerType=2", with
		// "null" for any unset string.
		result.append("singerId=" + this.singerId).append(" singerName=" + this.singerName)
				.append(" singerNameAb=" + this.singerNameAb).append(" photoPath=" + this.photoPath)
				.append(" singerType=" + this.singerType);

		return result.toString();
	}
}
