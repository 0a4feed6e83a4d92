/*
 * Opens the 我的 tab, clicks rl_my_fans, and builds WebViewActivity from the intent that click
 * started. It checks that the first page is the my_topic_list_url string and that the top bar is
 * gone. It then drives the page's WebViewClient and back key through the web view's shadow.
 * canGoBack is set on the shadow by hand, because no real page history exists, so the two back
 * presses test each case.
 */
package com.norvavel.music.fm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.norvavel.music.fm.ActivityGroupHost;
import com.norvavel.music.fm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** N19: a web page of the server, opened from the 我的 tab; links stay in it and back goes through them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ActivityGroupHost.RealParent.class, ActivityGroupHost.RealActivityGroup.class})
public class WebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void myTopicsOpenInAPageWhoseLinksAndBackStayInIt() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.SetbarClickEvent(4);
        main.getCurrentActivity().findViewById(R.id.rl_my_fans).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.wv);
        assertEquals(app.getString(R.string.my_topic_list_url), shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.rl_top).getVisibility());

        String link = "http://127.0.0.1:8637/topic?id=1";
        // Returning true and loading the link itself keeps the link in this web view rather than
        // in another app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        // While the web view can go back, back goes through its history and the page stays open.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // With no history left, back finishes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
