package com.hcl.test.formhall.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates a class to describe the contexts of its creation and edition forms.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface FormDefinition {

	FormContext creation();

	FormContext edition();

	/**
	 * None of these members has a default, so each context must set the title, action, buttons and
	 * messages.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface FormContext {
		String titleL10N();

		String action();

		Buttons buttons();

		Messages messages();
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Buttons {
		String resetL10N();

		String submitL10N();

		String closeL10N();
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Messages {
		String pleaseWaitL10N();

		String successL10N();

		String errorL10N();
	}

	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface FieldsGroupArray {

		FieldsGroup[] value();
	}

	/**
	 * Annotates either a class, a method or a field to describe group state within a
	 * form.
	 */
	@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	@Repeatable(FieldsGroupArray.class)
	public @interface FieldsGroup {

		/**
		 * Identifier. Must be unique within form definition. Convention rules from CSS
		 * class name.
		 */
		String name();

		/**
		 * Name used as group label.
		 */
		String titleL10N() default "";

		/**
		 * Optional name of parent group.
		 */
		String group() default "";

		/**
		 * Optional name of the element this group is inserted before.
		 */
		String insertBefore() default "";

		/**
		 * Optional name of the element this group is inserted after.
		 */
		String insertAfter() default "";

		/**
		 * Indicates if field with this annotation should be wrapped into a brand new
		 * section or added within nearest section in parent hierarchy.
		 * <p>
		 * False by default: use containing section. By convention, this cannot be "true"
		 * for a group of same level as field.
		 */
		boolean shedInParent() default false;

		/**
		 * Optional dependency informations to emulate field group inheritance
		 */
		Depends depends() default @Depends(name = "", selector = "");

		/**
		 * Number of columns this group will take among 12 available.
		 */
		int width() default 12;
	}

	/**
	 * Annotates a step.<br>
	 * Steps are used to ease form making.
	 */
	@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Step {

		/**
		 * Step number.
		 */
		int value();
	}

	/**
	 * Not repeatable, so a method or field carries at most one field description.
	 */
	@Target({ ElementType.METHOD, ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Field {

		/**
		 * Type of field, when not explicitly set, will try to detect via action property
		 * type.
		 */
		FieldType type() default FieldType.inferFromPropertyType;

		/**
		 * Optional name of field label localized via L10N engine.
		 */
		String labelL10N() default "";

		/**
		 * Optional name of field group; in this case your are not forced to annotate
		 * group, the map will be inferred at time.
		 */
		String group() default "";

		/**
		 * Optional name of field placeholder, if any, localized via L10N engine This will
		 * be also the label localization key for radios and checkbox items
		 */
		String placeholderL10N() default "";

		/**
		 * Default text value for text and textarea fields.
		 */
		String defaultTextValue() default "";

		/**
		 * Default check state for checkbox fields.
		 */
		boolean defaultCheckboxValue() default false;

		/**
		 * The {@link ChoiceItem} array for {@link FieldType#radio} type when using static
		 * choices.
		 * <p>
		 * Indeed it is possible to provide choices provided by page attribute through
		 * form choices attribute.
		 */
		ChoiceItem[] choiceItems() default {};

		/**
		 * Optional choice items URL in case of {@link FieldType#radio} type
		 */
		String choiceItemsUrl() default "";

		/**
		 * Number of columns this field will take among 12 available.
		 */
		int width() default 12;
	}

	/**
	 * inferFromPropertyType is the value Field.type() falls back to when no type is given.
	 */
	enum FieldType {
		inferFromPropertyType, group, hidden, checkbox, text, number, email,
		tel, url, password, textarea, radio, select, range
	}

	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ChoiceItem {

		/**
		 * The label localization key.
		 */
		String labelL10N() default "";

		/**
		 * The value embedded in model
		 */
		String value() default "";
	}

	/**
	 * Annotate any text like field with one or both constraints.
	 */
	@Target({ ElementType.METHOD, ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface TextsSettings {

		/**
		 * Minimum length of contained string.<br>
		 * -1 (the default value) means no minimum length required.<br>
		 * Set to 1 or greater to make a field required.
		 */
		int minLength() default -1;

		/**
		 * Maximum length of contained string.<br>
		 * -1 (the default value) means no maximum length, to put on not mandatory
		 * fields.<br>
		 * Set to 1 or greater to put a limit.
		 */
		int maxLength() default -1;
	}

	/**
	 * The defaults of 20 columns and 2 rows match the HTML textarea defaults.
	 */
	@Target({ ElementType.METHOD, ElementType.FIELD })
	@Retention(RetentionPolicy.RUNTIME)
	public @interface TextareaSettings {

		/**
		 * Optional number of cols as in textarea HTML primitive.
		 */
		int cols() default 20;

		/**
		 * Optional number of rows as in textarea HTML primitive.
		 */
		int rows() default 2;
	}

	@Retention(RetentionPolicy.RUNTIME)
	public @interface Depends {

		/**
		 * Name of field this widget depends on. If not populated, this means dependency
		 * with parent (so has to be resolved at time since there is not real parent
		 * group). Group names are using slash (/) as separator here.
		 */
		String name();

		/**
		 * Tells that <code>selector</code> parameter has to be applied from self, instead
		 * of parent.
		 */
		boolean self() default false;

		/**
		 * CSS selector from dependency widget component (like groups tree in layout)
		 */
		String selector() default "";

		/**
		 * Means how dependency is behaving, show/hide by default
		 */
		DependencyBehavior behavior() default DependencyBehavior.SHOW_HIDE;
	}

	/**
	 * SHOW_HIDE is the value Depends.behavior() falls back to.
	 */
	public enum DependencyBehavior {
		/**
		 * By default this means showing/hiding targeted fields.
		 * <p>
		 * On group, means showing the whole group, unless the trigger reset it.
		 * <p>
		 * On group field, means enabling/disabling fields accordingly within the group;
		 */
		SHOW_HIDE,
		/**
		 * Enabling/disabling targeted fields.
		 * <p>
		 * On group, means enabling/disabling the whole group, unless the trigger reset it
		 */
		ENABLE_DISABLE,
		/**
		 * Disable/enable the write mode of targeted widget, i.e. readonly/readwrite. May be
		 * combined with enable/disable behavior, resetting in each scenario.
		 */
		READWRITE_READONLY;
	}
}
