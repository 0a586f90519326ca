/*
 * Value type spec that pairs the class to instantiate with the one content spec describing its
 * value; createInstance calls that class's no-argument constructor through reflection, so
 * reflection errors reach the caller.
 */
package com.hcl.test.serialization.internal.spec;

public class SerializableValueSpec implements ISerializedValueSpec {
	private final Class<?> instantiationClass;
	private final ISerializedValuableContentSpec contentSpec;

	public SerializableValueSpec(
		Class<?> instantiationClass, 
		ISerializedValuableContentSpec valueSpec
	) {
		this.instantiationClass = instantiationClass;
		this.contentSpec = valueSpec;
	}

	@Override
	public Object createInstance() throws Exception {
		return this.instantiationClass.newInstance();
	}

	@Override
	public ISerializedValuableContentSpec content() {
		return this.contentSpec;
	}
}
