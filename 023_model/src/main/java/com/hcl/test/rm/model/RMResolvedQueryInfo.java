/*
 * Summarizes one resolved query: its name, the observable ids it resolved to and two counters,
 * with equality and hashing based on the name alone.
 */
package com.hcl.test.rm.model;

import java.util.Set;

public class RMResolvedQueryInfo
{
  // ////////////////////////////////////////////////////////////////////////
  // ////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  private String name;
  
  /**
   * Stored as passed, not copied.
   */
  private Set<String> observableIds;
  
  private int counters;
  
  private int selectedCounters;

  // ////////////////////////////////////////////////////////////////////////
  // ///////////////////////// GETTERS AND SETTERS //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  public void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }

  public void setObservableIds(Set<String> observableIds)
  {
    this.observableIds = observableIds;
  }

  public Set<String> getObservableIds()
  {
    return this.observableIds;
  }

  public void setCounters(int counters)
  {
    this.counters = counters;
  }

  public int getCounters()
  {
    return this.counters;
  }

  public void setSelectedCounters(int selectedCounters)
  {
    this.selectedCounters = selectedCounters;
  }

  public int getSelectedCounters()
  {
    return this.selectedCounters;
  }

  @Override
  public int hashCode()
  {
    // Hashes the name only, matching equals; a null name throws here.
    return this.name.hashCode();
  }

  @Override
  public boolean equals(Object other)
  {
    // Needs the exact runtime class and then compares names, ignoring ids and counters. For that
    // reason RMSourceInfo.addResolvedQueryInfo drops a second info with an existing name.
    if ((other == null)
        || !RMResolvedQueryInfo.class.equals(other.getClass())
        || !this.name.equals(((RMResolvedQueryInfo) other).name))
      return false;
    else
      return true;
  }
}
