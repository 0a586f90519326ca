/*
 * Builds the schedule-editor panel where the user chooses resource monitoring sources, either as a
 * tree of sources grouped by data collector or as a list of tags sharing one polling interval. Two
 * radio buttons write the selection mode into the RMServiceOptions model and switch a StackLayout
 * between the two panes. Every edit path (the sources wizard, the tag dialogs, the time cells and
 * the tag time selector) changes the options object in place and then calls the abstract
 * objectChanged hook. createControl must run before setInput, because setInput hands the same
 * options object to both viewers and the handlers later read it back from the viewers' input. The
 * constructor registers with QSIntegration, disposing the sources tree unregisters it, and RMS
 * service changes refresh the homepage link and the editor.
 */
package com.hcl.test.rm.service.ui.internal.controls;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.execution.utils.RMSObservableBuilder;
import com.hcl.test.rm.service.execution.utils.RMSObservableInfo;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.models.rmmodel.RMSourceSelectionMode;
import com.hcl.test.rm.service.models.rmmodel.RMTags;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.hcl.test.rm.service.ui.Activator;
import com.hcl.test.rm.service.ui.RMSImageUtil;
import com.hcl.test.rm.service.ui.internal.RMServiceOptionsHandler;
import com.hcl.test.rm.service.ui.internal.dialog.InputTagsDialog;
import com.hcl.test.rm.service.ui.internal.dialog.ManageSourcesWizard;
import com.hcl.test.rm.service.ui.internal.dialog.TimeSelectionDialog;
import com.ibm.icu.text.MessageFormat;
import com.ibm.rational.common.test.editor.framework.EditorUiUtil;
import com.ibm.rational.common.test.editor.framework.jobs.ErrorCheckerJob;
import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;
import com.ibm.rational.test.common.models.behavior.requirements.CBRequirement;
import com.ibm.rational.test.common.schedule.RequirementResource;
import com.ibm.rational.test.common.schedule.editor.AbstractScheduleEditor;
import com.ibm.rational.test.common.schedule.editor.options.SmartLoadArea;
import com.ibm.rational.test.lt.core.logging.PDLog;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Subclasses supply objectChanged to learn that the options were modified; the class also reacts
 * to QSIntegration service changes through serviceChange.
 */
public abstract class RMServiceDataSourcesControl implements QSIntegration.QSIntegrationListener {
	/**
	 * Schedule editor whose schedule owns the RMServiceOptions; modifySources swaps options
	 * objects on it and serviceChange refreshes it.
	 */
	private AbstractScheduleEditor editor;
	private Composite sourcesComposite;
	private TreeViewer sourcesTreeViewer;
	private TableViewer tagsTableViewer;
	/**
	 * Gives access to the schedule's requirement list, which is pruned when sources are deleted.
	 */
	private RMServiceOptionsHandler optionsHandler;
	private Link RMSPageLink;
	private Composite sourcesListComposite;
	private Composite tagsListComposite;
	/**
	 * Holds sourcesListComposite and tagsListComposite as its only children; the StackLayout
	 * topControl decides which one is visible.
	 */
	private Composite stackComposite;
	private Button sourcesListRadioButton;
	private Button tagsListRadioButton;
	/**
	 * Edits the polling interval of the tags; writes go straight into
	 * options.getTags().getPollingInterval().
	 */
	private TimeSelector tagsTimeSelector;
	
	/**
	 * The listener registered here is removed only by the dispose listener on the sources tree
	 * that createControl builds.
	 */
	public RMServiceDataSourcesControl(RMServiceOptionsHandler optionsHandler, AbstractScheduleEditor testEditor) {
		this.editor = testEditor;
		this.optionsHandler = optionsHandler;
		QSIntegration.INSTANCE.addListener(this);
	}

	/**
	 * Builds, in order, the radio row, the stack holding the sources pane and the tags pane, and
	 * the homepage link; the returned control is the sources pane, not the outer composite.
	 */
	public Control createControl(Composite parent) {
		sourcesComposite = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		sourcesComposite.setLayout(gl);
		sourcesComposite.setBackground(parent.getBackground());
		sourcesComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		// Radio buttons for the sources selection mode
		Composite compositeSelectionMode = new Composite(sourcesComposite, SWT.NONE);
		compositeSelectionMode.setBackground(parent.getBackground());
		RowLayout rl_groupSelectionMode = new RowLayout(SWT.VERTICAL);
		rl_groupSelectionMode.spacing = 8;
		rl_groupSelectionMode.marginHeight = 8;
		compositeSelectionMode.setLayout(rl_groupSelectionMode);
		compositeSelectionMode.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		sourcesListRadioButton = new Button(compositeSelectionMode, SWT.RADIO);
		sourcesListRadioButton.setBackground(parent.getBackground());
		sourcesListRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the options from the tree's input, so setInput must have run before the
				// user can click; the model is updated first, then the widgets, then listeners are
				// notified.
				RMServiceOptions options = (RMServiceOptions) sourcesTreeViewer.getInput();
				options.setSelectionMode(RMSourceSelectionMode.LIST_OF_SOURCES);
				setVisualSelectionMode(RMSourceSelectionMode.LIST_OF_SOURCES);
				objectChanged(null);
			}
		});
		sourcesListRadioButton.setText(Messages.RMServiceDataSourcesControl_Following_Sources_Lbl); 
		// Sources mode is shown by default until setInput applies the mode stored in the options.
		sourcesListRadioButton.setSelection(true);
		
		tagsListRadioButton = new Button(compositeSelectionMode, SWT.RADIO);
		tagsListRadioButton.setBackground(parent.getBackground());
		tagsListRadioButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Switching to tags goes through setVisualSelectionMode, which calls
				// initTagsComposite and so creates the tags object if the options have none yet.
				RMServiceOptions options = (RMServiceOptions) tagsTableViewer.getInput();
				options.setSelectionMode(RMSourceSelectionMode.LIST_OF_TAGS);
				setVisualSelectionMode(RMSourceSelectionMode.LIST_OF_TAGS);
				objectChanged(null);
			}
		});
		tagsListRadioButton.setText(Messages.RMServiceDataSourcesControl_Following_Labels_Lbl);
		
		stackComposite = new Composite(sourcesComposite, SWT.NONE);
		stackComposite.setBackground(parent.getBackground());
		StackLayout stackCompositeLayout = new StackLayout();
		stackComposite.setLayout(stackCompositeLayout);

		stackComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// The tree of data sources lives inside the StackLayout
		sourcesListComposite = new Composite(stackComposite, SWT.NONE);
		sourcesListComposite.setBackground(parent.getBackground());
		GridLayout gl_sourcesListComposite = new GridLayout(1, false);
		gl_sourcesListComposite.marginHeight = 0;
		gl_sourcesListComposite.marginWidth = 0;
		sourcesListComposite.setLayout(gl_sourcesListComposite);
		// The sources pane starts on top, matching the default radio selection.
		stackCompositeLayout.topControl = sourcesListComposite;
		Control tree = createByServiceTree(sourcesListComposite);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The outer composite does not grab vertical space, so this hint gives the tree its
		// preferred height of 270 pixels.
		gd.heightHint = 270;
		tree.setLayoutData(gd);
		Button createButton = createButton(sourcesListComposite, Messages.RMServiceDataSourcesControl_ModifyButton,
			new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					modifySources();
				}
			});
		GridData gdb = new GridData(SWT.END, SWT.CENTER, false, false);
		// The width hint is the measured text width plus 40 pixels of padding; a label 60 pixels
		// wide yields a 100-pixel button.
		gdb.widthHint = getButtonTextWidth(createButton) + 40;
		createButton.setLayoutData(gdb);
		// The tags pane is built as the second child of the stack but stays hidden until tags mode
		// is selected.
		createTagsList(stackComposite);
		createRMSHomepageLink(sourcesComposite);
		return sourcesListComposite;
	}
	
	/**
	 * Mirrors a mode onto the radio buttons and the stack without touching the model; setting a
	 * button's selection from code raises no selection event, so the handlers are not re-entered.
	 * A mode other than the two listed leaves the visible pane unchanged.
	 */
	public void setVisualSelectionMode(RMSourceSelectionMode mode) {
		sourcesListRadioButton.setSelection(mode.equals(RMSourceSelectionMode.LIST_OF_SOURCES));
		tagsListRadioButton.setSelection(mode.equals(RMSourceSelectionMode.LIST_OF_TAGS)); 
		// Update the StackLayout
		if (mode.equals(RMSourceSelectionMode.LIST_OF_SOURCES))  {
			((StackLayout)stackComposite.getLayout()).topControl = sourcesListComposite;
		}
		else if (mode.equals(RMSourceSelectionMode.LIST_OF_TAGS)) {
			// Must run before the tags pane is shown, so that the add, edit and remove handlers
			// and the time selector always find a non-null tags object.
			initTagsComposite();
			((StackLayout)stackComposite.getLayout()).topControl = tagsListComposite;
		}
		// The StackLayout applies a new topControl only when the composite is laid out again.
		stackComposite.layout();
	}
	
	/**
	 * Initialize tags UI Composite with correct polling interval, 
	 * and add object to options if tags don't exist yet
	 */
	public void initTagsComposite() {
		RMServiceOptions options = ((RMServiceOptions)tagsTableViewer.getInput());
		// Missing tags get a default interval of 5 seconds. objectChanged is not called here: the
		// tags radio handler notifies right afterwards, and setInput does not notify at all.
		if (options.getTags() == null) {
			RMTags newTags = RmmodelFactory.eINSTANCE.createRMTags();
			newTags.getPollingInterval().setUnit(CBTimeUnit.SECONDS);
			newTags.getPollingInterval().setDuration(5);
			options.setTags(newTags);	
		}
		// Update UI components with current value
		tagsTimeSelector.setTime(options.getTags().getPollingInterval());
	}

	/**
	 * Both viewers share one options object; the mode is applied last so that initTagsComposite
	 * sees the new input.
	 */
	public void setInput(RMServiceOptions options) {
		sourcesTreeViewer.setInput(options);
		tagsTableViewer.setInput(options);
		setVisualSelectionMode(options.getSelectionMode());
	}

	/**
	 * Every edit path in this class calls this hook with null after the options have already been
	 * changed.
	 */
	protected abstract void objectChanged(Object object);
	
	/**
	 * Column widths are relative weights: the name column uses 4 and the polling column 1, so the
	 * name column gets four fifths of the tree width.
	 */
	private static  TreeViewerColumn addColumn(TreeViewer viewer, TreeColumnLayout layout, String title, int weight, CellLabelProvider provider) {
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
		column.getColumn().setText(title);
		layout.setColumnData(column.getColumn(), new ColumnWeightData(weight));
		column.setLabelProvider(provider);
		return column;
	}

	/**
	 * The tree has three levels: data collector titles at the root, their sources below them, and
	 * the observables of each source fetched from the service.
	 */
	private Control createByServiceTree(Composite parent) {
		Composite treeContainer = new Composite(parent, SWT.NONE);
		TreeColumnLayout layout = new TreeColumnLayout();
		treeContainer.setLayout(layout);

		sourcesTreeViewer = new TreeViewer(treeContainer, SWT.BORDER | SWT.FULL_SELECTION);
		sourcesTreeViewer.getTree().setHeaderVisible(true);
		sourcesTreeViewer.getTree().setLinesVisible(true);
		// Unregisters from QSIntegration when the tree goes away, which pairs with the
		// registration in the constructor.
		sourcesTreeViewer.getTree().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				QSIntegration.INSTANCE.removeListener(RMServiceDataSourcesControl.this);
			}
		});
		sourcesTreeViewer.setContentProvider(new SourceContentProvider());
		// Level 2 expands each collector node to show its sources, while the sources themselves
		// stay collapsed.
		sourcesTreeViewer.setAutoExpandLevel(2);
		addColumn(sourcesTreeViewer, layout, Messages.RMServiceDataSourcesControl_TitleColName, 4, new NameLabelProvider());

		TreeViewerColumn pollingCol = addColumn(sourcesTreeViewer, layout,  Messages.RMServiceDataSourcesControl_PollingTimeColName, 1, 
				new TimeLabelProvider(){
			@Override
			CBTime getTime(RMSource element) {
				return element.getPollingInterval();
			}
		});
		// Only source rows can be edited; the dialog result is copied field by field into the
		// source's existing interval object.
		pollingCol.setEditingSupport(new TimeEditingSupport(sourcesTreeViewer) {
			@Override
			CBTime getTime(RMSource element) {
				return element.getPollingInterval();
			}
			@Override
			String getTimeDescription() {
				return Messages.RMServiceDataSourcesControl_Polling_Time_Description;
			}
			@Override
			void setTime(RMSource element, CBTime time) {
				// Copying the duration and unit keeps the same CBTime instance owned by the source
				// instead of replacing it.
				element.getPollingInterval().setDuration(time.getDuration());
				element.getPollingInterval().setUnit(time.getUnit());
			}
			@Override
			String getTimeName() {
				return Messages.RMServiceDataSourcesControl_Polling_Label;
			}
		});
		return treeContainer;
	}

	/**
	 * When an RMS instance exists, clicking opens its homepage in an external browser, and nothing
	 * happens if that URL is null; when no instance exists, the server preferences open instead.
	 */
	private void createRMSHomepageLink(Composite parent) {
		RMSPageLink = new Link(parent, SWT.NONE);
		RMSPageLink.setBackground(parent.getBackground());
		RMSPageLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
					if (instance != null) {
						URL url = instance.getResourceMonitoringServices().getRMSHomePage();
						if (url != null) {
							PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(url);
						} 
					} else {
						ControlUtil.openServersPreferences(Display.getDefault().getActiveShell(), null);
					}
				} catch (PartInitException e) {
					e.printStackTrace();
				}
			}
		});
		updateRMSPageLink();
		RMSPageLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}

	/**
	 * The link text depends on whether an RMS instance is configured; the parent is laid out again
	 * because the new text can change the link's size.
	 */
	private void updateRMSPageLink() {
		RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
		if (instance != null) {
			RMSPageLink.setText(Messages.RMServiceDataSourcesControl_RMS_Homepage_Link_Message);
		} else {
			RMSPageLink.setText(Messages.RMServiceDataSourcesControl_RMS_Unset_Pref_Link_Message);
		}
		RMSPageLink.getParent().layout();
	}

	/**
	 * Measures the label in pixels using the button's font; the GC holds a native resource and is
	 * therefore disposed before returning.
	 */
	static int getButtonTextWidth(Button b) {
		GC gc = new GC(b);
		Point textSize = gc.textExtent(b.getText());
		gc.dispose();
		return textSize.x;
	}

	/**
	 * Opens the sources wizard on the options stored in the schedule and on the live requirement
	 * list. On OK, the new options replace the old ones in the viewers and the schedule, and the
	 * requirements tied to deleted sources are pruned. On cancel, nothing changes.
	 */
	private void modifySources() {
		ManageSourcesWizard wizard = new ManageSourcesWizard();
		WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
		RMServiceOptions oldOptions = (RMServiceOptions) editor.getSchedule().getOptions(RMServiceOptions.class.getName());
		List<CBRequirement> requirements = optionsHandler.getOptions().getCBRequirementTarget().getCBRequirements();
		wizard.init(oldOptions, requirements);
		dialog.create();
		Point defaultSize = dialog.getShell().getSize();
		// Enforces a minimum dialog size of 500 by 500; a default size of 420 by 600 becomes 500
		// by 600.
		dialog.getShell().setSize(Math.max(500, defaultSize.x), Math.max(500, defaultSize.y));
		if (dialog.open() == Window.OK) {
			RMServiceOptions options = wizard.getChoosenSources();
			setInput(options);
			// With no previous options there is nothing to remove or prune, and the new options
			// are simply added.
			if (oldOptions != null) {
				editor.getSchedule().removeOptions(oldOptions);
				// Collector titles of the deleted sources are looked up in the old options,
				// because those sources are no longer in the new ones.
				removeRequirementsOfDeletedSources(oldOptions.getSources(), wizard.getRequirementSourcesToRemove(), requirements);
				optionsHandler.markRequirementsDirty();
			}
			// The schedule ends up holding the wizard's options object, which is the same object
			// now shown in both viewers.
			editor.getSchedule().addOptions(options);
			objectChanged(null);
		}
	}

	/**
	 * Works on the live requirement list from the options handler, so the removal takes effect
	 * directly in the schedule's requirements.
	 */
	private void removeRequirementsOfDeletedSources(List<RMSource> sources, List<RMSourceInfo> deletedSources, List<CBRequirement> requirements) {
		List<CBRequirement> requirementsToDelete = getAllRemovableRequirements(sources, deletedSources, requirements);
		requirements.removeAll(requirementsToDelete);
	}
	

	/**
	 * For each deleted source, rebuilds its selected observables and collects the requirement that
	 * matches each observable's agent, location and counter path. Observables without a match add
	 * nothing, and an empty list of deleted sources gives an empty result.
	 */
	private List<CBRequirement> getAllRemovableRequirements(List<RMSource> sources, List<RMSourceInfo> deletedSources, List<CBRequirement> requirements) {
		List<CBRequirement> res = new ArrayList<CBRequirement>();
		for (RMSourceInfo source : deletedSources) {
			String agent = RMSUtil.getSourceAgent(source);
			String location = RMSUtil.getSourceLocation(source);
			String collectorTitle = getCollectorTitle(sources, source.getSourceId());

			RMSObservableBuilder builder = new RMSObservableBuilder(source, collectorTitle);
			Collection<RMSObservableInfo> observables = builder.buildSelectedObservables();
			for (RMSObservableInfo obsInfo : observables) {
				CBRequirement req = getRemovableRequirement(obsInfo, agent, location, requirements);
				if (req != null) {
					res.add(req);
				}
			}
		}
		return res;
	}

	/**
	 * Returns the collector title of the first source with that id, or null when none matches; a
	 * null title is passed on to the observable builder as is.
	 */
	private String getCollectorTitle(List<RMSource> sources, String sourceId) {
		String collectorTitle;
		for (RMSource source : sources) {
			if (sourceId.equals(source.getSourceId())) {
				collectorTitle = source.getDataCollectorTitle();
				return collectorTitle;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the first requirement that matches, so at most one requirement is removed per
	 * observable.
	 */
	private CBRequirement getRemovableRequirement(RMSObservableInfo obsInfo, String agent, String location, List<CBRequirement> requirements) {
		for (Iterator<CBRequirement> iterator = requirements.iterator(); iterator.hasNext();) {
			CBRequirement req = iterator.next();
			// Only RequirementResource entries carry agent, location and counter path; other
			// requirement types are never removed here.
			if (req instanceof RequirementResource) {
				RequirementResource requirement = (RequirementResource) req;
				if (agent.equals(requirement.getAgentName()) && location.equals(requirement.getLocationName())) {
					if (requirement.getStatCounterPath_ltstats2().equals(obsInfo.getFullDescription())) {
						return requirement;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The layout data set here is replaced by the caller in createControl with its own width hint.
	 */
	private static Button createButton(Composite parent, String text, SelectionListener listener) {
		Button button = new Button(parent, SWT.PUSH | SWT.ARROW);
		button.setText(text);
		EditorUiUtil.setButtonLayoutData(button);
		button.addSelectionListener(listener);
		return button;
	}

	/**
	 * Formats the time as the duration, a space and the unit name that SmartLoadArea gives for
	 * that duration; a null time gives an empty string. setFormatedTime parses this same format
	 * back.
	 */
	protected static  String getFormatedTime(CBTime time) {
		if (time != null) {
			Long duration = time.getDuration();
			String units = SmartLoadArea.unitToString(time.getUnit(), duration);
			return MessageFormat.format("{0} {1}", duration, units); //$NON-NLS-1$
		}
		return "";
	}
	
	/**
	 * Matches the input case-insensitively as a prefix against the known unit names and applies
	 * the first matching unit that differs from the current one. It returns false when every match
	 * equals the current unit or nothing matches.
	 */
	private static boolean setTimeUnit(CBTime time, String unit) {
		String newTimeUnit = unit.toLowerCase();
		List<String> units = SmartLoadArea.getTimeUnits(false);
		for (Iterator<String> iter = units.iterator(); iter.hasNext();) {
			String u = iter.next().toLowerCase();
			if (u.startsWith(newTimeUnit)) {
				CBTimeUnit tu = SmartLoadArea.stringToUnit(u);
				// If a prefix matching the current unit comes first, the loop goes on to later
				// units that the same prefix also matches.
				if (time.getUnit().getValue() != tu.getValue()) {
					time.setUnit(tu);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Expects text of the form produced by getFormatedTime, with at least two tokens separated by
	 * single spaces. A numeric first token sets the duration, negatives and the same value
	 * excepted; a non-numeric first token is tried as a unit; the second token is always tried as
	 * a unit. For example, "10 sec" on a 5-second time changes only the duration and returns true.
	 */
	protected static boolean setFormatedTime(CBTime time, String value) {
		String[] values = value.split(" ");
		int thingsChanged = 0;
		try  {
			long longVal = Long.parseLong(values[0]);
			if (longVal >= 0 && longVal != time.getDuration()) {
				time.setDuration(Long.parseLong(values[0]));
				thingsChanged++;
			}
		} catch (NumberFormatException  e) {
			if (setTimeUnit(time, values[0])) {
				thingsChanged++;
			}
		}
		// This line reads values[1], so text with a single token cannot reach it without that
		// index failing.
		if (setTimeUnit(time, values[1])) {
			thingsChanged++;
		}
		if (thingsChanged > 0) {
			return true;
		}
		return false;
	}
	

	/**
	 * Caches a map from collector title to sources, rebuilt on every getElements call; children of
	 * a title node are read from the most recent rebuild.
	 */
	private static class SourceContentProvider implements ITreeContentProvider {

		private Map<String, List<RMSource>> model;

		@Override
		public Object[] getChildren(Object parent) {
			// Title nodes are plain strings, so any String passed in is treated as a collector
			// key.
			if (parent instanceof String) {
				return model.get(parent).toArray();
			} else if (parent instanceof RMSource) {
				RMSource source = (RMSource) parent;
				// Obsolete sources and a missing RMS instance both lead to an empty child list;
				// otherwise each call makes a blocking request to the service for the source's
				// current definition.
				if (!Boolean.TRUE.equals(source.getTempAttribute("isObsolete"))) {
					RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
					if (instance != null) {
						IResourceMonitoringServices services = instance.getResourceMonitoringServices();
						try {
							RMSourceInfo s = services.getSource(source.getSourceId(), null, new NullProgressMonitor());
							RMSObservableBuilder builder = new RMSObservableBuilder(s, source.getDataCollectorTitle());
							Collection<RMSObservableInfo> observables = builder.buildSelectedObservables();
							return observables.toArray();
						} catch (IOException e) {
							// The failure is logged twice, once through PDLog and once through the
							// activator, and the method then falls through to return no children.
							PDLog.INSTANCE.log(Activator.getDefault(), "RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", 69, e);
							Activator.getDefault().logError("RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e);
						}
					}
				}
			}
			return new Object[0];
		}

		@Override
		public Object[] getElements(Object parent) {
			if (parent instanceof RMServiceOptions) {
				updateModel((RMServiceOptions) parent);
				return model.keySet().toArray();
			}
			return new Object[0];
		}

		/**
		 * A HashMap keeps no order, so collector nodes may appear in any order, while sources
		 * under one collector keep their order in the options.
		 */
		private void updateModel(RMServiceOptions options) {
			model = new HashMap<String, List<RMSource>>();
			// Sources with the same collector title are grouped into one list, so duplicate titles
			// merge into a single node.
			for (RMSource source : options.getSources()) {
				String dcTitle = source.getDataCollectorTitle();
				if (!model.containsKey(dcTitle)) {
					model.put(dcTitle, new ArrayList<RMSource>());
				}
				model.get(dcTitle).add(source);
			}
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof RMSource) {
				return ((RMSource) element).getDataCollectorTitle();
			}
			return null;
		}

		/**
		 * Every source reports children, so obsolete sources also show an expand arrow, even
		 * though expanding them yields nothing.
		 */
		@Override
		public boolean hasChildren(Object parent) {
			if (parent instanceof String || parent instanceof RMSource) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Labels the three tree levels: collector title, source title, and the observable's visible
	 * description.
	 */
	private static class NameLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			if (element instanceof String) {
				return (String) element;
			} else if (element instanceof RMSource) {
				return ((RMSource) element).getTitle();
			} else if (element instanceof RMSObservableInfo) {
				return ((RMSObservableInfo) element).getVisibleDescription();
			}
			// Any other element type falls back to its class name.
			return element.getClass().getName();
		}

		@Override
		public Image getImage(Object element) {
			if (element instanceof String) {
				return RMSImageUtil.getImages().get(POOL.OBJ16, "collector_red.png");
			} else if (element instanceof RMSource) {
				RMSource source = (RMSource) element;
				// Obsolete sources show the JFace field-assist warning image instead of the data
				// source icon.
				if (Boolean.TRUE.equals(source.getTempAttribute("isObsolete"))) {
					return JFaceResources.getImageRegistry().get("org.eclipse.jface.fieldassist.IMG_DEC_FIELD_WARNING");
				}
				return RMSImageUtil.getImages().get(POOL.OBJ16, "data_source.gif");
			}
			return null;
		}
	}
	
	/**
	 * Only source rows show a time; collector and observable rows get an empty cell.
	 */
	private static abstract class TimeLabelProvider extends CellLabelProvider {

		@Override
		public void update(ViewerCell cell) {
			if (cell.getElement() instanceof RMSource) {
				CBTime time = getTime((RMSource) cell.getElement());
				cell.setText(getFormatedTime(time));
			} else {
				cell.setText(""); //$NON-NLS-1$
			}
		}
		
		abstract CBTime getTime(RMSource source);
	}
	
	/**
	 * A non-static inner class, because its cell editor uses sourcesTreeViewer and objectChanged
	 * of the enclosing control.
	 */
	private abstract class TimeEditingSupport extends EditingSupport {

		private TimeEditingSupport(ColumnViewer viewer) {
			super(viewer);
		}

		/**
		 * Expects the value as a String in getFormatedTime format and refreshes the row only if
		 * parsing changed the time; this path does not call objectChanged.
		 */
		@Override
		protected void setValue(Object element, Object value) {
			if (element instanceof RMSource) {
				if (setFormatedTime(getTime((RMSource) element), (String) value))  {
					getViewer().update(element, null);
				}
			}
		}
		
		@Override
		protected Object getValue(Object element) {
			if (element instanceof RMSource) {
				return getFormatedTime(getTime((RMSource)element));
			}
			return null;
		}

		@Override
		protected CellEditor getCellEditor(final Object element) {
			// A dialog cell editor: the cell text cannot be typed into, and the value comes from
			// TimeSelectionDialog.
			return new DialogCellEditor(sourcesTreeViewer.getTree()) {
				@Override
				protected Object openDialogBox(Control cellEditorWindow) {
					// On cancel, the previous text is returned so the cell keeps it. On OK, the
					// model is updated, the row is refreshed and listeners are notified right
					// here, and the new formatted text is returned.
					String oldValue = (String) TimeEditingSupport.this.getValue(element);
					TimeSelectionDialog dialog = new TimeSelectionDialog(cellEditorWindow.getShell());
					dialog.init(getTime((RMSource) element), getTimeName(), getTimeDescription());
					int open = dialog.open();
					if (open == Window.OK) {
						CBTime time = dialog.getTime();
						oldValue = getFormatedTime(time);
						setTime((RMSource) element, time);
						sourcesTreeViewer.update(element, null);
						objectChanged(null);
					}
					return oldValue;
				}
			};
		}
		
		abstract String getTimeName();

		abstract String getTimeDescription();
		
		/**
		 * Matches the label provider, which likewise shows times only on source rows.
		 */
		@Override
		protected boolean canEdit(Object element) {
			return (element instanceof RMSource);
		}

		abstract CBTime getTime(RMSource source);
		abstract void setTime(RMSource source, CBTime time);
	}
	
	/**
	 * A two-column grid: the table fills the first column over three rows, the Add, Edit and
	 * Remove buttons stack in the second column, and the polling row spans both columns.
	 */
	private void createTagsList(Composite parent) {
		tagsListComposite = new Composite(parent, SWT.NONE);
		tagsListComposite.setBackground(parent.getBackground());
		GridLayout gl_tagsListComposite = new GridLayout(2, false);
		gl_tagsListComposite.marginHeight = 0;
		gl_tagsListComposite.marginWidth = 0;
		tagsListComposite.setLayout(gl_tagsListComposite);

		tagsTableViewer = new TableViewer(tagsListComposite, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		Table table = tagsTableViewer.getTable();
		// A vertical span of 3 lines the table up with the three buttons.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		table.setLinesVisible(false);
		table.setHeaderVisible(false);

		tagsTableViewer.setContentProvider(new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				if (inputElement instanceof RMServiceOptions) {
					RMServiceOptions options = (RMServiceOptions)inputElement;
					if (options.getTags() != null) {
						return  options.getTags().getTags().toArray();
					}
				}
				return new Object[0];
			}

		});

		// First column for label names
		TableViewerColumn colorColumn = new TableViewerColumn(tagsTableViewer, SWT.LEFT);
		// A single column with weight 100 takes the full table width, and the plain
		// ColumnLabelProvider shows each tag string as is.
		tableLayout.addColumnData(new ColumnWeightData(100));
		colorColumn.setLabelProvider(new ColumnLabelProvider());
		
		Button addButton = new Button(tagsListComposite, SWT.NONE);
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		addButton.setText(Messages.RMServiceDataSourcesControl_TskAddButton);
		addButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onAddTag(parent, tagsTableViewer);
			}
		});

		Button editButton = new Button(tagsListComposite, SWT.NONE);
		editButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		editButton.setText(Messages.RMServiceDataSourcesControl_TskEditButton);
		// Edit and Remove start disabled; the selection listener below enables Edit for exactly
		// one selected tag and Remove for one or more.
		editButton.setEnabled(false);
		editButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onEditTag(parent, tagsTableViewer);
			}
		});

		Button removeButton = new Button(tagsListComposite, SWT.NONE);
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		removeButton.setText(Messages.RMServiceDataSourcesControl_TskRemoveButton);
		removeButton.setEnabled(false);
		removeButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				onRemoveTags(parent, tagsTableViewer);
			}
		});

		// The selection is read from the viewer rather than from the event, which holds the same
		// selection.
		tagsTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) tagsTableViewer.getSelection();
				editButton.setEnabled(selection.size() == 1);
				removeButton.setEnabled(!selection.isEmpty());
			}
		});
		
		Composite pollingTimeComposite = new Composite(tagsListComposite, SWT.NONE);
		pollingTimeComposite.setBackground(parent.getBackground());
		GridLayout gl_pollingTimeComposite = new GridLayout(3, false);
		gl_pollingTimeComposite.marginWidth = 0;
		pollingTimeComposite.setLayout(gl_pollingTimeComposite);
		pollingTimeComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1));

		Label pollingTimeLabel = new Label(pollingTimeComposite, SWT.NONE);
		pollingTimeLabel.setBackground(parent.getBackground());
		pollingTimeLabel.setBounds(0, 0, 55, 15);
		pollingTimeLabel.setText(Messages.RMServiceDataSourcesControl_TskPollingTimeLbl);

		tagsTimeSelector = createTagsTimeSelector(pollingTimeComposite);
	}
	
	/**
	 * Reads the current tag list on every keystroke, rejects text that is blank after trimming,
	 * and rejects an exact, case-sensitive duplicate; "  cpu " is checked as "cpu".
	 */
	private class AddTagInputValidator implements IInputValidator {
		@Override
		public String isValid(String newText) {
			EList<String> newTagsList = (((RMServiceOptions)tagsTableViewer.getInput()).getTags()).getTags();
			// A null result means valid; otherwise the message is shown in the dialog.
			String newTag = newText.trim();
			return newTag.isEmpty()  ? Messages.RMServiceDataSourcesControl_EmptyLabelWarning // Show error if new String is empty...
					: (canTestForExistence(newTag) && newTagsList.contains(newTag) ? //  ...or duplicates entry
							Messages.RMServiceDataSourcesControl_DuplicateLabelWarning
							: null);
		}

		protected boolean canTestForExistence(String newTag) {
			return true;
		}

	}
	
	/**
	 * Editing allows the unchanged tag, but a rename still fails if the new name exists; renaming
	 * "cpu" to "mem" is rejected when "mem" is already in the list.
	 */
	private class EditTagInputValidator extends AddTagInputValidator {
		private final String oldTag;

		private EditTagInputValidator(String oldTag) {
			this.oldTag = oldTag;
		}
		@Override
		protected boolean canTestForExistence(String newTag) {
			// newTag is already trimmed, so an edit that only adds spaces around the old tag is
			// treated as unchanged.
			return !(oldTag.equals(newTag)) ; // Check for duplicates only if the tag was changed
		}
		
	}

	/**
	 * Relies on initTagsComposite having created the tags object, which happens before the tags
	 * pane is shown; the trimmed value is appended at the end.
	 */
	private void onAddTag(Composite parent, TableViewer tagsTableViewer) {
		RMServiceOptions options = (RMServiceOptions)tagsTableViewer.getInput();
		EList<String> newTagsList = options.getTags().getTags();
		InputTagsDialog inputDialog = new InputTagsDialog(parent.getShell(), 
				Messages.RMServiceDataSourcesControl_AddLabelTitle,
				Messages.RMServiceDataSourcesControl_EnterLabelLbl,
		        "", new AddTagInputValidator(), newTagsList);
		if (inputDialog.open() == Window.OK) {
			// Calling setInput again refreshes the table from the modified list.
			newTagsList.add(inputDialog.getValue().trim());
			tagsTableViewer.setInput(options);
			objectChanged(null); 
		}
	}
	
	/**
	 * The Edit button is enabled only for a single selection, so the first element is the tag
	 * being edited.
	 */
	protected void onEditTag(Composite parent, TableViewer tagsTableViewer) {
		IStructuredSelection selection = (IStructuredSelection)tagsTableViewer.getSelection();
		String oldTag = (String)selection.getFirstElement();
		RMServiceOptions options = (RMServiceOptions)tagsTableViewer.getInput();
		EList<String> newTagsList = options.getTags().getTags();
		InputTagsDialog inputDialog =  new InputTagsDialog(parent.getShell(), 
				Messages.RMServiceDataSourcesControl_EditLabelTitle,
				Messages.RMServiceDataSourcesControl_ModifyLabelLbl,
		        oldTag, new EditTagInputValidator(oldTag), newTagsList);
		if (inputDialog.open() == Window.OK) {
			// The index is taken before removal so the renamed tag keeps its position: editing b
			// in [a, b, c] to x gives [a, x, c]. The validator keeps names unique, so remove drops
			// the right entry.
			int idx = newTagsList.indexOf(oldTag);
			newTagsList.remove(oldTag);
			newTagsList.add(idx, inputDialog.getValue().trim());
			tagsTableViewer.setInput(options);
			objectChanged(null); 
		}
	}
	
	protected void onRemoveTags(Composite parent, TableViewer tagsTableViewer) {
		IStructuredSelection selection = (IStructuredSelection)tagsTableViewer.getSelection();
		RMServiceOptions options = (RMServiceOptions)tagsTableViewer.getInput();
		EList<String> newTagsList = options.getTags().getTags();
		// Every selected tag is removed in a single call, and listeners are notified once.
		newTagsList.removeAll(selection.toList());
		tagsTableViewer.setInput(options);
		objectChanged(null); 
	}
	
	/**
	 * timeUpdated copies the selector's duration and unit into the tags' interval, notifying after
	 * each part that differs, so changing both parts notifies twice. Nothing is written while the
	 * table has no input.
	 */
	private TimeSelector createTagsTimeSelector(Composite parent) {
		final TimeSelector timeSelector = new TimeSelector() {
			@Override
			protected void timeUpdated() {
				RMServiceOptions options = (RMServiceOptions)tagsTableViewer.getInput();
				if (options != null) {
					CBTime pollingInterval = options.getTags().getPollingInterval();
					CBTime time = getTime();
					long duration = time.getDuration();
					CBTimeUnit unit = time.getUnit();
					// Each field is compared first, so pushing an unchanged time into the selector
					// leaves the model alone and raises no notification.
					if (pollingInterval.getDuration() != duration) {
						pollingInterval.setDuration(duration);
						objectChanged(null);
					}
					if (pollingInterval.getUnit() != unit) {
						pollingInterval.setUnit(unit);
						objectChanged(null);
					}
				}
			}
		};
		
		// The selector builds its own control here, and that control is then given the parent's
		// background.
		Control c = timeSelector.createControl(parent);
		c.setBackground(parent.getBackground());
		c.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		// Starts at 5 seconds, the same default that initTagsComposite gives to new tags, until
		// real options arrive.
		CBTime time = BehaviorFactory.eINSTANCE.createCBTime();
		time.setDuration(5);
		time.setUnit(CBTimeUnit.SECONDS);
		timeSelector.setTime(time);
		return timeSelector;
	}

	/**
	 * Hides or shows the whole panel, homepage link included.
	 */
	public void setVisible(boolean isVisible) {
		sourcesComposite.setVisible(isVisible);
	}

	/**
	 * Only RMS service changes are handled; any other service notification is ignored.
	 */
	@Override
	public void serviceChange(QSIntegration.Service service) {
		if (service == QSIntegration.Service.RMS) {
			RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
			if (instance != null) {
				// Forces a status update on the instance, then refreshes the link text and the
				// editor, and schedules an error check on the editor.
				instance.setForceStatus();
			}
			updateRMSPageLink();
			editor.refresh();
			new ErrorCheckerJob(editor).schedule();
		}
	}
	
}
