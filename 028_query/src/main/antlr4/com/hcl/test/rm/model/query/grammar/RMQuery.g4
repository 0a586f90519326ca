/**
 * Query over an observable tree, one step a level below the root, steps separated by '/'.
 * For example: $name == "Network" / true(network-interface-up) / "received" selects the data
 * described "received" of the up interfaces in the root's child named Network. Only data ids are
 * returned.
 *
 * A step is a path term, selecting children by name or description:
 *   "a"  or  "a", "b"                  description, ignoring case
 *   $desc == "a"  or  $desc in ("a", "b")  description
 *   $name = "a"                        name, ignoring case
 *   $name == "a"                       name
 *   $name in ("a", "b")                name, ignoring case
 * or a property expression, selecting children by one of their properties:
 *   key  !key  true(key)  false(key)
 *   key (= != ^ $ ~) "text"                 equals, differs, starts, ends, contains, ignoring case
 *   key (^= $= ~=) "text"                   starts, ends, contains
 *   key * "regular expression"              matches the whole value
 *   key (== !== < <= > >=) ("text" | 'c' | 12 | 1.5)
 *
 * RMQueryBuilder reads STRING, CHAR and NUMBER by their token types 28, 29 and 30: keep the
 * 27 tokens before them as they are.
 */
grammar RMQuery;

query
	: ( pathTerm | propertyExpression ) ( SEPARATOR ( pathTerm | propertyExpression ) )* EOF
	;

pathTerm
	: DESC EQUALS STRING
	| DESC IN LPAREN itemsList RPAREN
	| NAME ( EQUALS_IC | EQUALS ) STRING
	| NAME IN LPAREN itemsList RPAREN
	| STRING
	| itemsList
	;

itemsList
	: STRING ( COMMA STRING )*
	;

propertyExpression
	: NOT PROPERTY_NAME
	| TRUE LPAREN PROPERTY_NAME RPAREN
	| FALSE LPAREN PROPERTY_NAME RPAREN
	| PROPERTY_NAME ( EQUALS_IC | NOT_EQUALS_IC | STARTS_WITH_IC | STARTS_WITH | ENDS_WITH_IC | ENDS_WITH
		| CONTAINS_IC | CONTAINS | MATCHES_REGEXP ) STRING
	| PROPERTY_NAME ( EQUALS | NOT_EQUALS | LESS | LESS_OR_EQUAL | GREATER | GREATER_OR_EQUAL )
		( STRING | CHAR | NUMBER )
	| PROPERTY_NAME
	;

DESC : '$desc' ;
NAME : '$name' ;
IN : 'in' ;
TRUE : 'true' ;
FALSE : 'false' ;
NOT : '!' ;
EQUALS_IC : '=' ;
EQUALS : '==' ;
NOT_EQUALS_IC : '!=' ;
NOT_EQUALS : '!==' ;
STARTS_WITH_IC : '^' ;
STARTS_WITH : '^=' ;
ENDS_WITH_IC : '$' ;
ENDS_WITH : '$=' ;
CONTAINS_IC : '~' ;
CONTAINS : '~=' ;
MATCHES_REGEXP : '*' ;
LESS : '<' ;
LESS_OR_EQUAL : '<=' ;
GREATER : '>' ;
GREATER_OR_EQUAL : '>=' ;
LPAREN : '(' ;
RPAREN : ')' ;
COMMA : ',' ;
SEPARATOR : '/' ;
PROPERTY_NAME : [a-zA-Z_] [a-zA-Z0-9_\-]* ;
WS : [ \t\r\n]+ -> skip ;

// token types 28, 29, 30
STRING : '"' ( '\\' . | ~["\\] )* '"' ;
CHAR : '\'' ( '\\' ["\\] | ~['\\] ) '\'' ;
NUMBER : '-'? [0-9]+ ( '.' [0-9]+ )? ;
