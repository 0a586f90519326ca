/*
 * Gives empty bodies for every callback of RMQueryListener and the generic ParseTreeListener
 * hooks, so a subclass overrides only the rules it handles. A ParseTreeWalker calls each enter
 * method before visiting a rule's children and the matching exit method after them.
 */
package com.hcl.test.rm.model.query.grammar;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

public class RMQueryBaseListener implements RMQueryListener {
	@Override
	public void enterQuery(RMQueryParser.QueryContext ctx) {
	}

	@Override
	public void exitQuery(RMQueryParser.QueryContext ctx) {
	}

	@Override
	public void enterPathTerm(RMQueryParser.PathTermContext ctx) {
	}

	@Override
	public void exitPathTerm(RMQueryParser.PathTermContext ctx) {
	}

	@Override
	public void enterItemsList(RMQueryParser.ItemsListContext ctx) {
	}

	@Override
	public void exitItemsList(RMQueryParser.ItemsListContext ctx) {
	}

	@Override
	public void enterPropertyExpression(RMQueryParser.PropertyExpressionContext ctx) {
	}

	@Override
	public void exitPropertyExpression(RMQueryParser.PropertyExpressionContext ctx) {
	}

	/**
	 * Runs for every rule, alongside the rule-specific enter method.
	 */
	@Override
	public void enterEveryRule(ParserRuleContext ctx) {
		// nothing
	}

	@Override
	public void exitEveryRule(ParserRuleContext ctx) {
		// nothing
	}

	@Override
	public void visitTerminal(TerminalNode node) {
		// nothing
	}

	/**
	 * Error nodes are ignored here, so a subclass must override this to react to them.
	 */
	@Override
	public void visitErrorNode(ErrorNode node) {
		// nothing
	}

}
