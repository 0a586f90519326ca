package com.hcl.test.qs.cmdline;

import com.hcl.test.qs.RMSInstance;
import com.hcl.test.qs.ServerInstance;
import com.hcl.test.qs.ServerOptions;
import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.internal.Messages;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Meant to be used by command-line arguments processor. After construction of
 * the object, one can call
 * {@link #checkServer(org.eclipse.core.runtime.IProgressMonitor)} to check if
 * the project referenced in the URL and/or fragment exists, or can be
 * automatically created.
 */
public class CommandLinePublishOptions {
	
	/**
	 * Project name, with an optional team space name and slug, taken from the URL fragment.
	 */
	static class ProjectRef {
		String projectName;
		String spaceName;
		String spaceSlug;
		
		public ProjectRef(String projectName) {
			super();
			this.projectName = projectName;
		}
		
		/**
		 * Returns null when no project has the name. The team space filters and the ambiguity
		 * check run only when the registry cannot create projects; otherwise the first project
		 * with that name is taken.
		 */
		String findProjectId(List<IPublishedProject> projects, boolean canCreateProject) {
			List<IPublishedProject> candidates = projects.stream()
					.filter(p -> projectName.equals(p.getName()))
					.collect(Collectors.toList());
			if (candidates.isEmpty()) {
				return null;
			}
			if (!canCreateProject) {
				// Each filter narrows the previous result, so when both a name and a slug are
				// given, both must match.
				if (spaceName != null) {
					candidates = candidates.stream()
							.filter(p -> p.getTeamSpace() != null && spaceName.equals(p.getTeamSpace().getDisplayName()))
							.collect(Collectors.toList());
					if (candidates.isEmpty()) {
						throw new IllegalArgumentException(NLS.bind(Messages.CMD_LINE_ABSENT_PROJECT_IN_TEAM_SPACE_NAME, projectName, spaceName));
					}
				}
				if (spaceSlug != null) {
					candidates = candidates.stream()
							.filter(p -> p.getTeamSpace() != null && spaceSlug.equals(p.getTeamSpace().getSlug()))
							.collect(Collectors.toList());
					if (candidates.isEmpty()) {
						if (spaceName != null) {
							throw new IllegalArgumentException(NLS.bind(Messages.CMD_LINE_ABSENT_PROJECT_IN_TEAM_SPACE_NAME_AND_SLUG, new String[] { projectName, spaceName, spaceSlug }));
						} else {
							throw new IllegalArgumentException(NLS.bind(Messages.CMD_LINE_ABSENT_PROJECT_IN_TEAM_SPACE_SLUG, projectName, spaceSlug));
						}
					}
				}
				if (candidates.size() > 1) {
					throw new IllegalArgumentException(NLS.bind(Messages.CMD_LINE_PROJECT_NAME_AMBIGUOUS, projectName, spaceSlug));
				}
			}
			return candidates.get(0).getId();
		}
	}
    
    /**
     * Matches paths ending in rest/projects/<project>/results/<result>, with an optional trailing
     * slash. Group 1 is the context root with its slashes: "/ctx/rest/projects/p1/results/r9/"
     * gives "/ctx/", "p1" and "r9".
     */
    private static final Pattern RESULT_PATH = Pattern.compile("(\\/(?:.*\\/)?)rest\\/projects\\/([^\\\\/]*)\\/results\\/([^\\\\/]*)\\/?$");
    /**
     * Same for rest/projects/<project>: "/rest/projects/p1" gives "/" and "p1". A results path
     * never matches, because the project id must end the path.
     */
    private static final Pattern PROJECT_PATH = Pattern.compile("(\\/(?:.*\\/)?)rest\\/projects\\/([^\\/]*)\\/?$");
    /**
     * Fragment keys, e.g. "#project.name=Demo&teamspace.alias=qa".
     */
    private static final String REF_SPACE_NAME = "teamspace.name=";
    private static final String REF_SPACE_SLUG = "teamspace.alias=";
    private static final String REF_PROJECT_NAME = "project.name=";
    private final ServerOptions serverOptions = new ServerOptions();
    protected final URL serverURL;
    private final boolean autoCreateProject;
    private boolean publishResult;
    private boolean isDefaultProjectName;
    private ProjectRef projectRef;
    private String contextRoot;
    private String projectId;
    private List<IPublishedProject> projects;
    private String resultId;

    /**
     * Parse the command-line argument to a server URL, using the specified default
     * project name.
     * 
     * @param url
     *            the URL, which can contain path and fragment, but optionally
     *            user:password@
     * @param defaultProjectName
     *            a project name to use when fragment and path do not specify one
     * @throws MalformedURLException
     *             when the URL given as argument cannot be parsed
     */
    public CommandLinePublishOptions(String url, String defaultProjectName) throws MalformedURLException {
        this(url, defaultProjectName, true, null);
    }

    /**
     * Parse the command-line argument to a server URL, using the specified default
     * project name and an offline token provider. The token provider is called when
     * no user info is present in the URL (no user:password@).
     * 
     * @param url
     *            the URL, which can contain path and fragment, but optionally
     *            user:password@
     * @param defaultProjectName
     *            a project name to use when fragment and path do not specify one
     * @throws MalformedURLException
     *             when the URL given as argument cannot be parsed
     */
    public CommandLinePublishOptions(String url, String defaultProjectName, Function<URL, String> offlineTokenProvider)
            throws MalformedURLException {
        this(url, defaultProjectName, true, offlineTokenProvider);
    }

    /**
     * Parse the given URL
     * 
     * @param url
     *            the full URL, which can contain a path, a fragment, and optionally
     *            the user:password@ pattern
     * @param defaultName
     *            a name to use for the created project when not specified in the
     *            fragment or result
     * @param autoCreateProject
     *            whether to enable the automatic creation of project
     * @throws MalformedURLException
     */
    public CommandLinePublishOptions(String url, String defaultName, boolean autoCreateProject)
            throws MalformedURLException {
        this(url, defaultName, autoCreateProject, null);
    }

    /**
     * Parse the given URL
     * 
     * @param url
     *            the full URL, which can contain a path, a fragment, and optionally
     *            the user:password@ pattern
     * @param defaultProjectName
     *            a name to use for the created project when not specified in the
     *            fragment or result
     * @param autoCreateProject
     *            whether to enable the automatic creation of project
     * 
     * @throws MalformedURLException
     */
    public CommandLinePublishOptions(String url, String defaultProjectName, boolean autoCreateProject,
            Function<URL, String> offlineTokenProvider) throws MalformedURLException {
        URL fullUrl = new URL(url);
        // A token is requested only when the URL carries no user:password.
        if (offlineTokenProvider != null && fullUrl.getUserInfo() == null) {
            serverOptions.offlineToken(offlineTokenProvider.apply(fullUrl));
        }
        URL serverURL = null;
        String path = fullUrl.getPath();
        // A path naming a result sets publishResult to false; a path naming only a project sets it
        // to true.
        boolean ok = extractResultId(path);
        if (!ok)
            ok = extractProjectId(path);
        if (ok) {
            // The server URL is the context root resolved against the full URL, so the
            // rest/projects part, the query and the fragment are dropped.
            serverURL = new URL(fullUrl, contextRoot);
        } else {
            // With no id in the path, the project is found by name later, in checkServer.
            publishResult = true;
            projectRef = extractProjectRef(fullUrl);
            // Without a default name there is nothing to look up, and the project id stays null.
            if (projectRef == null && defaultProjectName != null) {
                isDefaultProjectName = true;
                projectRef = new ProjectRef(defaultProjectName);
            }
            // The whole path is kept as the server root, and an empty path becomes "/". The query
            // and fragment are dropped because the spec carries neither.
            serverURL = new URL(fullUrl,
                    fullUrl.getPath().isEmpty() ? "/" : fullUrl.getPath());
        }
        this.serverURL = serverURL;
        this.autoCreateProject = autoCreateProject;
    }

    /**
     * Returns this so options can be chained.
     */
    public CommandLinePublishOptions disableCertificateChecks(boolean disableCertificateChecks) {
        serverOptions.disableCertificateChecks(disableCertificateChecks);
        return this;
    }

    public CommandLinePublishOptions trustStore(KeyStore trustStore) {
        serverOptions.trustStore(trustStore);
        return this;
    }

    private boolean extractResultId(String path) {
        Matcher matcher = RESULT_PATH.matcher(path);
        if (matcher.find()) {
            contextRoot = matcher.group(1);
            projectId = matcher.group(2);
            resultId = matcher.group(3);
            publishResult = false;
            return true;
        }
        return false;
    }

    private boolean extractProjectId(String path) {
        Matcher matcher = PROJECT_PATH.matcher(path);
        if (matcher.find()) {
            contextRoot = matcher.group(1);
            projectId = matcher.group(2);
            publishResult = true;
            return true;
        }
        return false;
    }

    /**
     * Returns null when there is no fragment, no non-empty project.name, or decoding fails. Each
     * item is decoded after splitting on "&", so an encoded "&" inside a value survives. A
     * repeated key overwrites the earlier one, and unknown keys are ignored.
     */
    static ProjectRef extractProjectRef(URL fullUrl) {
    	String ref = fullUrl.getRef();
    	if (ref != null) {
    		try {
    			String[] refItems = ref.split("&");
    			ProjectRef projectRef = new ProjectRef(null);
    			for (String refItem : refItems) {
        			refItem = URLDecoder.decode(refItem, StandardCharsets.UTF_8.name());
    				if (refItem.startsWith(REF_PROJECT_NAME)) {
    					projectRef.projectName = refItem.substring(REF_PROJECT_NAME.length());
    				}
    				else if (refItem.startsWith(REF_SPACE_NAME)) {
    					projectRef.spaceName = refItem.substring(REF_SPACE_NAME.length());
    				}
    				else if (refItem.startsWith(REF_SPACE_SLUG)) {
    					projectRef.spaceSlug = refItem.substring(REF_SPACE_SLUG.length());
    				}
    			}
    			if (projectRef.projectName != null && !projectRef.projectName.isEmpty()) {
    				return projectRef;
    			}
    		}
    		catch (UnsupportedEncodingException | IllegalArgumentException e) {
			}
    	}
    	return null;
	}

	/**
     * Resolves the project id from the project reference, creating the project
     * when it is absent and creation is allowed.
     * 
     * @param pm
     * @throws IOException
     */
    public void checkServer(IProgressMonitor pm) throws IOException {
    	// Two units of work: one for listing the projects, one for creating the project.
    	SubMonitor monitor = SubMonitor.convert(pm, 2);
        // Nothing to resolve when the path already gave a project id.
        if (projectRef != null) {
            URInstance instance = getUnifiedReportingInstance();
            IResultsRegistry registry = instance.getResultsRegistry();
            projects = registry.getPublishedProjects(monitor.split(1));
            projectId = projectRef.findProjectId(projects, registry.canCreateProjects());
            if (projectId == null) {
                // A missing project fails first when auto-creation is off, and only then when the
                // server cannot create projects.
                if (!autoCreateProject) {
                    String error = isDefaultProjectName ? Messages.CMD_LINE_ABSENT_DEFAULT_PROJECT
                            : Messages.CMD_LINE_ABSENT_PROJECT;
                    throw new IllegalArgumentException(NLS.bind(error, projectRef.projectName));
                }
                if (!registry.canCreateProjects()) {
                    String error = isDefaultProjectName ? Messages.CMD_LINE_CANNOT_CREATE_DEFAULT_PROJECT
                            : Messages.CMD_LINE_CANNOT_CREATE_PROJECT;
                    throw new IllegalArgumentException(NLS.bind(error, projectRef.projectName));
                }
                // A null Location header leaves projectId null.
                projectId = extractId(registry.postProject(projectRef.projectName, monitor.split(1)));
            }
        }
    }

    private static String extractId(String locationHeader) throws MalformedURLException {
        if (locationHeader == null) {
            return null;
        }
        // The id is the last path segment: ".../rest/projects/abc123" gives "abc123".
        return new Path(new URL(locationHeader).getFile()).lastSegment();
    }

    public boolean isPublishResult() {
        return publishResult;
    }

    public String getProjectName() {
        return projectRef != null? projectRef.projectName : null;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getResultId() {
        return resultId;
    }

    public IPublishedProject getProject() {
        // Projects are listed only by checkServer, and only when a project reference was parsed.
        if (projects != null && projectId != null)
            return projects.stream().filter(p -> projectId.equals(p.getId())).findFirst().orElse(null);
        return null;
    }

    public ServerInstance getServerInstance() {
        return new ServerInstance(serverURL, serverOptions);
    }

    public URInstance getUnifiedReportingInstance() {
        return new URInstance(serverURL, serverOptions);
    }

    /**
     * Null until a project id is known, for example before checkServer resolves a name.
     */
    public RMSInstance getResourceMonitoringInstance() {
        if (projectId == null) {
            return null;
        }
        return new RMSInstance(serverURL, serverOptions.getOfflineToken(), projectId);
    }

    public URL getServerURL() {
        return serverURL;
    }

    public ServerOptions getServerOptions() {
        return serverOptions;
    }
}
