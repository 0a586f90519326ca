/*
 * Receives each RMEvent published in the Spring context, traces its tenant name, operation and
 * parameters, and passes it on to RMEventProvider.
 */
package com.hcl.test.rm.service.core.events;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Event listener. It simply delegates to {@link RMEventProvider}.
 */
@Component
public class RMEventListener implements ApplicationListener<RMEvent> {

	private static Log log = LogFactory.getLog(RMEventListener.class);
    
    @Autowired
    private RMEventProvider eventProvider;

	public RMEventListener() {
	}

	@Override
	public void onApplicationEvent(RMEvent event) {
		// The tenant prefix is dropped for events without a tenant; the message string is built
		// even when trace logging is disabled.
		log.trace((event.getTenantInfo() != null ? event.getTenantInfo().getTenantName()+": " : "") +
				  event.getEventInfo().getOperation() + " " +
				  (event.getEventInfo().getParameters() != null ? event.getEventInfo().getParameters() : "<no-parameters>"));
		// Let RMEventProvider deal with it...
		eventProvider.publishEvent(event);
	}

}
