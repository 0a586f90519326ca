package com.hcl.test.rm.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A built-in query of a source: a name and the text of a query selecting observable datas. Once
 * resolved, the query is reported as the RMResolvedQueryInfo of the same name.
 */
public class RMObservableQuery
{
  // ////////////////////////////////////////////////////////////////////////
  // //////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(description = "The name of the query, unique in its source")
  private String name;

  @Schema(description = "The text of the query selecting observable datas")
  private String query;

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

  public void setQuery(String query)
  {
    this.query = query;
  }

  public String getQuery()
  {
    return this.query;
  }
}
