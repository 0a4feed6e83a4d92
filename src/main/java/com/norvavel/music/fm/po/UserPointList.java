/*
 * Pairs a count, totalNum, with a single UserPoint; both are set independently, so totalNum isn't
 * derived from it.
 */
package com.norvavel.music.fm.po;

public class UserPointList {

	private int totalNum;
	private UserPoint userPointList;

	public int getTotalNum() {
		return totalNum;
	}

	public UserPoint getUserPointList() {
		return userPointList;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public void setUserPointList(UserPoint userPointList) {
		this.userPointList = userPointList;
	}
}
