/*
 * Agent status is carried as an identifier, a display title and a connected flag on top of the
 * shared model base. The getters are public but the setters are protected, so only subclasses or
 * classes in the same package can fill in the values.
 */
package com.hcl.test.rm.model.agents;

import com.hcl.test.rm.model.RMModelBase;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Agent status information")
public class RMAgentWithStatus
    extends RMModelBase
{
    @Schema(description = "A string uniquely identifying an Agent in the Service; this information is stored in the home folder of the user that started the agent process on the agent host in a file named '.rmAgentId'")
    private String agentId;

    @Schema(description = "A title depicting this agent")
    private String title;

    /**
     * The flag defaults to false until set, so an instance whose setter was never called reports
     * the agent as not connected.
     */
    @Schema(description = "true if the agent is currently connected; false if it's no longer connected while at least one source is configured with it")
    private boolean connected;

    protected void setAgentId(String agentId)
    {
        this.agentId = agentId;
    }
    
    public String getAgentId()
    {
        return this.agentId;
    }
    
    protected void setTitle(String title)
    {
        this.title = title;
    }
    
    public String getTitle()
    {
        return this.title;
    }

    protected void setConnected(boolean connected)
    {
        this.connected = connected;
    }
    
    public boolean isConnected()
    {
        return this.connected;
    }
}
