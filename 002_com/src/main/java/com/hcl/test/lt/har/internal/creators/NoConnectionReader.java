/*
 * Reader for HAR files whose entries carry no connection id. It groups entries by host, port and
 * scheme and treats a connection as free once its last exchange has ended. getConnection scans the
 * known connections for a free one with the same key and moves its end time forward. When none is
 * found, createConnection builds a new ConnectionInfo and records the entry's end time. Numbering
 * uses one counter in call order, and TLS details are assumed rather than parsed.
 */
package com.hcl.test.lt.har.internal.creators;

import com.hcl.test.lt.har.model.HarEntry;
import com.hcl.test.lt.har.model.HarLogRoot;
import com.hcl.test.lt.har.model.HarRequest;
import com.hcl.test.lt.har.util.HarReader;
import com.hcl.test.lt.har.util.IConnectionInfo;
import com.hcl.test.lt.har.util.IHarReader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class NoConnectionReader extends BaseReader implements IHarReader {

	  private long connectionNumber;

	/**
	 * Connection defines no equals or hashCode, so keys are distinct objects and several
	 * connections can share one endpoint key.
	 */
	protected Map<Connection, IConnectionInfo> connectionMap = new HashMap<Connection, IConnectionInfo>();
	
    public NoConnectionReader(HarLogRoot root) {
    	super(root);
    	this.connectionNumber = 1;
	}
	
	@Override
	public IConnectionInfo createConnection(HarEntry entry) {
		String key=buildKey(entry);
		IConnectionInfo ret=parseConnectionInfo(entry);
		Connection i = new Connection(key);
		// Recording the end here makes a later entry reuse this connection only if it starts at or
		// after this time.
		i.setLastEndTime(endTime(entry));
		connectionMap.put(i, ret);
		return ret;
	}

	/**
	 * Adds the entry's total time, or the sum of its timings when time is absent, to its start.
	 * For example, start 1000 and time 250 give 1250.
	 */
	private static long endTime(HarEntry entry) {
		long time = HarReader.dateToLong(entry);
		if(entry.getTime()!=null) {
			time+= entry.getTime();
		}else {
			time+= HarReader.sumTimings(entry);
		}
		return time;
	}

	@Override
	public IConnectionInfo getConnection(HarEntry entry) {
		String key = buildKey(entry);
		// Reuse a connection to the same endpoint only once its last exchange has ended
		for(Connection i:connectionMap.keySet()) {
			// The check uses <=, so an entry starting exactly at the last end time may reuse the
			// connection.
			if(i.getKey().equalsIgnoreCase(key) && i.getLastEndTime()<=HarReader.dateToLong(entry)) {
				i.setLastEndTime(endTime(entry));
				return connectionMap.get(i);
			}
		}
		// Returns null when no connection for this endpoint exists or every matching one is still
		// busy.
		return null;
	}

	private IConnectionInfo parseConnectionInfo(HarEntry entry) {
		ConnectionInfo c = new ConnectionInfo();
		c.setBaseConnectionNumber(this.connectionNumber);
		c.setConnectionNumber(this.connectionNumber++);
		c.setStartTime(HarReader.dateToLong(entry));
		long duration = 0;
		Double x = entry.getTimings().getConnect();
		// x is unboxed here. The compound += on a long truncates after each addition, so connect
		// 12.7 and dns 3.6 give 12 then 15, where FiddlerReader would give 16.
		if(x>=0) {
			duration += x;
		}
		x = entry.getTimings().getDns();
		if(x>=0) {
			duration += x;
		}
		c.setDuration(duration);
		c.setSecured(false);
		HarRequest request = entry.getRequest();
		c.setServerIp(entry.getServerIPAddress());
		String httpVersion = entry.getResponse().getHttpVersion();
		c.setHttpVersion(computeHttpVersion(httpVersion));
		if(request!=null) {
			String u=entry.getRequest().getUrl();
			if(u!=null) {
				try {
					URL url=new URL(u);
					int port=url.getPort()!=-1?url.getPort():url.getDefaultPort();
					c.setServerPort(port);
					c.setServerHost(url.getHost());
					c.setSecured(url.getProtocol().equalsIgnoreCase("https"));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}

		}
		// With no handshake data to read, a secured connection gets a second number and the fixed
		// values TLSv1.2 and SNI.
		if(c.isSecured()) {
			c.setConnectionNumber(this.connectionNumber++);
			c.setUseSni(true);
			c.setSslProtocol("TLSv1.2");
		}

		return c;
	}

	private String buildKey(HarEntry entry) {
		// Random fallback so entries without a usable URL never share a connection
		String ret = ""+Math.random();
		HarRequest request=entry.getRequest();
		if(request!=null) {
			String u=request.getUrl();
			if(u!=null) {
				try {
					URL url=new URL(u);
					return url.getHost() + ":" + url.getPort() + ":" + url.getProtocol();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}		
		return ret;
	}
	
	private String computeHttpVersion(String harInitialVersion) {
		String lowerCased = harInitialVersion.toLowerCase();
		// A version of "https" is mapped to http/1.1; any other value is only lower-cased.
		if(lowerCased.equals("https")) {
			return "http/1.1";
		}
		return lowerCased;
	}
	
	/**
	 * Mutable map key that pairs an endpoint key with the end time of its latest exchange. Without
	 * equals, it is found by scanning the key set rather than by a lookup with a new instance.
	 */
	class Connection {
		private String key;
		private long lastEndTime;
		
		public Connection(String key) {
			this.key=key;
			this.lastEndTime = 0;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public long getLastEndTime() {
			return lastEndTime;
		}

		public void setLastEndTime(long lastEndTime) {
			this.lastEndTime = lastEndTime;
		}
	}
	
}
