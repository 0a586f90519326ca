/*
 * Lets the user pick a results-registry server from a read-only combo that is filled from a
 * remembered history, or enter a new server through a dialog. initialize must run before
 * fillContent, because it builds the history from the plugin's dialog settings and the "hqsServer"
 * preference, and sets the current server to the first entry. Each choice goes through setServer,
 * which asks the model to create the server and notifies the context. The server is written to the
 * persisted history only when the model reports no error status. validate turns an empty server,
 * or the model's error status, into a message on the context.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.internal.HqsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class RegistryServerSelector {

	public interface IServerModel {

		public String getErrorStatus();

		public URInstance createServer(String value);

	}

	private final IServerModel model;

	public RegistryServerSelector(IServerModel model, ISelectorContext context) {
		this.context = context;
		this.model = model;
	}

	public void initialize(boolean usePreferencesFirst) {
		if (serverHistory == null) {
			serverHistory = new ArrayList<>();
		}

		IDialogSettings settings = HqsPlugin.getDefault().getDialogSettings().getSection(SERVER_HISTORY);
		if (settings != null) {
			String[] saved = settings.getArray(SERVERS);
			for (int i = 0; i < saved.length; i++) {
				serverHistory.add(saved[i]);
			}
		}

		String prefServerHost = HqsPlugin.getDefault().getPreferenceStore().getString("hqsServer"); //$NON-NLS-1$
		if (prefServerHost != null && !prefServerHost.isEmpty()) {
			// With usePreferencesFirst the preference host moves to the front and becomes the
			// selected server. Otherwise it is appended only when missing, which keeps the saved
			// order. For example, history [a, b] with preference b gives [b, a] in the first case
			// and stays [a, b] in the second.
			if (usePreferencesFirst) {
				if (serverHistory.contains(prefServerHost)) {
					serverHistory.remove(prefServerHost);
				}
				serverHistory.add(0, prefServerHost);
			} else if (!serverHistory.contains(prefServerHost)) {
				serverHistory.add(prefServerHost);
			}
		}
		// The first history entry is the initial selection. An empty history leaves the server as
		// the empty string, which validate reports as unspecified and testServer passes to the
		// model as null.
		if (!serverHistory.isEmpty()) {
			server = serverHistory.get(0);
		} else {
			server = ""; //$NON-NLS-1$
		}
	}

	public static final String SERVER_HISTORY = "com.hcl.test.qs.internal.ui.serverHistory"; //$NON-NLS-1$
	private static final String SERVERS = "Servers"; //$NON-NLS-1$

	protected final ISelectorContext context;
	protected Combo serverHostCombo;
	private Button newServerButton;
	protected String server;
	protected List<String> serverHistory;

	private String[] getHistory() {
		return serverHistory.toArray(new String[] {});
	}

	/**
	 * Moves the server to the front without duplicating it, so [a, b, c] with b becomes [b, a, c].
	 * It then writes the whole list back to the SERVER_HISTORY section, creating that section if
	 * needed.
	 */
	private void addToHistory(String server) {
		if (serverHistory.contains(server)) {
			serverHistory.remove(server);
		}
		serverHistory.add(0, server);
		IDialogSettings settings = DialogSettings.getOrCreateSection(HqsPlugin.getDefault().getDialogSettings(),
				SERVER_HISTORY);
		settings.put(SERVERS, serverHistory.toArray(new String[0]));
	}

	public void fillContent(Composite content) {
		// Server host URL text + history
		serverHostCombo = new Combo(content, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData gd2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		serverHostCombo.setLayoutData(gd2);
		serverHostCombo.setItems(getHistory());
		// Index 0 matches the server chosen by initialize, because both come from the first
		// history entry.
		serverHostCombo.select(0);
		serverHostCombo.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each combo choice is re-tested through setServer, which also promotes it in the
				// history when the model accepts it.
				setServer(serverHostCombo.getText());
			}
		});

		// Create a button for choosing a (new) server
		newServerButton = new Button(content, SWT.PUSH);
		newServerButton.setText(Messages.NEW_SERVER);
		newServerButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		newServerButton.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				NewServerDialog dialog = new NewServerDialog(context.getShell(), server);
				if (dialog.open() == Window.OK) {
					String server = dialog.getValue();
					// setServer returns the created instance's URL when the model produced one, so
					// the combo may show that form rather than the typed text. The entry is
					// inserted at the top only when the combo does not already hold it.
					server = setServer(server);
					int index = serverHostCombo.indexOf(server);
					if (index < 0) {
						serverHostCombo.add(server, 0);
						index = 0;
					}
					serverHostCombo.select(index);
				}
			}
		});
	}

	public void setVisible() {
		// Tests the current server with update false, so problems found later by validate are
		// shown as information rather than errors.
		testServer(false);
	}

	/**
	 * Returns the connection status of the selected server
	 */
	public IServerModel getConnectionStatus() {
		return model;
	}

	protected boolean validate(boolean update) {
		if (server.isEmpty()) {
			// update chooses the severity: true reports a problem as an error, false only as
			// information.
			context.setMessage(Messages.PUBLISH_SPECIFY_SERVER, update ? IMessageProvider.ERROR : IMessageProvider.INFORMATION);
			return false;
		}
		if (model.getErrorStatus() != null) {
			context.setMessage(model.getErrorStatus(), update ? IMessageProvider.ERROR : IMessageProvider.INFORMATION);
			return false;
		}
		return true;
	}

	protected String testServer(boolean update) {
		// The return value is the created instance's URL, or the raw server string when the model
		// returns no instance.
		URInstance instance = model.createServer(server.isEmpty() ? null : server);
		context.contentChanged(this, update);
		return instance != null ? instance.getUrl().toString() : server;
	}

	protected String setServer(String server) {
		this.server = server;
		String result = testServer(true);
		// Only servers that the model accepted without an error status are remembered.
		if (model.getErrorStatus() == null) {
			addToHistory(server);
		}
		return result;
	}

}
