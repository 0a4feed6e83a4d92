/*
 * Shows the help FAQ page in an embedded WebView, loading its address from a string resource and
 * keeping every followed link inside the same view.
 */
package com.dordavo.android.act;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvavel.music.fm.R;

public class HelpFAQ extends Base {
    
    static final String FAQ_URL = "http://fm.norvavel.com/doc/mobile/qa.html";
    private WebView wvKParty;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_faq);
        
        wvKParty = (WebView) findViewById(R.id.wv_kparty);
        WebSettings webSettings = wvKParty.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        wvKParty.setInitialScale(100); 
        wvKParty.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this WebView
                // instead of handing it to another app.
                wvKParty.loadUrl(url);

                return true;
            }
        });
        
        wvKParty.loadUrl(getString(R.string.faq_url));
    }
}
