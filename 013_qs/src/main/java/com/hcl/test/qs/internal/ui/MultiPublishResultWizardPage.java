/*
 * Shows the publish tasks in a checkbox table where the user can enable or disable each result,
 * rename it, and edit its labels in place, and it adds labels to every task at once. It also picks
 * which reports are published for all tasks. The shared `tasks` list drives everything. `setTasks`
 * replaces the list and, once the viewer exists, gives it a fresh array. A check toggle writes the
 * enabled flag into the task, then `taskEnablementChanged` refreshes the header image, the count
 * label, the offered reports and page completion. `validatePage` asks the superclass and each task
 * first, then picks an error, warning or information message from counts of tasks that have no
 * added reports.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.util.ColumnSorter;
import com.hcl.test.qs.util.URImageUtils;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * A page in which to publish multiple results.
 *
 */
public class MultiPublishResultWizardPage extends AbstractPublishResultWizardPage {

	/**
	 * The checkbox of each row mirrors the task's enabled flag; rows are never shown grayed.
	 */
	protected static class ResultsCheckStateProvider implements ICheckStateProvider {

		@Override
		public boolean isChecked(Object element) {
			PublishResultTask task = (PublishResultTask) element;
			return task.isEnabled();
		}

		@Override
		public boolean isGrayed(Object element) {
			return false;
		}

	}

	/**
	 * The viewer input must be an `Object[]`. Both places that set the input pass
	 * `tasks.toArray()`, and each array element becomes one row.
	 */
	protected static class ResultsContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			return (Object[]) inputElement;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	}

	/**
	 * Starts as an empty list, so the loops and streams below see no tasks before `setTasks` runs.
	 */
	protected List<PublishResultTask> tasks = Collections.emptyList();
	private CheckboxTableViewer viewer;
	private TableColumn selectColumn;
	private Label countText;

	public MultiPublishResultWizardPage(RegistryProjectSelector.IDefaultProjectPicker defaultProject) {
		super("MultiPublishResultWizardPage", defaultProject);
	}

	@Override
	public void setTasks(List<PublishResultTask> tasks) {
		// A null argument is stored as an empty list, so later loops and `allMatch` calls never
		// meet null.
		this.tasks = (tasks != null) ? tasks : Collections.emptyList();
		// The viewer exists only after `createCandidatesTable`, which itself sets the input from
		// `tasks`; this handles tasks supplied after the table was built.
		if (viewer != null) {
			viewer.setInput(this.tasks.toArray());
		}
		super.setTasks(this.tasks);
		// Revalidates with `update` false, whereas the user-edit paths below pass true.
		setPageComplete(validatePage(false));
	}

	public List<PublishResultTask> getTasks() {
		return tasks;
	}

	@Override
	protected void setPageAttributes(Composite content) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(content, "com.hcl.test.hqs.wizard_multi_publish"); //$NON-NLS-1$
		setDescription(Messages.MULTI_PUBLISH_DESC);
		setTitle(Messages.MULTI_PUBLISH_TITLE);
	}

	/**
	 * Builds, top to bottom: a caption, the results table, a footer with the count and the
	 * add-labels button, then the reports row. The first three span three grid columns, and the
	 * reports selector takes two columns beside its label.
	 */
	@Override
	public boolean fillContent(Composite content) {
		Label l = new Label(content, SWT.NONE);
		l.setText(Messages.MULTI_PUBLISH_RESULTS);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		gd.verticalIndent = 12;
		l.setLayoutData(gd);

		Control table = createCandidatesTable(content);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd.widthHint = 740;
		gd.heightHint = 260;
		table.setLayoutData(gd);

		Control buttons = createTableFooter(content);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));

		Label reportsLabel = new Label(content, SWT.NONE);
		reportsLabel.setText(Messages.REPORTS_NAME);
		reportsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		Control control = reportsSelector.createControl(content);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		gd.heightHint = convertHeightInCharsToPixels(3);
		control.setLayoutData(gd);

		// Offers the reports before reading the selection, so the initial selection is pushed to
		// every task by `updateReportsToPublish`.
		reportsSelector.setAvailableReports(getAvailableReports());
		updateReportsToPublish(reportsSelector.getSelection());

		return true;
	}

	@Override
	protected String getLinkMessage() {
		return Messages.RESULTS_URL_PLURAL;
	}

	/**
	 * Merges the added reports of enabled tasks, keeping the first report seen for each name.
	 * Example: enabled task A adds X and Y, enabled task B adds Y and Z; the result is X, Y from
	 * A, then Z. Disabled tasks add nothing.
	 */
	private List<IReportDetails> getAvailableReports() {
		List<String> rdName = new ArrayList<>();
		List<IReportDetails> res = new ArrayList<>();
		for (PublishResultTask task : tasks) {
			if (task.isEnabled()) {
				for (IReportDetails rd : task.getAddedReports()) {
					if (!rdName.contains(rd.getReportName())) {
						res.add(rd);
						rdName.add(rd.getReportName());
					}
				}
			}
		}
		return res;
	}

	/**
	 * Builds the checkbox table and its five columns inside a container whose `TableColumnLayout`
	 * shares out the width. It wires check toggles back into the tasks and returns the container
	 * for layout.
	 */
	private Control createCandidatesTable(Composite parent) {
		Composite tableContainer = new Composite(parent, SWT.NONE);
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableContainer.setLayout(tableLayout);
		Table table = new Table(tableContainer,
				SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		viewer = new CheckboxTableViewer(table);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(new ResultsContentProvider());
		viewer.setCheckStateProvider(new ResultsCheckStateProvider());

		createSelectColumn(viewer, tableLayout);
		createTestNameColumn(viewer, tableLayout);
		createDateColumn(viewer, tableLayout);
		createResultNameColumn(viewer, tableLayout);
		createLabelsColumn(viewer, tableLayout);

		// A toggle changes one task, so only that row is refreshed, through
		// `taskEnablementChanged`.
		viewer.addCheckStateListener(e -> {
			PublishResultTask task = (PublishResultTask) e.getElement();
			task.setEnabled(e.getChecked());
			taskEnablementChanged(task);
		});

		viewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(AccessibleEvent e) {
				// Try to be more descriptive
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.MULTI_PUBLISH_RESULTS_SCRRDR;
				}
			}
		});

		// The viewer holds an array snapshot of `tasks`; replacing the list later goes through
		// `setTasks`, which sets a new array.
		viewer.setInput(tasks.toArray());
		return tableContainer;
	}

	private Control createTableFooter(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		container.setLayout(gl);

		// Must exist before `updateSelectionText` runs on the next lines, because that method
		// writes into it.
		countText = new Label(container, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		gd.widthHint = 200;
		countText.setLayoutData(gd);
		updateSelectionText();

		Button labelsButton = new Button(container, SWT.PUSH);
		labelsButton.setText(Messages.MULTI_PUBLISH_ADD_LABELS);
		labelsButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		labelsButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addLabelsToAll();
			}
		});

		return container;
	}

	/**
	 * Uses the short message when no task is disabled. Example: 3 enabled and 0 disabled gives the
	 * short text with 3; 2 enabled and 1 disabled gives the full text with 2 and 1. An empty list
	 * gives the short text with 0.
	 */
	private void updateSelectionText() {
		int enabled = 0, disabled = 0;
		for (PublishResultTask task : tasks) {
			if (task.isEnabled()) {
				enabled++;
			} else {
				disabled++;
			}
		}
		String text;
		if (disabled == 0) {
			text = NLS.bind(Messages.MULTI_PUBLISH_SEL_INFO, Integer.valueOf(enabled));
		} else {
			text = NLS.bind(Messages.MULTI_PUBLISH_SEL_FULL_INFO, Integer.valueOf(enabled),
					Integer.valueOf(disabled));
		}
		countText.setText(text);
	}

	protected void addLabelsToAll() {
		// A cancelled prompt returns null and leaves every task unchanged. Otherwise the text is
		// added to every task, including disabled ones.
		String labels = promptLabels();
		if (labels != null) {
			for (PublishResultTask task : tasks) {
				task.addLabelsFromText(labels);
			}
			viewer.refresh();
			setPageComplete(validatePage(true));
			return;
		}
	}

	private String promptLabels() {
		InputDialog dlg = new InputDialog(getShell(), Messages.MULTI_PUBLISH_ADD_LABELS_TITLE,
				Messages.MULTI_PUBLISH_ADD_LABELS_PROMPT, "", new IInputValidator() { //$NON-NLS-1$
					@Override
					public String isValid(String content) {
						if (content.trim().isEmpty()) {
							return Messages.MULTI_PUBLISH_NO_LABEL;
						}
						return null;
					}
				});
		return (dlg.open() == Window.OK) ? dlg.getValue() : null;
	}

	/**
	 * Shared label provider for all columns. Rows that are enabled and have no added reports are
	 * drawn in bold, which is the same case `validatePage` counts as overwritten; returning null
	 * keeps the default font.
	 */
	protected abstract static class ResultColumnProvider extends ColumnLabelProvider {

		@Override
		public Font getFont(Object element) {
			PublishResultTask task = (PublishResultTask) element;
			if (task.getAddedReports().isEmpty() && task.isEnabled()) {
				return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
			}
			return null;
		}

		@Override
		public String getText(Object element) {
			return getText((PublishResultTask) element);
		}

		protected abstract String getText(PublishResultTask task);
	}

	/**
	 * The header of this column has no text; clicking it toggles all tasks. It is 26 pixels wide,
	 * not resizable, with trim added.
	 */
	private void createSelectColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {

			@Override
			public String getText(PublishResultTask task) {
				return ""; //$NON-NLS-1$
			}
		});
		column.getColumn().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleEnabledAll();
			}
		});
		tableLayout.setColumnData(column.getColumn(), new ColumnPixelData(26, false, true));
		// Must be set before `updateSelectColumnEnablement` runs, because that method sets this
		// column's image and tooltip.
		selectColumn = column.getColumn();
		updateSelectColumnEnablement();
	}

	private void createTestNameColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {

			@Override
			public String getText(PublishResultTask task) {
				return task.getOriginalResult().getTestName();
			}
		});
		column.getColumn().setText(Messages.MULTI_PUBLISH_COL_TEST);
		new ColumnSorter<PublishResultTask>(viewer, column.getColumn(), new Comparator<PublishResultTask>() {

			// Compares test names with the default locale's collation rules, not by raw character
			// codes.
			private final Collator collator = Collator.getInstance();

			@Override
			public int compare(PublishResultTask o1, PublishResultTask o2) {
				return this.collator.compare(o1.getOriginalResult().getTestName(),
						o2.getOriginalResult().getTestName());
			}
		});
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(4));
	}

	private void createDateColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {

			@Override
			public String getText(PublishResultTask task) {
				return task.getResultDateAsString();
			}
		});
		column.getColumn().setText(Messages.MULTI_PUBLISH_COL_DATE);
		new ColumnSorter<PublishResultTask>(viewer, column.getColumn(), new Comparator<PublishResultTask>() {

			@Override
			public int compare(PublishResultTask o1, PublishResultTask o2) {
				// Sorts rows by the original result's start date, not by the formatted date text
				// shown in the cell.
				return o1.getOriginalResult().getStartDate().compareTo(o2.getOriginalResult().getStartDate());
			}
		});
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(4));
	}

	private void createResultNameColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {

			@Override
			public String getText(PublishResultTask task) {
				return task.getResultName();
			}

			@Override
			public Image getImage(Object element) {
				return URImageUtils.getImages().get(POOL.ELCL16, "small_edit.gif"); //$NON-NLS-1$
			}
		});
		column.getColumn().setText(Messages.MULTI_PUBLISH_COL_RESULT);
		// Weights for the test, date, result and labels columns are 4, 4, 5 and 7, so this column
		// gets 5/20 of the width left after the fixed check column.
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(5));
		column.setEditingSupport(new EditingSupport(table) {

			@Override
			protected void setValue(Object element, Object value) {
				// Stores the edited name, revalidates the page with `update` true, then redraws
				// only this row.
				PublishResultTask task = (PublishResultTask) element;
				task.setResultName((String) value);
				setPageComplete(validatePage(true));
				table.refresh(task);
			}

			@Override
			protected Object getValue(Object element) {
				PublishResultTask task = (PublishResultTask) element;
				return task.getResultName();
			}

			private CellEditor cellEditor;

			@Override
			protected CellEditor getCellEditor(Object element) {
				// One editor is created on the first edit, on the viewer's own table, and reused.
				if (cellEditor == null) {
					cellEditor = new TextCellEditor(table.getTable());
				}
				return cellEditor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});
	}

	private void createLabelsColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {

			@Override
			public String getText(PublishResultTask task) {
				return PublishUtil.labelsAsString(task.getLabels());
			}

			@Override
			public Image getImage(Object element) {
				return URImageUtils.getImages().get(POOL.ELCL16, "small_edit.gif"); //$NON-NLS-1$
			}
		});
		column.getColumn().setText(Messages.MULTI_PUBLISH_COL_LABELS);
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(7));
		column.setEditingSupport(new EditingSupport(table) {

			@Override
			protected void setValue(Object element, Object value) {
				PublishResultTask task = (PublishResultTask) element;
				task.setLabelsFromText((String) value);
				setPageComplete(validatePage(true));
				table.refresh(task);
			}

			@Override
			protected Object getValue(Object element) {
				PublishResultTask task = (PublishResultTask) element;
				return PublishUtil.labelsAsString(task.getLabels());
			}

			private CellEditor cellEditor;

			@Override
			protected CellEditor getCellEditor(Object element) {
				if (cellEditor == null) {
					cellEditor = new TextCellEditor(table.getTable());
				}
				return cellEditor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});
	}

	/**
	 * The header shows the enabled image and the unselect-all tooltip only when every task is
	 * enabled. An empty list counts as all enabled.
	 */
	private void updateSelectColumnEnablement() {
		boolean allEnabled;
		allEnabled = tasks.stream().allMatch(PublishResultTask::isEnabled);
		String img = allEnabled ? "enable.gif" : "disable.gif"; //$NON-NLS-1$ //$NON-NLS-2$
		selectColumn.setImage(URImageUtils.getImages().get(POOL.ELCL16, img));
		String tooltip = allEnabled ? Messages.MULTI_PUBLISH_UNSELECT_ALL : Messages.MULTI_PUBLISH_SELECT_ALL;
		selectColumn.setToolTipText(tooltip);
	}

	/**
	 * If every task is enabled, all are disabled; otherwise all are enabled. Example: with 2 of 3
	 * enabled, all 3 become enabled. Passing null makes `taskEnablementChanged` refresh every row.
	 */
	protected void toggleEnabledAll() {
		boolean allEnabled;
		allEnabled = tasks.stream().allMatch(PublishResultTask::isEnabled);
		for (PublishResultTask task : tasks) {
			task.setEnabled(!allEnabled);
		}
		taskEnablementChanged(null);
	}

	/**
	 * The offered reports are recomputed because they come only from enabled tasks, and the page
	 * is revalidated because the enabled counts changed.
	 */
	private void taskEnablementChanged(PublishResultTask task) {
		updateSelectColumnEnablement();
		if (task == null) {
			viewer.refresh();
		} else {
			viewer.refresh(task);
		}
		updateSelectionText();
		reportsSelector.setAvailableReports(getAvailableReports());
		setPageComplete(validatePage(true));
	}

	@Override
	public void contentChanged(Object selector, boolean userInitiated) {
		super.contentChanged(selector, userInitiated);
		// A change from the reports selector only pushes the new selection to the tasks. A change
		// from any other selector refreshes the count, the header and all rows.
		if (selector == reportsSelector) {
			updateReportsToPublish(reportsSelector.getSelection());
		} else {
			updateSelectionText();
			updateSelectColumnEnablement();
			viewer.refresh();
		}
	}

	private void updateReportsToPublish(Collection<String> selection) {
		// The same selection collection is handed to every task.
		for (PublishResultTask task : tasks) {
			task.setReportsToPublish(selection);
		}
	}

	@Override
	protected boolean validatePage(boolean update) {
		if (!super.validatePage(update)) {
			return false;
		}
		int overwritableCount = 0;
		int overwrittenCount = 0;
		int enabledCount = 0;
		for (PublishResultTask task : tasks) {
			if (!task.validate(update, this)) {
				return false;
			}
			if (task.isEnabled()) {
				enabledCount += 1;
			}
			if (task.getAddedReports().isEmpty()) {
				if (task.isEnabled()) {
					overwrittenCount += 1;
				} else {
					overwritableCount += 1;
				}
			}
		}

		// nothing selected
		if (enabledCount == 0) {
			// With an empty task list both counts are 0, so the all-overwritable error is the one
			// shown. Example: 3 disabled tasks with no added reports also give this error.
			if (overwritableCount == tasks.size()) {
				// all overwritable and none selected
				setMessage(Messages.MULTI_PUBLISH_ALL_OVERWRITABLE, DialogPage.ERROR);
			} else {
				setMessage(Messages.MULTI_PUBLISH_EMPTY_SELECTION, DialogPage.ERROR);
			}
			return false;
		}

		if (overwrittenCount != 0) {
			String msg;
			// Example: 1 overwritten task gives the singular text, and 4 gives the plural text
			// bound to 4.
			if (overwrittenCount == 1) {
				msg = Messages.MULTI_PUBLISH_SOME_OVERWRITTEN_SG;
			} else {
				msg = NLS.bind(Messages.MULTI_PUBLISH_SOME_OVERWRITTEN_PL, Integer.valueOf(overwrittenCount));
			}
			setMessage(msg, DialogPage.WARNING);
		} else if (overwritableCount != 0) {
			String msg;
			if (overwritableCount == 1) {
				msg = Messages.MULTI_PUBLISH_SOME_OVERWRITABLE_SG;
			} else {
				msg = NLS.bind(Messages.MULTI_PUBLISH_SOME_OVERWRITABLE_PL, Integer.valueOf(overwritableCount));
			}
			setMessage(msg, DialogPage.INFORMATION);
		}
		return true;
	}
}
