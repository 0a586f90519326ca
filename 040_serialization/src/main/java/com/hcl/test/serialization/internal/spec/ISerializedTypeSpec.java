/*
 * Base of the type specs; each one can create a new instance of its type.
 */
package com.hcl.test.serialization.internal.spec;

public interface ISerializedTypeSpec {
	public Object createInstance() throws Exception;
	
}
