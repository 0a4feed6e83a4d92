package com.norvavel.music.fm.po;

/**
 * 搜索热词: a group name and its words.
 */
public class KeyWords {

	private String name;
	private String[] keyWords;

	public String[] getKeyWords() {
		return keyWords;
	}

	public String getName() {
		return name;
	}

	public void setKeyWords(String[] keyWords) {
		this.keyWords = keyWords;
	}

	public void setName(String name) {
		this.name = name;
	}

}
