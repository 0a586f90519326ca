package com.hcl.test.rm.service.ui.internal.dialog;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.model.RMDataCollectorInfo;
import com.hcl.test.rm.model.RMSourceInfo;
import com.hcl.test.rm.service.execution.utils.RMSObservableBuilder;
import com.hcl.test.rm.service.execution.utils.RMSObservableInfo;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.hcl.test.rm.service.models.rmmodel.RMServiceOptions;
import com.hcl.test.rm.service.models.rmmodel.RMSource;
import com.hcl.test.rm.service.models.rmmodel.RmmodelFactory;
import com.hcl.test.rm.service.ui.RMSImageUtil;
import com.hcl.test.rm.service.ui.internal.controls.ControlUtil;
import com.ibm.icu.text.RelativeDateTimeFormatter;
import com.ibm.icu.text.RelativeDateTimeFormatter.Direction;
import com.ibm.icu.text.RelativeDateTimeFormatter.RelativeUnit;
import com.ibm.icu.util.Calendar;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;
import com.ibm.rational.test.common.models.behavior.requirements.CBRequirement;
import com.ibm.rational.test.common.schedule.RequirementResource;
import com.ibm.rational.ttt.common.protocols.ui.utils.POOL;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.ExpandableComposite;

/**
 * Wizard page to edit the data sources list in a schedule
 */
public class ManageSourcesWizardPage extends WizardPage {

	/**
	 * Date formatter to generate descriptions relative to current date
	 */
	private static RelativeDateTimeFormatter DATE_FORMAT;

	// The data sources tree viewer
	private CheckboxTreeViewer treeviewer;

	// The input for the viewer
	private RMSSourceInput input;

	// Label for stating if a source is available on the server
	private Label statusImage;
	private Label statusMessage;
	// Label showing the numbers of counters selected by the user for the source
	private Label counterNumber;
	// Label for the date the source was added to the resource monitoring service
	private Label addDate;
	// Label for the date the source was last observed
	private Label lastDate;
	
	/**
	 * Group showing information for a selected source
	 */
	private Group sourceInfo;
	
	/**
	 * The options having the selected sources 
	 */
	private RMServiceOptions scheduleOptions;
	
	/**
	 * The options to be set as for the schedule
	 */
	private RMServiceOptions currentOptions;
	
	/**
	 * Background color of the counter label when a source has no counters selected
	 */
	private Color warningColor;
	
	/**
	 * Viewer showing properties of a selected data source
	 */
	private TableViewer propViewer;
	
	/**
	 * Sources that have been removed from the schedule but also have Resource Requirements
	 */
	private List<RMSourceInfo> deletedSourcesWithRequirement;
	
	/**
	 * The list of requirements
	 */
	private List<CBRequirement> requirements;
	
	/**
	 * Link displaying a message to open the servers preferences
	 */
	private Link openPreferencesLink;

	static {
		// DATE_FORMAT ends up set from one branch or the other before any use.
		try {
			// Try to initialize the date formatter for the default locale
			DATE_FORMAT = RelativeDateTimeFormatter.getInstance(Locale.getDefault());
		} catch (Throwable t) {
			// Fall back to the US locale formatter
			DATE_FORMAT = RelativeDateTimeFormatter.getInstance(Locale.US);
		}
	}
	
	protected ManageSourcesWizardPage(RMServiceOptions options, List<CBRequirement> reqs) {
		super("AddSourcesWizardPage"); //$NON-NLS-1$
		// A null options object becomes an empty one, so the loops over
		// scheduleOptions.getSources() need no null test. Every checked source then counts as new.
		scheduleOptions = options == null ? RmmodelFactory.eINSTANCE.createRMServiceOptions() : options;
		// Starts with no sources; setInput fills them from the schedule. The flags, the selection
		// mode and a copy of the tags with their polling time are carried over here.
		currentOptions = RmmodelFactory.eINSTANCE.createRMServiceOptions();
		// Set the rm service option values copied from the schedule and give them to current options
		currentOptions.setEnableResourceMonitoring(scheduleOptions.isEnableResourceMonitoring());
		currentOptions.setIgnoreInvalidResources(scheduleOptions.isIgnoreInvalidResources());
		currentOptions.setSelectionMode(scheduleOptions.getSelectionMode());
		if (scheduleOptions.getTags() != null) {
			currentOptions.setTags(EcoreUtil.copy(scheduleOptions.getTags()));
		}
		// This SWT color is owned by the page and released in dispose().
		warningColor = new Color(Display.getDefault(), 240, 183, 103);
		deletedSourcesWithRequirement = new ArrayList<RMSourceInfo>();
		// Read when a schedule source is unchecked, so it must not be null by then.
		this.requirements = reqs;		
	}

	@Override
	public void dispose() {
		// Releases the color created in the constructor.
		warningColor.dispose();
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout());
		content.setLayoutData(new GridData(GridData.FILL_BOTH));
		initializeDialogUnits(content);
		
		// Create the "refresh" button
		Button refreshButton = new Button(content, SWT.NONE);
		refreshButton.setImage(RMSImageUtil.getImages().get(POOL.ETOOL16, "action_refresh.gif")); //$NON-NLS-1$
		refreshButton.setText(Messages.ManageSourcesWizardPage_Refresh_Sources);
		refreshButton.setToolTipText(Messages.ManageSourcesWizardPage_Refresh_Sources_Tooltip);
		refreshButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		refreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Invalidate the resource monitoring status to be able to re-evaluate it
				RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
				if (instance != null) {
					instance.setForceStatus();
				}
				// Ask to get the sources
				getSourcesFromServer();
			}
		});
		
		treeviewer = new CheckboxTreeViewer(content);
		treeviewer.setContentProvider(new ContentProvider());
		treeviewer.setLabelProvider(new ServiceLabelProvider());
		// Level 2 shows each collector expanded with its sources.
		treeviewer.setAutoExpandLevel(2);
		treeviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateSourceInformation((IStructuredSelection) event.getSelection());
			}
		});
		treeviewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Order matters. handleSelection first spreads the check to the collector or its
				// sources. validatePage then reads treeviewer.getCheckedElements(), so it has to
				// run after both of the earlier calls.
				handleSelection(event);
				updateCurrentOptions(event);
				setPageComplete(validatePage());
			}
		});
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 200;
		gd.minimumHeight = 100;
		treeviewer.getTree().setLayoutData(gd);

		// A link to open the preferences when we don't know the list of sources
		createPreferenceLink(content);
		
		// The label showing information on the selected source
		createSourceInformationGroup(content);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(content,
				"com.hcl.test.rm.service.ui.wizard_manage_rms_sources"); //$NON-NLS-1$
		
		setDescription(Messages.AddSourcesWizardPage_PAGE_DESC);
		setTitle(Messages.AddSourcesWizardPage_PAGE_TITLE);
		setControl(content);
		// Clear the selection as we have to give it in input before selecting anything, otherwise,
		// the first source is automatically selected and the source info text is showing info about
		// it while nothing is selected in the tree
		treeviewer.setSelection(null);
		// The page stays incomplete until setInput validates a fetched list.
		setPageComplete(false);
	}
	
	/**
	 * Creates the widget displaying a link to open the server preferences page
	 * @param parent parent composite
	 */
	private void createPreferenceLink(Composite parent) {
		openPreferencesLink = new Link(parent, SWT.NONE);
		openPreferencesLink.setBackground(parent.getBackground());
		openPreferencesLink.setText(Messages.ManageSourcesWizardPage_Configure_Server_Preferences_Link_Message);
		openPreferencesLink.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, true, false));
		openPreferencesLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The callback fetches the sources again once the preferences dialog closes.
				ControlUtil.openServersPreferences(parent.getShell(), () -> getSourcesFromServer());
			}
		});
		// Hidden by default, made visible if needed
		openPreferencesLink.setVisible(false);
	}
	
	/**
	 * Creates the group showing information about the selected source
	 * @param parent parent composite
	 */
	private void createSourceInformationGroup(Composite parent) {
		sourceInfo = new Group(parent, SWT.SHADOW_ETCHED_OUT);
		sourceInfo.setText(Messages.ManageSourcesWizardPage_Source_Details_Group_Title);
		sourceInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		sourceInfo.setLayout(new GridLayout(3, false));
		statusImage = new Label(sourceInfo, SWT.NONE);
		statusMessage = new Label(sourceInfo, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd.widthHint = 500; // Small width, the text will be wrapped if needed
		statusMessage.setLayoutData(gd);
		
		Label label = new Label(sourceInfo, SWT.NONE); // Empty label to keep alignment on first column
		// Use a composite to stack the elements for the counter number to make the graphical effect
		Composite comp = new Composite(sourceInfo, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		comp.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		label = new Label(comp, SWT.NONE);
		label.setText(Messages.ManageSourcesWizardPage_Counters_Label);
		// The label showing the number of counters selected for the current source.
		// No layout information: will be managed by the parent composite
		counterNumber = new Label(comp, SWT.NONE);
		
		label = new Label(sourceInfo, SWT.NONE); // Empty label to keep alignment on first column
		addDate = new Label(sourceInfo, SWT.NONE);
		lastDate = new Label(sourceInfo, SWT.NONE);
		lastDate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		ExpandableComposite propertiesComp = new ExpandableComposite(sourceInfo, ExpandableComposite.TWISTIE);
		propertiesComp.setText(Messages.ManageSourcesWizardPage_Properties_Label);
		propertiesComp.setBackground(sourceInfo.getBackground());
		Composite content = new Composite(propertiesComp, SWT.NONE);
		TableColumnLayout tableLayout = new TableColumnLayout(false); // Columns are not adjusted for a scroll bar
		content.setLayout(tableLayout);
		
		// Create a table viewer to show the selected source properties
		Table table = new Table(content, SWT.BORDER | SWT.FULL_SELECTION | SWT.NO_FOCUS | SWT.FLAT);
		propViewer = new TableViewer(table);
		propViewer.getTable().setHeaderVisible(false);
		propViewer.getTable().setLinesVisible(true);
		propViewer.setContentProvider(new SourcePropertyContentProvider());
		createPropertyNameColumn(propViewer, tableLayout);
		createPropertyValueColumn(propViewer, tableLayout);
		propertiesComp.addExpansionListener(new IExpansionListener() {
			@Override
			public void expansionStateChanging(ExpansionEvent e) {
				// Nothing to do
			}
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				// Packs to allow to see the expanded composition with all properties
				sourceInfo.layout();
				sourceInfo.getParent().layout();
			}
		});
		
		propertiesComp.setClient(content);
		propertiesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
	}

	private static void createPropertyValueColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof SourcePropertyElement) {
					return ((SourcePropertyElement) element).value;
				}
				return ""; //$NON-NLS-1$
			}
		});
		// Together with the name column (250 px) the table is 650 pixels wide.
		tableLayout.setColumnData(column.getColumn(), new ColumnPixelData(400));
	}

	private static void createPropertyNameColumn(TableViewer table, TableColumnLayout tableLayout) {
		TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (element instanceof SourcePropertyElement) {
					return ((SourcePropertyElement) element).name;
				}
				return ""; //$NON-NLS-1$
			}
		});
		tableLayout.setColumnData(column.getColumn(), new ColumnPixelData(250));
	}
	
	/**
	 * Method called when the selection changes in the data sources viewer. Updates
	 * the information displayed for the selected data source.
	 * @param selection the current selection
	 */
	protected void updateSourceInformation(IStructuredSelection selection) {
		// Only the first selected element is described. A collector or an empty selection hides
		// the group.
		Object element = selection.getFirstElement();
		if (element instanceof RMSourceInfo) {
			sourceInfo.setVisible(true);
			RMSourceInfo source = (RMSourceInfo) element;
			// Change the status message and image according to the validation status
			Image image = source.getConfigurationException() == null ? 
					RMSImageUtil.getImages().get(POOL.OBJ16, "source_available.gif") :  //$NON-NLS-1$
						RMSImageUtil.getImages().get(POOL.OBJ16, "source_error.gif"); //$NON-NLS-1$
			statusImage.setImage(image);
			String msg = source.getConfigurationException() == null ? 
					Messages.ManageSourcesWizardPage_Source_Available_Message : 
						source.getConfigurationException().getConfigurationStatus();
			statusMessage.setText(msg);
			// A null counter list counts as zero and gets the warning background.
			int countersCount = source.getSelectedObservableDatas() != null ? source.getSelectedObservableDatas().size() : 0;
			if (countersCount > 0) {
				counterNumber.setText(String.valueOf(countersCount));
				// The number is in a label without background, like a plain string
				counterNumber.setBackground(counterNumber.getParent().getBackground());
			} else {
				// The message is shown with the warning background color
				counterNumber.setText(" " + Messages.ManageSourcesWizardPage_No_Counters_Message + " ");  //$NON-NLS-1$//$NON-NLS-2$
				counterNumber.setBackground(warningColor);
			}
			addDate.setText(NLS.bind(Messages.ManageSourcesWizardPage_Source_Added_Message, 
					getRelativeDateTimeFromNow(source.getAddedOn())));
			// A value of 0 or less means never observed. The label is then hidden and may still
			// hold the previous source's text.
			if (source.getLastObservedOn() > 0) {
				String lastMsg = NLS.bind(Messages.ManageSourcesWizardPage_Source_Observed_Message, 
						getRelativeDateTimeFromNow(source.getLastObservedOn()));
				lastDate.setText(lastMsg);
			}
			lastDate.setVisible(source.getLastObservedOn() > 0);
			propViewer.setInput(source.getProperties());
			sourceInfo.layout();
			sourceInfo.getParent().layout();
		} else {
			sourceInfo.setVisible(false);
		}
	}
	
	/**
	 * Generate an human readable date to show to the users which is relative to current date
	 * @param referenceTime the time in milliseconds to use as reference. E.g. the date an element has been last observed
	 * @return the relative date as a human readable string such as 'three days ago'
	 */
	private String getRelativeDateTimeFromNow(long referenceTime) {
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		long diff = now - referenceTime;
		Direction direction;
		// A positive difference means the reference time is in the past ("ago"). A zero difference
		// gives NEXT with 0 seconds.
		if (diff > 0) {
			direction = Direction.LAST;
		} else {
			direction = Direction.NEXT;
			diff = -diff;
		}
		long diffSeconds = diff / 1000;
		long diffMinutes = diff / (60 * 1000);
		long diffHours = diff / (60 * 60 * 1000);
		long diffDays = diff / (60 * 60 * 24 * 1000);
		long diffWeeks = diff / (60 * 60 * 24 * 7 * 1000);
		// Average month length in milliseconds
		long diffMonths = (long) (diff / 2.6279999994240003E9);
		// The 1000L makes this product a long. 60*60*24*365*1000 = 31,536,000,000, which is larger
		// than Integer.MAX_VALUE. The week divisor (604,800,000) still fits in an int.
		long diffYears = diff / (60 * 60 * 24 * 365 * 1000L);
		RelativeUnit unit;
		long val;
		// Picks the largest unit with at least one whole step, and truncates. For example, 13 days
		// gives 1 week, 90 minutes gives 1 hour, and 59 seconds gives 59 seconds.
		if (diffYears > 0) {
			unit = RelativeUnit.YEARS;
			val = diffYears;
		} else if (diffMonths > 0) {
			unit = RelativeUnit.MONTHS;
			val = diffMonths;
		} else if (diffWeeks > 0) {
			unit = RelativeUnit.WEEKS;
			val = diffWeeks;
		} else if (diffDays > 0) {
			unit = RelativeUnit.DAYS;
			val = diffDays;
		} else if (diffHours > 0) {
			unit = RelativeUnit.HOURS;
			val = diffHours;
		} else if (diffMinutes > 0) {
			unit = RelativeUnit.MINUTES;
			val = diffMinutes;
		} else {
			unit = RelativeUnit.SECONDS;
			val = diffSeconds;
		}
		return DATE_FORMAT.format(val, direction, unit);
	}

	/**
	 * Handles check boxes selection in the treeviewer
	 * @param event the check event generated by the selection 
	 */
	protected void handleSelection(CheckStateChangedEvent event) {
		Object element = event.getElement();
		// Only collectors report children, so a non-expandable element is a source.
		boolean expandable = treeviewer.isExpandable(element);
		if (!expandable) {
			// This element is a source
			ITreeContentProvider contentProvider = (ITreeContentProvider) treeviewer.getContentProvider();
			Object parent = contentProvider.getParent(element);
			// A source whose collector id is not in the input has no parent.
			if (parent == null ) {
				//Not in a category ... do nothing
				return;
			}
			// Parent state from its children. For example, 2 of 3 checked gives checked and
			// grayed, 3 of 3 gives checked, and 0 gives unchecked.
			Object[] children = contentProvider.getChildren(parent);
			int checkedChildren = 0;
			for (int i = 0; i < children.length; i++) {
				checkedChildren += treeviewer.getChecked(children[i] ) ? 1 : 0;
			}
			// Update the state of the parent
			treeviewer.setGrayed(parent, checkedChildren != 0 && checkedChildren != children.length);
			treeviewer.setChecked(parent, checkedChildren != 0);
		} else {
			// Set all subtree under this element checked state to be identical to element
			treeviewer.setSubtreeChecked(element, event.getChecked());
			treeviewer.setGrayed(element, false);
		}
	}
	
	protected void updateCurrentOptions(CheckStateChangedEvent event) {
		Object element = event.getElement();
		boolean checked = event.getChecked();
		if (element instanceof RMSourceInfo) {
			if (! checked) {
				removeSourceFromCurrentOptions((RMSourceInfo) element);
			}
			else {
				// Sources checked here get the default polling and timeout values, not values
				// taken from the schedule.
				addSourceToCurrentOptions((RMSourceInfo) element, null);
			}
		}
		else if (element instanceof RMDataCollectorInfo) {
			List<RMSourceInfo> sources = input.getSources(((RMDataCollectorInfo) element).getDataCollectorId());
			for (RMSourceInfo source : sources) {
				if (! checked) {
					removeSourceFromCurrentOptions(source);
				}
				else {
					addSourceToCurrentOptions(source, null);
				}
			}
		}
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Schedule the refresh of the sources list
			Display.getDefault().asyncExec(() -> getSourcesFromServer());
		}
	}
	
	protected void getSourcesFromServer() {
		RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
		if (instance == null) {
			// Needs createControl to have run, since the link is created there.
			setErrorMessage(Messages.AddSourcesWizardPage_NO_SERVER_ERROR_MSG);
			// Show a link to the preferences page to allow the users to configure the resource monitoring servers
			openPreferencesLink.setVisible(true);
		}
		else {
			openPreferencesLink.setVisible(false);
			try {
				// Runs forked and cancelable, off the UI thread. That is why the new input is
				// handed back to the UI thread through asyncExec instead of being set directly.
				getContainer().run(true, true, pm -> {
					if (instance.isAvailable()) {
						IResourceMonitoringServices rms = instance.getResourceMonitoringServices();
						try {
							List<RMDataCollectorInfo> collectors = rms.getAllDataCollectors(pm);
							List<RMSourceInfo> sources = rms.getAllSources(pm);
							RMSSourceInput newInput = new RMSSourceInput(collectors, sources);
							Display.getDefault().asyncExec(() -> setInput(newInput));
						} catch (IOException e) {
							// Every failure is wrapped and reaches the catch below. There the user
							// sees only the generic access error, and the underlying cause is not
							// shown.
							throw new InvocationTargetException(e);
						}
					}
					else {
						throw new InvocationTargetException(new IOException(Messages.AddSourcesWizardPage_SERVER_ACCESS_ERROR_MSG));
					}
				});
			} catch (InvocationTargetException | InterruptedException e1) {
				setErrorMessage(Messages.AddSourcesWizardPage_SERVER_ACCESS_ERROR_MSG);
			}		
		}
	}
	
	/**
	 * Remove the source from options if the source is contained (checked sources)
	 * @param element the source to remove
	 */
	private void removeSourceFromCurrentOptions(RMSourceInfo element) {
		Iterator<RMSource> it = currentOptions.getSources().iterator();
		while (it.hasNext()) {
			RMSource source = it.next();
			// Removes every option entry with this id, not only the first one.
			if (source.getSourceId().equals(element.getSourceId())) {
				// Delete the source from current options
				it.remove();
			}
		}
		// If the source was in the schedule options, check whether one of its selected counters is used
		// by a resource requirement
		boolean isInSchedule = scheduleOptions.getSources().stream()
			.anyMatch(s -> s.getSourceId().equals(element.getSourceId()));
		// Only sources that were in the schedule can back a resource requirement. Sources added
		// and removed in this wizard skip the check.
		if (isInSchedule) {
			String agent = RMSUtil.getSourceAgent(element);
			String location = RMSUtil.getSourceLocation(element);
			// The source's collector must be present in the current input; getCollector returns
			// null otherwise.
			String collectorTitle = input.getCollector(element.getDataCollectorId()).getTitle();
			// Compute the list of counters that were used while the source was added
			RMSObservableBuilder builder = new RMSObservableBuilder(element, collectorTitle);
			Collection<RMSObservableInfo> observables = builder.buildSelectedObservables();
			for (RMSObservableInfo obsInfo : observables) {
				// Is this observable is use by a resource requirement ?
				if (isObservableUsedAsRequirement(obsInfo, agent, location)) {
					// Yes => remember the element as a removed source used by requirements
					if (!deletedSourcesWithRequirement.contains(element)) {
						deletedSourcesWithRequirement.add(element);
					}
					break; // No need to check other observables
				}
			}
		}
	}

	/**
	 * Check if the given observable data is used by a resource requirement associated to the given
	 * agent name and location name (test entity key will be ignored)
	 * @param obsInfo the observable data information
	 * @param agent the agent name
	 * @param location the location name
	 * @return <code>true</code> if <code>obsInfo</code> is used by a resource requirement
	 */
	private boolean isObservableUsedAsRequirement(RMSObservableInfo obsInfo, String agent, String location) {
		for (CBRequirement req : requirements) {
			if (req instanceof RequirementResource) {
				RequirementResource requirement = (RequirementResource) req;
				// Check the agent and location name, ignore the test entity key
				if (agent.equals(requirement.getAgentName()) && location.equals(requirement.getLocationName())) {
					// A requirement matches when its counter path equals the observable's full
					// description.
					if (requirement.getStatCounterPath_ltstats2().equals(obsInfo.getFullDescription())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void addSourceToCurrentOptions(RMSourceInfo srcInfo, RMSource schedSource) {
		RMSource newSrc = RmmodelFactory.eINSTANCE.createRMSource();
		newSrc.setDataCollectorTitle(input.getCollector(srcInfo.getDataCollectorId()).getTitle());
		newSrc.setSourceId(srcInfo.getSourceId());
		newSrc.setTitle(srcInfo.getTitle());
		// With no schedule entry, the defaults are a 5 second poll and a 60 second timeout.
		// Otherwise the schedule's values are copied, so a reload keeps what the user configured.
		if (schedSource == null) {
			newSrc.getPollingInterval().setUnit(CBTimeUnit.SECONDS);
			newSrc.getPollingInterval().setDuration(5);
			newSrc.getTimeout().setUnit(CBTimeUnit.SECONDS);
			newSrc.getTimeout().setDuration(60);
		} else {
			newSrc.getPollingInterval().setDuration(schedSource.getPollingInterval().getDuration());
			newSrc.getPollingInterval().setUnit(schedSource.getPollingInterval().getUnit());
			newSrc.getTimeout().setDuration(schedSource.getTimeout().getDuration());
			newSrc.getTimeout().setUnit(schedSource.getTimeout().getUnit());
		}
		currentOptions.getSources().add(newSrc);
		
		// Checking the source again withdraws it from the list of removals that need their
		// requirements deleted. remove(Object) drops only the first occurrence.
		if (deletedSourcesWithRequirement.contains(srcInfo)) {
			deletedSourcesWithRequirement.remove(srcInfo);
		}
	}
	
	protected void setInput(RMSSourceInput input ) {
		this.input = input;
		treeviewer.setInput(input);
		// Every fetch rebuilds the options from the schedule alone. Checks and unchecks made
		// before a refresh are dropped, and the tree shows the schedule's sources again.
		currentOptions.getSources().clear();
		// Select the checked elements
		for (Object item : input.getCollectors()) {
			RMDataCollectorInfo collector = (RMDataCollectorInfo) item;
			int nbChecked = 0;
			List<RMSourceInfo> sources = input.getSources(collector.getDataCollectorId());
			for (RMSourceInfo srcInfo : sources) {
				RMSource schedSource = isSourceAlreadyInSchedule(srcInfo);
				if (schedSource != null) {
					treeviewer.setChecked(srcInfo, true);
					addSourceToCurrentOptions(srcInfo, schedSource);
					nbChecked++;
				}
			}
			// All sources checked marks the collector as checked, and some checked marks it
			// gray-checked. When none are checked the collector is left untouched, so it keeps the
			// unchecked state of a freshly set input.
			if ((nbChecked > 0) && (nbChecked == sources.size())) {
				// All the sources in this collector are checked
				treeviewer.setChecked(collector, true);
			}
			if ((nbChecked > 0) && (nbChecked < sources.size())) {
				// Not all the sources but at least one in the collector are checked
				treeviewer.setGrayChecked(collector, true);
			}
		}
		setPageComplete(validatePage());
	}
	
	/**
	 * Check if the given data source is in the list of data sources we have in the schedule
	 * @param source the source to check
	 * @return and instance of RMSource where source id attribute are equals to ours. <code>null</code>
	 * if no such object was found
	 */
	private RMSource isSourceAlreadyInSchedule(RMSourceInfo source) {
		for (RMSource src : scheduleOptions.getSources()) {
			if (src.getSourceId().equals(source.getSourceId())) {
				return src;
			}
		}
		return null;
	}
	
	private boolean validatePage(){
		setErrorMessage(null);
		if (deletedSourcesWithRequirement.isEmpty()) {
			setMessage(null);
		} else {
			setMessage(Messages.ManageSourcesWizardPage_Remove_Requirements_Warning_Message, WARNING);
		}
		
		// The list of sources currently in the schedule
		List<String> sourceIDs = new ArrayList<String>();
		for (RMSource source : scheduleOptions.getSources()) {
			sourceIDs.add(source.getSourceId());
		}

		// Sources selected by the user that are not in the schedules
		boolean newCheck = false;
		for (Object element : treeviewer.getCheckedElements()) {
			if (element instanceof RMSourceInfo) {
				String sourceId = ((RMSourceInfo) element).getSourceId();
				if (!sourceIDs.contains(sourceId)) {
					// The user checked a source not already in the schedule
					newCheck = true;
				} else {
					sourceIDs.remove(sourceId);
				}
			}
		}
		// Page is complete only if the user checked a new source or unchecked a source of the schedule
		if (!newCheck && sourceIDs.isEmpty()) {
			return false; // Nothing changed
		}
		return true;
	}
	
	/**
	 * The data source list has been fully set with new sources chosen by the users
	 * @return the data sources in which the properties are set as for the chosen values
	 */
	public RMServiceOptions getChoosenSources() {
		// Returns the same object the page keeps editing, not a snapshot.
		return currentOptions;
	}
	
	/**
	 * Get the list of data sources that are currently defined as sources for requirements but the user
	 * removed from the schedule
	 * @return the list of removed data sources used by requirements
	 */
	public List<RMSourceInfo> getRequirementSourcesToRemove() {
		// The same live list the page adds to and removes from.
		return deletedSourcesWithRequirement;
	}
	
	/**
	 * Input for the data source selection viewer composed of a map of data collector information
	 * and a the list of data sources per collector ID
	 */
	private class RMSSourceInput {
		/**
		 * Keyed by collector id. A later collector with the same id replaces the earlier one.
		 */
		private Map<String, RMDataCollectorInfo> collectors = new HashMap<String, RMDataCollectorInfo>();
		private Map<String, List<RMSourceInfo>> sources = new HashMap<String, List<RMSourceInfo>>();

		public RMSSourceInput(List<RMDataCollectorInfo> collectors, List<RMSourceInfo> sources) {
			for (RMDataCollectorInfo dc : collectors) {
				this.collectors.put(dc.getDataCollectorId(), dc);
			}
			for (RMSourceInfo source : sources) {
				String dcId = source.getDataCollectorId();
				// Groups sources by their collector id, keeping the order the server returned them
				// in.
				if (!this.sources.containsKey(dcId)) {
					this.sources.put(dcId, new ArrayList<RMSourceInfo>());
				}
				this.sources.get(dcId).add(source);
			}
		}
		
		/**
		 * Collectors without sources are left out. Order follows the HashMap, so it is
		 * unspecified.
		 */
		public Object[] getCollectors() {
			return collectors.values().stream()
				.filter(dc -> sources.containsKey(dc.getDataCollectorId())).collect(Collectors.toList()).toArray();
		}
		
		public Object[] getSourcesArray(String collectorID) {
			List<RMSourceInfo> list = getSources(collectorID);
			// An unknown collector id yields an empty array instead of null.
			return list != null ? list.toArray() : new Object[0];
		}
		
		public List<RMSourceInfo> getSources(String collectorID) {
			return sources.get(collectorID);
		}
		
		public RMDataCollectorInfo getCollector(String collectorID) {
			return collectors.get(collectorID);
		}
	}
	
	/**
	 * Content provider for the data source view
	 */
	private class ContentProvider implements ITreeContentProvider {

		public Object[] getElements(Object parent) {
			if (parent instanceof RMSSourceInput) {
				// Reads the field instead of the parent argument. Both are the same object because
				// setInput sets the two together.
				return input.getCollectors();
			}
			if (parent instanceof RMDataCollectorInfo) {
				return input.getSourcesArray(((RMDataCollectorInfo) parent).getDataCollectorId());
			}
			if (parent instanceof RMSourceInfo) {
				return new Object[]{};
			}
			return new Object[]{};
		}

    	public Object[] getChildren(Object parent) {
       		return getElements(parent);
    	}

    	public Object getParent(Object element) {
    		if (element instanceof RMDataCollectorInfo) {
    			return input;
    		}
    		if (element instanceof RMSourceInfo) {
    			return input.getCollector(((RMSourceInfo) element).getDataCollectorId());
    		}
    		return null;
    	}

		public boolean hasChildren(Object element) {
    		// Only collectors have children. A source is always a leaf.
    		return element instanceof RMDataCollectorInfo;
		}
		
	}
	
	/**
	 * Label provider to show data source items
	 */
	private class ServiceLabelProvider extends LabelProvider implements IFontProvider, IColorProvider {

		public String getText(Object element) {
			if (element instanceof RMDataCollectorInfo) {
				return ((RMDataCollectorInfo) element).getTitle();
			}
			if (element instanceof RMSourceInfo) {
				RMSourceInfo source = ((RMSourceInfo) element);
				return source.getTitle();
			}
			return ""; //$NON-NLS-1$
		}
		
    	/**
    	 * Sources with a configuration error get the error icon, an italic font and gray text,
    	 * both here and in the two methods below.
    	 */
    	public Image getImage(Object element) {
    		if (element instanceof RMDataCollectorInfo) {
    			return RMSImageUtil.getImages().get(POOL.OBJ16, "collector_red.png"); //$NON-NLS-1$
    		}
    		if (element instanceof RMSourceInfo) {
    			if (((RMSourceInfo) element).getConfigurationException() != null) {
    				return RMSImageUtil.getImages().get(POOL.OBJ16, "source_error.gif"); //$NON-NLS-1$
    			}
   				return RMSImageUtil.getImages().get(POOL.OBJ16, "data_source.gif"); //$NON-NLS-1$
    		}
    		return null;
    	}
    	
    	public Font getFont(Object element) {
    		if (element instanceof RMSourceInfo) {
    			if (((RMSourceInfo) element).getConfigurationException() != null) {
    				return JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
    			}
    		}
			return null;
    	}
    	
    	public Color getForeground(Object element) {
    		if (element instanceof RMSourceInfo) {
    			if (((RMSourceInfo) element).getConfigurationException() != null) {
    				return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
    		    }
			}
			return null;
    	}
    	
		public Color getBackground(Object element) {
			return null;
		}

	}
	
	/**
	 * Properties of a selected data source
	 */
	private class SourcePropertyElement {
		String name;
		String value;
		public SourcePropertyElement(String key, Object val) {
			this.name = key;
			// Values that are neither String nor Number leave value null.
			if (val instanceof String) {
				this.value = (String) val;
			} else if (val instanceof Number) {
				Number number = (Number) val;
				this.value = number.toString();
			}
		}
	}
	
	/**
	 * Content provider for the properties view
	 */
	private class SourcePropertyContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object root) {
			if (root instanceof Map) {
				@SuppressWarnings("unchecked")
				Map<String, Object> props = (Map<String, Object>) root;
				// The array is sized to the map, so every slot is filled by the loop below.
				SourcePropertyElement[] result = new SourcePropertyElement[props.size()];
				int i = 0;
				for (Entry<String, Object> entry : props.entrySet()) {
					result[i++] = new SourcePropertyElement(entry.getKey(), entry.getValue());
				}
				return result;
			}
			return new Object[]{};
		}
	}
}
