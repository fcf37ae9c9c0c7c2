/*
 * Profile calls: getUser delivers the user as an OUser, and updateSimpleUser sends an OUser and
 * reports only success or failure.
 */
package com.belnevia.scc.api.open.identity;

import unnamed.Callback;

/** The server's identity service: the signed-in user's profile. */
public interface OIdentityService {

    interface AsyncIface {
        void getUser(Callback<OUser> callback);

        /** Saves the user's editable fields (nickname, QQ, e-mail, avatar, ...). */
        void updateSimpleUser(OUser user, Callback<Void> callback);
    }
}
