/*
 * Base parameter document for a source, holding the agent id that a generated form shows as a
 * select field. The select's choices are loaded from an agents URL template under the base path,
 * and its label and group title are looked up through the NLS messages class named on the type.
 * Validation requires the agent id to be non-empty. A static helper recognises the reserved
 * "service" id.
 */
package com.hcl.test.rm.extension.source.parameters;

import com.hcl.test.formhall.annotations.FormDefinition;
import com.hcl.test.nls.support.annotations.NLSSupportClass;
import com.hcl.test.rm.extension.RMDocumentBase;
import com.hcl.test.rm.extension.source.parameters.nls.RMSourceParametersNLSMessages;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * The group declares a dependency on agentId itself, with READWRITE_READONLY behavior chosen by a
 * minOptions(2) selector. The agent field joins this group through its group attribute.
 */
@FormDefinition.FieldsGroup(
		name = "agent-selector-group",
		titleL10N = "AGENT_SELECTION_GROUP_TITLE",
		depends = @FormDefinition.Depends(name="agentId", self=true, behavior=FormDefinition.DependencyBehavior.READWRITE_READONLY, selector="minOptions(2)")
)
@NLSSupportClass(nlsProviderImpl=RMSourceParametersNLSMessages.class)
public class RMSourceParameters extends RMDocumentBase {

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Constants
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String SERVICE_ID = "service";

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Members
	/////////////////////////////////////////////////////////////////////////////////////////////////
	@NotEmpty
	@FormDefinition.Field(labelL10N = "AGENT_SELECTOR", type = FormDefinition.FieldType.select, group = "agent-selector-group", choiceItemsUrl="{{basePath}}/agents")
	private String agentId;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Getter/Setter
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}
	
	public String getAgentId() {
		return agentId;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// Static
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean isServiceId(String id) {
		// Comparing from the constant's side makes a null id return false instead of throwing.
		return SERVICE_ID.equals(id);
	}	
	
}
