/*
 * Gathers annotated classes and methods into describers and assembles them into a
 * SerializationSpec. A package class added here also brings in its superclasses, the classes it
 * lists, its annotated methods and its nested spec classes. Build then pulls in the
 * SerializableType classes that the describers depend on, groups the describers by target class or
 * by type name, and registers one SerializedType per group. Build removes each describer that has
 * a target class from the shared list, so a later call sees only the rest.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.spec.annotation.Builder;
import com.hcl.test.serialization.spec.annotation.Presenter;
import com.hcl.test.serialization.spec.annotation.SerializableType;
import com.hcl.test.serialization.spec.annotation.SerializationPackage;
import com.hcl.test.serialization.spec.annotation.SerializationScope;
import com.hcl.test.serialization.spec.annotation.Validation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SerializationSpecBuilder {
	private final List<AnnotatedElement> describers = new ArrayList<>();
	/**
	 * Stops a class from being added twice and ends cycles between packages that list each other.
	 */
	private final Set<Class<?>> processedClasses = new HashSet<>();
	private final Set<String> options;
	
	private String typeField;
	
	public SerializationSpecBuilder() {
		this.options = Collections.emptySet();
	}
	
	public SerializationSpecBuilder(Set<String> options) {
		this.options = options;
	}
	
	/**
	 * The class is marked as processed before it is checked, so a repeated call returns quietly; a
	 * class with none of the three spec annotations raises a class error.
	 */
	public SerializationSpecBuilder add(Class<?> _class) {
		if(!processedClasses.add(_class))
			return this;
		if(!processClass(_class))
			throw ErrorMessages.classError(
				_class, "Must be annotated with " + SerializationPackage.class.getSimpleName() + " or " + SerializableType.class.getSimpleName()
			);
		return this;
	}


	private boolean processClass(Class<?> _class) {
		if(_class.isAnnotationPresent(SerializationPackage.class)) {
			processPackageClass(_class);
			return true;
		}
		if(_class.isAnnotationPresent(SerializableType.class)) {
			describers.add(new AnnotatedSpecClass(_class, options));
			return true;
		}
		if(_class.isAnnotationPresent(Builder.class)) {
			describers.add(new AnnotatedBuilderClass(_class));
			return true;
		}
		return false;
	}
	
	public static boolean isSpecClass(Class<?> _class) {
		if(
			!_class.isAnnotationPresent(SerializationPackage.class) 
		&& !_class.isAnnotationPresent(SerializableType.class)
		&& !_class.isAnnotationPresent(Builder.class)
		) return false;
		return true;
	}

	/**
	 * Superclasses are handled first, starting from the root, so their type field and members come
	 * before the subclass's; a class in the chain without the package annotation only recurses.
	 */
	private void processPackageClass(Class<?> _class) {
		Class<?> superClass = _class.getSuperclass();
		if(superClass != null)
			processPackageClass(superClass);
		SerializationPackage annotation = _class.getAnnotation(SerializationPackage.class);
		if(annotation == null) return;
		String localFieldType = annotation.typeField();
		if(!localFieldType.isEmpty()) {
			if(typeField != null && !typeField.equals(localFieldType))
				throw ErrorMessages.classError(
					_class, 
					"This package has a typeField attribute in conflict with other packages that it references or that reference it"
				);
			typeField = localFieldType;
		}
		for(Class<?> c : annotation.value())
			add(c);
		for(Method m : _class.getDeclaredMethods())
			processMethod(m);
		// Only nested classes with a spec annotation are added; the others are skipped instead of
		// raising the error that add would throw.
		for(Class<?> c : _class.getDeclaredClasses())
			if(isSpecClass(c))
				add(c);
	}

	private void processMethod(Method m) {
		if(m.isAnnotationPresent(SerializableType.class)) {
			describers.add(new AnnotatedSpecMethod(m));
		}
		else if(m.isAnnotationPresent(Presenter.class)) {
			describers.add(new AnnotatedPresentationMethod(m));
		}
		else if(m.isAnnotationPresent(Validation.class)) {
			describers.add(new AnnotatedValidationMethod(m));
		}
	}
	
	/**
	 * Works in rounds: it collects the unprocessed classes the given describers depend on and
	 * makes a describer for each one annotated SerializableType. It then recurses on just the new
	 * describers until a round adds none. Dependencies without that annotation are skipped.
	 */
	private void resolveDependencies(Collection<AnnotatedElement> describers) {
		Set<Class<?>> unresolved = new HashSet<>();
		for(AnnotatedElement d : describers)
			for(Class<?> c : d.getClassDependencies())
				if(!processedClasses.contains(c))
					unresolved.add(c);
		List<AnnotatedElement> newDescribers = new ArrayList<>();
		for(Class<?> c : unresolved) {
			if(c.isAnnotationPresent(SerializableType.class)) {
				AnnotatedSpecClass describer = new AnnotatedSpecClass(c, options);
				processedClasses.add(c);
				newDescribers.add(describer);
				this.describers.add(describer);
			}
		}
		if(!newDescribers.isEmpty())
			this.resolveDependencies(newDescribers);
	}
	
	public SerializationSpec build() {
		resolveDependencies(describers);
		List<SerializedTypeInfo> typeInfos = new ArrayList<>();
		Map<Class<?>, SerializedTypeInfo> typesByClass = new HashMap<>();
		Map<String, SerializedTypeInfo> typesByType = new HashMap<>();
		// First pass, over describers with a target class: each class gets one SerializedTypeInfo,
		// in first-seen order, and a type name set for the first time must belong to that class
		// alone; for example, two classes that both name type Foo throw, while one class naming
		// Foo twice is accepted.
		for(Iterator<AnnotatedElement> it = describers.iterator(); it.hasNext(); ) {
			AnnotatedElement d = it.next();
			if(d.getTargetClass() == null) continue;
			SerializedTypeInfo typeInfo = typesByClass.get(d.getTargetClass());
			if(typeInfo == null) {
				typeInfo = new SerializedTypeInfo(d.getTargetClass());
				typeInfos.add(typeInfo);
				typesByClass.put(d.getTargetClass(), typeInfo);
			}
			if(typeInfo.addDescriber(d)) {
				SerializedTypeInfo existing = typesByType.get(d.getType());
				if(existing != null) {
					if(existing != typeInfo)
						throw new IllegalArgumentException(
							"Conflicting type name " + d.getType() + " on classes " + d.getTargetClass() + " and " + existing.getTargetClass()
						);
				}
				else
					typesByType.put(d.getType(), typeInfo);
			}
			it.remove();
		}
		// Describers left over have no target class and attach to a type by name
		for(AnnotatedElement d : describers) {
			// A name that has no class-based group yet gets a new group with no class, which
			// SerializationSpec files by name only.
			SerializedTypeInfo typeInfo = typesByType.get(d.getType());
			if(typeInfo == null) {
				typeInfo = new SerializedTypeInfo(null);
				typeInfos.add(typeInfo);
				typesByType.put(d.getType(), typeInfo);
			}
			typeInfo.addDescriber(d);
		}
		SerializationSpec ret = new SerializationSpec();
		if(typeField != null)
			ret.setTypeField(typeField);
		// Maps a class to the type name its group received; it reads typesByClass at call time, so
		// every class-based group is visible during registration.
		IImplicitTypeProvider implicitTypes = new IImplicitTypeProvider() {			
			@Override
			public String getImplicitType(Class<?> _class) {
				SerializedTypeInfo info = typesByClass.get(_class);
				return info != null ? info.type : null;
			}
		};
		typeInfos.forEach((i)->i.register(ret, implicitTypes));
		return ret;
	}

	/**
	 * Holds the describers for one class or one type name; the scope comes only from describers
	 * that have a target class, and the type name is set once.
	 */
	private static class SerializedTypeInfo {	
		private final List<AnnotatedElement> describers = new ArrayList<>();
		private final Class<?> targetClass;
		
		private SerializationScope scope;
		protected String type;
		
		public SerializedTypeInfo(Class<?> _class) {
			this.targetClass = _class;
		}
		
		public Class<?> getTargetClass() {
			return this.targetClass;
		}
		
		/**
		 * Returns true only when this describer sets the group's type name for the first time,
		 * which tells build to index the group under that name.
		 */
		public boolean addDescriber(AnnotatedElement describer) {
			this.describers.add(describer);
			if(describer.getTargetClass() != null)
				this.setScope(describer.getScope());
			return this.setType(describer.getType());
		}
		
		public void register(SerializationSpec spec, IImplicitTypeProvider implicitTypes) {
			SerializedType serializedType = new SerializedType();	
			serializedType.setType(type);
			this.describers.forEach((d)->d.contribute(serializedType, implicitTypes));
			spec.add(targetClass, this.scope, serializedType);
		}
		
		private void setScope(SerializationScope scope) {
			if(this.scope != null && this.scope != scope)
				throw new IllegalArgumentException();
			this.scope = scope;
		}
		
		/**
		 * A null name leaves the current one; an equal name does nothing and returns false; a
		 * different name throws.
		 */
		private boolean setType(String type) {
			if(type == null) return false;
			String currentType = this.type;
			if(currentType != null) {
				if(currentType.equals(type)) return false;
				throw new IllegalArgumentException();
			}
			this.type = type;
			return true;
		}
	}
}
