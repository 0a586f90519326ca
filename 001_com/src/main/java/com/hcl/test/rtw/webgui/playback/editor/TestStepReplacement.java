/*
 * Replaces the stored page data and element locators of test steps with data captured during
 * playback. replaceTestSteps walks a test with a lookup tester; for each matching step whose
 * cached WebUIStepData has non-empty snapshot and hierarchy files, it calls replaceTestStep, then
 * marks the editor dirty and refreshes it if anything changed. replaceStepsInThisTest serves
 * finished runs: it finds the open editor for the run's test and updates that test, or each test
 * invoked by an open scenario editor, opening them on the UI thread and saving. replaceTestStep
 * either adds an image candidate for image-typed steps or rebuilds the element properties and
 * disambiguated locator.
 */
package com.hcl.test.rtw.webgui.playback.editor;

import com.hcl.test.rtw.webgui.playback.editor.data.TestAnnotationCacheUtil;
import com.hcl.test.rtw.webgui.playback.editor.data.WebUIPageAnnotationUtil;
import com.hcl.test.rtw.webgui.playback.editor.data.WebUIStepData;
import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.common.test.editor.framework.TestEditorPlugin;
import com.ibm.rational.test.common.models.behavior.impl.CBTestInvocationImpl;
import com.ibm.rational.test.common.models.behavior.internal.lightweight.DelegatingLightweightElement;
import com.ibm.rational.test.common.models.behavior.lightweight.ILightweightScope;
import com.ibm.rational.test.common.models.behavior.lightweight.extensibility.ILightweightType;
import com.ibm.rational.test.lt.core.moeb.grammar.disambiguator.MoebDisambiguator;
import com.ibm.rational.test.lt.core.moeb.grammar.elements.ImageDataImageProvider;
import com.ibm.rational.test.lt.core.moeb.grammar.ext.IUIGrammarProvider;
import com.ibm.rational.test.lt.core.moeb.grammar.ext.UIGrammarRegistry;
import com.ibm.rational.test.lt.core.moeb.utils.TypeImageUtils;
import com.ibm.rational.test.lt.models.behavior.common.LTAnnotation;
import com.ibm.rational.test.lt.models.behavior.lttest.LTTest;
import com.ibm.rational.test.lt.models.behavior.moeb.elements.Geometry;
import com.ibm.rational.test.lt.models.behavior.moeb.elements.IMoebContainer;
import com.ibm.rational.test.lt.models.behavior.moeb.elements.IMoebElement;
import com.ibm.rational.test.lt.models.behavior.moeb.elements.MoebPropertyImageConverter;
import com.ibm.rational.test.lt.models.behavior.moeb.grammar.util.GrammarUtils;
import com.ibm.rational.test.lt.models.behavior.moeb.test.MoebValueObjectProperty;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestParameter;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.lt.models.behavior.moeb.test.VarAssignment;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.ImageUtils;
import com.ibm.rational.test.lt.models.behavior.moeb.utils.MoebTestLookupUtils;
import com.ibm.rational.test.lt.testeditor.main.LoadTestEditor;
import com.ibm.rational.test.lt.ui.moeb.views.elements.MoebElementDynamicFinder;
import com.ibm.rational.test.scenario.editor.internal.editors.ScenarioEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class TestStepReplacement {

    /**
     * Only static methods are used; no instances are made.
     */
    private TestStepReplacement() {
    }

    private static LTTest getTest(IEditorPart targetEditor) {
        if (targetEditor instanceof LoadTestEditor) {
            LoadTestEditor editor = (LoadTestEditor) targetEditor;
            LTTest test = editor.getTest();
            return test;
        }
        return null;
    }

    /**
     * Follows parent links up to the topmost element and casts it to a container; the
     * disambiguator is built on this root.
     */
    private static IMoebContainer getRootElement(IMoebElement selection) {
        IMoebElement current = selection;
        if (current == null) return null;

        while (current.getParent() != null) {
            current = current.getParent();
        }

        return (IMoebContainer) current;
    }

    /**
     * True only when event data exists and both files exist with nonzero length; otherwise the
     * step is left untouched.
     */
    private static boolean isFilledStepData(WebUIStepData stepData) {
        boolean ret = false;
        if (stepData != null && stepData.getEventData() != null) {
            File snapFile = new File(stepData.getSnapshotFile().getAbsolutePath());
            File hierFile = new File(stepData.getHierarchyFile().getAbsolutePath());
            ret = snapFile.exists() && snapFile.length() > 0
                    && hierFile.exists() && hierFile.length() > 0;
        }
        return ret;
    }

    /**
     * Returns the first open test editor whose path equals fName or ends with "/" + fName, or null.
     */
    private static IEditorPart findOpenedEditor(String fName) {
        TestEditor[] editors = TestEditorPlugin.getInstance().getOpenEditors();
        int i;
        // On a match the loop breaks with i at that editor; without one i ends at editors.length
        // and null is returned.
        for (i = 0; i < editors.length; i++) {
            IFileEditorInput ifei = editors[i].getEditorInput();
            if (ifei instanceof FileEditorInput) {
                FileEditorInput fei = (FileEditorInput) ifei;
                String edPath = fei.getPath().toString();
                // The "/" keeps a name such as "MyLogin.testsuite" from matching
                // "Login.testsuite".
                if (edPath.equals(fName) || edPath.endsWith("/" + fName))
                    break;
            }
        }
        return i < editors.length ? editors[i] : null;
    }

    public static void replaceStepsInThisTest(String tName) {
        try {
            // Takes everything before the character preceding '['; for example "Login [1]" gives
            // "Login.testsuite". With no '[', substring(0, -2) throws and the catch below prints
            // the message.
            String testName = tName.substring(0, tName.indexOf('[') - 1) + ".testsuite";
            IEditorPart iEd;
            iEd = findOpenedEditor(testName);
            if (iEd != null) {
                if (iEd instanceof ScenarioEditor) {
                    ScenarioEditor se = (ScenarioEditor) iEd;
                    // Each invoked test's path comes from the scenario's TEST_INVOCATIONS
                    // children; every existing file is opened and updated with the scenario editor
                    // as the source of run data.
                    Collection<ILightweightScope> col = se.getInvokedTestsProvider().getShallow()
                            .getChildren(ILightweightType.TEST_INVOCATIONS, false);
                    for (Iterator<ILightweightScope> it = col.iterator(); it.hasNext();) {
                        DelegatingLightweightElement elem = (DelegatingLightweightElement) it.next();
                        final String fName = ((CBTestInvocationImpl) elem.getElement()).getTestPath();
                        IFile test = (IFile) ResourcesPlugin.getWorkspace().getRoot()
                                .findMember(Path.fromPortableString(fName));
                        if (test != null && test.exists())
                            openEditorAndReplaceTestSteps(se, test);
                    }
                } else if (iEd instanceof LoadTestEditor) {
                    LoadTestEditor lte = (LoadTestEditor) iEd;
                    // For a single test, the same editor is both the source of run data and the
                    // target.
                    openEditorAndReplaceTestSteps(lte, lte.getEditorInput().getFile());
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    private static void openEditorAndReplaceTestSteps(final IEditorPart runEditor, final IFile test) {
        try {
            // Runs later on the UI thread, which opening editors requires. Failures inside the
            // runnable are printed.
            Display.getDefault().asyncExec(new Runnable() {

                @Override
                public void run() {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    try {
                        IEditorPart iEd = IDE.openEditor(page, test, true);
                        // Saves only when at least one step was replaced.
                        if (replaceTestSteps(runEditor, iEd, null))
                            iEd.doSave(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    public static boolean replaceTestSteps(IEditorPart targetEditor, final
    StructuredSelection currentSelection) {
        return replaceTestSteps(targetEditor, targetEditor, currentSelection);
    }

    /**
     * Shared static flag: reset at the start of each replaceTestSteps call and set inside the
     * anonymous tester, which cannot assign a local variable.
     */
    static boolean testIsDirty = false;

    /**
     * runEditor supplies the cached run data and targetEditor holds the test whose steps change;
     * they differ when a scenario run updates an invoked test.
     */
    public static boolean replaceTestSteps(IEditorPart runEditor, final IEditorPart targetEditor, final
    StructuredSelection currentSelection) {
        testIsDirty = false;
        final LTTest test = getTest(targetEditor);
        if (test != null) {
            MoebTestLookupUtils.ILookupTester replaceTester = new MoebTestLookupUtils.ILookupTester() {

                StructuredSelection _currSel = currentSelection;

                @Override
                public boolean isOfInterest(EObject element) {
                    boolean ret = false;
                    if (element instanceof TestStep) {
                        if (currentSelection != null)
                            for (Iterator<Object> iter = _currSel.iterator(); iter.hasNext();
                                    ) {
                                Object sel = iter.next();
                                // A step matches when it is selected itself or its direct parent
                                // is selected; a null selection matches every TestStep.
                                if ((element == sel) || (((TestStep) element).getParent() == sel)) {
                                    ret = true;
                                    break;
                                }
                            }
                        else
                            ret = true;
                    }
                    return ret;
                }

                @Override
                public boolean test(EObject element) {
                    final TestStep step = (TestStep) element;
                    if (targetEditor != null && targetEditor instanceof TestEditor) {
                        WebUIStepData stepData = TestAnnotationCacheUtil
                                .getWebUIStepData((TestEditor) runEditor, step);
                        if (isFilledStepData(stepData)) {
                            replaceTestStep(step, stepData);
                            StructuredSelection selection = new StructuredSelection(step);
                            // Each replaced step becomes the editor's selection, so after the walk
                            // the last replaced step is selected.
                            targetEditor.getEditorSite().getSelectionProvider().setSelection(selection);
                            testIsDirty = true;
                        }
                    }
                    // Returns false for every step; the replacement is done here as a side effect.
                    return false;
                }

            };

            MoebTestLookupUtils.lookup(test, replaceTester, null);
            try {
                if (testIsDirty) {
                    // Flags the test's annotation file dirty together with the editor, then
                    // refreshes the tree and view.
                    test.getResources().getAnnotationFile().setDirty(true);
                    if (targetEditor instanceof LoadTestEditor) {
                        LoadTestEditor editor = (LoadTestEditor) targetEditor;
                        editor.markDirty();
                        editor.refreshTree();
                        editor.refresh();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return testIsDirty;
    }

    public static void replaceTestStep(TestStep step, WebUIStepData stepData) {
        WebUIPageAnnotationUtil.replacePageData(step, stepData.getSnapshotFile().getAbsolutePath(),
                stepData.getHierarchyFile().getAbsolutePath());
        step.unsetTempAttribute("verdict"); //$NON-NLS-1$
        // Image-typed steps keep their locator; a correlation score below 100, such as "87", adds
        // an image candidate, while "100" adds none. A non-numeric score makes parseInt throw.
        if (GrammarUtils.isUsingImageType(step)) {
            if (Integer.parseInt(stepData.getEventData().getImageCorrelationScore()) < 100)
                addImageCandidate(step, stepData);
            return;
        }
        step.setMoebElementProperties(
                WebUIPageAnnotationUtil.getElementPath(stepData.getHierarchyFile().getAbsolutePath()));
        // Properties from the hierarchy file are set with finder kind 2 so the dynamic finder can
        // look for the target. With zero or several matches the step keeps these values.
        step.setKindOfFinder((short) 2);
        MoebElementDynamicFinder df = new MoebElementDynamicFinder(step, null);
        List<IMoebElement> foundElements = df.findTestStepTarget();

        IMoebElement moebElem = foundElements.size() == 1
                ? foundElements.get(0) : null;

        if (moebElem == null)
            return;

        MoebPropertyImageConverter mpic =
                new MoebPropertyImageConverter(new ImageDataImageProvider(step.getSnapshot()));
        IUIGrammarProvider grammarProvider = UIGrammarRegistry.getUIGrammarProvider(step.getGrammarID());
        // The disambiguator gets the root of the found element's tree, the grammar's preferred
        // location operators and reachability setting, and the step's current identifying
        // property, if any.
        MoebDisambiguator disambiguator = new MoebDisambiguator(getRootElement(moebElem), mpic);
        disambiguator.setPreferredOperators(grammarProvider.getPreferredLocationOperators());
        disambiguator.setUseReachable(grammarProvider.useReachablePreferrablyToVisible());
        if (step.getIdentifiedBy() != null)
            disambiguator.setPreferredProperty(step.getIdentifiedBy().getIdentifier());

        String excludedProperty = null;
        // When a VarAssignment's value is an object property, that property's ID is passed to the
        // disambiguator as the excluded property.
        if (step instanceof VarAssignment) {
            VarAssignment varAssignment = (VarAssignment) step;
            if (varAssignment.getCBValue() instanceof MoebValueObjectProperty)
                excludedProperty = ((MoebValueObjectProperty) varAssignment.getCBValue()).getPropertyID();
        }

        MoebDisambiguator.MoebDisambiguatorResult disambiguatorResult = disambiguator.disambiguate(moebElem, excludedProperty);
        // The disambiguated identifier and location replace the old locator, and the finder kind,
        // object ID and properties come from the found element.
        step.setIdentifiedBy(disambiguatorResult.identifiedBy);
        step.setLocation(disambiguatorResult.location);
        step.setKindOfFinder((short) 0);
        step.setObjectID(moebElem.getKind());
        step.setMoebElementProperties(moebElem.getJSONProperties());
    }

    /**
     * Crops the snapshot to the element geometry read from the hierarchy file, stores it as a new
     * annotation and appends its id to the image parameter's encoded list. A null geometry or crop
     * changes nothing; IOException is printed.
     */
    private static void addImageCandidate(TestStep step, WebUIStepData stepData) {
        MoebPropertyImageConverter mpi = new MoebPropertyImageConverter(null);
        try {
            Geometry geo = WebUIPageAnnotationUtil.getElementGeometry(stepData.getHierarchyFile().getAbsolutePath());
            if (geo != null) {

                org.eclipse.swt.graphics.ImageData imageData;
                // try-with-resources closes the snapshot stream even when decoding fails.
                try (FileInputStream snapshotStream = new FileInputStream(stepData.getSnapshotFile())) {
                    imageData = ImageUtils.getImageData(
                            new org.eclipse.swt.graphics.ImageData(snapshotStream), geo);
                }
                if (imageData != null) {
                    LTAnnotation newAnnotation = mpi.createAnnotation(imageData);
                    mpi.insertAnnotationsOnly(step);

                    TestParameter imageParameter = GrammarUtils.getImageTypeParameter(step);
                    if (imageParameter != null) {
                        // The parameter value is decoded, gets the new annotation id appended, and
                        // is encoded back.
                        TypeImageUtils.Data data = TypeImageUtils.decode((String) imageParameter.getVal());
                        data.annotation_ids.add(newAnnotation.getId());
                        imageParameter.setVal(TypeImageUtils.encode(data));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
