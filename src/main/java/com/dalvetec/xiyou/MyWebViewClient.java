/*
 * Loads each link a WebView follows in that same view instead of handing it to another app.
 */
package com.dalvetec.xiyou;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MyWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		view.loadUrl(url);

		return true;
	}
}
