/*
 * Stand-in for the host workbench's schedule editor: the schedule it edits and the option pages
 * (handlers) it shows; refresh shows the schedule's options again.
 */
package com.ibm.rational.test.common.schedule.editor;

import com.ibm.rational.common.test.editor.framework.TestEditor;
import com.ibm.rational.test.common.models.behavior.CBOption;
import com.ibm.rational.test.common.schedule.CommonSchedule;
import com.ibm.rational.test.common.schedule.editor.options.feature.AbstractCommonScheduleOptionHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractScheduleEditor extends TestEditor {
	private final List<Object> optionsHandlers = new ArrayList<>();

	protected AbstractScheduleEditor(CommonSchedule schedule) {
		super(schedule);
	}

	public CommonSchedule getSchedule() {
		return (CommonSchedule) getTest();
	}

	@Override
	protected List<CBOption> getCheckedElements() {
		return getSchedule().getAllOptions();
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

	public void refresh() {
		for (Object handler : optionsHandlers) {
			if (handler instanceof AbstractCommonScheduleOptionHandler) {
				((AbstractCommonScheduleOptionHandler) handler).refreshOptions();
			}
		}
	}
}
