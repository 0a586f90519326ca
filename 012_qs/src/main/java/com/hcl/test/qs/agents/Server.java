/*
 * Serializable host name and port of a server, with the port kept as text.
 */
package com.hcl.test.qs.agents;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

@SerializableType
public class Server {

    @Attribute
    public String hostName;
    @Attribute
    public String port;
}
