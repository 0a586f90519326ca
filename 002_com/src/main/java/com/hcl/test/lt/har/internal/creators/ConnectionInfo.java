/*
 * Mutable holder for one network connection recovered from a HAR capture: TLS state, HTTP version,
 * server and client endpoints, timing and numbering. Readers create it with the no-argument
 * constructor, fill it through the setters and hand it out as IConnectionInfo. The getters only
 * return the stored values, so anything not set keeps the Java default of null, false or 0.
 */
package com.hcl.test.lt.har.internal.creators;

import com.hcl.test.lt.har.util.IConnectionInfo;

public class ConnectionInfo implements IConnectionInfo {
		/**
		 * Set from an https URL scheme and, in FiddlerReader, also from a recorded TLS handshake.
		 */
		private boolean isSecured;
		private String cipherSuite;
		private String httpVersion;
		private String sslProtocol;
		private boolean useSni;
		private String serverIp;
		private String serverHost;
		/**
		 * Holds the explicit URL port or the scheme default, as filled by the readers. It stays 0
		 * when the URL could not be parsed.
		 */
		private int serverPort;
		private String clientHost;
		private int clientPort;
		/**
		 * Entry start in the units returned by HarReader.dateToLong.
		 */
		private long startTime;
		/**
		 * Sum of the entry's connect and DNS timings, with negative timings counted as zero,
		 * truncated to whole units.
		 */
		private long duration;
		/**
		 * Number given to the underlying connection. For a plain connection connectionNumber
		 * equals it; for a secured one connectionNumber is the next number. For example, base 3
		 * gives connection 4.
		 */
		private long baseConnectionNumber;
		private long connectionNumber;
		
		public ConnectionInfo() {
		
		}
		
		@Override
		public boolean isSecured() {
			return isSecured;
		}

		@Override
		public String getCipherSuite() {
			return cipherSuite;
		}

		@Override
		public String getHttpVersion() {
			return httpVersion;
		}

		@Override
		public String getSslProtocol() {
			return sslProtocol;
		}

		@Override
		public boolean useSni() {
			return useSni;
		}

		@Override
		public String getServerIp() {
			return serverIp;
		}

		@Override
		public String getServerHost() {
			return serverHost;
		}

		@Override
		public int getServerPort() {
			return serverPort;
		}

		@Override
		public String getClientHost() {
			return clientHost;
		}

		@Override
		public int getClientPort() {
			return clientPort;
		}

		@Override
		public long getStartTime() {
			return startTime;
		}

		@Override
		public long getDuration() {
			return duration;
		}
		@Override
		public long getBaseConnectionNumber() {
			return baseConnectionNumber;
		}
		@Override
		public long getConnectionNumber() {
			return connectionNumber;
		}

		public void setSecured(boolean isSecured) {
			this.isSecured = isSecured;
		}

		public void setCipherSuite(String cipherSuite) {
			this.cipherSuite = cipherSuite;
		}

		public void setHttpVersion(String httpVersion) {
			this.httpVersion = httpVersion;
		}

		public void setSslProtocol(String sslProtocol) {
			this.sslProtocol = sslProtocol;
		}

		public void setUseSni(boolean useSni) {
			this.useSni = useSni;
		}

		public void setServerIp(String serverIp) {
			this.serverIp = serverIp;
		}

		public void setServerHost(String serverHost) {
			this.serverHost = serverHost;
		}

		public void setServerPort(int serverPort) {
			this.serverPort = serverPort;
		}

		public void setClientHost(String clientHost) {
			this.clientHost = clientHost;
		}

		public void setClientPort(int clientPort) {
			this.clientPort = clientPort;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public void setBaseConnectionNumber(long baseConnectionNumber) {
			this.baseConnectionNumber = baseConnectionNumber;
		}

		public void setConnectionNumber(long connectionNumber) {
			this.connectionNumber = connectionNumber;
		}
	}
