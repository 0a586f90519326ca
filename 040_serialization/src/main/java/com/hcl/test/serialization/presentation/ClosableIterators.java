package com.hcl.test.serialization.presentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Static factories and combinators for ClosableIterator. Wrapping iterators close what they wrap.
 */
@SuppressWarnings("ucd")
public class ClosableIterators {
	/**
	 * An adapter function
	 *
	 * @param <T>
	 * @param <U>
	 * @param <E>
	 */
	@FunctionalInterface
	public interface IAdapter<T, U, E extends Exception>  {
		U adapt(T element) throws E;
	}

	/**
	 * An adapter function that throws no checked exception
	 *
	 * @param <T>
	 * @param <U>
	 * @param <E>
	 */
	@FunctionalInterface
	public interface ISafeAdapter<T, U, E extends Exception> extends IAdapter<T, U, E> {
		@Override
		U adapt(T element);
	}

	/**
	 * A function that reads from an iterator, called on each call to next() of the reduced iterator.
	 *
	 * @param <T>
	 * @param <U>
	 * @param <E>
	 * @param <F>
	 */
	@FunctionalInterface
	public interface IReducer<T, U, E extends Exception, F extends Exception> {
		U callNext(ClosableIterator<T, E> iterator) throws F;
	}

	/**
	 * A function that decides where a sub-collection starts and ends in a collection.
	 *
	 * @param <T>
	 */
	public interface IBoundaryMatcher<T> {
		/**
		 * Returns true if the element is at or after the first one of the sub-collection.
		 *
		 * @param basePoint
		 */
		boolean isBeyondFirst(T basePoint);

		boolean isBeyondLast(T basePoint);
	}


	/**
	 * Transforms an iterable into a closable iterator, the close operation does nothing on the new closable iterator.
	 * 
	 * @param <T>
	 * @param <E>
	 * @param iterable
	 */
	public static <T, E extends Exception> ClosableIterator<T, E> toClosable(Iterable<? extends T> iterable) {
		// The iterator's own exception is passed straight through when it is exhausted. E is never
		// thrown here.
		return new ClosableIterator<T, E>() {
			private final Iterator<? extends T> it = iterable.iterator();

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return it.next();
			}

			@Override
			public void close() {
				//Nothing to close.
			}
		};
	}

	/**
	 * Constructs an iterator that has no elements.
	 * 
	 * @param <T> the iterator elements type.
	 * @param <E> the iterator checked exception type.
	 * @return an iterator with no elements
	 */
	public static <T, E extends Exception> ClosableIterator<T, E> emptyIterator() {
		return new ClosableIterator<T, E>() {
			@Override
			public boolean hasNext() {
				return false;
			}

			@Override
			public T next() {
				throw new NoSuchElementException();
			}

			@Override
			public void close() {
				//Nothing to close.
			}
		};
	}

	/**
	 * Constructs an iterator which iterates countedly on a single object.
	 * 
	 * @param <T> the iterator elements type.
	 * @param <E> the iterator checked exception type.
	 * @param element the element to return
	 * @param count the number of returned elements
	 * @return the built iterator.
	 */
	public static <T, E extends Exception> ClosableIterator<T, E> sameElementIterator(T element, long count) {
		// The same instance is returned each time. A count of zero or less makes hasNext false
		// from the start.
		return new ClosableIterator<T, E>() {
			private long remaining = count;

			@Override
			public boolean hasNext() {
				if(remaining>0) return true;
				return false;
			}

			@Override
			public T next() {
				if(remaining==0) throw new NoSuchElementException();
				--remaining;
				return element;
			}

			@Override
			public void close() {
				//Nothing to close.
			}
		};
	}

	/**
	 * Creates an iterator which returns a counted number of arrays.
	 *
	 * Each returned array holds the next value of each iterator; the same array instance is reused
	 * between two calls to {@link ClosableIterator#next()}.
	 * Null iterators leave the corresponding array slot unchanged.
	 *
	 * @param <T> the element type.
	 * @param <E> the exception type.
	 * @param iterators an array of iterators, one per array index.
	 * @param count the number of returned arrays
	 * @param compound an array used to determine the returned array type and initial values
	 * @return an iterator of arrays, holding at each index the next value of the corresponding iterator.
	 */
	public static <T, E extends Exception> ClosableIterator<T[], E> array(ClosableIterator<? extends T, E>[] iterators, long count, T[] compound) {
		return new ClosableIterator<T[], E>() {
			private long remaining = count;
			// copyOf keeps compound's runtime array type and truncates or null-pads to
			// iterators.length. For example, compound of length 1 with 3 iterators starts as
			// [compound[0], null, null].
			private final T[] value = Arrays.copyOf(compound, iterators.length);

			@Override
			public boolean hasNext() {
				if(remaining>0) return true;
				return false;				
			}

			@Override
			public T[] next() throws E {
				// Decrements before checking: after count calls remaining is 0, and the next call
				// takes it to -1 and throws.
				if(--remaining<0) throw new NoSuchElementException();
				for(int i = 0; i<iterators.length; i++) {
					if(iterators[i]!=null) {
						// All non-null iterators advance together, so a shorter one fails from its
						// own next().
						value[i] = iterators[i].next();
					}
				}
				// The same array is returned on every call; a caller that keeps a row must copy
				// it.
				return value;
			}

			@Override
			public void close() {
				for(int i = 0; i<iterators.length; i++) {
					if(iterators[i]!=null) {
						iterators[i].close();
					}
				}
			}
		};
	}
	
	/**
	 * Iterator that concatenates multiple iterators.
	 * 
	 * @param <T> the iterator elements type.
	 * @param <E> the iterator checked exception type.
	 * @param iterators an array of iterators, concatenated from first to last.
	 * @return the resulting iterator from the concatenation of the given iterators.
	 */
	@SafeVarargs
	public static <T, E extends Exception> ClosableIterator<T, E> append(ClosableIterator<? extends T, E>... iterators) {
		// Moves through the sources lazily and closes each one as soon as it is found exhausted.
		return new ClosableIterator<T, E>() {
			private int nextIteratorIndex;
			private ClosableIterator<? extends T, E> currentIterator;

			@Override
			public boolean hasNext() {
				return fetch();
			}

			@Override
			public T next() throws E {
				if(!fetch()) throw new NoSuchElementException();
				return currentIterator.next();
			}
			
			private boolean fetch() {
				// A null entry leaves currentIterator null, so the loop simply moves on past it.
				while(currentIterator==null || !currentIterator.hasNext()) {
					// The last source stays current here; close() releases it.
					if(nextIteratorIndex==iterators.length) {
						return false;
					}
					if(currentIterator != null ) {
						currentIterator.close();
					}
					currentIterator = iterators[nextIteratorIndex++];
				}
				return true;
			}
			

			@Override
			public void close() {
				if(currentIterator != null ) {
					currentIterator.close();
				}
				// Sources never reached are closed too. Those already passed were closed in fetch.
				for(int i = nextIteratorIndex; i<iterators.length; i++) {
					if(iterators[i] != null) iterators[i].close();
				}
			}
		};
	}

	/**
	 * Iterates over the elements of an iterator lying between the boundaries given by the matcher.
	 * An exception raised while prefetching is rethrown by the next call to next().
	 */
	public static <T, U extends T, E extends Exception>  ClosableIterator<T, E> subIterator(ClosableIterator<U, E> iterator, IBoundaryMatcher<? super U> boundaryMatcher) {
		// hasNext prefetches one element and holds it until next() consumes it. A null from fetch
		// means the range is over, so a null source element inside the range also ends iteration.
		return new ClosableIterator<T, E>() {
			private boolean hasNextDone;
			private U prefetchedElement;
			private Throwable lastException;

			@Override
			public boolean hasNext() {
				// A pending failure is reported as an element so that next() gets called and
				// rethrows it.
				if(lastException != null ) return true;
				if(hasNextDone) {
					if(prefetchedElement!=null) return true;
					return false;
				}
				hasNextDone = true;
				try {
					prefetchedElement = fetch();
					if(prefetchedElement!=null) return true;
					return false;
				} catch(Throwable e) {
					lastException = e;
					return true;
				}				
			}

			private U fetch() throws E {
				while(iterator.hasNext()) {
					U obj = iterator.next();
					if(!boundaryMatcher.isBeyondFirst(obj)) continue;
					if(!boundaryMatcher.isBeyondLast(obj)) {
						return obj;
					} else {
						// The first element beyond the last boundary ends iteration. It has
						// already been consumed from the source.
						return null;
					}
				}
				return null;
			}


			@Override
			public T next() throws E {
				if(hasNext()) {
					// lastException is never cleared, so hasNext stays true and every later next()
					// rethrows the same exception.
					if(lastException != null) throw (E) lastException;
					// Resets the prefetch so the following hasNext reads a fresh element.
					hasNextDone = false;
					return prefetchedElement;
				}
				throw new NoSuchElementException();
			}

			@Override
			public void close() {
				iterator.close();
			}

		};
	}

	/**
	 * Maps each element of an iterator through an adapter.
	 * 
	 * @param <T> the source element type.
	 * @param <U> the returned element type.
	 * @param <E> the iterator checked exception type.
	 * @param iterator the source iterator.
	 * @param adapter the function returning the adapted element from the actual element.
	 * @return an iterator returning the adapted element for each element returned by the source iterator.
	 */
	public static <T, U, E extends Exception> ClosableIterator<U, E> adapt(ClosableIterator<? extends T, ? extends E> iterator, IAdapter<T, ? extends U, ? extends E> adapter) {
		return new ClosableIterator<U, E>() {
			
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public U next() throws E {
				// The adapter runs lazily, once per next() call.
				return adapter.adapt(iterator.next()); 
			}

			@Override
			public void close() {
				iterator.close();
			}
			
		};
	}
	
	/**
	 * Maps an iterator to a new returned value on call of "next()".
	 * 
	 * @param <T> the source element type.
	 * @param <U> the returned element type.
	 * @param <E> the iterator checked exception type.
	 * @param <F> the functional interface checked exception type.
	 * @param iterator the source iterator.
	 * @param reducer the function that reads from the source iterator to build the returned element.
	 * @return an iterator returning the reducer result on each call of "next()".
	 */
	public static <T, U, E extends Exception, F extends Exception> ClosableIterator<U, F> reduce(ClosableIterator<T, E> iterator, IReducer<T, U, E, F> reducer) {
		return new ClosableIterator<U, F>() {

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public U next() throws F {
				// The reducer may consume any number of source elements per call, while hasNext
				// only checks that at least one remains.
				return reducer.callNext(iterator);
			}

			@Override
			public void close() {
				iterator.close();
			}
			
		};
	}
	
	/**
	 * Maps an iterator of iterator to an iterator.
	 * 
	 *  
	 * @param <T> the underlying element type.
	 * @param <E> the iterators checked exception type.
	 * @param iteratorIterator the iterator of iterator.
	 * @return the underlying iterator.
	 */
	public static <T, E extends Exception> ClosableIterator<T, E> compose(ClosableIterator<ClosableIterator<T, E>, E> iteratorIterator) {
		// Inner iterators are closed as soon as they turn out to be exhausted, including empty
		// ones.
		return new ClosableIterator<T, E>() {

			private ClosableIterator<? extends T, E> currentIterator;
			private Throwable lastException;
			
			@Override
			public boolean hasNext() {
				try {
					if(currentIterator!=null) {
						if(currentIterator.hasNext()) return true;
						currentIterator.close();
						currentIterator=null;
					}
					while(iteratorIterator.hasNext()) {
						currentIterator = iteratorIterator.next();
						if(currentIterator.hasNext()) return true;
						currentIterator.close();
						currentIterator=null;
					}
				} catch(Throwable t) {
					lastException=t;
					return true;
				}
				return false;
			}

			@Override
			public T next() throws E {
				if(hasNext()) {
					if(lastException != null) throw (E)lastException;
					// Reaching here means hasNext found a non-empty current iterator.
					return currentIterator.next();
				}
				throw new NoSuchElementException();
			}

			@Override
			public void close() {
				if(currentIterator!=null) {
					currentIterator.close();
					currentIterator=null;
				}
				// The current inner iterator is closed before the outer one.
				iteratorIterator.close();
			}
		};
	}

	/**
	 * Constructs an iterator of a fixed size from another one, padded or truncated as needed.
	 * 
	 * @param <T> the elements type of the iterator.
	 * @param <E> the iterator checked exception type.
	 * @param iterator the original iterator.
	 * @param size the size of the resulting iterator.
	 * @param defaultElement the element returned by the iterator when source iterator is exhausted.
	 * @return an iterator that has a predefined size.
	 */
	public static <T, E extends Exception> ClosableIterator<T, E> pad(ClosableIterator<T, E> iterator , long size, T defaultElement) {
		// With a source of 2 and size 4 this yields a, b, default, default. With a source of 5 and
		// size 3 it yields only the first three.
		return new ClosableIterator<T, E>() {
			private long nextIndex = 0;
			@Override
			public boolean hasNext() {
				if(nextIndex<size) return true;
				return false;
			}

			@Override
			public T next() throws E {
				// Pre-increment: the (size+1)th call throws, whatever the source still holds.
				if(++nextIndex>size) throw new NoSuchElementException();
				if(iterator.hasNext()) {
					return iterator.next();
				} else {
					return defaultElement;
				}
			}

			@Override
			public void close() {
				iterator.close();
			}
		};
	}


	/**
	 * Create a list from the iterator.
	 * 
	 * @param <T> the elements type of the iterator.
	 * @param <E> the iterator checked exception type.
	 * @param iterator the iterator to get all elements from.
	 * @return a list with all elements in iteration order.
	 * @throws E this iterator throwing exception.
	 */
	public static <T, E extends Exception> List<T> toList(ClosableIterator<T, E> iterator) throws E {
		// The iterator is closed even when next() throws partway through.
		try {
			List<T> ret = new ArrayList<>();
			while(iterator.hasNext()) {
				ret.add(iterator.next());
			}
			return ret;
		} finally {
			iterator.close();
		}
	}

	/**
	 * Returns the first element of the iterator if it exists.
	 * 
	 * @param <T> the elements type of the iterator.
	 * @param <E> the iterator checked exception type.
	 * @param iterator the iterator to get the first element of.
	 * @return the first element, null if no such element exists.
	 * @throws E this iterator throwing exception,
	 */
	public static <T, E extends Exception> T first(ClosableIterator<T, E> iterator) throws E {
		try {
			// Empty yields null, so a null first element cannot be told apart from an empty
			// iterator. Only the first element is read before closing.
			if (!iterator.hasNext()) return null;
			return iterator.next();
		} finally {
			iterator.close();
		}
	}
}
