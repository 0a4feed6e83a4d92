/*
 * Caches server response text under the MD5 of the request URL, in two stores: a private
 * SharedPreferences file named by the app_name_eng string, and a database table reached through
 * DBUtils. One lazily built singleton holds the context, preferences and editor that the methods
 * share, so callers go through getCacheManager first. Timestamps use the template pattern, and
 * isUpdate compares the current time with a stored one in whole minutes to decide whether data is
 * stale. cleanCache runs a background AsyncTask that takes the cleanup interval from the internet
 * or local cache config and deletes database entries older than that cutoff.
 */
package com.norvavel.music.fm.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norvavel.music.fm.R;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.po.CacheConfigPO;
import com.norvavel.music.fm.po.CachePO;
import com.norvavel.music.fm.util.LogUtil;
import com.norvavel.music.fm.util.ToolUnits;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 以  key-value的形式，缓存服务器返回数据，key为相应接口的URL的MD5值。
 *
 * 该类负责
 * 1、根据URL读取缓存数据
 * 2、将数据缓存，并返回缓存数据的唯一标识 key。
 *
 */
public class CacheManager {


    /**
     * Shared pattern for every timestamp formatted or parsed here; it is public and not final, so
     * reassigning it changes how strings written earlier parse, and a string that no longer
     * matches makes getDateMinute return 0.
     */
    public static String template = "yyyy/MM/dd HH:mm:ss";

    /**
     * Four markers that filterString looks for as plain substrings; content containing any one of
     * them is accepted for the database cache.
     */
    private String filterStatus = "200";
    private String filterResultCode = "S0001";
    private String filterMessage = "\u641c\u7d22\u6210\u529f";
    private String filterKey = "pID";

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Lazily created single instance, guarded by the synchronized getCacheManager so two threads
     * cannot both build one.
     */
    private static CacheManager mCacheManager = null;

    /**
     * Uses the application's base context rather than a caller's, and creates the editor once so
     * every cache call reuses it.
     */
    private CacheManager() {
        mContext = MainApplication.getInstance().getBaseContext();
        // 将 canche 的字符串内容保存至 sharedpreference 中
        mSharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.app_name_eng), Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    public static synchronized CacheManager getCacheManager() {
        if (mCacheManager == null) {
            mCacheManager = new CacheManager();
        }
        return mCacheManager;
    }

    /**
     * Writes one preference synchronously with commit, so the value is stored before setCache
     * returns its key; a null editor only skips the write.
     */
    private void cache(String key, String value) {
        LogUtil.Verbose(getClass().getSimpleName(), "cache url: " + key);
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }

    }

    /**
     * read the cache by URL.

     * @param defaultValue we want input a default value as parameter.
     * @return  cache content with the key, or null or the defaultValue.
     */
    public String getCacheString(String url, String defaultValue) {

        LogUtil.Verbose(getClass().getSimpleName(), "getCacheString url: " + url);

        String result = null;
         // A null or empty url returns null even when a defaultValue is given; defaultValue comes
         // back only for a non-empty url whose MD5 key is absent.
         if (mSharedPreferences != null && !TextUtils.isEmpty(url)) {
             String key = getStringMD5(url);
             result = mSharedPreferences.getString(key, defaultValue);
         }
        return result;
    }

    /**
     * Converts a template-formatted string to minutes since the epoch by integer division of
     * milliseconds, so seconds are dropped: 125,000 ms becomes 2 minutes. A ParseException is
     * printed and yields 0.
     */
    private long getDateMinute(String pattern) {
        long minute = 0;
        SimpleDateFormat format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        format.applyPattern(template);
        try {
            minute = format.parse(pattern).getTime() / 1000 / 60;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        LogUtil.Verbose("CacheManager", "getDateMinute minute: " + minute);
        return minute;
    }

    /**
     * Same parse as getDateMinute but truncated to whole seconds, again 0 when parsing fails.
     */
    private long getDateSecond(String pattern) {
        long second = 0;
        SimpleDateFormat format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        format.applyPattern(template);
        try {
            second = format.parse(pattern).getTime() / 1000;
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        LogUtil.Verbose("CacheManager", "getDateMinute minute: " + second);
        return second;
    }

    /**
     * Both times are truncated to whole minutes before subtracting, and the test is strictly
     * greater: with minute 30, a difference of 30 gives false and 31 gives true. An unparsable
     * updateTime becomes 0, so the difference is the full current minute count and the result is
     * true for any ordinary threshold.
     */
    public boolean isUpdate(long minute, String updateTime) {
        boolean result;
        long current = getDateMinute(getCurrentCacheTime());
        long updated = getDateMinute(updateTime);
        if (current - updated > minute) {
            // update the data.
            LogUtil.Verbose("CacheManager", "isUpdate:  " + true);
            result = true;
        } else {
            LogUtil.Verbose("CacheManager", "isUpdate:  " + false);
            result = false;
        }
        return result;
    }

    /**
     * format the current time with " template ", for example "yyyy/MM/dd HH:mm:ss"
     *
     * @return the current time as a string.
     */
    public String getCurrentCacheTime() {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
        format.applyPattern(template);
        long time = System.currentTimeMillis();
        String current = format.format(time);
        LogUtil.Verbose("CacheManager", "getCurrentCacheTime current: " + current);
        return current;
    }

    /**
     * 将缓存的数据以  key-value 的方式放置到 sharedpreference 中。
     *
     * @param url  the url of the server interface.
     * @return  the key of the url, or null.
     */
    public String setCache(String url, String content) {
        LogUtil.Verbose(getClass().getSimpleName(), "setCache url: " + url);
        String key = null;
        // Both url and content must be non-empty; otherwise nothing is stored and null is
        // returned, which lets a caller tell a skipped write from a stored one.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(content)) {
            key = getStringMD5(url);
            cache(key, content);
        }
        return key;
    }

    /**
     * read the cache by url of the interface.
     *
     * @param url
     * @return the cache content, or null.
     */
    public CachePO getCacheInDB(String url) {
        LogUtil.Verbose(getClass().getSimpleName(), "getCacheInDB url: " + url);
        // Uses the same getStringMD5 key derivation as setCache, so a url maps to the same key in
        // both stores.
        String uriMD5 = getStringMD5(url);
        return DBUtils.getCacheInfo(mContext, uriMD5);
    }

    /**
     * save the cache content to db, which url is specified.
     *
     * @param po
     */
    public void setCacheInDB(CachePO po) {
        // Skips a null record, an empty key or content, and content containing none of the
        // filterString markers; only records that pass all three checks reach
        // DBUtils.addCacheInfo.
        if (po != null && !TextUtils.isEmpty(po.getUriMd5()) && !TextUtils.isEmpty(po.getContent())) {
            if (filterString(po.getContent())) {
                LogUtil.Verbose("CacheManager", "setCacheInDB url: " + po.getContent());
                DBUtils.addCacheInfo(mContext, po);
            }
        }
    }

    /**
     * check whether the content is satisfy the filter conditions.
     *
     * @param content
     * @return true is satisfy the conditions, or false.
     */
    public boolean filterString(String content) {
        boolean filtrated = false;
        // The four checks are joined by or, so one marker is enough: content containing "200"
        // anywhere returns true even if the other three are absent. content must be non-null,
        // which setCacheInDB ensures by testing emptiness first.
        if (content.contains(filterStatus) ||
                content.contains(filterResultCode) ||
                content.contains(filterMessage) ||
                content.contains(filterKey)
                ) {
            LogUtil.Verbose("CacheManager", "filterString result: true");
            filtrated = true;
        } else {
            LogUtil.Verbose("CacheManager", "filterString result: false");
        }
        return filtrated;
    }

    /**
     * Update the cache info in the cache table.
     *
     * @param cachePO
     */
    public void updateCache(CachePO cachePO) {
        // 下面是数据库操作。
        DBUtils.updateCacheInfo(mContext, cachePO);
    }

    /**
     * Takes the hashed key directly, unlike the url-based methods, so callers must pass the result
     * of getStringMD5 rather than a url.
     */
    public void updateCacheContent(String md5, String content) {
        DBUtils.updateCacheContent(mContext, md5, content);
    }

    /**
     * check whether the cache info exist in db.
     *
     * @param url
     * @return
     */
    public boolean isCacheInfoExistInDB(String url) {
        String uriMD5 = getStringMD5(url);
        return DBUtils.isCacheInfoExist(mContext, uriMD5);
    }

    /**
     * The one key derivation used by every url-based method here; changing it leaves all existing
     * preference and database entries unreachable by url.
     */
    public String getStringMD5(String content) {
        return ToolUnits.md5(content);
    }

    public void deleteCache(String url) {
        String uriMD5 = getStringMD5(url);
        DBUtils.deleteCacheInfo(mContext, uriMD5);
    }

    /**
     * clean the cache data.
     * <p>
     * 清理的时间的范围： (当前时间 - config清理时间点*60*1000) 之前的缓存
     */
    public void cleanCache() {
        // Returns at once and deletes on the AsyncTask's background thread; a new task is created
        // per call because an AsyncTask instance can be executed only once.
        CleanCacheAsyncTask cleanCacheAsyncTask = new CleanCacheAsyncTask();
        cleanCacheAsyncTask.execute();
    }

    private class CleanCacheAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            CacheConfigManager cacheConfigManager = CacheConfigManager.getCacheConfigManager();
            CacheConfigPO cacheConfigPO = cacheConfigManager.getInternetConfig();
            // With no internet config, or one whose timeClean is -1, the local config is used
            // instead, and whichever is chosen is stored as the manager's current config before
            // the cutoff is computed.
            if (cacheConfigPO != null && cacheConfigPO.getTimeClean() != -1) {
                cacheConfigManager.setCacheConfigPO(cacheConfigPO);
            } else {
                cacheConfigPO = cacheConfigManager.getLocalConfig();
                cacheConfigManager.setCacheConfigPO(cacheConfigPO);
            }
            long timeClean = cacheConfigPO.getTimeClean();
            // timeClean is in minutes: with 60, the cutoff is 3,600,000 ms before now. The product
            // is long because timeClean is long, and the cutoff is formatted with template to
            // match the other timestamps here.
            long earlier = System.currentTimeMillis() - 1000 * 60 * timeClean;
            SimpleDateFormat format = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);
            format.applyPattern(template);
            String temp = format.format(earlier);

            List<String> listCaches = DBUtils.getDeleteCache(mContext, temp);

            if (listCaches != null) {
                if (listCaches.size() > 0) {//如果有可删的缓存，则删除缓存
                    for (int i = 0; i < listCaches.size(); i++) {
                        String md5 = listCaches.get(i);
                        // Empty keys in the result are skipped so no delete is issued with an
                        // empty key; the rest are deleted one call each.
                        if (TextUtils.isEmpty(md5)) {
                            continue;
                        } else {
                            DBUtils.deleteCacheInfo(mContext, md5);
                            LogUtil.Verbose("CacheManager", "CleanCache md5: " + md5);
                        }
                    }
                }
            }
            return null;
        }
    }
}
