/*
 * Holds one favorites folder: its id, name and description, its creation time as a long, and a
 * level. It is Serializable, its fields are package-private, and two folders count as equal when
 * their favoriteId values match.
 */
package com.norvavel.music.fm.po;

import java.io.Serializable;

public class FmFolder implements Serializable {
	
	private static final long serialVersionUID = -7060210544600464481L;

	
	int favoriteId;
	
	String favoriteName;
	
	long createdAt;
	
	String favoriteDesc;
	
	int level;
	
	
	/**
	 * Compares favoriteId only, so folder 5 named A equals folder 5 named B. Anything that is not
	 * an FmFolder gives false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if( o instanceof FmFolder){
			FmFolder folder = (FmFolder)o;
			if(folder != null && folder.getFavoriteId() == this.favoriteId){
				isEquals = true ;
			}
		}
		return isEquals;
	}
	public long getCreatedAt() {
		return createdAt;
	}
	public String getFavoriteDesc() {
		return favoriteDesc;
	}
	public int getFavoriteId() {
		return favoriteId;
	}
	public String getFavoriteName() {
		return favoriteName;
	}
	public int getLevel() {
		return level;
	}
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	public void setFavoriteDesc(String favoriteDesc) {
		this.favoriteDesc = favoriteDesc;
	}
	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}
	public void setFavoriteName(String favoriteName) {
		this.favoriteName = favoriteName;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	
}
