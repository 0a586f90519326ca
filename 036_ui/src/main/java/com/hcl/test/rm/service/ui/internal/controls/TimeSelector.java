/*
 * Builds a duration editor made of an integer text field and a unit combo, kept in step with a
 * private CBTime. Typing a parseable integer stores it as the duration and swaps the combo items
 * between singular and plural unit labels; picking a unit stores the CBTimeUnit whose value equals
 * the combo index. setTime copies a time in and refreshes the widgets, getTime copies it out, and
 * subclasses react through the valid, invalid and timeUpdated hooks. createControl must run before
 * setTime, and setTime before any user edit, because the listeners expect both widgets and
 * currentTime to exist.
 */
package com.hcl.test.rm.service.ui.internal.controls;

import com.ibm.rational.common.test.editor.framework.TestEditorPlugin;
import com.ibm.rational.common.test.editor.framework.kernel.util.LoadTestWidgetFactory;
import com.ibm.rational.test.common.models.behavior.BehaviorFactory;
import com.ibm.rational.test.common.models.behavior.CBTime;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;
import com.ibm.rational.test.common.schedule.editor.ScheduleEditorPlugin;
import com.ibm.rational.test.common.schedule.editor.ScheduleWidgetFactory;
import com.ibm.rational.test.common.schedule.editor.ScheduleWidgetUtil;
import com.ibm.rational.test.lt.ui.util.IntegerOnlyValidator2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TimeSelector {
	
	/**
	 * Both arrays list the units in the same order, and the combo index is passed to
	 * CBTimeUnit.get, so this order must match the unit values.
	 */
	private static final String[] timeUnitsSingle = new String[] { TestEditorPlugin.getString("Units.Mls.Single"),
			TestEditorPlugin.getString("Units.Sec.Single"), TestEditorPlugin.getString("Units.Min.Single"),
			TestEditorPlugin.getString("Units.Hrs.Single") };

	private static final String[] timeUnitsPlural = new String[] { TestEditorPlugin.getString("Units.Mls.Plural"),
			TestEditorPlugin.getString("Units.Sec.Plural"), TestEditorPlugin.getString("Units.Min.Plural"),
			TestEditorPlugin.getString("Units.Hrs.Plural") };

	private Text numText;
	private Combo units;

	private CBTime currentTime;

	public Control createControl(final Composite parent) {
		Composite composite = new Composite(parent,0);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 7;	
		layout.marginHeight = 7;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 4;
		composite.setLayout(layout);

		numText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		ScheduleWidgetUtil.setAccessibleText(numText, ScheduleEditorPlugin.getResourceString("SmartLoad.ColumnHeader.Lag")); //$NON-NLS-1$
		numText.setTextLimit(ScheduleWidgetUtil.NUMERIC_TEXT_LIMIT);
		// The local validator reports each change through valid or invalid; text that is not a
		// parseable int, or is below 0, counts as invalid.
		addIntegerValidator(numText, 0); 
		IntegerOnlyValidator2.setIntegerOnly(numText, true, 0l, Integer.MAX_VALUE, 0L);
		numText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		numText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent event) {
				Text text = (Text) event.widget;
				// The index is read before setItems, which drops the selection, and restored
				// afterwards, so the chosen unit survives the singular and plural swap; typing 1
				// then 5 keeps the same unit index with plural labels.
				int index = units.getSelectionIndex();
				// Text that does not parse as an int, such as an empty field, is ignored, so
				// currentTime keeps its last duration.
				try {
					Integer value = Integer.valueOf(text.getText());
					units.setItems(getUnitsFor(value));
					units.select(index);
					
					currentTime.setDuration(value);
					
					timeUpdated();
				} catch (NumberFormatException e) {
				}
			}

		});

		LoadTestWidgetFactory.setCtrlWidth(numText, 5, -1);

		// Starts with singular labels, matching a duration of 0 or 1.
		units = ScheduleWidgetFactory.getInstance().createComboBox(composite, 1, SWT.NONE, getUnitsFor(0), SWT.NONE,
				"COMBO_DURATION_UNITS", new SelectionAdapter() { //$NON-NLS-1$
					@Override
					public void widgetSelected(final SelectionEvent e) {
						
						currentTime.setUnit(CBTimeUnit.get(units.getSelectionIndex()));
	
						timeUpdated();
					}
				});

		units.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(final AccessibleEvent event) {
				event.result = TestEditorPlugin.getString("Acs.Timeout.Units"); //$NON-NLS-1$
			}
		});
		
		return composite;
	}
	
	public void setTime(CBTime time) {
		// currentTime is created on the first call and reused afterwards; the given time's values
		// are copied into it, and the object itself is not kept.
		if(currentTime == null) {
			currentTime = BehaviorFactory.eINSTANCE.createCBTime();
		}
		
		currentTime.setDuration(time.getDuration());
		currentTime.setUnit(time.getUnit());
		
		updateControls();
	}
	
	private void updateControls() {
		// Setting the text fires the modify listener, which writes the same duration back and
		// calls timeUpdated before the unit is selected.
		numText.setText(String.valueOf(currentTime.getDuration()));
		units.select(currentTime.getUnit().getValue());
	}
	
	/**
	 * Returns a fresh copy, so callers can change it without affecting the selector.
	 */
	public CBTime getTime() {
		CBTime time = BehaviorFactory.eINSTANCE.createCBTime();
		getTime(time);
		return time;
	}
	
	/**
	 * Requires setTime to have been called first, since currentTime stays null until then.
	 */
	public void getTime(CBTime time) {
		time.setDuration(currentTime.getDuration());
		time.setUnit(currentTime.getUnit());
	}
	
	/**
	 * Durations of 0 and 1 give singular labels; 2 and above give plural ones.
	 */
	private String[] getUnitsFor(long duration) {
		return (duration <= 1) ? timeUnitsSingle : timeUnitsPlural;
	}


	private void addIntegerValidator(Text text, final int min) {
		text.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				boolean valid = validate((Text) e.widget);
				if (valid) {
					valid();
				} else {
					invalid(text.getText());
				}
			}

			private boolean validate(Text text) {
				try {
					int value = Integer.parseInt(text.getText());
					if (value < min) {
						return false;
					}
					return true;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		});
	}
	
	/**
	 * Hook for subclasses, called after each change whose text parses as an int at or above min.
	 */
	protected void valid() {
		// no-op
	}
	
	/**
	 * Hook for subclasses, called with the raw text when it is empty, non-numeric or below min.
	 */
	protected void invalid(String value) {
		// no-op
	}
	
	/**
	 * Hook for subclasses, called after the duration or unit in currentTime changes.
	 */
	protected void timeUpdated() {
		//no-op
	}
	

}
