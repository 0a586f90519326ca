/*
 * Serializable agent configuration with a contact time and lists of workbench and server
 * endpoints; both lists start out empty rather than null.
 */
package com.hcl.test.qs.agents;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

import java.util.ArrayList;
import java.util.List;

@SerializableType
public class RPTAgentConfiguration {
    @Attribute
    public long contactTimeRTB;
    @Attribute
    public List<Workbench> workbenches=new ArrayList<Workbench>();
    @Attribute
    public List<Server> servers=new ArrayList<Server>();

}
