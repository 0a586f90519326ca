/*
 * Value provider for enums: a subclass maps an object to a constant in getEnum, present writes
 * that constant to the attribute, and getValueType returns the class given at construction.
 */
package com.hcl.test.serialization.presentation;

public abstract class EnumProvider <V, E extends Enum<?>> implements IValueProvider<V> {

	private final Class<E> _enum;

	public EnumProvider(Class<E> _enum) {
		this._enum = _enum;
	}

	@Override
	public Class<?> getValueType() {
		return _enum;
	}

	public abstract E getEnum(V object);

	@Override
	public void present(V object, IPresentationAttribute attribute) throws PresentationException {
		attribute.setValue(getEnum(object));
	}
}
