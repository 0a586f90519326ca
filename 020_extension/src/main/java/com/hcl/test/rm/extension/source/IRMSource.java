/*
 * Exposes a source's descriptive info and a call that returns an observation set or throws
 * RMException.
 */
package com.hcl.test.rm.extension.source;

import com.hcl.test.rm.model.RMObservationSet;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.model.exception.RMException;

public interface IRMSource {

	public RMSourceInfo getSourceInfo();
	public RMObservationSet getNewObservationSet() throws RMException;

}
