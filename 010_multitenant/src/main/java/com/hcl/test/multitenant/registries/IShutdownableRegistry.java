package com.hcl.test.multitenant.registries;

/**
 * Interface for a registry that can be shut down
 * 
 * 
 */
public interface IShutdownableRegistry {

	/**
	 * Shutdown the registry.
	 */
	public void shutdown();

}
