package com.norvavel.music.fm.po;

/**
 * 扫描到的文件夹: its path, how many audio files it holds and whether it is checked.
 */
public class ScanFolderInfo {

	private String path;
	private int count;
	private boolean checked;

	public int getCount() {
		return count;
	}

	public String getPath() {
		return path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
