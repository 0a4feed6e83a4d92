/*
 * Draws random indices in [0, length) without repeats within a round, using arrTmp to record the
 * indices already used. setOriRandom clamps the start index and resets the round, with that index
 * marked as used. When every index has been drawn, getRandomNumber starts a new round and returns
 * the start index. setLength rebuilds arrOriginal but does not reset arrTmp.
 */
package com.norvavel.music.fm.util;

import java.util.ArrayList;

public class RandomUtil {

	private ArrayList<Integer> arrTmp; // 临时数字池
	private ArrayList<Integer> arrOriginal; // 原列表

	private int length;
	
	/**
	 * Start index of each round: clamped to length - 1 by both setters, to 0 for an empty list,
	 * and raised from negative to 0 by setOriRandom.
	 */
	private int oriRandom;

	public RandomUtil(int originalLength, int oriRanNumber) {
		this.arrTmp = new ArrayList<Integer>();
		this.arrOriginal = new ArrayList<Integer>();

		setLength(originalLength);
        setOriRandom(oriRanNumber);
	}
	
	public void setLength(int value) {
		this.length = value;
		this.arrOriginal.clear();

		for (int i = 0; i < this.length; i++) {
			this.arrOriginal.add(i);
		}
		
		// With length 0, this clamp sets the start index to -1.
		if (this.oriRandom >= this.length) {
			this.oriRandom = this.length - 1;
		}
	}
	
	public void setOriRandom(int value) {
		int tmpOriRandom;
		if (this.length == 0) {
			tmpOriRandom = 0;
		} else if (value >= this.length) {
			tmpOriRandom = this.length - 1;
		} else if (value < 0) {
			tmpOriRandom = 0;
		} else {
			tmpOriRandom = value;
		}
		
		this.oriRandom = tmpOriRandom;
		
		this.arrTmp.clear();
		
		// 判断临时数组中是否已经存在
		if (this.arrTmp.indexOf(this.oriRandom) == -1) {
			this.arrTmp.add(this.oriRandom);
		}
	}

	public Integer getRandomNumber() {
		Integer tmpRandom;
		
		if (this.length == 0) {
			tmpRandom = -1;
			this.arrTmp.clear();
		} else if (this.length == 1){
			tmpRandom = 0;
			this.arrTmp.clear();
		} else if (this.arrTmp.size() >= this.arrOriginal.size()) {
			this.arrTmp.clear();

			// 加入原始Random编号
			this.arrTmp.add(this.oriRandom);

			// 原始Random编号作为返回编号
			tmpRandom = this.oriRandom;
		} else {
			// Math.random() is in [0, 1), so the index falls in 0 to length - 1.
			int index = (int) (Math.random() * this.length);

			tmpRandom = recursionJudge(index);
		}
		return tmpRandom;
	}

	/**
	 * Draws again recursively until it hits an unused index and records it. The recursion gets
	 * deeper as fewer unused indices remain.
	 */
	public int recursionJudge(int ranNum) {
		// 判断临时数组中是否已经存在
		if (this.arrTmp.indexOf(ranNum) == -1) {
			this.arrTmp.add(ranNum);
		} else {
			ranNum = recursionJudge((int) (Math.random() * this.length));
		}

		return ranNum;
	}
}
