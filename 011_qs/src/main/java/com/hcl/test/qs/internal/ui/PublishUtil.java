package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.internal.ui.RegistryProjectSelector.IDefaultProjectPicker;
import com.hcl.test.qs.resultsregistry.AssetContributor;
import com.hcl.test.qs.resultsregistry.AssetType;
import com.hcl.test.qs.resultsregistry.IPublishedProject;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.hcl.test.qs.resultsregistry.ResultVerdict;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;

/**
 * Utility functions for publishing
 */
public class PublishUtil {
    /**
     * Get the comma separated string representation, skipping empty tags
     *
     * @param tags
     * @return a string representation of 'tags'
     */
    public static String labelsAsString(List<String> tags) {
        // A separator is written only between non-empty tags. For example,
        // ["a", "", "b"] gives "a, b".
        int size = tags.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            if (!tags.get(i).isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(tags.get(i));
            }
        }
        return sb.toString();
    }

    /** Parses the labels */
    public static List<String> parseLabels(String text) {
        // Blank input yields an empty list. Empty items between commas are kept: "a, ,b" gives
        // ["a", "", "b"].
        String p = text.trim();
        if (p.isEmpty()) {
            return Collections.emptyList();
        }
        String[] ps = p.split(",");
        List<String> ret = new ArrayList<>();
        for (String pp : ps) {
            ret.add(pp.trim());
        }
        return ret;
    }

    public static String extractId(String locationHeader) {
        if (locationHeader == null) {
            return null;
        }
        try {
            return new Path(new URI(locationHeader).getPath()).lastSegment();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * @return a picker for the project that must be selected by default
     */
    public static IDefaultProjectPicker getDefaultProject(IStructuredSelection selection, String projectId) {
        // Find a project referenced in the current selection
        IProject project = null;
        // Every element is scanned; the last element whose first tree path starts at an IProject
        // wins. Selections that are not TreeSelections are ignored.
        for (Iterator<?> it = selection.iterator(); it.hasNext();) {
            Object o = it.next();
            if (selection instanceof TreeSelection) {
                TreePath[] paths = ((TreeSelection) selection).getPathsFor(o);
                if (paths.length > 0) {
                    Object oo = paths[0].getFirstSegment();
                    if (oo instanceof IProject) {
                        project = (IProject) oo;
                    }
                }
            }
        }
        return getDefaultProject(project, projectId);
    }

    /**
     * Get a default project selector
     *
     * @param localProject
     * @return a closure that returns the first project matching by name, otherwise by id
     */
    private static IDefaultProjectPicker getDefaultProject(IProject localProject, String projectId) {
        // The name is read once, when the picker is created, not each time it is called.
        String projectName = localProject == null ? null : localProject.getName();
        // A match by local project name takes precedence over a match by id. The picker returns
        // null when neither matches.
        return projects -> {
            IPublishedProject ret = null;
            // first if we have a selected project to publish, then find it
            if (projectName != null) {
                ret = projects.stream().filter(p -> p.getName().equals(projectName)).findFirst().orElse(null);
            }
            if (ret == null && projectId != null) {
                // try finding by ID
                ret = projects.stream().filter(p -> p.getId().equals(projectId)).findFirst().orElse(null);
            }
            return ret;
        };
    }

    /**
     * Create an {@link IResultDetails} from 'in' but overriding the name
     * with 'resultName' and the tags with 'tags'.
     * 
     * @param in
     * @param resultName
     * @param tags
     * @return the adjusted details
     */
    public static IResultDetails adjustResultDetails(IResultDetails in, String resultName, List<String> tags) {
        // A live view: every getter except name and tags delegates to 'in' on each call. The tags
        // list is returned as passed in.
        return new IResultDetails() {

            @Override
            public ResultStatus getStatus() {
                return in.getStatus();
            }

            @Override
            public ResultVerdict getVerdict() {
                return in.getVerdict();
            }

            @Override
            public Date getStartDate() {
                return in.getStartDate();
            }

            @Override
            public String getName() {
                return resultName;
            }

            @Override
            public long getDuration() {
                return in.getDuration();
            }

            @Override
            public String getTestName() {
                return in.getTestName();
            }

            @Override
            public String getTestId() {
                return in.getTestId();
            }

            @Override
            public String getTestType() {
                return in.getTestType();
            }

            @Override
            public AssetType getTestAssetType() {
                return in.getTestAssetType();
            }

            @Override
            public AssetContributor getTestAssetContributor() {
                return in.getTestAssetContributor();
            }

            @Override
            public List<String> getTags() {
                return tags;
            }

            @Override
            public List<String> getRMTags() {
                return in.getRMTags();
            }

            @Override
            public boolean isRmTagsOverridden() {
                return in.isRmTagsOverridden();
            }
            
        };
    }

    /**
     * Static helpers only; not instantiable.
     */
    private PublishUtil() {
    }
}
