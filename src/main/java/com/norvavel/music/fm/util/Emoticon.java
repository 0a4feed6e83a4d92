package com.norvavel.music.fm.util;

/**
 * 聊天表情: the sign sent in a message text, such as "[微笑]", and its image, such as "smile.png".
 */
public class Emoticon {

	private String sign;
	private String imageName;

	public Emoticon(String sign, String imageName) {
		this.sign = sign;
		this.imageName = imageName;
	}

	public String getSign() {
		return sign;
	}

	public String getImageName() {
		return imageName;
	}
}
