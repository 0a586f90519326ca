/*
 * Declares loading for a whole container or a single data item, each in a given locale.
 */
package com.hcl.test.rm.extension.source;

import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;

import java.util.Locale;

public interface IRMPartlyLoadable {

	public void load(RMObservableContainer container, Locale locale);
	public void load(RMObservableData data, Locale locale);

}
