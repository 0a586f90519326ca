/*
 * Stand-in for the host workbench's block model element (an element holding others).
 */
package com.ibm.rational.test.common.models.behavior;

public interface CBBlock extends CBActionElement {
}
