/*
 * Stand-in for the host workbench's statistics value.
 */
package com.ibm.rational.test.lt.execution.stats.store.value;

public interface Value {
}
