/*
 * Contract for a source that adds its capabilities to a shared context.
 */
package com.hcl.test.qs.agents.capability;

public interface AppIdentifier {

	public void contribute(CapabilityContext context);

}
