/*
 * Static helpers shared across the app: they read and write values in a private SharedPreferences
 * file named by the app_name string, convert JSON to maps and back, test and filter strings, scale
 * bitmaps, and launch activities or APK installs. Two methods sync a content-provider table at
 * Music.CONTENT_GAMES_URI with installed packages and with APK files in the download directory,
 * using GameDBUtils to check for existing rows and getApkFileName to read labels. The
 * join-activity list is saved as a JSON array string by setJoinActivityArtists and read back
 * through GetJoinActivityArtistList and getMap. Intents go into a separate "base64" preferences
 * file: putSPIntent parcels, serializes and Base64-encodes them, and getSPIntent reverses those
 * steps in the same order.
 */
package com.norvavel.music.fm.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.constdata.ShareData;
import com.norvavel.music.fm.download.GameDBUtils;
import com.norvavel.music.fm.download.GameDownloadService;
import com.norvavel.music.fm.download.Music;
import com.norvavel.music.fm.po.MusicPO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 自定义公用的方法
 */
public class Utils implements Serializable {

	private static final long serialVersionUID = 1L;

	public static Bitmap Bytes2Bimap(byte[] b) {
		// A null array throws NullPointerException at the length check, and an empty array returns
		// null without decoding. Otherwise the result is whatever BitmapFactory decodes, which is
		// itself null for bytes that are not an image.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
	/**
	 * 获取活动列表
     *
	 * @param cxt
	 */
	public static List<Map<String, Object>> GetJoinActivityArtistList(Context cxt) {

		// Stays null when nothing has been saved, because getSharePreString returns "" for a
		// missing key. Once a string exists the method returns a list, possibly empty, so callers
		// must handle both null and empty.
		List<Map<String, Object>> joinArtists = null;
		String jsonstr = Utils.getSharePreString(cxt, ShareData.SP_JOIN_ACTIVIY_COUNT_LIST);
		if (!TextUtils.isEmpty(jsonstr)) {
			JSONArray ja;
			try {
				ja = new JSONArray(jsonstr);
				// The list is created only after the array parses. A failure on a later element
				// still returns the entries added before it, while a failure to parse the array at
				// all returns null.
				joinArtists = new ArrayList<Map<String, Object>>();
				if (ja != null && ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						Map<String, Object> map = getMap(jo.toString());
						joinArtists.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return joinArtists;
	}

	/**
	 * 获取歌曲图片
	 *
	 * @param musicPo
	 * @return
	 */
	public static String GetMusicImageUrl(MusicPO musicPo) {
		// Falls back in the order icon, small, big, then local icon path. isEmpty also treats the
		// literal "null" as missing, so a field holding "null" is skipped. The result is "" when
		// musicPo is null or all four fields are missing.
		String imgUrl = "";
		if (musicPo != null) {
			if (!isEmpty(musicPo.getImageUrlIcon())) {
				imgUrl = musicPo.getImageUrlIcon();
			} else if (!isEmpty(musicPo.getImageUrlSmall())) {
				imgUrl = musicPo.getImageUrlSmall();
			} else if (!isEmpty(musicPo.getImageUrlBig())) {
				imgUrl = musicPo.getImageUrlBig();
			} else if (!isEmpty(musicPo.getIconPath())) {
				imgUrl = musicPo.getIconPath();
			}
		}
		return imgUrl;
	}

	/**
	 * 比较日期大小
	 */
	public static boolean compareDate(Context cxt, Date beforeTime, Date time) {
		boolean isBefore = false;
		// The result is true only when time is strictly earlier than beforeTime. For example,
		// beforeTime at 10:00 and time at 09:00 gives an interval of minus one hour, so true;
		// equal instants give 0 and false.
		long intervalMilli = time.getTime() - beforeTime.getTime();
		if (intervalMilli < 0) {
			isBefore = true;
		}
		return isBefore;
	}

	/**
	 * 比较日期大小
	 * 
	 * @param cxt
	 * @param stringDate1
	 * @param stringDate2
	 * @return
	 */
	public static String compareDateString(Context cxt, String stringDate1,
			String stringDate2) {

		// Both strings are parsed as yyyy-MM-dd. The method returns stringDate1 when it is the
		// same day as or later than stringDate2, otherwise stringDate2. If either parse fails,
		// stringDate2 is returned unchanged because date is set before parsing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = stringDate2;

		try {
			Date beforeTime = sdf.parse(stringDate1);
			Date time = sdf.parse(stringDate2);
			long intervalMilli = beforeTime.getTime() - time.getTime();
			if (intervalMilli >= 0) {
				date = stringDate1;

			}

		} catch (ParseException e) {

			e.printStackTrace();
		}

		return date;

	}

	/**
	 * UTF-8编码
	 */
	public static String encode(String name) {
		// Null or empty input returns "" without encoding. Otherwise the text is form-encoded, so
		// spaces become "+" and non-ASCII characters become %XX escapes of their UTF-8 bytes.
		String result = "";
		try {
			if (!TextUtils.isEmpty(name)) {
				result = URLEncoder.encode(name, "UTF-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 设置控件背景色属性为平铺
	 * 
	 * @param v
	 */
	public static void fixBackgroundRepeat(View v) {
		Drawable bg = v.getBackground();
		if (bg != null) {
			// Only bitmap backgrounds can tile, so any other drawable type is left as it is.
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}

	/**
	 * 获取app名称
	 */
	public static String getApkFileName(Context cxt, String filePath) {
		// Returns null when the file is missing, when the path lacks a ".apk" suffix (checked
		// case-insensitively), or when any reflective step below throws.
		String appName = null;
		System.out.println(filePath);
		File file = new File(filePath);
		if (file.exists() && filePath.toLowerCase().endsWith(".apk")) {
			try {
				// Parses the archive through the hidden PackageParser class by reflection. It
				// needs a one-String constructor and a parsePackage(File, String, DisplayMetrics,
				// int) method; if either signature is absent, the lookup throws and the catch
				// leaves appName null.
				Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
				Object pkgParser = null;
				Constructor<?> constructor = pkgParserCls.getConstructor(String.class);// 使用带参数的构造方法,设置
				pkgParser = constructor.newInstance(filePath); // apkPath
				DisplayMetrics dm = new DisplayMetrics();
				dm.setToDefaults();
				Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage", new Class[] {
						File.class, String.class, DisplayMetrics.class, int.class });
				Object pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser, new Object[] { new File(filePath),
						filePath, dm, 0 });

				if (pkgParserPkg == null) {
					return null;
				}
				// 获得applicationInfo
				Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
				if (appInfoFld.get(pkgParserPkg) == null) {
					return null;
				}
				ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
				// A separate AssetManager pointed at the APK lets the Resources built below
				// resolve the archive's own label id instead of an id in this app's resources.
				Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
				Object assetMag = assetMagCls.newInstance();
				Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", String.class);
				assetMag_addAssetPathMtd.invoke(assetMag, filePath);
				Resources res = cxt.getResources();

				Class<Resources> resCls = Resources.class;
				// The constructor is found by the runtime classes of the current display metrics
				// and configuration. The new Resources therefore uses this device's screen and
				// configuration settings.
				Constructor<?> resCons = resCls.getConstructor(assetMag.getClass(), res.getDisplayMetrics()
						.getClass(), res.getConfiguration().getClass());// 参数类型
				Resources resObj = (Resources) resCons.newInstance(assetMag, res.getDisplayMetrics(),
						res.getConfiguration());// 实例化
				// 读取apk文件的信息
				if (info.labelRes != 0) {
					appName = (String) resObj.getText(info.labelRes);
				} else {
					// With no label resource, the name falls back to the file name before its last
					// dot; for example, "player.apk" gives "player".
					int indexOf = file.getName().lastIndexOf(".");
					appName = file.getName().substring(0, indexOf);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("文件路径不正确");
		}
		return appName;
	}

	/**
	 * Reads apkVersionCode from the first row whose packageName matches. Returns -1 when no row
	 * matches or the query throws, and a null cursor ends up there too because the
	 * NullPointerException from moveToFirst is caught.
	 */
	public static int getApkVersionCode(Context context, String packageName) {
		Cursor c = null;
		try {
			String[] projection = new String[] { "apkVersionCode" };
			String selection = "packageName=?";
			String[] selectionArgs = new String[] { packageName };
			c = context.getContentResolver().query(Music.CONTENT_GAMES_URI, projection, selection, selectionArgs, null);
			if (c.moveToFirst()) {
				return c.getInt(c.getColumnIndexOrThrow("apkVersionCode"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return inside the try, so the cursor is
			// always closed once it exists.
			if (c != null) {
				c.close();
			}
		}
		return -1;
	}

	/**
	 * 将Json数据转化为Map
	 */
	public static Map<String, Object> getMap(String jsonString) {
		// Copies each top-level key into a HashMap. Nested objects and arrays stay as JSONObject
		// and JSONArray values, and JSON null becomes JSONObject.NULL rather than Java null.
		// Malformed input prints the error and returns null.
		JSONObject jsonObject;
		Map<String, Object> valueMap = null;
		try {
			jsonObject = new JSONObject(jsonString);
			Iterator keyIter = jsonObject.keys();
			String key;
			Object value;
			valueMap = new HashMap<String, Object>();
			while (keyIter.hasNext()) {

				key = (String) keyIter.next();
				value = jsonObject.get(key);
				valueMap.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			valueMap = null;
		}
		return valueMap;
	}

	public static String getNotNull(String s) {
		// Null and "" both map to "", so callers never receive null. Unlike isEmpty, this keeps
		// the literal "null".
		return TextUtils.isEmpty(s) ? "" : s;
	}

	public static int getResourceId(String name) {
		int res = 0;
		try {
			// Looks up a public static field of R.drawable by exact name and parses its value. An
			// unknown name, such as a typo, is caught and yields 0, which is never a valid
			// resource id.
			Field field = R.drawable.class.getField(name);
			res = Integer.parseInt(field.get(null).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 取出对象
	public static Intent getSPIntent(Context context, String key) {
		// Uses the "base64" preferences file, separate from the app_name file used by the other
		// accessors, so keys here cannot clash with theirs.
		SharedPreferences sp = context.getSharedPreferences("base64", 0);
		String personBase64 = sp.getString(key, "");
		// A missing key yields "", which decodes to an empty array. The ObjectInputStream
		// constructor then fails to read a stream header, and the caught IOException leaves intent
		// null.
		byte[] base64Bytes = Base64.decodeBase64(personBase64.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois;
		Intent intent = null;
		try {
			ois = new ObjectInputStream(bais);
			// This mirrors putSPIntent: the stored object must be the byte array of marshalled
			// Parcel data.
			byte[] bytes = (byte[]) ois.readObject();
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(bytes, 0, bytes.length);
			// unmarshall leaves the read position at the end of the data. It must be reset to 0,
			// or createFromParcel would start reading past the Intent.
			parcel.setDataPosition(0);
			intent = Intent.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * 获取存储boolean值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getSharePreBoolean(Context context, String key) {

		// Each accessor of this kind opens the file named by the app_name string resource.
		// Changing that string's value therefore points all of them at a different, empty file. A
		// missing key here reads as false.
		SharedPreferences shareData = context.getSharedPreferences(
				context.getString(R.string.app_name), Activity.MODE_PRIVATE);
		return shareData.getBoolean(key, false);
	}

	/**
	 * 获取存储boolean值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean getSharePreBoolean(Context context, String key,
			boolean isDefValue) {
		SharedPreferences shareData = context.getSharedPreferences(
				context.getString(R.string.app_name), Activity.MODE_PRIVATE);
		return shareData.getBoolean(key, isDefValue);
	}

	/**
	 * 获取int值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getSharePreInt(Context context, String key) {
		SharedPreferences shareData = context.getSharedPreferences(
				context.getString(R.string.app_name), Activity.MODE_PRIVATE);
		// The -1 default tells an unset key apart from a stored 0. updateFavoriteNum relies on
		// this to leave an uninitialised count alone.
		return shareData.getInt(key, -1);
	}

	/**
	 * 获取存储String值
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getSharePreString(Context context, String key) {
		SharedPreferences shareData = context.getSharedPreferences(
				context.getString(R.string.app_name), Activity.MODE_PRIVATE);

		// The "" default is what GetJoinActivityArtistList tests to detect that nothing has been
		// saved yet.
		return shareData.getString(key, "");
	}

	/**
	 * 压缩图片的质量
	 * 
	 * @param image
	 *            需要压缩的图片
	 * @param maxkb
	 *            压缩图片的大小
	 * @return
	 */
	public static Bitmap imageZoom(Bitmap image, double maxkb) {
		Bitmap imagePic = image;
		byte[] b;
		ByteArrayOutputStream baos = null;
		baos = new ByteArrayOutputStream();

		// Encodes at quality 100 only to measure the size. mid is a whole number of KB because
		// b.length / 1024 is integer division before widening to double; for example, 1500 bytes
		// gives 1.0.
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		b = baos.toByteArray();
		double mid = b.length / 1024;// 将图片大小转为kb
		// Dividing each side by sqrt(i) scales the area by 1/i. For example, 400 KB with maxkb 100
		// gives i = 4, which halves both width and height.
		double i = mid / maxkb;// 压缩比例

		// Shrinks and re-measures, using WeiXinUtil.bmpToByteArray, until the size is at or below
		// maxkb. An image that already fits is returned as the same object, unscaled.
		while (mid > maxkb) {
			imagePic = zoomImage(imagePic, imagePic.getWidth() / Math.sqrt(i),
					imagePic.getHeight() / Math.sqrt(i));
			b = WeiXinUtil.bmpToByteArray(imagePic, false);
			mid = b.length / 1024;
			i = mid / maxkb;
		}

		return imagePic;
	}

	/**
	 * 安装app
	 */
	public static void installApp(Context cxt, String filePath) {
		try {
			// Any exception from startActivity, such as no activity handling the APK MIME type, is
			// printed and swallowed, so the caller gets no signal of failure.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			cxt.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean isDirectoryExist(String path) {
		File file = new File(path);
		// False both for a path that does not exist and for a path that names a regular file.
		if (file != null && file.isDirectory()) {
			return true;
		}
		return false;
	}

	/**
	 * 该方法用做 除了null == str 以外还要过滤 "null".equals(str) 的情况
	 * */
	public static boolean isEmpty(CharSequence obj) {

		// The "null" test is case-sensitive, so "NULL" counts as non-empty. equals is true only
		// for a String, so a StringBuilder holding "null" also counts as non-empty.
		return TextUtils.isEmpty(obj) || "null".equals(obj);

	}

	/**
	 * 判断字符串是否为一个JSON
	 */
	public static boolean isJson(String content) {
		JSONObject myjson = null;
		boolean b = true;
		try {

			// Strips an optional wrapper of the form "mwad" + PID + "(" ... for either the player
			// or the banner ad PID. replace removes every occurrence of the prefix, and substring
			// drops the final character, expected to be the closing parenthesis. Only a JSON
			// object counts, not a top-level array. Null content throws NullPointerException,
			// which the JSONException catch does not handle.
			if (content.startsWith("mwad" + ShareData.PLAYER_AD_PID + "(")) {
				content = content.replace("mwad" + ShareData.PLAYER_AD_PID
						+ "(", "");
				content = content.substring(0, content.length() - 1);
			}
			if (content.startsWith("mwad" + ShareData.BANNER_AD_PID + "(")) {
				content = content.replace("mwad" + ShareData.BANNER_AD_PID
						+ "(", "");
				content = content.substring(0, content.length() - 1);
			}
			myjson = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	/**
	 * 判断服务是否正在运行
	 */
	public static boolean isServiceRunning(Context cxt, String className) {
		boolean isRunning = false;
		// Checks at most 100 running services and logs each name until it finds a match. className
		// must be the fully qualified class name, because a simple name never equals
		// getClassName().
		ArrayList<RunningServiceInfo> serviceList = (ArrayList<RunningServiceInfo>) ((ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(100);
		for (int i = 0; i < serviceList.size(); i++) {
			LogUtil.Verbose(Utils.class.getSimpleName(),
					"serviceName:"
							+ serviceList.get(i).service.getClassName()
									.toString());
			if (serviceList.get(i).service.getClassName().toString()
					.equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * 判断输入的字符串是否为URl
	 */
	public static boolean isUrl(String url) {
		try {
			if (!isEmpty(url)) {

				String regex = "^(http|https|ftp)+://[^\\s]*";
				return url.matches(regex);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 是否是网址
	 * 
	 * @param string
	 * @return
	 */
	public static boolean isWebSite(String string) {
		return match("[a-zA-z]+://[^\\s]*", string);
	}
    /**
     * 读入数组
     */
    public static List<String> loadArray(Context mContext, List<String> list) {

        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                mContext.getString(R.string.app_name), Activity.MODE_PRIVATE);
        // Clears the caller's list in place and refills it from "Status_0" to "Status_{n-1}",
        // where n comes from "Status_size" (0 if never saved). The same list object is returned,
        // and missing entries come back as null.
        list.clear();
        int size = mSharedPreferences.getInt("Status_size", 0);

        for (int i = 0; i < size; i++) {
            list.add(mSharedPreferences.getString("Status_" + i, null));
        }
        return list;
    }

    /**
	 * 匹配
	 */
	private static boolean match(String regex, String string) {
		// Compiles the pattern on every call. matches() requires the whole string to match, not
		// just a substring.
		return Pattern.compile(regex).matcher(string).matches();
	}

	/**
	 * 打开app
	 */
	public static void openApp(Context cxt, String packageName) {
		try {
			// An uninstalled package makes getPackageInfo throw NameNotFoundException, which is
			// caught silently.
			PackageInfo pi = cxt.getPackageManager().getPackageInfo(packageName, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pi.packageName);
			List<ResolveInfo> apps = cxt.getPackageManager().queryIntentActivities(resolveIntent, 0);
			// With no launcher activity, next() throws NoSuchElementException, which the catch
			// swallows. With several launcher activities, the first one returned is started.
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String className = ri.activityInfo.name;
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				intent.setComponent(cn);
				cxt.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 打开网页
	 *
	 */
	public static void openUrl(Context cxt, String url) {
		Uri uri = Uri.parse(url);
		// There is no try/catch, so an ActivityNotFoundException for a URI no app can open reaches
		// the caller.
		cxt.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * 存储对象
	 */
	public static void putSPIntent(Context context, String key, Intent intent) {
		// 保存对象
		SharedPreferences sp = context.getSharedPreferences("base64", 0);
		Editor editor = sp.edit();
		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// 创建对象输出流，并封装字节流
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// 将对象写入字节流
			// An Intent is not Serializable, so its parcelled bytes are written; getSPIntent
			// unparcels them.
			Parcel parcel = Parcel.obtain();
			intent.writeToParcel(parcel, 0);
			// A byte array is Serializable, which is what lets ObjectOutputStream wrap the
			// marshalled data. getSPIntent casts it back to byte[].
			oos.writeObject(parcel.marshall());
			// Safe to recycle here because marshall has already returned its own byte array.
			parcel.recycle();
			// 将字节流编码成base64的字符窜
			String newStr = new String(Base64.encodeBase64(baos.toByteArray()));

			// Base64 text lets arbitrary bytes live in a string preference. An IOException skips
			// the commit, so the key keeps its previous value.
			editor.putString(key, newStr);
			// 提交
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static boolean saveArray(Context mContext, List<String> list) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				mContext.getString(R.string.app_name), Activity.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();

		// Entries beyond the new size from an earlier, longer save stay in the file. loadArray
		// ignores them because it reads only up to Status_size.
		mEditor.putInt("Status_size", list.size());
		for (int i = 0; i < list.size(); i++) {
			mEditor.remove("Status_" + i);
			mEditor.putString("Status_" + i, list.get(i));
		}
		return mEditor.commit();
	}

	/**
	 * 保存数据到本地
	 */
	public static void setJoinActivityArtists(List<Map<String, Object>> listArtist, Context cxt) {
		try {
			JSONArray joinartist = new JSONArray();
			// An empty list writes nothing, so a previously saved list remains and
			// GetJoinActivityArtistList still returns it. A null list throws NullPointerException,
			// which is caught and printed.
			if (listArtist.size() > 0) {
				for (int i = 0; i < listArtist.size(); i++) {
					// Map values that getMap produced as JSONObject or JSONArray go back into JSON
					// unchanged, so a read-then-save round trip keeps nested data.
					JSONObject jo = new JSONObject(listArtist.get(i));
					joinartist.put(jo);
				}
				if (joinartist.length() > 0) {
					Utils.setSharePreString(cxt, ShareData.SP_JOIN_ACTIVIY_COUNT_LIST, joinartist.toString());
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 存储boolean值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setSharePreBoolean(Context context, String key,
			Boolean value) {

		SharedPreferences shareData = context.getSharedPreferences(
				context.getString(R.string.app_name), Activity.MODE_PRIVATE);

		Editor edit = shareData.edit();
		// A null value throws NullPointerException when it is unboxed. commit() writes
		// synchronously and its result is ignored.
		edit.putBoolean(key, value);
		edit.commit();

	}

	/**
	 * 设置int值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setSharePreInt(Context context, String key, int value) {
		SharedPreferences shareData = context.getSharedPreferences(
				context.getString(R.string.app_name), Activity.MODE_PRIVATE);
		Editor edit = shareData.edit();
		edit.putInt(key, value);
		// commit() blocks the calling thread until the file is written, the same as the other
		// setters here.
		edit.commit();

	}

	/**
	 * 存储String值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void setSharePreString(Context context, String key,
			String value) {
		SharedPreferences shareData = context.getSharedPreferences(
				context.getString(R.string.app_name), Activity.MODE_PRIVATE);

		Editor edit = shareData.edit();

		edit.putString(key, value);
		edit.commit();

	}

	/**
	 * 过滤特殊的字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String stringFilter(String str) {
		String result = "";
		try {

			// 清除掉所有特殊字符
			String regEx = "[-`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）_——+|{}【】‘；：”“’。，、？]";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			// Removes each listed ASCII and full-width punctuation character, including "_" and
			// spaces' neighbours, while letters, digits and spaces remain; for example, "a-b (c)!"
			// becomes "ab c". Null input throws inside the try and returns "".
			return m.replaceAll("");
		} catch (Exception e) {
			LogUtil.Error("Utils", "stringFilter" + e.getMessage());
		}
		return result;
	}

    public static void updateFavoriteNum(Context cxt) {
        SharedPreferences sp = cxt.getSharedPreferences(cxt.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        int favoriteNum = sp.getInt(ShareData.SP_FAVORITE_COUNT, -1);
        // Increments only a count that has already been stored as zero or more, so 4 becomes 5.
        // The -1 default for an unset key leaves the value untouched.
        if (favoriteNum >= 0) {
            Editor edit = sp.edit();
            edit.putInt(ShareData.SP_FAVORITE_COUNT, ++favoriteNum);
            edit.commit();
        }
    }
    /**
     * 根据APK包更新数据库中安装包信息
     */
    public static void updateInstalledPackageInfos(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pis = pm.getInstalledPackages(0);
        StringBuilder reportPkgs = new StringBuilder();
        for(PackageInfo pi : pis) {
            //获取非系统安装包信息
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // A new package gets an inserted row with state 7. An existing row is updated with
            // state 7 only when its stored localVersionCode differs.
            if (!GameDBUtils.appInfoExists(context, pi.packageName)) {
                ContentValues values = new ContentValues();
                values.put("packageName", pi.packageName);
                values.put("appName", pi.applicationInfo.loadLabel(pm).toString());
                values.put("localVersionCode", pi.versionCode);
                values.put("state", 7);
                context.getContentResolver().insert(Music.CONTENT_GAMES_URI, values);
                if (reportPkgs.length() == 0)
                    reportPkgs.append(pi.packageName + "|" + pi.versionCode + "|" + 1);
                else
                    reportPkgs.append(","+ pi.packageName + "|" + pi.versionCode + "|" + 1);
            } else {
                // Uses != rather than >, so a downgrade updates the row just as an upgrade does.
                if (GameDBUtils.getLocalVersionCode(context, pi.packageName) != pi.versionCode) {
                    ContentValues values = new ContentValues();
                    values.put("packageName", pi.packageName);
                    values.put("appName", pi.applicationInfo.loadLabel(pm).toString());
                    values.put("localVersionCode", pi.versionCode);
                    values.put("state", 7);
                    String selection = "packageName=?";
                    String[] selectionArgs = new String[] { pi.packageName };
                    context.getContentResolver().update(Music.CONTENT_GAMES_URI, values, selection, selectionArgs);
                    if (reportPkgs.length() == 0)
                        reportPkgs.append(pi.packageName + "|" + pi.versionCode + "|" + 3);
                    else
                        reportPkgs.append(","+ pi.packageName + "|" + pi.versionCode + "|" + 3);
                }
            }
        }
    }
    /**
     * 根据APK包更新数据库中包信息
     */
    public static void updatePackageInfoByArchivePath(Context context) {
        File dir = new File(GameDownloadService.DOWNLOAD_DIR);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                // Only direct children of the download directory whose extension is exactly "apk",
                // as compared here, are considered.
                if (!"apk".equals(FileUtil.getFileExtension(f))) {
                    continue;
                }
                // The row key comes from the file name, not from pi.packageName, so lookups find
                // the right row only when the file is named after its package.
                String packageName = FileUtil.getFileNameWithoutExtension(f);
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                // getPackageArchiveInfo returns null for an archive it cannot parse, and such a
                // file is skipped.
                if (pi == null) {
                    continue;
                }
                if (GameDBUtils.appInfoExists(context, packageName)) {
                    int apkVersionCode = GameDBUtils.getApkVersionCode(context, packageName);
                    // Updates only when the archive's version is strictly higher than the stored
                    // one; for example, stored 12 and file 12 leaves the row alone. getApkFileName
                    // can return null, which is then stored as appName.
                    if (pi.versionCode > apkVersionCode){
                        ContentValues values = new ContentValues();
                        values.put("apkVersionCode", pi.versionCode);
                        values.put("appName", Utils.getApkFileName(context, f.getAbsolutePath()));
                        if (!TextUtils.isEmpty(f.getAbsolutePath())) {
                            values.put("apkPath", f.getAbsolutePath());
                        }
                        values.put("state", 6);
                        String selection = "packageName=?";
                        String[] selectionArgs = new String[] { packageName };
                        context.getContentResolver().update(Music.CONTENT_GAMES_URI, values, selection, selectionArgs);
                    }
                }  else {
                    ContentValues values = new ContentValues();
                    values.put("packageName", packageName);
                    values.put("appName", Utils.getApkFileName(context, f.getAbsolutePath()));
                    values.put("apkVersionCode", pi.versionCode);
                    values.put("apkPath", f.getAbsolutePath());
                    values.put("state", 6);
                    context.getContentResolver().insert(Music.CONTENT_GAMES_URI, values);
                }
            }
        }
    }
	/**
	 * 对图片的大小进行处理
	 *
	 * @param bitmap
	 *            传入的图片
	 * @param newWidth
	 *            处理所需要的宽
	 * @param newHeight
	 *            处理所需要的高
	 * @return
	 */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		// The scale factors are target size over current size; for example, 200x100 to 100x50
		// gives 0.5 on both axes. The filter flag set to true smooths the result while it is
		// resampled.
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap2;

	}
}
