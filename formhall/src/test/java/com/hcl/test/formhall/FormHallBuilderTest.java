/*
 * Checks FormHallBuilder on annotated classes. getFormModel turns a class's @Field and
 * @FieldsGroup annotations into a tree of FormModel fields, with texts looked up in the form
 * bundle for the locale given. The tests walk that tree with names and find, round-trip it through
 * Jackson, and check group placement. Builds of bad definitions must throw an Error.
 */
package com.hcl.test.formhall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotBlank;
import org.hibernate.validator.constraints.NotEmpty;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.test.formhall.annotations.FormDefinition;
import com.hcl.test.formhall.annotations.FormDefinition.Buttons;
import com.hcl.test.formhall.annotations.FormDefinition.ChoiceItem;
import com.hcl.test.formhall.annotations.FormDefinition.Depends;
import com.hcl.test.formhall.annotations.FormDefinition.Field;
import com.hcl.test.formhall.annotations.FormDefinition.FieldType;
import com.hcl.test.formhall.annotations.FormDefinition.FieldsGroup;
import com.hcl.test.formhall.annotations.FormDefinition.FormContext;
import com.hcl.test.formhall.annotations.FormDefinition.Messages;
import com.hcl.test.formhall.annotations.FormDefinition.TextsSettings;
import com.hcl.test.formhall.model.FormModel;
import com.hcl.test.formhall.tools.FormHallBuilder;
import com.hcl.test.nls.support.annotations.NLSSupport;

public class FormHallBuilderTest {

	/**
	 * LOW has a label code and HIGH none; the choices test expects labels Low and HIGH, with the
	 * constant names as values.
	 */
	public enum Level {
		@ChoiceItem(labelL10N = "LOW") LOW, HIGH
	}

	/**
	 * Used as a POJO group in Probe and FieldBeforeItsPojoGroup; its host field appears there as
	 * proxy[host].
	 */
	@NLSSupport(packageNameFromClass = FormHallBuilderTest.class, baseName = "form")
	public static class Proxy {
		@Field(labelL10N = "HOST")
		private String host;
	}

	@NLSSupport(packageNameFromClass = FormHallBuilderTest.class, baseName = "form")
	@FormDefinition(
			creation = @FormContext(titleL10N = "NEW", action = "create",
					buttons = @Buttons(resetL10N = "RESET", submitL10N = "SUBMIT", closeL10N = "CLOSE"),
					messages = @Messages(pleaseWaitL10N = "WAIT", successL10N = "DONE", errorL10N = "FAILED")),
			edition = @FormContext(titleL10N = "EDIT", action = "modify",
					buttons = @Buttons(resetL10N = "RESET", submitL10N = "SUBMIT", closeL10N = "CLOSE"),
					messages = @Messages(pleaseWaitL10N = "WAIT", successL10N = "DONE", errorL10N = "FAILED")))
	@FieldsGroup(name = "server", titleL10N = "SERVER")
	@FieldsGroup(name = "auth", titleL10N = "AUTH", depends = @Depends(name = "secure"))
	public static class Probe {
		// @NotBlank and @Size(max = 255) yield required, notBlank, min 0 and max 255.
		@Field(labelL10N = "HOST", group = "server")
		@NotBlank
		@Size(max = 255)
		private String host;

		// The range gives min 1 and max 65535, while the field stays not required.
		@Field(labelL10N = "PORT", group = "server")
		@Min(1)
		@Max(65535)
		private Integer port;

		// The model's default value for this field is Boolean.TRUE.
		@Field(labelL10N = "SECURE", group = "server", defaultCheckboxValue = true)
		private boolean secure;

		// Has a placeholder but no label, and sits in auth, a group that depends on secure.
		@Field(placeholderL10N = "USER", group = "auth")
		@NotEmpty
		@Pattern(regexp = "[a-z]+")
		@TextsSettings(minLength = 3)
		private String user;

		// The first item has no value, so the model gives it its index, "0".
		@Field(type = FieldType.select, labelL10N = "MODE", defaultTextValue = "safe",
				choiceItems = { @ChoiceItem(labelL10N = "FAST"), @ChoiceItem(labelL10N = "SAFE", value = "safe") })
		private String mode;

		@Field(labelL10N = "LEVEL")
		private Level level;

		// The {{basePath}} variable is replaced only when the caller passes a value for it.
		@Field(type = FieldType.select, labelL10N = "PROFILE", choiceItemsUrl = "{{basePath}}/profiles")
		private String profile;

		// A POJO field turned into a group of Proxy's fields.
		@FieldsGroup(name = "proxy", titleL10N = "PROXY")
		private Proxy proxy;
	}

	/**
	 * Only the given list's own names, not those of nested groups.
	 */
	private static List<String> names(List<FormModel.Field> fields) {
		List<String> names = new ArrayList<>();
		for (FormModel.Field field : fields) names.add(field.getName());
		return names;
	}

	/**
	 * Depth-first in list order: a field's children are searched before its later siblings; null
	 * if the name is found nowhere.
	 */
	private static FormModel.Field find(List<FormModel.Field> fields, String name) {
		for (FormModel.Field field : fields) {
			if (field.getName().equals(name)) return field;
			if (field.getFields()!=null && find(field.getFields(), name)!=null) return find(field.getFields(), name);
		}
		return null;
	}

	@Test
	public void formModelFromAnnotatedClassReadBackFromJson() throws Exception {
		// The nested POJO class is listed before the class that holds it.
		assertEquals(Arrays.asList(Proxy.class, Probe.class), FormHallBuilder.getModeledClasses(Probe.class));

		FormModel model = FormHallBuilder.getFormModel(Probe.class, Locale.ENGLISH);
		// The two class-level groups come before the ungrouped fields; host, port, secure and user
		// sit inside their groups.
		assertEquals(Arrays.asList("server", "auth", "mode", "level", "profile", "proxy"), names(model.getFields()));
		FormModel.Field server = model.getFields().get(0);
		assertEquals(FieldType.group, server.getType());
		assertEquals("Server", server.getTitle());
		assertEquals(Arrays.asList("host", "port", "secure"), names(server.getFields()));
		assertEquals(FieldType.number, find(server.getFields(), "port").getType());
		assertEquals(Boolean.TRUE, find(server.getFields(), "secure").getDefaultValue());
		assertEquals("secure", model.getFields().get(1).getDepends().getName());
		// Fields of a POJO group are named with the group name and the field in brackets.
		assertEquals(Arrays.asList("proxy[host]"), names(find(model.getFields(), "proxy").getFields()));
		assertEquals("New probe", model.getCreation().getTitle());
		assertEquals("modify", model.getEdition().getAction());
		assertEquals("Please wait", model.getEdition().getMessages().getPleaseWait());

		ObjectMapper mapper = new ObjectMapper();
		String json = mapper.writeValueAsString(model);
		// The serialized model must contain neither of these two words.
		assertFalse(json, json.contains("Definition") || json.contains("outerGroup"));
		FormModel read = mapper.readValue(json, FormModel.class);
		// Writing, reading back and writing again must give the same JSON.
		assertEquals(json, mapper.writeValueAsString(read));
		FormModel.Field mode = find(read.getFields(), "mode");
		// A select field has no child list.
		assertNull(mode.getFields());
		assertEquals("safe", mode.getDefaultValue());
		assertEquals(FieldType.select, mode.getType());
		assertEquals("Safe", mode.getItems().get(1).getLabel());
		assertEquals("Submit", read.getCreation().getButtons().getSubmit());
	}

	@Test
	public void localeVariablesAndContextsFromTheCaller() {
		// With no locale the label codes stay as they are, so the title is the code SERVER.
		assertEquals("SERVER", FormHallBuilder.getFormModel(Probe.class).getFields().get(0).getTitle());

		FormModel.FormContext creation = new FormModel.FormContext();
		// Passes a creation context, no edition context, French, and a map of variables.
		FormModel model = FormHallBuilder.getFormModel(Probe.class, creation, null, Locale.FRENCH, Collections.singletonMap("{{basePath}}", "/api/probes"));
		// The caller's context object is used as given, and a null edition stays null.
		assertSame(creation, model.getCreation());
		assertNull(model.getEdition());
		FormModel.Field server = model.getFields().get(0);
		assertEquals("Serveur", server.getTitle());
		assertEquals("H\u00f4te", server.getFields().get(0).getLabel());
		// a code missing from the French file falls back to the base file
		assertEquals("Port", server.getFields().get(1).getLabel());
		FormModel.Field profile = find(model.getFields(), "profile");
		// "{{basePath}}/profiles" becomes "/api/probes/profiles"; with a URL, no item list is
		// built.
		assertEquals("/api/probes/profiles", profile.getItemsUrl());
		assertNull(profile.getItems());
	}

	@Test
	public void choiceItemsAndConstraints() {
		List<FormModel.Field> fields = FormHallBuilder.getFormModel(Probe.class, Locale.ENGLISH).getFields();

		// an empty item value is the item's index; an enum constant without @ChoiceItem is its own label
		List<FormModel.ChoiceItem> modes = find(fields, "mode").getItems();
		assertEquals(Arrays.asList("0", "safe"), Arrays.asList(modes.get(0).getValue(), modes.get(1).getValue()));
		FormModel.Field level = find(fields, "level");
		// An enum field becomes a radio field.
		assertEquals(FieldType.radio, level.getType());
		assertEquals(Arrays.asList("Low", "LOW", "HIGH", "HIGH"), Arrays.asList(level.getItems().get(0).getLabel(), level.getItems().get(0).getValue(), level.getItems().get(1).getLabel(), level.getItems().get(1).getValue()));

		// @Size replaces both bounds
		FormModel.Constraints host = find(fields, "host").getConstraints();
		assertTrue(host.isRequired() && host.isNotBlank());
		// @Size's default min of 0 appears as the minimum even though none was written.
		assertEquals(Long.valueOf(0), host.getMin());
		assertEquals(Long.valueOf(255), host.getMax());
		FormModel.Constraints port = find(fields, "port").getConstraints();
		// No required-type annotation is on port.
		assertFalse(port.isRequired());
		assertEquals(Arrays.asList(1L, 65535L), Arrays.asList(port.getMin(), port.getMax()));
		FormModel.Constraints user = find(fields, "user").getConstraints();
		// @NotEmpty makes user required but not notBlank.
		assertTrue(user.isRequired() && !user.isNotBlank());
		assertEquals("[a-z]+", user.getPattern());
		assertEquals(Integer.valueOf(3), user.getMinLength());
		// Only minLength comes from @TextsSettings, so the maximum stays null.
		assertNull(user.getMaxLength());
		// A field with no constraint annotation has null constraints rather than an empty object.
		assertNull(find(fields, "mode").getConstraints());
	}

	/**
	 * b goes before a and c after b; flat and inner are nested in a, with flat shed into it; v
	 * names a group that does not exist.
	 */
	@FieldsGroup(name = "a")
	@FieldsGroup(name = "b", insertBefore = "a")
	@FieldsGroup(name = "c", insertAfter = "b")
	@FieldsGroup(name = "flat", group = "a", shedInParent = true)
	@FieldsGroup(name = "inner", group = "a")
	public static class Layout {
		@Field(labelL10N = "X", group = "a")
		private String x;

		@Field(labelL10N = "Y", group = "flat")
		private String y;

		@Field(labelL10N = "Z", group = "inner")
		private String z;

		@Field(labelL10N = "W")
		private String w;

		@Field(labelL10N = "V", group = "missing")
		private String v;
	}

	@Test
	public void groupsPlacementAndNesting() {
		// The four-argument overload with no contexts and no locale; the single-argument form
		// gives null for this class.
		List<FormModel.Field> fields = FormHallBuilder.getFormModel(Layout.class, null, null, null).getFields();
		// The trace is: a is placed, b goes before a (b, a), then c after b (b, c, a); the
		// ungrouped w comes last.
		assertEquals(Arrays.asList("b", "c", "a", "w"), names(fields));
		// an empty group keeps an empty list: only plain fields have none
		assertEquals(0, fields.get(0).getFields().size());
		assertNull(fields.get(3).getFields());
		// a shedInParent group hands its fields to its outer group, and a field of an unknown group is left out
		FormModel.Field a = fields.get(2);
		// x comes first, then y from the shed group flat, then the nested group inner.
		assertEquals(Arrays.asList("x", "y", "inner"), names(a.getFields()));
		assertEquals(Arrays.asList("z"), names(a.getFields().get(2).getFields()));
		assertNull(find(fields, "v"));
	}

	/**
	 * dep depends on on, a property outside outer's list, yet it is shed into outer through flat.
	 */
	@FieldsGroup(name = "outer")
	@FieldsGroup(name = "dep", group = "flat", depends = @Depends(name = "on"))
	@FieldsGroup(name = "flat", group = "outer", shedInParent = true)
	public static class ShedDependingGroup {
		@Field(labelL10N = "ON")
		private boolean on;

		@Field(labelL10N = "X", group = "outer")
		private String x;

		@Field(labelL10N = "D", group = "dep")
		private String d;
	}

	/**
	 * note names the proxy group before the property that declares it.
	 */
	public static class FieldBeforeItsPojoGroup {
		@Field(labelL10N = "N", group = "proxy")
		private String note;

		@FieldsGroup(name = "proxy")
		private Proxy proxy;
	}

	@Test
	public void noFieldLostWhateverTheOrderOfGroups() {
		// a group depending on a property outside the list of the group it is shed into still lands there
		FormModel.Field outer = find(FormHallBuilder.getFormModel(ShedDependingGroup.class, null, null, null).getFields(), "outer");
		assertEquals(Arrays.asList("x", "dep"), names(outer.getFields()));
		assertEquals(Arrays.asList("d"), names(outer.getFields().get(1).getFields()));
		// a field of a POJO group declared on a later property
		FormModel.Field proxy = find(FormHallBuilder.getFormModel(FieldBeforeItsPojoGroup.class, null, null, null).getFields(), "proxy");
		// The POJO's own field comes first, then the field that was declared earlier.
		assertEquals(Arrays.asList("proxy[host]", "note"), names(proxy.getFields()));
	}

	public static class UnlabelledCheckbox {
		@Field
		private boolean on;
	}

	public static class UngroupedPojo {
		@Field(labelL10N = "P")
		private Proxy proxy;
	}

	@FieldsGroup(name = "g")
	public static class Parent {
	}

	/**
	 * The subclass declares g again on top of Parent's g.
	 */
	@FieldsGroup(name = "g")
	public static class DuplicateGroup extends Parent {
	}

	/**
	 * A group whose POJO is the same class is a cycle.
	 */
	public static class Cycle {
		@FieldsGroup(name = "next")
		private Cycle next;
	}

	@Test
	public void definitionErrors() {
		// Layout has neither @NLSSupport nor @FormDefinition, and both single-argument calls
		// return null for it.
		assertNull(FormHallBuilder.getFormModel(Layout.class));
		assertNull(FormHallBuilder.getModeledClasses(Layout.class));
		assertBuildFails(UnlabelledCheckbox.class, "labelL10N must be set");
		assertBuildFails(UngroupedPojo.class, "must be annotated with a @FieldsGroup");
		assertBuildFails(DuplicateGroup.class, "with name g is already declared");
		assertBuildFails(Cycle.class, "Recursivity cycle detected");
	}

	/**
	 * Only an Error is caught, so an Exception propagates and fails the test. A build that returns
	 * normally reaches fail, and an Error passes only if its message contains the text.
	 */
	private static void assertBuildFails(Class<?> clazz, String message) {
		try {
			FormHallBuilder.getFormModel(clazz, null, null, null);
		}
		catch (Error e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
			return;
		}
		fail("no error for "+clazz);
	}
}
