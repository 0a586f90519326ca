/*
 * Stand-in for the host's test editor (the workbench editor of a test file): a plain editor part
 * on a file input that registers with TestEditorPlugin while it is open.
 */
package com.ibm.rational.common.test.editor.framework;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.part.EditorPart;

import com.ibm.rational.common.test.editor.framework.kernel.interfaces.ITargetDescriptor;
import com.ibm.rational.common.test.editor.framework.kernel.util.ObjectTargetDescriptor;

public abstract class TestEditor extends EditorPart {

	private boolean dirty;

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		TestEditorPlugin.getInstance().opened(this);
	}

	@Override
	public IFileEditorInput getEditorInput() {
		return (IFileEditorInput) super.getEditorInput();
	}

	@Override
	public void createPartControl(Composite parent) {
		new Label(parent, SWT.NONE).setText(getEditorInput().getFile().getFullPath().toString());
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		dirty = false;
		firePropertyChange(PROP_DIRTY);
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	public void markDirty() {
		dirty = true;
		firePropertyChange(PROP_DIRTY);
	}

	/** Redraws the editor's contents from its model. */
	public void refresh() {
	}

	/** Selects the described object in the editor. */
	public void displayObject(ITargetDescriptor target) {
		ISelectionProvider provider = getSite() == null ? null : getSite().getSelectionProvider();
		if (provider != null && target instanceof ObjectTargetDescriptor) {
			provider.setSelection(new StructuredSelection(((ObjectTargetDescriptor) target).getObject()));
		}
	}

	@Override
	public void dispose() {
		TestEditorPlugin.getInstance().closed(this);
		super.dispose();
	}
}
