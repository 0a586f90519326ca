/*
 * Parses a command-line publish URL into a server root plus either a project and result to target
 * or a project given by id or name, then builds server instances for that root. The constructor
 * picks the case from the URL path. An empty path or "/" takes the project name from the fragment
 * or falls back to a default. A path ending in /projects/{id}/results/{id} or /projects/{id} sets
 * the ids directly. When only a name is known, checkServer must run before getProjectId or
 * getResourceMonitoringInstance can yield anything, since it finds or creates the project by name.
 */
package com.hcl.test.qs.cmdline;

import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class CommandLinePublishOptions {

    /**
     * Captures the project id and result id from a path ending in /projects/{p}/results/{r}, with
     * an optional trailing slash; neither group may hold a slash or backslash, and empty groups
     * still match.
     */
    private static final Pattern RESULT_PATH =
            Pattern.compile("\\/projects\\/([^\\\\/]*)\\/results\\/([^\\\\/]*)\\/?$"); 
    private static final Pattern PROJECT_PATH =
            Pattern.compile("\\/projects\\/([^\\/]*)\\/?$"); 
    private static String REF_PROJECT_NAME = "project.name="; 

    
    private final URL serverURL;
    private final String offlineToken;

    private final boolean autoCreateProject;
    
    /**
     * Stays false only when the path names a result; every other accepted URL sets it to true.
     */
    private boolean publishResult; 
    private boolean isDefaultProjectName; // true to tell user we use a default project name.
    private String projectName;
    /**
     * Set from the URL path, or later by checkServer from a name lookup or a newly created
     * project.
     */
    private String projectId;
    private String resultId;

    public CommandLinePublishOptions(final String url, String defaultProjectName) throws MalformedURLException {
        this(url, defaultProjectName, true, null);
    }

    public CommandLinePublishOptions(final String url, String defaultProjectName, Function<URL, String> offlineTokenProvider) throws MalformedURLException {
        this(url, defaultProjectName, true, offlineTokenProvider);
    }    
    
    public CommandLinePublishOptions(final String url, String defaultProjectName, boolean autoCreateProject) throws MalformedURLException {
        this(url, defaultProjectName, autoCreateProject, null);
    }
    
    public CommandLinePublishOptions(final String url, String defaultProjectName, boolean autoCreateProject, Function<URL, String> offlineTokenProvider) throws MalformedURLException {
        URL fullUrl = new URL(url);
        URL serverURL = new URL(fullUrl, "/"); //$NON-NLS-1$
        // With user info in the URL, or with no provider, the token stays null.
        if (offlineTokenProvider != null && serverURL.getUserInfo() == null) {
            offlineToken = offlineTokenProvider.apply(serverURL);
        } else {
            this.offlineToken = null;
        }

        String path = fullUrl.getPath();
        boolean ok = false;

        if(path.isEmpty() || "/".equals(path)) { //$NON-NLS-1$
            this.publishResult = true;
            this.projectName = extractProjectName(fullUrl);
            if(this.projectName == null) {
                this.isDefaultProjectName = true;
                this.projectName = defaultProjectName;
            }
            ok = true;
        } else {
            // Only when no result path matches is a bare project path tried, so /projects/p1/
            // gives projectId p1 and leaves resultId null.
            ok = extractResultId(path);
            if (!ok) {
                this.publishResult = true;
                ok = extractProjectId(path);
            }
        }

        // Any other path, such as /projects/p1/extra, is rejected here.
        if(!ok) {
            throw new IllegalArgumentException(Messages.CMD_LINE_INVALID_URL);
        }

        this.serverURL = serverURL;
        this.autoCreateProject = autoCreateProject;
    }

    private boolean extractResultId(String path) {
        Matcher matcher = RESULT_PATH.matcher(path);
        if(matcher.find()) {
            this.projectId = matcher.group(1);
            this.resultId = matcher.group(2);
            return true;
        }
        return false;
    }

    private boolean extractProjectId(String path) {
        Matcher matcher = PROJECT_PATH.matcher(path);
        if(matcher.find()) {
            this.projectId = matcher.group(1);
            return true;
        }
        return false;
    }

    /**
     * Returns the text after a leading project.name= prefix, or null when that remainder is empty
     * or there is no fragment. A fragment that does not begin with the prefix is returned whole,
     * so #Perf gives Perf.
     */
    private static String extractProjectName(URL fullUrl) {
        String projectName = fullUrl.getRef();
        if(projectName != null) {
            int idxPname = projectName.indexOf(REF_PROJECT_NAME);
            if(idxPname == 0) {
                projectName = projectName.substring(idxPname + REF_PROJECT_NAME.length(), projectName.length());
                if(projectName.isEmpty()) {
                    projectName = null;
                }
            }
        }
        return projectName;
    }
    
    /**
     * Works only when a project name came from the URL, and then only if no project id is known
     * yet. It lists the published projects and matches them by name. If none matches, it creates
     * the project unless autoCreateProject is off or the registry refuses. The monitor gets one
     * unit for listing and one for creation.
     */
    public void checkServer(IProgressMonitor pm) throws IOException {
        final SubMonitor monitor = SubMonitor.convert(pm, 2);
        if(this.projectName != null) {
            final URInstance instance = getUnifiedReportingInstance();
            final IResultsRegistry registry = instance.getResultsRegistry();
            List<IPublishedProject> projects = registry.getPublishedProjects(monitor.split(1));
            // The loop does not stop early, so with duplicate names the last match wins.
            for(IPublishedProject p: projects) {
                if(p.getName().equals(this.projectName)) {
                    this.projectId = p.getId();
                }
            }

            if(this.projectId == null) {
                if(!autoCreateProject) {
                    String error = isDefaultProjectName ? Messages.CMD_LINE_ABSENT_DEFAULT_PROJECT : Messages.CMD_LINE_ABSENT_PROJECT;
                    throw new IllegalArgumentException(NLS.bind(error, this.projectName));
                }

                if(!registry.canCreateProjects()) {
                    String error = isDefaultProjectName ? Messages.CMD_LINE_CANNOT_CREATE_DEFAULT_PROJECT : Messages.CMD_LINE_CANNOT_CREATE_PROJECT;
                    throw new IllegalArgumentException(NLS.bind(error, this.projectName));                    
                }

                String locationHeader = registry.postProject(this.projectName, monitor.split(1));
                this.projectId = extractId(locationHeader);
            }
        }
    }

    private static String extractId(String locationHeader) throws MalformedURLException {
        if(locationHeader == null) {
            return null;
        }

        return new Path(new URL(locationHeader).getFile()).lastSegment();
    }

    public boolean isPublishResult() {
        return this.publishResult;
    }

    public String getProjectName() {
        return this.projectName;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public String getResultId() {
        return this.resultId;
    }

    /**
     * Each call builds a new instance from the server root and the token.
     */
    public ServerInstance getServerInstance() {
        return new ServerInstance(this.serverURL, this.offlineToken);
    }

    public URInstance getUnifiedReportingInstance() {
        return new URInstance(this.serverURL, this.offlineToken);
    }

    /**
     * Returns null until a project id is known, so when the project is given by name, call this
     * after checkServer.
     */
    public RMSInstance getResourceMonitoringInstance() {
        if(this.projectId == null) {
            return null;
        } else {
            return new RMSInstance(this.serverURL, this.offlineToken, this.projectId);
        }
    }
}
