package com.renvenia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Loads a page in a MyWebView and hands its rendered markup to a Placeholder, when the page
 * finishes or when the timeout stops the load. Static accessors let the page-load client reach
 * this source's WebView, loading flag, handler, timeout task, HTML and placeholder.
 */
public class HtmlSource
{
    private final MyWebView webView;
    private boolean loading;
    private final Handler handler;
    private final Runnable timeoutRunnable;
    private String html;
    private final Placeholder placeholder;

    public HtmlSource(final Context context, final Placeholder placeholder) {
        this.placeholder = placeholder;
        this.handler = new Handler(Looper.getMainLooper());
        this.webView = new MyWebView(context);
        this.webView.getSettings().setJavaScriptEnabled(true);
        final PageClient client = new PageClient(this);
        this.webView.setWebViewClient(client);
        // The timeout stops the load and reads whatever has rendered, as a finished page does.
        this.timeoutRunnable = () -> {
            this.webView.stopLoading();
            client.onPageFinished(this.webView, this.webView.getUrl());
        };
    }

    public void load(final String url, final long timeoutMillis) {
        this.loading = true;
        this.handler.postDelayed(this.timeoutRunnable, timeoutMillis);
        this.webView.loadUrl(url);
    }

    static MyWebView getWebView(final HtmlSource source) {
        return source.webView;
    }

    static boolean setLoading(final HtmlSource source, final boolean loading) {
        return source.loading = loading;
    }

    static Handler getHandler(final HtmlSource source) {
        return source.handler;
    }

    static Runnable getTimeoutRunnable(final HtmlSource source) {
        return source.timeoutRunnable;
    }

    static String setHtml(final HtmlSource source, final String html) {
        return source.html = html;
    }

    static Placeholder getPlaceholder(final HtmlSource source) {
        return source.placeholder;
    }

    public static class Placeholder
    {
        /**
         * Receives the page's markup, or null when none could be read.
         */
        public void onHtml(final String html) {
        }
    }

    /**
     * Page-load client for an HtmlSource. When the page finishes it cancels the pending timeout and
     * reads the rendered markup back out of the WebView.
     */
    static class PageClient extends WebViewClient {
        HtmlSource source;

        PageClient(final HtmlSource htmlSource) {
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
                HtmlSource.getWebView(this.source).setWebChromeClient(new WebChromeClient());
                HtmlSource.setLoading(this.source, false);
                if (HtmlSource.getHandler(this.source) != null) {
                    // Removing the timeout keeps it from firing once the page has finished.
                    HtmlSource.getHandler(this.source).removeCallbacks(HtmlSource.getTimeoutRunnable(this.source));
                }
                // read the rendered page markup back from the WebView
                HtmlSource.getWebView(this.source).evaluateJavascript("(function() { return document.getElementsByTagName('html')[0].outerHTML; })();", this::onHtmlReceived);
            }
            catch (final Throwable t) {
                // Errors are only printed and never leave this callback.
                t.printStackTrace();
            }
        }
    }
}
