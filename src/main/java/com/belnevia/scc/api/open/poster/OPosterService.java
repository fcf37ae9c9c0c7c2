/*
 * Poster calls: query answers a PosterPage for a query and its options, and addPosterView counts
 * one view and reports only success or failure.
 */
package com.belnevia.scc.api.open.poster;

import unnamed.Callback;
import unnamed.PosterPage;
import unnamed.PosterQuery;
import unnamed.PosterQueryOptions;

/** The server's poster service: the posters of a place, and their view counts. */
public interface OPosterService {

    interface AsyncIface {
        void query(PosterQuery query, PosterQueryOptions options, Callback<PosterPage> callback);

        /** Counts one view of the poster. */
        void addPosterView(long posterId, Callback<Void> callback);
    }
}
