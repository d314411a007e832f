/*
 * Robolectric tests of HtmlSource loading with a time limit. load() builds a source whose
 * placeholder records every html string it receives, starts a load with a 5000 ms limit, and
 * returns its WebView's shadow so each test can drive the page callbacks. One test finishes the
 * page first; the other lets the limit pass.
 */
package com.renvenia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HtmlSourceTest
{
    private final List<String> received = new ArrayList<String>();

    private ShadowWebView load() {
        final HtmlSource source = new HtmlSource(RuntimeEnvironment.getApplication(), new HtmlSource.Placeholder() {
            @Override
            public void onHtml(final String html) {
                HtmlSourceTest.this.received.add(html);
            }
        });
        source.load("file:///page.html", 5000L);
        return shadowOf(HtmlSource.getWebView(source));
    }

    @Test
    public void aFinishedPageHandsItsUnescapedMarkupOnAndTheTimeoutNoLongerFires() {
        final ShadowWebView page = this.load();
        page.getWebViewClient().onPageFinished(null, "file:///page.html");
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html><body>a \\u003Cb\\u003E \\\"c\\\"</body></html>\"");
        assertEquals(List.of("\"<html><body>a <b> \"c\"</body></html>\""), this.received);
        // Idling well past the 5 s limit shows the finished page cancelled the timeout, since a
        // second delivery would raise the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, this.received.size());
    }

    @Test
    public void theTimeoutStopsTheLoadAndHandsOnWhatThereIs() {
        final ShadowWebView page = this.load();
        // At 4 s the limit has not passed, so nothing is delivered. The next 2 s crosses 5 s and
        // triggers the evaluation whose callback is answered below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, this.received.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"<html></html>\"");
        assertEquals(List.of("\"<html></html>\""), this.received);
    }
}
