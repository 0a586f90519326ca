/*
 * Runs the Serialize serializers and deserializers over JSON, XML and indented XML, using small
 * types declared here. Some types are described by annotations on their fields. Others are
 * described by static spec methods in @SerializationPackage classes, which fill an IClassNode or
 * IClassValue for a plain target class, with @Validation methods checked on read. The class passed
 * to serializer or deserializer gives the root type or the package to search. The tests cover
 * round trips, particular XML shapes, rejected input and types outside the specification.
 */
package com.hcl.test.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hcl.test.serialization.presentation.PresentationException;
import com.hcl.test.serialization.spec.IClassNode;
import com.hcl.test.serialization.spec.IClassValue;
import com.hcl.test.serialization.spec.annotation.AsList;
import com.hcl.test.serialization.spec.annotation.Attribute;
import com.hcl.test.serialization.spec.annotation.Include;
import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.SerializationPackage;
import com.hcl.test.serialization.spec.annotation.Validation;
import com.hcl.test.serialization.spec.annotation.Value;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SerializeTest {
	public enum Level { LOW, HIGH }

	@SerializableType("code")
	public static class Code {
		@Value
		public String value;
	}

	/**
	 * Its id is also the key under which Person.items holds it.
	 */
	@SerializableType("item")
	public static class Item {
		@Attribute
		public String id;
		@Attribute
		public String label;
	}

	@SerializableType("address")
	public static class Address {
		@Attribute
		public String city;
	}

	@SerializableType("person")
	public static class Person {
		@Attribute
		public String name;
		@Attribute
		public int age;
		@Attribute
		public Level level;
		@Attribute
		public Address address;
		@Attribute
		public List<String> tags;
		@Attribute
		public Code code;
		/**
		 * The map is written as a list and rebuilt with each item's id as its key:
		 * [{"id":"k","label":"L"}] gives the key "k".
		 */
		@AsList(keyAttribute = "id")
		@Attribute
		public Map<String, Item> items;
	}

	@SerializableType("base")
	public static class Base {
		@Attribute
		public String id;
		@Attribute
		public String note;
	}

	/**
	 * The included Base contributes its attributes, so the id that keys Ledger.entries comes from
	 * base.
	 */
	@SerializableType("entry")
	public static class Entry {
		@Include
		public Base base;
		@Attribute
		public String label;
	}

	@SerializableType("ledger")
	public static class Ledger {
		@AsList(keyAttribute = "id")
		@Attribute
		public Map<String, Entry> entries;
	}

	/**
	 * Graded carries no annotations; the graded method describes it.
	 */
	@SerializationPackage
	public static class Grades {
		public static class Graded {
			public List<Level> levels;
		}

		@SerializableType(value = "graded", target = Graded.class)
		public static void graded(IClassNode node) {
			// Maps the "levels" name to a list of enum values.
			node.as("levels").enumListField("levels");
		}
	}

	/**
	 * Library lists Catalog, which lists Library back along with Address; the test requires
	 * Address to be reachable from Library despite this cycle.
	 */
	@SerializationPackage(Catalog.class)
	public static class Library {
	}

	@SerializationPackage({ Library.class, Address.class })
	public static class Catalog {
	}

	/**
	 * A plain map attribute whose keys are written as JSON keys.
	 */
	@SerializableType("props")
	public static class Props {
		@Attribute
		public Map<String, String> values;
	}

	/** Types described by static spec methods rather than by annotated members. */
	@SerializationPackage
	public static class Shapes {
		public static class Point {
			public int x;
			public String label;
		}

		public static class Tag {
			public String text;
		}

		/**
		 * Binds the "point" type to Point: x as an int and label as a string.
		 */
		@SerializableType(value = "point", target = Point.class)
		public static void point(IClassNode node) {
			node.as("x").intField("x");
			node.as("label").stringField("label");
		}

		@SerializableType(value = "tag", target = Tag.class)
		public static void tag(IClassValue value) {
			value.stringField("text");
		}

		/**
		 * Run when a point is read: a negative x is rejected with this exact message, which
		 * invalidContent checks.
		 */
		@Validation("point")
		public static void validate(Point point) throws InvalidContentException {
			if (point.x < 0)
				throw new InvalidContentException("x is negative");
		}
	}

	/**
	 * Fills every attribute kind in Person: string, int, enum, nested object, string list, value
	 * class and keyed map.
	 */
	private static Person person() {
		Person p = new Person();
		p.name = "Ann";
		p.age = 42;
		p.level = Level.HIGH;
		p.address = new Address();
		p.address.city = "Paris";
		p.tags = Arrays.asList("x", "y");
		p.code = new Code();
		p.code.value = "C1";
		Item item = new Item();
		item.id = "k1";
		item.label = "one";
		// A LinkedHashMap keeps entry order stable across writes.
		p.items = new LinkedHashMap<>();
		p.items.put(item.id, item);
		return p;
	}

	/**
	 * Writes with the root class and reads back with the same format and root.
	 */
	private static Person roundTrip(Format format, Person p) throws Exception {
		String text = Serialize.serializer(format, Person.class).toString(p);
		return Serialize.deserializer(format, Person.class).read(text);
	}

	private static void assertPerson(Person p) {
		assertEquals("Ann", p.name);
		assertEquals(42, p.age);
		assertEquals(Level.HIGH, p.level);
		assertEquals("Paris", p.address.city);
		assertEquals(Arrays.asList("x", "y"), p.tags);
		assertEquals("C1", p.code.value);
		assertEquals("k1", p.items.get("k1").id);
		assertEquals("one", p.items.get("k1").label);
	}

	@Test
	public void jsonRoundTrip() throws Exception {
		assertPerson(roundTrip(Format.JSON, person()));
	}

	/** As servers answer: no type field, the root type is given by the caller. */
	@Test
	public void jsonReadWithRootType() throws Exception {
		// The input has no __type field, so the root type name "person" is passed to read.
		InputStream in = new ByteArrayInputStream("{\"name\":\"Bo\",\"items\":[{\"id\":\"k\",\"label\":\"L\"}]}".getBytes("UTF-8"));
		Person p = Serialize.deserializer(Format.JSON, Person.class).read(in, "person");
		assertEquals("Bo", p.name);
		assertEquals("L", p.items.get("k").label);
	}

	@Test
	public void xmlRoundTrip() throws Exception {
		assertPerson(roundTrip(Format.XML, person()));
	}

	@Test
	public void xmlWritesValueClassAttributeAsText() {
		String xml = Serialize.serializer(Format.XML, Person.class).toString(person());
		// The value class appears as text once and is not nested in a second code element.
		assertTrue(xml, xml.contains("<code>C1</code>") && !xml.contains("<code><code>"));
	}

	@Test
	public void xmlWritesKeyAttributeOnce() {
		String xml = Serialize.serializer(Format.XML, Person.class).toString(person());
		// The key attribute id is written once, before label.
		assertTrue(xml, xml.contains("<item id=\"k1\" label=\"one\">"));
	}

	@Test
	public void xmlIndented() throws Exception {
		String xml = Serialize.serializer(Format.XML_INDENTED, Person.class).toString(person());
		// The root starts on a new line, each level indents by two spaces, and the text ends at
		// the root's closing tag with no newline after it.
		assertTrue(xml, xml.contains("\n<person ") && xml.contains("\n  <tags>\n    <item>x</item>\n") && xml.endsWith("\n</person>"));
		assertPerson(roundTrip(Format.XML_INDENTED, person()));
	}

	@Test
	public void specMethodsRoundTrip() throws Exception {
		Shapes.Point point = new Shapes.Point();
		point.x = 3;
		point.label = "p";
		String json = Serialize.serializer(Format.JSON, Shapes.class).toString(point);
		Shapes.Point readPoint = Serialize.deserializer(Format.JSON, Shapes.class).read(json);
		assertEquals(3, readPoint.x);
		assertEquals("p", readPoint.label);

		Shapes.Tag tag = new Shapes.Tag();
		tag.text = "t";
		String xml = Serialize.serializer(Format.XML, Shapes.class).toString(tag);
		assertEquals("t", ((Shapes.Tag) Serialize.deserializer(Format.XML, Shapes.class).read(xml)).text);
	}

	@Test
	public void invalidContent() throws Exception {
		// Cut-off JSON, an unknown type name, an unclosed XML tag and an unknown attribute must
		// each throw InvalidContentException.
		String[][] inputs = {
			{ "JSON", "{\"__type\":\"person\",\"name\":" },
			{ "JSON", "{\"__type\":\"nobody\"}" },
			{ "XML", "<person name=\"Ann\"" },
			{ "XML", "<person nickname=\"A\"/>" },
		};
		for (String[] input : inputs) {
			try {
				Serialize.deserializer(Format.valueOf(input[0]), Person.class).read(input[1]);
				fail("accepted " + input[1]);
			} catch (InvalidContentException e) {
				// expected
			}
		}
		try {
			// The point is well formed, but validation rejects x = -1.
			Serialize.deserializer(Format.JSON, Shapes.class).read("{\"__type\":\"point\",\"x\":-1}");
			fail("accepted an invalid point");
		} catch (InvalidContentException e) {
			assertEquals("x is negative", e.getMessage());
		}
		try {
			// Writing a type the specification does not describe throws PresentationException, not
			// InvalidContentException.
			Serialize.serializer(Format.JSON, Person.class).toString(new Object());
			fail("presented a type that is not in the specification");
		} catch (PresentationException e) {
			// expected
		}
	}

	/** The included object writes the key attribute of its keyed item too. */
	@Test
	public void xmlKeyedItemWithIncludeRoundTrip() throws Exception {
		Entry entry = new Entry();
		entry.base = new Base();
		entry.base.id = "k1";
		entry.base.note = "n";
		entry.label = "L";
		Ledger ledger = new Ledger();
		ledger.entries = new LinkedHashMap<>();
		ledger.entries.put("k1", entry);
		String xml = Serialize.serializer(Format.XML, Ledger.class).toString(ledger);
		Ledger back = Serialize.deserializer(Format.XML, Ledger.class).read(xml);
		// The XML is the failure message, so a lost note shows what was written.
		assertEquals(xml, "n", back.entries.get("k1").base.note);
		assertEquals("L", back.entries.get("k1").label);
	}

	@Test
	public void enumListFieldRoundTrip() throws Exception {
		Grades.Graded graded = new Grades.Graded();
		graded.levels = Arrays.asList(Level.HIGH, Level.LOW);
		String json = Serialize.serializer(Format.JSON, Grades.class).toString(graded);
		Grades.Graded back = Serialize.deserializer(Format.JSON, Grades.class).read(json);
		// The order HIGH then LOW must survive, not only the set of values.
		assertEquals(json, graded.levels, back.levels);
	}

	@Test
	public void packagesListingEachOther() throws Exception {
		Address address = new Address();
		address.city = "Oslo";
		String json = Serialize.serializer(Format.JSON, Library.class).toString(address);
		assertEquals("Oslo", ((Address) Serialize.deserializer(Format.JSON, Library.class).read(json)).city);
	}

	@Test
	public void jsonMapKeysAreEscaped() throws Exception {
		Props props = new Props();
		props.values = new LinkedHashMap<>();
		props.values.put("say \"hi\"", "v");
		String json = Serialize.serializer(Format.JSON, Props.class).toString(props);
		Props back = Serialize.deserializer(Format.JSON, Props.class).read(json);
		// A key holding quotes must come back as the same key, so it was escaped when written.
		assertEquals(json, "v", back.values.get("say \"hi\""));
	}
}
