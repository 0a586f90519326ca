package com.hcl.test.remote.shared;

/**
 * This class is used to define static variables used by the ROM demon and the ROM agent.
 *
 */
public final class RemoteDefinitions {

	/** URI for the remote gate */
	public static final String REMOTE_ENDPOINT = "/remote-gate";

	/** Name of the client clock header */
	public static final String REMOTE_CLIENT_CLOCK_HEADER = "X-RMS-Client-Clock";

	/**
	 * Timeout in milliseconds used by the agent to check the connection availability
	 * with the demon.
	 */
	public final long CHECK_CONNECTIVITY_TIMEOUT_MILLIS = Long
			.getLong(RemoteDefinitions.class.getName() + ".checkConnectivityTimeoutMillis", 1000L);

	/**
	 * Timeout in milliseconds used by the agent for long polling.
	 */
	public final long LONG_POLLING_TIMEOUT_MILLIS = Long
			.getLong(RemoteDefinitions.class.getName() + ".longPollingTimeoutMillis", 30000L);

	/**
	 * Timeout in milliseconds used to determine that the agent is lost if it has
	 * not issued any request for this delay.
	 */
	public final long REMOTE_CLIENT_LOST_TIMEOUT_MILLIS = Long
			.getLong(RemoteDefinitions.class.getName() + ".remoteClientLostTimeoutMillis", 60000L);

	/** Instance of this class (singleton) */
	private static RemoteDefinitions instance;

	/**
	 * Gets the instance of this class.
	 *
	 * @return The instance to be used
	 */
	public static RemoteDefinitions getInstance() {
		if (instance == null) {
			instance = new RemoteDefinitions();
		}
		return instance;
	}

}
