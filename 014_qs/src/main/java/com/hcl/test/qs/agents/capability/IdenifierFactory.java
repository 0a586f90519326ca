/*
 * Supplies identifiers and accepts extra ones to add to its set.
 */
package com.hcl.test.qs.agents.capability;

import java.util.List;

public interface IdenifierFactory {
	List<AppIdentifier> getIdentifiers();
	void addAppIdentifier(AppIdentifier app);
}
