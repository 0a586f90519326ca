/*
 * Represents one test result and its reports on the way to a results registry, with an editable
 * name, labels and an enabled flag. checkRemote looks the result up in the selected project by
 * test id and start date and records the names of reports already there, which sets one of three
 * cases: a new result, an existing result with new reports, or an overwrite when nothing is new.
 * validate checks the name and each report's content-type version against the server version that
 * checkRemote stored, and publish posts the result and reports to match the case. Run checkRemote
 * before validate or publish, and setReportsToPublish before publish, whose report filter reads
 * that selection.
 */
package com.hcl.test.qs.internal.ui;

import com.hcl.test.qs.URInstance;
import com.hcl.test.qs.internal.HqsPlugin;
import com.hcl.test.qs.resultsregistry.IPublishedResult;
import com.hcl.test.qs.resultsregistry.IReportDetails;
import com.hcl.test.qs.resultsregistry.IResultDetails;
import com.hcl.test.qs.resultsregistry.IResultsRegistry;
import com.hcl.test.qs.resultsregistry.IVersion;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.osgi.util.NLS;

public class PublishResultTask
{
  /**
   * Medium date and time in the default locale, used for the result's start date in descriptions.
   */
  protected static final DateFormat SESSION_DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());

  /**
   * Outcome of publish; id and location are both null for a disabled task.
   */
  public static class PublishResult
  {
    private final IResultDetails result;
    private final String id;
    private final String location;

    public PublishResult(IResultDetails result, String id, String location)
    {
      this.result = result;
      this.id = id;
      this.location = location;
    }

    public IResultDetails getResult()
    {
      return result;
    }

    public String getId()
    {
      return id;
    }

    public String getLocation()
    {
      return location;
    }
  }

  private final IResultDetails result;
  private final List<IReportDetails> reports;
  private String resultName;
  private List<String> labels;
  /**
   * checkRemote clears it when the result exists remotely and no report is new; while false,
   * validate passes and publish posts nothing.
   */
  private boolean enabled = true;

  /**
   * Null when no project was given or the registry has no matching result.
   */
  private ExistingResult existing;
  private IVersion remoteVersion;
  private Collection<String> selectedReportNames;

  public PublishResultTask(IResultDetails result, List<IReportDetails> reports)
  {
    this.result = result;
    this.reports = reports;
    // A null name becomes empty, which validate rejects.
    this.resultName = result.getName() != null ? result.getName() : "";
    this.labels = result.getTags();
  }

  public String getResultName()
  {
    return resultName;
  }

  public void setResultName(String resultName)
  {
    this.resultName = resultName;
  }

  public List<String> getLabels()
  {
    return labels;
  }

  public void setLabels(List<String> labels)
  {
    // remove duplicate 
    this.labels = labels.stream().distinct().collect(Collectors.toList());
  }

  /**
   * Convenience, replaces the labels with those parsed from text.
   * 
   * @param text labels text
   */
  public void setLabelsFromText(String text)
  {
    setLabels(PublishUtil.parseLabels(text));
  }

  /**
   * Convenience, append labels from text to current labels. Only add unique labels.
   * 
   * @param text labels text (in addition to the current ones)
   */
  public void addLabelsFromText(String text)
  {
    // Works on a copy and keeps order, e.g. current [a, b] plus text giving [b, c] yields [a, b,
    // c].
    List<String> labels = new ArrayList<>(this.labels);
    for (String l : PublishUtil.parseLabels(text))
    {
      if (!labels.contains(l))
        labels.add(l);
    }
    this.labels = labels;
  }

  public boolean isEnabled()
  {
    return enabled;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public List<IReportDetails> getReports()
  {
    return reports;
  }

  public IResultDetails getOriginalResult()
  {
    return result;
  }

  private IResultDetails getResult()
  {
    return PublishUtil.adjustResultDetails(result, resultName, labels);
  }

  public List<IReportDetails> getAddedReports()
  {
    // With no remote result every report counts as added.
    if (existing == null)
      return reports;

    List<IReportDetails> ret = new ArrayList<>();
    for (IReportDetails rd : reports)
    {
      // Reports are matched by name only, e.g. local [A, B] against remote {A} gives [B].
      if (!existing.reportNames.contains(rd.getReportName()))
        ret.add(rd);
    }
    return ret;
  }
  
  public void setReportsToPublish(Collection<String> selection)
  {
    this.selectedReportNames = selection;
  }

  /**
   * Picks the added reports for an existing result and all reports for a new result or an
   * overwrite, then keeps only the selected names; e.g. remote {A}, local [A, B], selection {A, B}
   * gives [B].
   */
  private List<IReportDetails> getReportsToPublish()
  {
    List<IReportDetails> reportsList = getAddedReports();
    // If there's a conflict but no additional reports, then this task
    // is an overwrite one: publish every report available
    boolean overwrite = (existing != null) && reportsList.isEmpty();
    
    if(existing == null || overwrite)  
    {reportsList = reports;
   
    }
    return reportsList.stream().filter(rd -> selectedReportNames.contains(rd.getReportName())).collect(Collectors.toList());
  }
  
  public boolean isResultPublished()
  {
    if (existing != null) {
      return true;
    } 
    return false;
  }

  public void checkRemote(URInstance instance, IVersion version, String projectId, IProgressMonitor pm) throws Exception
  {
    String testId = result.getTestId();
    Date startDate = result.getStartDate();
    IResultsRegistry registry = instance.getResultsRegistry();
    // Without a project there is nothing to look up.
    IPublishedResult r = projectId != null ? registry.getResult(projectId, testId, startDate, pm) : null;
    existing = r != null ? new ExistingResult(r, instance.getAbsoluteUri()) : null; 
    // A result found remotely with no new report is disabled here; it becomes an overwrite only if
    // the user enables it again.
    enabled = existing == null || !getAddedReports().isEmpty();
    remoteVersion = version;
  }

  protected static class ExistingResult
  {
    public String resultId;
    public Set<String> reportNames;
    public URI rootUri;

    public ExistingResult(IPublishedResult result, URI rootUri)
    {
      this.rootUri = rootUri;
      resultId = result.getId();
      reportNames = result.getReports().stream().map(r -> r.getName()).collect(Collectors.toSet());
    }

    public String getURI()
    {
      try
      {
        // The result id is resolved against the instance's absolute URI by standard URI
        // resolution; a malformed id is logged and gives null.
        return rootUri.resolve(new URI(resultId)).toString();
      }
      catch (URISyntaxException e)
      {
        HqsPlugin.getDefault().logError(e);
        return null;
      }
    }
  }

  /**
   * True only when the user has re-enabled a task that checkRemote disabled because all its
   * reports already exist remotely.
   */
  public boolean isOverwrite()
  {
    if (enabled && existing != null && getAddedReports().isEmpty()) {
      return true;
    }
    return false;
  }

  public String getResultDateAsString()
  {
    return SESSION_DATE_FORMAT.format(result.getStartDate());
  }
  
  public String getResultDescription()
  {
    return NLS.bind("{0} ({1})", result.getTestName(), getResultDateAsString());
  }
  
  public boolean validate(boolean update, ISelectorContext context)
  {
    // Disabled tasks never block the page.
    if (!enabled)
      return true;

    if (getResultName().isEmpty())
    {
      if (update)
        context.setMessage(Messages.NEW_RESULT_MESSAGE, IMessageProvider.ERROR);
      return false;
    }

    // An overwrite republishes every report, so all of them are checked.
    List<IReportDetails> addedReports = isOverwrite() ? this.reports : getAddedReports();
    for (IReportDetails r : addedReports)
    {
      IVersion.IContentType ctSupport = this.remoteVersion.getContentTypeSupport(r.getContentType());
      // A report passes when the server knows its content type and getOptimalVersion finds a
      // version, -1 meaning none; otherwise the message says the server is too high when its
      // supported version exceeds the report's, and too low in every other case, including an
      // unknown type. The first failing report ends validation.
      if (ctSupport != null && ctSupport.getOptimalVersion(r.getContentVersion(), r.getMinAlternateVersion()) != -1)
        continue;

      if (ctSupport != null && ctSupport.getSupportedVersion() > r.getContentVersion())
        context.setMessage(Messages.PUBLISH_SERVER_VERSION_TOO_HIGH, IMessageProvider.ERROR);
      else
        context.setMessage(Messages.PUBLISH_SERVER_VERSION_TOO_LOW, IMessageProvider.ERROR);
      return false;
    }

    return true;
  }

  public PublishResult publish(IResultsRegistry registry, String projectId, IProgressMonitor pm) throws IOException
  {
    if (!enabled)
      return new PublishResult(result, null, null);

    // Same test as isOverwrite; enabled was checked above.
    boolean overwrite = (existing != null) && getAddedReports().isEmpty();
    
    if (existing != null && !overwrite)
    {
      // The result already exists and has new reports: publish only the reports
      publishReports(registry, projectId, existing.resultId, getReportsToPublish(), pm);
      // Reports only are added, and the existing result's id and resolved URI are returned.
      return new PublishResult(result, existing.resultId, existing.getURI());
    }
    
    // else publish the first report with result or an empty result
    return publishResult(registry, projectId, getResult(), getReportsToPublish(), overwrite, pm);
  }

  private PublishResult publishResult(IResultsRegistry registry,
        String projectId, IResultDetails updDetails,
        List<IReportDetails> reportsToPublish,
        boolean overwrite,
        IProgressMonitor pm)
      throws IOException
  {
    int totalTasks = reportsToPublish.size();
    SubMonitor monitor = SubMonitor.convert(pm, totalTasks);
    String location;
    List<IReportDetails> tail;

    // The first report is posted together with the result; with no report selected an empty result
    // is posted.
    if (totalTasks >= 1)
    {
      location = registry.publishResult(projectId, updDetails, reportsToPublish.get(0), overwrite, monitor.split(1));
      tail = reportsToPublish.subList(1, reportsToPublish.size());
    }
    else
    {
      location = registry.publishResult(projectId, updDetails, null, overwrite, monitor.split(1));
      tail = Collections.emptyList();
    }

    // The new result's id comes from the returned location and is used to attach the remaining
    // reports.
    String id = PublishUtil.extractId(location);
    publishReports(registry, projectId, id, tail, monitor.split(reportsToPublish.size() - 1));
    return new PublishResult(result, id, location);
  }

  private void publishReports(IResultsRegistry registry, String projectId, String resultId, List<IReportDetails> reportsDetails, IProgressMonitor pm)
      throws IOException
  {
    SubMonitor monitor = SubMonitor.convert(pm, reportsDetails.size());
    for (IReportDetails report : reportsDetails)
    {
      // Each report is posted with overwrite false, even in overwrite mode, where only the result
      // call carried the flag.
      registry.publishReport(projectId, resultId, report, false, monitor.split(1));
    }
  }
}
