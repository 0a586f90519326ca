/*
 * Checks that HarReader picks a reader suited to the tool that wrote a HAR file, and that the
 * reader's timings and connections match hand-worked numbers. Each test writes the HAR text to a
 * temporary file through parse, sometimes after a prefix, then reads back entries, start times,
 * summed timings and connections. Call order matters for connections: createConnection must run
 * for an entry before getConnection can hand that object back for a later entry. Whether a later
 * entry gets it depends on when that entry starts compared with the end of the entry that last
 * used the connection.
 */
package com.hcl.test.lt.har.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hcl.test.lt.har.internal.creators.FiddlerReader;
import com.hcl.test.lt.har.internal.creators.NoConnectionReader;
import com.hcl.test.lt.har.model.HarEntry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HarReaderTest {

	/**
	 * The UTF-8 byte-order mark, written before PROXY_HAR so the reader has to cope with it ahead
	 * of the JSON.
	 */
	private static final byte[] BOM = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };

	/** As a browser writes it: fractional timings, -1 for phases that do not apply, fields the model leaves out. */
	private static final String BROWSER_HAR = "{\"log\": {\"version\": \"1.2\","
			+ " \"creator\": {\"name\": \"Firefox\", \"version\": \"128.0\"}, \"browser\": {\"name\": \"Firefox\"},"
			+ " \"pages\": [{\"id\": \"page_1\", \"pageTimings\": {\"onLoad\": 402}}],"
			+ " \"entries\": ["
			// no "time": its end is its start plus its summed timings, ssl being part of connect, 1 + 10 + 30 + 1 + 35 + 2 = 79
			+ entry("2024-05-02T10:15:30.000+02:00", null, "https://shop.example.com/", null,
					"{\"blocked\": 1.5, \"dns\": 10, \"connect\": 30.5, \"ssl\": 20, \"send\": 1, \"wait\": 35, \"receive\": 2}")
			// starts after the first ended: same endpoint, so it may reuse its connection
			+ "," + entry("2024-05-02T10:15:30.150+02:00", "71.0", "https://shop.example.com/cart", "item=42&qty=2",
					"{\"blocked\": 0.5, \"dns\": -1, \"connect\": -1, \"ssl\": -1, \"send\": 0.25, \"wait\": 64.5, \"receive\": 5.75}")
			// starts while the first is still running: a connection of its own
			+ "," + entry("2024-05-02T10:15:30.050+02:00", "38.0", "https://shop.example.com/logo.png", null,
					"{\"blocked\": 0, \"dns\": -1, \"connect\": -1, \"ssl\": -1, \"send\": 0, \"wait\": 33, \"receive\": 5}")
			+ "]}}";

	/** As a debugging proxy exports it: byte-order mark, integer timings, fields of its own, a CONNECT tunnel. */
	private static final String PROXY_HAR = "{\"log\": {\"version\": \"1.2\", \"comment\": \"exported\","
			+ " \"creator\": {\"name\": \"Fiddler\", \"version\": \"5.0\", \"comment\": \"http://proxy.example\"},"
			+ " \"entries\": [{\"_frame\": 7, \"startedDateTime\": \"2024-05-02T08:00:00.000Z\", \"time\": 250,"
			+ " \"connection\": \"51001\", \"serverIPAddress\": \"198.51.100.7\","
			+ " \"request\": {\"method\": \"CONNECT\", \"url\": \"https://secure.example.org/\", \"headers\": [],"
			+ " \"postData\": {\"mimeType\": \"\", \"text\": \"A SSLv3-compatible ClientHello handshake was found. Details:\\n"
			+ "Version: 3.3 (TLS/1.2)\\nRandom: 5A 3F\\nExtensions:\\n\\tserver_name\\tsecure.example.org\\n\"}},"
			+ " \"response\": {\"status\": 200, \"httpVersion\": \"HTTP/1.1\", \"_transferSize\": 0},"
			+ " \"timings\": {\"blocked\": 0, \"dns\": 12, \"connect\": 25, \"ssl\": -1, \"send\": 0, \"wait\": 200, \"receive\": 13}},"
			+ " {\"startedDateTime\": \"2024-05-02T08:00:00.300Z\", \"time\": 90, \"connection\": \"51001\","
			+ " \"request\": {\"method\": \"GET\", \"url\": \"https://secure.example.org/account\"},"
			+ " \"response\": {\"status\": 200, \"httpVersion\": \"HTTP/1.1\"},"
			+ " \"timings\": {\"blocked\": 0, \"dns\": 0, \"connect\": 0, \"ssl\": -1, \"send\": 1, \"wait\": 80, \"receive\": 9}},"
			+ " {\"startedDateTime\": \"2024-05-02T08:00:01.000Z\", \"time\": 40, \"connection\": \"51002\","
			+ " \"request\": {\"method\": \"GET\", \"url\": \"http://plain.example.org:8080/\"},"
			+ " \"response\": {\"status\": 200, \"httpVersion\": \"HTTP/1.1\"},"
			+ " \"timings\": {\"blocked\": 0, \"dns\": 3, \"connect\": 4, \"ssl\": -1, \"send\": 0, \"wait\": 30, \"receive\": 3}}"
			+ "]}}";

	/**
	 * Gives each test its own temporary directory, removed after the test, for the files parse
	 * writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds the JSON of one browser-style entry. The time field is left out when time is null,
	 * and the method is POST with a text/plain body when postText is given, GET otherwise. Every
	 * entry shares one server address and the connection field 443.
	 */
	private static String entry(String started, String time, String url, String postText, String timings) {
		return "{\"startedDateTime\": \"" + started + "\"," + (time == null ? "" : " \"time\": " + time + ",")
				+ " \"request\": {\"method\": \"" + (postText == null ? "GET" : "POST") + "\", \"url\": \"" + url + "\","
				+ " \"headers\": [{\"name\": \"Accept\", \"value\": \"*/*\"}], \"cookies\": []"
				+ (postText == null ? "" : ", \"postData\": {\"mimeType\": \"text/plain\", \"text\": \"" + postText + "\"}")
				+ "}, \"response\": {\"status\": 200, \"httpVersion\": \"HTTP/2\", \"content\": {\"size\": 0}},"
				+ " \"cache\": {}, \"timings\": " + timings + ", \"serverIPAddress\": \"203.0.113.10\", \"connection\": \"443\"}";
	}

	/**
	 * Copies prefix and then the UTF-8 bytes of har into one array, so any prefix bytes sit ahead
	 * of the JSON as in a file saved with a mark. An empty prefix gives a plain file.
	 */
	private IHarReader parse(byte[] prefix, String har) throws Exception {
		File file = folder.newFile();
		byte[] text = har.getBytes(StandardCharsets.UTF_8);
		byte[] content = new byte[prefix.length + text.length];
		System.arraycopy(prefix, 0, content, 0, prefix.length);
		System.arraycopy(text, 0, content, prefix.length, text.length);
		Files.write(file.toPath(), content);
		return HarReader.parseHar(file, new NullProgressMonitor());
	}

	@Test
	public void browserHar() throws Exception {
		// The Firefox export is expected to get NoConnectionReader with HAR_BAD_SUPPORT, while the
		// proxy export below gets HAR_GOOD_SUPPORT.
		IHarReader reader = parse(new byte[0], BROWSER_HAR);
		assertTrue(reader instanceof NoConnectionReader);
		assertEquals(IHarReader.HAR_BAD_SUPPORT, reader.getHarConfidenceLevel());
		assertEquals("Firefox", reader.getBrowserName());
		assertEquals("1.2", reader.getVersion());
		List<HarEntry> entries = reader.getEntries();
		assertEquals(3, entries.size());
		HarEntry first = entries.get(0);
		HarEntry post = entries.get(1);
		assertEquals("https://shop.example.com/", first.getRequest().getUrl());
		// A missing time field stays null in the model; it is not filled in from the timings.
		assertNull(first.getTime());
		assertEquals(Double.valueOf(71.0), post.getTime());
		assertEquals("item=42&qty=2", post.getRequest().getPostData().getText());
		assertEquals(Double.valueOf(30.5), first.getTimings().getConnect());
		assertEquals("203.0.113.10", first.getServerIPAddress());

		// 10:15:30 at +02:00 is 08:15:30 UTC, 930 seconds after 1714636800, so 1714637730 seconds,
		// here in milliseconds.
		long start = 1714637730000L;
		assertEquals(start, HarReader.dateToLong(first));
		// The initial time is expected one millisecond before the earliest entry, not equal to it.
		assertEquals(start - 1, reader.getInitialTime());
		// phases marked -1 are left out, each phase is truncated on its own: 0 + 0 + 64 + 5
		assertEquals(69, HarReader.sumTimings(post));
		// the ssl phase is counted within connect, not once more
		assertEquals(79, HarReader.sumTimings(first));

		// Duration is truncated dns plus connect, 10 + 30 = 40. Host and port come from the https
		// URL, and the version is the response's HTTP/2 in lower case. A secured connection takes
		// two numbers, 1 as base and 2 for itself.
		IConnectionInfo shop = reader.createConnection(first);
		assertTrue(shop.isSecured());
		assertTrue(shop.useSni());
		assertEquals("shop.example.com", shop.getServerHost());
		assertEquals(443, shop.getServerPort());
		assertEquals("http/2", shop.getHttpVersion());
		assertEquals(start, shop.getStartTime());
		assertEquals(40, shop.getDuration());
		assertEquals(1, shop.getBaseConnectionNumber());
		assertEquals(2, shop.getConnectionNumber());

		// the first ended at start + 79 (its summed timings, as it has no time)
		assertSame(shop, reader.getConnection(post));
		// The logo entry starts at 30.050, before the first entry ended at 30.079, so nothing is
		// shared with it.
		assertNull(reader.getConnection(entries.get(2)));
		// Its own connection follows on with numbers 3 and 4. With dns and connect both -1, its
		// duration is 0.
		IConnectionInfo logo = reader.createConnection(entries.get(2));
		assertEquals(3, logo.getBaseConnectionNumber());
		assertEquals(4, logo.getConnectionNumber());
		assertEquals(0, logo.getDuration());
	}

	@Test
	public void overlappingEntriesAfterAReuseGetTheirOwnConnection() throws Exception {
		// On one endpoint, the first entry runs from 30.000 to 30.100, the second starts at 30.150
		// for 70 ms, and the third starts at 30.160.
		IHarReader reader = parse(new byte[0], "{\"log\": {\"version\": \"1.2\", \"creator\": {\"name\": \"Firefox\"}, \"entries\": ["
				+ entry("2024-05-02T10:15:30.000+02:00", "100", "https://shop.example.com/", null, "{\"wait\": 100}")
				+ "," + entry("2024-05-02T10:15:30.150+02:00", "70", "https://shop.example.com/cart", null, "{\"wait\": 70}")
				+ "," + entry("2024-05-02T10:15:30.160+02:00", "30", "https://shop.example.com/logo.png", null, "{\"wait\": 30}")
				+ "]}}");
		List<HarEntry> entries = reader.getEntries();
		IConnectionInfo shop = reader.createConnection(entries.get(0));
		// The second entry starts after the first ended at 30.100, so it takes the same
		// connection, now busy until 30.150 + 70.
		assertSame(shop, reader.getConnection(entries.get(1)));
		// the reused connection is busy until 30.220
		assertNull(reader.getConnection(entries.get(2)));
	}

	@Test
	public void optionalTimingsLeftOut() throws Exception {
		// Only send, wait and receive are given, so the absent phases add nothing: 2 + 30 + 1 =
		// 33.
		IHarReader reader = parse(new byte[0], "{\"log\": {\"version\": \"1.2\", \"creator\": {\"name\": \"Firefox\"}, \"entries\": ["
				+ entry("2024-05-02T10:15:30.000+02:00", null, "https://shop.example.com/", null,
						"{\"send\": 2, \"wait\": 30, \"receive\": 1}") + "]}}");
		assertEquals(33, HarReader.sumTimings(reader.getEntries().get(0)));
	}

	@Test
	public void proxyExport() throws Exception {
		// The proxy export, read past its byte-order mark, is expected to get FiddlerReader.
		// Having no browser object, its browser name is null.
		IHarReader reader = parse(BOM, PROXY_HAR);
		assertTrue(reader instanceof FiddlerReader);
		assertEquals(IHarReader.HAR_GOOD_SUPPORT, reader.getHarConfidenceLevel());
		assertEquals("Fiddler", reader.getCreatorName());
		assertNull(reader.getBrowserName());
		List<HarEntry> entries = reader.getEntries();
		assertEquals(3, entries.size());
		assertEquals(Double.valueOf(250), entries.get(0).getTime());
		// Here time and timings agree: 0 + 12 + 25 + 0 + 200 + 13 = 250, with ssl at -1 left out.
		assertEquals(250, HarReader.sumTimings(entries.get(0)));
		// 08:00:00.300 UTC is 1714636800 seconds plus 300 ms.
		assertEquals(1714636800300L, HarReader.dateToLong(entries.get(1)));

		// the tunnel's handshake, recorded as the CONNECT request's body, tells the protocol and SNI
		HarEntry tunnel = entries.get(0);
		// No connection exists until createConnection is called for the tunnel.
		assertNull(reader.getConnection(tunnel));
		// The IP comes from serverIPAddress, and the duration is dns plus connect, 12 + 25 = 37.
		IConnectionInfo secure = reader.createConnection(tunnel);
		assertTrue(secure.isSecured());
		assertEquals("TLSv1.2", secure.getSslProtocol());
		assertTrue(secure.useSni());
		assertEquals("http/1.1", secure.getHttpVersion());
		assertEquals("198.51.100.7", secure.getServerIp());
		assertEquals(37, secure.getDuration());
		assertEquals(1, secure.getBaseConnectionNumber());
		assertEquals(2, secure.getConnectionNumber());
		// entries on the same proxy connection share it
		assertSame(secure, reader.getConnection(entries.get(1)));

		// The third entry is on proxy connection 51002 over plain http. It has no TLS, takes port
		// 8080 from its URL, and uses a single number, 3, as both base and connection number.
		IConnectionInfo plain = reader.createConnection(entries.get(2));
		assertFalse(plain.isSecured());
		assertFalse(plain.useSni());
		assertNull(plain.getSslProtocol());
		assertEquals(8080, plain.getServerPort());
		assertEquals(3, plain.getBaseConnectionNumber());
		assertEquals(3, plain.getConnectionNumber());
	}
}
