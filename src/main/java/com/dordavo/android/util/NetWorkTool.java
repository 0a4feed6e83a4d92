/*
 * Static HTTP helpers built on URLConnection, with a 10 s connect timeout and a 20 s read timeout.
 * doGet reads a whole response body as text, and getJSON and getXML parse what it returns. doPost
 * sends form-encoded parameters. The range helpers open a resource from a byte offset, and the
 * download helpers copy a response to a file or decode it as a Drawable. Failures are caught and
 * logged, and the caller gets null or false. doGet reports every failure through
 * MainApplication.sendError(1), while doGet1 does so only on exceptions.
 */
package com.dordavo.android.util;

import android.graphics.drawable.Drawable;

import com.dordavo.android.app.MainApplication;
import com.norvavel.music.fm.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 网络请求 包括HTTP和XML等方式的请求以及图片下载 注释时请特别说明说明该方法是GET还是POST请求
 * 
 */
public final class NetWorkTool {

	private final static String TAG = "NetWorkTool";
	
	/**
	 * Both timeouts are in milliseconds.
	 */
	private static final int CONNECT_TIME_OUT = 10 * 1000;
	private static final int READ_TIME_OUT = 20 * 1000;

	public NetWorkTool() {
	}

	/** Get请求 访问网站获取返回字符串 */
	public static String doGet(String urlStr) {
		String temp = null;
		// A null or empty URL returns null without any request.
		if (urlStr != null && !urlStr.equals("")) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlStr);
				// 获取连接
				conn = (HttpURLConnection) url.openConnection();
				if (conn != null) {
					conn.setRequestProperty("Charset", "utf-8");
					conn.setConnectTimeout(CONNECT_TIME_OUT); // 设置连接超时为10秒
					conn.setReadTimeout(READ_TIME_OUT);
					conn.setUseCaches(false);
					conn.connect();
					// 获取连接成功
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						boolean isFlag = false;
						InputStream is = null;
						boolean brFlag = false;
						BufferedReader br = null;
						try {
							InputStreamReader sr = new InputStreamReader(conn.getInputStream(), "UTF-8");
							StringBuilder sb = new StringBuilder();
							// Reads one decoded UTF-8 character at a time until the stream returns
							// -1, so multi-byte characters are kept whole.
							while (true) {
								 int bt = sr.read();
								  if(bt == -1){
								   break;
								  }
								 sb.append((char)bt);
							  }
							temp = sb.toString();
						} catch (Exception e) {
							// The rethrow reaches the outer catch, which logs, reports error 1 and
							// returns null, because the result is assigned only after the loop
							// ends.
							throw e;
						} finally {
							if (brFlag) {
								br.close();
							}
							if (isFlag) {
								is.close();
							}
						}
					} else {
						// Any status other than 200 is reported as error 1 and the method returns
						// null.
						MainApplication.sendError(1);
					}
				} else {
					MainApplication.sendError(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				MainApplication.sendError(1);
			} finally {
				// Runs after the body has been read or has failed, so the connection is released
				// on every path.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return temp;
	}

	/** Get请求 访问网站获取返回字符串 */
	public static String doGet1(String urlStr) {
		// Same request as doGet, except that a non-200 status or a null connection returns null
		// without reporting an error; only exceptions call sendError(1).
		String temp = null;
		if (urlStr != null && !urlStr.equals("")) {
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlStr);
				// 获取连接
				conn = (HttpURLConnection) url.openConnection();
				if (conn != null) {
					conn.setRequestProperty("Charset", "utf-8");
					conn.setConnectTimeout(CONNECT_TIME_OUT); // 设置连接超时为10秒
					conn.setReadTimeout(READ_TIME_OUT);
					conn.setUseCaches(false);
					conn.connect();
					// 获取连接成功
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						boolean isFlag = false;
						InputStream is = null;
						boolean brFlag = false;
						BufferedReader br = null;
						try {
							InputStreamReader sr = new InputStreamReader(conn.getInputStream(), "UTF-8");
							StringBuilder sb = new StringBuilder();
							
							while (true) {
								 int bt = sr.read();
								  if(bt == -1){
								   break;
								  }
								 sb.append((char)bt);
							  }
							
							temp = sb.toString();
						} catch (Exception e) {
							throw e;
						} finally {
							if (brFlag) {
								br.close();
							}
							if (isFlag) {
								is.close();
							}
						}
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
				MainApplication.sendError(1);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return temp;
	}

	/** Post请求 访问网站获取返回字符串 */
	public static String doPost(String url, Map<String, Object> requestParams) {
		String content = null;
		HttpURLConnection conn = null;
		// A null parameter map returns null without opening a connection.
		if (requestParams != null) {
			try {
				URL serverUrl = new URL(url);
				conn = (HttpURLConnection) serverUrl.openConnection();
				if (conn != null) {
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(CONNECT_TIME_OUT);
					conn.setReadTimeout(READ_TIME_OUT);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.connect();
					// Builds "name=value&" pairs in the map's iteration order, skipping null or
					// empty keys. For example, {a:1, b:"x y"} gives "a=1&b=x+y&", and the trailing
					// "&" is cut before writing. A null value throws and the method returns null.
					StringBuffer params = new StringBuffer();
					for (Iterator<String> it = requestParams.keySet().iterator(); it.hasNext();) {
						String name = it.next();
						if (name != null && !name.equals("")) {
							Object pv = requestParams.get(name);
							params.append(name + "=" + URLEncoder.encode(pv.toString()) + "&");
						}
					}
					// If no pair was built, nothing is sent or read and the result is null.
					if (params.length() > 0) {
						DataOutputStream bos = new DataOutputStream(conn.getOutputStream());
						bos.writeBytes(params.substring(0,
								params.length() - 1));
						bos.flush();
						bos.close();
						// A non-200 status leaves the content null.
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream is = null;
							BufferedReader br = null;
							try {
								is = conn.getInputStream();
								br = new BufferedReader(new InputStreamReader(is));
								StringBuffer buff = new StringBuffer();
								String line;
								while ((line = br.readLine()) != null) {
									// Each line gets the platform line separator appended, so a
									// non-empty result ends with one.
									buff.append(line + System.getProperty("line.separator"));
								}
								content = buff.toString();
							} catch (Exception e) {
								throw e;
							} finally {
								if (br != null) {
									br.close();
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
				// Returns null on any exception; the finally block still disconnects.
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return content;
	}

	/** 返回 InputStream */
	public static InputStream getInputStream(String urlStr) {
		// The connection is not disconnected here. The caller reads the returned stream and must
		// close it.
		InputStream is = null;
		try {
			HttpURLConnection conn = null;
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIME_OUT);
			conn.setReadTimeout(READ_TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.connect();
			// A non-200 status throws, and the catch turns that into a null return.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("request exception");
			} else {
				is = conn.getInputStream();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/** 下载文件 */
	public static boolean downloadFile(String urlStr, String fileName) {
		// Becomes true only after every byte has been copied and flushed; any exception leaves it
		// false.
		boolean result = false;
		try {
			URL url = new URL(urlStr);
			URLConnection urlConn = url.openConnection();
			if (urlConn != null) {
				urlConn.setConnectTimeout(CONNECT_TIME_OUT);
				urlConn.setReadTimeout(READ_TIME_OUT);
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					is = urlConn.getInputStream();
					fos = new FileOutputStream(fileName);
					bos = new BufferedOutputStream(fos);
					int offset = 0;
					// Copies one byte per call into the buffered stream, which groups the writes
					// to the file.
					while ((offset = is.read()) != -1) {
						bos.write(offset);
					}
					// 强制输出文件
					bos.flush();
					result = true;
				} catch (Exception e) {
					throw e;
				} finally {
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 返回JSON */
	public static JSONObject getJSON(String urlStr) {
		String json = NetWorkTool.doGet(urlStr);
		// A null or empty body, or text that is not a valid JSON object, gives null.
		if (json != null && !json.equals("")) {
			JSONObject jObj;
			try {
				jObj = new JSONObject(json);
				return jObj;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 返回XML */
	public static Element getXML(String urlStr) {
		// If doGet returns null, getBytes throws inside the try and the method returns null. The
		// bytes use the platform default charset.
		String xmlStr = NetWorkTool.doGet(urlStr);
		Element root = null;
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// 不解析外部实体
			try {
				// External general and parameter entities are not resolved. A parser that rejects
				// a feature keeps its default, and parsing still goes ahead.
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性
			}
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			Document doc = docBuilder.parse(new ByteArrayInputStream(xmlStr.getBytes()));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root;
	}

	/** 返回指定位置的InputStream */
	public static InputStream getInputStream(String urlStr, long startPos) {
		InputStream is = null;
		if (urlStr != null && !urlStr.equals("")) {
			try {
				URL url = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("user-agent",
						"mozilla/4.0 (compatible; msie 6.0; windows 2000)");
				// Asks for the bytes from startPos to the end; for example, 1024 gives
				// "bytes=1024-". The status code is not checked before the stream is returned.
				String sProperty = "bytes=" + startPos + "-";
				conn.setRequestProperty("RANGE", sProperty);
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setReadTimeout(READ_TIME_OUT);
				is = conn.getInputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}
	
	/** 返回指定位置的HttpURLConnection */
	public static HttpURLConnection getHttpURLConn(String urlStr, long startPos) {
		// The connection is configured but not connected; the caller opens it and reads the
		// status. Null is returned for an empty URL or a malformed one.
		HttpURLConnection conn = null;
		if (urlStr != null && !urlStr.equals("")) {
			try {
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("user-agent",
						"mozilla/4.0 (compatible; msie 6.0; windows 2000)");
				String sProperty = "bytes=" + startPos + "-";
				conn.setRequestProperty("RANGE", sProperty);
				conn.setConnectTimeout(CONNECT_TIME_OUT);
				conn.setReadTimeout(READ_TIME_OUT);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return conn;
	}

	/** 下载图片 */
	public static Drawable downloadImage(String urlStr) {
		Drawable drawable = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			if (urlConn != null) {
				urlConn.setConnectTimeout(CONNECT_TIME_OUT);
				// Only a connect timeout is set here. A non-200 status or any exception gives a
				// null Drawable.
				urlConn.connect();
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = null;
					try {
						is = urlConn.getInputStream();
						drawable = Drawable.createFromStream(is, "src");
					} catch (Exception e) {
						throw e;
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
		return drawable;
	}

}
