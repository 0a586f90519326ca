/*
 * Stand-in for the host workbench's schedule editor widget factory (the combo it makes).
 */
package com.ibm.rational.test.common.schedule.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ScheduleWidgetFactory {
	private static final ScheduleWidgetFactory INSTANCE = new ScheduleWidgetFactory();

	public static ScheduleWidgetFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A read-only combo of the items spanning the given columns of its parent's grid; its name is
	 * kept as the widget's "name" data.
	 */
	public Combo createComboBox(Composite parent, int horizontalSpan, int style, String[] items, int gridDataStyle,
			String name, SelectionListener listener) {
		Combo combo = new Combo(parent, SWT.READ_ONLY | style);
		combo.setItems(items);
		GridData data = new GridData(gridDataStyle);
		data.horizontalSpan = horizontalSpan;
		combo.setLayoutData(data);
		combo.setData("name", name);
		combo.addSelectionListener(listener);
		return combo;
	}
}
