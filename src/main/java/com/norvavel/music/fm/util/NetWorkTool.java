/*
 * Provides HTTP helpers for the app: plain GET, form-encoded POST, file and image downloads,
 * ranged connections for resumed downloads, multipart upload, and connectivity checks through
 * ConnectivityManager. The instance methods add a CacheManager-backed cache on top of
 * doGetInternet. For each URI they decide whether to serve stored content, fetch fresh data, or
 * both, and they write results back as CachePO records. Before content is stored, parserResult may
 * rewrite it according to mParseResult, which callers set through setmParseResult beforehand. The
 * XML helpers parse a fetched or given string into a DOM root element, and getJSON and getJsonInDB
 * do the same for JSONObject.
 */
package com.norvavel.music.fm.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norvavel.music.fm.download.CacheManager;
import com.norvavel.music.fm.po.CachePO;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class NetWorkTool {
	
	/**
	 * Connection and read timeouts in milliseconds: 10 * 1000 = 10 seconds. Most request methods
	 * share them, but getInputStreamByPost sets its own 6-second connect timeout.
	 */
	private static final int CONNECT_TIME_OUT = 10 * 1000;
	private static final int READ_TIME_OUT = 10 * 1000;
	/**
	 * Process-wide flag written by doGetInternet. It becomes true after HTTP 200 and false after
	 * any other status, a null connection or an exception. An empty URL leaves it unchanged.
	 * Concurrent requests overwrite each other's value.
	 */
	public static boolean isConnect = true;
	private static final String TAG = "NetWorkTool";
	/**
	 * Selects the rewrite that parserResult applies before content goes into a database cache
	 * record. PARSER_NONE leaves content untouched.
	 */
	private ParserResult mParseResult = ParserResult.PARSER_NONE;

	/**
	 * Network Connecting Status
	 * 无网络时弹出对话框，询问是否进入网络设置
	 * @return
	 */
	public static boolean NetWorkStatus(final Context mContext) {
		// The dialog appears only when no network is available. The boolean is returned right
		// away, without waiting for the user's choice.
		boolean b = isConnectInternet(mContext);
		if (!b) {
			new AlertDialog.Builder(mContext)
					.setTitle("没有可用的网!")
					.setMessage("是否对网络进行设置？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 如果没有网络连接，则进入网络设置界面
									Intent intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									// Opens the system wireless settings screen, so mContext must
									// be able to start activities.
									mContext.startActivity(intent);
								}
							}).setNeutralButton("否", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
		}
		return b;
	}
	
	/**
	 * Plain uncached GET. Returns null on any failure, exactly as doGetInternet does.
	 */
	public static String doGet(String url) {
		return doGetInternet(url);
	}
	
	/**
	 * Fetches uri and refreshes its cache. With bool true, a non-empty response that filterString
	 * accepts is rewritten by parserResult and stored into the existing CachePO through
	 * updateCache. With bool false, the raw response is passed to setCache whatever it is. With
	 * istime true and a cached record present, a time parameter holding the record's update
	 * timestamp is added to the request URL.
	 */
	private String doGetData(String uri, boolean bool, boolean istime){
		String data = null;
		if (bool) {
			LogUtil.Verbose("doGetData no thread", "DoGetDataThred url: " + uri);
			CacheManager cacheManager = CacheManager.getCacheManager();
			CachePO cachePO = cacheManager.getCacheInDB(uri);
			String newUri = uri;
			if (istime && cachePO != null) {
				try {
					newUri = Interactive.setURLParams(uri, "time",
							getTimestamp(cachePO.getUpdateTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			data = doGetInternet(newUri);
			if (data != null && !TextUtils.isEmpty(data) && cacheManager.filterString(data)) {
				// The key is the MD5 of the unmodified uri, so a request with an appended time
				// parameter still updates the same entry.
				String uriMd5 = cacheManager.getStringMD5(uri);
				data = parserResult(data);
				cachePO.setUriMd5(uriMd5);
				cachePO.setContent(data);
				String time = cacheManager.getCurrentCacheTime();
				cachePO.setReadTime(time);
				cachePO.setUpdateTime(time);
				cacheManager.updateCache(cachePO);
			}
		} else {
			CacheManager cacheManager = CacheManager.getCacheManager();
			CachePO cachePO = cacheManager.getCacheInDB(uri);
			String newUri = uri;
			if (istime && cachePO != null) {
				newUri = Interactive.setURLParams(uri, "time", getTimestamp(cachePO.getUpdateTime()));
			}
			data = doGetInternet(newUri);
			cacheManager.setCache(uri, data);
		}
		return data;
	}

	/**
	 * Core GET. It returns the whole body decoded as UTF-8 only on HTTP 200 and null otherwise; a
	 * null or empty URL returns null without touching isConnect. Exceptions are caught and logged,
	 * so callers see a failure only as a null result.
	 */
	private static String doGetInternet(final String url) {
		String result = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedReader reader = null;
		try {
			if (!TextUtils.isEmpty(url)) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn != null) {
					conn.setRequestProperty("Charset", "utf-8");
					conn.setConnectTimeout(CONNECT_TIME_OUT);
					conn.setReadTimeout(READ_TIME_OUT);	
					// Disables the HTTP cache so each call reaches the server. Caching in this
					// class goes through CacheManager.
					conn.setUseCaches(false);					
					conn.connect();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						//isConnect成员变量表示是否成功连接上服务器
						isConnect = true;
						try {
							InputStreamReader reader2 = new InputStreamReader(conn.getInputStream(),"utf-8");
							StringBuilder strBuilder = new StringBuilder();  
							int ch;  
							// Reads one character at a time until -1, so the body is kept whole,
							// including its line breaks.
							while((ch = reader2.read()) != -1)  
							{  
								strBuilder.append((char)ch);  
							}  
							result = strBuilder.toString();    
							
						} finally {
							// 释放资源
							if (reader != null) {
								reader.close();
							}
							if (is != null) {
								is.close();
							}
						}
					}else{
						isConnect = false;
					}
				}else{
					isConnect = false;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			isConnect = false;
		} finally {
			// Disconnects on every path, whether the request succeeded or failed.
			if (conn != null) {
				conn.disconnect();
			}
		}

		return result;
	}
	
	/**
	 * Uses the string cache from getCacheString, not the database records. With no cached value it
	 * fetches and stores whatever comes back. Otherwise doGetData(uri, false, false) fetches and
	 * stores again, and the old string is returned if the new data is null, empty or rejected by
	 * filterString.
	 */
	private String doGetWithCache(String uri){
		String data = null;
		CacheManager cacheManager = CacheManager.getCacheManager();
		String oldData = cacheManager.getCacheString(uri, "");
		if (TextUtils.isEmpty(oldData)) {
			data = doGetInternet(uri);
			cacheManager.setCache(uri, data);
		} else {
			data = doGetData(uri,false, false);
			// The if-branch is empty: a usable fresh response stays in data, and only the
			// else-branch swaps in oldData.
			if (data != null && !TextUtils.isEmpty(data) && cacheManager.filterString(data)) {
			} else {
				data = oldData;
			}
			LogUtil.Verbose("CacheManager", "setCache url: " + uri);
		}
		return data;
	}
	
	/**
	 * Form-encoded POST. Null or empty keys are skipped, each value is sent through toString and
	 * URLEncoder.encode, and pairs are joined with '&'. Returns the body on HTTP 200. Returns null
	 * when params is null, when no usable key remains (nothing is written), on any other status,
	 * or when an exception such as a null value is caught.
	 */
	private static String doPostInternet(final String url, final Map<String, Object> params) {
		HttpURLConnection conn = null;
		String str = null;
		if (params != null) {
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn != null) {
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(CONNECT_TIME_OUT);
					conn.setReadTimeout(READ_TIME_OUT);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

					conn.connect();

					StringBuffer sb = new StringBuffer();
					for (String key : params.keySet()) {
						if (key != null && !key.equals("")) {
							sb.append(key + "="
									+ URLEncoder.encode(params.get(key)
											.toString()) + "&");
						}
					}

					if (sb.length() > 0) {
						DataOutputStream oos = new DataOutputStream(conn
								.getOutputStream());

						// substring drops the trailing '&'; for example, a=1&b=2& becomes a=1&b=2.
						oos.writeBytes(sb.substring(0, sb.length() - 1));
						oos.flush();
						oos.close();
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = null;
							BufferedReader reader = null;
							try {
								is = conn.getInputStream();
								reader = new BufferedReader(
										new InputStreamReader(is));
								StringBuffer sb2 = new StringBuffer();
								String temp = "";
								// readLine strips the original line endings, so each line is
								// re-terminated with the platform line separator. The result
								// therefore always ends with one.
								while ((temp = reader.readLine()) != null) {
									sb2.append(temp
											+ System.getProperty("line.separator"));
								}
								str = sb2.toString();

							} finally {
								// 释放资源
								if (reader != null) {
									reader.close();
								}
								if (is != null) {
									is.close();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return str;
	}

	/**
	 * 下载文件
	 * 
	 * @param url
	 * @param path（文件路径名）
	 * @return
	 */
	public static boolean downloadFile(String url, String path) {
		// Streams the response byte by byte into path, replacing any existing file content.
		// Returns true only after every byte is written and flushed; any exception, such as a
		// failed connection or an unwritable path, returns false.
		boolean isSucceed = false;
		URLConnection conn = null;
		InputStream is = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			conn = new URL(url).openConnection();
			if (conn != null) {
				// 设置超时时间
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				// 读取模式响应超时时间
				conn.setReadTimeout(READ_TIME_OUT);

				try {
					is = conn.getInputStream();
					fos = new FileOutputStream(path);
					bos = new BufferedOutputStream(fos);
					int temp;
					while ((temp = is.read()) != -1) {
						bos.write(temp);
					}
					bos.flush();
					isSucceed = true;
				} finally {
					// 关闭缓冲流和输出流
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
					// 关闭输入流
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucceed;
	}

	/**
	 * 下载图片，返回Drawable
	 * 
	 * @param url
	 * @return
	 */
	public static Drawable downloadImage(final String url) {
		// Decodes the HTTP 200 body directly into a Drawable. Returns null on any other status, on
		// a decode failure, or when an exception is caught, which is logged by its message only.
		// Only a connect timeout is set here, unlike doGetInternet, which also sets a read
		// timeout.
		HttpURLConnection conn = null;
		InputStream is = null;
		Drawable d = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn != null) {
				// 设置超时时间
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.connect();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try {
						is = conn.getInputStream();
						d = Drawable.createFromStream(is, "src");
					} finally {
						if (is != null) {
							is.close();
						}
					}

				}
			}

		} catch (Exception e) {
			LogUtil.Verbose(TAG, "error: " + e.getMessage());
		} 

		return d;
	}

	/**
	 * 获取分段下载用的HttpURLConnection对象
	 * 
	 * @param url
	 * @param startIdx
	 * @return
	 */
	public static HttpURLConnection getHttpURLConn(final String url,
			final long startIdx) {
		// Returns an unconnected connection whose Range header starts at startIdx; for example,
		// startIdx 1024 sends bytes=1024- to ask for everything from byte 1024 on. The caller must
		// connect and read it. Returns null for a null or empty url or if opening fails.
		HttpURLConnection conn = null;
		try {
			if (null != url && !url.equals("")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestProperty("user-agent",
						"mozilla/4.0 (compatible; msie 6.0; windows 2000)");
				// 服务器断点续传时使用 指定请求分段时断点的起始点
				conn.setRequestProperty("RANGE", "bytes=" + startIdx + "-");
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setReadTimeout(READ_TIME_OUT);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return conn;
	}

	/**
	 * Form POST whose values are encoded with the given charset; entries with a null value are
	 * skipped. Returns the UTF-8 decoded body on HTTP 200. Returns an empty string on any other
	 * status, a null map, or a caught exception.
	 */
	public static String getInputStreamByPost(String url, Map<String, String> map, String charset) {
		HttpURLConnection conn = null;
		String str = "";
		if (map != null) {
			StringBuffer params = new StringBuffer();
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (conn != null) {
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(6 * 1000);
					conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
					conn.setRequestProperty("Charset", "UTF-8");
					DataOutputStream oos = new DataOutputStream(conn.getOutputStream());

					for (Map.Entry<String, String> element : map.entrySet()) {
						if (element != null && element.getValue() != null) {
							params.append(element.getKey()).append("=")
									.append(URLEncoder.encode(element.getValue(), charset));
							params.append("&");
						}
					}
					
					// deleteCharAt removes the trailing '&'. If every entry was skipped, the
					// buffer is empty and the index is -1. The resulting exception is caught, and
					// the method returns an empty string.
					oos.writeBytes(params.deleteCharAt(params.length() - 1).toString());
					oos.flush();
					oos.close();
					
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = null;
						BufferedReader reader = null;
						try {
							InputStreamReader reader2 = new InputStreamReader(conn.getInputStream(),"UTF-8");
							StringBuilder strBuilder = new StringBuilder();  
							int ch;  
							while((ch = reader2.read()) != -1)  
							{  
								strBuilder.append((char)ch);  
							}  
							str = strBuilder.toString(); 
						} finally {
							// 释放资源
							if (reader != null) {
								reader.close();
							}
							if (is != null) {
								is.close();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return str;
	}

	/**
	 * 根据URI 进行内部联网连接 (从接口获取数据) 返回JSONObject对象
	 * 
	 * @param url
	 * @return
	 */
	public static JSONObject getJSON(String url) {

		// Returns null when the GET fails, the body is empty, or the body is not a JSON object.
		JSONObject json = null;
		String str = doGet(url);
		if (str != null && !str.equals("")) { // 如果结果集不为空
			try {
				json = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 将时间字符串转换为时间戳，为空或解析失败时返回当前时间戳
	 * @return
	 */
	public static long getTimestamp(String newDate) {
		// Parses newDate with the CacheManager.template pattern into epoch milliseconds. Null,
		// empty or unparseable input yields the current time instead.
		try {
			if (newDate != null && !TextUtils.isEmpty(newDate)) {
				SimpleDateFormat sdf = new SimpleDateFormat(CacheManager.template);
				return sdf.parse(newDate).getTime();
			}
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		return new Date().getTime();
	}

	/**
	 * 根据URI 进行内部联网连接 (从接口获取数据) 返回dom根节点
	 * 
	 * @param url
	 * @return
	 */
	public static Element getXML(final String url) {
		// Parses the GET body into a DOM and returns its root element. A null body or unparseable
		// content ends in a null root through the caught exception. getBytes uses the platform
		// default charset.
		String result = doGet(url);
		
		LogUtil.Verbose("NetWork", result);

		DocumentBuilderFactory dbfactory = null;
		DocumentBuilder db = null;
		Document document = null;
		Element root = null;
		try {
			dbfactory = DocumentBuilderFactory.newInstance();
			db = dbfactory.newDocumentBuilder();
			document = db.parse(new ByteArrayInputStream(result.getBytes()));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}
	
	  /**
	    * 本方法主要是用来过滤DOM中出现 未获取到实体的参数 
	    */
	public static Element getXML2(final String url) {
		String result = doGet(url);
		 
	    // 查找是否有非法字符，将这些字符替换成空格		
	    if (result != null) {
	    	// Turns every '&' into a space before parsing, so unresolved entity references cannot
	    	// break the parse. Existing references such as &amp; also lose their meaning and
	    	// become plain text.
	    	result = result.replaceAll("&", " ");
	    }
	    
		DocumentBuilderFactory dbfactory = null;
		DocumentBuilder db = null;
		Document document = null;
		Element root = null;
		try {
			dbfactory = DocumentBuilderFactory.newInstance();
			db = dbfactory.newDocumentBuilder();
			document = db.parse(new ByteArrayInputStream(result.getBytes()));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Same parsing as getXML, but on a supplied string; a null or malformed xml returns null.
	 */
	public static Element getXMLWithString(final String xml) {
		DocumentBuilderFactory dbfactory = null;
		DocumentBuilder db = null;
		Document document = null;
		Element root = null;
		try {
			dbfactory = DocumentBuilderFactory.newInstance();
			db = dbfactory.newDocumentBuilder();
			document = db.parse(new ByteArrayInputStream(xml.getBytes()));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * Check whether the network can be connected (network is available)
	 * 执行联网操作前判断网络是否可连接
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isConnectInternet(final Context mContext) {
		// True only when an active network exists and reports isAvailable.
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 判断当前是否连接了Wifi
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean isWifi(final Context mContext) {
		// True only when the active network's type is TYPE_WIFI; with no active network the result
		// is false.
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (null != networkInfo
				&& ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
			return true;
		}
		return false;
	}

	/**
	 * 上传文件
	 * 
	 * @param: path 上传地址 filePath 文件路径 byteBuff 每次上传多少
	 * @return: boolean
	 */
	public static boolean uploadFile(String path, String filePath, int byteBuff) {
		// Sends the file as a single multipart/form-data part named files, read in chunks of
		// byteBuff bytes, so byteBuff must be positive. Returns true only on HTTP 200. If the file
		// does not exist, it returns false without writing the part.
		File file = null;
		InputStream in = null;
		HttpURLConnection httpUrlConnection = null;
		DataOutputStream out = null;
		// A random UUID serves as the multipart boundary, which makes it unlikely to occur inside
		// the file's bytes.
		String BOUNDARY = UUID.randomUUID().toString();
		boolean success = false;
		try {
			httpUrlConnection = (HttpURLConnection) new URL(path)
					.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestMethod("POST");
			httpUrlConnection.setRequestProperty("connection", "keep-alive");
			httpUrlConnection.setRequestProperty("Charsert", "UTF-8");
			httpUrlConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + BOUNDARY);
			out = new DataOutputStream(httpUrlConnection.getOutputStream());
			Log.i(TAG, "filePath " + filePath);
			file = new File(filePath);
			if (file.exists()) {
				// Builds the part header: the boundary line, Content-Disposition with the file
				// name, and Content-Type, ended by the blank line that multipart requires.
				StringBuilder fileTitle = new StringBuilder();
				fileTitle.append("--");
				fileTitle.append(BOUNDARY);
				fileTitle.append("\r\n");
				fileTitle
						.append("Content-Disposition: form-data; name=\"files\"; filename=\"");
				fileTitle.append(file.getName());
				fileTitle.append("\"\r\n");
				fileTitle.append("Content-Type: application/octet-stream");
				fileTitle.append("; charset=");
				fileTitle.append("UTF-8");
				fileTitle.append("\r\n");
				fileTitle.append("\r\n");
				out.write(fileTitle.toString().getBytes());
				in = new FileInputStream(file);
				byte[] buff = new byte[byteBuff];
				int count;
				while ((count = in.read(buff)) != -1) {
					out.write(buff, 0, count);
				}
				in.close();
				// A CRLF ends the file content, then the boundary followed by -- closes the
				// multipart body.
				out.write("\r\n".getBytes());
				byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
				out.write(end_data);
				out.flush();
			} else
				return false;
			int responseCode = httpUrlConnection.getResponseCode();
			success = (responseCode == HttpURLConnection.HTTP_OK) ? true
					: false;
			// 读取服务器返回的信息
			in = httpUrlConnection.getInputStream();
			StringBuilder sb = new StringBuilder();
			int ch;
			while ((ch = in.read()) != -1) {
				sb.append((char) ch);
			}
			String result = sb.toString();
			System.out.println(result);
			LogUtil.Verbose("uploadErrorInfo", result.replaceAll("\r\n", "")
					.replaceAll("\n", "").replaceAll("\r", ""));
			out.close();
			httpUrlConnection.disconnect();
			return success;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/***************************数据库************************************************************************/

	public String doGetWithCacheInDB(String uri) {
		// Always fetches from the network and returns the raw response. Only when a CachePO exists
		// for uri and the response is non-empty is the record refilled and saved with
		// setCacheInDB. It receives the parserResult content, a time of 1, and fresh read and
		// update times.
		String data = doGetInternet(uri);
		CacheManager cacheManager = CacheManager.getCacheManager();
		CachePO cachePO = cacheManager.getCacheInDB(uri);
		if (cachePO != null && !Utils.isEmpty(data)) {
			String uriMd5 = cacheManager.getStringMD5(uri);
			cachePO.setUriMd5(uriMd5);
			cachePO.setTime(1);
			String time = cacheManager.getCurrentCacheTime();
			cachePO.setReadTime(time);
			cachePO.setUpdateTime(time);
			cachePO.setContent(parserResult(data));
			cacheManager.setCacheInDB(cachePO);
		}
		return data;

	}
	
	/**
	 * Runs doGetData's two cache paths on its own thread and uses the outer instance's
	 * parserResult. The original url stays the cache key, while this.url may be rewritten with a
	 * time parameter.
	 */
	public class DoGetDataThread extends Thread {
		private String url;
		private boolean isCacheInDB;
		private boolean isTimeUpdate;
		
		public DoGetDataThread(String url, boolean iscache, boolean istime){
			this.url = url;
			this.isCacheInDB = iscache;
			this.isTimeUpdate = istime;
		}
		
		public void run() {
			// uri captures the url before this.url can change, so cache writes still use the
			// original key.
			String uri = this.url;
			String data = null;
			if (isCacheInDB) {
				LogUtil.Verbose("CacheManager", "DoGetDataThred url: " + this.url);
				CacheManager cacheManager = CacheManager.getCacheManager();
				CachePO cachePO = cacheManager.getCacheInDB(this.url);
				if (isTimeUpdate && cachePO != null) {
					try {
						this.url = Interactive.setURLParams(this.url, "time",
								getTimestamp(cachePO.getUpdateTime()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				data = doGetInternet(this.url);
				if (data != null && !TextUtils.isEmpty(data) && cacheManager.filterString(data)) {
					data = parserResult(data);
					String uriMd5 = cacheManager.getStringMD5(uri);
					cachePO.setUriMd5(uriMd5);
					cachePO.setContent(data);
					String time = cacheManager.getCurrentCacheTime();
					cachePO.setReadTime(time);
					cachePO.setUpdateTime(time);
					cacheManager.updateCache(cachePO);
				}
			} else {
				CacheManager cacheManager = CacheManager.getCacheManager();
				CachePO cachePO = cacheManager.getCacheInDB(this.url);

				if (isTimeUpdate && cachePO != null) {
					this.url = Interactive.setURLParams(this.url, "time",
							getTimestamp(cachePO.getUpdateTime()));
				}
				cacheManager.setCache(uri, doGetInternet(this.url));
			}
			// The Thread was built without a Runnable, so super.run() does nothing further.
			super.run();
		}
	}

	/**
	 * updateinterval -1 bypasses the cache and returns a plain GET. With a stored non-empty
	 * record, the cached content is returned when the uri asks for XML (format=xml or fmt=xml) or
	 * the content is JSON; otherwise a fresh GET is returned. If isUpdate then judges the record
	 * stale, doGetData refreshes it and its usable result replaces data. A record with empty
	 * content is filled from a GET. With no record at all, the result is null.
	 */
	public String doGetWithCacheInDB(String uri, long updateinterval) {
		String data = null;

		if (updateinterval == -1) {
			data = doGetInternet(uri);
		} else {
			CacheManager cacheManager = CacheManager.getCacheManager();
			CachePO cachePO = cacheManager.getCacheInDB(uri);

			if (cachePO != null) {
				String cache = cachePO.getContent();
				if (cache != null && !TextUtils.isEmpty(cache)) {
					if (uri.contains("format=xml") || uri.contains("fmt=xml")
							|| Utils.isJson(cache)) {
						data = cache;
					} else {
						data = doGetInternet(uri);
					}
					if (cacheManager.isUpdate(updateinterval,
							cachePO.getUpdateTime())) {
						String newData = doGetData(uri, true, false);
						if (newData != null && !TextUtils.isEmpty(newData)
								&& cacheManager.filterString(newData)) {
							data = newData;
						}
						LogUtil.Verbose("CacheManager", "数据库有缓存，需要更新， 重新拿缓!");
					} else {
						LogUtil.Verbose("CacheManager", "数据库有缓存，不需要更!");
					}
				} else {
					LogUtil.Verbose("CacheManager", "数据库无缓存，服务器直接!");
					data = doGetInternet(uri);
					if (!Utils.isEmpty(data)) {
						String uriMd5 = cacheManager.getStringMD5(uri);
						cachePO.setUriMd5(uriMd5);
						cachePO.setTime(1);
						String time = cacheManager.getCurrentCacheTime();
						cachePO.setReadTime(time);
						cachePO.setUpdateTime(time);
						cachePO.setContent(parserResult(data));
						cacheManager.setCacheInDB(cachePO);
					}
				}
			}
		}
		return data;

	}
	
	 /**
	    * 先从数据库中拿到所需要的数据缓存，当大于更新时间时，拿一次全新的数据更新数据缓存。
	    * 
	    */
	public String doGetWithCacheTimeInDB(String uri, long updatetime) {
		// Prefers the cached content. Only when isUpdate reports it stale does it call doGetData
		// with the time parameter: fresh usable data is returned, and otherwise it falls back to
		// the cache. A record with empty content is filled from a GET, and no record yields null.
		String data = null;

		CacheManager cacheManager = CacheManager.getCacheManager();
		CachePO cachePO = cacheManager.getCacheInDB(uri);

		if (cachePO != null) {
			String cache = cachePO.getContent();
			if (cache != null && !TextUtils.isEmpty(cache)) {
				if (cacheManager.isUpdate(updatetime, cachePO.getUpdateTime())) {
					LogUtil.Verbose("CacheManager", "数据库有缓存，但需要更新， 从服务器获取最新数据，返回最新数据， 并写入数据库!");
					data = doGetData(uri, true, true);
					if (data != null && !TextUtils.isEmpty(data)
							&& cacheManager.filterString(data)) {
						return data;
					}
				} else {
					LogUtil.Verbose("CacheManager", "数据库有缓存，不需要更!");
				}
				data = cache;
			} else {
				LogUtil.Verbose("CacheManager", "数据库无缓存，服务器直接! ");
				String newUrl = uri;
				try {
					// The request URL carries the record's update time, or the current time when
					// that field is empty.
					newUrl = Interactive.setURLParams(uri, "time",
							getTimestamp(cachePO.getUpdateTime()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This response is stored even when null or empty, without the filterString check
				// used on the refresh path.
				data = doGetInternet(newUrl);
				String uriMd5 = cacheManager.getStringMD5(uri);
				cachePO.setUriMd5(uriMd5);
				cachePO.setTime(1);
				String time = cacheManager.getCurrentCacheTime();
				cachePO.setReadTime(time);
				cachePO.setUpdateTime(time);
				cachePO.setContent(parserResult(data));
				cacheManager.setCacheInDB(cachePO);
			}
		}
		return data;
	}

	/**
	 * Invoke doGetWithCacheInDB method to get data, and then return JSONObject
	 * 
	 */
	public JSONObject getJsonInDB(String url, long updateTime) {
		// Null when the cached or fetched string is null or empty, or is not a JSON object.
		String jsonStr = doGetWithCacheInDB(url, updateTime);
		JSONObject json = null;
		if (jsonStr != null && !jsonStr.equals("")) { // 如果结果集不为空
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 根据URI 进行内部联网连接 (从接口获取数据) 返回DOM
	 * 
	 * @param url
	 * @return
	 */
	public Element getXML2InDB(String url, long updateTime) {
		// Applies getXML2's '&' replacement to the string from doGetWithCacheInDB before parsing.
		String result = doGetWithCacheInDB(url, updateTime);
		// 查找是否有非法字符，将这些字符替换成空格
		if (result != null) {
			result = result.replaceAll("&", " ");
		}
		DocumentBuilderFactory dbfactory = null;
		DocumentBuilder db = null;
		Document document = null;
		Element root = null;
		try {
			dbfactory = DocumentBuilderFactory.newInstance();
			db = dbfactory.newDocumentBuilder();
			document = db.parse(new ByteArrayInputStream(result
					.getBytes()));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 根据URI 进行内部联网连接 (从接口获取数据) 返回dom根节点
	 * 
	 * @param url
	 * @return
	 */
	public Element getXMLWithCache(final String url) {
		// Like getXML, but the string comes from doGetWithCache, so a failed fetch can still parse
		// the previously cached string.
		String result = doGetWithCache(url);
		
		LogUtil.Verbose("NetWork", result);

		DocumentBuilderFactory dbfactory = null;
		DocumentBuilder db = null;
		Document document = null;
		Element root = null;
		try {
			dbfactory = DocumentBuilderFactory.newInstance();
			db = dbfactory.newDocumentBuilder();
			document = db.parse(new ByteArrayInputStream(result.getBytes()));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/**
	 * 根据URI 进行内部联网连接 (从接口获取数据) 返回dom根节点
	 * 
	 * @param url
	 * @return
	 */
	public Element getXMLWithCacheInDB(String url, long updateTime) {
		// A null result, such as when no cache record exists, ends in a null root through the
		// caught exception.
		String result = doGetWithCacheInDB(url, updateTime);
		
		LogUtil.Verbose("getXMLWithCacheInDB :", result);

		DocumentBuilderFactory dbfactory = null;
		DocumentBuilder db = null;
		Document document = null;
		Element root = null;
		try {
			dbfactory = DocumentBuilderFactory.newInstance();
			db = dbfactory.newDocumentBuilder();
			document = db.parse(new ByteArrayInputStream(result.getBytes()));
			root = document.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return root;
	}
	
	/**
	 * Rewrite modes for parserResult. PARSER_SHARE_FRIENDS zeroes update counters in stored
	 * content.
	 */
	public static enum ParserResult {
		PARSER_NONE, PARSER_SHARE_FRIENDS
	}
	
	/**
	 * Call this before the cache-writing methods if the mode should affect what they store. The
	 * mode stays set until it is changed.
	 */
	public void setmParseResult(ParserResult mParseResult) {
		this.mParseResult = mParseResult;
	}
	
	/**
	 * Only content written into database cache records passes through here.
	 * doGetWithCacheInDB(uri) returns its data unrewritten, while doGetData returns the rewritten
	 * text.
	 */
	private String parserResult(String value) {
		switch (mParseResult) {
		case PARSER_SHARE_FRIENDS:
			value = parserShareFriends(value);
			break;
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Sets the numeric values of the likeUpdateNum and trendsUpdateNum JSON fields to 0; for
	 * example, "likeUpdateNum":12 becomes "likeUpdateNum":0. Values preceded by a space or written
	 * as quoted strings do not match.
	 */
	private String parserShareFriends(String value) {
		Pattern p = Pattern.compile("\"likeUpdateNum\":[0-9]+");
	    Matcher m = p.matcher(value);
	    value = m.replaceAll("\"likeUpdateNum\":0") ;
	    
	    p = Pattern.compile("\"trendsUpdateNum\":[0-9]+");
	    m = p.matcher(value);
		value = m.replaceAll("\"trendsUpdateNum\":0") ;
		return value;
	}

	/**
	 * Overwrites the cached content for uri, keyed by the MD5 of the uri, with a fixed success
	 * JSON whose data.resultData is 0.
	 */
	public void updateShareFriendsNum(String uri){
		CacheManager cacheManager = CacheManager.getCacheManager();
		String uriMd5 = cacheManager.getStringMD5(uri);
		String value = "{\"ukey\":\"Mon Aug 11 17:30:20 CST 2014\",\"data\":{\"resultData\":0},\"code\":200,\"msg\":\"success\"}";
		cacheManager.updateCacheContent(uriMd5, value);
	}
}
