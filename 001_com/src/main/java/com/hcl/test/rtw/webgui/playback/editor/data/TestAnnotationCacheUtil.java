/*
 * Maintains a per-test cache of web UI step data in the playback plug-in's metadata area, laid out
 * as project/test/stepId folders. writeWebUIDataToMetadata loads a stats session's test log, wipes
 * that test's folder and writes one WebUIStepData per qualifying verdict event. It then drops a
 * marker file named after the log, so the same log is not processed twice. getWebUIStepData
 * resolves a step's folder from the editor's test and its latest result, and deleteWebUIData
 * removes the whole test folder for the latest result. Every path that loads an execution result
 * unloads it in a finally block.
 */
package com.hcl.test.rtw.webgui.playback.editor.data;

import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.test.lt.execution.stats.PersistenceException;
import com.ibm.rational.test.lt.execution.stats.core.ExecutionStatsCore;
import com.ibm.rational.test.lt.execution.stats.core.session.IStatsSession;
import com.ibm.rational.test.lt.execution.util.TestLogUtil;
import com.ibm.rational.test.lt.models.behavior.moeb.test.TestStep;
import com.ibm.rational.test.lt.workspace.LtWorkspace;
import com.ibm.rational.test.lt.workspace.model.ITestFile;
import com.ibm.rational.test.lt.workspace.model.ITestWorkspaceRoot;
import com.ibm.rational.test.rtw.webgui.playback.ui.PlaybackUIPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.EList;
import org.eclipse.hyades.models.common.testprofile.TPFExecutionResult;
import org.eclipse.hyades.models.common.testprofile.TPFVerdictEvent;
import org.eclipse.hyades.models.common.testprofile.TPFVerdictList;
import org.eclipse.ui.IFileEditorInput;

public class TestAnnotationCacheUtil {
	/**
	 * Verdict events of this type are think-time entries and are never cached as step data.
	 */
	private static final String THINK_TIME_TYPE = "com.ibm.rational.test.lt.history.moeb.Step.think";
	/**
	 * Only verdict lists of this type are scanned; all other lists are ignored.
	 */
	private static final String ALL_TYPES_VERDICT = "allTypes";

	
	/**
	 * Returns null when the editor is null or has no input; the cast assumes any non-null input is
	 * file-based.
	 */
	private static IFile getTestFile(TestEditor testEditor) {
		IFile testfile = null;
		
		if (testEditor!= null) {
			IFileEditorInput testfileinput = (IFileEditorInput)testEditor.getEditorInput();
			if (testfileinput != null) {
				testfile = testfileinput.getFile();
				return testfile;
			}
		}
		
		return testfile;
	}

	/**
	 * Get webui step data for the Test Step from Test Editor
	 * 
	 * @param testEditor - Test file editor
	 * @param testStep - Test Step
	 * 
	 * @return Webui step data instance for the step.
	 */
	public static WebUIStepData getWebUIStepData(TestEditor testEditor, TestStep testStep) {
		IFile testfile = getTestFile(testEditor);
		String testname = testfile.getName();
		String project = testfile.getProject().getName();
		ITestWorkspaceRoot wsroot =
				LtWorkspace.INSTANCE.getRoot();
		// When the latest stat result has an owner file, that file's name replaces the editor
		// file's name as the test name.
		IFile testsession = LatestResultUtil.getLatestStatResult(wsroot.findFile(testfile.getFullPath())).ownerFile;

		if(testsession != null) {
			testname = testsession.getName();
		} 

		// Example: project P, owner file Login.testsuite and step id s1 give the folder
		// P/Login/s1, joined with the platform separator.
		String stepDataFolder = getStepDataFolder(project,testname.replace(".testsuite",""),testStep.getId());
		return new WebUIStepData(stepDataFolder);
		
	}
	
	/**
	 * Write webui step data for the session to test results metadata store.
	 * 
	 * @param statsSessionFile - session file
	 * @return Updated Webui Test Step IDs
	 */
	public static List<String> writeWebUIDataToMetadata(IFile statsSessionFile){
		
		IFile logfile = null;
		List<String> updatedStepIDs = new ArrayList<String>();
		try(IStatsSession session = ExecutionStatsCore.INSTANCE.
				getSessionManager().loadStatsSession(statsSessionFile);){
			

			String testLogAsset = session.getAssetPath("testLog");
			logfile = ResourcesPlugin.getWorkspace().getRoot()
					.getFile(Path.fromPortableString(testLogAsset));

			TPFExecutionResult testLog = TestLogUtil.loadExecutionResult(
					logfile);
			String projectname = logfile.getProject().getName();
			// The name of the test behind the log is preferred, and the execution result's own
			// name is the fallback.
			String testname = (testLog != null && testLog.getTest() != null ? testLog.getTest().getName() : testLog.getName());

			// The marker sits at project/test/<log path relative to its project>. If it exists,
			// this log was already written, so the method returns an empty list without touching
			// the cache.
			File file = getTestDataLogFile(projectname,testname,logfile.getProjectRelativePath().toOSString());
			if(file.exists()) {
				return updatedStepIDs; // skip writing if already exists.
			}
			File testFolder = PlaybackUIPlugin.getDefault().getMetadataFile(getTestDataFolder(projectname, testname), false);
			// Wiping the test folder first keeps step data from an earlier log of the same test
			// from mixing with this log's data.
			deleteFolder(testFolder);
			
			EList<TPFVerdictList> verdictLists = testLog.getVerdictLists();
			TPFVerdictList allTypeVerdictList = null;

			for (Iterator<TPFVerdictList> iterator = verdictLists.iterator(); iterator.hasNext();) {
				TPFVerdictList tpfVerdictList = (TPFVerdictList) iterator.next();
				if (ALL_TYPES_VERDICT.equals(tpfVerdictList.getType())) {
					allTypeVerdictList = tpfVerdictList;
					
					for (TPFVerdictEvent tpfVerdictEvent : allTypeVerdictList.getVerdictEvents()) {
						
						// An event qualifies only when it has an interaction fragment, is not
						// think time and has a name; the fragment id becomes the step folder name.
						if (tpfVerdictEvent.getInteractionFragment() != null
								&& !THINK_TIME_TYPE.equals(tpfVerdictEvent.getEventType())
								&& tpfVerdictEvent.getName() != null) {
							String stepid = tpfVerdictEvent.getInteractionFragment().getId();
							WebUIStepData testStepmetadata = new WebUIStepData(getStepDataFolder(projectname,testname,stepid));
							// Only steps whose writeData reports success are returned to the
							// caller.
							if(testStepmetadata.writeData(tpfVerdictEvent)) {
								updatedStepIDs.add(stepid);
							}
						}

					}
				}

			}
			// The marker is created only when the test folder exists after writing, so a log that
			// produced no folder is processed again on the next call.
			if(testFolder.exists()) {
				file.createNewFile();
			}
		}catch (Exception e) {
			return updatedStepIDs;
		} finally {
			if(logfile!=null) {
				TestLogUtil.unloadExecutionResult(logfile);
			}
		}
		return updatedStepIDs;
		
	}
	
	/**
	 * Delete webui metadata store of the test opened in the editor.
	 * 
	 * @param testEditor - Test Editor
	 */
	public static void deleteWebUIData(TestEditor testEditor) {
				
		try {
			ITestWorkspaceRoot wsroot =
					LtWorkspace.INSTANCE.getRoot();
			ITestFile testFile = wsroot.findFile(testEditor.getEditorInput().getFile().getFullPath());
			// This method uses the latest result's stat file, whereas getWebUIStepData uses its
			// owner file.
			IFile testsession = LatestResultUtil.getLatestStatResult(testFile).statFile;
			if(testsession != null) {
				IFile logfile = null;
				try (IStatsSession session = ExecutionStatsCore.INSTANCE.getSessionManager().
						loadStatsSession(testsession)) {

					String testLogAsset = session.getAssetPath("testLog");
					logfile = ResourcesPlugin.getWorkspace().getRoot()
							.getFile(Path.fromPortableString(testLogAsset));

					TPFExecutionResult testLog = TestLogUtil.loadExecutionResult(
							logfile);
					// Without a loaded log the test name is unknown, so nothing is deleted.
					if (testLog != null) {
						String projectname = logfile.getProject().getName();
						String testname = (testLog.getTest() != null ? testLog.getTest().getName() : testLog.getName());

						File testFolder =  PlaybackUIPlugin.getDefault().getMetadataFile(getTestDataFolder(projectname, testname), false);
						deleteFolder(testFolder);
					}
				} finally {
					if(logfile!=null) {
						TestLogUtil.unloadExecutionResult(logfile);
					}
				}
				
			}
		}catch (PersistenceException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Deletes bottom-up: files are removed as they are visited, and each directory after its
	 * contents, because File.delete does not remove a non-empty directory. Individual delete
	 * results are ignored, and a missing folder is a no-op.
	 */
	private static void deleteFolder(File folder ) {
		
	    if(folder.exists()){
	        try {
				Files.walkFileTree(folder.toPath(), new SimpleFileVisitor<java.nio.file.Path>(){
				    @Override
				    public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attrs)
				            throws IOException {
				        file.toFile().delete();
				        return FileVisitResult.CONTINUE;
				    }

				    @Override
				    public FileVisitResult postVisitDirectory(java.nio.file.Path dir, IOException exc)
				            throws IOException {
				        dir.toFile().delete();
				        return FileVisitResult.CONTINUE;
				    }

				});
			} catch (IOException e) {
				e.printStackTrace();
			}
	   }
	}
	
	/**
	 * Example: P, Login and log path results/run1.execution give the marker
	 * P/Login/results/run1.execution, resolved through the plug-in's getMetadataFile.
	 */
	private static File getTestDataLogFile(String projectname, String testname,String testlogname) {
		return PlaybackUIPlugin.getDefault().getMetadataFile(getTestDataFolder(projectname, testname) + File.separatorChar + testlogname, false);
	}
	
	private static String getTestDataFolder(String projectname, String testname) {
		return projectname + File.separatorChar + testname;
	}
	
	private static String getStepDataFolder(String projectname, String testname,String stepid) {
		return getTestDataFolder(projectname, testname) + File.separatorChar + stepid;
	}

}
