package com.hcl.test.rm.service.core.events;

import com.hcl.test.multitenant.TenantInfo;

import java.util.Hashtable;
import java.util.Map;

import org.springframework.util.ClassUtils;

/**
 * Event builder.
 */
public class RMEventBuilder {
	
	private Object source;
	private TenantInfo tenantInfo;
	private RMEventInfo.EventOperation operation;
	private Map<String, Object> parameters;
	private Map<String, Object> ignorableParameters;
	
	/**
	 * Constructor that specifies the event source, the tenant information and the event operation.
	 * @param source
	 * @param tenantInfo
	 * @param operation
	 */
	public RMEventBuilder(Object source, TenantInfo tenantInfo, RMEventInfo.EventOperation operation) {
		this.source = source;
		this.tenantInfo = tenantInfo;
		this.operation = operation;
	}
	
	/**
	 * Set an event parameter.
	 * The parameter value must be of primitive type or String.
	 * If the value is null, then if exists a parameter with the same name is removed from the set of event parameters. 
	 * @param name
	 * @param value
	 * @return this instance
	 */
	public RMEventBuilder withParameter(String name, Object value) {
		assert name != null;
		// The map is created on first use, so an event with no parameters keeps null here.
		// Removing the only parameter leaves an empty map, which equals treats as different from
		// null.
		if (parameters == null) {
			parameters = new Hashtable<>();
		}
		// Hashtable throws NullPointerException on a null value, hence the explicit remove when
		// value is null.
		if (value != null) {
			// Checked only when assertions are enabled; otherwise any value type is stored.
			assert (ClassUtils.isPrimitiveOrWrapper(value.getClass()) || String.class.equals(value.getClass()));
			parameters.put(name, value);
		} else {
			parameters.remove(name);
		}
		return this;
	}
	
	/**
	 * Set an ignorable event parameter.
	 * Ignorable parameters are those that do not count when comparing two different events, while checking for duplication.
	 * The parameter value must be of primitive type or String.
	 * If the value is null, then if exists a parameter with the same name is removed from the set of event parameters.
	 * @param name
	 * @param value
	 * @return this instance
	 */
	public RMEventBuilder withIgnorableParameter(String name, Object value) {
		assert name != null;
		// Same rules as withParameter. These values show up in getParameters but are left out of
		// equals and hashCode.
		if (ignorableParameters == null) {
			ignorableParameters = new Hashtable<>();
		}
		if (value != null) {
			assert (ClassUtils.isPrimitiveOrWrapper(value.getClass()) || String.class.equals(value.getClass()));
			ignorableParameters.put(name, value);
		} else {
			ignorableParameters.remove(name);
		}
		return this;
	}
	
	/**
	 * Builds the event.
	 * @return the event 
	 */
	public RMEvent build() {
		// The maps are handed over without copying, so later with... calls on this builder also
		// change events already built.
		return new RMEvent(source, tenantInfo, operation, parameters, ignorableParameters);
	}
	
}
