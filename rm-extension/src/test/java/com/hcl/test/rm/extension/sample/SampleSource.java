package com.hcl.test.rm.extension.sample;

import com.hcl.test.rm.extension.source.IRMSource;
import com.hcl.test.rm.extension.source.SourceRootCause;
import com.hcl.test.rm.extension.source.nls.RMSourceNLSMessages;
import com.hcl.test.rm.model.RMModelTools;
import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.RMSourceInfoBuilder;
import com.hcl.test.rm.model.exception.RMException;

/**
 * Observes the thread it is called on: "sameThread" is 1 when that is the thread that created it. A source of the
 * host "unreachable" fails as a connection failure.
 */
public class SampleSource implements IRMSource {
	private final Thread creationThread = Thread.currentThread();
	private final SampleParameters parameters;
	private final RMSourceInfo sourceInfo;

	public SampleSource(SampleParameters parameters) {
		this.parameters = parameters;
		// the title tells the thread that created the source
		sourceInfo = new RMSourceInfoBuilder().withDataCollectorId("Sample").withSourceId(parameters.getSourceId())
				.withTitle(creationThread.getName()).build();
	}

	@Override
	public RMSourceInfo getSourceInfo() {
		return sourceInfo;
	}

	@Override
	public RMObservationSet getNewObservationSet() throws RMException {
		if ("unreachable".equals(parameters.getHttpParameters().getHostname())) {
			throw new RMException(SourceRootCause.CONNECT_FAILURE, RMSourceNLSMessages.instance, new Exception("no route"));
		}
		RMObservationSet set = RMModelTools.createObservationSet(sourceInfo, System.currentTimeMillis());
		set.getDatas().put("sameThread", Thread.currentThread() == creationThread ? 1d : 0d);
		return set;
	}
}
