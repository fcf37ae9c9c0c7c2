package com.belnevia.scc.api.open.application;

import java.util.Map;

import unnamed.AppPage;
import unnamed.AppQuery;
import unnamed.AppQueryOptions;

/** The server's application service: the app catalogue and the user's apps. */
public interface OApplicationService {

	interface Iface {
		/** A page of the catalogue's apps matching the query, with the parts the options ask for. */
		AppPage queryApplications(AppQuery query, AppQueryOptions options) throws Exception;

		/** Adds the counts (app id to downloads) to the apps' download statistics. */
		void downApp(Map<Long, Long> appIdToCount);
	}
}
