/*
 * Holds three Date stamps, for recommendations, new tracks and user config. Getters return the
 * same mutable Date objects, so changing one through a getter changes this object.
 */
package com.norvavel.music.fm.po;

import java.util.Date;

public class NewsInfo {

	/** 推荐 */
	private Date ranging;
	/** 新单曲 */
	private Date newtrack;
	/** 用户配置信息 */
	private Date userConfig;

	public Date getNewtrack() {
		return newtrack;
	}

	public Date getRanging() {
		return ranging;
	}

	public Date getUserConfig() {
		return userConfig;
	}

	public void setNewtrack(Date newtrack) {
		this.newtrack = newtrack;
	}

	public void setRanging(Date ranging) {
		this.ranging = ranging;
	}

	public void setUserConfig(Date userConfig) {
		this.userConfig = userConfig;
	}

}
