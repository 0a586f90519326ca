package com.hcl.test.remote.server;

import com.hcl.test.remote.shared.RemoteClient;

/**
 * Interface to adhere to if one wants to be informed when a remote client is added to or removed from the registry.
 */
public interface IRemoteClientEventListener {
	void onRemoteClientAdded( RemoteClient remoteClient );
	void onRemoteClientRemoved( RemoteClient remoteClient );
}
