/*
 * Network helpers for the push code, each connection made by open with 10-second connect and read
 * timeouts. httpGet returns a body as UTF-8 text, download streams a body into a file, and
 * httpExec posts a MsgPushAlter as a form to the push server. copy moves the bytes and closes the
 * input stream.
 */
package com.norvavel.pushmsg.pull.utils;

import android.content.Context;

import com.norvavel.music.fm.R;
import com.norvavel.pushmsg.pull.entity.MsgPushAlter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 推送的网络操作. 推送服务器的地址是设置 push_server (字符串资源), 写定的回调地址只取其路径.
 */
public class TomPushMsgTools {

	/** 点击回调: 把 alter 发到 url 的路径 (在推送服务器上). */
	public static void httpExec(Context context, String url, MsgPushAlter alter) {
		try {
			HttpURLConnection conn = open(toServer(context, url));
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(alter.toParams().getBytes("UTF-8"));
			out.close();
			// Reading the response code is what completes the request; errors are only logged,
			// never thrown to the caller.
			TomPushMsgLog.d("httpExec " + url + ": " + conn.getResponseCode());
			conn.disconnect();
		} catch (IOException e) {
			TomPushMsgLog.e("httpExec " + url + ": " + e.getMessage());
		}
	}

	/** url 的路径和参数, 放到设置的推送服务器上. */
	public static String toServer(Context context, String url) {
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", context.getString(R.string.push_server));
	}

	/** GET url, 回答的正文. */
	public static String httpGet(String url) throws IOException {
		HttpURLConnection conn = open(url);
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(conn.getInputStream(), body);
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 把 url 下载到 file. */
	public static void download(String url, File file) throws IOException {
		HttpURLConnection conn = open(url);
		// Creates the target directory first; the finally closes the file and the connection
		// whether or not the copy succeeds.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			copy(conn.getInputStream(), out);
		} finally {
			out.close();
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		int n;
		try {
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
