/*
 * Extends the scalar attribute sink with whole values: arrays, single objects, Iterables,
 * ClosableIterators, and maps turned into lists with a key provider. Only setList and setTypedList
 * declare PresentationException, while the ClosableIterator forms declare only the iterator's
 * exception type.
 */
package com.hcl.test.serialization.presentation;

import java.util.Map;

public interface IPresentationValue extends IPresentationAttribute {
    /**
     * Primitive arrays cannot hold null elements, but the boxed array overloads can.
     */
    void setValue(boolean[] values);
    void setValue(int[] values);
    void setValue(long[] values);
    void setValue(float[] values);
    void setValue(double[] values);
    
    void setValue(Boolean[] values);
    void setValue(Integer[] values);
    void setValue(Long[] values);
    void setValue(Float[] values);
    void setValue(Double[] values);
    
    void setValue(String[] values);
    void setValue(Enum<?>[] values);
    /**
     * setValue and setTypedValue share the Object parameter type, so the caller picks the form by
     * method name.
     */
    void setValue(Object obj);
    void setTypedValue(Object obj);

    <T> void setValue(T obj, ILocalValuePresenter<? super T> presenter);
    
    void setValue(Iterable<?> value);
	void setTypedValue(Iterable<?> value);
	<T> void setValue(Iterable<T> items, ILocalValuePresenter<? super T> presenter);

	/**
	 * Named differently from setValue because an Iterable<String> overload would have the same
	 * erasure as setValue(Iterable<?>) and could not compile.
	 */
	void setStringValues(Iterable<String> value);
	<E extends Exception> void setValue(ClosableIterator<?, E> value) throws E;
	<E extends Exception> void setTypedValue(ClosableIterator<?, E> value) throws E;
	<T, E extends Exception> void setValue(ClosableIterator<T, E> items, ILocalValuePresenter<? super T> presenter) throws E;
	<E extends Exception> void setStringValues(ClosableIterator<String, E> value) throws E;
	/**
	 * Object[] overloads for arrays of any reference type.
	 */
	void setValue(Object[] obj);
    void setTypedValue(Object[] obj);
    <T> void setValue(T[] items, ILocalValuePresenter<? super T> presenter);

	<K, V> void setList(Map<K, V> map, String valueName, IStringProvider<? super K> keyProvider) throws PresentationException;
	<K, V> void setTypedList(Map<K, V> map, String valueName, IStringProvider<? super K> keyProvider) throws PresentationException;
}
