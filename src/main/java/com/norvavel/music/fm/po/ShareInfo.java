package com.norvavel.music.fm.po;

/**
 * 网页活动的分享内容
 */
public class ShareInfo {

	private String title;
	private String desc;
	private String imgUrl;
	private String url;
	private String activityId;

	public String getActivityId() {
		return activityId;
	}

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
