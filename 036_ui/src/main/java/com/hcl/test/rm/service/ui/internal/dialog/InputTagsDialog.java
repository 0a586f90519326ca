package com.hcl.test.rm.service.ui.internal.dialog;

import com.hcl.test.qs.QSIntegration;
import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.rms.IResourceMonitoringServices;
import com.hcl.test.rm.service.ui.Activator;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Input dialog of a tag to monitor. While typing, it proposes the tags that the resource monitoring
 * service has in use and that the schedule does not list yet.
 */
public class InputTagsDialog extends InputDialog {

	private EList<String> currentTags;

	public InputTagsDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
			IInputValidator validator, EList<String> currentTags) {
		super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
		this.currentTags = currentTags;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control area = super.createDialogArea(parent);
		String[] proposals = getTagsInUse().stream().filter(tag -> !currentTags.contains(tag)).toArray(String[]::new);
		if (proposals.length > 0) {
			SimpleContentProposalProvider provider = new SimpleContentProposalProvider(proposals);
			provider.setFiltering(true);
			ContentProposalAdapter adapter = new ContentProposalAdapter(getText(), new TextContentAdapter(), provider,
					null, null);
			adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
			adapter.setAutoActivationDelay(0);
		}
		return area;
	}

	/**
	 * The tags in use on the resource monitoring service; none when no service is set, when it does
	 * not support tags or when it cannot be reached (logged).
	 */
	private List<String> getTagsInUse() {
		RMSInstance instance = QSIntegration.INSTANCE.getResourceMonitoringInstance();
		if (instance != null) {
			IResourceMonitoringServices service = instance.getResourceMonitoringServices();
			if (service.supportsTags()) {
				try {
					return service.getTagsInUse(new NullProgressMonitor());
				} catch (IOException e) {
					Activator.getDefault().logError("RMSE0001E_RESOURCE_MONITORING_SERVICE_EXCEPTION", e); //$NON-NLS-1$
				}
			}
		}
		return List.of();
	}
}
