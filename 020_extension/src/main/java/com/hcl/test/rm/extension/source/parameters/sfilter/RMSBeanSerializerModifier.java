package com.hcl.test.rm.extension.source.parameters.sfilter;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializerModifier;
import com.hcl.test.formhall.annotations.FormDefinition;

import java.util.ArrayList;
import java.util.List;

public class RMSBeanSerializerModifier extends BeanSerializerModifier {

	@Override
	public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc, List<BeanPropertyWriter> beanProperties) {
		List<BeanPropertyWriter> newWriters = new ArrayList<BeanPropertyWriter>();
		for (BeanPropertyWriter writer : beanProperties) {
			FormDefinition.Field field = writer.getAnnotation(FormDefinition.Field.class);
			if (field != null && field.type().equals(FormDefinition.FieldType.password)) {
		        // If building the wrapped writer throws, the stack trace is printed and that
		        // property is left out of the returned list, so it is not serialized at all.
		        try {
		            JsonSerializer<Object> serializer = new RMSObfuscatorSerializer();
		            newWriters.add(new RMSPropertyWriter(writer, serializer));
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
		    }
			else
				newWriters.add(writer);
		}
		return newWriters;
	}


	
	/**
	 * Copies the base writer's settings, then sets the protected serializer field so this fixed
	 * serializer is used rather than one looked up later.
	 */
	static class RMSPropertyWriter extends BeanPropertyWriter {

	    RMSPropertyWriter(BeanPropertyWriter base, JsonSerializer<Object> ser) {
	        super(base);
	        _serializer = ser;
	    }
	}

}
