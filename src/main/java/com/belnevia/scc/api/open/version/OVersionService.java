/*
 * Single version check: sends the client's version string and ClientType, and gets an UpgradeInfo
 * back through the callback.
 */
package com.belnevia.scc.api.open.version;

import unnamed.Callback;
import unnamed.ClientType;
import unnamed.UpgradeInfo;

/** The server's version service: whether a newer version of the client exists. */
public interface OVersionService {

    interface AsyncIface {
        void getUpgradeInfo(String version, ClientType clientType, Callback<UpgradeInfo> callback);
    }
}
