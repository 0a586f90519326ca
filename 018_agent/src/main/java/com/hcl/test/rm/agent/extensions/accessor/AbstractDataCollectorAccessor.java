package com.hcl.test.rm.agent.extensions.accessor;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.formhall.tools.FormHallBuilder;

import java.util.Locale;

/**
 * Base class for data collector accessors that implements common
 * features.<br>
 * <br>
 * 
 *
 */
public abstract class AbstractDataCollectorAccessor {

	/**
	 * Build the form of the model class
	 * 
	 * @param locale
	 *            locale of the form
	 * @return form
	 */
	public FormModel getForm(Locale locale) {
		// The form is built from the class each subclass returns, so the field layout follows that
		// model class.
		return FormHallBuilder.getFormModel(getModelClass(), locale);
	}

	/**
	 * Return class of model
	 * 
	 * @return model class
	 */
	protected abstract Class<?> getModelClass();
}
