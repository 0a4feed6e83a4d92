/*
 * Downloads a URL's body as text with one static call, returning null on a non-200 status or any
 * exception, whose message is logged.
 */
package com.norvavel.music.fm.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载歌词
 */
public class SearchLRC {

	private static final String TAG = "SearchLRC";

	/**
	 * Returns the UTF-8 text at url, lines joined with "\n", or null if it cannot be read.
	 */
	public static String fetchLyric(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Redirect and error statuses both return null before any body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			// Each line gets a trailing newline, including the last, so a body "a\r\nb" comes back
			// as "a\nb\n" because readLine strips the line terminators.
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			reader.close();
			return builder.toString();
		} catch (Exception e) {
			LogUtil.Error(TAG, "fetchLyric:" + e.getMessage());
		}
		return null;
	}
}
