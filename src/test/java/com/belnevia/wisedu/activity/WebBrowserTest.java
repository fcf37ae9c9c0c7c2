/*
 * Checks the in-app browser activity under Robolectric, against a stub server restarted for every
 * test. Each test builds the generated WebBroswerActivity_ with a page URL as the intent data. It
 * then drives the WebView through its shadow, calling the client's callbacks, the download
 * listener and the title bar's views directly, and checks what got loaded, started or queued. No
 * real page is fetched, so the test sets navigation history on the shadow where it matters.
 */
package com.belnevia.wisedu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnevia.bjlhdx.TestServer;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;
import unnamed.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The page URL goes in the intent's data, which the activity loads when it starts.
	 */
	private WebBroswerActivity open(String page) {
		Intent intent = new Intent(app, WebBroswerActivity_.class).setData(Uri.parse(server.baseUrl() + page));
		return Robolectric.buildActivity(WebBroswerActivity_.class, intent).setup().get();
	}

	/**
	 * The title bar is the first child of the layout's root. Within it the second child is the
	 * share button and the third is the title text.
	 */
	private static ViewGroup titleBar(WebBroswerActivity w) {
		return (ViewGroup) ((ViewGroup) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * A minimal main-frame GET request with no headers. It lets tests call
	 * shouldOverrideUrlLoading with a chosen URL and redirect flag.
	 */
	private static WebResourceRequest request(final String url, final boolean redirect) {
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return redirect;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return new HashMap<String, String>();
			}
		};
	}

	@Test
	public void loadsThePageWithItsSettingsAndTitle() {
		WebBroswerActivity w = open("pages/news.html");
		ShadowWebView web = shadowOf(w.webView);
		assertEquals(server.baseUrl() + "pages/news.html", web.getLastLoadedUrl());
		WebSettings settings = w.webView.getSettings();
		// Pages get JavaScript and DOM storage and always bypass the cache.
		assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
		// The title is copied into the title bar only when a page finishes, so the test calls that
		// callback by hand.
		web.getWebViewClient().onPageFinished(w.webView, web.getLastLoadedUrl());
		assertEquals(w.webView.getTitle(), ((TextView) titleBar(w).getChildAt(2)).getText().toString());
	}

	@Test
	public void linksLoadInPlaceBackGoesBackThenCloses() {
		WebBroswerActivity w = open("pages/news.html");
		WebViewClient client = shadowOf(w.webView).getWebViewClient();
		String library = server.baseUrl() + "pages/library.html";
		// An ordinary link is loaded in the same WebView.
		client.shouldOverrideUrlLoading(w.webView, request(library, false));
		assertEquals(library, shadowOf(w.webView).getLastLoadedUrl());
		shadowOf(w.webView).setCanGoBack(true);
		// The back command URL steps back through the WebView history when there is any, without
		// closing the activity.
		client.shouldOverrideUrlLoading(w.webView, request("bjlhdx://command/back", false));
		assertEquals(1, shadowOf(w.webView).getGoBackInvocations());
		assertFalse(w.isFinishing());
		shadowOf(w.webView).setCanGoBack(false);
		// With no history left, the back key closes the activity.
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}

	@Test
	public void shareSendsTheUrlsShareFieldsElseTitleAndUrl() throws Exception {
		WebBroswerActivity w = open("pages/openday.html?shareTitle=" + URLEncoder.encode("校园开放日", "UTF-8")
				+ "&shareBody=" + URLEncoder.encode("欢迎报名", "UTF-8"));
		// Sharing starts a chooser that wraps an ACTION_SEND intent. The subject and body come
		// from the shareTitle and shareBody query parameters, and the text is the body, a newline
		// and the current URL.
		titleBar(w).getChildAt(1).performClick();
		Intent send = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("校园开放日", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("欢迎报名\n" + w.currentUrl, send.getStringExtra(Intent.EXTRA_TEXT));

		// Without those parameters the page title becomes the subject, and the text is the title
		// followed by the URL.
		w = open("pages/news.html");
		shadowOf(w.webView).getWebViewClient().onPageFinished(w.webView, server.baseUrl() + "pages/news.html");
		titleBar(w).getChildAt(1).performClick();
		send = shadowOf(w).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(w.webView.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(w.webView.getTitle() + "\n" + server.baseUrl() + "pages/news.html", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void downloadGoesToTheSystemDownloadManager() {
		WebBroswerActivity w = open("pages/news.html");
		String zip = server.baseUrl() + "pages/handbook.zip";
		// Downloads are queued with the system DownloadManager under the URL and MIME type. They
		// land under Download/wisedu, named after the last segment of the URL.
		shadowOf(w.webView).getDownloadListener().onDownloadStart(zip, "", null, "application/zip", 200);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(zip, request.getUri().toString());
		assertEquals("application/zip", request.getMimeType());
		assertTrue(request.getDestination().getPath().endsWith("/Download/wisedu/handbook.zip"));
	}

	@Test
	public void redirectReloadsWithTheSessionTokenOnlyWhenValid() throws Exception {
		WebBroswerActivity w = open("pages/news.html");
		String library = server.baseUrl() + "pages/library.html";
		// A redirect while signed out is reloaded with no m-st header.
		shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, request(library, true));
		assertEquals(library, shadowOf(w.webView).getLastLoadedUrl());
		assertNull(shadowOf(w.webView).getLastAdditionalHttpHeaders().get("m-st"));

		TestServer.login(app, "student", "123456");
		// Once the user is signed in, a redirect is reloaded with the session token in m-st. A
		// redirect to another host gets no such header.
		shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, request(library, true));
		assertEquals(AccountManager.getInstance(app).getToken(), shadowOf(w.webView).getLastAdditionalHttpHeaders().get("m-st"));
		shadowOf(w.webView).getWebViewClient().shouldOverrideUrlLoading(w.webView, request("http://example.org/", true));
		assertNull(shadowOf(w.webView).getLastAdditionalHttpHeaders().get("m-st"));
	}
}
