/*
 * Holds the identifiers of a tapped push message and turns them into the form body that
 * TomPushMsgTools.httpExec posts for the click callback.
 */
package com.norvavel.pushmsg.pull.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 推送消息被点击后回调服务器的内容.
 */
public class MsgPushAlter {

	private String msgUid;
	private String qid;
	private String gid;
	private String partnerid;
	private int pushid;
	private int pushtype;

	public MsgPushAlter(String msgUid, String qid, String gid, String partnerid, int pushid, int pushtype) {
		this.msgUid = msgUid;
		this.qid = qid;
		this.gid = gid;
		this.partnerid = partnerid;
		this.pushid = pushid;
		this.pushtype = pushtype;
	}

	/** 回调的表单参数. */
	public String toParams() {
		return "msgUid=" + encode(msgUid) + "&qid=" + encode(qid) + "&gid=" + encode(gid) + "&partnerid="
				+ encode(partnerid) + "&id=" + pushid + "&type=" + pushtype;
	}

	private static String encode(String value) {
		try {
			// A null field becomes an empty value, so toParams always writes every key; for
			// example, a null qid gives "&qid=&gid=...".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
