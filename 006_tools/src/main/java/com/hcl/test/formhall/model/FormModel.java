/*
 * Describes a form as a tree of nested static types. The top level holds a list of Field and two
 * FormContext objects, and each Field may hold its own list of Field. Leaf types carry buttons,
 * messages, choices, constraints, dependencies and textarea sizes. All nine types use NON_NULL
 * inclusion, so Jackson drops null members, yet primitive members are always written. The two
 * definition getters on Field are hidden from Jackson, and getOuterGroup derives the enclosing
 * group's name from whichever of them is set.
 */
package com.hcl.test.formhall.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.hcl.test.formhall.annotations.FormDefinition;
import com.hcl.test.formhall.annotations.FormDefinition.DependencyBehavior;
import com.hcl.test.formhall.annotations.FormDefinition.FieldType;
import com.hcl.test.formhall.annotations.FormDefinition.FieldsGroup;

import java.util.List;

/**
 * The form description built by FormHallBuilder from a class annotated with {@link FormDefinition}:
 * its fields and groups, and the contexts of its creation and edition forms. It is sent as JSON, so
 * unset members are left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FormModel {

	/**
	 * May nest to any depth, since a member whose own fields list is non-null holds further
	 * members.
	 */
	private List<Field> fields;
	private FormContext creation;
	private FormContext edition;

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public FormContext getCreation() {
		return creation;
	}

	public void setCreation(FormContext creation) {
		this.creation = creation;
	}

	public FormContext getEdition() {
		return edition;
	}

	public void setEdition(FormContext edition) {
		this.edition = edition;
	}

	/**
	 * A field, or a group when {@link #getFields()} is not null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Field {
		private FieldType type;
		private String name;
		private String title;
		private String label;
		private String placeholder;
		private String itemsUrl;
		/**
		 * Declared as Object, so Jackson writes it with its runtime type: a JSON boolean or a JSON
		 * string.
		 */
		private Object defaultValue;
		/**
		 * Boxed, so an unset width or step is null and left out of the JSON, where an int would
		 * always write 0.
		 */
		private Integer width;
		private Integer step;
		private List<ChoiceItem> items;
		private TextareaSettings textareaSettings;
		private Constraints constraints;
		private Depends depends;
		private List<Field> fields;
		private FormDefinition.Field fieldDefinition;
		private FieldsGroup fieldsGroupDefinition;

		public FieldType getType() {
			return type;
		}

		public void setType(FieldType type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getPlaceholder() {
			return placeholder;
		}

		public void setPlaceholder(String placeholder) {
			this.placeholder = placeholder;
		}

		public String getItemsUrl() {
			return itemsUrl;
		}

		public void setItemsUrl(String itemsUrl) {
			this.itemsUrl = itemsUrl;
		}

		/**
		 * A Boolean for checkboxes, a String otherwise.
		 */
		public Object getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
		}

		public Integer getWidth() {
			return width;
		}

		public void setWidth(Integer width) {
			this.width = width;
		}

		public Integer getStep() {
			return step;
		}

		public void setStep(Integer step) {
			this.step = step;
		}

		/**
		 * NON_NULL drops only null, so an empty items list is still written as [].
		 */
		public List<ChoiceItem> getItems() {
			return items;
		}

		public void setItems(List<ChoiceItem> items) {
			this.items = items;
		}

		public TextareaSettings getTextareaSettings() {
			return textareaSettings;
		}

		public void setTextareaSettings(TextareaSettings textareaSettings) {
			this.textareaSettings = textareaSettings;
		}

		public Constraints getConstraints() {
			return constraints;
		}

		public void setConstraints(Constraints constraints) {
			this.constraints = constraints;
		}

		public Depends getDepends() {
			return depends;
		}

		public void setDepends(Depends depends) {
			this.depends = depends;
		}

		/**
		 * The members of a group; null for a plain field.
		 */
		public List<Field> getFields() {
			return fields;
		}

		/**
		 * Any non-null list, even an empty one, makes this Field a group; an empty list is still
		 * written.
		 */
		public void setFields(List<Field> fields) {
			this.fields = fields;
		}

		/**
		 * The annotation this field was built from, for the builder only.
		 */
		@JsonIgnore
		public FormDefinition.Field getFieldDefinition() {
			return fieldDefinition;
		}

		public void setFieldDefinition(FormDefinition.Field fieldDefinition) {
			this.fieldDefinition = fieldDefinition;
		}

		/**
		 * The annotation this group was built from, for the builder only.
		 */
		@JsonIgnore
		public FieldsGroup getFieldsGroupDefinition() {
			return fieldsGroupDefinition;
		}

		public void setFieldsGroupDefinition(FieldsGroup fieldsGroupDefinition) {
			this.fieldsGroupDefinition = fieldsGroupDefinition;
		}

		/**
		 * The name of the group declared as holding this field or group, taken from its definition;
		 * null when none is declared.
		 */
		@JsonIgnore
		public String getOuterGroup() {
			// fieldDefinition is checked first, so a Field with both definitions set reports the
			// field annotation's group. For example, a field group() of "net" yields "net"; with
			// neither definition set, "" is used and falls through to null.
			String group = fieldDefinition!=null ? fieldDefinition.group() : fieldsGroupDefinition!=null ? fieldsGroupDefinition.group() : "";
			// Maps the empty value to null, so callers test a single absent case.
			return group.isEmpty() ? null : group;
		}
	}

	/**
	 * One of the two contexts held by FormModel.creation and FormModel.edition; buttons and
	 * messages are nested objects, dropped whole when null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class FormContext {
		private String title;
		private String action;
		private Buttons buttons;
		private Messages messages;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public Buttons getButtons() {
			return buttons;
		}

		public void setButtons(Buttons buttons) {
			this.buttons = buttons;
		}

		public Messages getMessages() {
			return messages;
		}

		public void setMessages(Messages messages) {
			this.messages = messages;
		}
	}

	/**
	 * One string per button; any left null is omitted from the JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Buttons {
		private String reset;
		private String submit;
		private String close;

		public String getReset() {
			return reset;
		}

		public void setReset(String reset) {
			this.reset = reset;
		}

		public String getSubmit() {
			return submit;
		}

		public void setSubmit(String submit) {
			this.submit = submit;
		}

		public String getClose() {
			return close;
		}

		public void setClose(String close) {
			this.close = close;
		}
	}

	/**
	 * One string per situation; any left null is omitted from the JSON.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Messages {
		private String pleaseWait;
		private String success;
		private String error;

		public String getPleaseWait() {
			return pleaseWait;
		}

		public void setPleaseWait(String pleaseWait) {
			this.pleaseWait = pleaseWait;
		}

		public String getSuccess() {
			return success;
		}

		public void setSuccess(String success) {
			this.success = success;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}
	}

	/**
	 * One entry of Field.items, pairing a label with a value as plain strings.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class ChoiceItem {
		private String label;
		private String value;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * The bounds and lengths are null when unset.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Constraints {
		/**
		 * Primitive, so required and notBlank are always written, false unless set, even under
		 * NON_NULL.
		 */
		private boolean required;
		private boolean notBlank;
		/**
		 * Long rather than Integer, so a bound may use the full 64-bit range.
		 */
		private Long min;
		private Long max;
		private String pattern;
		/**
		 * Integer rather than Long, so a length limit stays within the int range.
		 */
		private Integer minLength;
		private Integer maxLength;

		public boolean isRequired() {
			return required;
		}

		public void setRequired(boolean required) {
			this.required = required;
		}

		public boolean isNotBlank() {
			return notBlank;
		}

		public void setNotBlank(boolean notBlank) {
			this.notBlank = notBlank;
		}

		public Long getMin() {
			return min;
		}

		public void setMin(Long min) {
			this.min = min;
		}

		public Long getMax() {
			return max;
		}

		public void setMax(Long max) {
			this.max = max;
		}

		public String getPattern() {
			return pattern;
		}

		public void setPattern(String pattern) {
			this.pattern = pattern;
		}

		public Integer getMinLength() {
			return minLength;
		}

		public void setMinLength(Integer minLength) {
			this.minLength = minLength;
		}

		public Integer getMaxLength() {
			return maxLength;
		}

		public void setMaxLength(Integer maxLength) {
			this.maxLength = maxLength;
		}
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class Depends {
		private String name;
		private String selector;
		/**
		 * Primitive, so self is always written, false unless set.
		 */
		private boolean self;
		private DependencyBehavior behavior;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSelector() {
			return selector;
		}

		public void setSelector(String selector) {
			this.selector = selector;
		}

		public boolean isSelf() {
			return self;
		}

		public void setSelf(boolean self) {
			this.self = self;
		}

		public DependencyBehavior getBehavior() {
			return behavior;
		}

		public void setBehavior(DependencyBehavior behavior) {
			this.behavior = behavior;
		}
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class TextareaSettings {
		/**
		 * Plain ints, so both sizes appear in the JSON even when never set, as 0; NON_NULL has no
		 * effect on them.
		 */
		private int cols;
		private int rows;

		public int getCols() {
			return cols;
		}

		public void setCols(int cols) {
			this.cols = cols;
		}

		public int getRows() {
			return rows;
		}

		public void setRows(int rows) {
			this.rows = rows;
		}
	}
}
