/*
 * Decides whether to flag an update as new. It compares a locally stored date, kept in shared
 * preferences under a key for each UPDATE_DATE_TYPE, with a date from a NewsInfo fetched from the
 * server. The constructor schedules a single fetch an hour later, so until then mNewsInfo is null
 * and every web date counts as missing. Local dates are written as yyyy-MM-dd, from either a
 * caller's string or the web date, and read back with the same pattern.
 */
package com.norvavel.music.fm.po;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.norvavel.music.fm.activity.Main;
import com.norvavel.music.fm.app.MainApplication;
import com.norvavel.music.fm.util.Interactive;
import com.norvavel.music.fm.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateDate {
    /**
     * Uses the no-argument constructor, so it binds to the Looper of the thread that builds this
     * object, and the delayed fetch runs on that thread.
     */
    Handler mHandler = new Handler();
    private Context mContext;
    private NewsInfo mNewsInfo;

    public enum UPDATE_DATE_TYPE {
        UPDATE_DATE_NEW_TRACK, UPDATE_DATE_USER_CONFIG,
        UPDATE_DATE_RANGING
    }

    public UpdateDate(Context context) {
        mContext = context;
        // fetch the server update dates once, an hour later
        mHandler.postDelayed(runnable, 1000 * 60 * 60);
    }

    /**
     * Replaces mNewsInfo with whatever getNews returns. This is the only place the field is
     * assigned.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mNewsInfo = new Interactive(mContext).getNews();
        }
    };

    /**
     * Each enum constant maps to a preference key spelled the same as the constant's name.
     */
    private String getKey(UPDATE_DATE_TYPE type) {
        String key = null;
        switch (type) {
            case UPDATE_DATE_NEW_TRACK:
                key = "UPDATE_DATE_NEW_TRACK";
                break;
            case UPDATE_DATE_USER_CONFIG:
                key = "UPDATE_DATE_USER_CONFIG";
                break;
            case UPDATE_DATE_RANGING:
                key = "UPDATE_DATE_RANGING";
                break;
        }
        return key;
    }

    private Date getValue(UPDATE_DATE_TYPE type) {
        String key = getKey(type);
        String dateString = Utils.getSharePreString(mContext, key);
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // A parse failure is caught and leaves date null, which isShowNews treats as having no
        // local date.
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    private Date getWebDate(UPDATE_DATE_TYPE type) {
        Date date = null;
        if (null != mNewsInfo) {
            switch (type) {
                case UPDATE_DATE_NEW_TRACK:
                    date = mNewsInfo.getNewtrack();
                    break;
                case UPDATE_DATE_USER_CONFIG:
                    date = mNewsInfo.getUserConfig();
                    break;
                case UPDATE_DATE_RANGING:
                    date = mNewsInfo.getRanging();
                    break;
            }
        }
        return date;
    }

    /**
     * Returns true when no local date is stored or it cannot be parsed. Returns false when a local
     * date exists but the web date is missing, which includes the time before the fetch. Otherwise
     * it returns Utils.compareDate on the local and web dates.
     */
    public boolean isShowNews(UPDATE_DATE_TYPE type) {
        boolean flag = false;
        Date date1 = getValue(type);
        Date date2 = getWebDate(type);
        if (null != date1 && null != date2) {
            flag = Utils.compareDate(mContext, date1, date2);
        } else if (null == date1) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public void setDateString(String dateString, UPDATE_DATE_TYPE type) {
        // Empty or null strings are ignored, so this method never clears a stored date.
        if (!TextUtils.isEmpty(dateString)) {
            String key = getKey(type);
            Utils.setSharePreString(mContext, key, dateString);
            setTabbarNews();
        }
    }

    public void setWebDateToLocal(UPDATE_DATE_TYPE type) {
        Date date2 = getWebDate(type);
        if (null != date2) {
            String key = getKey(type);
            // Only the day is kept; any time of day in the web date is dropped before storing.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = formatter.format(date2);
            Utils.setSharePreString(mContext, key, dateString);
            setTabbarNews();
        }
    }

    private void setTabbarNews() {
    }

    private void isTabbar1News() {
    }

    private void isTabbar2News() {
        // The || short-circuits, so the ranging date is checked only when the new-track check
        // returns false.
        boolean isNew = isShowNews(UPDATE_DATE_TYPE.UPDATE_DATE_NEW_TRACK) || isShowNews(UPDATE_DATE_TYPE.UPDATE_DATE_RANGING);
        MainApplication.getInstance();
        MainApplication.getMain().setTab(Main.TABBAR_INDEX.TABBAR_INDEX_2, isNew);
    }


}
