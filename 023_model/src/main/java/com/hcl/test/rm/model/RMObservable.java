/*
 * Abstract base of the observable tree, shared by containers and leaf data, adding an id, a hidden
 * name, a description and an optional explanation to the RMModelBase maps. Jackson writes the
 * listed type name into an '@type' property and reads it back to pick the subtype, and it leaves
 * null fields out. The explanation field doubles as a lazy flag: a fixed marker string stored
 * there means the text has not been loaded yet.
 */
package com.hcl.test.rm.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Only the two listed names can be read back, so a new subclass needs its own JsonSubTypes entry
 * before it can be deserialized by name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY)
@JsonSubTypes({ @JsonSubTypes.Type(value = RMObservableContainer.class, name = "RMObservableContainer"), @JsonSubTypes.Type(value = RMObservableData.class, name = "RMObservableData") })
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(subTypes = { RMObservableContainer.class, RMObservableData.class }, discriminatorProperty = "@type", description = "Shared base for RMObservableContainer and RMObservableData; concrete type is given in the '@type' property")
public abstract class RMObservable
extends RMModelBase
{
  // ////////////////////////////////////////////////////////////////////////
  // ////////////////// STATIC //////////////////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  private static final String LAZY_MARKER = "<lazy>";

  // ////////////////////////////////////////////////////////////////////////
  // //////////////////////////// INSTANCE VARIABLES //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  @Schema(description = "String uniquely identifying this entity in the observable tree")
  private String id;

  @Schema(hidden = true)
  private String name;

  @Schema(description = "User facing short description of the observable")
  private String description;

  @Schema(description = "User facing longer explanation about the observable; optional; if its content is &lt;lazy&gt;, then it can be lazily loaded")
  private String explanation;

  // ////////////////////////////////////////////////////////////////////////
  // ///////////////////////////// GETTERS AND SETTERS //////////////////////////
  // ////////////////////////////////////////////////////////////////////////

  void setId(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return this.id;
  }

  void setName(String name)
  {
    this.name = name;
  }

  public String getName()
  {
    return this.name;
  }

  void setDescription(String description)
  {
    this.description = description;
  }

  public String getDescription()
  {
    return this.description;
  }

  // Replaces any real explanation with the marker, and clients receive the marker as the
  // explanation text.
  void setLazyExplanation()
  {
    this.explanation = LAZY_MARKER;
  }

  // JsonIgnore keeps this out of JSON. Any explanation equal to the marker text reads as lazy,
  // however it was set.
  @JsonIgnore
  public boolean isLazyExplanation()
  {
    return LAZY_MARKER.equals(this.explanation);
  }

  // Setting real text, or null, ends the lazy state.
  void setExplanation(String explanation)
  {
    this.explanation = explanation;
  }

  public String getExplanation()
  {
    return this.explanation;
  }
}
