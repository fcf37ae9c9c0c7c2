/*
 * Declares the calls of the application service. Iface methods return their answer directly;
 * AsyncIface methods take a Callback last. A client built with ServiceClient.create posts them to
 * the "oApplicationService" path, with each method's name as _m.
 */
package com.belnevia.scc.api.open.application;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import unnamed.AppItem;
import unnamed.AppPage;
import unnamed.AppQuery;
import unnamed.AppQueryOptions;
import unnamed.Callback;

/** The server's application service: the app catalogue and the user's apps. */
public interface OApplicationService {

	/**
	 * Blocking calls. queryApplications declares Exception, so its callers must handle a failed
	 * request. Through a ServiceClient proxy, a checked failure in downApp, which declares none,
	 * arrives wrapped in UndeclaredThrowableException.
	 */
	interface Iface {
		/** A page of the catalogue's apps matching the query, with the parts the options ask for. */
		AppPage queryApplications(AppQuery query, AppQueryOptions options) throws Exception;

		/** Adds the counts (app id to downloads) to the apps' download statistics. */
		void downApp(Map<Long, Long> appIdToCount);
	}

	/**
	 * Each method takes its callback as the last parameter. The Callback<Void> calls report only
	 * success or failure; nothing is decoded for them.
	 */
	interface AsyncIface {
		/** The user's home apps in their order. */
		void queryUserApplications(Callback<ArrayList<AppItem>> callback);

		/** Puts the user's apps in order: group (0) to app id to position. */
		void orderUserApplications(Map<Short, Map<Long, Short>> orders, Callback<Void> callback);

		/** Puts the apps on the user's home, last. */
		void addUserApplications(Set<Long> appIds, Callback<Void> callback);

		/** Takes the apps off the user's home. */
		void removeUserApplications(Set<Long> appIds, Callback<Void> callback);
	}
}
