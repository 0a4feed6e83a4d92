/*
 * Shows the K-song web page in a WebView once the user is logged in, and exposes the logged-in id
 * to that page through a JavaScript object named kparty. onPageStarted records the host of each
 * page, and the bridge returns the id only while that host matches the host of KPARTY_URL. A
 * receiver registered in onCreate steps the WebView back one page when playback or FM starts, and
 * link clicks send the start broadcast in turn. Back presses unwind the WebView history first,
 * then the Main panel stack, and only then ask whether to exit.
 */
package com.dordavo.android.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordavo.android.app.MainApplication;
import com.dordavo.android.business.more.LoginBusiness;
import com.dordavo.android.views.common.Login;
import com.norvavel.music.fm.R;

public class KParty extends Activity {
    
    public static final String KPARTY_STRART_ACTION ="kparty_start_action"; //K歌 Start
    /**
     * Overwritten in onCreate with the string resource, so from then on isKpartyHost compares
     * against the resource address.
     */
    static String KPARTY_URL = "http://fm.norvavel.com/doc/mobile/kparty.html";
    private WebView wvKParty;
    KpartyReceiver mKpartyReceiver;
    boolean isLoaded;
    /**
     * Written by the WebView client and read by the bridge method, which the WebView calls on a
     * thread of its own; volatile makes the latest host visible there.
     */
    private volatile String currentHost;

    private static boolean isKpartyHost(String host) {
        return host != null && host.equalsIgnoreCase(Uri.parse(KPARTY_URL).getHost());
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_party);
        KPARTY_URL = getString(R.string.kparty_url);
        
        wvKParty = (WebView) findViewById(R.id.wv_kparty);
        WebSettings webSettings = wvKParty.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        wvKParty.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                currentHost = url != null ? Uri.parse(url).getHost() : null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wvKParty.loadUrl(url);

                // Every followed link also announces a K-song start, which other parts of the app
                // can listen for.
                Intent startIntent = new Intent(KPARTY_STRART_ACTION);
                KParty.this.sendBroadcast(startIntent);
                
                return true;
            }
        });
        
        class Do{
            public String getUserInfo(){
                if (!isKpartyHost(currentHost)) {
                    return null;
                }
                // An empty or missing id is returned as null, so the page sees the same value in
                // both cases.
                return !TextUtils.isEmpty(LoginBusiness.getTomId()) ? LoginBusiness.getTomId() : null;
            }
        }
        wvKParty.addJavascriptInterface(new Do(), "kparty");
        
        mKpartyReceiver = new KpartyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dordavo.musicplayerservice.startPlay");
        intentFilter.addAction("fm_start_action");
        registerReceiver(mKpartyReceiver , intentFilter);
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // isLoaded keeps later resumes from reloading the page once it has been loaded for a
        // logged-in user.
        if (LoginBusiness.isLogin()){
            if (!isLoaded){
                isLoaded = true;
                wvKParty.loadUrl(KPARTY_URL);
            }
        }else{
            new Login(KParty.this, new Login.LoginCallBack() {
                
                @Override
                public void loginCompleteDo(int result) {
                    // Result 1 loads the page; any other result calls Main.jump with 4 instead.
                    if (result == 1){
                        wvKParty.loadUrl(KPARTY_URL);
                    }else{
                        try{
                            MainApplication.getMain().jump(4, new Intent());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
    
    class KpartyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("com.dordavo.musicplayerservice.startPlay".equals(action) || "fm_start_action".equals(action)){
                try{
                    // Only one step back is taken per broadcast, and only when history exists.
                    if (wvKParty.canGoBack()){
                        wvKParty.goBack();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    
	@Override
	public void onBackPressed() {
	    try{
	        if (wvKParty.canGoBack()){
	            wvKParty.goBack();
	            return;
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    
	    try{
	        Main main = MainApplication.getMain();
	        // Otherwise the last view on Main's middle panel and its matching index are removed
	        // together, keeping the two stacks the same length.
	        if (main.getIndexs().size() > 0){
	            main.getMiddlePanel().removeViewAt(main.getMiddlePanel().getChildCount() - 1);
	            main.getIndexs().remove(main.getIndexs().size() - 1);
	            return;
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
        // The dialog is built on the parent activity because this screen runs inside one; exiting
        // and background play are both requested by broadcast.
        new AlertDialog.Builder(this.getParent())
        .setTitle("退出")
        .setMessage("你确定要退出?")
        .setPositiveButton("退出", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent("exit_action");
                KParty.this.sendBroadcast(intent);
            }
        })
        .setNeutralButton("后台播放", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent intent = new Intent("play_background_action");
                KParty.this.sendBroadcast(intent);
            }
        })
        .setNegativeButton("取消", null)
        .show();
	}
}
