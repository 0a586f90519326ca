/*
 * Stand-in for the host's UI grammar provider: how a grammar prefers to locate elements.
 */
package com.ibm.rational.test.lt.core.moeb.grammar.ext;

import java.util.List;

public interface IUIGrammarProvider {

	List<String> getPreferredLocationOperators();

	boolean useReachablePreferrablyToVisible();
}
