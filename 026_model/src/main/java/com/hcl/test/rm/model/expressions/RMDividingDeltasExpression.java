package com.hcl.test.rm.model.expressions;

import java.util.Map;

/**
 * Expression computing the deltas of two variables and the ratio of these
 * deltas. A zero denominator delta gives 0.
 *
 */
public class RMDividingDeltasExpression implements IRMExpression {
	private String variable1;
	private String variable2;

	/**
	 * Constructor
	 * 
	 * @param variable1
	 *            Name of the numerator variable
	 * @param variable2
	 *            Name of the denominator variable
	 */
	public RMDividingDeltasExpression(String variable1, String variable2) {
		this.variable1 = variable1;
		this.variable2 = variable2;
	}

	@Override
	public Double compute(Map<String, Double> computedVariables, Map<String, Double> previousVariables) {
		// The result is null if either delta is unavailable. variable2 is only looked up when
		// variable1 is present.
		Double delta1 = RMDeltaExpression.compute(this.variable1, computedVariables, previousVariables);
		if (delta1 != null) {
			Double delta2 = RMDeltaExpression.compute(this.variable2, computedVariables, previousVariables);
			if (delta2 != null) {
				// A zero denominator gives 0.0 instead of Infinity or NaN. This includes the first
				// sample, where both deltas are 0. For example, deltas of 30 and 10 give 3.0.
				if (delta2 != 0.0) {
					return delta1 / delta2;
				} else {
					return 0.0;
				}
			}
		}
		return null;
	}

}
