/*
 * Stand-in for the host's test log utilities: loads a run's test log (here a JSON file: name,
 * test, verdictLists of type and events with name, eventType, fragment and text) and keeps it
 * until it is unloaded.
 */
package com.ibm.rational.test.lt.execution.util;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.hyades.models.common.testprofile.TPFExecutionResult;
import org.eclipse.hyades.models.common.testprofile.TPFVerdictEvent;
import org.eclipse.hyades.models.common.testprofile.TPFVerdictList;

import com.ibm.team.json.JSONObject;

public class TestLogUtil {

	private static final Map<IFile, TPFExecutionResult> LOADED = new HashMap<IFile, TPFExecutionResult>();

	/** The loaded test log, or null when the file can't be read. */
	public static synchronized TPFExecutionResult loadExecutionResult(IFile file) {
		TPFExecutionResult result = LOADED.get(file);
		if (result != null) {
			return result;
		}
		try (Reader reader = new InputStreamReader(file.getContents(), StandardCharsets.UTF_8)) {
			JSONObject log = JSONObject.parse(reader);
			result = new TPFExecutionResult((String) log.get("name"), (String) log.get("test")); //$NON-NLS-1$ //$NON-NLS-2$
			for (Object l : (Iterable<?>) log.get("verdictLists")) { //$NON-NLS-1$
				JSONObject list = (JSONObject) l;
				TPFVerdictList verdictList = new TPFVerdictList((String) list.get("type")); //$NON-NLS-1$
				for (Object e : (Iterable<?>) list.get("events")) { //$NON-NLS-1$
					JSONObject event = (JSONObject) e;
					verdictList.getVerdictEvents().add(new TPFVerdictEvent((String) event.get("name"), //$NON-NLS-1$
							(String) event.get("eventType"), (String) event.get("fragment"), (String) event.get("text"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				result.getVerdictLists().add(verdictList);
			}
			LOADED.put(file, result);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	public static synchronized void unloadExecutionResult(IFile file) {
		LOADED.remove(file);
	}
}
