/*
 * Replaces selected test steps with data from the latest playback result, offered as an editor
 * action. selectionChanged builds a path prefix from the editor's test, then enables the action
 * only when a selected step has a hierarchy file in its result folder. setActiveEditor clears that
 * prefix, so it is rebuilt on the next selection change. run checks that a latest statistics
 * result exists, asks for confirmation when several items are selected, and hands the editor and
 * selection to TestStepReplacement.
 */
package com.hcl.test.rtw.webgui.playback.editor;

import com.hcl.test.rtw.webgui.playback.editor.data.LatestResultUtil;
import com.hcl.test.rtw.webgui.playback.editor.data.WebUIStepData;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;
import com.ibm.rational.test.lt.workspace.LtWorkspace;
import com.ibm.rational.test.lt.workspace.model.ITestFile;
import com.ibm.rational.test.lt.workspace.model.ITestWorkspaceRoot;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class ReplaceAction implements IEditorActionDelegate {

    /** currently active editor */
    protected IEditorPart targetEditor;

    /**
     * Parent for the dialogs in run; taken from the editor site, and left as it was when the new
     * part has no site.
     */
    private Shell shell;

    /**
     * Replaced only when a StructuredSelection arrives; any other kind of selection keeps the
     * previous one.
     */
    private StructuredSelection currentSelection;

    /**
     * Stays null until a selected step with a hierarchy file is found. It is reset to null before
     * each scan of the selection.
     */
    private Boolean enabled = null;

    /**
     * Has the form "<project><sep><test name without .testsuite><sep>". It is computed once per
     * active editor, and a step id is appended to it to get that step's folder.
     */
    private String statPrefix = null;

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {

        IFile is;
        ITestWorkspaceRoot root = LtWorkspace.INSTANCE.getRoot();
        // The workspace file is resolved to the test model so its latest statistics result can be
        // looked up; statFile is null when there is no result.
        ITestFile testfile = root.findFile(getTestFile().getFullPath());
        is = LatestResultUtil.getLatestStatResult(testfile).statFile;
        if (is != null) {
            // An empty selection does nothing, a single item is replaced without asking, and more
            // than one item needs the user's confirmation.
            if (currentSelection.size() > 0) {
                if (currentSelection.size() > 1) {
                    if (MessageDialog.openConfirm(shell,
                            Messages.GH_UPDATE_TEST_STEPS, Messages.GH_ACTION_MSG)) {
                        TestStepReplacement.replaceTestSteps(targetEditor, currentSelection);
                    }
                } else
                    TestStepReplacement.replaceTestSteps(targetEditor, currentSelection);
            }

        } else {
            MessageDialog.openInformation(shell,
                    Messages.GH_UPDATE_TEST_STEPS, Messages.GH_NO_RESULTS_FOUND);
        }

    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        if (selection instanceof StructuredSelection)
            currentSelection = (StructuredSelection) selection;
        // Stops at the first TestStep whose folder, the prefix plus the step id, has an existing
        // hierarchy file; items that are not TestSteps are skipped. For example, prefix "P/T/" and
        // id "s1" give folder "P/T/s1".
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (currentSelection != null) {
                    for (Iterator<Object> iter = currentSelection.iterator(); iter.hasNext();
                    ) {
                        Object sel = iter.next();
                        if (sel instanceof TestStep) {
                            TestStep step = ((TestStep) sel);
                            String folder = statPrefix + step.getId();
                            WebUIStepData w = new WebUIStepData(folder);
                            if (w.getHierarchyFile().exists()) {
                                enabled = new Boolean(true);
                                return;
                            }
                        }

                    }
                }
            }
        };
        // When fillTestDetails finds no test file, statPrefix stays null and the action's enabled
        // state is left as it was.
        if (statPrefix == null)
            fillTestDetails();
        if (statPrefix != null) {
            // Clearing first keeps an earlier match from enabling the action; if the scan sets
            // nothing, null means disabled.
            enabled = null;
            runnable.run();
            action.setEnabled(enabled != null && enabled.booleanValue());
        }
    }

    /**
     * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
     */
    public void setActiveEditor(IAction action, IEditorPart edPart) {
        if (edPart != null && edPart.getSite() != null)
            shell = edPart.getSite().getShell();
        targetEditor = edPart;
        // Forces the next selectionChanged to rebuild the prefix for the new editor's test.
        statPrefix = null;

    }

    /**
     * Returns the file behind a LoadTestEditor's input, or null for any other editor or a missing
     * input.
     */
    private IFile getTestFile() {
        if (targetEditor instanceof LoadTestEditor) {
            LoadTestEditor editor = (LoadTestEditor) targetEditor;
            IFileEditorInput in = editor.getEditorInput();
            if (in != null)
                return in.getFile();
        }
        return null;
    }

    private void fillTestDetails() {
        IFile testfile = getTestFile();
        if (testfile != null) {
            String testName = testfile.getName();
            String projectName = testfile.getProject().getName();
            ITestWorkspaceRoot root = LtWorkspace.INSTANCE.getRoot();
            IFile ownerFile = LatestResultUtil.getLatestStatResult(root.findFile(testfile.getFullPath())).ownerFile;
            // When the latest result has an owner file, its name is used, so folders are looked up
            // under the test that owns the result.
            if (ownerFile != null)
                testName = ownerFile.getName();
            // For example, test "Login.testsuite" in project "P" gives the prefix
            // "P<sep>Login<sep>".
            testName = testName.replace(".testsuite", "");
            statPrefix = projectName + File.separatorChar + testName
                    + File.separatorChar;
        }
    }

}
