/*
 * Builds RMObservableData leaves on top of the shared observable builder. It adds a unit, given
 * either as literal text or as an NLS key with arguments, and an optional special-handling value.
 * The NLS unit is stored as the "unitL10N" arbitrary, which RMModelTools.translate turns into unit
 * text.
 */
package com.hcl.test.rm.model;

import com.hcl.test.nls.support.NLSTranslatable;

public class RMObservableDataBuilder extends RMObservableBuilder<RMObservableDataBuilder> {
	private String unit;
	private String unitL10N;
	private Object[] unitL10NArgs;
	private RMObservableData.SpecialHandling specialHandling;
	
	public RMObservableDataBuilder(RMObservableContainer parent) {
		super(parent);
	}

	public RMObservableDataBuilder withUnit(String unit) {
		assert unitL10N == null;
		this.unit = unit;
		return this;
	}

	public RMObservableDataBuilder withNLSUnit(String key, Object... args) {
		assert unit == null;
		this.unitL10N = key;
		this.unitL10NArgs = args;
		return this;
	}

	/**
	 * Accepts either a bare key string or an array whose first element is the key and whose
	 * remaining elements are arguments; for example, {"unit.ms", 5} gives key "unit.ms" and args
	 * {5}. Other types, null and an empty array change nothing. Unlike withNLSUnit, this method
	 * does not assert that no literal unit is set.
	 */
	public RMObservableDataBuilder withNLSUnitInfo(Object unitInfo) {
		if (unitInfo instanceof String) {
			unitL10N = (String)unitInfo;
		} else if (unitInfo instanceof Object[]) {
			Object[] objects = (Object[])unitInfo;
			if (objects.length > 0) {
				unitL10N = (String)objects[0];
				if (objects.length > 1) {
					unitL10NArgs = new Object[objects.length - 1];
					System.arraycopy(objects, 1, unitL10NArgs, 0, unitL10NArgs.length);
				}
			}
		}
		return this;
	}

	public RMObservableDataBuilder withSpecialHandling(RMObservableData.SpecialHandling specialHandling) {
		this.specialHandling = specialHandling;
		return this;
	}

	public RMObservableData build() {
		final RMObservableData instance = new RMObservableData();
		super.build(instance);
		// A literal unit takes priority over an NLS unit key.
		if (unit != null)
			instance.setUnit(unit);
		else if (unitL10N != null)
			instance.setArbitrary("unitL10N", new NLSTranslatable(unitL10N, unitL10NArgs));
		if (specialHandling != null)
			instance.setSpecialHandling(specialHandling);
		return instance;
	}
}
