/*
 * Lets the user choose stored offline-token keys to remove, without changing storage itself. The
 * dialog copies the keys from HQSSecureStorage into a working list and shows it in a multi-select
 * list viewer. The Remove and Remove All buttons only shrink that list, refresh the viewer and
 * re-evaluate which buttons are enabled. After the dialog closes, getOfflineTokens reports the
 * removed keys by subtracting the remaining list from the keys in storage.
 */
package com.hcl.test.qs.internal.prefs.tokens;

import com.hcl.test.qs.internal.HQSSecureStorage;
import com.hcl.test.qs.util.URImageUtils;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RemoveOfflineTokenDialog extends TitleAreaDialog {

	private Button removeButton;
	/**
	 * Wrapped in an ArrayList because the list from Arrays.asList is fixed-size, and the remove
	 * and clear calls below would throw UnsupportedOperationException on it; removals from this
	 * copy never reach storage.
	 */
	private List<String> input = new ArrayList<>(Arrays.asList(HQSSecureStorage.INSTANCE.getConfiguredKeys()));
	private ListViewer viewer;
	private Button removeAllButton;

	public RemoveOfflineTokenDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.QS_MANAGE_OFFLINE_TOKENS_DIALOG_TITLE);
		setTitleImage(URImageUtils.getImages().get(POOL.WIZBAN, "offline_tokens_diag.gif")); //$NON-NLS-1$
	}

	@Override
	public void create() {
		super.create();
		
		setTitle(Messages.QS_MANAGE_OFFLINE_TOKENS_TITLE);
		setMessage(Messages.QS_REMOVE_TOKEN_EXPLANATION, IMessageProvider.NONE);	
		// The OK button exists only after super.create() has built the button bar, so it can only
		// be relabeled here; it still closes the dialog as a normal OK.
		getButton(IDialogConstants.OK_ID).setText(Messages.QS_MANAGE_OFFLINE_TOKENS_CLOSE);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(700, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.hcl.test.hqs.offline_tokens"); //$NON-NLS-1$

		Composite container = (Composite) super.createDialogArea(parent);

		Composite removeTokenComposite = new Composite(container, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 8;
		gl.marginWidth = 8;
		removeTokenComposite.setLayout(gl);
		removeTokenComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label l = new Label(removeTokenComposite, SWT.NONE);
		l.setText(Messages.QS_REMOVE_TOKEN_URL_HEADER_LABEL);
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		viewer = new ListViewer(removeTokenComposite, SWT.BORDER | SWT.MULTI);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 250;
		viewer.getControl().setLayoutData(gd);
		// Elements are always key strings taken from input, so the cast holds; any other element
		// type would fail it.
		viewer.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(Object element)
			{
				return super.getText((String)element);
			}
		});
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Every selection change re-evaluates whether Remove may be enabled.
		viewer.addSelectionChangedListener(event -> updateRemoveButtons());
		viewer.setInput(input);

		Composite buttonsComposite = new Composite(removeTokenComposite, SWT.NONE);
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonsComposite.setLayout(gl);
		buttonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		removeButton = new Button(buttonsComposite, SWT.PUSH);
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		removeButton.setText(Messages.QS_REMOVE_TOKEN_BUTTON);
		removeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			// With several items selected, nextSel ends up as the neighbour of the last item
			// processed. It is computed before that item is removed, so its index is still valid.
			Object nextSel = null;
			for(Object selectedItem : viewer.getStructuredSelection().toList()) {
				nextSel = getNextSelectionFrom((String)selectedItem);
				input.remove((String)selectedItem);
			}
			if(nextSel != null) {
				viewer.setSelection(new StructuredSelection(nextSel), true);
			}
			// Rebuilds the viewer rows from the shrunken input list.
			viewer.refresh();
			updateRemoveButtons();
		}));

		
		removeAllButton = new Button(buttonsComposite, SWT.PUSH);
		removeAllButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		removeAllButton.setText(Messages.QS_REMOVE_ALL_TOKEN_BUTTON);
		removeAllButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			input.clear();
			viewer.refresh();
			updateRemoveButtons();
		}));
		
		Composite c = createNoteComposite(removeTokenComposite.getFont(), removeTokenComposite, Messages.QS_REMOVE_TOKEN_NOTE_LABEL, Messages.QS_REMOVE_TOKEN_NOTE_CONTENT_LABEL);
		c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Sets the initial button states: with no selection yet, Remove starts disabled, and
		// Remove All starts disabled when storage had no keys.
		updateRemoveButtons();
		
		return container;
	}
	
	/**
	 * Picks what to select after currentSelection is removed: the following item, or the previous
	 * one when it is the last item. For [a, b, c], removing a gives b and removing c gives b,
	 * while removing the only item in [a] gives null. It must run before the item leaves input.
	 */
	private Object getNextSelectionFrom(String currentSelection) {
		int index = input.indexOf(currentSelection);
		int len = input.size();
		if(index == len - 1) {
			return len> 1 ? input.get(len-2) : null;
		} else {
			return input.get(index + 1);
		}
	}

	/**
	 * Remove needs a non-empty list and a selection; Remove All only needs a non-empty list.
	 */
	private void updateRemoveButtons() {
		removeButton.setEnabled(!input.isEmpty() && !viewer.getStructuredSelection().isEmpty());
		removeAllButton.setEnabled(!input.isEmpty());
	}
	
	/**
	 * Reads the stored keys again and drops those still listed, which leaves the keys the user
	 * removed. With storage [a, b, c] and input left as [b], it returns [a, c]; it is empty when
	 * nothing was removed.
	 */
	public List<String> getOfflineTokens() {
		List<String> all = new ArrayList<>(Arrays.asList(HQSSecureStorage.INSTANCE.getConfiguredKeys()));
		all.removeAll(input);
		return all;
	}

	/**
	 * Builds a two-column row with the bold title at top left and the wrapping message beside it;
	 * the message uses the given font.
	 */
	private Composite createNoteComposite(Font font, Composite parent, String title, String message) {
		Composite messageComposite = new Composite(parent, SWT.NONE);
		GridLayout ml = new GridLayout(2, false);
		ml.marginHeight=0;
		ml.marginWidth=0;
		
		messageComposite.setLayout(ml);
		messageComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		messageComposite.setFont(font);
		Label noteLabel = new Label(messageComposite, SWT.BEGINNING);
		noteLabel.setText(title);
		noteLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT));
		noteLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		Label messageLabel = new Label(messageComposite, SWT.WRAP);
		messageLabel.setText(message);
		messageLabel.setFont(font);
		return messageComposite;
	}
}
