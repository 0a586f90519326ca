package com.hcl.test.examples;

import com.hcl.test.lt.har.model.HarEntry;
import com.hcl.test.lt.har.util.HarReader;
import com.hcl.test.lt.har.util.IHarReader;

import java.io.File;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Reads a HAR file and prints, for each entry, its URL, its start time and the sum of its timings.
 * Usage: HarExample file.har
 */
public class HarExample {

	public static void main(String[] args) throws Exception {
		IHarReader reader = HarReader.parseHar(new File(args[0]), new NullProgressMonitor());
		System.out.println("Written by " + reader.getCreatorName() + ", " + reader.getEntries().size() + " entries");
		for (HarEntry entry : reader.getEntries()) {
			System.out.println(entry.getRequest().getUrl() + "  started " + entry.getStartedDateTime() + " ("
					+ HarReader.dateToLong(entry) + " ms)  timings " + HarReader.sumTimings(entry) + " ms");
		}
	}
}
