/*
 * Wraps an RMSDataContributor as a data contributor: init creates the delegate only when a stats
 * output is given, and isEnabled, launch and stop forward to it when it exists. The class also
 * acts as the delegate's message displayer and shows its messages as dialogs on the UI thread.
 */
package com.hcl.test.rm.service.ui.internal.contributor;

import com.hcl.test.rm.service.execution.contributor.RMSDataContributor;
import com.hcl.test.rm.service.execution.utils.IRMSMessageDisplayer;
import com.hcl.test.rm.service.ui.Activator;
import com.ibm.rational.test.lt.execution.ui.controllers.AbstractRPTDataContributor;
import com.ibm.rational.test.lt.execution.ui.controllers.PostRunPublishListener;
import com.ibm.rpa.internal.core.IStatsOutput;

import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 
 * This class represents a Wrapper for the RMSDataContributor class, used as an RPT data contributor.
 * 
 */
public class RMServiceDataContributor extends AbstractRPTDataContributor implements IRMSMessageDisplayer {

	
    /**
     * Stays null if init got no stats output or was never called, so the lifecycle methods check
     * it before delegating.
     */
    private RMSDataContributor contributor;


    @Override
	public void init(ITestSuite source, IStatsOutput out, boolean isRemote, String remoteWorkbench, boolean isCloud) {
		if (out != null) {
			contributor = new RMSDataContributor(source, out, isRemote, remoteWorkbench, isCloud, this, PostRunPublishListener.CMDLINE_UR_AUTO_PUBLISH);
		}
	}
    
	 /**
     * @return true if data collection is enabled for this source, false otherwise.
     * 
     */
    @Override
    public boolean isEnabled() {
        if (contributor != null && contributor.isEnabled()) {
            return true;
        }
        return false;
    }

    @Override
    public void launch() {
    	if (contributor != null) {
    		contributor.launch();
    	}
    }
  
    @Override
    public void stop() {
    	if (contributor != null) {
        	contributor.stop();
    	}
    	// Runs even when there is no delegate, so the end notification is sent whether or not data
    	// collection was set up.
    	notifyContributorEnded();
    }
 
    @Override
    public void kill() {
        // A kill is handled the same way as a normal stop.
        stop();
    }

	@Override
	public void displayMessage(boolean warning, String message) {
		// No dialog is shown when the CMDLINE_PORT system property is set or there is no display.
		// syncExec waits until the modal dialog is closed.
		if(System.getProperty("CMDLINE_PORT") == null && Display.getDefault() != null) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					IWorkbenchWindow window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
					MessageDialog.open(warning ? MessageDialog.WARNING : MessageDialog.ERROR, window != null ? window.getShell() : null, Messages.RMServiceMessageDialog_Title, message, 0);
				}
			});			
		}
	}



}
