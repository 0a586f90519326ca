/*
 * Lists the projects published on the reporting server, reusing the results registry that a
 * UnifiedReportingStatus task has already obtained. That task is declared both as a dependency and
 * as a must-pass prerequisite. checkServer looks it up in dependentTasks and asks its registry for
 * the published projects. Success is judged by whether a project list was returned, not by the
 * error field. The registry's latest HTTP response code is stored after either outcome.
 */
package com.hcl.test.qs.status;

import com.hcl.test.http.client.sunrise.SunriseAccessTokenFilter;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class UnifiedReportingProjects implements IServerStatusTask {
    
    private IResultsRegistry registry;
    private List<IPublishedProject> projects;
    private String error;
    private int responseCode;

    @Override
    public List<Class<? extends IServerStatusTask>> getDependentTasks() {
        return Arrays.asList(UnifiedReportingStatus.class);
    }

    @Override
    public List<Class<? extends IServerStatusTask>> getMustPassTasks() {
        return Arrays.asList(UnifiedReportingStatus.class);
    }

    /**
     * Returns the first element that is an instance of clazz, cast to it, or null when none
     * matches. For example, a list of an availability task followed by a reporting task yields the
     * second element.
     */
    private static <T> T getByClass(List<? super T> objects, Class<T> clazz) {
        for (Object o : objects) {
            if (clazz.isInstance(o)) {
                return clazz.cast(o);
            }
        }
        return null;
    }

    @Override
    public void checkServer(ServerInstance instance, List<IServerStatusTask> dependentTasks, IProgressMonitor pm) {
        SubMonitor monitor = SubMonitor.convert(pm);
        monitor.setTaskName(Messages.UR_PROJECTS_TASK);
        // A NullPointerException results here if no UnifiedReportingStatus is present in
        // dependentTasks.
        registry = getByClass(dependentTasks, UnifiedReportingStatus.class).getRegistry();
        try {
            projects = registry.getPublishedProjects(monitor);
        } catch (SunriseAccessTokenFilter.ForbiddenResponseException e) {
            error = NLS.bind(Messages.UR_SERVICE_UNREACHABLE, e.getMessage());
        } catch (IOException e) {
            // A stack trace is printed only when the last response was not 401 Unauthorized.
            if (registry.getLatestResponseCode() != HttpURLConnection.HTTP_UNAUTHORIZED) {
                e.printStackTrace();
            }
            error = NLS.bind(Messages.UR_SERVICE_UNREACHABLE, e.getMessage());
        }
        // The code is read on both paths, so callers can tell an authorization failure such as 401
        // apart from other failures even when projects is null.
        responseCode = registry.getLatestResponseCode();
    }

    public IResultsRegistry getRegistry() {
        return registry;
    }
    
    public List<IPublishedProject> getProjects() {
        return projects;
    }

    @Override
    public boolean isOK() {
        // An empty project list still counts as OK; only a failed request leaves projects null.
        return projects != null;
    }

    @Override
    public boolean isRemediable() {
        return true;
    }

    @Override
    public String getError() {
        return error;
    }

    public int getResponseCode() {
        return responseCode;
    }

}
