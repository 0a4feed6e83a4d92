/*
 * Generic wrapper for an API response: an integer result code, a message and a typed payload,
 * which start as 0, null and null until the setters fill them.
 */
package com.norvavel.music.fm.po;

/**
 * API请求的返回值 
 *
 * @param <T>
 */
public final class APIResult<T> {
	/**
	 * 响应码 请求成功与否的返回码
	 */
	private int rspCode = 0;
	
	/**
	 * 消息提示
	 */
	private String msg = null;
	
	/**
	 * 实际内容值
	 */
	private T content = null;
	
	public T getContent() {
		return content;
	}

	public String getMsg() {
		return msg;
	}
	
	
	public int getRspCode() {
		return rspCode;
	}

	public void setContent(T content) {
		this.content = content;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setRspCode(int rspCode) {
		this.rspCode = rspCode;
	}
	
	
}
