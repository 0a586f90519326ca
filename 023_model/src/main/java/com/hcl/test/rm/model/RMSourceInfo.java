/*
 * Gathers what is known about one source built from a data collector: identity and timing fields,
 * capability flags, the observable tree under an RMObservableContainer root, selection and query
 * data, and an optional RMConfigurationException. Identity, tree, provided-property, exception,
 * built-in query and tag setters are package-private. Timestamps, capability flags, the selection
 * and resolved query infos have public setters. The two query lists start null and are created on
 * the first add; resolved query infos are deduplicated by name, while built-in queries are not.
 */
package com.hcl.test.rm.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RMSourceInfo
extends RMModelBase
{
  // ////////////////////////////////////////////////////////////////////////
  // /////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(description = "The id of the Data Collector that this source is made of")
  private String dataCollectorId;

  @Schema(description = "A string uniquely identifying this source in the Service")
  private String sourceId;

  /**
   * Hidden from the schema; it is a plain long, 0 until set, with no rule here on how it changes.
   */
  @Schema(hidden = true)
  private long parametersVersion;

  @Schema(description = "The provided title of this source; may have been modified by a team member in the Service's web page")
  private String title;

  /**
   * Holds the root reference itself, so the tree below it is shared with whoever built it.
   */
  @Schema(description = "The definitions of observables start here; only the observable containers loaded during configuration have their children populated")
  private RMObservableContainer observableRoot;

  @Schema(description = "Some explanations about the properties provided by the data collector for this source")
  private Map<String, String> providedProperties;

  /**
   * Both timestamps default to 0 until set, and nothing here relates addedOn to lastObservedOn.
   */
  @Schema(description = "Timestamp represented as number of milliseconds since Unix Epoch")
  private long addedOn;

  @Schema(description = "Timestamp represented as number of milliseconds since Unix Epoch")
  private long lastObservedOn;

  /**
   * Hidden only from the generated schema; its public getter and setter still expose it to
   * Jackson.
   */
  @Schema(hidden = true)
  private boolean partlyLoadable;

  @Schema(description = "true if and only if this source supports observation time range, i.e. can look in the past")
  private boolean observationRangeQueryable;
  
  @Schema(description = "true if and only if this source supports observable authoring")
  private boolean observableAuthorable;

  @Schema(description = "true if and only if this source supports testable observable authoring")
  private boolean testableObservableAuthorable;

  /**
   * NON_NULL leaves this out of JSON while the source has no exception, so its presence alone
   * signals a problem.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  @Schema(description = "An healthy source has no configuration exception")
  private RMConfigurationException configurationException;

  /**
   * Set as a single reference by a public setter; the set is neither copied nor checked against
   * the observable tree.
   */
  @Schema(description = "An array of the ids of the selected observable datas")
  private Set<String> selectedObservableDatas;

  @Schema(description = "An array of built-in queries to select observable datas")
  private List<RMObservableQuery> observableQueries;

  /**
   * Hidden from the schema, and null until the first addResolvedQueryInfo call.
   */
  @Schema(hidden = true)
  private List<RMResolvedQueryInfo> resolvedQueryInfos;

  @Schema(description = "List of labels")
  private List<String> tags;

  // ////////////////////////////////////////////////////////////////////////
  // ///////////////////////// GETTERS AND SETTERS //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  void setDataCollectorId(String dataCollectorId)
  {
    this.dataCollectorId = dataCollectorId;
  }

  public String getDataCollectorId()
  {
    return this.dataCollectorId;
  }

  void setSourceId(String sourceId)
  {
    this.sourceId = sourceId;
  }

  public String getSourceId()
  {
    return this.sourceId;
  }

  void setParametersVersion(long parametersVersion)
  {
    this.parametersVersion = parametersVersion;
  }

  public long getParametersVersion()
  {
    return this.parametersVersion;
  }

  void setTitle(String title)
  {
    this.title = title;
  }

  public String getTitle()
  {
    return this.title;
  }

  void setObservableRoot(RMObservableContainer observableRoot)
  {
    this.observableRoot = observableRoot;
  }

  public RMObservableContainer getObservableRoot()
  {
    return this.observableRoot;
  }

  void setProvidedProperties(Map<String, String> providedProperties)
  {
    this.providedProperties = providedProperties;
  }

  public Map<String, String> getProvidedProperties()
  {
    return this.providedProperties;
  }

  /**
   * Public, unlike the identity setters, so code outside this package can update the timing.
   */
  public void setAddedOn(long addedOn)
  {
    this.addedOn = addedOn;
  }

  public long getAddedOn()
  {
    return this.addedOn;
  }

  public void setLastObservedOn(long lastObservedOn)
  {
    this.lastObservedOn = lastObservedOn;
  }

  public long getLastObservedOn()
  {
    return this.lastObservedOn;
  }

  public void setPartlyLoadable(boolean isPartlyLoadable)
  {
    this.partlyLoadable = isPartlyLoadable;
  }

  public boolean isPartlyLoadable()
  {
    return this.partlyLoadable;
  }

  public void setObservationRangeQueryable(boolean observationRangeQueryable)
  {
    this.observationRangeQueryable = observationRangeQueryable;
  }

  public boolean isObservationRangeQueryable()
  {
    return this.observationRangeQueryable;
  }

  public void setObservableAuthorable(boolean observableAuthorable)
  {
    this.observableAuthorable = observableAuthorable;
  }

  public boolean isObservableAuthorable()
  {
    return this.observableAuthorable;
  }

  public void setTestableObservableAuthorable(boolean testableObservableAuthorable)
  {
    this.testableObservableAuthorable = testableObservableAuthorable;
  }

  public boolean isTestableObservableAuthorable()
  {
    return this.testableObservableAuthorable;
  }

  /**
   * Passing null returns the source to the state with no configuration exception.
   */
  void setConfigurationException(RMConfigurationException configurationException)
  {
    this.configurationException = configurationException;
  }

  public RMConfigurationException getConfigurationException()
  {
    return this.configurationException;
  }

  public void setSelectedObservableDatas(Set<String> selectedObservableDatas)
  {
    this.selectedObservableDatas = selectedObservableDatas;
  }

  public Set<String> getSelectedObservableDatas()
  {
    return this.selectedObservableDatas;
  }

  /**
   * Appends with no duplicate check, unlike addResolvedQueryInfo, and getObservableQueries returns
   * null until the first call.
   */
  void addObservableQuery(RMObservableQuery observableQuery)
  {
    if (this.observableQueries == null)
    {
      this.observableQueries = new ArrayList<>();
    }
    this.observableQueries.add(observableQuery);
  }

  public List<RMObservableQuery> getObservableQueries()
  {
    return this.observableQueries;
  }

  /**
   * The contains check relies on RMResolvedQueryInfo.equals, which compares names only. Adding
   * infos named A, B, then A again leaves [A, B], and the first A keeps its ids and counters. The
   * check scans the list, so each add takes time linear in its size.
   */
  public void addResolvedQueryInfo(RMResolvedQueryInfo resolvedQueryInfo)
  {
    if (this.resolvedQueryInfos == null)
    {
      this.resolvedQueryInfos = new ArrayList<>();
    }
    if (!this.resolvedQueryInfos.contains(resolvedQueryInfo))
    {
      this.resolvedQueryInfos.add(resolvedQueryInfo);
    }
  }

  /**
   * Returns the live list, or null if nothing was added.
   */
  public List<RMResolvedQueryInfo> getResolvedQueryInfos()
  {
    return this.resolvedQueryInfos;
  }

  /**
   * Stores the caller's list itself, not a copy.
   */
  void setTags(List<String> tags)
  {
    this.tags = tags;
  }

  public List<String> getTags()
  {
    return this.tags;
  }
}
