/*
 * Reacts to run status changes: when a web UI run ends outside an RQMExecutionContext run, it
 * writes the run's captured data to test metadata and, if the preference is on, updates the run's
 * test steps. setExecutionInfo must come before propertyChange, which reads the stored protocols,
 * statistics session file and monitor name.
 */
package com.hcl.test.rtw.webgui.playback.editor;

import com.hcl.test.rtw.webgui.playback.editor.data.TestAnnotationCacheUtil;
import com.ibm.rational.test.lt.execution.rac.RQMExecutionContext;
import com.ibm.rational.test.lt.execution.ui.controllers.ExecutionControllerData;
import com.ibm.rational.test.lt.execution.ui.extensions.IRPTRunStatusListener_90;
import com.ibm.rational.test.rtw.webgui.playback.preference.WebUIPlaybackPreferences;

import java.beans.PropertyChangeEvent;

public class WebUIRunStatusListener implements IRPTRunStatusListener_90 {

    private ExecutionControllerData executionData;

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean isRQMRun = (RQMExecutionContext.CURRENT_RUN != null);
        boolean isWebUIExec = false;
        // The run counts as web UI when any protocol contains "feature.mobileweb"; null entries
        // are skipped.
        for (String protocol : executionData.protocols)
            if (protocol != null && protocol.contains("feature.mobileweb")) {
                isWebUIExec = true;
                break;
            }
        // Acts only on the "DONE" status; metadata is written first, then steps are replaced when
        // the "webui.update.mode" preference is true.
        if ("DONE".equals(evt.getNewValue()) && (!isRQMRun) && isWebUIExec) {
            TestAnnotationCacheUtil.writeWebUIDataToMetadata(executionData.statsSessionFile);
            if (automaticUpdateIsSet())
                TestStepReplacement.replaceStepsInThisTest(executionData.monitorName);
        }
    }

    private boolean automaticUpdateIsSet() {
        return WebUIPlaybackPreferences.instance.getPreferenceStore().getBoolean("webui.update.mode");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setExecutionInfo(ExecutionControllerData info) {
        executionData = info;
    }

}
