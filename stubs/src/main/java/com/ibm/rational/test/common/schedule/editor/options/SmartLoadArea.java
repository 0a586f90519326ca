/*
 * Stand-in for the host workbench's schedule load area: its time unit names, in the order of the
 * time unit values.
 */
package com.ibm.rational.test.common.schedule.editor.options;

import com.ibm.rational.common.test.editor.framework.TestEditorPlugin;
import com.ibm.rational.test.common.models.behavior.CBTimeUnit;

import java.util.ArrayList;
import java.util.List;

public class SmartLoadArea {
	private static final String[] KEYS = { "Units.Mls", "Units.Sec", "Units.Min", "Units.Hrs" };

	/** The unit's name, singular for a duration of 1 or less. */
	public static String unitToString(CBTimeUnit unit, long duration) {
		return TestEditorPlugin.getString(KEYS[unit.getValue()] + (duration <= 1 ? ".Single" : ".Plural"));
	}

	/** The names of the units, singular or plural. */
	public static List<String> getTimeUnits(boolean singular) {
		List<String> units = new ArrayList<>();
		for (String key : KEYS) {
			units.add(TestEditorPlugin.getString(key + (singular ? ".Single" : ".Plural")));
		}
		return units;
	}

	/** The unit of a singular or plural name, ignoring case; null when none has it. */
	public static CBTimeUnit stringToUnit(String name) {
		for (int i = 0; i < KEYS.length; i++) {
			if (name.equalsIgnoreCase(TestEditorPlugin.getString(KEYS[i] + ".Single"))
					|| name.equalsIgnoreCase(TestEditorPlugin.getString(KEYS[i] + ".Plural"))) {
				return CBTimeUnit.get(i);
			}
		}
		return null;
	}
}
