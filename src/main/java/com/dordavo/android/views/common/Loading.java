/*
 * Startup screen that shows terms of service on first use, then starts the app's services and
 * checks for an update before moving to the main screen. Agreeing to the terms stores a preference
 * flag, runs init and reports the install in the background; declining or cancelling closes the
 * screen. init starts the player and download services, loads the music bill list, shows the
 * loading animation and queries update information. When no update is required, or the update is
 * cancelled, loadingThread reads the stored config, attempts auto-login and reports a run in the
 * background. It then posts showHall to the main thread, which opens Main and finishes.
 */
package com.dordavo.android.views.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.dordavo.android.act.Main;
import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.download.DownloadService;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.business.player.BillListBusiness;
import com.dordavo.android.business.player.PlayerService;
import com.dordavo.android.po.ConfigInfo;
import com.norvavel.music.fm.po.UpdateInfo;
import com.dordavo.android.util.AutoUpdate;
import com.dordavo.android.util.DBHelper;
import com.dordavo.android.util.GifView;
import com.dordavo.android.util.Interactive;
import com.norvavel.music.fm.util.LogUtil;
import com.dordavo.android.util.ToolUnits;
import com.dordavo.android.util.WifiUtil;
import com.norvavel.music.fm.R;

public class Loading extends Activity {
    /**
     * Preference key; reads as false until the user agrees to the terms, so the dialog shows on
     * every start until then.
     */
    public static final String IS_NOT_FIRST_USE = "isNotFirstUse";
    private DBHelper dbserver;
    private GifView gifView;
    private Handler mHandler;
    private static final String TAG = "Loading";
    private String curVersion;
    private String newVersion;

    public static boolean isRunning = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.setLoading(this);

        MainApplication.initPhoneInfo(this);

        setContentView(R.layout.loading);

        showTermOfService();
    }

    public void onDestroy() {
        dbserver = null;
        gifView = null;
        mHandler = null;
        curVersion = null;
        newVersion = null;
        super.onDestroy();
    }

    private void showTermOfService() {
        // The preference file is named after the app_name string resource.
        final SharedPreferences sp = getSharedPreferences(this.getString(R.string.app_name), Context.MODE_PRIVATE);
        boolean isNotFirstUse = sp.getBoolean(IS_NOT_FIRST_USE, false);

        // First use: init runs only from the agree button, so declining or cancelling finishes
        // without starting any service.
        if (!isNotFirstUse) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle(R.string.register_adb_title_term_of_service);
            ab.setMessage(R.string.register_adb_msg_term_of_service);
            ab.setPositiveButton(R.string.register_adb_btn_agree_term_of_service,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // commit writes synchronously, so the flag is stored before init
                            // starts and the terms are not shown again.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean(IS_NOT_FIRST_USE, true);
                            editor.commit();

                            init();

                            // The install report is sent only on this first agreement, off the
                            // main thread because it goes over the network.
                            StatisticsAsyncTask task = new StatisticsAsyncTask();
                            task.execute(new String[0]);
                        }
                    });

            ab.setNegativeButton(R.string.register_adb_btn_not_agree_term_of_service,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    });

            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    finish();
                }
            });

            ab.show();
        } else {
            init();
        }
    }

    /**
     * Any exception is printed and swallowed; the result is always null and has no onPostExecute.
     */
    class StatisticsAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Interactive comm = new Interactive(Loading.this);
                comm.androidInstall();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * mHandler is created here on the main thread before the update task starts, because
     * loadingThread later posts showHall through it and a Handler posts to the thread that created
     * it.
     */
    private void init() {
        LogUtil.Verbose(TAG, "++++++++++++++++++++");
        startService(new Intent(getApplicationContext(), PlayerService.class));
        startService(new Intent(getApplicationContext(), DownloadService.class));

        BillListBusiness.getMusicBillList(this);

        mHandler = new Handler();

        try {
            // A failure here is only printed so a network check error does not stop startup.
            WifiUtil.getNetworkState(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        showLoadingGif();

        // Whether loadingThread starts is decided in this task's onPostExecute.
        UpdateAsyncTask task = new UpdateAsyncTask();
        task.execute(this.getString(R.string.query_update_info));
    }

    private void showLoadingGif() {
        try {
            gifView = (GifView) findViewById(R.id.ld_gif_loading);
            gifView.setGifImage(R.drawable.loading);
            gifView.showCover();
            gifView.showAnimation();
        } catch (Exception e) {
            LogUtil.Error(getClass().getName(), "show loading gif err: " + e.getMessage());
        }
    }

    class UpdateAsyncTask extends AsyncTask<String, Integer, UpdateInfo> {
        @Override
        protected UpdateInfo doInBackground(String... params) {
            UpdateInfo result = null;

            try {
                Interactive comm = new Interactive(getApplicationContext());
                // Returns null on any exception, which onPostExecute treats the same as no update.
                result = comm.queryUpdateInfo("lsj051", MainApplication.getVersion(), "TOM");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(UpdateInfo result) {
            // A null result or upgrade value 2 goes straight to loading; any other value shows the
            // update dialog instead.
            if (result == null || result.getUpgrade() == 2) {
                if (loadingThread != null && !loadingThread.isAlive()) {
                    loadingThread.start();
                }
            } else {
                // completed finishes this screen, cancel continues with loadingThread, and exit
                // finishes and kills the whole process.
                AutoUpdate adb = new AutoUpdate(Loading.this, result);
                adb.setOnUpdateListener(new AutoUpdate.OnUpdateListener() {
                    @Override
                    public void completed() {
                        finish();
                    }

                    @Override
                    public void cancel() {
                        loadingThread.start();
                    }

                    public void exit() {
                        Loading.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

                adb.showUpdateDialog();
            }
        }
    }


    /**
     * Runs off the main thread. readConfigInfo must come before autoLogin because autoLogin reads
     * the config that readConfigInfo hands to LoginBusiness. The finally block finishes the
     * activity even when a step throws.
     */
    private Thread loadingThread = new Thread() {
        @Override
        public void run() {
            try {
                dbserver = DBHelper.getInstance(getApplicationContext());

                readConfigInfo();

                autoLogin();

                try {
                    WifiUtil.getNetworkStatus(getApplicationContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Interactive intr = new Interactive(Loading.this);
                    intr.androidRun();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // UI work is posted to the main thread; showHall starts Main there.
                mHandler.post(showHall);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                finish();
            }
        }
    };


    /**
     * Runs on the main thread via mHandler; starting Main and then finishing removes this screen
     * from the back stack.
     */
    private Runnable showHall = new Runnable() {
        @Override
        public void run() {

            LogUtil.Verbose(TAG, "loadingg1:" + System.currentTimeMillis());

            Intent intent = new Intent();
            intent.setClass(Loading.this, Main.class);
            startActivity(intent);

            finish();
            LogUtil.Verbose(TAG, "loadingg2:" + System.currentTimeMillis());
        }
    };

    /**
     * Home and Back are consumed by returning true, so they do not leave this screen; other keys
     * keep default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Only the first cursor row is read, with columns 0 to 7 in the order of the setters below.
     * With no row, a default config is built and inserted. Any exception is logged and
     * LoginBusiness is not given a config.
     */
    private void readConfigInfo() {
        ConfigInfo ci = new ConfigInfo();
        try {
            Cursor cur = dbserver.queryConfigInfo();

            if (cur.moveToNext()) {
                ci.setUserId(cur.getInt(0));
                ci.setUserName(cur.getString(1));
                ci.setPassword(cur.getString(2));
                ci.setBandingcancle(cur.getInt(3));
                ci.setImsi(cur.getString(4));
                ci.setMobilePhone(cur.getString(5));
                ci.setWelcomeHint(cur.getString(6));
                ci.setSendMsgHint(cur.getString(7));
            } else {
                ci = null;
            }

            cur.close();

            if (ci == null) {
                String imsi = ToolUnits.getMobileIMSI(this);
                // Built from zeros, empty strings, the device IMSI and the two hint texts from
                // resources, then inserted so the next start finds a row.
                ci = new ConfigInfo(0, "", imsi, "", 0, "", "",
                        this.getString(R.string.welcome_hint_value),
                        this.getString(R.string.send_msg_hint_value));
                dbserver.insertConfigInfo(ci);
            }

            LoginBusiness.setConfigInfo(ci);
        } catch (Exception e) {
            LogUtil.Error(Loading.TAG, "read config info fail, err:" + e.getMessage());
        }
    }

    /**
     * Runs only while no phone is bound. It fills in the IMSI from the device if the config lacks
     * one and asks the server for the bound phone number. It then stores and republishes the
     * config. A failed insert is only logged; other exceptions propagate, since the finally block
     * is empty.
     */
    private void updateBandingMobilePhone() {
        if (!LoginBusiness.isBandingMobile()) {
            Interactive inter = new Interactive(this);
            try {
                ConfigInfo ci = LoginBusiness.getConfigInfo();
                if (ci != null) {
                    String imsi = ci.getImsi();
                    if (imsi == null || imsi.equals("")) {
                        imsi = ToolUnits.getMobileIMSI(this);
                        ci.setImsi(imsi);
                    }

                    if (imsi != null && !imsi.equals("")) {
                        String mobileph = inter.queryIsBindPhone(imsi);
                        ci.setMobilePhone(mobileph);

                        LogUtil.Verbose(TAG, "PhoneNumber:" + mobileph);
                    }

                    try {
                        dbserver.insertConfigInfo(ci);
                    } catch (Exception e) {
                        LogUtil.Error(TAG, "insertConfigInfo, err:" + e.getMessage());
                    }

                    LoginBusiness.setConfigInfo(ci);
                }
            } finally {

            }
        }
    }

    /**
     * Logs in only when auto-login is enabled, no session exists, a config is present and both
     * name and password are non-empty. It runs on loadingThread, so the network login stays off
     * the main thread, and a failure is only logged.
     */
    private void autoLogin() {
        if (LoginBusiness.isAutoLogin(this)) {
            ConfigInfo ci = LoginBusiness.getConfigInfo();

            boolean isLogin = LoginBusiness.isLogin();
            if (isLogin == false && ci != null) {
                String userName = ci.getUserName();
                String pwd = ci.getPassword();

                if (userName != null && !userName.equals("")) {
                    if (pwd != null && !pwd.equals("")) {
                        try {
                            LoginBusiness.loginServer(this, userName, pwd);

                            LogUtil.Verbose(getClass().getName(), "auto login succes");
                        } catch (Exception e) {
                            LogUtil.Error(getClass().getName(),
                                    "auto login err: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }
}
