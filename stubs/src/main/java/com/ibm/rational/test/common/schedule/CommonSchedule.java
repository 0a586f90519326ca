/*
 * Stand-in for the host workbench's schedule model: here a schedule is an EMF resource whose
 * contents are its option sets (saved and loaded as XMI), and it is its own test suite.
 */
package com.ibm.rational.test.common.schedule;

import com.ibm.rational.test.common.models.behavior.CBOption;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.hyades.models.common.facades.behavioral.ITestSuite;

public class CommonSchedule implements ITestSuite {
	public static final String TYPE = "com.ibm.rational.test.common.schedule.Schedule";

	private final Resource resource;

	public CommonSchedule(Resource resource) {
		this.resource = resource;
	}

	public Resource getResource() {
		return resource;
	}

	/** The URI of the schedule's resource. */
	@Override
	public String getId() {
		return String.valueOf(resource.getURI());
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/** All the option sets of the schedule. */
	public List<CBOption> getAllOptions() {
		return resource.getContents().stream().filter(CBOption.class::isInstance).map(CBOption.class::cast)
				.collect(Collectors.toList());
	}

	/** The option set of the given model interface, or null when the schedule has none. */
	public CBOption getOptions(String className) {
		return getAllOptions().stream().filter(o -> className.equals(o.eClass().getInstanceClassName())).findFirst()
				.orElse(null);
	}

	public void addOptions(CBOption options) {
		resource.getContents().add(options);
	}

	public void removeOptions(CBOption options) {
		resource.getContents().remove(options);
	}
}
