/*
 * Holds a playback state code together with the originType and updatedAt strings it came with. It
 * also offers a comparison that decides whether two states match by those two strings alone, which
 * lets callers tell when either one has changed.
 */
package com.dordavo.android.po;

import android.text.TextUtils;

public class PlayState {
	private int state;
	private String originType;
	private String updatedAt;

	public PlayState(String originType, String updatedAt, int state) {
		this.originType = originType;
		this.updatedAt = updatedAt;
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public PlayState() {
		super();
	}

	public String getOriginType() {
		return originType;
	}

	public void setOriginType(String originType) {
		this.originType = originType;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * This method takes a PlayState, so it overloads Object.equals rather than overriding it;
	 * collections that call equals(Object) still compare by identity. Only originType and
	 * updatedAt are compared, with null and "" counted as the same value, and the state int is
	 * ignored. For example, ("a", "", 1) against ("a", null, 2) gives true.
	 */
	public boolean equals(PlayState playState) {
		boolean result = true;
		if (playState == null) {
			result = false;
		} else {
			if (TextUtils.isEmpty(playState.getOriginType())) {
				if (!TextUtils.isEmpty(originType)) {
					result = false;
				}
			} else {
				if (!playState.getOriginType().equals(originType)) {
					result = false;
				}
			}
			if (TextUtils.isEmpty(playState.getUpdatedAt())) {
				if (!TextUtils.isEmpty(updatedAt)) {
					result = false;
				}
			} else {
				if (!playState.getUpdatedAt().equals(updatedAt)) {
					result = false;
				}
			}
		}

		return result;
	}
}
