/*
 * Stand-in for the host workbench's statistics store handle of a counter.
 */
package com.ibm.rational.test.lt.execution.stats.store.write;

public interface ICounterHandle extends ICounterTreeHandle {
}
