/*
 * Spring application event that pairs the tenant a change belongs to with an RMEventInfo built
 * from the operation and both parameter maps.
 */
package com.hcl.test.rm.service.core.events;

import com.hcl.test.multitenant.TenantInfo;

import java.util.Map;

import org.springframework.context.ApplicationEvent;

/**
 * Event used to tell that something happened (e.g. source added, removed, status changed).
 */
public class RMEvent extends ApplicationEvent {
	
	private TenantInfo tenantInfo;
	private RMEventInfo eventInfo;
	
	/**
	 * Package-private, so events are made inside this package, as RMEventBuilder does.
	 */
	RMEvent(Object source, TenantInfo tenantInfo, RMEventInfo.EventOperation operation, Map<String, Object> parameters, Map<String, Object> ignorableParameters) {
		super(source);
		this.tenantInfo = tenantInfo;
		this.eventInfo = new RMEventInfo(operation, parameters, ignorableParameters);
	}

	public TenantInfo getTenantInfo() {
		return tenantInfo;
	}

	public RMEventInfo getEventInfo() {
		return eventInfo;
	}
	
}
