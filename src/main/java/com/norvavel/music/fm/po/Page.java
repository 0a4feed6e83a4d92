/*
 * Holds one page of results of any element type: page number, page size, total count, the items, a
 * message and suggested query corrections. Defaults are page 1, 10 per page, 0 total and no list.
 */
package com.norvavel.music.fm.po;

import java.util.List;

public final class Page<E> {
	private int pno=1; // 当前页码
	private int num=10; // 每页显示条数
	private int totalCount=0; // 总条数
	private List<E> list=null;
	private String msg=null;// 提示信息比如网络异常，异常邮箱，用户名不存在等
	private List<String> queryCorrectList;//提示收索信息的修正词句

	public Page() {
		super();
	}
	public Page(int pno, int num, int totalCount, List<E> list) {
		super();
		this.pno = pno;
		this.num = num;
		this.totalCount = totalCount;
		this.list = list;

	}

	/**
	 * Works like the four-argument form but also sets msg. No constructor sets queryCorrectList,
	 * so it stays null until its setter is called.
	 */
	public Page(int pno, int num, int totalCount, List<E> list, String msg) {
		super();
		this.pno = pno;
		this.num = num;
		this.totalCount = totalCount;
		this.list = list;
		this.msg = msg;
	}
	public List<E> getList() {
		return list;
	}

	public String getMsg() {
		return msg;
	}

	public int getNum() {
		return num;
	}

	public int getPno() {
		return pno;
	}

	public List<String> getQueryCorrectList() {
		return queryCorrectList;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setList(List<E> list) {
		this.list = list;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setPno(int pno) {
		this.pno = pno;
	}

	public void setQueryCorrectList(List<String> queryCorrectList) {
		this.queryCorrectList = queryCorrectList;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	@Override
	public String toString() {
		// Prints msg, then pno, num and totalCount, then one line per item from that item's
		// toString. It prints "list is empty" when list is null or has no items.
		StringBuffer sb = new StringBuffer();
		sb.append("msg="+msg+"\n").append(" pno="+pno).append(" num="+num).append(" totalCount="+totalCount+"\n");
		if(null!=list && list.size()>0) {
			for (int i=0;i<list.size();i++) {
				sb.append(list.get(i).toString()+"\n");
			}
		} else {
			sb.append("list is empty");
		}
		
		return sb.toString();
	}
	
	
}
