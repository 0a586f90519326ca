package com.hcl.test.lt.har.util;

/**
 * Connection details for HAR entries as handed out by IHarReader; times are in milliseconds.
 */
@SuppressWarnings("nls")
public interface IConnectionInfo {

	public long getBaseConnectionNumber();

	public long getConnectionNumber();

	public boolean isSecured();

	public String getCipherSuite();

	public String getHttpVersion();

	public String getSslProtocol();

	public boolean useSni();

	public String getServerIp();

	public String getServerHost();

	public int getServerPort();

	public String getClientHost();

	public int getClientPort();

	/**
	 * @return The start time in milliseconds from Epoch.
	 */
	public long getStartTime();

	/**
	 * @return the time it took to establish the connection in milliseconds.
	 */
	public long getDuration();
}
