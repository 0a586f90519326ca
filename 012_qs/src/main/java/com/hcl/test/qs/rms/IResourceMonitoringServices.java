/*
 * Declares the calls a resource monitoring client offers for data collectors, sources, observation
 * sets and the service home page. Each remote call takes a progress monitor and may throw
 * IOException.
 */
package com.hcl.test.qs.rms;

import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IResourceMonitoringServices {
	
	List<RMDataCollectorInfo> getAllDataCollectors(IProgressMonitor pm) throws IOException;

	List<RMSourceInfo> getAllSources(IProgressMonitor pm) throws IOException;

	RMSourceInfo getSource(String host, Long[] groups, IProgressMonitor pm) throws IOException;
	
	List<RMSourceInfo> getSourcesFor(String buildId, IProgressMonitor pm) throws IOException;

	RMObservationSet getAnObservationSet(String host, Long from, Long[] groups, IProgressMonitor pm) throws IOException;
	
	URL getRMSHomePage();

	/**
	 * Tags are optional: this defaults to false and both tag methods throw
	 * UnsupportedOperationException, so an implementation that returns true must override both of
	 * them.
	 */
	default boolean supportsTags() {
		return false;
	}

	default List<String> getTagsInUse(IProgressMonitor pm) throws IOException {
		throw new UnsupportedOperationException("getTagsInUse");
	}

	default List<RMSourceInfo> getSourcesWithTags(List<String> tags, IProgressMonitor pm) throws IOException {
		throw new UnsupportedOperationException("getSourcesWithTags");
	}

}
