package com.renvenia;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView that an HtmlSource loads its page in.
 */
public class MyWebView extends WebView
{
    public MyWebView(final Context context) {
        super(context);
    }
}
