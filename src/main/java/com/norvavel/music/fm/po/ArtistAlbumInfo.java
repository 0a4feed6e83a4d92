/*
 * Carries one album entry of an artist (two image strings, a text and an isMore flag) and can be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR must handle the
 * fields in the same order, or values land in the wrong fields.
 */
package com.norvavel.music.fm.po;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ArtistAlbumInfo implements Parcelable, Serializable {
	private String smallImg;
	private String bigImg;
	private String text;
	private int isMore;
	
	/**
	 * isMore already defaults to 0 as an int field; this assignment only makes the starting value
	 * explicit.
	 */
	public ArtistAlbumInfo() {
		isMore = 0;
	}
	
	public String getBigImg() {
		return bigImg;
	}
	public int getIsMore() {
		return isMore;
	}
	public String getSmallImg() {
		return smallImg;
	}
	public String getText() {
		return text;
	}
	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}
	public void setIsMore(int isMore) {
		this.isMore = isMore;
	}
	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}
	public void setText(String text) {
		this.text = text;
	}
	public static final Parcelable.Creator<ArtistAlbumInfo> CREATOR = new Parcelable.Creator<ArtistAlbumInfo>() {

		@Override
		public ArtistAlbumInfo createFromParcel(Parcel source) {
			ArtistAlbumInfo i = new ArtistAlbumInfo();
			i.setSmallImg(source.readString());
			i.setBigImg(source.readString());
			i.setText(source.readString());
			i.setIsMore(source.readInt());
			return i;
		}

		@Override
		public ArtistAlbumInfo[] newArray(int size) {
			return new ArtistAlbumInfo[size];
		}
		
	};

	@Override
	public int describeContents() {
		// Returns 0 because nothing written to the parcel holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(smallImg);
		dest.writeString(bigImg);
		dest.writeString(text);
		dest.writeInt(isMore);
	}
	
	
}
