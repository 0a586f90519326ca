/*
 * Preferences page that stacks two server sections, each handled by a ServerSelector subclass that
 * gets this page as its context. The usage metrics section exists only when
 * HqsPlugin.isHclProduct() is true, and the quality server section always exists. createContents
 * builds both sections, then runs their status checks. Defaults and OK are delegated to each
 * selector in the same order, and the page's preference store is the plugin's store.
 */
package com.hcl.test.qs.internal.prefs;

import com.hcl.test.qs.internal.HqsPlugin;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class HQSPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage
{
	/**
	 * Null when isHclProduct() is false; every use below checks for null, so the section, its
	 * separator, its defaults and its OK handling are skipped together.
	 */
	private final UsageMetricsServerSelector umSelector = HqsPlugin.isHclProduct() ? new UsageMetricsServerSelector(this) : null;
	private final QualityServerSelector qsSelector = new QualityServerSelector(this);

    private Composite content;
	
	public HQSPreferencesPage()
	{
		super();
	}

	@Override
	public void init(IWorkbench worbench)
	{
		// QualityServerSelector reads and writes preferences through context.getPreferenceStore(),
		// so the plugin's store must be set here, before any contents are built.
		setPreferenceStore(HqsPlugin.getDefault().getPreferenceStore());
	}

	//==============================================================
	// Contents
	//==============================================================
	
	@Override
	protected Control createContents(Composite parent)
	{
		content = new Composite(parent, SWT.NONE);
		content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		content.setLayout(new GridLayout());
		
		if (umSelector != null)
		{
		    umSelector.fillContents(content);
		    
		    // The separator is drawn only when both sections are present.
		    Label sep = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
		    sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		
		qsSelector.fillContents(content);
		
		// Status checks run after both sections' widgets exist, because
		// QualityServerSelector.setStatus enables and disables the auto-publish widgets created in
		// fillContents.
		if (umSelector != null)
		{
		    umSelector.checkStatus(ServerSelector.InformLevel.NEVER);
		}
		qsSelector.checkStatus(ServerSelector.InformLevel.NEVER);
		
        content.setLayout(new GridLayout());
        
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getHelpSystem().setHelp(content, "com.hcl.test.hqs.prefs_server");
        
        return content;
	}
	
	//==============================================================
	// Events
	//==============================================================

    @Override
    protected void performDefaults()
    {
        if (umSelector != null)
        {
            umSelector.performDefaults();
        }
        qsSelector.performDefaults();
        // The selectors are reset first, then the base page restores its own defaults.
        super.performDefaults();
    }

    @Override
    public boolean performOk()
    {
        // Short-circuits: if the usage metrics selector refuses, the quality server selector's
        // performOk is never called and false keeps the page from closing.
        if (umSelector != null && !umSelector.performOk())
        {
            return false;
        }
        if (!qsSelector.performOk())
        {
            return false;
        }
        return true;
    }
}
