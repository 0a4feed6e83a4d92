/*
 * Holds three vote counters for a period: the total count, votes already cast and votes still
 * allowed. No code keeps the three consistent with one another.
 */
package com.dordavo.android.po;

public class VoteResultInfo {
	// 总票数
	int voteCount;
	// 本期已投票数
	int voteNum;
	// 本期允许投票的剩余票数
	int voteSurplusCount;

	public int getVoteCount() {
		return voteCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public int getVoteSurplusCount() {
		return voteSurplusCount;
	}

	public void setVoteSurplusCount(int voteSurplusCount) {
		this.voteSurplusCount = voteSurplusCount;
	}

	public int getVoteNum() {
		return voteNum;
	}

	public void setVoteNum(int voteNum) {
		this.voteNum = voteNum;
	}
}
