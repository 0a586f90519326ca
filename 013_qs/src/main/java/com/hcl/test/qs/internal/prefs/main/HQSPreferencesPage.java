/*
 * Builds the workbench preference page for the main server: a URL label, the server selector and
 * an offline-token section. The page hands loading, defaults, OK and leave checks to
 * serverSelector. It also acts as that selector's ISelectorContext: each contentChanged clears the
 * message, revalidates and recomputes whether the offline-token controls are shown. init sets the
 * plugin's preference store, which the selector later reads through this page.
 */
package com.hcl.test.qs.internal.prefs.main;

import com.hcl.test.qs.internal.HQSSecureStorage;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.internal.prefs.tokens.RemoveOfflineTokenDialog;
import com.hcl.test.qs.internal.prefs.util.PreferenceAccessor;
import com.hcl.test.qs.internal.prefs.util.SharedPreferencesPage;
import com.hcl.test.qs.internal.ui.ISelectorContext;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class HQSPreferencesPage extends SharedPreferencesPage
    implements IWorkbenchPreferencePage, ISelectorContext {

  /**
   * Created with the page itself, before init sets the preference store, so the selector must not
   * read preferences until the page has been initialised.
   */
  private final GenericServerSelector serverSelector =
      new GenericServerSelector(new PreferenceAccessor(this, "hqsServer"), this);

  /** Manage OT separator "Offline Tokens" */
  private Label manageOTSeparator;

  /** Manage OT button "Offline Tokens" */
  private Button manageOTButton;

  @Override
  protected String getShareId() {
    return "com.hcl.test.hqs";
  }

  @Override
  public void init(IWorkbench worbench) {
    // The workbench argument is ignored; the store must be set here, before createContents or
    // setVisible lead the selector to read it.
    setPreferenceStore(HqsPlugin.getDefault().getPreferenceStore());
  }

  @Override
  protected Control createContents(Composite parent) {
    Composite content = new Composite(parent, SWT.NONE);
    content.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    content.setLayout(new GridLayout());

    Label label = new Label(content, SWT.NONE);
    label.setText(Messages.QS_SERVER_URL);

    // In the single-column layout the controls stack in creation order: label, selector (with its
    // warning), then the token section.
    serverSelector.fillContents(content);

    createManageOTSection(content);

    // The same help id is used by the Resource Monitoring page.
    PlatformUI.getWorkbench().getHelpSystem().setHelp(content, "com.hcl.test.hqs.prefs_server");

    return content;
  }

  private void createManageOTSection(Composite content) {
    // line: --------------------------------------------

    manageOTSeparator = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL);
    GridData gridData = new GridData(SWT.FILL, 1, true, false);
    manageOTSeparator.setLayoutData(gridData);

    // button: Manage Offline Tokens...
    manageOTButton = new Button(content, SWT.PUSH);
    gridData = new GridData(SWT.END, 1, false, false);
    manageOTButton.setLayoutData(gridData);
    manageOTButton.setText(Messages.QS_MANAGE_OFFLINE_TOKENS);
    manageOTButton.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(
            e -> {
              RemoveOfflineTokenDialog dialog = new RemoveOfflineTokenDialog(getShell());
              dialog.create();

              // Cancelling the dialog leaves every stored token in place.
              if (dialog.open() != Window.OK) {
                return;
              }

              // remove the selected offline tokens
              List<String> ots = dialog.getOfflineTokens();
              for (String selectedOT : ots) {
                HQSSecureStorage.INSTANCE.removeOfflineToken(selectedOT);
              }
            }));

    // Runs once here so the section starts hidden when secure storage has no configured keys.
    updateManageOTButton();
  }

  /**
   * The separator and button are shown together, only when at least one key is configured; the
   * check runs at creation and on each contentChanged.
   */
  private void updateManageOTButton() {
    String[] keys = HQSSecureStorage.INSTANCE.getConfiguredKeys();
    manageOTSeparator.setVisible(keys.length > 0);
    manageOTButton.setVisible(keys.length > 0);
  }

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible) {
      // Reloads on every showing so the selector reflects the stored values, including ones
      // changed from another page.
      serverSelector.load();
    }
  }

  @Override
  protected void performDefaults() {
    // The selector's defaults are applied before the superclass's own defaults handling.
    serverSelector.performDefaults();

    super.performDefaults();
  }

  @Override
  protected boolean doPerformOk() {
    return serverSelector.performOk();
  }

  @Override
  public boolean okToLeave() {
    return serverSelector.okToLeave();
  }

  @Override
  public void contentChanged(Object selector, boolean userInitiated) {
    // The old message is cleared first so that only what this validation sets stays shown.
    setMessage(null);
    setValid(serverSelector.validate());

    updateManageOTButton();
  }
}
