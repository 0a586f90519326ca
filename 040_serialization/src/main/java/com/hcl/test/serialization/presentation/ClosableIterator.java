package com.hcl.test.serialization.presentation;

/**
 * 
 * This class is not really equivalent to {@link java.util.Iterator}.
 * 
 * A closable iterator lets the provider release its resources once the iteration is over.
 *
 */
public interface ClosableIterator <E, T extends Exception> {
	/**
	 * Returns true if the iteration has more elements. (In other words,
	 * returns true if next would return an element rather than throwing an
	 * exception.)
	 *
	 * @return true if the iteration has more elements.
	 */
	boolean hasNext();

	/**
	 * Returns the next element in the iteration.
	 *
	 * @return the next element in the iteration.
	 * @throws NoSuchElementException - iteration has no more elements.
	 * @throws T 
	 */
	E next() throws T;
	
	/**
	 * Releases any resources held by this iterator.
	 */
	void close();
}
