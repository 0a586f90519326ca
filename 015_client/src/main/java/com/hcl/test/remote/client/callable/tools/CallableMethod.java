package com.hcl.test.remote.client.callable.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used by implementation of {@link CallableProxy} in order
 * to overriding remote calls.
 *
 */
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface CallableMethod {

	/**
	 * The operation name of the {@link RemoteTask} that this method
	 * will handle.  At the moment, the {@link RemoteTask} operation
	 * will always be the same as the generic representation of the
	 * method that has been annotated this way.
	 *
	 * @return The operation name, in sync with the callable method.
	 */
	String value();
}
