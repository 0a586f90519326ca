/*
 * Lists many test results as PublishResultTask rows in a checkbox table, each with an editable
 * result name and labels. Below the table are a count/"add labels" footer and a report-name
 * selector. The page holds the task list and hands that same list to the base model. Every check,
 * edit or bulk action changes the task objects directly, then redraws the table and counts. It
 * also recomputes the reports offered (deduplicated by name over enabled tasks) and revalidates.
 * The selection made in the reports selector is pushed into every task. Validation adds per-task
 * checks and sorts tasks with no added reports into overwritten or overwritable counts.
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

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.IMessageProvider;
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
 * This class provides the default content and widgets for a multi publish page,
 * that allows publishing of multiple test results.
 */
public class MultiPublishResultWizardPage extends AbstractPublishResultWizardPage {
	/**
	 * Never null: setTasks replaces a null argument with an empty list.
	 */
	protected List<PublishResultTask> tasks = Collections.emptyList();
	/**
	 * Created in createControl; setTasks tests it for null because tasks may be set before the
	 * controls exist.
	 */
	private CheckboxTableViewer viewer;
	private TableColumn selectColumn;
	private Label countText;

	public MultiPublishResultWizardPage(RegistryProjectSelector.IDefaultProjectPicker defaultProject) {
		super("MultiPublishResultWizardPage", defaultProject);
	}

	@Override
	public void setTasks(List<PublishResultTask> tasks) {
		// A null argument becomes an immutable empty list, so the loops below just see no tasks.
		this.tasks = tasks != null ? tasks : Collections.emptyList();

		if (viewer != null) {
			// Viewer input is an array of the tasks; ResultsContentProvider casts the input back
			// to Object[].
			viewer.setInput(this.tasks.toArray());
		}
		
		// The base model receives this same list instance, so both see the same task objects.
		super.setTasks(this.tasks);
		
		// The reports offered and the page completeness must follow the new task set.
		reportsSelector.setAvailableReports(getAvailableReports());
		setPageComplete(validatePage(false));
	}

	public List<PublishResultTask> getTasks() {
		return tasks;
	}

	@Override
	protected void setPageAttributes(Composite content) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(content, "com.hcl.test.hqs.wizard_multi_publish");

		setDescription(Messages.MULTI_PUBLISH_DESC);
		setTitle(Messages.MULTI_PUBLISH_TITLE);
	}

	@Override
	public boolean fillContent(Composite content) {
		Label l = new Label(content, SWT.NONE);
		l.setText(Messages.MULTI_PUBLISH_RESULTS);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1);
		// 12 pixels of extra space separate the results block from the project row above.
		gd.verticalIndent = 12;
		l.setLayoutData(gd);

		Control table = createCandidatesTable(content);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		// Preferred size of 740 by 260 pixels; the table also grabs extra space in both
		// directions.
		gd.widthHint = 740;
		gd.heightHint = 260;
		table.setLayoutData(gd);
		
		Control buttons = createTableFooter(content);
		buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 3, 1));

		l = new Label(content, SWT.NONE);
		l.setText(Messages.REPORTS_NAME);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		Control control = reportsSelector.createControl(content);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1);
		// The reports selector is sized to three text lines high.
		gd.heightHint = convertHeightInCharsToPixels(3);
		control.setLayoutData(gd);

		// Initial values
		updateReportsToPublish(reportsSelector.getSelection());
		
		// True tells the base page that this content stretches vertically, so the results link
		// does not claim extra height.
		return true;
	}

	@Override
	protected String getLinkMessage() {
		return Messages.RESULTS_URL_PLURAL;
	}

	/**
	 * Keeps the first report seen for each report name, scanning enabled tasks in list order;
	 * disabled tasks add nothing. Example: enabled A with reports X, Y and enabled B with Y, Z
	 * gives A's X, A's Y, B's Z.
	 */
	private List<IReportDetails> getAvailableReports() {
		List<String> rdName = new ArrayList<>();
		List<IReportDetails> res = new ArrayList<>();

		for (PublishResultTask task : tasks) {
			if (task.isEnabled()) {
				for (IReportDetails rd : task.getAddedReports()) {
					if (!rdName.contains(rd.getReportName())) {
						// New report name
						res.add(rd);
						rdName.add(rd.getReportName());
					}
				}
			}
		}

		return res;
	}

	private Control createCandidatesTable(Composite parent) {

		// TableColumnLayout sizes the table's columns from the per-column data set below, which is
		// why the table sits alone in its own composite.
		Composite tableContainer = new Composite(parent, SWT.NONE);
		TableColumnLayout tableLayout = new TableColumnLayout();
		tableContainer.setLayout(tableLayout);

		// SWT.CHECK puts a checkbox in the first column, which the select column below leaves
		// textless.
		Table table = new Table(tableContainer, SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.MULTI);
		viewer = new CheckboxTableViewer(table);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);

		viewer.setContentProvider(new ResultsContentProvider());
		// Check marks are read from each task's enabled flag on every refresh, so the tasks, not
		// the widget, hold the checked state.
		viewer.setCheckStateProvider(new ResultsCheckStateProvider());

		// Creation order sets the column order: select, test, date, result name, labels.
		createSelectColumn(viewer, tableLayout);
		createTestNameColumn(viewer, tableLayout);
		createDateColumn(viewer, tableLayout);
		createResultNameColumn(viewer, tableLayout);
		createLabelsColumn(viewer, tableLayout);

		// Check / un-check the items
		viewer.addCheckStateListener(e -> {
			PublishResultTask task = (PublishResultTask) e.getElement();
			task.setEnabled(e.getChecked());
			taskEnablementChanged(task);
		});

		viewer.getTable().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				// Only the table itself gets this screen-reader name; child rows keep their
				// default names.
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = Messages.MULTI_PUBLISH_RESULTS_SCRRDR;
				}
			}
		});

		// Uses the tasks known at creation; a later setTasks replaces this input.
		viewer.setInput(tasks.toArray());
		return tableContainer;
	}

	private Control createTableFooter(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: the wrapping count label takes the spare width and the button keeps its
		// natural width.
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		container.setLayout(gl);

		countText = new Label(container, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A 200-pixel width hint keeps the wrapping label from widening the page.
		gd.widthHint = 200;
		countText.setLayoutData(gd);
		// countText must be assigned before this call, since updateSelectionText writes into it.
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
	 * Example: 3 enabled and 0 disabled uses the short message with 3; 3 enabled and 2 disabled
	 * uses the full message with 3 and 2.
	 */
	private void updateSelectionText() {
		int enabled = 0;
		int disabled = 0;

		for (PublishResultTask task : tasks) {
			if (task.isEnabled()) {
				enabled++;
			} else
				disabled++;
		}

		String text;
		if (disabled == 0) {
			text = NLS.bind(Messages.MULTI_PUBLISH_SEL_INFO, Integer.valueOf(enabled));
		} else {
			text = NLS.bind(Messages.MULTI_PUBLISH_SEL_FULL_INFO, Integer.valueOf(enabled), Integer.valueOf(disabled));
		}

		countText.setText(text);
	}

	protected void addLabelsToAll() {
		String labels = promptLabels();

		if (labels != null) {
			// The same text goes to every task, whether enabled or not.
			for (PublishResultTask task : tasks) {
				task.addLabelsFromText(labels);
			}

			viewer.refresh();
			setPageComplete(validatePage(true));
		}
	}

	/**
	 * Returns the typed text untrimmed, or null on cancel. The validator rejects empty or
	 * whitespace-only input with a message.
	 */
	private String promptLabels() {
		InputDialog dlg = new InputDialog(getShell(), Messages.MULTI_PUBLISH_ADD_LABELS_TITLE, Messages.MULTI_PUBLISH_ADD_LABELS_PROMPT, "", new IInputValidator() { //$NON-NLS-1$
			
			@Override
			public String isValid(String content) {
				if (content.trim().isEmpty()) {
					return Messages.MULTI_PUBLISH_NO_LABEL;
				}
				
				return null;
			}
		});

		if (dlg.open() == Window.OK) {
			return dlg.getValue();
		} else
			// Cancelled
			return null;
	}

	protected abstract static class ResultColumnProvider extends ColumnLabelProvider {

		@Override
		public Font getFont(Object element) {
			PublishResultTask task = (PublishResultTask) element;
			// Bold marks tasks that are enabled but have no added reports, the same condition
			// validatePage counts as overwritten.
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
	 * Column to display the checked / unchecked state.
	 */
	private void createSelectColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);

		column.setLabelProvider(new ResultColumnProvider() {
			@Override
			protected String getText(PublishResultTask task) {
				// The select column shows only the checkbox, so its text is empty.
				return ""; //$NON-NLS-1$
			}
		});

		// Clicking this column's header toggles every task at once.
		column.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				toggleEnabledAll();
			}
		});

		// Fixed 26-pixel width, not resizable, with trim added.
		tableLayout.setColumnData(column.getColumn(), new ColumnPixelData(26, false, true));
		selectColumn = column.getColumn();
		// Called after selectColumn is assigned, since it sets that column's image and tooltip.
		updateSelectColumnEnablement();
	}

	/**
	 * Column to display the test name
	 */
	private void createTestNameColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {
			@Override
			protected String getText(PublishResultTask task) {
				return task.getOriginalResult().getTestName();
			}
		});
		column.getColumn().setText(Messages.MULTI_PUBLISH_COL_TEST);
		new ColumnSorter<>(viewer, column.getColumn(), new Comparator<PublishResultTask>() {

			// A locale-sensitive Collator compares test names, so ordering follows the default
			// locale rather than raw character codes.
			private final Collator collator = Collator.getInstance();

			@Override
			public int compare(PublishResultTask o1, PublishResultTask o2) {
				return collator.compare(o1.getOriginalResult().getTestName(), o2.getOriginalResult().getTestName());
			}
		});

		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(4));
	}

	/**
	 * Column to display the test date
	 */
	private void createDateColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {
			@Override
			protected String getText(PublishResultTask task) {
				return task.getResultDateAsString();
			}
		});
		column.getColumn().setText(Messages.MULTI_PUBLISH_COL_DATE);
		new ColumnSorter<>(viewer, column.getColumn(), new Comparator<PublishResultTask>() {

			@Override
			public int compare(PublishResultTask o1, PublishResultTask o2) {
				// Sorts by the underlying start date, not the displayed date string.
				return o1.getOriginalResult().getStartDate().compareTo(o2.getOriginalResult().getStartDate());
			}
		});

		// Weighted columns share the width left after the 26-pixel select column in the ratio
		// 4:4:5:7, so the date column gets 4/20 of it.
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(4));
	}

	/**
	 * Column to display the result name and allow modifying it
	 */
	private void createResultNameColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {
			@Override
			protected String getText(PublishResultTask task) {
				return task.getResultName();
			}

			@Override
			public Image getImage(Object element) {
				// The edit icon marks this column as editable in place.
				return URImageUtils.getImages().get(POOL.ELCL16, "small_edit.gif"); //$NON-NLS-1$
			}
		});
		column.getColumn().setText(Messages.MULTI_PUBLISH_COL_RESULT);

		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(5));

		column.setEditingSupport(new EditingSupport(table) {

			@Override
			protected void setValue(Object element, Object value) {
				PublishResultTask task = (PublishResultTask) element;
				task.setResultName((String) value);
				// Revalidation comes before the row is redrawn, since a renamed result can change
				// the page's error message.
				setPageComplete(validatePage(true));
				table.refresh(task);
			}

			@Override
			protected Object getValue(Object element) {
				PublishResultTask task = (PublishResultTask) element;
				return task.getResultName();
			}

			// One text editor per column is reused for every row.
			private final CellEditor cellEditor = new TextCellEditor(table.getTable());

			@Override
			protected CellEditor getCellEditor(Object element) {
				return cellEditor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});
	}

	/**
	 * Column to display the labels and allow modifying it
	 */
	private void createLabelsColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ResultColumnProvider() {
			@Override
			protected String getText(PublishResultTask task) {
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
				// Labels travel as text both ways: getValue formats them with labelsAsString and
				// setValue parses the edited text back.
				task.setLabelsFromText((String) value);
				setPageComplete(validatePage(true));
				table.refresh(task);
			}

			@Override
			protected Object getValue(Object element) {
				PublishResultTask task = (PublishResultTask) element;
				return PublishUtil.labelsAsString(task.getLabels());
			}

			private final CellEditor cellEditor = new TextCellEditor(table.getTable());

			@Override
			protected CellEditor getCellEditor(Object element) {
				return cellEditor;
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}
		});
	}

	private void updateSelectColumnEnablement() {
		// An empty task list counts as all enabled, because allMatch is true for an empty stream.
		boolean allEnabled = tasks.stream().allMatch(PublishResultTask::isEnabled);
		String img = allEnabled ? "enable.gif" : "disable.gif"; //$NON-NLS-1$ //$NON-NLS-2$
		selectColumn.setImage(URImageUtils.getImages().get(POOL.ELCL16, img));

		// When all tasks are enabled the header offers "unselect all"; otherwise it offers "select
		// all".
		String tooltip = allEnabled ? Messages.MULTI_PUBLISH_UNSELECT_ALL : Messages.MULTI_PUBLISH_SELECT_ALL;
		selectColumn.setToolTipText(tooltip);
	}

	protected void toggleEnabledAll() {
		// If all tasks are enabled, all are disabled; otherwise all are enabled. Example: 2 of 3
		// enabled becomes 3 of 3.
		boolean allEnabled = tasks.stream().allMatch(PublishResultTask::isEnabled);
		for (PublishResultTask task : tasks) {
			task.setEnabled(!allEnabled);
		}

		// Null asks for a full table refresh, since every row changed.
		taskEnablementChanged(null);
	}

	/**
	 * Runs in a fixed order: header icon, table rows (one row or all when task is null), counts,
	 * the reports offered, then validation.
	 */
	private void taskEnablementChanged(PublishResultTask task) {
		updateSelectColumnEnablement();
		if (task == null)
			viewer.refresh();
		else
			viewer.refresh(task);
		updateSelectionText();
		reportsSelector.setAvailableReports(getAvailableReports());
		setPageComplete(validatePage(true));
	}

	protected static class ResultsContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// The input must be the Object[] set by setInput; it is returned as is.
			return (Object[]) inputElement;
		}

		@Override
		public void dispose() {
			// Do nothing
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Do nothing
		}
	}

	protected static class ResultsCheckStateProvider implements ICheckStateProvider {

		@Override
		public boolean isChecked(Object element) {
			PublishResultTask task = (PublishResultTask) element;
			return task.isEnabled();
		}

		@Override
		public boolean isGrayed(Object element) {
			// Rows are always fully checked or unchecked, never grayed.
			return false;
		}
	}

	@Override
	public void contentChanged(Object selector, boolean userInitiated) {
		// The base first handles the link and completeness. Then a reports change is copied into
		// every task, and any other selector change redraws counts, header state and rows.
		super.contentChanged(selector, userInitiated);

		if (selector == reportsSelector) {
			updateReportsToPublish(reportsSelector.getSelection());
		} else {
			updateSelectionText();
			updateSelectColumnEnablement();
			viewer.refresh();
		}
	}

	private void updateReportsToPublish(Collection<String> selection) {
		for (PublishResultTask task : tasks) {
			// Each task receives the same selection collection.
			task.setReportsToPublish(selection);
		}
	}

	@Override
	protected boolean validatePage(boolean update) {
		if (!super.validatePage(update)) {
			return false;
		}

		int overwrittableCount = 0;
		int overwrittenCount = 0;
		int enabledCount = 0;
		for (PublishResultTask task : tasks) {
			if (!task.validate(update, this)) {
				return false;
			}
			
			if (task.isEnabled()) {
				enabledCount++;
			}
			
			if (task.getAddedReports().isEmpty()) {
				// Overwriting
				if (task.isEnabled()) {
					overwrittenCount++;
				} else
					overwrittableCount++;
			}
		}

		// With nothing enabled, the page is incomplete. If every task is overwritable the error
		// explains that; otherwise it reports an empty selection. An empty task list gives 0 == 0,
		// so the overwritable error is shown.
		if (enabledCount == 0) {
			if (overwrittableCount == tasks.size()) {
				// There are only overwrite tasks
				setMessage(Messages.MULTI_PUBLISH_ALL_OVERWRITABLE, IMessageProvider.ERROR);
				return false;
			}

			setMessage(Messages.MULTI_PUBLISH_EMPTY_SELECTION, IMessageProvider.ERROR);
			return false;
		}

		// Overwriting takes precedence: a warning if any enabled task overwrites, otherwise
		// information about disabled ones. Example: 2 enabled overwrite tasks give the plural
		// warning with 2, and the page stays complete.
		if (overwrittenCount != 0) {
			String msg = (overwrittenCount == 1) ? Messages.MULTI_PUBLISH_SOME_OVERWRITTEN_SG : NLS.bind(Messages.MULTI_PUBLISH_SOME_OVERWRITTEN_PL, Integer.valueOf(overwrittenCount));
			setMessage(msg, IMessageProvider.WARNING);
		} else if (overwrittableCount != 0) {
			String msg = (overwrittableCount == 1) ? Messages.MULTI_PUBLISH_SOME_OVERWRITABLE_SG : NLS.bind(Messages.MULTI_PUBLISH_SOME_OVERWRITABLE_PL, Integer.valueOf(overwrittableCount));
			setMessage(msg, IMessageProvider.INFORMATION);
		}

		return true;
	}
}
