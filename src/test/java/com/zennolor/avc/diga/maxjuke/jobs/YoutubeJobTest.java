/*
 * Checks the YouTube screen. Its WebView first loads the youtube_url string. After the page moves
 * on, the title bar's right button brings back a WebView whose last loaded URL is that start URL
 * again.
 */
package com.zennolor.avc.diga.maxjuke.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import com.zennolor.avc.diga.maxjuke.R;
import org.junit.Test;
import standin.AppTestBase;

public class YoutubeJobTest extends AppTestBase {
    @Test
    public void theWebViewLoadsYoutubeUrlAndTheRightButtonReturnsToIt() throws Exception {
        connect(13);
        settle(3000);
        tap(activity.getString(R.string.ms_1_9_youtube));
        String start = activity.getString(R.string.youtube_url);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals(start, shadowOf(web).getLastLoadedUrl());
        // The page moves away from the start URL, so the check below can only pass if the right
        // button loads the start URL again.
        web.loadUrl(start + "watch?v=1");
        activity.findViewById(R.id.buttonRight).performClick();
        settle(1000);
        // The WebView is looked up again, so the check reads whichever WebView is now on screen.
        WebView again = activity.findViewById(R.id.webview);
        assertEquals(start, shadowOf(again).getLastLoadedUrl());
    }
}
