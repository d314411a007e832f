package com.renvenia;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        final HtmlSource$1 client = new HtmlSource$1(this);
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

    static Object getWebView(final HtmlSource source) {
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
}
