/*
 * Describes one installable app entry on the client: the package name and version codes, listing
 * fields such as title, size, URLs and price, the locally installed version, and the download
 * state and progress. Equality and hashing use packageName alone, so two entries for the same
 * package act as one key in a HashSet or HashMap whatever their other fields hold. The listing
 * fields use Get and Set method names, and the other fields use get and set. All of them store and
 * return values without checks.
 */
package com.norvavel.music.fm.po;

import android.text.TextUtils;

public class AppInfo {
	/**
	 * Starts at -1, while the other int fields start at 0.
	 */
	private int id = -1;
	private String packageName;
	private int versionCode;// "versionCode": 100,
	private String versionName;
	private int apkVersionCode;// "apkVersionCode": 100,
	private String apkPath;//客户端使用 存储 下载后安装包 的路径
	
	//IndexItem构造方法添加的字段
	private String title;// "title" : "",
	/**
	 * The only listing field held as a number; the others are strings, even price and downCount.
	 */
	private long fileSize;// "fileSize" : "",
	private String fileUrl;// "FileUrl" : "",
	private String iconUrl;// "iconUrl" : "",
	private String imgUrl;// "imgUrl" : "",
	private String productId;// "productId" : "",
	private String productType;// "productType" : "",
	private String subType;// "subType" : "",
	private String desc;// "desc" : "",
	private String price;// "price" : "",
	private String free;// "free" : "",
	private String downCount;// "downCount" : "",
	private String language;// "language" : "",
	private String supportSystem;// "supportSystem" : "",
	private String releaseTime;
	private String copyRight;// "copyRight" : ""
	
	private int localVersionCode;//本地已有的 app版本
	
	/**
	 * No constant takes the value 4, so a state of 4 matches none of them.
	 */
	public static final int STATE_DOWNLOAD_WAITTING = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_DOWNLOAD_PAUSE = 3;
	public static final int STATE_DOWNLOAD_FAULT = 5;
	public static final int STATE_DOWNLOAD_COMPLETE = 6;
	public static final int STATE_INSTALL_COMPLETE = 7;
	/**
	 * state also starts at 0, so a new object is in STATE_NORMAL until setState is called.
	 */
	public static final int STATE_NORMAL = 0;
	private int state;
	private long position;//下载的进度
	private static final long serialVersionUID = -7060210544600464483L;
	
	public String GetCopyRight() {
		return copyRight;
	}
	
	
	public String GetDesc() {
		return desc;
	}
	
	public String GetDownCount() {
		return downCount;
	}
	
	public long GetFileSize() {
		return fileSize;
	}
	
	public String GetFileUrl() {
		return fileUrl;
	}
	
	public String GetFree() {
		return free;
	}
	
	public String GetIconUrl() {
		return iconUrl;
	}
	
	public String GetImgUrl() {
		return imgUrl;
	}
	
	public String GetLanguage() {
		return language;
	}
	
	public String GetPrice() {
		return price;
	}
	
	public String GetProductId() {
		return productId;
	}
	
	public String GetProductType() {
		return productType;
	}
	
	public String GetReleaseTime() {
		return releaseTime;
	}
	
	public String GetSupportSystem() {
		return supportSystem;
	}
	
	public String GetTitle() {
		return title;
	}
	
	public String GetsubType() {
		return subType;
	}
	
	public void SetCopyRight(String copyRight) {
		this.copyRight = copyRight;
	}
	
	public void SetDesc(String desc) {
		this.desc = desc;
	}
	
	public void SetDownCount(String downCount) {
		this.downCount = downCount;
	}
	
	public void SetFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public void SetFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	
	public void SetFree(String free) {
		this.free = free;
	}
	
	public void SetIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void SetImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
	public void SetLanguage(String language) {
		this.language = language;
	}
	
	public void SetPrice(String price) {
		this.price = price;
	}
	
	public void SetProductId(String productId) {
		this.productId = productId;
	}
	
	public void SetProductType(String productType) {
		this.productType = productType;
	}
	
	public void SetReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}
	
	public void SetSupportSystem(String supportSystem) {
		this.supportSystem = supportSystem;
	}
	
	public void SetTitle(String title) {
		this.title = title;
	}
	
	public void SetsubType(String subType) {
		this.subType = subType;
	}

	/**
	 * Two entries are equal when their package names match, and an empty name (null or empty)
	 * equals any other empty name. For example, null and an empty name compare equal, but a.b and
	 * null do not.
	 */
	@Override
	public boolean equals(Object o) {
		AppInfo _app = (AppInfo) o;
		
		if( _app == null ) {
			return false;
		}
		
		boolean rs;
		// The other object's name is checked first so that equals is never called on a null
		// string; when that name is empty, this object matches only if its own name is empty too.
		if( !TextUtils.isEmpty(_app.getPackageName())) {
			rs = _app.getPackageName().equals(packageName);
		} else {
			rs = TextUtils.isEmpty(packageName);
		}
		return rs;
	}

	/**
	 * Matches equals: null and empty names both hash to 0, and equal non-empty names give the same
	 * String hash.
	 */
	@Override
	public int hashCode() {
		return TextUtils.isEmpty(packageName) ? 0 : packageName.hashCode();
	}


	public String getApkPath() {
		return apkPath;
	}
	public int getApkVersionCode() {
		return apkVersionCode;
	}
	public int getId() {
		return id;
	}
	public int getLocalVersionCode() {
		return localVersionCode;
	}
	public String getPackageName() {
		return packageName;
	}
	public long getPosition() {
		return position;
	}
	public int getState() {
		return state;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
	public void setApkVersionCode(int apkVersionCode) {
		this.apkVersionCode = apkVersionCode;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLocalVersionCode(int localVersionCode) {
		this.localVersionCode = localVersionCode;
	}
	/**
	 * Changing the package name changes equals and hashCode, so do not change it while the object
	 * sits in a hash-based set or map.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setPosition(long position) {
		this.position = position;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
}
