/*
 * Collects usage records (start of use, events, page visits, quit) as ordered string maps and
 * posts each one as a form to the statistic server on one background thread. startPage stores a
 * record per visit, keyed by the page object; endPage adds the elapsed time and sends those
 * records. quit ends every open visit before sending its own record. The page map is guarded by
 * the instance lock, and the executor sends records in the order they were handed to it.
 */
package com.norvavel.statistic;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.norvavel.music.fm.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 统计: 记录页面访问和事件, 逐条发到统计服务器 (字符串资源 statistic).
 * 一个页面 (Activity, View 或页面序号) 从 startPage 到 endPage 算一次访问, endPage 时发出.
 * 发送在后台线程里进行, 调用方 (多在界面线程) 不等待.
 */
public class Statistic {

	private static final String TAG = "Statistic";
	private static Statistic instance;

	private final String url;
	private final String device;
	/**
	 * A single thread sends one record at a time in submission order, so an init record goes out
	 * before any event submitted after it.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	// 已开始, 尚未结束的页面访问 (一个页面可以同时有几个名字的访问)
	private final Map<Object, List<Map<String, String>>> pages = new HashMap<Object, List<Map<String, String>>>();

	/**
	 * Called only from getInstance with the application context, so the singleton holds no
	 * Activity.
	 */
	private Statistic(Context context) {
		url = context.getString(R.string.statistic);
		device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static synchronized Statistic getInstance(Context context) {
		if (instance == null) {
			instance = new Statistic(context.getApplicationContext());
		}
		return instance;
	}

	/** 开始一次使用; msgId 是打开应用的推送消息 (0: 不是从推送打开). */
	public void init(String msgId) {
		send(record("init", null, "msgId", msgId));
	}

	public void event(String project, String eventId, String params, String desc, String uid) {
		send(record("event", project, "eventId", eventId, "params", params, "desc", desc, "uid", uid));
	}

	public synchronized void startPage(Object page, String project, String pageName, String params,
			String desc, String uid) {
		List<Map<String, String>> views = pages.get(page);
		if (views == null) {
			// The first visit to a page creates its list; further startPage calls for that page
			// before endPage add to the same list.
			pages.put(page, views = new ArrayList<Map<String, String>>());
		}
		// A Number page is recorded by its value and any other object by its class name. The key
		// in pages stays the object itself, so two instances of one Activity class are tracked
		// apart.
		views.add(record("page", project, "page", page instanceof Number ? page.toString()
				: page.getClass().getName(), "pageName", pageName, "params", params, "desc", desc,
				"uid", uid, "start", String.valueOf(System.currentTimeMillis())));
	}

	/** 结束页面 page 的所有访问. */
	public synchronized void endPage(Object page) {
		List<Map<String, String>> views = pages.remove(page);
		if (views == null) {
			return;
		}
		for (Map<String, String> view : views) {
			// duration is now minus the start stored by startPage; a visit started at 1000 and
			// ended at 4500 gives "3500".
			view.put("duration", String.valueOf(System.currentTimeMillis() - Long.parseLong(view.get("start"))));
			send(view);
		}
	}

	/** 退出应用: 结束所有未结束的页面访问. */
	public synchronized void quit() {
		// Iterates a copy of the keys because endPage removes entries from pages; the lock is
		// reentrant, so the nested synchronized call proceeds.
		for (Object page : new ArrayList<Object>(pages.keySet())) {
			endPage(page);
		}
		send(record("quit", null));
	}

	private Map<String, String> record(String type, String project, String... fields) {
		Map<String, String> record = new LinkedHashMap<String, String>();
		record.put("type", type);
		// fields are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		record.put("project", project);
		for (int i = 0; i < fields.length; i += 2) {
			record.put(fields[i], fields[i + 1]);
		}
		record.put("device", device);
		record.put("time", String.valueOf(System.currentTimeMillis()));
		return record;
	}

	private void send(final Map<String, String> record) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : record.entrySet()) {
						// Null values, such as a null project, are left out of the form instead of
						// being sent as text.
						if (e.getValue() != null) {
							form.append(form.length() == 0 ? "" : "&").append(e.getKey()).append('=')
									.append(URLEncoder.encode(e.getValue(), "UTF-8"));
						}
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					// Failures are only logged; the record is dropped and not retried.
					Log.e(TAG, "send: " + e.getMessage());
				}
			}
		});
	}
}
