/*
 * Validates a static method annotated with Presenter and turns it into a presenter for a
 * serialized type. The constructor checks four things: the method is static, it takes two
 * parameters and the second is a presentation node or value, any explicit target fits the first
 * parameter, and a type name can be derived. contribute wraps the method in a node or value
 * presenter, chosen by that second parameter type, and installs it on the SerializedType. Each
 * later present call forwards the object and the node or value to the static method.
 */
package com.hcl.test.serialization.internal.spec;

import com.hcl.test.serialization.presentation.INodePresenter;
import com.hcl.test.serialization.presentation.IPresentationNode;
import com.hcl.test.serialization.presentation.IPresentationValue;
import com.hcl.test.serialization.presentation.ITypedPresenter;
import com.hcl.test.serialization.presentation.IValuePresenter;
import com.hcl.test.serialization.presentation.PresentationException;
import com.hcl.test.serialization.spec.annotation.Presenter;
import com.hcl.test.serialization.spec.annotation.SerializationScope;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;

public class AnnotatedPresentationMethod implements AnnotatedElement {

	/**
	 * Which callback the method receives, derived by getKind from the type of its second
	 * parameter.
	 */
	private enum PresentationKind {
		NODE, VALUE
	}

	private final Method method;

	/**
	 * Source of the target, type name and scope for every getter below.
	 */
	private Presenter annotation;

	public AnnotatedPresentationMethod(Method method) {
		this.annotation = method.getAnnotation(Presenter.class);
		this.method = method;
		if (!Modifier.isStatic(method.getModifiers())) {
			throw ErrorMessages.methodError(method,
					"Methods annotated with " + Presenter.class.getSimpleName() + " must be static");
		}
		// The count check runs first, so getKind can index the second parameter without going out
		// of bounds.
		if (method.getParameterCount() != 2 || getKind() == null) {
			throw ErrorMessages.methodError(method, "Methods annotated with "
					+ Presenter.class.getSimpleName() + " must accept two parameters, "
					+ "and the second one must be " + IPresentationNode.class.getSimpleName());
		}
		// Only an explicit target is checked: target Integer with a first parameter of Number
		// passes, but target Object with a first parameter of Number fails.
		Class<?> explicitTargetClass = getExplicitTargetClass();
		if (explicitTargetClass != null
				&& !method.getParameterTypes()[0].isAssignableFrom(explicitTargetClass)) {
			throw ErrorMessages.methodError(method,
					"The class specified by the target attribute of a "
							+ Presenter.class.getSimpleName()
							+ " annotated method, when specified, must be assignable to "
							+ "the type of the first parameter of the method");
		}

		// getType falls back to the first parameter's simple name, which Class.getSimpleName
		// reports as empty for anonymous classes, so an explicit value is then required.
		String type = getType();
		if (type.isEmpty()) {
			throw ErrorMessages.methodError(
					method, "The type attribute of the " + Presenter.class.getSimpleName()
							+ " annotated method is required when the first argument of "
							+ "the method has no simple name");
		}
	}

	private PresentationKind getKind() {
		Class<?> type = method.getParameterTypes()[1];
		if (type == IPresentationNode.class) {
			return PresentationKind.NODE;
		} else if (type == IPresentationValue.class) {
			return PresentationKind.VALUE;
		} else {
			return null;
		}
	}

	@Override
	public Class<?> getTargetClass() {
		Class<?> ret = annotation.target();
		// SameClass marks that no target was given, so the first parameter type is used instead.
		if (ret == AnnotationSerializationUtil.SameClass.class) {
			return getDefaultTargetClass();
		}
		return ret;
	}

	protected Class<?> getExplicitTargetClass() {
		Class<?> ret = annotation.target();
		if (ret == AnnotationSerializationUtil.SameClass.class) {
			return null;
		}
		return ret;
	}

	protected Class<?> getDefaultTargetClass() {
		return method.getParameterTypes()[0];
	}

	@Override
	public String getType() {
		String type = annotation.value();
		if ("".equals(type)) {
			return getDefaultType();
		}
		return type;
	}

	protected String getDefaultType() {
		return method.getParameterTypes()[0].getSimpleName();
	}

	@Override
	public SerializationScope getScope() {
		return annotation.scope();
	}

	@Override
	public Collection<Class<?>> getClassDependencies() {
		return Collections.emptyList();
	}

	@Override
	public void contribute(SerializedType type, IImplicitTypeProvider implicitTypes) {
		MethodPresenter presenter;
		// getKind cannot be null here because the constructor rejected such methods, so the
		// default branch is not reached for a constructed instance.
		switch (getKind()) {
		case NODE:
			presenter = new MethodNodePresenter(getType(), method);
			break;
		case VALUE:
			presenter = new MethodValuePresenter(getType(), method);
			break;
		default:
			throw new IllegalStateException();
		}

		type.setPresenter(presenter);
	}

	private static abstract class MethodPresenter implements ITypedPresenter {

		private final String type;

		protected final Method method;

		public MethodPresenter(String type, Method method) {
			this.type = type;
			this.method = method;
		}

		/**
		 * The object is ignored, so every instance presented through this method reports the same
		 * type name.
		 */
		@SuppressWarnings("unused")
		@Override
		public String getType(Object object) {
			return type;
		}

		/**
		 * Calls the static method with a null receiver. A PresentationException thrown inside the
		 * method is rethrown unchanged, and any other failure inside it is wrapped with its cause.
		 * Reflective access errors and argument mismatches are wrapped with the method named in
		 * the message.
		 */
		protected final void invoke(Object... arguments) {
			try {
				this.method.invoke(null, arguments);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof PresentationException) {
					throw (PresentationException) e.getCause();
				} else {
					throw new PresentationException("An exception occurred in presentation method",
							e.getCause());
				}
			} catch (IllegalAccessException | IllegalArgumentException e) {
				throw new PresentationException(
						"Unable to invoke presentation method " + this.method, e);
			}
		}
	}

	private static class MethodValuePresenter extends MethodPresenter implements IValuePresenter {

		public MethodValuePresenter(String type, Method method) {
			super(type, method);
		}

		@Override
		public void present(Object object, IPresentationValue value) throws PresentationException {
			invoke(object, value);
		}
	}

	private static class MethodNodePresenter extends MethodPresenter implements INodePresenter {

		public MethodNodePresenter(String type, Method method) {
			super(type, method);
		}

		@Override
		public void present(Object object, IPresentationNode node) throws PresentationException {
			invoke(object, node);
		}
	}

}
