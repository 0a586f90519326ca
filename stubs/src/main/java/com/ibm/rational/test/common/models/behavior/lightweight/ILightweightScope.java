/*
 * Stand-in for the host's lightweight test model: a scope whose children are listed by type.
 */
package com.ibm.rational.test.common.models.behavior.lightweight;

import java.util.Collection;

public interface ILightweightScope {

	Collection<ILightweightScope> getChildren(String type, boolean deep);
}
