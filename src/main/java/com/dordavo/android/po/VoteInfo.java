/*
 * Mutable record for one vote: an int ID, a name, start and end values kept as longs, and a bg
 * string, all with plain getters and setters.
 */
package com.dordavo.android.po;

public class VoteInfo {
	int id;
	String name;
	/**
	 * The two longs are stored as given; nothing here checks that startVote comes before endVote.
	 */
	long startVote;
	long endVote;
	String bg;

	public long getStartVote() {
		return startVote;
	}

	public int getId() {
		return id;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartVote(long startVote) {
		this.startVote = startVote;
	}

	public long getEndVote() {
		return endVote;
	}

	public void setEndVote(long endVote) {
		this.endVote = endVote;
	}
}
