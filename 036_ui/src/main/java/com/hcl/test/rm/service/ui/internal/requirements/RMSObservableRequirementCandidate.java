/*
 * Requirement candidate for one statistic (the component, such as Mean, Min or Max) of one
 * monitored observable. The description comes from a requirements resource string chosen by key,
 * with the observable's visible description substituted in. createRequirement turns the candidate
 * into a schedule RequirementResource filled from the other getters. The result is numeric,
 * compares with less than or equal by default, and is not an error requirement.
 */
package com.hcl.test.rm.service.ui.internal.requirements;

import com.hcl.test.rm.service.execution.utils.RMSObservableInfo;
import com.hcl.test.rm.service.execution.utils.RMSUtil;
import com.ibm.rational.test.common.models.behavior.requirements.CBOperands;
import com.ibm.rational.test.common.models.behavior.requirements.CBRequirement;
import com.ibm.rational.test.common.schedule.RequirementResource;
import com.ibm.rational.test.common.schedule.ScheduleFactory;
import com.ibm.rational.test.lt.execution.stats.descriptor.core.DescriptorPath;
import com.ibm.rational.test.lt.requirements.ReqPlugin;
import com.ibm.rational.test.lt.requirements.model.IRequirementCandidate;

import java.util.ArrayList;
import java.util.List;

public class RMSObservableRequirementCandidate implements IRequirementCandidate {
	private final static String COMPONENT_DELIMITER = "#|||#"; //$NON-NLS-1$
	
	private RMSObservableInfo observable;
	
	private String dataCollectorTitle;
	
	private String key;
	
	private String component;

	public RMSObservableRequirementCandidate(String dataCollectorTitle, RMSObservableInfo obs, String key, String component) {
		this.dataCollectorTitle = dataCollectorTitle;
		this.observable = obs;
		this.key = key;
		this.component = component;
	}

	@Override
	public String getName() {
		return observable.getObservable().getDescription();
	}

	@Override
	public String getDescription() {
		return ReqPlugin.getDefault().getResourceString(key, new String[] { observable.getVisibleDescription() });
	}

	@Override
	public boolean isNumeric() {
		return true;
	}

	@Override
	public CBOperands getDefaultOperand() {
		return CBOperands.LESS_THAN_OR_EQUAL_TO;
	}

	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public boolean isDefault() {
		return false;
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public String getModelPath() {
		return null;
	}

	@Override
	public String getModelPath2() {
		// Builds five segments: collector title, delimiter, visible description, delimiter,
		// component. For example, title T, description D and component Max give T, #|||#, D,
		// #|||#, Max, which DescriptorPath then renders as a single string.
		List<String> path2 = new ArrayList<>();
		path2.add(dataCollectorTitle);
		path2.add(COMPONENT_DELIMITER);
		path2.add(observable.getVisibleDescription());
		path2.add(COMPONENT_DELIMITER);
		path2.add(component);
		return new DescriptorPath(path2.toArray(new String[0])).toString();
	}

	@Override
	public CBRequirement createRequirement() {
		RequirementResource ret = ScheduleFactory.eINSTANCE.createRequirementResource();
		// The location is derived from the observable's source, and no agent name is set.
		ret.setLocationName(RMSUtil.getSourceLocation(observable.getSource()));
		ret.setAgentName(null);
		ret.setName(getName());
		ret.setDescription(getDescription());
		ret.setOperand(getDefaultOperand());
		ret.setIsError(isError());
		// getModelPath returns null, so only the ltstats2 counter path identifies the statistic.
		ret.setStatCounterPath(getModelPath());
		ret.setStatCounterPath_ltstats2(getModelPath2());
		return ret;
	}
}
