/*
 * Keeps the local games table in step with apps being installed, changed, replaced and removed.
 * onReceive stores the context in mContext, takes the package name from the intent's data URI and
 * routes the action. Added goes to packageAdd, changed and replaced go to packageUpdate, removed
 * goes to packageRemove, and the other package actions do nothing. packageAdd and packageUpdate
 * insert a row when none exists for the package and otherwise update it, while packageRemove only
 * updates an existing row. The helpers read mContext, so they depend on onReceive having set it
 * first.
 */
package com.norvavel.music.fm.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.norvavel.music.fm.download.GameDBUtils;
import com.norvavel.music.fm.download.GameDownloadService;
import com.norvavel.music.fm.download.Music;
import com.norvavel.music.fm.po.AppInfo;
import com.norvavel.music.fm.util.FileUtil;
import com.norvavel.music.fm.util.LogUtil;

public class PackageReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; null until the first broadcast arrives.
     */
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        String action = intent.getAction();

        // WIFI状态变化不做处理
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

        } else {

            // Stays null if the data URI is missing or shorter than the prefix; the empty check
            // below then skips dispatch, but the logging still runs.
            String package_name = null;
            try {

                Uri data = intent.getData();
                // Strips the scheme: a URI of package:com.example.app yields com.example.app.
                package_name = data.toString().substring("package:".length());

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(package_name)) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    packageAdd(package_name);
                } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                    packageUpdate(package_name);
                } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                    // 应用数据被清除

                } else if (Intent.ACTION_PACKAGE_INSTALL.equals(action)) {

                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    packageRemove(package_name);
                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
                    packageUpdate(package_name);
                } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(action)) {

                }
            }
            try {
                LogUtil.Verbose(getClass().getSimpleName(), "action:" + action);

                // Falls back to -1 when the intent has no UID extra, so a logged -1 means none was
                // supplied.
                int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);

                LogUtil.Verbose(getClass().getSimpleName(), "uid:" + uid);
                LogUtil.Verbose(getClass().getSimpleName(), "package:"
                        + package_name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 应用程序被安装 需要做的操作
     */
    void packageAdd(String package_name) {
        // If the package is no longer installed, getPackageInfo throws, packageInfo stays null and
        // nothing is written.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(package_name, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            LogUtil.Verbose(getClass().getSimpleName(),
                    "packageInfo.versionCode:" + packageInfo.versionCode);

            // A missing row is inserted as a new AppInfo in STATE_INSTALL_COMPLETE. An existing
            // row keeps its other columns and gets a fresh app name, local version code and state
            // 7.
            if (!GameDBUtils.appInfoExists(mContext, packageInfo.packageName)) {
                AppInfo info = new AppInfo();
                info.setPackageName(packageInfo.packageName);

                info.SetTitle(packageInfo.applicationInfo.loadLabel(pm)
                        .toString());
                info.setLocalVersionCode(packageInfo.versionCode);
                info.setState(AppInfo.STATE_INSTALL_COMPLETE);

                GameDBUtils.insertAppInfo(mContext, info);
            } else {
                ContentValues values = new ContentValues();
                values.put("packageName", packageInfo.packageName);
                values.put("appName", packageInfo.applicationInfo.loadLabel(pm)
                        .toString());
                values.put("localVersionCode", packageInfo.versionCode);
                values.put("state", 7);
                // Rows are matched by packageName, so every row with that name is updated.
                String[] args = {packageInfo.packageName};
                mContext.getContentResolver().update(Music.CONTENT_GAMES_URI,
                        values, "packageName=?", args);
            }

            LogUtil.Verbose(getClass().getSimpleName(),
                    "packageAdd:" + packageInfo.versionCode);
        }
    }

    /**
     * 应用程序被卸载 需要做的操作
     */
    void packageRemove(String package_name) {
        // Only packages already in the table are touched; removing an unknown app writes nothing
        // but is still logged.
        if (GameDBUtils.appInfoExists(mContext, package_name)) {
            GameDBUtils.getLocalVersionCode(mContext, package_name);

            ContentValues values = new ContentValues();
            values.put("packageName", package_name);
            // For com.example.app this checks DOWNLOAD_DIR/com.example.app.apk, writing state 6
            // when the file exists and 0 when it doesn't.
            if (FileUtil.exists(GameDownloadService.DOWNLOAD_DIR + "/"
                    + package_name + ".apk")) {
                values.put("state", 6);
            } else {
                values.put("state", 0);
            }

            String[] args = {package_name};
            mContext.getContentResolver().update(Music.CONTENT_GAMES_URI,
                    values, "packageName=?", args);
        }
        LogUtil.Verbose(getClass().getSimpleName(), "packageRemove:"
                + package_name);
    }

    /**
     * 应用程序更新完毕 需要做的操作
     */
    void packageUpdate(String package_name) {

        // Runs the same lookup, insert and update as packageAdd, so a change to the stored columns
        // or states must be made in both for installs and updates to match.
        PackageManager pm = mContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(package_name, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            LogUtil.Verbose(getClass().getSimpleName(),
                    "packageInfo.versionCode:" + packageInfo.versionCode);

            if (!GameDBUtils.appInfoExists(mContext, packageInfo.packageName)) {
                AppInfo info = new AppInfo();
                info.setPackageName(packageInfo.packageName);

                info.SetTitle(packageInfo.applicationInfo.loadLabel(pm)
                        .toString());
                info.setLocalVersionCode(packageInfo.versionCode);
                info.setState(AppInfo.STATE_INSTALL_COMPLETE);

                GameDBUtils.insertAppInfo(mContext, info);
            } else {
                ContentValues values = new ContentValues();
                values.put("packageName", packageInfo.packageName);
                values.put("appName", packageInfo.applicationInfo.loadLabel(pm)
                        .toString());
                values.put("localVersionCode", packageInfo.versionCode);
                values.put("state", 7);
                String[] args = {packageInfo.packageName};
                mContext.getContentResolver().update(Music.CONTENT_GAMES_URI,
                        values, "packageName=?", args);
            }
        }

        // Runs even when the lookup failed, printing packageAdd:null in that case.
        LogUtil.Verbose(getClass().getSimpleName(), "packageAdd:" + packageInfo);
    }

}
