package com.hcl.test.rm.extension.source.parameters.sfilter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class RMSObfuscatorSerializer extends JsonSerializer<Object> {

    @Override
    public void serialize(Object value, JsonGenerator generator, SerializerProvider serializers) throws IOException, JsonProcessingException {
    	if(value!=null){
    		generator.writeStartObject();
    		generator.writeFieldName("s-filter");
    		// Each call draws a new key, so the same value serializes to a different token every
    		// time.
    		generator.writeString(RMSFilter.obfuscate(value.toString()));
    		generator.writeEndObject();
        }
    	else
    		generator.writeNull();
    }
}
