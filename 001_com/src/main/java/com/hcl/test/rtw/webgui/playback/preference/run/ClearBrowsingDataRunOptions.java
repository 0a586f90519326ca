/*
 * Adds a clear-browsing-data section to the run wizard: a master checkbox with cache and history
 * checkboxes indented below it, plus a link that opens the web UI playback preference page. The
 * two option checkboxes start from the playback preference store keys browser.clearcache and
 * browser.clearhistory, and they are saved back only in performFinish. setInput passes in the
 * wizard's target selection. The section is enabled only when that selection picks a desktop
 * browser running a web UI application. createSectionControls must run before setInput or
 * performFinish, because both use the buttons it creates.
 */
package com.hcl.test.rtw.webgui.playback.preference.run;

import com.hcl.test.rtw.webgui.playback.wizard.options.IWebUIRunOptionsWizardPageSection;
import com.ibm.rational.test.lt.core.moeb.model.transfer.injector.TargetSelection;
import com.ibm.rational.test.lt.models.behavior.moeb.application.Application;
import com.ibm.rational.test.lt.models.behavior.moeb.application.ApplicationOS;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.ApplicationManager;
import com.ibm.rational.test.lt.ui.moeb.runwizardext.IAddRunWizardPage;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferences;
import com.ibm.rational.test.rtw.webgui.playback.ui.WebGuiBrowserProvider;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Page for management of clear browsing data options in Run Test wizard
 */
public class ClearBrowsingDataRunOptions implements IWebUIRunOptionsWizardPageSection {

	private Button clearBrowserDataGroup;
	private Button clearCache;
	private Button clearHistory;
	/**
	 * This is the wizard's target selection. It stays null until setInput is called, and while it
	 * is null the section is disabled.
	 */
	TargetSelection target = null;
	private IPreferenceStore store = WebUIPlaybackPreferences.instance.getPreferenceStore();

	private void clearBrowsingDataGroup(final Composite parent) {

		Composite container = new Composite(parent,SWT.NONE);
		final GridLayout gridLayout = new GridLayout(1, true);
		container.setLayout(gridLayout);

		clearBrowserDataGroup = new Button(container, SWT.CHECK);
		clearBrowserDataGroup.setText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_OPTIONS_GROUP);
		clearBrowserDataGroup.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the master checks both options, and unchecking it clears both. The
				// options have no listener, so changing them never updates the master.
				final boolean selected = clearBrowserDataGroup.getSelection();
				if (! selected) {
					clearCache.setSelection(false);
					clearHistory.setSelection(false);
				}else {
					clearCache.setSelection(true);
					clearHistory.setSelection(true);
				}
			}
		});

		clearCache = new Button(container, SWT.CHECK);
		clearCache.setText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_CACHE);
		clearCache.setToolTipText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_CACHE_DESCRIPTION);


		clearHistory = new Button(container, SWT.CHECK);
		clearHistory.setText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_HISTORY);
		clearHistory.setToolTipText(Messages.CLEAR_BROWSER_DATA_PREFERENCE_CLEAR_HISTORY_DESCRIPTION);


		GridData clearCacdeGridData = new GridData();
		int left_margin = 20;
		clearCacdeGridData.horizontalIndent  = left_margin;
		clearCacdeGridData.grabExcessHorizontalSpace = false;
		clearCacdeGridData.grabExcessVerticalSpace = false;
		clearCacdeGridData.verticalSpan = 1;
		clearCacdeGridData.verticalAlignment = SWT.BEGINNING;
		clearCacdeGridData.horizontalAlignment = SWT.BEGINNING;
		clearCacdeGridData.widthHint = -1;

		// Each option has its own GridData, indented 20 pixels under the master.
		clearCache.setLayoutData(clearCacdeGridData);
		GridData clearHistoryGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		clearHistoryGridData.horizontalIndent = left_margin;
		clearHistory.setLayoutData(clearHistoryGridData);
		
		clearCache.setSelection(store.getBoolean("browser.clearcache"));
		clearHistory.setSelection(store.getBoolean("browser.clearhistory"));
		// The master starts checked only when both stored options are true; if just one is true,
		// the master stays unchecked while that option is checked.
		clearBrowserDataGroup.setSelection(clearCache.getSelection() && clearHistory.getSelection()); 
		setClearBrowserDataGroupOptionSelection();

	}

	private  void setClearBrowserDataGroupOptionSelection() {
		boolean isBrowserSelected = false;
		
		// Only a classic config-choice target is inspected; any other type or choice type leaves
		// the section disabled.
		if(isValidTarget() && isValidChoiceType()) {
			for(TargetSelection sel : target.children) {
				if(isTargetSelDesktopBrowser(sel)) {
					// Only the first child of each selection is used, both for the browser check
					// and for the application uid.
					Application app = ApplicationManager.getApplication(sel.children[0].uid);
						// The first selection whose browser is desktop-only and whose application
						// is web UI enables the section, and the loop stops there.
						if(app != null && app.getOperatingSystem() == ApplicationOS.WEBUI) {
							isBrowserSelected = true;
							break;
						}
				}
				
			}
		}
		
		setClearBrowsingDataEnablement(isBrowserSelected);
	}
	
	
	private boolean isValidTarget() {
		if(target == null || target.children == null) {
			return false;
		}
		return true;
	}
	
	private boolean isValidChoiceType() {
		if (target.type != TargetSelection.Type.ConfigChoice || target.choice_type != TargetSelection.ChoiceType.Classic){
			return false;
		}
		return true;
	}
	
	private boolean isTargetSelDesktopBrowser(TargetSelection sel) {
		
		// Rejects a selection with no uid or no children, then one whose first child has no target
		// uid, before asking the browser provider.
		if(!(isValidTargetSel(sel)) 
				|| sel.children[0].targetUid == null
				|| sel.children[0].targetUid.isEmpty()) {
			
			return false;
		}
		return WebGuiBrowserProvider.isOnlyDesktopBrowser(sel.children[0].targetUid);
	}

	private boolean isValidTargetSel(TargetSelection sel) {
		if(sel.uid == null || sel.uid.isEmpty() || 
				sel.children == null || sel.children.length <= 0) {
			return false;
		}
		return true;
	}

	private void createPlaybackPreferenceLink(final Composite parent) {

		Link link = new Link(parent, SWT.NONE);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The same preference page id is both opened and the only page listed, so the
				// dialog shows just that page.
				Dialog dialog = PreferencesUtil.createPreferenceDialogOn(parent.getShell(),
						"com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreference",
						new String[] {"com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreference"}, null);
				dialog.open();
			}
		});
		// Wrapping the text in an anchor makes the whole label the clickable part of the Link.
		link.setText("<a>"+Messages.PLAYBACK_PREFERENCE_LINK+"</a>");
	}


	@Override
	public void createSectionControls(Composite parent) {
		clearBrowsingDataGroup(parent);
		createPlaybackPreferenceLink(parent);
	}

	@Override
	public void init(IAddRunWizardPage page) {
		
	}

	@Override
	public String setSectionComplete() {
		return null;
	}

	@Override
	public void performFinish() {
		
		// Only the two option states are persisted; the master is rebuilt from them next time. The
		// values are stored even when the section is disabled.
		store.setValue("browser.clearcache", clearCache.getSelection());
		store.setValue("browser.clearhistory", clearHistory.getSelection());
		
	}

	@Override
	public void performCancel() {
		
	}

	/**
	 * Sets the input. Indicates the change in application list
	 * 
	 * @param input the new input
	 */
	public void setInput(final TargetSelection input) {
		target = input;
		setClearBrowserDataGroupOptionSelection();
	}
	
	/**
	 * The master and both options are always enabled or disabled together.
	 */
	private void setClearBrowsingDataEnablement(boolean val) {
		clearBrowserDataGroup.setEnabled(val);
		clearCache.setEnabled(val);
		clearHistory.setEnabled(val);
	}

}
