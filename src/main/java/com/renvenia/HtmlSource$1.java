package com.renvenia;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Page-load client for an HtmlSource. When the page finishes it cancels the pending timeout and
 * reads the rendered markup back out of the WebView.
 */
class HtmlSource$1 extends WebViewClient {
    HtmlSource source;

    HtmlSource$1(final HtmlSource htmlSource) {
        super();
        this.source = htmlSource;
    }

    /**
     * The callback value is JSON-encoded, so unescapeJava turns its backslash escapes back into
     * characters.
     */
    private void onHtmlReceived(final String html) {
        String text = null;
        if (html != null) {
            text = HtmlSource.setHtml(this.source, StringEscapeUtils.unescapeJava(html));
        }
        HtmlSource.getPlaceholder(this.source).onHtml(text);
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        try {
            ((MyWebView)HtmlSource.getWebView(this.source)).setWebChromeClient(new WebChromeClient());
            HtmlSource.setLoading(this.source, false);
            if (HtmlSource.getHandler(this.source) != null) {
                // Removing the timeout keeps it from firing once the page has finished.
                HtmlSource.getHandler(this.source).removeCallbacks(HtmlSource.getTimeoutRunnable(this.source));
            }
            // read the rendered page markup back from the WebView
            ((MyWebView)HtmlSource.getWebView(this.source)).evaluateJavascript("(function() { return document.getElementsByTagName('html')[0].outerHTML; })();", value -> onHtmlReceived(value));
        }
        catch (final Throwable t) {
            // Errors are only printed and never leave this callback.
            t.printStackTrace();
        }
    }
}
