package com.hcl.test.multitenant.registries;

import javax.servlet.ServletRequest;

/**
 * The registry returned depends on both the request and the requested type.
 */
public interface IMultiTenantRegistries {

	/**
	 * Returns the registry of the given type for the request.
	 * 
	 * @param req
	 *            The servlet request
	 * @param cls
	 *            The registry type
	 * @return The registry
	 */
	<T> T getRegistry(ServletRequest req, Class<T> cls);

}
