/*
 * Builds a small observable tree before each test and resolves query strings against it into sets
 * of ids made of names joined by dots, such as "root.Network.eth0.rx". The tests cover path steps
 * matched by name or description, property tests, and comparisons. They also cover a lazy
 * container with and without a provider that fills it. Errors are checked for their root cause and
 * for a message that holds the query on its own line and ends with a caret.
 */
package com.hcl.test.rm.model.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableContainerBuilder;
import com.hcl.test.rm.model.RMObservableDataBuilder;
import com.hcl.test.rm.model.RMObservableRootBuilder;

public class RMQueryBuilderTest {

	private static final String ETH0_RX = "root.Network.eth0.rx";
	private static final String ETH0_TX = "root.Network.eth0.tx";
	private static final String LO_RX = "root.Network.lo.rx";
	private static final String WLAN0_RX = "root.Network.wlan0.rx";

	private RMObservableContainer root;
	/**
	 * Kept so the lazy test can count its children after the provider has run.
	 */
	private RMObservableContainer wlan0;

	/**
	 * root / Network / eth0 (up, 1000, load 0.75, AA:BB:CC, kind 'e') / rx, tx
	 *                / lo (not up, 10, kind 'l') / rx
	 *                / wlan0 (lazy, children not loaded yet)
	 */
	@Before
	public void buildTree() {
		root = new RMObservableRootBuilder().withName("root").build();
		RMObservableContainer network = new RMObservableContainerBuilder(root).withName("Network")
				.withDescription("Network interfaces").addToParent().build();
		RMObservableContainer eth0 = new RMObservableContainerBuilder(network).withName("eth0")
				.withDescription("Ethernet").withProperty("network-interface-up", true).withProperty("speed", 1000L)
				.withProperty("load", 0.75).withProperty("mac", "AA:BB:CC").withProperty("kind", 'e').addToParent().build();
		new RMObservableDataBuilder(eth0).withName("rx").withDescription("Received").addToParent().build();
		new RMObservableDataBuilder(eth0).withName("tx").withDescription("Sent").addToParent().build();
		RMObservableContainer lo = new RMObservableContainerBuilder(network).withName("lo").withDescription("Loopback")
				.withProperty("network-interface-up", false).withProperty("speed", 10L).withProperty("kind", 'l')
				.addToParent().build();
		new RMObservableDataBuilder(lo).withName("rx").withDescription("Received").addToParent().build();
		// Lazy: it has no children until a provider loads them.
		wlan0 = new RMObservableContainerBuilder(network).withName("wlan0").withLazyChildren().addToParent().build();
	}

	/**
	 * Resolves with no provider, so lazy children stay unloaded.
	 */
	private Set<String> resolve(String query) {
		return RMQueryBuilder.createFromQuery(query).resolve(root);
	}

	private static Set<String> ids(String... ids) {
		// Set equality ignores order, so any order of ids compares equal.
		return new LinkedHashSet<String>(Arrays.asList(ids));
	}

	@Test
	public void pathsByNameAndDescription() {
		// "in" on $name ignores case ("ETH0" matches eth0), and a bare string matches a
		// description ignoring case ("received" matches "Received").
		assertEquals(ids(ETH0_RX, LO_RX), resolve("$name == \"Network\" / $name in (\"ETH0\", \"lo\") / \"received\""));
		assertEquals(ids(ETH0_RX, ETH0_TX),
				resolve("$desc == \"Network interfaces\" / $name = \"Eth0\" / $desc in (\"Received\", \"Sent\")"));
		// Comma-separated bare strings match any of them, ignoring case, so both eth0 and lo
		// match, and eth0 gives both rx and tx.
		assertEquals(ids(ETH0_RX, ETH0_TX, LO_RX), resolve("\"network INTERFACES\" / \"ethernet\", \"LOOPBACK\" / \"sent\", \"RECEIVED\""));
		// case is kept by == on names and by $desc
		assertEquals(ids(), resolve("$name == \"network\" / \"ethernet\" / \"received\""));
		assertEquals(ids(), resolve("$desc == \"network interfaces\" / \"ethernet\" / \"received\""));
	}

	@Test
	public void propertyExpressions() {
		String network = "\"network interfaces\" / ";
		// true(...) keeps eth0, whose flag is true; false(...) keeps lo.
		assertEquals(ids(ETH0_RX), resolve(network + "true(network-interface-up) / $name == \"rx\""));
		assertEquals(ids(LO_RX), resolve(network + "false(network-interface-up) / \"received\""));
		// Both containers have this property, and "!" before it matches neither, even though lo's
		// value is false.
		assertEquals(ids(), resolve(network + "!network-interface-up / \"received\""));
		// A bare property name keeps containers that have it; only eth0 has mac.
		assertEquals(ids(ETH0_RX, ETH0_TX), resolve(network + "mac / \"received\", \"sent\""));
		// numbers, chars and strings, case kept or ignored
		assertEquals(ids(ETH0_RX), resolve(network + "speed >= 1000 / \"received\""));
		assertEquals(ids(LO_RX), resolve(network + "speed < 1000 / \"received\""));
		// eth0's load 0.75 exceeds 0.5; lo has no load and does not match.
		assertEquals(ids(ETH0_RX), resolve(network + "load > 0.5 / \"received\""));
		// Char literals compare with char properties: lo's kind is 'l'.
		assertEquals(ids(LO_RX), resolve(network + "kind == 'l' / \"received\""));
		// "^=" is a case-sensitive prefix test: "AA" matches AA:BB:CC and "aa" does not.
		assertEquals(ids(ETH0_RX), resolve(network + "mac ^= \"AA\" / \"received\""));
		assertEquals(ids(), resolve(network + "mac ^= \"aa\" / \"received\""));
		// "~" finds "bb" inside AA:BB:CC, ignoring case.
		assertEquals(ids(ETH0_RX), resolve(network + "mac ~ \"bb\" / \"received\""));
		// "*" takes a regular expression; this one matches all of AA:BB:CC.
		assertEquals(ids(ETH0_RX), resolve(network + "mac * \"([A-F]{2}:?)+\" / \"received\""));
		// "!==" is case-sensitive inequality: AA:BB:CC differs from aa:bb:cc.
		assertEquals(ids(ETH0_RX), resolve(network + "mac !== \"aa:bb:cc\" / \"received\""));
	}

	@Test
	public void lazyContainerWithAndWithoutProvider() {
		String query = "$name == \"Network\" / $name = \"wlan0\" / \"received\"";
		// no provider: the children not loaded yet are not there
		assertEquals(ids(), resolve(query));
		// The provider receives the lazy container and adds one "rx" data child; resolve then
		// finds it, and the child stays in the tree.
		Set<String> result = RMQueryBuilder.createFromQuery(query).resolve(root, container -> RMObservableContainerBuilder
				.addAllObservables(container, Collections.singleton(new RMObservableDataBuilder(container).withName("rx")
						.withDescription("Received").build()), true));
		assertEquals(ids(WLAN0_RX), result);
		assertEquals(1, wlan0.getChildren().size());
	}

	@Test
	public void errors() {
		// "#" is no token of the language, "$desc =" is not a valid form, and "[a" leaves a regex
		// bracket open.
		assertError("$name == \"a\" # \"b\"", QueryRootCause.LEXICAL_ERROR, "Lexical error in the query:");
		assertError("$desc = \"a\"", QueryRootCause.SYNTAX_ERROR, "Syntax error in the query, ");
		assertError("\"a\" / mac * \"[a\"", QueryRootCause.REGEXP_ERROR, "Incorrect regular expression in the query:");
	}

	/**
	 * Every query error is expected to carry a root cause and a message that starts with the given
	 * text, holds the query between line separators, and ends with "^".
	 */
	private static void assertError(String query, QueryRootCause rootCause, String messageStart) {
		try {
			RMQueryBuilder.createFromQuery(query);
			fail("no error for " + query);
		} catch (RMQueryException e) {
			assertEquals(rootCause, e.getRootCause());
			String message = e.getMessage();
			assertTrue(message, message.startsWith(messageStart));
			assertTrue(message, message.contains(System.lineSeparator() + query + System.lineSeparator()));
			assertTrue(message, message.endsWith("^"));
		}
	}
}
