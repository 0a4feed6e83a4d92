/*
 * Groups a list of ADInfo entries with an identifier and integer settings for how the ads are
 * shown and refreshed; every field is a plain property with no validation.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public class ADsInfo {
	private String pId;//"pId": "270000000000000000000000_OSV300_1352435656000",
	private List<ADInfo> list;
	private int interval;//广告切换时间间隔，单位为秒。  从上一条广告显示开始到下一条广告显示之间的间隔时间
	/**
	 * Held as an int even though the sample in the comment shows a quoted value.
	 */
	private int type;//"type": "1"//1：fangpaopao 版统计  2：影视圈代表的统计
	private int delay;//广告切换中 数据的获取间隔时间，单位为秒。 即几秒以后重新去拿后台数据。
	
	public int getDelay() {
		return delay;
	}
	public int getInterval() {
		return interval;
	}
	public List<ADInfo> getList() {
		return list;
	}
	public int getType() {
		return type;
	}
	public String getpId() {
		return pId;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show through getList.
	 */
	public void setList(List<ADInfo> list) {
		this.list = list;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setpId(String pId) {
		this.pId = pId;
	}
}
