/*
 * Adds a horizontal ProgressBar as a child and feeds it from its own WebChromeClient, hiding the
 * bar once progress reaches 100; a chrome client set later replaces this one and the bar stops
 * updating. setWebViewClient wraps the given client: redirects go to the redirect listener, while
 * other URL checks and the page-started, page-finished and error callbacks go to the given client.
 */
package com.belnevia.widget.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A WebView with a loading bar along its top. The client set through setWebViewClient is wrapped, so
 * that a redirect goes to the RedirectUrlListener (when one is set) instead of being followed.
 */
public class ProgressWebView extends WebView {

	public interface RedirectUrlListener {
		void onRedirect(WebView webView, String url);
	}

	private final ProgressBar progressBar;
	private RedirectUrlListener redirectUrlListener;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView layout params give the bar the full width, 8 px height and position 0,0.
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 8, 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void setRedirectUrlListener(RedirectUrlListener redirectUrlListener) {
		this.redirectUrlListener = redirectUrlListener;
	}

	@Override
	public void setWebViewClient(final WebViewClient client) {
		super.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				if (request.isRedirect() && redirectUrlListener != null) {
					redirectUrlListener.onRedirect(view, request.getUrl().toString());
					return true;
				}
				// Non-redirects, and redirects with no listener set, go to the client's String
				// form of the method.
				return client.shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				client.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				client.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
}
