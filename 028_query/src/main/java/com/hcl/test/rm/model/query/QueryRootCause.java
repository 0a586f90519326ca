package com.hcl.test.rm.model.query;

import com.hcl.test.rm.model.exception.RMException;

/**
 * Causes of query failures; RMQueryException uses each constant's name as its message code.
 */
public enum QueryRootCause implements RMException.RootCause {
	/** A lexical error occured whilst evaluating a query */
	LEXICAL_ERROR,

	/** An incorrect regular expression */
	REGEXP_ERROR,
	
	/** A syntax error whilst parsing the query  */
	SYNTAX_ERROR,

}
