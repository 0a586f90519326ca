/*
 * Serializable job record that ExecutionServices.getJob fills by reading the server's JSON reply
 * under the name "ExecutionJob". The list attributes start as empty ArrayLists, so a freshly
 * constructed job can be iterated without null checks.
 */
package com.hcl.test.qs.execution;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.ArrayList;
import java.util.List;

@SerializableType
public class ExecutionJob {
  
    @Attribute
    public String id;

    @Attribute
    public String status;

    @Attribute
    public String message;

    /**
     * Boxed Long, so unlike a primitive long it can hold null.
     */
    @Attribute
    public Long resultId;

    @Attribute
    public String filepath;

    @Attribute
    public String repoid;

    @Attribute
    public List<NameVaue> variables = new ArrayList<>();

    @Attribute
    public List<Dataset> datasets = new ArrayList<>();
    
    @Attribute
    public List<NameVaue> deploymentSettings = new ArrayList<>();
    
    @Attribute
    public List<Tag> tags = new ArrayList<>();
    
    @Attribute
    public List<Location> locations = new ArrayList<>();

    @Attribute
    public String assetName;

    @Attribute
    public String type;
    
    @Attribute
    public String branchName;
}
