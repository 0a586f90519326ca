/*
 * Builds a localized form model for a model class with two contexts: creation, which submits to
 * the create endpoint, and edition, which submits to the modify endpoint. Titles come from the
 * model class's own message provider, while button and status texts come from the shared dialog
 * messages. FormHallBuilder then assembles the form from both contexts, the locale and a basePath
 * substitution variable.
 */
package com.hcl.test.rm.extension.tools;

import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.formhall.tools.FormHallBuilder;
import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.nls.support.tools.NLSProviderFactory;
import com.hcl.test.rm.extension.tools.nls.FormModelNLSDialogs;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class FormModelHelper {

	/** The end point to create a new instance of the source */
	public static final String CREATE_ENDPOINT = "create";

	/** The end point to modify an existing instance of the source */
	public static final String MODIFY_ENDPOINT = "modify";
	
	public static FormModel getForm(Class<?> modelClass, String basePath, String creationTitle, String editionTitle, Locale locale) {
		// Hashtable rejects null keys and values, so a null basePath makes this put throw
		// NullPointerException.
		Map<String, String> variables = new Hashtable<String, String>();
		variables.put("{{basePath}}", basePath);

		INLSProvider classNLSProvider = NLSProviderFactory.getNLSProvider(modelClass);

		FormModel.FormContext creation = new FormModel.FormContext();
		// creationTitle and editionTitle are message keys looked up in the model class's provider,
		// not literal titles.
		creation.setTitle(classNLSProvider.getMessage(creationTitle, locale));
		creation.setAction(CREATE_ENDPOINT);

		FormModel.Buttons creationButtons = new FormModel.Buttons();
		creationButtons.setReset(FormModelNLSDialogs.instance.getMessage("RESET", locale));
		creationButtons.setSubmit(FormModelNLSDialogs.instance.getMessage("ADD", locale));
		creationButtons.setClose(FormModelNLSDialogs.instance.getMessage("CLOSE", locale));
		creation.setButtons(creationButtons);

		FormModel.Messages messages = new FormModel.Messages();
		messages.setPleaseWait(FormModelNLSDialogs.instance.getMessage("PLEASE_WAIT", locale));
		messages.setSuccess(FormModelNLSDialogs.instance.getMessage("SUCCESS", locale));
		messages.setError(FormModelNLSDialogs.instance.getMessage("ERROR", locale));
		creation.setMessages(messages);

		FormModel.FormContext edition = new FormModel.FormContext();
		edition.setAction(MODIFY_ENDPOINT);
		edition.setTitle(classNLSProvider.getMessage(editionTitle, locale));

		FormModel.Buttons editionButtons = new FormModel.Buttons();
		// Edition differs from creation only in its reset and submit labels, undo changes and save
		// instead of reset and add, plus its title and action.
		editionButtons.setReset(FormModelNLSDialogs.instance.getMessage("UNDO_CHANGES", locale));
		editionButtons.setSubmit(FormModelNLSDialogs.instance.getMessage("SAVE", locale));
		editionButtons.setClose(FormModelNLSDialogs.instance.getMessage("CLOSE", locale));
		edition.setButtons(editionButtons);
		// The same Messages object serves both contexts, so a later change to it shows in creation
		// and edition alike.
		edition.setMessages(messages);

		FormModel formModel = FormHallBuilder.getFormModel(modelClass, creation, edition, locale, variables);
		
		return formModel;
	}

}
