package com.hcl.test.rm.model.expressions;

import java.util.Map;

/**
 * "delta" expression, compute difference between current and previous value
 *
 */
public class RMDeltaExpression implements IRMExpression {
	private String variable;

	/**
	 * Constructor
	 * 
	 * @param variable
	 *            Name of the variable for which to compute the delta
	 */
	public RMDeltaExpression(String variable) {
		this.variable = variable;
	}

	@Override
	public Double compute(Map<String, Double> computedVariables, Map<String, Double> previousVariables) {
		return compute(this.variable, computedVariables, previousVariables);
	}

	public static Double compute(String variable, Map<String, Double> computedVariables,
			Map<String, Double> previousVariables) {
		if (computedVariables.containsKey(variable)) {
			double crtValue = computedVariables.get(variable).doubleValue();
			// With no previous map or key, the result is 0.0 rather than null, so a first sample
			// still gives a value. For example, a current value of 15 and a previous value of 10
			// give 5.0.
			if (previousVariables != null && previousVariables.containsKey(variable)) {
				double previousValue = previousVariables.get(variable).doubleValue();
				return crtValue - previousValue;
			} else {
				return 0.0; // first measure
			}
		} else {
			return null;
		}
	}

}
