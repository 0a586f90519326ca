/*
 * Builds a FormModel, a tree of Field models plus optional creation and edition contexts, by
 * reflecting over a class and its superclasses. Groups declared on the class or on properties, and
 * fields declared on Java fields or bean accessors, are collected superclass-first. Each is turned
 * into a Field with translated texts, choice items and validation constraints. The fields are then
 * ordered: class-level groups first, then ungrouped fields, then groups nested under their outer
 * group or placed by depends, insertBefore or insertAfter rules. A property whose type is a POJO
 * recurses into that type with a bracketed name prefix, and a set of classes on the current path
 * detects cycles.
 */
package com.hcl.test.formhall.tools;

import com.hcl.test.formhall.annotations.FormDefinition;
import com.hcl.test.formhall.annotations.FormDefinition.FieldType;
import com.hcl.test.formhall.annotations.FormDefinition.FieldsGroup;
import com.hcl.test.formhall.annotations.FormDefinition.Step;
import com.hcl.test.formhall.annotations.FormDefinition.TextareaSettings;
import com.hcl.test.formhall.annotations.FormDefinition.TextsSettings;
import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.formhall.model.FormModel.Buttons;
import com.hcl.test.formhall.model.FormModel.ChoiceItem;
import com.hcl.test.formhall.model.FormModel.Constraints;
import com.hcl.test.formhall.model.FormModel.Depends;
import com.hcl.test.formhall.model.FormModel.Field;
import com.hcl.test.formhall.model.FormModel.FormContext;
import com.hcl.test.formhall.model.FormModel.Messages;
import com.hcl.test.nls.support.INLSProvider;
import com.hcl.test.nls.support.annotations.NLSSupport;
import com.hcl.test.nls.support.annotations.NLSSupportClass;
import com.hcl.test.nls.support.tools.NLSProviderFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.AssertTrue;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Only the static entry points create instances, and each instance holds the locale, variables,
 * NLS cache and recursion state for a single build.
 */
public final class FormHallBuilder {
	private static Log log = LogFactory.getLog(FormHallBuilder.class);
	
	/**
	 * Pairs a reflected Java field or bean accessor with the class that declares it, so that its
	 * texts are translated through that class's NLS provider.
	 */
	private static class FieldDefinition {
		private Class<?> definingClass;
		private AccessibleObject accessible;
	}
	
	/**
	 * definingClass is set only for class-level groups and accessible only for groups declared on
	 * a property; addGroupDefinition is always called with exactly one of the two.
	 */
	private static class GroupDefinition {
		private Class<?> definingClass;
		private AccessibleObject accessible;
		private FieldsGroup fieldsGroup;
	}
	
	/**
	 * Passing no locale disables translation, so every text in the model is its raw L10N code.
	 */
	public static FormModel getFormModel(Class<?> clazz) {
		return getFormModel(clazz, null);
	}
	
	public static FormModel getFormModel(Class<?> clazz, Locale locale) {
		FormDefinition form = clazz.getAnnotation(FormDefinition.class);
		if (form!=null) {
			FormHallBuilder builder = new FormHallBuilder(form, locale);
			return builder.build(clazz);
		}
		return null;
	}
	
	public static FormModel getFormModel(Class<?> clazz, FormContext creation, FormContext edition, Locale locale) {
		return getFormModel(clazz, creation, edition, locale, null);
	}
	
	public static FormModel getFormModel(Class<?> clazz, FormContext creation, FormContext edition, Locale locale, Map<String,String> variables) {
		FormHallBuilder builder = new FormHallBuilder(locale);
		if (variables!=null && !variables.isEmpty()) builder.withVariables(variables);
		FormModel formModel = builder.build(clazz);
		formModel.setCreation(creation);
		formModel.setEdition(edition);
		return formModel;
	}
	
	public static List<Class<?>> getModeledClasses(Class<?> clazz) {
		FormDefinition form = clazz.getAnnotation(FormDefinition.class);
		if (form!=null) {
			FormHallBuilder builder = new FormHallBuilder(form);
			return builder.collectClasses(clazz);
		}
		return null;
	}
	
	/**
	 * Null when the builder was created from a locale only, in which case build skips the creation
	 * and edition contexts.
	 */
	private FormDefinition form;
	/**
	 * A null locale makes both translate methods return the code unchanged.
	 */
	private Locale locale;
	private Map<String,String> variables;
	/**
	 * Classes on the current recursion path of buildFrom(Class, String): each is added on entry
	 * and removed on exit.
	 */
	private Set<Class<?>> exploringClasses;
	/**
	 * Caches only non-null providers, so a class without one is looked up again and warned about
	 * on every translation.
	 */
	private Map<Class<?>, INLSProvider> nlsProviders;
	
	private FormHallBuilder(FormDefinition form) {
		this(form, Locale.ENGLISH);
	}
	
	private FormHallBuilder(Locale locale) {
		this(null, locale);
	}
	
	private FormHallBuilder(FormDefinition form, Locale locale) {
		this.form = form;
		this.locale = locale;
		exploringClasses = new HashSet<>();
		nlsProviders = new HashMap<>();
	}
	
	private void withVariables(Map<String,String> variables) {
		this.variables = variables;
	}
	
	/**
	 * Callers check optional codes for emptiness before calling, but context titles, button and
	 * message codes are passed unconditionally, so an empty one of those throws here. When no
	 * provider exists, the code itself is returned after a warning.
	 */
	private String translate(String code, Class<?> clazz) {
		if (code.isEmpty()) throw new IllegalArgumentException("code is empty");
		if (locale!=null) {
			INLSProvider nlsProvider = nlsProviders.get(clazz);
			if (nlsProvider==null) {
				nlsProvider = NLSProviderFactory.getNLSProvider(clazz);
				if (nlsProvider!=null) nlsProviders.put(clazz, nlsProvider);
			}
			if (nlsProvider!=null) return nlsProvider.getMessage(code, locale);
			log.warn("No @"+NLSSupport.class.getSimpleName()+" neither @"+NLSSupportClass.class.getSimpleName()+" is set for "+clazz);
		}
		return code;
	}
	
	/**
	 * Tries the alternate class's provider first, which is not cached, and otherwise falls back to
	 * the cached lookup for clazz. This lets enum choice labels come from the enum's own bundle
	 * before the form class's.
	 */
	private String translate(String code, Class<?> clazz, Class<?> alternate) {
		if (locale!=null) {
			INLSProvider nlsProvider = NLSProviderFactory.getNLSProvider(alternate);
			if (nlsProvider!=null) return nlsProvider.getMessage(code, locale);
			return translate(code, clazz);
		}
		return code;
	}
	
	private FormModel build(Class<?> clazz) {
		FormModel formModel = new FormModel();
		// The empty prefix makes top-level field names plain property names.
		formModel.setFields(buildFrom(clazz, ""));
		if (form!=null) {
			formModel.setCreation(buildFrom(form.creation(), clazz));
			formModel.setEdition(buildFrom(form.edition(), clazz));
		}
		return formModel;
	}

	/**
	 * The title, buttons and messages are all translated through the form class.
	 */
	private FormContext buildFrom(FormDefinition.FormContext formContext, Class<?> clazz) {
		FormContext formContextModel = new FormContext();
		formContextModel.setTitle(translate(formContext.titleL10N(), clazz));
		formContextModel.setAction(formContext.action());
		formContextModel.setButtons(buildFrom(formContext.buttons(), clazz));
		formContextModel.setMessages(buildFrom(formContext.messages(), clazz));
		return formContextModel;
	}

	private Buttons buildFrom(FormDefinition.Buttons buttons, Class<?> clazz) {
		Buttons buttonsModel = new Buttons();
		buttonsModel.setReset(translate(buttons.resetL10N(), clazz));
		buttonsModel.setSubmit(translate(buttons.submitL10N(), clazz));
		buttonsModel.setClose(translate(buttons.closeL10N(), clazz));
		return buttonsModel;
	}

	private Messages buildFrom(FormDefinition.Messages messages, Class<?> clazz) {
		Messages messagesModel = new Messages();
		messagesModel.setPleaseWait(translate(messages.pleaseWaitL10N(), clazz));
		messagesModel.setSuccess(translate(messages.successL10N(), clazz));
		messagesModel.setError(translate(messages.errorL10N(), clazz));
		return messagesModel;
	}
	
	private List<Field> buildFrom(Class<?> clazz, String prefix) {
		// Throws when a POJO property leads back to a class already being expanded. For example, A
		// has a group property of type B, and B has one of type A.
		if (exploringClasses.contains(clazz)) throw new Error("Recursivity cycle detected around "+clazz+"; current path is "+prefix);
		exploringClasses.add(clazz);
		
		// Collect groups
		Map<String,GroupDefinition> definitions = new LinkedHashMap<>();
		// Superclass groups come first. The LinkedHashMap keeps this declaration order, which
		// later decides insertion order.
		collectFieldsGroups(clazz, definitions);
		
		// Create fields groups models
		final Map<String, Field> groupsModel = new LinkedHashMap<>();
		// A group declared on a property has no definingClass: its title is translated through the
		// class that declares the property.
		for (GroupDefinition definition : definitions.values())
			groupsModel.put(definition.fieldsGroup.name(), buildFrom(definition.fieldsGroup, definition.definingClass!=null ? definition.definingClass : ((Member)definition.accessible).getDeclaringClass(), prefix));
		
		// Collect fields
		Map<String,FieldDefinition> fields = new LinkedHashMap<>();
		// Keyed by property name, so a subclass property with the same name replaces the
		// superclass entry while keeping its earlier position in the map.
		collectFields(clazz, fields);
		
		// Create fields and add them to their fields group
		List<Field> noGroupFields = new ArrayList<>(); // these fields will be ordered later
		// Grouped fields are inserted into their group's list right away; ungrouped ones wait in
		// noGroupFields until the class-level groups are placed.
		for (String name : fields.keySet())
			createFieldModel(fields.get(name).definingClass, prefix, name, fields.get(name).accessible, groupsModel, noGroupFields);
		
		// Order fields among their group, starting with fields not belonging to a fields group and not depending on another group
		// (dependings groups will be added to their outer group recursively)
		List<Field> fieldsModel = new ArrayList<>();
		// Class-level groups go first, superclass groups before subclass groups.
		insertClassLevelGroups(clazz, definitions, groupsModel, fieldsModel);
		// With null pendings, any field that cannot be positioned by its rules is appended at the
		// end instead of being dropped.
		for (Field noGroupField : noGroupFields)
			insertModel(fieldsModel, noGroupField, clazz.getSimpleName(), null);
		// ... and add all groups not belonging to an outer group
		for (Field groupModel : groupsModel.values()) {
			// A group whose outer name is not a known group is placed at top level. insertModel
			// skips models already in the target list, so the class-level groups inserted above
			// are not added twice.
			Field outerGroupModel = groupModel.getOuterGroup()==null ? null : groupsModel.get(groupModel.getOuterGroup());
			if (outerGroupModel==null)
				insertModel(fieldsModel, groupModel, "noGroupField of "+clazz.getSimpleName(), null);
			else
				insertModel(outerGroupModel.getFields(), groupModel, outerGroupModel.getName(), null);
		}
		
		// Removing the class allows it to appear again in a sibling branch, e.g. two properties of
		// the same POJO type.
		exploringClasses.remove(clazz);
		return fieldsModel;
	}
	
	/**
	 * Recurses up to the root class first, so group names are checked for uniqueness across the
	 * whole hierarchy.
	 */
	private void collectFieldsGroups(Class<?> clazz, Map<String, GroupDefinition> definitions) throws Error {
		if (clazz.getSuperclass()!=null) collectFieldsGroups(clazz.getSuperclass(), definitions);
		
		FieldsGroup[] groups = clazz.getAnnotationsByType(FieldsGroup.class);
		if (groups!=null) {
			for (FieldsGroup group : groups) {
				addGroupDefinition(clazz, null, definitions, group);
			}
		}
		
		// A group annotation on a Java field marks a POJO property; its group is registered now so
		// other properties can name it as their outer group.
		for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(FieldsGroup.class)) addPOJOFieldGroup(field, definitions);
		}
		
		// Only methods that are the read or write method of a bean property count. If
		// introspection fails, the error is logged and this class's method-level groups are
		// skipped.
		try {
			BeanInfo info = Introspector.getBeanInfo(clazz);
			PropertyDescriptor[] props = info.getPropertyDescriptors();
			for (Method method : clazz.getDeclaredMethods()) {
				String fieldName = getFieldName(method, props);
				if (fieldName!=null && method.isAnnotationPresent(FieldsGroup.class)) addPOJOFieldGroup(method, definitions);
			}
		}
		catch (IntrospectionException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Property-level groups record the member and no class; buildFrom(Class, String) derives the
	 * translation class from the member's declaring class.
	 */
	private void addPOJOFieldGroup(AccessibleObject accessible, Map<String, GroupDefinition> definitions) {
		FieldsGroup group = accessible.getAnnotation(FieldsGroup.class);
		addGroupDefinition(null, accessible, definitions, group);
	}
	
	/**
	 * A second group with the same name anywhere in the hierarchy throws. The message names the
	 * earlier declaring class or member.
	 */
	private void addGroupDefinition(Class<?> clazz, AccessibleObject accessible, Map<String, GroupDefinition> definitions, FieldsGroup group) throws Error {
		GroupDefinition existing = definitions.get(group.name());
		if (existing!=null) throw new Error("@FormDefinition."+FieldsGroup.class.getSimpleName()+" with name "+group.name()+" is already declared in "+(existing.definingClass!=null ? existing.definingClass : existing.accessible));
		GroupDefinition definition = new GroupDefinition();
		definition.definingClass = clazz;
		definition.accessible = accessible;
		definition.fieldsGroup = group;
		definitions.put(group.name(), definition);
	}
	
	/**
	 * Builds an empty group model. Its children are filled in later by insertModel, and its
	 * depends name gets the same prefix as property names.
	 */
	private Field buildFrom(FormDefinition.FieldsGroup group, Class<?> clazz, String prefix) {
		Field groupModel = new Field();
		groupModel.setFieldsGroupDefinition(group);
		groupModel.setType(FormDefinition.FieldType.group);
		groupModel.setName(group.name());
		// The title is set only when a code is given, which avoids translate's empty-code
		// exception.
		if (!group.titleL10N().isEmpty()) groupModel.setTitle(translate(group.titleL10N(), clazz));
		groupModel.setDepends(buildFrom(group.depends(), prefix));
		groupModel.setFields(new ArrayList<>());
		groupModel.setWidth(group.width());
		return groupModel;
	}

	/**
	 * Recurses to the null superclass of the root class first, so groups are inserted root class
	 * first. Property-level groups have no definingClass and never match here. Groups with an
	 * outer group or a non-self dependency are skipped here and placed by the later loop in
	 * buildFrom.
	 */
	private void insertClassLevelGroups(Class<?> clazz, Map<String, GroupDefinition> definitions, Map<String, Field> groupsModel, List<Field> fieldsModel) {
		if (clazz!=null) {
			insertClassLevelGroups(clazz.getSuperclass(), definitions, groupsModel, fieldsModel);
			
			for (GroupDefinition definition : definitions.values()) {
				Field fieldModel = groupsModel.get(definition.fieldsGroup.name());
				if (clazz==definition.definingClass && (fieldModel.getDepends()==null || fieldModel.getDepends().isSelf()) && fieldModel.getOuterGroup()==null) {
					insertModel(fieldsModel, fieldModel, clazz.getSimpleName());
				}
			}
		}
	}

	/**
	 * Anything parked in pendings is not added to fields; it only appears in the debug log.
	 */
	private void insertModel(List<Field> fields, Field fieldModel, String outerName) {
		List<Field> pendings = new ArrayList<>();
		insertModel(fields, fieldModel, outerName, pendings);
		if (log.isDebugEnabled() && !pendings.isEmpty()) log.debug("Pending fields still to be added: "+pendings);
	}
	/**
	 * Placement is tried in this order: shedInParent flattening, placement after a depended-on
	 * property, insertBefore, insertAfter, then appending. A model already in the list (by equals)
	 * is ignored.
	 */
	private void insertModel(List<Field> fields, Field fieldModel, String outerName, List<Field> pendings) {
		boolean debugDepends = log.isDebugEnabled();
		if (!fields.contains(fieldModel)) {
			// A shedInParent group is never inserted itself. Its children go straight into the
			// parent list, each with the same pendings list as the group.
			if (fieldModel.getFieldsGroupDefinition()!=null && fieldModel.getFieldsGroupDefinition().shedInParent()) {
				for (Field flushingField : fieldModel.getFields()) insertModel(fields, flushingField, outerName, pendings);
				return;
			}
			
			Depends depends = fieldModel.getDepends();
			// Places the model after the property it depends on and after any following siblings
			// that depend on the same property. Trace: for [a, b(depends a), c] and a group
			// depending on a, the tester marks a as found, passes b, and returns true at c, giving
			// [a, b, group, c].
			if (depends!=null && !depends.isSelf()) {
				final String dependsPropertyName = depends.getName();
				// A one-element array lets the anonymous tester keep the found flag between calls.
				final boolean[] foundProperty = new boolean[] { false };
				if (insertConditional(fields, fieldModel, new InsertBeforeTester() {
					@Override
					public boolean wouldInsertBefore(Field current) {
						if (debugDepends) log.debug("wouldInsertBefore: "+dependsPropertyName+" vs "+current.getType()+" "+current.getName());
						if (foundProperty[0]) {
							Depends currentDepends = current.getDepends();
							if (currentDepends==null || !currentDepends.getName().equals(dependsPropertyName)) {
								return true;
							}
						} else {
							// A plain field matches by its own name, and a group matches when the
							// property sits anywhere inside it, so the model goes after the whole
							// group holding it.
							if (current.getFields()==null && current.getName().equals(dependsPropertyName)) {
								foundProperty[0] = true;
							} else if (current.getFields()!=null && lookupProperty(current.getFields(), dependsPropertyName, debugDepends)) {
								foundProperty[0] = true;
							}
						}
						return false;
					}
				})) {
					log.debug("Inserting depending group "+fieldModel.getName()+" to "+outerName+" after "+dependsPropertyName);
					return;
				}
				// When the property was found but nothing follows it except its dependents, the
				// tester never returns true. Execution then falls through and normally ends by
				// appending, which is directly after it.
				if (!foundProperty[0] && pendings!=null) {
					pendings.add(fieldModel);
					return;
				}
			}
			
			
			// An empty insertBefore attribute means no rule.
			final String insertBefore = fieldModel.getFieldsGroupDefinition()!=null && fieldModel.getFieldsGroupDefinition().insertBefore().length()>0 ? fieldModel.getFieldsGroupDefinition().insertBefore() : null;
			if (insertBefore!=null) {
				// The model goes just before the first sibling with that name; if there is none,
				// it is parked when a pendings list is given.
				if (insertConditional(fields, fieldModel, new InsertBeforeTester() {
					@Override
					public boolean wouldInsertBefore(Field current) {
						return current.getName().equals(insertBefore);
					}
				})) {
					log.debug("Inserting group "+fieldModel.getName()+" to "+outerName+" before "+insertBefore);
					return;
				}
				if (pendings!=null) {
					pendings.add(fieldModel);
					return;
				}
			}
			
			// Trace for [x, y, z] with insertAfter "y": x gives false, y sets found and gives
			// false, and z gives true, so the model lands at index 2. If y is last, no index is
			// found, so the model is parked when pendings is given, or appended otherwise.
			final String insertAfter = fieldModel.getFieldsGroupDefinition()!=null && fieldModel.getFieldsGroupDefinition().insertAfter().length()>0 ? fieldModel.getFieldsGroupDefinition().insertAfter() : null;
			if (insertAfter!=null) {
				final boolean[] foundProperty = new boolean[] { false };
				if (insertConditional(fields, fieldModel, new InsertBeforeTester() {
					@Override
					public boolean wouldInsertBefore(Field current) {
						if (foundProperty[0]) return true;
						if (current.getName().equals(insertAfter)) foundProperty[0] = true;
						return false;
					}
				})) {
					log.debug("Inserting group "+fieldModel.getName()+" to "+outerName+" after "+insertAfter);
					return;
				}
				if (pendings!=null) {
					pendings.add(fieldModel);
					return;
				}
			}
			
			log.debug("Inserting "+fieldModel.getType().name()+" "+fieldModel.getName()+" at the end of "+outerName);
			fields.add(fieldModel);
		}
	}
	
	/**
	 * Searches group children depth-first. A group's own name never matches; only non-group names
	 * do.
	 */
	private boolean lookupProperty(List<Field> fields, String propertyName, boolean debug) {
		for (Field current : fields) {
			if (debug) log.debug("lookupProperty: "+propertyName+" vs "+current.getType()+" "+current.getName());
			if (current.getType()==FormDefinition.FieldType.group) {
				if (lookupProperty(current.getFields(), propertyName, debug)) return true;
			} else if (current.getName().equals(propertyName)) return true;
		}
		return false;
	}
	
	/**
	 * Called for each list element in order; the first true result gives the insertion index.
	 */
	private interface InsertBeforeTester {
		boolean wouldInsertBefore(Field current);
	}
	
	/**
	 * Inserts before the first element the tester accepts. It returns immediately after adding, so
	 * the for-each loop never continues over the modified list. Returns false and leaves the list
	 * untouched when nothing matches.
	 */
	private boolean insertConditional(List<Field> fields, Field fieldModel, InsertBeforeTester insertAtTester) {
		int index = 0;
		for (Field current : fields) {
			if (insertAtTester.wouldInsertBefore(current)) {
				fields.add(index, fieldModel);
				return true;
			}
			index++;
		}
		return false;
	}

	/**
	 * An empty name means no dependency. The name is prefixed like property names so it can match
	 * generated names: prefix "address" and name "country" give "address[country]".
	 */
	private Depends buildFrom(FormDefinition.Depends depends, String prefix) {
		if (!depends.name().isEmpty()) {
			Depends dependsModel = new Depends();
			dependsModel.setName(buildPropertyName(prefix, depends.name()));
			dependsModel.setSelf(depends.self());
			dependsModel.setSelector(depends.selector());;
			dependsModel.setBehavior(depends.behavior());;
			return dependsModel;
		}
		return null;
	}
	
	/**
	 * Walks superclasses first. Within one class, an annotated accessor replaces the entry of an
	 * annotated Java field with the same property name, because Java fields are processed first.
	 */
	private void collectFields(Class<?> clazz, Map<String, FieldDefinition> fields) {
		if (clazz.getSuperclass()!=null) collectFields(clazz.getSuperclass(), fields);
		
		for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(FormDefinition.Field.class) || field.isAnnotationPresent(FormDefinition.FieldsGroup.class)) {
				FieldDefinition fieldDefinition = new FieldDefinition();
				fieldDefinition.definingClass = clazz;
				fieldDefinition.accessible = field;
				fields.put(field.getName(), fieldDefinition);
			}
		}
		
		try {
			BeanInfo info = Introspector.getBeanInfo(clazz);
			PropertyDescriptor[] props = info.getPropertyDescriptors();
			for (Method method : clazz.getDeclaredMethods()) {
				String fieldName = getFieldName(method, props);
				if (fieldName!=null && (method.isAnnotationPresent(FormDefinition.Field.class) || method.isAnnotationPresent(FormDefinition.FieldsGroup.class)) ) {
					FieldDefinition fieldDefinition = new FieldDefinition();
					fieldDefinition.definingClass = clazz;
					fieldDefinition.accessible = method;
					fields.put(fieldName, fieldDefinition);
				}
			}
		}
		catch (IntrospectionException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Matches a method only if it is a property's getter or setter, e.g. getFooBar gives "fooBar";
	 * any other method gives null.
	 */
	private String getFieldName(Method method, PropertyDescriptor[] props) {
		for (PropertyDescriptor desc : props) {
			if (method.equals(desc.getWriteMethod()) || method.equals(desc.getReadMethod())) return desc.getName();
		}
		return null;
	}
	
	private void createFieldModel(Class<?> clazz, String prefix, String name, AccessibleObject accessible, Map<String, Field> groupsModel, List<Field> noGroupFields) {
		FormDefinition.Field field = accessible.getAnnotation(FormDefinition.Field.class);
		FormDefinition.FieldsGroup[] fieldsGroups = accessible.getAnnotationsByType(FormDefinition.FieldsGroup.class);
		
		// A repeatable group annotation is still limited to one per property.
		if (fieldsGroups.length>1) throw new Error("Only one @"+FormDefinition.FieldsGroup.class.getSimpleName()+" is allowed on property "+name+" in "+clazz);
		FormDefinition.FieldsGroup fieldsGroup = fieldsGroups.length>0 ? fieldsGroups[0] : null;
		
		if (field!=null && fieldsGroup!=null) throw new Error("Only one @"+FormDefinition.Field.class.getSimpleName()+" or @"+FormDefinition.FieldsGroup.class.getSimpleName()+" is allowed on property "+name+" in "+clazz);
		
		// POJO properties must be groups, since only a group recurses into the property's type.
		Class<?> fieldType = getType(accessible);
		if (isPOJOType(fieldType) && fieldsGroup==null) {
			throw new Error("Property of POJO "+fieldType+" ("+name+" in "+clazz+") must be annotated with a @"+FormDefinition.FieldsGroup.class.getSimpleName());
		}
		
		// collectFields records only properties carrying one of the two annotations, so when field
		// is null, fieldsGroup is set.
		String outerGroupName = field!=null ? field.group() : fieldsGroup.group();
		// Only groups already in groupsModel can be found. Class-level groups and POJO groups from
		// earlier properties are there; a POJO group of a later property is still its placeholder,
		// whose fields are carried over when that property is built.
		Field outerGroupModel = groupsModel.get(outerGroupName);
		// A property naming an unknown outer group is logged and left out of the model.
		if (!outerGroupName.isEmpty() && outerGroupModel==null) {
			log.error("group "+outerGroupName+" doesn't exist: check group of field "+name+" in "+clazz);
		}
		else {
			Field fieldModel = null;
			if (field!=null) {
				// Simple POJO field: create it and add it to its group
				if (outerGroupModel!=null || outerGroupName.isEmpty()) fieldModel = buildFrom(clazz, prefix, name, accessible, field);
			}
			else {
				// POJO group: create it and add it to the flat list of all groups
				fieldModel = buildFrom(fieldsGroup, clazz, prefix);
				// Recursion extends the prefix: property "address" of a top-level class gives
				// "address", its property "geo" gives "address[geo]", and "lat" inside that gives
				// "address[geo][lat]".
				fieldModel.setFields(buildFrom(getType(accessible), buildPropertyName(prefix, name)));
				// The placeholder is the empty model built from collectFieldsGroups for this same
				// group name. Fields from earlier properties that named it as their outer group
				// are moved after the POJO's own fields. The map entry is then replaced so later
				// lookups and the final ordering use the filled model.
				Field placeholder = groupsModel.get(fieldsGroup.name());
				if (placeholder!=null) {
					for (Field earlier : placeholder.getFields()) insertModel(fieldModel.getFields(), earlier, fieldsGroup.name());
				}
				groupsModel.put(fieldsGroup.name(), fieldModel);
			}
			// Nests the model in its outer group when it has one, otherwise keeps it for ordering
			// at top level.
			if (outerGroupModel!=null)
				insertModel(outerGroupModel.getFields(), fieldModel, outerGroupName);
			else
				insertModel(noGroupFields, fieldModel, "noGroupField of "+clazz.getSimpleName());
		}
	}
	
	/**
	 * All rule violations from checkProperties are gathered and thrown together as one Error
	 * listing them.
	 */
	private Field buildFrom(Class<?> clazz, String prefix, String name, AccessibleObject accessible, FormDefinition.Field field) throws Error {
		List<Error> errors = new ArrayList<>();
		// With inferFromPropertyType the type comes from the Java type, so the later switch in
		// checkProperties never sees that value.
		FieldType type = field.type()==FieldType.inferFromPropertyType ? inferType(accessible) : field.type();
		if (checkProperties(field, type, accessible, errors)) {
			Field fieldModel = new Field();
			fieldModel.setFieldDefinition(field);
			fieldModel.setType(type);
			fieldModel.setName(buildPropertyName(prefix, name));
			if (!field.labelL10N().isEmpty()) fieldModel.setLabel(translate(field.labelL10N(), clazz));
			if (!field.placeholderL10N().isEmpty()) fieldModel.setPlaceholder(translate(field.placeholderL10N(), clazz));
			if (field.defaultCheckboxValue()) fieldModel.setDefaultValue(true);
			if (!field.defaultTextValue().isEmpty()) fieldModel.setDefaultValue(field.defaultTextValue());
			// Width is ignored for hidden fields and when it is not positive.
			if (field.width()>0 && !type.equals(FieldType.hidden)) fieldModel.setWidth(field.width());
			// Items are built for explicit choice items, for every radio, and for a select with no
			// items URL; the enum constants serve as a fallback.
			if (field.choiceItems().length>0 || type.equals(FieldType.radio) || (field.choiceItemsUrl().isEmpty() && type.equals(FieldType.select))) buildChoiceItems(clazz, field, accessible, fieldModel);
			if (!field.choiceItemsUrl().isEmpty()) fieldModel.setItemsUrl(replaceVariables(field.choiceItemsUrl()));
			TextareaSettings textareaSettings = accessible.getAnnotation(FormDefinition.TextareaSettings.class);
			if (textareaSettings!=null) {
				FormModel.TextareaSettings textareaSettingsModel = new FormModel.TextareaSettings();
				textareaSettingsModel.setCols(textareaSettings.cols());
				textareaSettingsModel.setRows(textareaSettings.rows());
				fieldModel.setTextareaSettings(textareaSettingsModel);
			}
			Step step = accessible.getAnnotation(FormDefinition.Step.class);
			if (step!=null) fieldModel.setStep(step.value()); 
			fieldModel.setConstraints(buildConstraintsFrom(accessible));
			return fieldModel;
		}
		throw new Error(errors.toString());
	}
	
	/**
	 * Performs a plain substring replacement for each key in map iteration order. For example,
	 * {"${ctx}" → "/app"} turns "${ctx}/items" into "/app/items". Returns the input unchanged when
	 * no variables were given.
	 */
	private String replaceVariables(String from) {
		String to = from;
		if (variables!=null) {
			for (String name : variables.keySet()) {
				to = to.replace(name, variables.get(name));
			}
			return to;
		}
		return to;
	}
	
	/**
	 * An empty prefix marks a top-level property: "city" stays "city", while prefix "address"
	 * gives "address[city]".
	 */
	private String buildPropertyName(String prefix, String name) {
		if (prefix.isEmpty()) return name;
		return prefix+'['+name+']'; 
	}
	
	/**
	 * Any type not listed is a POJO, including Character, collections and subclasses of Date,
	 * since Date is compared exactly.
	 */
	private boolean isPOJOType(Class<?> clazz) {
		return !clazz.isPrimitive() && !clazz.isEnum() && !Boolean.class.equals(clazz) && !Number.class.isAssignableFrom(clazz) && !Date.class.equals(clazz) && !String.class.equals(clazz); 
	}
	
	/**
	 * The switch sets what each type requires or allows, then every check adds its own Error, so
	 * all problems are reported at once. Returns true only when none were found.
	 */
	private boolean checkProperties(FormDefinition.Field field, FieldType type, AccessibleObject accessible, List<Error> errors) {
		boolean requiresLabel10N = false, requiresPlaceholderOrLabelOrDefaultTextValueL10N = false, allowsPlaceholderL10N = false, allowsDefaultTextValue = false,
				allowsTextsSettings = false, allowsTextareaSettings = false,
				allowsDefaultCheckboxValue = false, requiresChoiceItems = false, allowsChoiceItems = false, allowsChoiceItemsUrl = false,
				allowsStep = false;
		switch (type) {
			// These five types have no break, so they also receive everything password gets, plus
			// choice items and an items URL.
			case text:
			case number:
			case email:
			case tel:
			case url:
				allowsChoiceItems = true;
				allowsChoiceItemsUrl = true;
			case password:
				allowsTextsSettings = true;
				requiresPlaceholderOrLabelOrDefaultTextValueL10N = true;
				allowsPlaceholderL10N = true;
				allowsDefaultTextValue = true;
				break;
			case textarea:
				requiresPlaceholderOrLabelOrDefaultTextValueL10N = true;
				allowsPlaceholderL10N = true;
				allowsDefaultTextValue = true;
				allowsTextareaSettings = true;
				break;
			case hidden:
				allowsDefaultTextValue = true;
				break;
			case checkbox:
				allowsDefaultCheckboxValue = true;
				requiresLabel10N = true;
				break;
			// select falls into radio. For an enum property, select accepts no URL, and neither
			// type requires items, since the constants supply them.
			case select:
				allowsChoiceItemsUrl = !getType(accessible).isEnum();
			case radio:
				allowsDefaultTextValue = true;
				requiresChoiceItems = !getType(accessible).isEnum();
				allowsChoiceItems = true;
				break;
			case range:
				requiresLabel10N = true;
				allowsDefaultTextValue = true;
				allowsStep = true;
				break;
			case group:
				break;
			case inferFromPropertyType:
				return true;
		}
		if (requiresLabel10N && field.labelL10N().isEmpty()) {
			errors.add(new Error("FormDefinition.Field of FormDefinition "+type.name()+" defined for "+accessible+": labelL10N must be set to a non empty value"));
		}
		if (!allowsPlaceholderL10N  && !field.placeholderL10N().isEmpty()) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": placeholderL10N must not be set"));
		}
		// A default text value alone also satisfies this rule.
		if (requiresPlaceholderOrLabelOrDefaultTextValueL10N && field.labelL10N().isEmpty() && field.placeholderL10N().isEmpty() && field.defaultTextValue().isEmpty()) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": at least one of labelL10N or placeholderL10N must be set to a non empty value"));
		}
		if (field.defaultCheckboxValue() && !allowsDefaultCheckboxValue) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": defaultCheckboxValue shoud not be set"));
		}
		if (!field.defaultTextValue().isEmpty() && !allowsDefaultTextValue) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": defaultTextValue shoud not be set"));
		}
		// Missing items are an error only when no allowed items URL is present.
		if (field.choiceItems().length==0 && requiresChoiceItems && (!allowsChoiceItemsUrl || field.choiceItemsUrl().isEmpty())) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+(allowsChoiceItemsUrl?": one of choiceItems or choiceItemsUrl is expected":": choiceItems are mandatory")));
		}
		if (field.choiceItems().length>0 && !allowsChoiceItems) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": choiceItems should not be set"));
		}
		if (!field.choiceItemsUrl().isEmpty() && !allowsChoiceItemsUrl) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": choiceItemsUrl should not be set"));
		}
		// When both are allowed, setting both is still an error.
		if (field.choiceItems().length>0 && allowsChoiceItems && !field.choiceItemsUrl().isEmpty() && allowsChoiceItemsUrl) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": choiceItems and choiceItemsUrl should not be set together"));
		}
		TextsSettings textsSettings = accessible.getAnnotation(FormDefinition.TextsSettings.class);
		if (textsSettings!=null && !allowsTextsSettings) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": FormDefinition.TextsSettings should not be set"));
		}
		TextareaSettings textareaSettings = accessible.getAnnotation(FormDefinition.TextareaSettings.class);
		if (textareaSettings!=null && !allowsTextareaSettings) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": FormDefinition.TextareaSettings should not be set"));
		}
		Step step = accessible.getAnnotation(FormDefinition.Step.class);
		if (step!=null && !allowsStep) {
			errors.add(new Error("FormDefinition.Field of type "+type.name()+" defined for "+accessible+": FormDefinition.Step should not be set"));
		}
		return errors.isEmpty();
	}

	/**
	 * Setters return void, so the property type is their parameter type; for getters it is their
	 * return type.
	 */
	private Class<?> getType(AccessibleObject accessible) {
		if (accessible instanceof java.lang.reflect.Field) {
			return ((java.lang.reflect.Field) accessible).getType();
		}
		Method method = (Method)accessible;
		// setters return void: the property type is their parameter type
		if (method.getReturnType().equals(void.class)) return method.getParameterTypes()[0];
		return method.getReturnType();
	}

	private FieldType inferType(AccessibleObject accessible) {
		return inferType(getType(accessible));
	}

	/**
	 * Only primitive boolean maps to checkbox; Boolean, and primitives such as int that are not
	 * Number subtypes, fall through to text.
	 */
	private FieldType inferType(Class<?> clazz) {
		if (boolean.class.isAssignableFrom(clazz)) return FieldType.checkbox;
		if (clazz.isEnum()) return FieldType.radio;
		if (Number.class.isAssignableFrom(clazz)) return FieldType.number;
		return FieldType.text;
	}

	/**
	 * Explicit items default their value to their position: a third item with an empty value gets
	 * "2". Enum constants without an annotation use their name, untranslated, as both label and
	 * value. If there are neither items nor an enum, the list is empty.
	 */
	private void buildChoiceItems(Class<?> clazz, FormDefinition.Field field, AccessibleObject accessible, Field fieldModel) {
		ArrayList<ChoiceItem> items = new ArrayList<>();
		if (field.choiceItems().length>0) {
			int index = 0;
			for (FormDefinition.ChoiceItem choiceItem : field.choiceItems()) {
				ChoiceItem item = new ChoiceItem();
				if (!choiceItem.labelL10N().isEmpty()) item.setLabel(translate(choiceItem.labelL10N(), clazz));
				if (choiceItem.value().isEmpty()) item.setValue(Integer.toString(index));
				else item.setValue(choiceItem.value());
				items.add(item);
				index++;
			}
		} else {
			Class<?> enumType = getType(accessible);
			if (enumType.isEnum()) {
				for (java.lang.reflect.Field enumField : enumType.getDeclaredFields()) {
					if (enumField.isEnumConstant()) {
						ChoiceItem item = new ChoiceItem();
						FormDefinition.ChoiceItem choiceItem = enumField.getAnnotation(FormDefinition.ChoiceItem.class);
						if (choiceItem!=null) {
							// The label is looked up in the enum's own NLS provider first, then
							// through the declaring class.
							if (!choiceItem.labelL10N().isEmpty()) item.setLabel(translate(choiceItem.labelL10N(), clazz, enumType));
							if (choiceItem.value().isEmpty()) item.setValue(enumField.getName());
							else item.setValue(choiceItem.value());
						} else {
							item.setLabel(enumField.getName());
							item.setValue(enumField.getName());
						}
						items.add(item);
					}
				}
			}
		}
		fieldModel.setItems(items);
	}

	private Constraints buildConstraintsFrom(AccessibleObject accessible) {
		Constraints constraintsModel = null;
		if (accessible.getAnnotation(NotNull.class)!=null || accessible.getAnnotation(NotEmpty.class)!=null) {
			constraintsModel = createIfNeeded(constraintsModel);
			constraintsModel.setRequired(true);
		}
		AssertTrue assertTrue = accessible.getAnnotation(AssertTrue.class);
		if (assertTrue!=null) {
			constraintsModel = createIfNeeded(constraintsModel);
			constraintsModel.setRequired(true);
		}
		if (accessible.getAnnotation(NotBlank.class)!=null) {
			constraintsModel = createIfNeeded(constraintsModel);
			constraintsModel.setRequired(true);
			constraintsModel.setNotBlank(true);
		}
		Min min = accessible.getAnnotation(Min.class);
		if (min!=null) {
			constraintsModel = createIfNeeded(constraintsModel);
			constraintsModel.setMin(min.value());
		}
		Max max = accessible.getAnnotation(Max.class);
		if (max!=null) {
			constraintsModel = createIfNeeded(constraintsModel);
			constraintsModel.setMax(max.value());
		}
		Size size = accessible.getAnnotation(Size.class);
		if (size!=null) {
			constraintsModel = createIfNeeded(constraintsModel);
			constraintsModel.setMin((long)size.min());
			constraintsModel.setMax((long)size.max());
		}
		Pattern pattern = accessible.getAnnotation(Pattern.class);
		if (pattern!=null) {
			constraintsModel = createIfNeeded(constraintsModel);
			constraintsModel.setPattern(pattern.regexp());
		}
		// Length limits apply only when positive, so zero means unset.
		TextsSettings textsSettings = accessible.getAnnotation(FormDefinition.TextsSettings.class);
		if (textsSettings!=null) {
			if (textsSettings.minLength()>0) {
				constraintsModel = createIfNeeded(constraintsModel);
				constraintsModel.setMinLength(textsSettings.minLength());
			}
			if (textsSettings.maxLength()>0) {
				constraintsModel = createIfNeeded(constraintsModel);
				constraintsModel.setMaxLength(textsSettings.maxLength());
			}
		}
		return constraintsModel;
	}

	private Constraints createIfNeeded(Constraints constraintsModel) {
		if (constraintsModel==null) constraintsModel = new Constraints();
		return constraintsModel;
	}

	/**
	 * Returns classes superclasses first. The explored list stops repeats and cycles between POJO
	 * types.
	 */
	private List<Class<?>> collectClasses(Class<?> clazz) {
		List<Class<?>> classes = new ArrayList<>();
		List<Class<?>> allExploredClasses = new ArrayList<>();
		collectClasses(clazz, classes, allExploredClasses);
		return classes;
	}
	
	private void collectClasses(Class<?> clazz, List<Class<?>> classes, List<Class<?>> allExploredClasses) {
		// The class is marked before recursing, so a type reached again through a cycle returns at
		// once.
		if (allExploredClasses.contains(clazz)) return;
		allExploredClasses.add(clazz);
		
		if (clazz.getSuperclass()!=null) collectClasses(clazz.getSuperclass(), classes, allExploredClasses);

		// A class is listed if it has @FormDefinition or any annotated Java field or accessor; its
		// superclass is explored either way.
		boolean shouldBeCollected = false;
		if (clazz.isAnnotationPresent(FormDefinition.class)) shouldBeCollected = true;
		for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
			if (field.isAnnotationPresent(FormDefinition.Field.class)) shouldBeCollected = true;
			if (field.isAnnotationPresent(FormDefinition.FieldsGroup.class)) {
				shouldBeCollected = true;
				// Only groups on Java fields lead into their POJO type; groups on accessors mark
				// the class but do not recurse.
				collectClasses(field.getType(), classes, allExploredClasses);
			}
		}
		try {
			BeanInfo info = Introspector.getBeanInfo(clazz);
			PropertyDescriptor[] props = info.getPropertyDescriptors();
			for (Method method : clazz.getDeclaredMethods()) {
				String fieldName = getFieldName(method, props);
				if (fieldName!=null) {
					if (method.isAnnotationPresent(FormDefinition.Field.class))  {
						shouldBeCollected = true;
						// One annotated accessor is enough to list the class, so the scan stops
						// there.
						break;
					}
					if (method.isAnnotationPresent(FormDefinition.FieldsGroup.class))  {
						shouldBeCollected = true;
						break;
					}
				}
			}
		}
		catch (IntrospectionException e) {
			log.error(e.getMessage(), e);
		}
		
		if (shouldBeCollected) {
			classes.add(clazz);
		}
	}

}
