/*
 * Check run on an object, which signals failure by throwing any exception.
 */
package com.hcl.test.serialization.internal.spec;

@FunctionalInterface
public interface IValidator {
	void validate(Object object) throws Exception;
}
