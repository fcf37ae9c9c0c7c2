/*
 * Passes the four share fields to the ShareDelegate unchanged.
 */
package com.belnevia.wisedu.bean;

import unnamed.ShareDelegate;

/** What the user does with a page they visit: sharing it. */
public class Visitor {

	public void share(ShareDelegate shareDelegate, String title, String body, String iconUrl, String url) {
		shareDelegate.share(title, body, iconUrl, url);
	}
}
