package com.hcl.test.rm.model.query.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Callbacks for a walk over a query parse tree, one enter and exit pair per grammar rule: query,
 * pathTerm, itemsList and propertyExpression. Enter runs before a rule's children are walked, exit
 * after. A new method here must also be added to RMQueryBaseListener.
 */
public interface RMQueryListener extends ParseTreeListener {

	/**
	 * Enter a parse tree produced by {@link RMQueryParser#query}.
	 * @param ctx the parse tree
	 */
	void enterQuery(RMQueryParser.QueryContext ctx);
	
	/**
	 * Exit a parse tree produced by {@link RMQueryParser#query}.
	 * @param ctx the parse tree
	 */
	void exitQuery(RMQueryParser.QueryContext ctx);
	
	/**
	 * Enter a parse tree produced by {@link RMQueryParser#pathTerm}.
	 * @param ctx the parse tree
	 */
	void enterPathTerm(RMQueryParser.PathTermContext ctx);
	
	/**
	 * Exit a parse tree produced by {@link RMQueryParser#pathTerm}.
	 * @param ctx the parse tree
	 */
	void exitPathTerm(RMQueryParser.PathTermContext ctx);
	
	/**
	 * Enter a parse tree produced by {@link RMQueryParser#itemsList}.
	 * @param ctx the parse tree
	 */
	void enterItemsList(RMQueryParser.ItemsListContext ctx);
	
	/**
	 * Exit a parse tree produced by {@link RMQueryParser#itemsList}.
	 * @param ctx the parse tree
	 */
	void exitItemsList(RMQueryParser.ItemsListContext ctx);
	
	/**
	 * Enter a parse tree produced by {@link RMQueryParser#propertyExpression}.
	 * @param ctx the parse tree
	 */
	void enterPropertyExpression(RMQueryParser.PropertyExpressionContext ctx);
	
	/**
	 * Exit a parse tree produced by {@link RMQueryParser#propertyExpression}.
	 * @param ctx the parse tree
	 */
	void exitPropertyExpression(RMQueryParser.PropertyExpressionContext ctx);
	
}
