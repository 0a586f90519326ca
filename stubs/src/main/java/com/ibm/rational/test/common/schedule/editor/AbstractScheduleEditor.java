/*
 * Stand-in for the host workbench's schedule editor: the schedule it edits, the option pages
 * (handlers) it shows, which refresh shows again, and the model error checkers registered for the
 * kinds of options it checks.
 */
package com.ibm.rational.test.common.schedule.editor;

import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.common.test.editor.framework.extensions.ModelErrorChecker;
import com.ibm.rational.test.common.models.behavior.CBActionElement;
import com.ibm.rational.test.common.models.behavior.CBOption;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.editor.options.feature.AbstractCommonScheduleOptionHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractScheduleEditor extends TestEditor {
	private final CommonSchedule schedule;
	private final List<Object> optionsHandlers = new ArrayList<>();
	private final Map<String, ModelErrorChecker> errorCheckers = new LinkedHashMap<>();

	protected AbstractScheduleEditor(CommonSchedule schedule) {
		this.schedule = schedule;
	}

	public CommonSchedule getTest() {
		return schedule;
	}

	public CommonSchedule getSchedule() {
		return schedule;
	}

	/** Adds the page of the options of the given model interface. */
	public void addOptionsHandler(AbstractCommonScheduleOptionHandler handler, String optionsClassName) {
		handler.init(this, optionsClassName);
		optionsHandlers.add(handler);
	}

	/** Adds a page that edits no option set of its own. */
	public void addOptionsHandler(Object handler) {
		optionsHandlers.add(handler);
	}

	/** The page of the given class, or null when the editor has none. */
	public Object getOptionsHandler(Class<?> type) {
		return optionsHandlers.stream().filter(type::isInstance).findFirst().orElse(null);
	}

	@Override
	public void refresh() {
		for (Object handler : optionsHandlers) {
			if (handler instanceof AbstractCommonScheduleOptionHandler) {
				((AbstractCommonScheduleOptionHandler) handler).refreshOptions();
			}
		}
	}

	/** Registers the checker of the options of the given model interface. */
	public void addErrorChecker(String modelClassName, ModelErrorChecker checker) {
		checker.setTestEditor(this);
		errorCheckers.put(modelClassName, checker);
	}

	/** Runs the registered checker of each option set of the schedule, anew. */
	public synchronized void checkErrors() {
		for (CBOption options : schedule.getAllOptions()) {
			ModelErrorChecker checker = errorCheckers.get(options.eClass().getInstanceClassName());
			if (checker != null) {
				checker.clear();
				checker.hasErrors((CBActionElement) options);
			}
		}
	}
}
