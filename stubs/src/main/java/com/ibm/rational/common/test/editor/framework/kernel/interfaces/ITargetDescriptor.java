/*
 * Stand-in for the host editor framework's navigation target.
 */
package com.ibm.rational.common.test.editor.framework.kernel.interfaces;

public interface ITargetDescriptor {
}
