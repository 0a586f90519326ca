/*
 * Node of a presentation tree that a presenter fills with an object's content. Named attributes
 * hold scalar values or sequences of values, and named children hold nested objects, or lists and
 * maps of them. Each shape of source has its own overload: primitive or boxed values, Iterables,
 * ClosableIterators, and maps or keyed iterables that take an IStringProvider for the keys. The
 * ClosableIterator overloads declare the iterator's exception type E alongside
 * PresentationException, so a checked exception from the source can reach the caller. include,
 * using and getTreePresenter connect the node to presenters.
 */
package com.hcl.test.serialization.presentation;

import java.util.Map;

/**
 * Every add and set method takes the data and, where needed, the presenter or key provider in a
 * single call.
 */
public interface IPresentationNode {
	/**
	 * Add a new boolean attribute to this node. 
	 *
	 * @throws PresentationException
	 */
	void addAttribute(String name, boolean value) throws PresentationException;
	/**
	 * Primitive overloads follow the boolean one; none of them can receive null.
	 */
	void addAttribute(String name, int value) throws PresentationException;
	void addAttribute(String name, long value) throws PresentationException;
	void addAttribute(String name, float value) throws PresentationException;
	void addAttribute(String name, double value) throws PresentationException;

	/**
	 * Boxed overloads can receive null, which the primitive overloads cannot.
	 */
	void addAttribute(String name, Boolean value) throws PresentationException;
	void addAttribute(String name, Integer value) throws PresentationException;
	void addAttribute(String name, Long value) throws PresentationException;
	void addAttribute(String name, Float value) throws PresentationException;
	void addAttribute(String name, Double value) throws PresentationException;

	/**
	 * Attribute holding a single string.
	 */
	void addAttribute(String name, String value) throws PresentationException;
	/**
	 * Accepts a constant of any enum type through the wildcard.
	 */
	void addAttribute(String name, Enum<?> value) throws PresentationException;
	<S> void addAttribute(String name, S value, ILocalValuePresenter<? super S> presenter) throws PresentationException;
	/**
	 * Attribute holding strings taken from an Iterable; the generic overloads that follow take a
	 * ClosableIterator or a per-element ILocalValuePresenter instead.
	 */
	void addAttribute(String name, Iterable<String> values) throws PresentationException;
	<E extends Exception> void addAttribute(String name, ClosableIterator<String, E> values) throws PresentationException, E;
	<S> void addAttribute(String name, Iterable<S> values, ILocalValuePresenter<? super S> presenter) throws PresentationException;
	<S, E extends Exception> void addAttribute(String name, ClosableIterator<S, E> values, ILocalValuePresenter<? super S> presenter) throws PresentationException , E;

	<K, V> void addAttribute(String name, Map<K,V> values, IStringProvider<? super K> keyProvider, ILocalValuePresenter<? super V> presenter) throws PresentationException;
	<K, V> void addAttributeItemKeys(String name, Map<K,V> values, IStringProvider<? super K> keyProvider, ILocalValuePresenter<? super V> presenter) throws PresentationException;

	/**
	 * Child holding one nested object under the given name.
	 */
	void addChild(String name, Object obj) throws PresentationException;
	/**
	 * Same parameters as addChild; each child method in this interface has a Typed counterpart
	 * with the same parameters.
	 */
	void addTypedChild(String name, Object obj) throws PresentationException;
	/**
	 * Child list built from any Iterable; the wildcard puts no constraint on the element type.
	 */
	void addChildList(String name, Iterable<?> items) throws PresentationException;
	<E extends Exception> void addChildList(String name, ClosableIterator<?, E> items)  throws PresentationException, E;
	/**
	 * Typed counterpart of addChildList for an Iterable.
	 */
	void addTypedChildList(String name, Iterable<?> items) throws PresentationException;
	<E extends Exception> void addTypedChildList(String name, ClosableIterator<?, E> items) throws PresentationException, E;
	/**
	 * Takes no name, unlike addChildList, and is named set rather than add.
	 */
	void setAnonymousChildList(Iterable<?> items) throws PresentationException;
	<E extends Exception> void setAnonymousChildList(ClosableIterator<?, E> items) throws PresentationException, E;
	/**
	 * Typed counterpart of setAnonymousChildList.
	 */
	void setAnonymousTypedChildList(Iterable<?> items) throws PresentationException;
	<E extends Exception> void setAnonymousTypedChildList(ClosableIterator<?, E> items) throws PresentationException, E;
	
	
	<K, V> void addChildMap(String name, Map<K, V> items, IStringProvider<? super K> keyProvider) throws PresentationException;
	<K, V> void addChildMapItemKeys(String name, Map<K, V> items, IStringProvider<? super K> keyProvider) throws PresentationException;
	<K, V> void addTypedChildMap(String name, Map<K, V> items, IStringProvider<? super K> keyProvider) throws PresentationException;
	<K, V> void addTypedChildMapItemKeys(String name, Map<K, V> items, IStringProvider<? super K> keyProvider) throws PresentationException;
	
	
	<K, V> void addChildList(String name, Map<K,V> values, String itemName, IStringProvider<? super K> keyProvider) throws PresentationException;
	<K, V> void addTypedChildList(String name, Map<K,V> values, String itemName, IStringProvider<? super K> keyProvider) throws PresentationException;

	<S> void addChildMap(String name, Iterable<S> items, IStringProvider<? super S> keyProvider) throws PresentationException;
	<S> void addChildMapItemKeys(String name, Iterable<S> items, IStringProvider<? super S> keyProvider) throws PresentationException;
	
	<S, E extends Exception> void addChildMap(String name, ClosableIterator<S, E> items, IStringProvider<? super S> keyProvider) throws PresentationException, E;
	<S, E extends Exception> void addChildMapItemKeys(String name, ClosableIterator<S, E> items, IStringProvider<? super S> keyProvider) throws PresentationException, E;
	
	
	<S> void addTypedChildMap(String name, Iterable<S> items, IStringProvider<? super S> keyProvider) throws PresentationException;
	<S> void addTypedChildMapItemKeys(String name, Iterable<S> items, IStringProvider<? super S> keyProvider) throws PresentationException;

	<S, E extends Exception> void addTypedChildMap(String name, ClosableIterator<S, E> items, IStringProvider<? super S> keyProvider) throws PresentationException, E;
	<S, E extends Exception> void addTypedChildMapItemKeys(String name, ClosableIterator<S, E> items, IStringProvider<? super S> keyProvider) throws PresentationException, E;


	/**
	 * Takes only the object, unlike the overload that also takes an IPresenter.
	 */
	void include(Object obj);
	/**
	 * Same as include(Object), with an explicitly given presenter.
	 */
	void include(Object obj, IPresenter presenter);	
	/**
	 * Returns a node, so further calls can be chained onto the result.
	 */
	IPresentationNode using(IPresenter presenter);		
	/**
	 * Gives access to the tree-level presenter behind this node.
	 */
	ITreePresenter getTreePresenter();
}
