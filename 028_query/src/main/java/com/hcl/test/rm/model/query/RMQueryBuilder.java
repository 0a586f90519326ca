/*
 * Builds a chain of selection steps, either through the fluent with* methods or by parsing a query
 * string with the ANTLR lexer and parser, and then runs that chain over a tree of observables to
 * collect ids. createFromQuery turns any lexical or syntax error into an RMQueryException and
 * walks the parse tree with a listener whose exit callbacks append one operation per term to the
 * builder's list. resolve starts from the root alone, and each operation in list order replaces
 * the current list with the matching children of its containers, so every step goes down one
 * level. At the end, only RMObservableData entries give ids, kept in first-seen order without
 * duplicates.
 */
package com.hcl.test.rm.model.query;

import com.google.common.annotations.VisibleForTesting;
import com.hcl.test.rm.model.RMObservable;
import com.hcl.test.rm.model.RMObservableContainer;
import com.hcl.test.rm.model.RMObservableData;
import com.hcl.test.rm.model.query.grammar.RMQueryBaseListener;
import com.hcl.test.rm.model.query.grammar.RMQueryLexer;
import com.hcl.test.rm.model.query.grammar.RMQueryParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMQueryBuilder {
	
	/**
	 * Templates for printing a property step back as query text, where %k is replaced by the
	 * property key and %o by the operand.
	 */
	public enum QueryPropertySelectorOperator {
		IS_SET("%k"),
		IS_NOT_SET("!%k"),
		IS_TRUE("true(%k)"),
		IS_FALSE("false(%k)"),
		EQUALS_IC("%k = %o"),
		EQUALS("%k == %o"),
		NOT_EQUALS_IC("%k != %o"),
		NOT_EQUALS("%k !== %o"),
		STARTS_WITH_IC("%k ^ %o"),
		STARTS_WITH("%k ^= %o"),
		ENDS_WITH_IC("%k $ %o"),
		ENDS_WITH("%k $= %o"),
		CONTAINS_IC("%k ~ %o"),
		CONTAINS("%k ~= %o"),
		MATCHES_REGEXP("%k * %o"),
		LESS("%k < %o"),
		LESS_OR_EQUAL("%k <= %o"),
		GREATER("%k > %o"),
		GREATER_OR_EQUAL("%k >= %o");
		
		private String expr;
		
		private QueryPropertySelectorOperator(String expr) {
			this.expr = expr;
		}
		
		/**
		 * Substitutes the key first, then the operand's text; with a null value the %o marker
		 * stays in place. For example, EQUALS with key size and value 3 gives "size == 3".
		 */
		public String getExpr(String key, Object value) {
			String ret = expr.replace("%k", key);
			return value == null?ret:ret.replace("%o", value.toString());
		}
	}
	
	/**
	 * Used only by the default branch of select, to warn about an operator that has no case there.
	 */
	private static Log log = LogFactory.getLog(RMQueryBuilder.class);

	/**
	 * One step of the query chain: subclasses decide child by child in select, and resolve applies
	 * that test to every child of the current containers.
	 */
	private abstract static class QuerySelectorOperation {
		protected abstract boolean select(RMObservable observable);

		/**
		 * Each operation descends exactly one level: it keeps the matching children of the
		 * container inputs and drops any input that is not a container. A lazy or refreshable
		 * container is loaded by the provider, when there is one, before its children are read.
		 */
		protected List<RMObservable> resolve(List<RMObservable> input, IRMFreshObservableContainerProvider provider) {
			List<RMObservable> selected = new ArrayList<RMObservable>();
			for (RMObservable current : input) {
				if (current instanceof RMObservableContainer) {
					RMObservableContainer container = (RMObservableContainer)current;
					// With a null provider, as in resolve(root), children are read as they already
					// are.
					if ((provider != null) && (container.isLazy() || container.isRefreshable())) {
						provider.load(container);
					}
					// A container whose children list is null counts as having no children.
					if (container.getChildren() != null) {
						for (RMObservable child : container.getChildren()) {
							if (this.select(child)) {
								selected.add(child);
							}
						}
					}
				}
			}
			return selected;
		}
	}

	/**
	 * Keeps children whose description equals any of the given values, either exactly or ignoring
	 * case.
	 */
	private static class QueryDescriptionSelectorOperation extends QuerySelectorOperation {
		private List<String> descriptions;
		private boolean ignoreCase;
		
		public void setDescriptions(String[] descriptions) {
			this.descriptions = Arrays.asList(descriptions);
		}
		public void setIgnoreCase(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		@Override
		protected boolean select(RMObservable observable) {
			// equalsIgnoreCase returns false for null, so in this mode a null description never
			// matches.
			if (this.ignoreCase) {
				for (String description : descriptions) {
					if (description.equalsIgnoreCase(observable.getDescription())) {
						return true;
					}
				}
				return false;
			} else {
				return descriptions.contains(observable.getDescription());
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// The case-insensitive form prints as bare quoted strings, which exitPathTerm turns
			// back into a case-insensitive description step. The exact form prints with $desc ==
			// or $desc in.
			if (this.ignoreCase) {
				if (descriptions.size() == 1) {
					printStringified(sb, descriptions.get(0));
				} else {
					printStringifiedList(sb, descriptions);
				}
			} else {
				if (descriptions.size() == 1) {
					sb.append("$desc").append(" == ");
					printStringified(sb, descriptions.get(0));
				} else {
					sb.append("$desc").append(" in ").append("(");
					printStringifiedList(sb, descriptions);
					sb.append(")");
				}
			}
			return sb.toString();
		}
	}
	
	/**
	 * Keeps children whose name equals any of the given values, either exactly or ignoring case.
	 */
	private static class QueryNameSelectorOperation extends QuerySelectorOperation {
		private List<String> names;
		private boolean ignoreCase;
		
		public void setNames(String[] names) {
			this.names = Arrays.asList(names);
		}
		public void setIgnoreCase(boolean ignoreCase) {
			this.ignoreCase = ignoreCase;
		}

		@Override
		protected boolean select(RMObservable observable) {
			if (this.ignoreCase) {
				for (String name : names) {
					if (name.equalsIgnoreCase(observable.getName())) {
						return true;
					}
				}
				return false;
			} else {
				return names.contains(observable.getName());
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			// A single name prints "=" when case is ignored and "==" when it is not. A list always
			// prints as $name in (...), whatever the mode, and the listener builds that form with
			// ignoreCase set to true.
			if (names.size() == 1) {
				sb.append("$name").append(' ');
				if (this.ignoreCase) {
					sb.append("= ");
				} else {
					sb.append("== ");
				}
				printStringified(sb, names.get(0));
			} else {
				sb.append("$name").append(" in ").append("(");
				printStringifiedList(sb, names);
				sb.append(")");
			}
			return sb.toString();
		}
	}
	
	/**
	 * Tests one named property of each child against operands[0] through the operator. A null
	 * property or a value of the wrong type gives false for every operator but IS_NOT_SET. Apart
	 * from the set and boolean tests, every operator reads operands[0], so withProperty must be
	 * given at least one operand for them.
	 */
	@VisibleForTesting
	static class QueryPropertySelectorOperation extends QuerySelectorOperation {
		private String propertyName;
		private QueryPropertySelectorOperator operator;
		/**
		 * Only the first element is read, both by select and by toString.
		 */
		private Object[] operands;
		
		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}
		public void setOperands(Object... operands) {
			this.operands = operands;
		}
		public void setOperator(QueryPropertySelectorOperator operator) {
			this.operator = operator;
		}

		
		@Override
		protected boolean select(RMObservable observable) {
			Object currentValue = observable.getProperty(this.propertyName);
			switch (operator) {
			case IS_SET:
				if (currentValue!=null) return true; else return false;
			case IS_NOT_SET:
				if (currentValue==null) return true; else return false;
			case IS_TRUE:
				if (currentValue instanceof Boolean) {
					if ((Boolean)currentValue) return true; else return false;
				} else {
					return false;
				}
			case IS_FALSE:
				if (currentValue instanceof Boolean) {
					if ((Boolean)currentValue) return false; else return true;
				} else {
					return false;
				}
			case EQUALS_IC:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).equalsIgnoreCase((String)operands[0])) return true; else return false;
				} else {
					return false;
				}
			// Strings compare with equals. Numbers and characters go through compare, so an
			// Integer 3 property equals a Long 3 operand, even though Integer.equals would say
			// false.
			case EQUALS:
				if (canCompareAsString(currentValue)) {
					return currentValue.equals(operands[0]);
				} else if (this.canCompareAsLong(currentValue)) {
					return this.compare(currentValue) == 0;
				} else {
					return false;
				}
			// A non-string on either side gives false, not true, so a missing property never
			// counts as different; NOT_EQUALS below behaves the same.
			case NOT_EQUALS_IC:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).equalsIgnoreCase((String)operands[0])) return false; else return true;
				} else {
					return false;
				}
			case NOT_EQUALS:
				if (canCompareAsString(currentValue)) {
					return !currentValue.equals(operands[0]);
				} else if (this.canCompareAsLong(currentValue)) {
					return this.compare(currentValue) != 0;
				} else {
					return false;
				}
			// The _IC variants lower-case both sides before testing; the plain variants test the
			// text exactly as it is.
			case STARTS_WITH_IC:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).toLowerCase().startsWith(((String)operands[0]).toLowerCase())) return true; else return false;
				} else {
					return false;
				}
			case STARTS_WITH:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).startsWith((String)operands[0])) return true; else return false;
				} else {
					return false;
				}
			case ENDS_WITH_IC:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).toLowerCase().endsWith(((String)operands[0]).toLowerCase())) return true; else return false;
				} else {
					return false;
				}
			case ENDS_WITH:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).endsWith((String)operands[0])) return true; else return false;
				} else {
					return false;
				}
			case CONTAINS_IC:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).toLowerCase().contains(((String)operands[0]).toLowerCase())) return true; else return false;
				} else {
					return false;
				}
			case CONTAINS:
				if ((operands[0] instanceof String) && (currentValue instanceof String)) {
					if (((String)currentValue).contains((String)operands[0])) return true; else return false;
				} else {
					return false;
				}
			// Pattern.matches needs the whole value to match: "ab" fails against "a" but matches
			// "a.*". The pattern was already checked once in exitPropertyExpression and is
			// compiled again on each call.
			case MATCHES_REGEXP: 
				if (canCompareAsString(currentValue)) {
					return matches((String)currentValue);
				} else {
					return false;
				}
			// Strings order lexicographically through compareTo, so "10" < "9" holds. Numbers and
			// characters order through compare(Object).
			case LESS:
				if (canCompareAsString(currentValue)) {
					return this.compare((String)currentValue) < 0;
				} else if (this.canCompareAsLong(currentValue)) {
					return this.compare(currentValue) < 0;
				} else {
					return false;
				}
			case LESS_OR_EQUAL:
				if (canCompareAsString(currentValue)) {
					return this.compare((String)currentValue) <= 0;
				} else if (this.canCompareAsLong(currentValue)) {
					return this.compare(currentValue) <= 0;
				} else {
					return false;
				}
			case GREATER:
				if (canCompareAsString(currentValue)) {
					return this.compare((String)currentValue) > 0;
				} else if (this.canCompareAsLong(currentValue)) {
					return this.compare(currentValue) > 0;
				} else {
					return false;
				}
			case GREATER_OR_EQUAL:
				if (canCompareAsString(currentValue)) {
					return this.compare((String)currentValue) >= 0;
				} else if (this.canCompareAsLong(currentValue)) {
					return this.compare(currentValue) >= 0;
				} else {
					return false;
				}
			// Every current constant has a case above, so this branch runs only for a constant
			// that has none.
			default:
				log.warn(new StringBuilder("in select()").append(": operator ").append(operator)
						.append(" not implemented; it's considered as a false").toString());
				return false;
			}
		}
		
		private boolean canCompareAsString(Object value) {
			if (operands[0] instanceof String && value instanceof String) return true;
			else return false;
		}
		
		private int compare(String value) {
			return value.compareTo((String)operands[0]);
		}
		
		/**
		 * Each side may be any Number or a Character, and the two may be mixed, for example a
		 * Character property against a Long operand.
		 */
		private boolean canCompareAsLong(Object value) {
			if (((operands[0] instanceof Number) || (operands[0] instanceof Character))
					&& ((value instanceof Number) || (value instanceof Character))) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Float and Double keep their fraction; other numbers go through longValue, and a
		 * Character gives its code, so 'A' gives 65.0.
		 */
		private double getDoubleValue(Object value) {
			if (value instanceof Double || value instanceof Float) {
				return ((Number)value).doubleValue();
			}
			if (value instanceof Number) {
				return ((Number)value).longValue();
			} else if (value instanceof Character) {
				return ((Character)value).charValue();
			} else {
				return Double.NaN;
			}
		}
		
		/**
		 * A Character gives its code, so 'A' gives 65.
		 */
		private long getLongValue(Object value) {
			if (value instanceof Number) {
				return ((Number)value).longValue();
			} else if (value instanceof Character) {
				return ((Character)value).charValue();
			} else {
				return Long.MAX_VALUE;
			}
		}
		
		/**
		 * The branch is chosen by the property value's type. A Float 1.5 property against a Long 2
		 * operand compares 1.5 with 2.0 and gives -1. A char property compares with the operand
		 * narrowed to char, so 'b' against 'a' gives 1. The result is always -1, 0 or 1.
		 */
		private int compare(Object value) {
			if (value instanceof Double || value instanceof Float) {
				double current = ((Number)value).doubleValue();
				double property = this.getDoubleValue(operands[0]);
				return current < property ? -1 : current > property ? 1 : 0;
			} else if (value instanceof Number) {
				long current = ((Number)value).longValue();
				long property = this.getLongValue(operands[0]);
				return current < property ? -1 : current > property ? 1 : 0;
			} else {
				char current = ((Character)value).charValue();
				char property = (char)this.getLongValue(operands[0]);
				return current < property ? -1 : current > property ? 1 : 0;
			}
		}
		
		private boolean matches(String value) {
			return Pattern.matches((String)operands[0], value);
		}

		/**
		 * A single operand is quoted by its type: a string in double quotes, a char in single
		 * quotes, and anything else through its own toString. No operand or a null one gives "",
		 * which leaves templates without %o unchanged; for example, LESS with key size and operand
		 * 10L gives "size < 10".
		 */
		@Override
		public String toString() {
			return this.operator.getExpr(this.propertyName,
				operands.length==1?(operands[0] instanceof String)?new StringBuilder("\"").append(operands[0]).append("\"").toString():
					(operands[0] instanceof Character)?new StringBuilder("'").append(operands[0]).append("'").toString():
						operands[0]!=null?operands[0]:
					"":"");
		}
	}
	
	/**
	 * The ordered step chain: each with* call appends one step, and list order is the order of
	 * descent. Resolving does not change it, so one builder can be resolved any number of times.
	 */
	private List<QuerySelectorOperation> operations = new ArrayList<QuerySelectorOperation>();

	/**
	 * Non-static so that it can read the enclosing builder's operations.
	 */
	private class RMQueryResolver {

		private Set<String> resolve(
				RMObservableContainer observableRoot,
				IRMFreshObservableContainerProvider provider) {
			// The starting list holds only the root, so the first step chooses among the root's
			// direct children.
			List<RMObservable> selected = Arrays.asList(new RMObservable[] { observableRoot });
			for (QuerySelectorOperation operation : operations) {
				selected = operation.resolve(selected, provider);
			}
			// LinkedHashSet drops ids seen more than once and keeps the order of first occurrence.
			Set<String> results = new LinkedHashSet<String>();
			this.extractIds(selected, results);
			return results;
		}

		private void extractIds(List<RMObservable> selected, Set<String> results) {
			for (RMObservable observable : selected) {
				if (observable instanceof RMObservableData) {
					results.add(observable.getId());
				}
			}
		}
		
	}
	
	/**
	 * Quotes each item and separates items with ", ", so [a, b] prints as "a", "b".
	 */
	private static void printStringifiedList(StringBuilder sb, List<String> items) {
		String separator = "";
		for (String item : items) {
			sb.append(separator);
			separator = ", ";
			printStringified(sb, item);
		}
	}
	
	private static void printStringified(StringBuilder sb, String item) {
		sb.append("\"");
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled; a"b prints as "a\"b", which convertToString reads back as a"b.
		sb.append(item.replace("\\", "\\\\").replace("\"", "\\\""));
		sb.append("\"");
	}
	
	/**
	 * An empty list is rejected: the step would match nothing, and toString reads its first entry.
	 */
	public RMQueryBuilder withDescription(boolean ignoreCase, String...descriptions) {
		if (descriptions.length == 0) {
			throw new UnsupportedOperationException("withDescription: at least one description value must be given");
		}
		QueryDescriptionSelectorOperation operation = new QueryDescriptionSelectorOperation();
		operation.setDescriptions(descriptions);
		operation.setIgnoreCase(ignoreCase);
		this.operations.add(operation);
		return this;
	}
	
	public RMQueryBuilder withName(boolean ignoreCase, String...names) {
		if (names.length == 0) {
			throw new UnsupportedOperationException("withName: at least one name value must be given");
		}
		QueryNameSelectorOperation operation = new QueryNameSelectorOperation();
		operation.setNames(names);
		operation.setIgnoreCase(ignoreCase);
		this.operations.add(operation);
		return this;
	}

	/**
	 * The operands are not checked here; their count and types are only met at resolve time in
	 * select.
	 */
	public RMQueryBuilder withProperty(String propertyName, QueryPropertySelectorOperator operator, Object...operands) {
		QueryPropertySelectorOperation operation = new QueryPropertySelectorOperation();
		operation.setPropertyName(propertyName);
		operation.setOperands(operands);
		operation.setOperator(operator);
		this.operations.add(operation);
		return this;
	}
	
	/**
	 * Without a provider, lazy or refreshable containers are read with whatever children they
	 * already hold.
	 */
	public Set<String> resolve(RMObservableContainer observableRoot) {
		return new RMQueryResolver().resolve(observableRoot, null);
	}

	public Set<String> resolve(RMObservableContainer observableRoot, IRMFreshObservableContainerProvider provider) {
		return new RMQueryResolver().resolve(observableRoot, provider);
	}

	/**
	 * Joins the steps in chain order, for example: RMQueryBuilder: $name == "a" then size > 3.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(this.getClass().getSimpleName()).append("");
		String separator = ": ";
		for (QuerySelectorOperation operation : this.operations) {
			sb.append(separator);
			separator = " then ";
			sb.append(operation.toString());
		}
		return sb.toString();
	}

	/**
	 * ParseTreeWalker calls the exit callbacks in tree order, so steps are appended in the order
	 * their terms appear in the query.
	 */
	static class QueryParserListener extends RMQueryBaseListener {
		
		private final RMQueryBuilder builder;
		/**
		 * Kept only to build the error marker for a bad regular expression.
		 */
		private String query;

		QueryParserListener(RMQueryBuilder builder, String query) {
			this.builder = builder;
			this.query = query;
		}


		@Override
		public void exitPathTerm(RMQueryParser.PathTermContext ctx) {
			if (ctx.DESC()!=null) {
				if (ctx.itemsList()!=null) {
					this.builder.withDescription(false, this.convertToStringArray(ctx.itemsList().STRING()));
				} else {
					this.builder.withDescription(false, this.convertToString(ctx.STRING()));
				}
			} else if (ctx.NAME()!=null) {
				if (ctx.itemsList()!=null) {
					this.builder.withName(true, this.convertToStringArray(ctx.itemsList().STRING()));
				} else {
					this.builder.withName(ctx.EQUALS_IC()!=null, this.convertToString(ctx.STRING()));
				}
			} else if (ctx.STRING()!=null) {
				this.builder.withDescription(true, this.convertToString(ctx.STRING()));
			} else if (ctx.itemsList()!=null) {
				this.builder.withDescription(true, this.convertToStringArray(ctx.itemsList().STRING()));
			}
		}


		@Override
		public void exitPropertyExpression(RMQueryParser.PropertyExpressionContext ctx) {
			String propertyName = ctx.PROPERTY_NAME().getText();
			if (ctx.NOT()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.IS_NOT_SET);
			} else if (ctx.TRUE()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.IS_TRUE);
			} else if (ctx.FALSE()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.IS_FALSE);
			} else if (ctx.EQUALS_IC()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.EQUALS_IC, createValueFrom(ctx.STRING()));
			} else if (ctx.EQUALS()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.EQUALS, createValueFrom(ctx.STRING(), ctx.CHAR(), ctx.NUMBER()));
			} else if (ctx.NOT_EQUALS_IC()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.NOT_EQUALS_IC, createValueFrom(ctx.STRING()));
			} else if (ctx.NOT_EQUALS()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.NOT_EQUALS, createValueFrom(ctx.STRING(), ctx.CHAR(), ctx.NUMBER()));
			} else if (ctx.STARTS_WITH_IC()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.STARTS_WITH_IC, createValueFrom(ctx.STRING()));
			} else if (ctx.STARTS_WITH()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.STARTS_WITH, createValueFrom(ctx.STRING()));
			} else if (ctx.ENDS_WITH_IC()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.ENDS_WITH_IC, createValueFrom(ctx.STRING()));
			} else if (ctx.ENDS_WITH()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.ENDS_WITH, createValueFrom(ctx.STRING()));
			} else if (ctx.CONTAINS_IC()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.CONTAINS_IC, createValueFrom(ctx.STRING()));
			} else if (ctx.CONTAINS()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.CONTAINS, createValueFrom(ctx.STRING()));
			} else if (ctx.MATCHES_REGEXP()!=null) {
				// Compiling here turns a bad pattern into REGEXP_ERROR, with a marker under the
				// string's column, before any resolve runs.
				String regex = (String)this.createValueFrom(ctx.STRING());
				try {
					Pattern.compile(regex);
					this.builder.withProperty(propertyName, QueryPropertySelectorOperator.MATCHES_REGEXP, regex);
				} catch (PatternSyntaxException e) {
					throw new RMQueryException(QueryRootCause.REGEXP_ERROR, indexQueryError(this.query, ctx.STRING().getSymbol().getCharPositionInLine()));
				}
			} else if (ctx.LESS()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.LESS, createValueFrom(ctx.STRING(), ctx.CHAR(), ctx.NUMBER()));
			} else if (ctx.LESS_OR_EQUAL()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.LESS_OR_EQUAL, createValueFrom(ctx.STRING(), ctx.CHAR(), ctx.NUMBER()));
			} else if (ctx.GREATER()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.GREATER, createValueFrom(ctx.STRING(), ctx.CHAR(), ctx.NUMBER()));
			} else if (ctx.GREATER_OR_EQUAL()!=null) {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.GREATER_OR_EQUAL, createValueFrom(ctx.STRING(), ctx.CHAR(), ctx.NUMBER()));
			} else {
				this.builder.withProperty(propertyName, QueryPropertySelectorOperator.IS_SET);
			}
		}
		
		/**
		 * Converts the first non-null node whose token type is handled. A number with a dot
		 * becomes a Double and any other number a Long, so "3.5" gives 3.5 and "42" gives 42L. A
		 * number too large for a long throws NumberFormatException. With no usable node, the
		 * result is null.
		 */
		private Object createValueFrom(TerminalNode... valueNodes) {
			for (TerminalNode node : valueNodes) {
				if (node != null) {
					// token types: 28 = string, 29 = char, 30 = number
					switch (node.getSymbol().getType()) {
					case 28:
						return convertToString(node);
					case 29:
						return convertToChar(node);
					case 30:
						String number = node.getText();
						if (number.contains(".")) {
							return Double.parseDouble(number);
						} else {
							return Long.parseLong(number);
						}
					default:
						break;
					}
				}
			}
			return null;
		}


		private String[] convertToStringArray(List<TerminalNode> list) {
			String[] array = new String[list.size()];
			int i=0;
			for (TerminalNode terminalNode : list) {
				String text = this.convertToString(terminalNode);
				array[i++] = text;
			}
			return array;
		}

		
		/**
		 * Drops the first and last characters, which are the quotes, and then unescapes; the token
		 * "a\"b" gives a"b.
		 */
		private String convertToString(TerminalNode terminalNode) {
			String text = terminalNode.getText();
			text = text.substring(1, text.length()-1).replace("\\\"", "\"").replace("\\\\", "\\");
			return text;
		}
		
		/**
		 * Unescapes in the same way as convertToString and keeps the first character, so 'x' gives
		 * x.
		 */
		private char convertToChar(TerminalNode terminalNode) {
			String text = terminalNode.getText();
			text = text.substring(1, text.length()-1).replace("\\\"", "\"").replace("\\\\", "\\");
			return text.charAt(0);
		}
	}
	
	/**
	 * Both error listeners throw at the first error, so the listener walks only a tree that was
	 * fully lexed and parsed, and a failed query adds no steps to the builder.
	 */
	public static RMQueryBuilder createFromQuery(String query) {
		RMQueryBuilder builder = new RMQueryBuilder();
		RMQueryLexer lexer = new RMQueryLexer(CharStreams.fromString(query));
		// Dropping the default listeners makes errors surface only as exceptions, not as console
		// output.
		lexer.removeErrorListeners();
		lexer.addErrorListener(new BaseErrorListener() {

			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
					int charPositionInLine, String msg, RecognitionException e) {
				throw new RMQueryException(QueryRootCause.LEXICAL_ERROR, RMQueryBuilder.indexQueryError(query, charPositionInLine));
			}
			
		});
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		RMQueryParser parser = new RMQueryParser(tokens);
		parser.removeErrorListeners();
		parser.addErrorListener(new BaseErrorListener() {

			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
					int charPositionInLine, String msg, RecognitionException e) {
				throw new RMQueryException(QueryRootCause.SYNTAX_ERROR, msg, RMQueryBuilder.indexQueryError(query, charPositionInLine));
			}
			
		});
		RMQueryParser.QueryContext context = parser.query();
		ParseTreeWalker walker = new ParseTreeWalker();
		RMQueryBaseListener listener = new QueryParserListener(builder, query);
		walker.walk(listener, context);
		return builder;
	}

	/**
	 * Source of padding for the error marker: runs of spaces are copied from here.
	 */
	private final static CharSequence whites = "                                                                                                    ";
	
	/**
	 * Returns a line break, the query, another line break, then spaces up to the column followed
	 * by ^. A column longer than whites first gets whole copies of it, then the remainder; column
	 * 3 gives three spaces and then ^.
	 */
	protected static String indexQueryError(String query, int charPositionInLine) {
		StringBuilder sb = new StringBuilder(System.lineSeparator());
		sb.append(query).append(System.lineSeparator());
		for (int i=0; i<charPositionInLine/whites.length(); i++) sb.append(whites);
		sb.append(whites, 0, charPositionInLine % whites.length());
		sb.append('^');
		return sb.toString();
	}
}
