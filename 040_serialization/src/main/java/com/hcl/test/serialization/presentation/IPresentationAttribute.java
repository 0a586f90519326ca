/*
 * Sink for a single scalar value, with one setValue overload per kind: primitives, their boxed
 * forms, strings and enum constants.
 */
package com.hcl.test.serialization.presentation;

public interface IPresentationAttribute {
    void setValue(boolean value);
    void setValue(int value);
    void setValue(long value);
    void setValue(float value);
    void setValue(double value);
    
    void setValue(Boolean value);
    void setValue(Integer value);
    void setValue(Long value);
    void setValue(Float value);
    void setValue(Double value);
    
    void setValue(String value);
    void setValue(Enum<?> value);
}
