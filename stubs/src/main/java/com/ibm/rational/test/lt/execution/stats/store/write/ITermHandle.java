/*
 * Stand-in for the host workbench's statistics store handle of a term (a label of a dictionary).
 */
package com.ibm.rational.test.lt.execution.stats.store.write;

public interface ITermHandle {
}
