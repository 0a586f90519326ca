package com.hcl.test.rm.model.query;

import com.hcl.test.rm.model.RMObservableContainer;

/**
 * A provider for containers providing new containers when required
 *
 */
public interface IRMFreshObservableContainerProvider {

	/**
	 * Load a container with new data
	 * 
	 * @param container The container to (re)load
	 */
	void load(RMObservableContainer container);

}
