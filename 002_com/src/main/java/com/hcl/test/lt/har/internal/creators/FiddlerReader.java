/*
 * Reader for HAR files written by Fiddler, which tags each entry with a connection id. The first
 * entry seen on an id builds a ConnectionInfo that is cached under that id, and later entries look
 * it up. Details come from the request URL, the response HTTP version and, when present, the TLS
 * handshake text Fiddler stores as post data. Numbers come from one counter shared by all
 * connections of this reader, so the order of createConnection calls decides them.
 */
package com.hcl.test.lt.har.internal.creators;

import com.hcl.test.lt.har.model.HarEntry;
import com.hcl.test.lt.har.model.HarLogRoot;
import com.hcl.test.lt.har.model.HarPostData;
import com.hcl.test.lt.har.model.HarRequest;
import com.hcl.test.lt.har.util.HarReader;
import com.hcl.test.lt.har.util.IConnectionInfo;
import com.hcl.test.lt.har.util.IHarReader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FiddlerReader extends BaseReader implements IHarReader {

	private static String SSL_PREFIX="A SSLv3-compatible ClientHello handshake was found";
	/**
	 * Keyed by the entry's connection string. A second createConnection for the same id replaces
	 * the stored info.
	 */
	protected Map<String, IConnectionInfo> connectionMap = new HashMap<String, IConnectionInfo>();
	private long connectionNumber = 1;
	
    public FiddlerReader(HarLogRoot root) {
    	super(root);
 	 }
	
	@Override
	public IConnectionInfo getConnection(HarEntry entry) {
		// Returns null until createConnection has run for this entry's connection id.
		return connectionMap.get(entry.getConnection());
	}
	
	@Override
	public IConnectionInfo createConnection(HarEntry entry) {
		IConnectionInfo ret=parseConnectionInfo(entry);
		connectionMap.put(entry.getConnection(), ret);
		return ret;
	}

	private IConnectionInfo parseConnectionInfo(HarEntry entry) {
		ConnectionInfo c = new ConnectionInfo();
		c.setBaseConnectionNumber(this.connectionNumber);
		// Base and connection number start out equal, and the post-increment moves the shared
		// counter on.
		c.setConnectionNumber(this.connectionNumber++);
		c.setStartTime(HarReader.dateToLong(entry));
		// Negative timings, which HAR uses for "not applicable", count as zero. The sum is
		// truncated: connect 12.7 and dns -1 give 12.
		c.setDuration((long) (Math.max(0.0, entry.getTimings().getConnect()) + Math.max(0.0, entry.getTimings().getDns())));
		c.setSecured(false);
		HarRequest request = entry.getRequest();
		c.setServerIp(entry.getServerIPAddress());
		if(request!=null) {
			String u=request.getUrl();
			if(u!=null) {
				try {
					URL url=new URL(u);
					// URL.getPort is -1 when no port is written, so the scheme default is used
					// instead, e.g. 443 for https and 80 for http.
					int port=url.getPort()!=-1?url.getPort():url.getDefaultPort();
					c.setServerPort(port);
					c.setServerHost(url.getHost());
					c.setSecured(url.getProtocol().equalsIgnoreCase("https"));
				} catch (MalformedURLException e) {
					// A bad URL leaves port 0, host null and secured false.
					e.printStackTrace();
				}
			}
			
			String httpVersion=entry.getResponse().getHttpVersion();
			
			// The version is stored lower-cased, e.g. HTTP/1.1 becomes http/1.1. The post-data
			// branches below may overwrite it.
			c.setHttpVersion(httpVersion.toLowerCase());
			
			HarPostData postData=request.getPostData();
			if(postData!=null) {
				String text = postData.getText();
				// Fiddler records the TLS handshake details as the post data of the CONNECT request
				if(text!=null && text.startsWith(SSL_PREFIX)) {
					c.setSecured(true);
					 // Only the "Version: 3.3" line is matched. The text in parentheses is mapped
					 // to Java-style protocol names, and any other value leaves the protocol null.
					 Pattern p = Pattern.compile("Version: 3.3 \\((.*)\\)");
					    Matcher matcher = p.matcher( text );
					    if(matcher.find()) {
					    	String tls=matcher.group(1);
					    	if(tls!=null) {
								if(tls.equals("TLS/1.2")) {	
									c.setSslProtocol("TLSv1.2");
								}else if(tls.equals("TLS/1.1")) {
									c.setSslProtocol("TLSv1.1");
								}else if(tls.equals("TLS/1.0")) {
									c.setSslProtocol("TLSv1");
								}else if(tls.equals("SSL/3.0")) {
									c.setSslProtocol("SSLv3");
								}
					    	}
					    }
					    
					    c.setUseSni(false);
					    
				    // A server_name line means the ClientHello carried SNI. The tab-separated host
				    // is compared with the URL host only to log a mismatch.
				    p = Pattern.compile("server_name\\t(.*)");
					    matcher = p.matcher( text );
					    if(matcher.find()) {
					    	String host = matcher.group(1);
					    	if(!host.equalsIgnoreCase(c.getServerHost())) {
					    		System.err.println("SNI and URL are not the same: " + host + " - "+ c.getServerHost());
					    	}
					    	c.setUseSni(true);
					    }
					    
				}else {
					// Post data that is not a handshake gets the defaults TLSv1.2, http/1.1 and
					// SNI, while secured keeps what the URL scheme set.
					c.setSslProtocol("TLSv1.2");
					c.setHttpVersion("http/1.1");
					c.setUseSni(true);
				}
			}
		}
		// A secured connection takes one more number for the tunnel on top of the base connection
		if(c.isSecured()) {
			// With the counter at 3, an https entry gets base 3, then connection number 4, and
			// leaves the counter at 5.
			c.setConnectionNumber(this.connectionNumber++);
		}
		return c;
	}
	
	@Override
	public int getHarConfidenceLevel() {
		return 5;
	}
}
