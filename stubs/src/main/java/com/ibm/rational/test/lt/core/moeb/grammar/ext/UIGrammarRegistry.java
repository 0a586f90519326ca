/*
 * Stand-in for the host's UI grammar registry: one plain grammar for every id, locating elements
 * by the "in" operator and by visibility.
 */
package com.ibm.rational.test.lt.core.moeb.grammar.ext;

import java.util.Collections;
import java.util.List;

public class UIGrammarRegistry {

	private static final IUIGrammarProvider PLAIN = new IUIGrammarProvider() {
		@Override
		public List<String> getPreferredLocationOperators() {
			return Collections.singletonList("in"); //$NON-NLS-1$
		}

		@Override
		public boolean useReachablePreferrablyToVisible() {
			return false;
		}
	};

	public static IUIGrammarProvider getUIGrammarProvider(String grammarId) {
		return PLAIN;
	}
}
