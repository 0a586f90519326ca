/*
 * Registry of serialized types, looked up by Java class or by type name. A type added with a class
 * goes into an exact-class map or an ordered list of assignable matches, depending on the scope's
 * effective value for that class. Any type with a name is also filed under that name. The name of
 * the type field defaults to __type and can be replaced.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.IDuplexSpec;
import com.hcl.test.serialization.spec.ISerializedType;
import com.hcl.test.serialization.spec.annotation.SerializationScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerializationSpec implements IDuplexSpec {
	private final List<InstanceAssociation> instances = new ArrayList<>();
	private final Map<Class<?>, SerializedType> strictMatches = new HashMap<>();
	private final Map<String, SerializedType> types = new HashMap<>();
	
	private String typeField = "__type";
	
	public void add(Class<?> _class, SerializationScope scope, SerializedType type) {
		if(_class != null) {
			switch(scope.getEffective(_class)) {
				case INSTANCES:
					instances.add(new InstanceAssociation(_class, type));
					break;
				case SAME_CLASS:
					strictMatches.put(_class, type);
					break;
				default:
					throw new IllegalStateException();
			}
		}
		// A later type with the same name replaces the earlier one in the name map.
		String _type = type.type();
		if(_type != null)
			types.put(_type, type);
	}
	
	/**
	 * An exact class match wins; otherwise the first association, in registration order, whose
	 * class is a supertype or interface of the given class is returned, and null when none match.
	 */
	public IInternalSerializedType getType(Class<?> _class) {
		SerializedType ret = strictMatches.get(_class);
		if(ret != null)
			return ret;
		for(InstanceAssociation association : instances) 
			if(association._class.isAssignableFrom(_class))
				return association.type;
		return null;
	}
	
	/**
	 * Collects every type registered for the given class or a subtype of it: strict matches first,
	 * in HashMap order, then assignable ones in registration order.
	 */
	public List<ISerializedType> getInstanceTypes(Class<?> _class) {
		ArrayList<ISerializedType> ret = new ArrayList<>();
		for(Map.Entry<Class<?>, SerializedType> entry : strictMatches.entrySet()) 
			if(_class.isAssignableFrom(entry.getKey()))
				ret.add(entry.getValue());
		for(InstanceAssociation association : instances) 
			if(_class.isAssignableFrom(association._class))
				ret.add(association.type);
		return ret;
	}
	
	public IInternalSerializedType getType(String type) {
		return types.get(type);
	}
	
	private static class InstanceAssociation {
		public final Class<?> _class;
		public final SerializedType type;
		
		public InstanceAssociation(Class<?> _class, SerializedType type) {
			this._class = _class;
			this.type = type;
		}
	}

	public String getTypeField() {
		return this.typeField;
	}
	
	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}
}
