/*
 * Holds one chat expression entry of three strings and lets Android pass it between components as
 * a Parcelable. writeToParcel and CREATOR work as a pair: the first writes smallImg and then text,
 * and the second reads them back in that same order into a new object.
 */
package com.norvavel.music.fm.po;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatExpressionInfo implements Parcelable {

	private String smallImg;
	private String text;
	private String sign;
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public void setSmallImg(String smallImg) {
		this.smallImg = smallImg;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// sign is not written, so an object rebuilt by CREATOR has a null sign. Any field added
		// here must be read at the same position in createFromParcel.
		dest.writeString(smallImg);
		dest.writeString(text);
	}
	
	public static final Parcelable.Creator<ChatExpressionInfo> CREATOR = new Parcelable.Creator<ChatExpressionInfo>() {

		@Override
		public ChatExpressionInfo createFromParcel(Parcel source) {
			ChatExpressionInfo expressionInfo = new ChatExpressionInfo();
			expressionInfo.setSmallImg(source.readString());
			expressionInfo.setText(source.readString());
			return expressionInfo;
		}

		@Override
		public ChatExpressionInfo[] newArray(int size) {
			return new ChatExpressionInfo[size];
		}
	};
}
