/*
 * Carries the download URL of an auto-download push message; it is Serializable so it can travel
 * as an Intent extra.
 */
package com.norvavel.pushmsg.pull.entity;

import java.io.Serializable;

/**
 * 自动下载的推送消息 (类型 5): 要预先下载的安装包地址.
 */
public class AutoDownloadInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String downloadUrl;

	public AutoDownloadInfo(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
