/*
 * Stand-in for the host workbench's marker of the plug-ins that log through PDLog.
 */
package com.ibm.rational.test.lt.core.logging;

public interface ILTPlugin {
}
