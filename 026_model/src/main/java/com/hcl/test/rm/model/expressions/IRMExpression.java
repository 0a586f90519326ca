package com.hcl.test.rm.model.expressions;

import java.util.Map;

/**
 * A null result means the value could not be computed, so callers must check for null before
 * unboxing.
 */
public interface IRMExpression {
	/**
	 * Computes an expression.
	 * 
	 * @param computedVariables
	 *            A set of variables to use for computing the expression, with
	 *            their current values.
	 * @param previousVariables
	 *            The previous values for the same keys
	 * @return The expression value if successfully computed (all needed variables
	 *         were provided) or null if not able to compute value
	 */
	Double compute(Map<String, Double> computedVariables, Map<String, Double> previousVariables);

}
