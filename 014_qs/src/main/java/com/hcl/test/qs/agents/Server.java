package com.hcl.test.qs.agents;

import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.SerializableType;

/**
 * Used to handle the attributes of a server
 * 
 */
@SerializableType
public class Server {
	@Attribute 
	public String hostName;
	/**
	 * Held as text, not as a number.
	 */
	@Attribute 
	public String port;
	@Attribute 
	public String slug;
    
	public Server() {
		
	}
	
}
