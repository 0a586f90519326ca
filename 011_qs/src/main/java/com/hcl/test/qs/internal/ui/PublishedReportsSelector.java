/*
 * Shows published report keys in a checkbox table and keeps the checked keys in the selection
 * collection, which the check listener edits in place before telling the context. The viewer is
 * built by fillContent or createControl, and both end in completeViewer. Report names, selection
 * and enablement can be set before or after that, since each setter pushes to the viewer only once
 * it exists. loadDialogSettings and saveDialogSettings move the checked state to and from per-name
 * booleans in the plugin dialog settings. With hasCLIButton, a toggle appends each key's ID (the
 * text after '#') to its label and shows a button that copies the checked IDs to the clipboard.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IReportDetails;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * A selector for published HQS reports
 *
 * Optionally shows two buttons next to the report list:
 *
 * 1. A button to show/hide the ID of each published report
 * 2. A button to copy the IDs of all checked published reports to the clipboard
 *
 */
public class PublishedReportsSelector {

    /**
     * Dialog settings section holding one boolean entry per report name, keyed by the name itself.
     */
    private static final String PUBLISHED_REPORTS = "com.hcl.test.qs.internal.ui.publishedReports"; //$NON-NLS-1$

    /**
     * Key for the toggle state stored on the show-IDs button, which the showIds field mirrors.
     */
    private static final String IS_SHOWING_IDS = "IS_SHOWING_IDS"; //$NON-NLS-1$

    /** Whether the show/copy IDs buttons are created */
    private boolean hasCLIButton;

    /**
     * Receives contentChanged after every check or uncheck in the table.
     */
    private ISelectorContext context;

    /**
     * Report keys used as table input; stays null until a setter runs, and loadDialogSettings and
     * saveDialogSettings need it set.
     */
    private Collection<String> availableReportNames;

    /**
     * Shared with callers without copying: setSelection stores their list and the check listener
     * adds and removes on it, so it must accept both.
     */
    private Collection<String> selection;

    private CheckboxTableViewer viewer;

    /** Whether the report IDs are shown in the list */
    private boolean showIds;

    private Button copyIdsButton;

    private Button showIdsButton;

    private boolean enabled;

    public PublishedReportsSelector(boolean hasCLIButton, ISelectorContext context) {
        this.hasCLIButton = hasCLIButton;
        this.context = context;
        this.selection = Collections.emptyList();
        this.enabled = true;
    }

    /**
     * Adds the widgets straight into the caller's composite and sets GridData on them, so that
     * composite is expected to use a GridLayout.
     */
    public void fillContent(Composite content) {
        if (hasCLIButton) {
            createControlWithIdsButton(content);
        } else {
            viewer = CheckboxTableViewer.newCheckList(content, SWT.BORDER);
            GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            gd.heightHint = 100;
            viewer.getTable().setLayoutData(gd);
        }
        completeViewer();
    }

    /**
     * With buttons, wraps the table and button column in a new two-column composite with no
     * margins; otherwise returns the bare table, which gets no layout data.
     */
    public Control createControl(Composite parent) {
        Control res;
        if (hasCLIButton) {
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayout gl = new GridLayout(2, false);
            gl.marginHeight = 0;
            gl.marginWidth = 0;
            composite.setLayout(gl);
            createControlWithIdsButton(composite);
            res = composite;
        } else {
            viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
            res = viewer.getControl();
        }
        completeViewer();
        return res;
    }

    /**
     * Providers are set before setInput so that the first fill already has labels and check
     * states.
     */
    private void completeViewer() {
        viewer.setLabelProvider(new ReportLabelProvider());
        viewer.setContentProvider(new ReportContentProvider());

        // Checked state is recomputed from selection on every refresh, which is why setSelection
        // only needs viewer.refresh().
        viewer.setCheckStateProvider(new ICheckStateProvider() {

            @Override
            public boolean isGrayed(Object element) {
                return false;
            }

            @Override
            public boolean isChecked(Object element) {
                if (element instanceof String) {
                    String reportName = (String) element;
                    return selection.contains(reportName);
                }
                return false;
            }
        });

        viewer.addCheckStateListener(event -> {
            String reportName = (String) event.getElement();
            if (event.getChecked()) {
                // Keeps the selection free of duplicate names.
                if (!selection.contains(reportName)) {
                    selection.add(reportName);
                }
            } else {
                selection.remove(reportName);
            }
            context.contentChanged(this, true);
        });

        // May still be null here; the content provider then yields no rows.
        viewer.setInput(availableReportNames);

        updateEnablement();
    }


    /**
     * Places the table and a one-column button column side by side in the parent, so the parent
     * needs two grid columns.
     */
    private void createControlWithIdsButton(Composite parent) {

        viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.heightHint = 100;
        viewer.getTable().setLayoutData(gd);


        Composite buttons = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        buttons.setLayout(gl);
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));

        showIdsButton = new Button(buttons, SWT.PUSH);
        showIdsButton.setText(Messages.SHOW_IDS_BUTTON_MSG);
        showIdsButton.setData(IS_SHOWING_IDS, false);
        showIdsButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        showIdsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                Button source = (Button) event.getSource();
                // Inverts the state stored on the button; the refresh that follows reruns getText
                // so labels gain or lose their IDs.
                showIds = !(Boolean) source.getData(IS_SHOWING_IDS);
                viewer.refresh();
                copyIdsButton.setVisible(showIds);
                source.setText(showIds ? Messages.HIDE_IDS_BUTTON_MSG : Messages.SHOW_IDS_BUTTON_MSG);
                // Relayout is needed because the button text and the copy button's visibility both
                // change.
                source.getParent().layout();
                source.setData(IS_SHOWING_IDS, showIds);
            }
        });

        copyIdsButton = new Button(buttons, SWT.PUSH);
        copyIdsButton.setText(Messages.COPY_IDS_BUTTON_MSG);
        // Hidden while IDs are hidden, and showIds is false until the toggle is first pressed.
        copyIdsButton.setVisible(showIds);
        copyIdsButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        copyIdsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A new clipboard is created on each click and disposed once its contents are set.
                Clipboard clipboard = new Clipboard(Display.getDefault());
                TextTransfer textTransfer = TextTransfer.getInstance();
                List<Object> list = Arrays.asList(viewer.getCheckedElements());
                // Keeps the text after the first '#', for example "a#12" and "b#7" give "12,7"; a
                // key without '#' has index -1, so it is kept whole.
                String data = list.stream().map(Object::toString)
                    .map(s -> s.substring(s.indexOf('#') + 1))
                    .collect(Collectors.joining(","));// $NON-NLS-1$
                clipboard.setContents(new Object[] { data }, new Transfer[] { textTransfer });
                clipboard.dispose();
            }
        });
    }

    public void setAvailableReports(List<IReportDetails> reports) {
        // Only the report names are kept; the list must not be null.
        setAvailableReportNames(reports.stream().map(IReportDetails::getReportName).collect(Collectors.toList()));
    }

    public void setAvailableReportNames(List<String> reportNames) {
        // The list reference is kept as given and becomes the viewer input directly.
        this.availableReportNames = reportNames;
        if (viewer != null) {
            viewer.setInput(availableReportNames);
        }
    }

    public void setSelection(List<String> sel) {
        this.selection = sel;
        if (viewer != null) {
            viewer.refresh();
        }
    }

    public Collection<String> getSelection() {
        return selection;
    }

    private class ReportLabelProvider implements ILabelProvider {

        @Override
        public void addListener(ILabelProviderListener listener) {
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public String getText(Object element) {
            // Elements are String keys; with IDs shown, "x#17" becomes the registry name of
            // "x#17", then " - 17".
            String reportKey = (String) element;
            String name = com.hcl.test.qs.resultsregistry.Messages.getName(reportKey);
            if (showIds) {
                return NLS.bind("{0} - {1}", name, reportKey.substring(reportKey.indexOf('#') + 1)); //$NON-NLS-1$
            }
            return name;
        }

    }

    @SuppressWarnings("rawtypes")
    private class ReportContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object input) {
            // Only a List input produces rows; null or any other input gives an empty table.
            if (input instanceof List) {
                return ((List) input).toArray();
            }
            return new Object[0];
        }

    }

    /**
     * Restore our dialog settings for the last selected values
     */
    public void loadDialogSettings() {
        IDialogSettings dialogSettings = HqsPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = dialogSettings.getSection(PUBLISHED_REPORTS);
        // Rebuilds the selection from availableReportNames: with no section at all every report is
        // checked, and a name with no stored value is also checked, so only a stored value other
        // than "true" unchecks it. The viewer is not refreshed here.
        selection = availableReportNames.stream()
            .filter(r -> {
                if (settings == null) {
                    return true;
                }
                String value = settings.get(r);
                if (value == null || "true".equals(value)) { //$NON-NLS-1$
                    return true;
                }
                return false;
            }).collect(Collectors.toList());

    }

    /**
     * Store the selected values between dialog invocations
     */
    public void saveDialogSettings() {
        IDialogSettings dialogSettings = HqsPlugin.getDefault().getDialogSettings();
        IDialogSettings settings = DialogSettings.getOrCreateSection(dialogSettings, PUBLISHED_REPORTS);
        // Writes a value for every available name; entries for names not in the list are left as
        // they were stored.
        for (String reportName : availableReportNames) {
            settings.put(reportName, selection.contains(reportName));
        }
    }

    /**
     * Set the enablement of these controls.
     *
     * @param enabled true if the controls are enabled for interaction by user
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Before the viewer exists only the flag is recorded, and completeViewer applies it once
        // the viewer is built.
        if (viewer != null) {
            updateEnablement();
        }
    }

    private void updateEnablement() {
        viewer.getTable().setEnabled(enabled);
        // The ID buttons exist only when hasCLIButton is set.
        if (hasCLIButton) {
            showIdsButton.setEnabled(enabled);
            copyIdsButton.setEnabled(enabled);
        }
    }

}
