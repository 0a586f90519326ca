/*
 * Stand-in for the host editor framework's action contributor: the editor hands itself to each
 * contributor it holds.
 */
package com.ibm.rational.common.test.editor.framework.extensions;

import com.ibm.rational.common.test.editor.framework.TestEditor;

public interface ITestEditorActionContributor {

	void init(TestEditor editor);
}
