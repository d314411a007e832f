package com.renvenia;

import android.os.Handler;

/**
 * Static accessors let the page-load client reach this source's WebView, loading flag, handler,
 * timeout task, HTML and placeholder.
 */
public class HtmlSource
{
    static Object getWebView(final HtmlSource source) {
        throw null;
    }

    static boolean setLoading(final HtmlSource source, final boolean loading) {
        throw null;
    }

    static Handler getHandler(final HtmlSource source) {
        throw null;
    }

    static Runnable getTimeoutRunnable(final HtmlSource source) {
        throw null;
    }

    static String setHtml(final HtmlSource source, final String html) {
        throw null;
    }

    static Placeholder getPlaceholder(final HtmlSource source) {
        throw null;
    }

    public static class Placeholder
    {
    }
}
