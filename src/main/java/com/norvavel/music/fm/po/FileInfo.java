/*
 * Holds one entry of a folder list: its name, its path, selection and child flags, and an int tag
 * for which the class defines TAG_NORMAL and TAG_BACK. Equality between entries depends only on
 * the path.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

/**
 * 文件列表导航实体对象
 *
 */
public class FileInfo implements Serializable {
	
	private static final long serialVersionUID = -7060210544600464581L;

	/**一般标记*/
	public static final int TAG_NORMAL = 1;
	
	/**返回标记*/
	public static final int TAG_BACK = 2; 
	
	/**名称*/
	private String name;
	/**目录path*/
	private String path;
	
	private boolean isSelect;
	
	private boolean hasChild;
	
	/**标识*/
	private int tag;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Two entries are equal when their paths match, whatever their names, tags or flags. A null
	 * argument gives false.
	 */
	@Override
	public boolean equals(Object o) {
		FileInfo f = (FileInfo)o;
		if(f != null ){
			if(f.getPath().equals(path))
				return true;
		}
		return false;
	}
}
