/*
 * Declares one operation that accepts an RMEvent for publication.
 */
package com.hcl.test.rm.service.core.events;

public interface IRMEventPublisher {

	public void publishEvent(RMEvent rmEvent);

}
