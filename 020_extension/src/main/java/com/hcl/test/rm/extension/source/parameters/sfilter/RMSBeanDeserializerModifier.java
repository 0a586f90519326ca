package com.hcl.test.rm.extension.source.parameters.sfilter;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.deser.BeanDeserializerBuilder;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.SettableBeanProperty;
import com.hcl.test.formhall.annotations.FormDefinition;

import java.util.Iterator;

public class RMSBeanDeserializerModifier extends BeanDeserializerModifier {

	// Password fields are read back through the obfuscating deserializer.
	@Override
	public BeanDeserializerBuilder updateBuilder(DeserializationConfig configuration, BeanDescription beanDescription, BeanDeserializerBuilder builder) {
		for (Iterator<SettableBeanProperty> it = builder.getProperties(); it.hasNext();) {
			SettableBeanProperty property = it.next();
			FormDefinition.Field field = property.getAnnotation(FormDefinition.Field.class);
			if(field != null && field.type().equals(FormDefinition.FieldType.password)) {
				// withValueDeserializer returns a new property, so it has to be put back into the
				// builder. The true flag lets it replace the existing entry of the same name.
				builder.addOrReplaceProperty(property.withValueDeserializer(new RMSObfuscatorDeserializer()), true);
			}
		}
		return builder;
	}

	
}
