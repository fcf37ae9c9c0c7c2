/*
 * Extracts four share fields from a URL's query string into a WebShareBean.
 */
package unnamed;

import android.net.Uri;

import com.belnevia.wisedu.bean.WebShareBean;

/** Reads the share fields a page's URL carries: shareTitle, shareBody, shareIconUrl, shareUrl. */
public class WebShareParser {

	/** Never null; fields the URL lacks stay null. */
	public static WebShareBean parse(String url) {
		// String.valueOf turns a null url into the text null, so parsing goes ahead instead of
		// throwing. That text has no query, so every field comes back null.
		Uri uri = Uri.parse(String.valueOf(url));
		// Opaque URIs such as mailto: ones have no query, and getQueryParameter throws on them, so
		// they get an empty bean instead.
		if (!uri.isHierarchical()) {
			return new WebShareBean();
		}
		return new WebShareBean(uri.getQueryParameter("shareTitle"), uri.getQueryParameter("shareBody"),
				uri.getQueryParameter("shareIconUrl"), uri.getQueryParameter("shareUrl"));
	}
}
