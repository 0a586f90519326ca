/*
 * Stand-in for the host's editor of a test: a test editor holding the test model that the host
 * loaded and the action contributors the host registered. It shows the test's elements in a tree,
 * which is the editor's selection provider; a step shows its id, whether it has page data and its
 * saved properties.
 */
package com.ibm.rational.test.lt.testeditor.main;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.common.test.editor.framework.extensions.ITestEditorActionContributor;
import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.lt.models.behavior.lttest.LTTest;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;

public class LoadTestEditor extends TestEditor {

	private LTTest test;
	private final List<ITestEditorActionContributor> actionContributors = new ArrayList<ITestEditorActionContributor>();
	private TreeViewer tree;

	public LTTest getTest() {
		return test;
	}

	public void setTest(LTTest test) {
		this.test = test;
		refresh();
	}

	public List<ITestEditorActionContributor> getActionContributors() {
		return actionContributors;
	}

	public void addActionContributor(ITestEditorActionContributor contributor) {
		contributor.init(this);
		actionContributors.add(contributor);
	}

	@Override
	public void createPartControl(Composite parent) {
		tree = new TreeViewer(parent);
		tree.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object element) {
				return element instanceof CBActionElement ? ((CBActionElement) element).getElements().toArray() : new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				return ((CBActionElement) element).getParent();
			}

			@Override
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		tree.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (!(element instanceof TestStep)) {
					return element.getClass().getSimpleName();
				}
				TestStep step = (TestStep) element;
				return step.getId() + (step.getSnapshot() == null ? "" : ", page data") + " " + step.getProperties(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		getSite().setSelectionProvider(tree);
		refresh();
	}

	@Override
	public void refresh() {
		if (tree != null && !tree.getControl().isDisposed()) {
			if (tree.getInput() != test) {
				tree.setInput(test);
			} else {
				tree.refresh(true);
			}
			tree.expandAll();
		}
	}

	/** Rebuilds the test tree. */
	public void refreshTree() {
		refresh();
	}
}
