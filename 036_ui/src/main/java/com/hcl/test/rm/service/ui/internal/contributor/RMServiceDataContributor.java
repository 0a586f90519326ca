/*
 * Adapts an RMSDataContributor to the execution UI's data contributor lifecycle and shows its
 * messages as dialogs. init builds the delegate only when a stats output is supplied, and
 * isEnabled, launch and stop forward to it only if it exists, so without one the contributor
 * reports disabled. stop always notifies that the contributor ended, and kill simply goes through
 * stop.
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

public class RMServiceDataContributor extends AbstractRPTDataContributor implements IRMSMessageDisplayer {

	private RMSDataContributor contributor;

	@Override
	public void init(ITestSuite suite, IStatsOutput output, boolean bIsRemoteWB, String strRemoteWorkbench,
			boolean bCloudLaunch) {
		if (output != null) {
			// Passes itself as the message displayer; the last argument is the command-line auto
			// publish constant only when command-line auto publish is enabled, otherwise null.
			contributor = new RMSDataContributor(suite, output, bIsRemoteWB, strRemoteWorkbench, bCloudLaunch, this,
					PostRunPublishListener.isCLIAutoPublishEnabled() ? PostRunPublishListener.CMDLINE_UR_AUTO_PUBLISH
							: null);
		}

	}

	@Override
	public boolean isEnabled() {
		if (this.contributor!=null && this.contributor.isEnabled()) {
			return true;
		}
		return false;
	}

	@Override
	public void launch() {
		if( this.contributor != null) {
			this.contributor.launch();
		}
		
	}

	@Override
	public void stop() {
		if( this.contributor != null) {
			this.contributor.stop();
		}
		notifyContributorEnded();
	}

	@Override
	public void kill() {
		stop();
		
	}

	@Override
	public void displayMessage(final boolean warning, final String message) {

		// No dialog is shown when the CMDLINE_PORT system property is set or no display exists;
		// syncExec makes the caller wait until the modal dialog is closed.
		if (System.getProperty("CMDLINE_PORT") == null && Display.getDefault() != null) {
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					IWorkbenchWindow window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
					MessageDialog.open(warning ? MessageDialog.WARNING : MessageDialog.ERROR,
							window != null ? window.getShell() : null,
							Messages.RMServiceMessageDialog_Title, message, MessageDialog.OK);
				}

			});
		}

	}

}
