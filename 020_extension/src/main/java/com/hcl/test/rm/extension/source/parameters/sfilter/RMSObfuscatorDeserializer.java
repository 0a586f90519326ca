/*
 * Reads a password property's JSON value. A {"s-filter": token} object is unwrapped, and a token
 * longer than 44 characters is decrypted through RMSFilter. A plain string passes through
 * unchanged. Any other token type yields null.
 */
package com.hcl.test.rm.extension.source.parameters.sfilter;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class RMSObfuscatorDeserializer extends JsonDeserializer<Object> {

	@Override
	public Object deserialize(JsonParser parser, DeserializationContext context) throws IOException, JsonProcessingException {
		
		JsonToken token = parser.getCurrentToken();
		switch(token) {
			case START_OBJECT:
				return desObfuscateObject(parser);
				
			case VALUE_STRING:
				return parser.getValueAsString();
				
			default:
				return null;
		}
	}
	
	private String desObfuscateObject(JsonParser parser) throws IOException, JsonProcessingException {
		// "{"s-filter": "xxxxxx"}" => "xxxxxx"
		JsonToken token = parser.nextToken();
		if(token != JsonToken.FIELD_NAME)
			throw new JsonParseException(parser, "Expecting a field name");
		
		if(!parser.getCurrentName().equals("s-filter"))
			throw new JsonParseException(parser, "Expecting a field named 's-filter'");
		
		// VALUE_STRING
		token = parser.nextToken();
		if(token != JsonToken.VALUE_STRING)
			throw new JsonParseException(parser, "Expecting a string value");
		
		String value= parser.getValueAsString();
		// Tokens of 44 characters or fewer are returned as read. Any decryption failure is
		// swallowed, which leaves the raw token as the value.
		if(value.toString().length()>44) {
			try {
				value= RMSFilter.desObfuscate(value.toString());
			} catch (Throwable e) {
				//nothing to do
			}
		} 
		// END_OBJECT
		token = parser.nextToken();
		if(token != JsonToken.END_OBJECT)
			throw new JsonParseException(parser, "Expecting a }");
		
		return value;
	}
}
