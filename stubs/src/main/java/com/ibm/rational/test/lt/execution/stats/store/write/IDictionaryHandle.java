/*
 * Stand-in for the host workbench's statistics store handle of a dictionary of terms.
 */
package com.ibm.rational.test.lt.execution.stats.store.write;

public interface IDictionaryHandle {
}
