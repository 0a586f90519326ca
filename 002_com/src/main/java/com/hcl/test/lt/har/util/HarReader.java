/*
 * Reads a HAR JSON file and wraps it in an IHarReader chosen by the log's creator name. It also
 * has helpers that turn an entry's start time into epoch milliseconds and add up an entry's timing
 * phases. parseHar opens the file through cleanup, deserializes it into HarLogRoot and closes the
 * stream in a finally block.
 */
package com.hcl.test.lt.har.util;

import com.hcl.test.lt.har.internal.creators.FiddlerReader;
import com.hcl.test.lt.har.internal.creators.NoConnectionReader;
import com.hcl.test.lt.har.model.HarEntry;
import com.hcl.test.lt.har.model.HarLogRoot;
import com.hcl.test.lt.har.model.HarTimings;
import com.hcl.test.serialization.Format;
import com.hcl.test.serialization.IDeserializer;
import com.hcl.test.serialization.InvalidContentException;
import com.hcl.test.serialization.Serialize;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("nls")
public class HarReader {

	private static final String FIREFOX_CREATOR = "Firefox";
	private static final String EDGE_CREATOR = "F12 Developer Tools";
	private static final String CHROME_CREATOR = "WebInspector";
	private static final String FIDDLER_CREATOR = "Fiddler";

	public static IHarReader parseHar(File harFile, IProgressMonitor monitor) throws IOException, InvalidContentException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IDeserializer deserializer = Serialize.deserializer(Format.JSON, HarLogRoot.class);
		progress.setWorkRemaining(10);
		InputStream is = null;

		try {
			is = cleanup(harFile);
			// The stream has already been moved past any UTF-8 byte order mark, so the JSON parser
			// starts at the first real character.
			HarLogRoot root = deserializer.read(is, "HarLogRoot"); //$NON-NLS-1$
			String creator = root.getLog().getCreator().getName();
			// The match ignores case, and only a Fiddler creator gets FiddlerReader. Firefox,
			// Chrome, Edge and any unknown name all get NoConnectionReader.
			if (creator.equalsIgnoreCase(FIDDLER_CREATOR)) {
				return new FiddlerReader(root);
			} else if (creator.equalsIgnoreCase(FIREFOX_CREATOR)) {
				return new NoConnectionReader(root);
			} else if (creator.equalsIgnoreCase(CHROME_CREATOR)) {
				return new NoConnectionReader(root);
			} else if (creator.equalsIgnoreCase(EDGE_CREATOR)) {
				return new NoConnectionReader(root);
			} else {
				return new NoConnectionReader(root);
			}
		} finally {
			// Marks the progress as done whether parsing succeeded or threw.
			progress.setWorkRemaining(0);
			if (is != null) {
				is.close();
			}
		}
	}

	public static long dateToLong(HarEntry entry) {
		String initialDate = entry.getStartedDateTime();
		// The text must be ISO-8601 with an offset or zone. Anything else makes parse throw
		// DateTimeParseException.
		ZonedDateTime zdt = ZonedDateTime.parse(initialDate);
		return zdt.toInstant().toEpochMilli();
	}

	public static long sumTimings(HarEntry entry) {
		long ret = 0;
		HarTimings timings = entry.getTimings();
		if (timings != null) {
			// A phase equal to -1 is treated as unavailable and left out of the sum.
			if (timings.getBlocked() != -1) {
				ret += timings.getBlocked();
			}
			if (timings.getConnect() != -1) {
				ret += timings.getConnect();
			}
			if (timings.getDns() != -1) {
				ret += timings.getDns();
			}
			if (timings.getReceive() != -1) {
				ret += timings.getReceive();
			}
			if (timings.getSend() != -1) {
				ret += timings.getSend();
			}
			// Under HAR, ssl time is already part of connect, so it is added only when connect is
			// missing. With connect 50, ssl 30 and wait 20 the sum is 70. With connect -1 it is
			// 50.
			if (timings.getSsl() != -1 && timings.getConnect() == -1) {
				ret += timings.getSsl();
			}
			if (timings.getWait() != -1) {
				ret += timings.getWait();
			}
		}
		return ret;
	}

	// Opens the file and skips a leading UTF-8 byte order mark, if any.
	private static InputStream cleanup(File harFile) throws IOException {
		final byte[] utfHeader = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
		byte[] b = new byte[utfHeader.length];

		FileInputStream is = new FileInputStream(harFile);
		int n = is.read(b);
		// If fewer than three bytes were read or they are not the mark, the channel is rewound to
		// 0 so no content is skipped.
		if (n != utfHeader.length || !Arrays.equals(utfHeader, b)) {
			is.getChannel().position(0);
		}
		return is;
	}
}
