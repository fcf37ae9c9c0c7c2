/*
 * The four share fields are set only through the constructor. The no-argument constructor leaves
 * them all null, and toString prints each field, a null one as "null".
 */
package com.belnevia.wisedu.bean;

/** What a web page offers to share; an empty field falls back to the page's title or URL. */
public class WebShareBean {
	private String shareTitle;
	private String shareBody;
	private String shareIconUrl;
	private String shareUrl;

	public WebShareBean() {
	}

	public WebShareBean(String shareTitle, String shareBody, String shareIconUrl, String shareUrl) {
		this.shareTitle = shareTitle;
		this.shareBody = shareBody;
		this.shareIconUrl = shareIconUrl;
		this.shareUrl = shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareBody() {
		return shareBody;
	}

	public String getShareIconUrl() {
		return shareIconUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	@Override
	public String toString() {
		return "WebShareBean{title=" + shareTitle + ", body=" + shareBody + ", iconUrl=" + shareIconUrl + ", url=" + shareUrl + "}";
	}
}
