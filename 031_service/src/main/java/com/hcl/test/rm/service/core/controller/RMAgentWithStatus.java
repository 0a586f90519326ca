/*
 * Carries one agent's identifier, display title and connection state, as returned by the agents
 * listing.
 */
package com.hcl.test.rm.service.core.controller;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Agent status information")
public class RMAgentWithStatus {
	
	@ApiModelProperty(notes = "A string uniquely identifying an Agent in the Service; this information is stored in the home folder of the user that started the agent process on the agent host in a file named '.rmAgentId'")
	private String agentId;
	@ApiModelProperty(notes = "A title depicting this agent")
	private String title;
	/**
	 * The controller sets this to true for agents from the remote clients registry and to false
	 * for those reported missing by the wide sources accessor.
	 */
	@ApiModelProperty(notes = "true if the agent is currently connected; false if it's no longer connected while at least one source is configured with it")
	private boolean connected;
	
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	
	public String getAgentId() {
		return agentId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public boolean isConnected() {
		return connected;
	}

}
